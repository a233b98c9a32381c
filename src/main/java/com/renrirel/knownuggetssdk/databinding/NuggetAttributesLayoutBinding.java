package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/nugget_attributes_layout.xml.
public abstract class NuggetAttributesLayoutBinding extends ViewDataBinding {

    protected NuggetAttributesLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @NonNull
    public static NuggetAttributesLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetAttributesLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (NuggetAttributesLayoutBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout, root, attachToRoot, component);
    }

    @NonNull
    public static NuggetAttributesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetAttributesLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (NuggetAttributesLayoutBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout, null, false, component);
    }

    public static NuggetAttributesLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NuggetAttributesLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (NuggetAttributesLayoutBinding) ViewDataBinding.bind(component, view, AppResources.layout.nugget_attributes_layout);
    }
}
