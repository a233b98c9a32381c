/*
 * Gives typed entry points that create a binding for the text_list_item_binder layout, either by
 * inflating it or by wrapping a view that is already inflated. Every overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the same layout id. The overloads
 * without a component pass DataBindingUtil.getDefaultComponent(). The class adds no view fields of
 * its own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/text_list_item_binder.xml.
public abstract class TextListItemBinding extends ViewDataBinding {

    protected TextListItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static TextListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TextListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the binding built for this layout is not a
        // TextListItemBinding subclass.
        return (TextListItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.text_list_item_binder, root, attachToRoot, component);
    }

    @NonNull
    public static TextListItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static TextListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // A null parent with attachToRoot false returns a detached tree, and the root's XML layout
        // params are not applied until it is added to a parent.
        return (TextListItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.text_list_item_binder, null, false, component);
    }

    public static TextListItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static TextListItemBinding bind(@NonNull View view, @Nullable Object component) {
        return (TextListItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.text_list_item_binder);
    }
}
