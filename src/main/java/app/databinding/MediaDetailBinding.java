/*
 * Abstract base for the media detail binding, exposing the views of the view_media_detail_view
 * layout: avatar and title, a RelativeLayout container, a RecyclerView of media, a Media3
 * PlayerView and cross, play, share and zoom images. Three of those views also sit under a second
 * field name, assigned the same reference in the constructor. Callers get an instance from the
 * static inflate methods.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;

public abstract class MediaDetailBinding extends ViewDataBinding {
  @NonNull
  public final SimpleDraweeView avatarImage;

  @NonNull
  public final RelativeLayout containerLayout;

  @NonNull
  public final ImageView crossImage;

  @NonNull
  public final PlayerView exoPlayer;

  @NonNull
  public final RecyclerView mediaRecyclerView;

  @NonNull
  public final ImageView playImage;

  @NonNull
  public final ImageView shareImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView zoomImage;

  // The same views under the names MediaDetailView uses: the cross deletes the item shown, the
  // play icon asks for another item, and the player plays a video.
  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final PlayerView playerView;

  /**
   * Parameter order is cross, share, zoom, play, player, list, avatar, container, title, which
   * differs from the field order; a subclass must match this list exactly because several
   * parameters share the ImageView type and a mix-up would not fail.
   */
  protected MediaDetailBinding(final Object _bindingComponent, final View _root,
      final int _localFieldCount, final ImageView crossImage, final ImageView shareImage,
      final ImageView zoomImage, final ImageView playImage, final PlayerView exoPlayer,
      final RecyclerView mediaRecyclerView, final SimpleDraweeView avatarImage,
      final RelativeLayout containerLayout, final TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.avatarImage = avatarImage;
    this.containerLayout = containerLayout;
    this.crossImage = crossImage;
    this.exoPlayer = exoPlayer;
    this.mediaRecyclerView = mediaRecyclerView;
    this.playImage = playImage;
    this.shareImage = shareImage;
    this.title = title;
    this.zoomImage = zoomImage;
    // closeImage, thumbImage and playerView are the same objects as crossImage, playImage and
    // exoPlayer, so a listener or player set through either name acts on one view.
    this.closeImage = crossImage;
    this.thumbImage = playImage;
    this.playerView = exoPlayer;
  }

  @NonNull
  public static MediaDetailBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot) {
    // The default component may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MediaDetailBinding inflate(@NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup root, final boolean attachToRoot,
      @Nullable final Object component) {
    // Returns the binding data binding makes for view_media_detail_view, typed as this class.
    return ViewDataBinding.<MediaDetailBinding>inflateInternal(inflater, R.layout.view_media_detail_view, root, attachToRoot, component);
  }
}
