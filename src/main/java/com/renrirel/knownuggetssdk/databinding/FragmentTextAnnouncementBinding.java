/*
 * Declares typed references to the views of the fragment_text_announcement layout, plus the static
 * factories that inflate or bind it. Each public field is final and is set once in the protected
 * constructor, which a subclass calls with views it looked up in the inflated tree;
 * nuggetAttrLayout is a nested binding rather than a view. The inflate and bind overloads that
 * take no component pass DataBindingUtil.getDefaultComponent() to the overloads that do. Those
 * overloads hand R.layout.fragment_text_announcement to ViewDataBinding and cast the result back
 * to this type.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.utils.GifImageView;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;

import me.gujun.android.taggroup.TagGroup;

public abstract class FragmentTextAnnouncementBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout activityVideo;

    @NonNull
    public final Button bAcknowledge;

    @NonNull
    public final ImageCarousel carouselContainer;

    @NonNull
    public final GifImageView gifImageView;

    @NonNull
    public final ImageView ivPauseIcon;

    @NonNull
    public final ImageView ivPlayIcon;

    @NonNull
    public final SimpleDraweeView ivThumbnail;

    @NonNull
    public final ImageView ivTypeIcon;

    @NonNull
    public final LinearLayout llHeaderLayout;

    @NonNull
    public final LinearLayout llIconNameTimeLayout;

    @NonNull
    public final LinearLayout llPlayerControlsLayout;

    @NonNull
    public final LinearLayout llTagLayout;

    /**
     * Declared as a plain View, so callers get only View methods here without a cast.
     */
    @NonNull
    public final View needSpace;

    /**
     * Holds the binding object of an included layout rather than a View.
     */
    @NonNull
    public final NuggetAttributesLayoutBinding nuggetAttrLayout;

    @NonNull
    public final SeekBar playerSeekBar;

    /**
     * This PlayerView is the androidx.media3.ui one, per the import, while the video announcement
     * binding uses the exoplayer2 PlayerView; the two types are not interchangeable.
     */
    @NonNull
    public final PlayerView playerView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final RelativeLayout rlPauseBtnLayout;

    @NonNull
    public final RelativeLayout rlPlayBtnLayout;

    @NonNull
    public final RelativeLayout rlPlayerControlsLayout;

    @NonNull
    public final RelativeLayout rlPlayerThumbnailContainer;

    @NonNull
    public final RelativeLayout rlSeekBarLayout;

    /**
     * TagGroup comes from the me.gujun.android.taggroup library; the four TagGroup fields are
     * separate views that share this type.
     */
    @NonNull
    public final TagGroup tgBlue;

    @NonNull
    public final TagGroup tgGreen;

    @NonNull
    public final TagGroup tgPurple;

    @NonNull
    public final TagGroup tgYellow;

    /**
     * This Toolbar is the androidx.appcompat widget, not the platform android.widget.Toolbar.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvAuthorName;

    @NonNull
    public final TextView tvCurrentDuration;

    @NonNull
    public final TextView tvNotes;

    @NonNull
    public final TextView tvTimestamp;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvTotalDuration;

    /**
     * Arguments are positional, and many share a type (six RelativeLayouts, six TextViews, four
     * LinearLayouts, four TagGroups). A subclass that passes two of them in swapped order still
     * compiles but points the fields at the wrong views. _localFieldCount is handed to
     * ViewDataBinding, which sizes its table of observed local fields from it.
     */
    protected FragmentTextAnnouncementBinding(Object _bindingComponent, View _root, int _localFieldCount, RelativeLayout activityVideo, Button bAcknowledge,
        ImageCarousel carouselContainer, GifImageView gifImageView, ImageView ivPauseIcon,
        ImageView ivPlayIcon, SimpleDraweeView ivThumbnail, ImageView ivTypeIcon,
        LinearLayout llHeaderLayout, LinearLayout llIconNameTimeLayout, LinearLayout llPlayerControlsLayout,
        LinearLayout llTagLayout, View needSpace, NuggetAttributesLayoutBinding nuggetAttrLayout,
        SeekBar playerSeekBar, PlayerView playerView, ProgressBar progressBar,
        RelativeLayout rlPauseBtnLayout, RelativeLayout rlPlayBtnLayout,
        RelativeLayout rlPlayerControlsLayout, RelativeLayout rlPlayerThumbnailContainer,
        RelativeLayout rlSeekBarLayout, TagGroup tgBlue, TagGroup tgGreen, TagGroup tgPurple,
        TagGroup tgYellow, Toolbar toolbar, TextView tvAuthorName, TextView tvCurrentDuration,
        TextView tvNotes, TextView tvTimestamp, TextView tvTitle, TextView tvTotalDuration) {
        super(_bindingComponent, _root, _localFieldCount);
        this.activityVideo = activityVideo;
        this.bAcknowledge = bAcknowledge;
        this.carouselContainer = carouselContainer;
        this.gifImageView = gifImageView;
        this.ivPauseIcon = ivPauseIcon;
        this.ivPlayIcon = ivPlayIcon;
        this.ivThumbnail = ivThumbnail;
        this.ivTypeIcon = ivTypeIcon;
        this.llHeaderLayout = llHeaderLayout;
        this.llIconNameTimeLayout = llIconNameTimeLayout;
        this.llPlayerControlsLayout = llPlayerControlsLayout;
        this.llTagLayout = llTagLayout;
        this.needSpace = needSpace;
        this.nuggetAttrLayout = nuggetAttrLayout;
        this.playerSeekBar = playerSeekBar;
        this.playerView = playerView;
        this.progressBar = progressBar;
        this.rlPauseBtnLayout = rlPauseBtnLayout;
        this.rlPlayBtnLayout = rlPlayBtnLayout;
        this.rlPlayerControlsLayout = rlPlayerControlsLayout;
        this.rlPlayerThumbnailContainer = rlPlayerThumbnailContainer;
        this.rlSeekBarLayout = rlSeekBarLayout;
        this.tgBlue = tgBlue;
        this.tgGreen = tgGreen;
        this.tgPurple = tgPurple;
        this.tgYellow = tgYellow;
        this.toolbar = toolbar;
        this.tvAuthorName = tvAuthorName;
        this.tvCurrentDuration = tvCurrentDuration;
        this.tvNotes = tvNotes;
        this.tvTimestamp = tvTimestamp;
        this.tvTitle = tvTitle;
        this.tvTotalDuration = tvTotalDuration;
    }

    /**
     * Preferred entry point: it passes DataBindingUtil.getDefaultComponent(), so a component set
     * globally through DataBindingUtil applies. With attachToRoot true, the inflated tree is added
     * to root.
     */
    @NonNull
    public static FragmentTextAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentTextAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The result of inflateInternal() is cast to this type. If it returns a binding of another class for
        // R.layout.fragment_text_announcement, the cast throws ClassCastException.
        return ((FragmentTextAnnouncementBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_text_announcement, root, attachToRoot, component));
    }

    /**
     * Inflates with a null parent and attachToRoot false, so the returned tree is detached and the
     * root's layout_ attributes have no parent to be read against.
     */
    @NonNull
    public static FragmentTextAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentTextAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return ((FragmentTextAnnouncementBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_text_announcement, null, false, component));
    }

    /**
     * Wraps a view tree that already exists instead of inflating one, using the default component;
     * view is expected to be the root of this layout.
     */
    public static FragmentTextAnnouncementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentTextAnnouncementBinding bind(@NonNull View view,
        @Nullable Object component) {
        // Unlike inflateInternal() above, bind() takes the component first, then the view, then the layout id.
        return ((FragmentTextAnnouncementBinding)ViewDataBinding.bind(component, view, R.layout.fragment_text_announcement));
    }
}
