/*
 * Adds a second, shorter set of names for the views of the fragment_stories layout on top of the
 * fields of FragmentStoriesBinding, along with the static factories that inflate or bind that
 * layout. The constructor forwards its first sixteen views to the parent and stores the next
 * fourteen in this class's final fields. The factories all end in inflateInternal or
 * ViewDataBinding.bind with the same layout id and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.FragmentStoriesBinding;

// Views of layout/fragment_stories.xml.
public abstract class StoryCardContainerBinding extends FragmentStoriesBinding {

    @NonNull
    public final ConstraintLayout bottomActions;

    @NonNull
    public final View bottomGradient;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final LinearLayout commentButton;

    @NonNull
    public final TextView commentCountText;

    @NonNull
    public final LinearLayout likeButton;

    @NonNull
    public final TextView likeCountText;

    @NonNull
    public final ImageView likeIcon;

    @NonNull
    public final ProgressBar loadingView;

    @NonNull
    public final SegmentedProgressBar segmentBar;

    @NonNull
    public final ViewPager2 storiesPager;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final View topGradient;

    /**
     * Thirty view parameters follow the local field count: the sixteen from clStoriesBottomBar on
     * go to FragmentStoriesBinding, and the fourteen from bottomActions on are stored here. The
     * implementation in this package passes the same objects to both groups, so closeButton and
     * ivStoriesClose receive one ImageView; guidelineMid and ivStoriesComment get no second name.
     */
    protected StoryCardContainerBinding(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout clStoriesBottomBar, SegmentedProgressBar cvStoriesTopIndigator, Guideline guidelineMid, ImageView ivStoriesClose, ImageView ivStoriesComment, ImageView ivStoriesLike, LinearLayout llCommentContainer, LinearLayout llLikeContainer, ProgressBar progressCircular, TextView tvCommentCount, TextView tvLikeCount, TextView tvStoriesTime, TextView tvStoriesTitle, View vGradient, View vTopGradient, ViewPager2 vpStoriesCardContainer, ConstraintLayout bottomActions, View bottomGradient, ImageView closeButton, LinearLayout commentButton, TextView commentCountText, LinearLayout likeButton, TextView likeCountText, ImageView likeIcon, ProgressBar loadingView, SegmentedProgressBar segmentBar, ViewPager2 storiesPager, TextView timeText, TextView titleText, View topGradient) {
        // The parent constructor runs before any field here is assigned, so it cannot read the
        // fourteen own fields.
        super(_bindingComponent, _root, _localFieldCount, clStoriesBottomBar, cvStoriesTopIndigator, guidelineMid, ivStoriesClose, ivStoriesComment, ivStoriesLike, llCommentContainer, llLikeContainer, progressCircular, tvCommentCount, tvLikeCount, tvStoriesTime, tvStoriesTitle, vGradient, vTopGradient, vpStoriesCardContainer);
        this.bottomActions = bottomActions;
        this.bottomGradient = bottomGradient;
        this.closeButton = closeButton;
        this.commentButton = commentButton;
        this.commentCountText = commentCountText;
        this.likeButton = likeButton;
        this.likeCountText = likeCountText;
        this.likeIcon = likeIcon;
        this.loadingView = loadingView;
        this.segmentBar = segmentBar;
        this.storiesPager = storiesPager;
        this.timeText = timeText;
        this.titleText = titleText;
        this.topGradient = topGradient;
    }

    @NonNull
    public static StoryCardContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static StoryCardContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the binding made for fragment_stories is not this
        // type.
        return (StoryCardContainerBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_stories, root, attachToRoot, component);
    }

    @NonNull
    public static StoryCardContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static StoryCardContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null parent and false, the new view is returned unattached.
        return (StoryCardContainerBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_stories, null, false, component);
    }

    public static StoryCardContainerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static StoryCardContainerBinding bind(@NonNull View view, @Nullable Object component) {
        // Wraps a view already inflated from fragment_stories instead of inflating a new one.
        return (StoryCardContainerBinding) ViewDataBinding.bind(component, view, AppResources.layout.fragment_stories);
    }
}
