/*
 * Abstract base for match-quiz item bindings, exposing an inner ConstraintLayout, a text, a
 * SimpleDraweeView option image and left and right dot images of the lms_quiz_match_item_view
 * layout. Fields are set once by a subclass constructor; the static inflate methods create
 * instances by inflating that layout through data binding.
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

public abstract class QuizMatchItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final SimpleDraweeView imageOption;

  @NonNull
  public final ImageView matchDotLeft;

  @NonNull
  public final ImageView matchDotRight;

  @NonNull
  public final TextView text;

  /**
   * The two dot ImageViews arrive left first, then right; the field named frameLayout is typed as
   * a ConstraintLayout.
   */
  protected QuizMatchItemBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, final ConstraintLayout frameLayout,
      final SimpleDraweeView imageOption, final ImageView matchDotLeft,
      final ImageView matchDotRight, final TextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.imageOption = imageOption;
    this.matchDotLeft = matchDotLeft;
    this.matchDotRight = matchDotRight;
    this.text = text;
  }

  @NonNull
  public static QuizMatchItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which can be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static QuizMatchItemBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    // Returns the binding data binding creates for lms_quiz_match_item_view, typed as this class.
    return ViewDataBinding.<QuizMatchItemBinding>inflateInternal(inflater, R.layout.lms_quiz_match_item_view, root, attachToRoot, component);
  }
}
