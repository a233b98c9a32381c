/*
 * Abstract binding for the image announcement layout that holds an acknowledge button, a
 * guideline, an attribute container, a poster image carousel, a title view and a nested binding
 * object. Static bind and inflate factories produce the binding. Each public overload adds the
 * default DataBindingUtil component and forwards to a deprecated overload, which calls
 * ViewDataBinding and casts the result to this type. A subclass passes all six references through
 * the protected constructor in a fixed positional order.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;

/**
 * This class holds all View objects for the corresponding layout resource
 * file 'layout/fragment_image_announcement.xml'.
 */
@SuppressWarnings("unchecked")
public abstract class FragmentImageAnnouncementBinding extends ViewDataBinding {

    /**
     * Acknowledge button; the binding stores the reference and attaches no click listener itself.
     */
    @NonNull
    public final Button bAcknowledge;

    /**
     * A ConstraintLayout Guideline positions other views and is not drawn, so it is held only for
     * layout adjustments.
     */
    @NonNull
    public final Guideline guideline1;

    /**
     * Container for attribute content, stored as a plain LinearLayout.
     */
    @NonNull
    public final LinearLayout llattribute;

    /**
     * Held as a binding object rather than a view, so its views are reached through it instead of
     * through fields here.
     */
    @NonNull
    public final NuggetAttributesPinnedLayoutBinding menuLayout;

    /**
     * Carousel for the poster images; this class only holds the reference.
     */
    @NonNull
    public final ImageCarousel posterImageCarousel;

    /**
     * Title text view.
     */
    @NonNull
    public final TextView tvTitle;

    /**
     * The six references are matched to fields by position in the order shown, and a subclass must
     * keep that order.
     */
    protected FragmentImageAnnouncementBinding(Object _bindingComponent, View _root, int _localFieldCount,
         Button bAcknowledge, Guideline guideline1, LinearLayout llattribute,
         NuggetAttributesPinnedLayoutBinding menuLayout, ImageCarousel posterImageCarousel, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bAcknowledge = bAcknowledge;
        this.guideline1 = guideline1;
        this.llattribute = llattribute;
        this.menuLayout = menuLayout;
        this.posterImageCarousel = posterImageCarousel;
        this.tvTitle = tvTitle;
    }

    /**
     * Wraps an inflated view using the default component.
     */
    public static FragmentImageAnnouncementBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentImageAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentImageAnnouncementBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The layout id lets the mapper build the generated subclass, and the result is then cast
        // to this type.
        return (FragmentImageAnnouncementBinding)ViewDataBinding.bind(component, view, R.layout.fragment_image_announcement);
    }

    @Deprecated
    @NonNull
    public static FragmentImageAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (FragmentImageAnnouncementBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_announcement,
                root, attachToRoot, component);
    }

    @NonNull
    public static FragmentImageAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentImageAnnouncementBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates without a parent or attachment, leaving placement to the caller.
        return (FragmentImageAnnouncementBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_image_announcement,
                null, false, component);
    }
}
