/*
 * Abstract binding for the form list layout that exposes its single FrameLayout and provides the
 * bind and inflate factories. The short overloads fill in the default DataBindingUtil component
 * and delegate to deprecated overloads, which call ViewDataBinding and cast the result to this
 * type. The subclass supplies the frame through the protected constructor.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

/**
 * This class holds all View objects for the corresponding layout resource
 * file 'layout/activity_form_list.xml'.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityFormListBinding extends ViewDataBinding {

    /**
     * Final, non-null reference to the frame, set once when the binding is constructed.
     */
    @NonNull
    public final FrameLayout flForm;

    /**
     * The subclass passes 0 for _localFieldCount, so no observable fields are registered.
     */
    protected ActivityFormListBinding(Object _bindingComponent, View _root, int _localFieldCount,
         FrameLayout flForm) {
        super(_bindingComponent, _root, _localFieldCount);
        this.flForm = flForm;
    }

    /**
     * Wraps a view that has already been inflated from this layout instead of inflating a new one.
     */
    public static ActivityFormListBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityFormListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityFormListBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Returns the result of the binding mapper cast to this class, so the view is expected to
        // come from the form list layout.
        return (ActivityFormListBinding)ViewDataBinding.bind(component, view, R.layout.activity_form_list);
    }

    @Deprecated
    @NonNull
    public static ActivityFormListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // When attachToRoot is true the inflated view is added to root; otherwise root only
        // supplies layout params.
        return (ActivityFormListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_form_list,
                root, attachToRoot, component);
    }

    @NonNull
    public static ActivityFormListBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityFormListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller has to place the returned
        // root itself.
        return (ActivityFormListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_form_list,
                null, false, component);
    }
}
