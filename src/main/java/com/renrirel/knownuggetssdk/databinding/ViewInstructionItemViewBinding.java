/*
 * Holds typed references to the four views of an instruction item: a guideline, a description
 * text, a title text and an image view. Static factories either inflate
 * R.layout.view_instruction_item_view or wrap a root already inflated from it, through
 * ViewDataBinding's bind or inflateInternal. The runtime picks the concrete object for that layout
 * id, and each factory casts it to this type. Overloads with no component argument supply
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
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public abstract class ViewInstructionItemViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final TextView tvInstDisc;

  @NonNull
  public final TextView tvInstTitle;

  /**
   * Despite its name prefix, this field is typed as a plain ImageView.
   */
  @NonNull
  public final ImageView vpInstImage;

  /**
   * The four final fields are set once from views the caller already located, with no null checks.
   */
  protected ViewInstructionItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Guideline guideline1, TextView tvInstDisc, TextView tvInstTitle,
      ImageView vpInstImage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guideline1 = guideline1;
    this.tvInstDisc = tvInstDisc;
    this.tvInstTitle = tvInstTitle;
    this.vpInstImage = vpInstImage;
  }

  /**
   * The view must be the root of view_instruction_item_view, because the layout id passed down is
   * fixed.
   */
  public static ViewInstructionItemViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A non-null root provides layout params; with attachToRoot true, the item is also added under
   * root.
   */
  @NonNull
  public static ViewInstructionItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewInstructionItemViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The runtime binds by this layout id, and the cast assumes the result is this type.
    return (ViewInstructionItemViewBinding)bind(component, view, R.layout.view_instruction_item_view);
  }

  @Deprecated
  @NonNull
  public static ViewInstructionItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // All inflate overloads share this call with the same layout id, differing only in parent,
    // attach flag and component.
    return (ViewInstructionItemViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_instruction_item_view, root, attachToRoot, component);
  }

  @NonNull
  public static ViewInstructionItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewInstructionItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false return a detached view with no container layout params.
    return (ViewInstructionItemViewBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_instruction_item_view, null, false, component);
  }
}
