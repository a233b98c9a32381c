/*
 * Abstract base for hotspot bindings that exposes six views of the lms_quiz_hotspot_view layout as
 * public final fields, set once by the constructor a concrete subclass calls. The static inflate
 * methods are the entry point: they inflate that layout through data binding and return the
 * binding it creates, typed as this class.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.lms.views.customviews.DottedPoints;

public abstract class HotspotViewBinding extends ViewDataBinding {
  @NonNull
  public final DottedPoints dottedPoints;

  @NonNull
  public final SimpleDraweeView hotspotImage;

  @NonNull
  public final ImageView hotspotInfoImage;

  @NonNull
  public final ConstraintLayout hotspotInfoLayout;

  @NonNull
  public final TextView hotspotInfoText;

  @NonNull
  public final TextView infoText;

  protected HotspotViewBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, final DottedPoints dottedPoints,
      final SimpleDraweeView hotspotImage, final ImageView hotspotInfoImage,
      final ConstraintLayout hotspotInfoLayout, final TextView hotspotInfoText,
      final TextView infoText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dottedPoints = dottedPoints;
    this.hotspotImage = hotspotImage;
    this.hotspotInfoImage = hotspotInfoImage;
    this.hotspotInfoLayout = hotspotInfoLayout;
    this.hotspotInfoText = hotspotInfoText;
    this.infoText = infoText;
  }

  /**
   * Uses DataBindingUtil's default component, which may be null when none was set, and delegates
   * to the four-argument overload.
   */
  @NonNull
  public static HotspotViewBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * As with LayoutInflater, when root is null attachToRoot has no effect and the inflated view
   * comes back unattached.
   */
  @NonNull
  public static HotspotViewBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    return ViewDataBinding.<HotspotViewBinding>inflateInternal(inflater, R.layout.lms_quiz_hotspot_view, root, attachToRoot, component);
  }
}
