/*
 * Gives typed access to the sixteen views of the fragment_stories layout. Among them are a
 * ViewPager2, a SegmentedProgressBar, a Guideline, several image and text views, two
 * LinearLayouts, two plain Views and a ProgressBar. Every factory resolves to
 * R.layout.fragment_stories, either by inflating through ViewDataBinding.inflateInternal or by
 * attaching to an existing view through ViewDataBinding.bind, and the layout id decides which
 * concrete binding is returned. Overloads without a component pass
 * DataBindingUtil.getDefaultComponent(), and a subclass supplies the views to the constructor.
 */
package com.renrirel.knownuggetssdk.databinding;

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
import com.renrirel.knownuggetssdk.R;

public abstract class FragmentStoriesBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clStoriesBottomBar;

    /**
     * Typed as the library's SegmentedProgressBar, so its API applies rather than that of a
     * platform ProgressBar.
     */
    @NonNull
    public final SegmentedProgressBar cvStoriesTopIndigator;

    /**
     * A Guideline only positions other views inside a ConstraintLayout and draws nothing.
     */
    @NonNull
    public final Guideline guidelineMid;

    @NonNull
    public final ImageView ivStoriesClose;

    @NonNull
    public final ImageView ivStoriesComment;

    @NonNull
    public final ImageView ivStoriesLike;

    @NonNull
    public final LinearLayout llCommentContainer;

    @NonNull
    public final LinearLayout llLikeContainer;

    @NonNull
    public final ProgressBar progressCircular;

    @NonNull
    public final TextView tvCommentCount;

    @NonNull
    public final TextView tvLikeCount;

    @NonNull
    public final TextView tvStoriesTime;

    @NonNull
    public final TextView tvStoriesTitle;

    @NonNull
    public final View vGradient;

    @NonNull
    public final View vTopGradient;

    /**
     * A ViewPager2 shows no pages until the caller sets an adapter, and the stories binding sets
     * none.
     */
    @NonNull
    public final ViewPager2 vpStoriesCardContainer;

    /**
     * Arguments are assigned in the order given, so the subclass must pass its array slots in
     * exactly this order. Two ImageViews or two TextViews swapped by mistake would still compile.
     */
    protected FragmentStoriesBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout clStoriesBottomBar, SegmentedProgressBar cvStoriesTopIndigator,
            Guideline guidelineMid, ImageView ivStoriesClose, ImageView ivStoriesComment,
            ImageView ivStoriesLike, LinearLayout llCommentContainer, LinearLayout llLikeContainer,
            ProgressBar progressCircular, TextView tvCommentCount, TextView tvLikeCount,
            TextView tvStoriesTime, TextView tvStoriesTitle, View vGradient, View vTopGradient,
            ViewPager2 vpStoriesCardContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clStoriesBottomBar = clStoriesBottomBar;
        this.cvStoriesTopIndigator = cvStoriesTopIndigator;
        this.guidelineMid = guidelineMid;
        this.ivStoriesClose = ivStoriesClose;
        this.ivStoriesComment = ivStoriesComment;
        this.ivStoriesLike = ivStoriesLike;
        this.llCommentContainer = llCommentContainer;
        this.llLikeContainer = llLikeContainer;
        this.progressCircular = progressCircular;
        this.tvCommentCount = tvCommentCount;
        this.tvLikeCount = tvLikeCount;
        this.tvStoriesTime = tvStoriesTime;
        this.tvStoriesTitle = tvStoriesTitle;
        this.vGradient = vGradient;
        this.vTopGradient = vTopGradient;
        this.vpStoriesCardContainer = vpStoriesCardContainer;
    }

    /**
     * With attachToRoot false the inflated root is returned unattached; with true it is added to
     * root during inflation.
     */
    @NonNull
    public static FragmentStoriesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentStoriesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Uses the view's existing hierarchy, so no new views are inflated.
     */
    public static FragmentStoriesBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentStoriesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentStoriesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_stories, root, attachToRoot, component);
    }

    /**
     * Behaves like the four-argument form with a null parent and no attachment.
     */
    @NonNull
    @Deprecated
    public static FragmentStoriesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (FragmentStoriesBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_stories, null, false, component);
    }

    @Deprecated
    public static FragmentStoriesBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentStoriesBinding)ViewDataBinding.bind(component, view, R.layout.fragment_stories);
    }
}
