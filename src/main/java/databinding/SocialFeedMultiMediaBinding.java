/*
 * Binds the views of the kn_view_social_multimedia layout. The layout holds an image carousel, a
 * play icon, a thumbnail, a video player and a view stub. Inflate builds a fresh hierarchy and
 * bind wraps an existing one. Each overload resolves the instance through the data binding library
 * by layout id and casts it to this type, with the default binding component filled in where none
 * is given.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.VideoPlayerViewDynamicSize;
import com.renrirel.knownuggetssdk.views.carouselView.HorizontalImageView;

// Views of layout/kn_view_social_multimedia.xml.
public abstract class SocialFeedMultiMediaBinding extends ViewDataBinding {

    @NonNull
    public final HorizontalImageView horizontalImage;

    @NonNull
    public final ImageView playIcon;

    @NonNull
    public final SimpleDraweeView thumbnail;

    @NonNull
    public final VideoPlayerViewDynamicSize videoPlayer;

    /**
     * The proxy itself is never null, but the view behind it exists only after the stub has been
     * inflated. Until then ViewStubProxy reports isInflated() as false and its root as null.
     */
    @NonNull
    public final ViewStubProxy youtubeStub;

    protected SocialFeedMultiMediaBinding(Object _bindingComponent, View _root, int _localFieldCount, HorizontalImageView horizontalImage, ImageView playIcon, SimpleDraweeView thumbnail, VideoPlayerViewDynamicSize videoPlayer, ViewStubProxy youtubeStub) {
        // Passes _localFieldCount up unchanged; the views are stored once and the fields are
        // final.
        super(_bindingComponent, _root, _localFieldCount);
        this.horizontalImage = horizontalImage;
        this.playIcon = playIcon;
        this.thumbnail = thumbnail;
        this.videoPlayer = videoPlayer;
        this.youtubeStub = youtubeStub;
    }

    @NonNull
    public static SocialFeedMultiMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SocialFeedMultiMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (SocialFeedMultiMediaBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_view_social_multimedia, root, attachToRoot, component);
    }

    @NonNull
    public static SocialFeedMultiMediaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SocialFeedMultiMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent with attachToRoot false, so no layout parameters come from a
        // parent.
        return (SocialFeedMultiMediaBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_view_social_multimedia, null, false, component);
    }

    public static SocialFeedMultiMediaBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SocialFeedMultiMediaBinding bind(@NonNull View view, @Nullable Object component) {
        return (SocialFeedMultiMediaBinding) ViewDataBinding.bind(component, view, AppResources.layout.kn_view_social_multimedia);
    }
}
