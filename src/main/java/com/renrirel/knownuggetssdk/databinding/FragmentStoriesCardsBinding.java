/*
 * Exposes typed references to the seven views of the fragment_stories_cards layout and offers
 * static factories that create or attach the binding. The views include a Fresco SimpleDraweeView,
 * an ExoPlayer PlayerView, a DottedPoints view and a ProgressBar. Each factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.fragment_stories_cards,
 * which selects the concrete class, and the overloads lacking a component supply
 * DataBindingUtil.getDefaultComponent(). The references are final and set once by the constructor
 * in its parameter order.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.lms.views.customviews.DottedPoints;

public abstract class FragmentStoriesCardsBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clStoriesCardContainer;

    @NonNull
    public final DottedPoints dottedPoints;

    @NonNull
    public final ImageView ivStoriesVolume;

    /**
     * PlayerView only displays playback, so the caller has to attach a player instance before
     * anything plays.
     */
    @NonNull
    public final PlayerView playerView;

    @NonNull
    public final ProgressBar progressCircular;

    @NonNull
    public final RelativeLayout rlStoriesInteractionContainer;

    /**
     * SimpleDraweeView loads its image through Fresco, which must be initialized before this
     * layout is inflated.
     */
    @NonNull
    public final SimpleDraweeView svStoriesImageview;

    /**
     * Parameters line up with fields by position, so a subclass that passed views in another order
     * would wire the wrong views of the same type.
     */
    protected FragmentStoriesCardsBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ConstraintLayout clStoriesCardContainer, DottedPoints dottedPoints,
            ImageView ivStoriesVolume, PlayerView playerView, ProgressBar progressCircular,
            RelativeLayout rlStoriesInteractionContainer, SimpleDraweeView svStoriesImageview) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clStoriesCardContainer = clStoriesCardContainer;
        this.dottedPoints = dottedPoints;
        this.ivStoriesVolume = ivStoriesVolume;
        this.playerView = playerView;
        this.progressCircular = progressCircular;
        this.rlStoriesInteractionContainer = rlStoriesInteractionContainer;
        this.svStoriesImageview = svStoriesImageview;
    }

    /**
     * With attachToRoot false the new root is returned unattached, and root only provides layout
     * parameters.
     */
    @NonNull
    public static FragmentStoriesCardsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentStoriesCardsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Wraps a view already inflated from this layout rather than creating a new one.
     */
    public static FragmentStoriesCardsBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static FragmentStoriesCardsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentStoriesCardsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_stories_cards, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static FragmentStoriesCardsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (FragmentStoriesCardsBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_stories_cards, null, false, component);
    }

    @Deprecated
    public static FragmentStoriesCardsBinding bind(@NonNull View view, @Nullable Object component) {
        return (FragmentStoriesCardsBinding)ViewDataBinding.bind(component, view, R.layout.fragment_stories_cards);
    }
}
