/*
 * Abstract binding for the onboarding transition layout that holds an image, a progress bar and
 * three text views. Static bind and inflate factories create or wrap the view tree. The public
 * overloads add the default DataBindingUtil component and forward to deprecated overloads, which
 * call ViewDataBinding and cast to this type. A concrete subclass fills the five fields through
 * the protected constructor, matching each view to a parameter by position.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

/**
 * This class holds all View objects for the corresponding layout resource
 * file 'layout/activity_onboarding_transition.xml'.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityOnboardingTransitionBinding extends ViewDataBinding {

    /**
     * Image shown during the transition; final and set once in the constructor.
     */
    @NonNull
    public final ImageView imgObTransition;

    /**
     * Progress bar reference; the binding only stores it, and any visibility changes are left to
     * callers.
     */
    @NonNull
    public final ProgressBar progObTransition;

    /**
     * Main text view of the transition screen.
     */
    @NonNull
    public final TextView txtObTransition;

    /**
     * Secondary text view, separate from txtObTransition.
     */
    @NonNull
    public final TextView txtObTransitionMsg;

    /**
     * Text view reference, stored like the others with no click handling attached here.
     */
    @NonNull
    public final TextView txtObTryAgain;

    /**
     * Parameters are positional: a subclass must pass the views in this exact order, because the
     * two TextView slots, txtObTransition and txtObTransitionMsg, have the same type and a swap
     * would not be caught.
     */
    protected ActivityOnboardingTransitionBinding(Object _bindingComponent, View _root, int _localFieldCount,
         ImageView imgObTransition, ProgressBar progObTransition, TextView txtObTransition, TextView txtObTransitionMsg,
         TextView txtObTryAgain) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgObTransition = imgObTransition;
        this.progObTransition = progObTransition;
        this.txtObTransition = txtObTransition;
        this.txtObTransitionMsg = txtObTransitionMsg;
        this.txtObTryAgain = txtObTryAgain;
    }

    /**
     * Resolves the default component, then reuses the deprecated bind overload.
     */
    public static ActivityOnboardingTransitionBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityOnboardingTransitionBinding bind(@NonNull View view,
            @Nullable Object component) {
        // The layout id tells the mapper which generated subclass to create for this view.
        return (ActivityOnboardingTransitionBinding)ViewDataBinding.bind(component, view, R.layout.activity_onboarding_transition);
    }

    @Deprecated
    @NonNull
    public static ActivityOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityOnboardingTransitionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_onboarding_transition,
                root, attachToRoot, component);
    }

    @NonNull
    public static ActivityOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityOnboardingTransitionBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Detached inflation: the caller must add the root to a parent.
        return (ActivityOnboardingTransitionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_onboarding_transition,
                null, false, component);
    }
}
