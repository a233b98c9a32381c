/*
 * Gives typed access to the lms_quiz_drag_n_drop_item_view layout through two ConstraintLayouts,
 * two SimpleDraweeView image views and two TextViews, all final fields set once by the
 * constructor. Each inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind with this layout id. The overloads without a component parameter fill in
 * DataBindingUtil.getDefaultComponent() first. The library's mapper picks the subclass, so every
 * result is cast down to this type.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;

public abstract class LmsQuizDragNDropItemViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout frameLayoutItem;

  @NonNull
  public final ConstraintLayout innerLayoutItem;

  @NonNull
  public final SimpleDraweeView ivImageOption;

  @NonNull
  public final SimpleDraweeView ivImageOptionA;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView textA;

  /**
   * Parameters follow alphabetical field order: frameLayoutItem, innerLayoutItem, ivImageOption,
   * ivImageOptionA, text, textA. The subclass must pass its views in this sequence whatever their
   * slot numbers are.
   */
  protected LmsQuizDragNDropItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout frameLayoutItem, ConstraintLayout innerLayoutItem,
      SimpleDraweeView ivImageOption, SimpleDraweeView ivImageOptionA, TextView text,
      TextView textA) {
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayoutItem = frameLayoutItem;
    this.innerLayoutItem = innerLayoutItem;
    this.ivImageOption = ivImageOption;
    this.ivImageOptionA = ivImageOptionA;
    this.text = text;
    this.textA = textA;
  }

  @NonNull
  public static LmsQuizDragNDropItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToRoot false, so the tree comes back detached and the
    // caller chooses where to add it.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LmsQuizDragNDropItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LmsQuizDragNDropItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (LmsQuizDragNDropItemViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lms_quiz_drag_n_drop_item_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LmsQuizDragNDropItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LmsQuizDragNDropItemViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lms_quiz_drag_n_drop_item_view, null, false, component);
  }

  public static LmsQuizDragNDropItemViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LmsQuizDragNDropItemViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout; the layout id tells the mapper which binding
    // class to build for it.
    return (LmsQuizDragNDropItemViewBinding) ViewDataBinding.bind(component, view, R.layout.lms_quiz_drag_n_drop_item_view);
  }
}
