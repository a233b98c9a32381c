/*
 * Exposes the like, bookmark, save, comment and PDF-attachment views of one inflated layout as
 * final fields fixed at construction. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * AppResources.layout.nugget_attributes_layout_new. The shorter overloads only add
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated ones that take a component.
 * Results are cast to this abstract type, so the cast holds only while that layout id yields a
 * subclass of it. That subclass supplies the views through the protected constructor.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/nugget_attributes_layout_new.xml.
public abstract class NuggetAttributesLayoutNewBinding extends ViewDataBinding {

    @NonNull
    public final ImageView ivBookmarkNew;

    @NonNull
    public final ImageView ivLikeNew;

    @NonNull
    public final RelativeLayout rlBookmarkLayoutNew;

    @NonNull
    public final RelativeLayout rlCommentsLayoutNew;

    @NonNull
    public final RelativeLayout rlLikeLayoutNew;

    @NonNull
    public final RelativeLayout rlPdfAttachmentLayoutNew;

    @NonNull
    public final RelativeLayout rlSaveLayoutNew;

    @NonNull
    public final TextView tvBookmarkCountNew;

    @NonNull
    public final TextView tvLikeCountNew;

    @NonNull
    public final TextView tvLikeNew;

    /**
     * A subclass passes the ten views by position, two images, five layouts and three texts, so
     * their order and types must match this signature. _localFieldCount goes to ViewDataBinding
     * unchanged.
     */
    protected NuggetAttributesLayoutNewBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivBookmarkNew, ImageView ivLikeNew, RelativeLayout rlBookmarkLayoutNew, RelativeLayout rlCommentsLayoutNew, RelativeLayout rlLikeLayoutNew, RelativeLayout rlPdfAttachmentLayoutNew, RelativeLayout rlSaveLayoutNew, TextView tvBookmarkCountNew, TextView tvLikeCountNew, TextView tvLikeNew) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBookmarkNew = ivBookmarkNew;
        this.ivLikeNew = ivLikeNew;
        this.rlBookmarkLayoutNew = rlBookmarkLayoutNew;
        this.rlCommentsLayoutNew = rlCommentsLayoutNew;
        this.rlLikeLayoutNew = rlLikeLayoutNew;
        this.rlPdfAttachmentLayoutNew = rlPdfAttachmentLayoutNew;
        this.rlSaveLayoutNew = rlSaveLayoutNew;
        this.tvBookmarkCountNew = tvBookmarkCountNew;
        this.tvLikeCountNew = tvLikeCountNew;
        this.tvLikeNew = tvLikeNew;
    }

    /**
     * Inflates into root and attaches only when attachToRoot is true. With a root but no
     * attaching, root still supplies the layout params of the new view.
     */
    @NonNull
    public static NuggetAttributesLayoutNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetAttributesLayoutNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (NuggetAttributesLayoutNewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout_new, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent and without attaching, so the root's layout_ attributes take effect
     * only once the caller adds the view to a parent.
     */
    @NonNull
    public static NuggetAttributesLayoutNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static NuggetAttributesLayoutNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (NuggetAttributesLayoutNewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout_new, null, false, component);
    }

    /**
     * The view must be the root of an inflated nugget_attributes_layout_new, because the binding
     * is chosen by the layout id passed below rather than by the view itself.
     */
    public static NuggetAttributesLayoutNewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NuggetAttributesLayoutNewBinding bind(@NonNull View view, @Nullable Object component) {
        return (NuggetAttributesLayoutNewBinding) ViewDataBinding.bind(component, view, AppResources.layout.nugget_attributes_layout_new);
    }
}
