/*
 * Abstract binding for the announcement layout that holds a reference to its ViewPager2 and offers
 * static factories that either wrap an already inflated view (bind) or inflate the layout and then
 * bind it (inflate). Each public overload looks up the default DataBindingUtil component and hands
 * it to a deprecated overload that takes the component explicitly. That overload calls
 * ViewDataBinding and casts the result to this type. A concrete subclass collects the view
 * references and passes them in through the protected constructor.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.renrirel.knownuggetssdk.R;

/**
 * This class holds all View objects for the corresponding layout resource
 * file 'layout/activity_announcement_v2.xml'.
 */
@SuppressWarnings("unchecked")
public abstract class ActivityAnnouncementV2Binding extends ViewDataBinding {

    /**
     * Final reference to the pager, assigned once by the subclass constructor and marked non-null,
     * so callers need no null check.
     */
    @NonNull
    public final ViewPager2 verticalViewpager;

    /**
     * _localFieldCount is passed to ViewDataBinding, which uses it to size its table of observed
     * fields; the subclass shown passes 0.
     */
    protected ActivityAnnouncementV2Binding(Object _bindingComponent, View _root, int _localFieldCount,
         ViewPager2 verticalViewpager) {
        super(_bindingComponent, _root, _localFieldCount);
        this.verticalViewpager = verticalViewpager;
    }

    public static ActivityAnnouncementV2Binding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAnnouncementV2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ActivityAnnouncementV2Binding bind(@NonNull View view,
            @Nullable Object component) {
        // The cast relies on the binding mapper returning the class generated for this layout id;
        // a view from a different layout would not yield this type.
        return (ActivityAnnouncementV2Binding)ViewDataBinding.bind(component, view, R.layout.activity_announcement_v2);
    }

    @Deprecated
    @NonNull
    public static ActivityAnnouncementV2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ActivityAnnouncementV2Binding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_announcement_v2,
                root, attachToRoot, component);
    }

    @NonNull
    public static ActivityAnnouncementV2Binding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ActivityAnnouncementV2Binding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // With a null parent and attachToRoot false, the inflated root is returned detached and
        // gets no layout params from a parent.
        return (ActivityAnnouncementV2Binding)ViewDataBinding.inflateInternal(inflater, R.layout.activity_announcement_v2,
                null, false, component);
    }
}
