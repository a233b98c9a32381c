/*
 * Holds typed references to the four child views of the comment-item layout and offers static
 * factories that either inflate that layout or wrap a view that is already inflated. Every factory
 * ends in ViewDataBinding's bind or inflateInternal with R.layout.view_comments_item. The data
 * binding runtime chooses the concrete object for that layout id, and the cast to this type relies
 * on that choice. Overloads without a component argument fill it in with
 * DataBindingUtil.getDefaultComponent().
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public abstract class ViewCommentsItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCommentDivUname;

  @NonNull
  public final TextView tvCommentDate;

  @NonNull
  public final TextView tvCommentMessage;

  @NonNull
  public final TextView tvCommentUname;

  protected ViewCommentsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCommentDivUname, TextView tvCommentDate, TextView tvCommentMessage,
      TextView tvCommentUname) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCommentDivUname = ivCommentDivUname;
    this.tvCommentDate = tvCommentDate;
    this.tvCommentMessage = tvCommentMessage;
    this.tvCommentUname = tvCommentUname;
  }

  /**
   * The view must be the root of a view_comments_item layout, because the layout id passed further
   * down is fixed. Delegates with the default component.
   */
  public static ViewCommentsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root and attachToRoot follow LayoutInflater rules. A non-null root supplies layout params, and
   * when attachToRoot is true it also becomes the parent of the inflated view.
   */
  @NonNull
  public static ViewCommentsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewCommentsItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts whatever the runtime binds for this layout id, so a view from a different layout fails
    // here or inside bind.
    return (ViewCommentsItemBinding)bind(component, view, R.layout.view_comments_item);
  }

  @Deprecated
  @NonNull
  public static ViewCommentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ViewCommentsItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_comments_item, root, attachToRoot, component);
  }

  @NonNull
  public static ViewCommentsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewCommentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so the returned root has no parent and
    // no layout params taken from a container.
    return (ViewCommentsItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_comments_item, null, false, component);
  }
}
