/*
 * Holds the views of nugget_attributes_layout under fixed names and offers three ways to get one:
 * inflating the layout into a parent, inflating it detached, or binding a view that is already its
 * root. Each static method goes through ViewDataBinding with the layout id from AppResources and
 * casts the result to this type. The non-deprecated overloads pass DataBindingUtil's default
 * component, while the deprecated ones let the caller supply one. The constructor expects every
 * view to be already found in the root.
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

// Views of layout/nugget_attributes_layout.xml.
public abstract class NuggetAttributesLayoutBinding extends ViewDataBinding {

    /**
     * Marked non-null: the layout is expected to contain each of these views, so callers use the
     * fields without checks.
     */
    @NonNull
    public final ImageView ivBookmark;

    @NonNull
    public final ImageView ivComment;

    @NonNull
    public final ImageView ivLike;

    @NonNull
    public final RelativeLayout rlBookmarkLayout;

    @NonNull
    public final RelativeLayout rlCommentsLayout;

    @NonNull
    public final RelativeLayout rlLikeLayout;

    @NonNull
    public final RelativeLayout rlSaveLayout;

    @NonNull
    public final TextView tvCommentCount;

    @NonNull
    public final TextView tvLikeCount;

    /**
     * Called by a subclass that has already located each view in _root; _localFieldCount is passed
     * to ViewDataBinding unchanged.
     */
    protected NuggetAttributesLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivBookmark, ImageView ivComment, ImageView ivLike, RelativeLayout rlBookmarkLayout, RelativeLayout rlCommentsLayout, RelativeLayout rlLikeLayout, RelativeLayout rlSaveLayout, TextView tvCommentCount, TextView tvLikeCount) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBookmark = ivBookmark;
        this.ivComment = ivComment;
        this.ivLike = ivLike;
        this.rlBookmarkLayout = rlBookmarkLayout;
        this.rlCommentsLayout = rlCommentsLayout;
        this.rlLikeLayout = rlLikeLayout;
        this.rlSaveLayout = rlSaveLayout;
        this.tvCommentCount = tvCommentCount;
        this.tvLikeCount = tvLikeCount;
    }

    @NonNull
    public static NuggetAttributesLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // attachToRoot has LayoutInflater's meaning: true adds the inflated views to root, and
        // false only uses root for layout parameters.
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
        // No parent is passed, so the layout's root comes back detached and its layout_ attributes
        // take effect only once it is added to a parent.
        return (NuggetAttributesLayoutBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.nugget_attributes_layout, null, false, component);
    }

    /**
     * For a view already inflated from nugget_attributes_layout; the cast assumes the binding made
     * for that layout.
     */
    public static NuggetAttributesLayoutBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static NuggetAttributesLayoutBinding bind(@NonNull View view, @Nullable Object component) {
        return (NuggetAttributesLayoutBinding) ViewDataBinding.bind(component, view, AppResources.layout.nugget_attributes_layout);
    }
}
