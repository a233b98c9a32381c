/*
 * Gives typed access to the lms_quiz_drag_n_match_view layout through a Guideline, a StraightLine
 * view, two RecyclerViews and a TextView; the root view is not among them. Every inflate and bind
 * overload ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with this layout id.
 * The overloads without a component supply DataBindingUtil.getDefaultComponent() first. The
 * library's mapper chooses the subclass, so each result is cast down.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.lms.views.customviews.StraightLine;

public abstract class LmsQuizDragNMatchViewBinding extends ViewDataBinding {
  @NonNull
  public final Guideline guidline1;

  @NonNull
  public final StraightLine lnOverview;

  @NonNull
  public final RecyclerView recyclerView1;

  @NonNull
  public final RecyclerView recyclerView2;

  @NonNull
  public final TextView tvInfo;

  /**
   * Takes its views in alphabetical field order. The root is left out, so callers reach it only
   * through getRoot().
   */
  protected LmsQuizDragNMatchViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Guideline guidline1, StraightLine lnOverview, RecyclerView recyclerView1,
      RecyclerView recyclerView2, TextView tvInfo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.guidline1 = guidline1;
    this.lnOverview = lnOverview;
    this.recyclerView1 = recyclerView1;
    this.recyclerView2 = recyclerView2;
    this.tvInfo = tvInfo;
  }

  @NonNull
  public static LmsQuizDragNMatchViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LmsQuizDragNMatchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a parent lets the inflater resolve layout params from it even when attachToRoot is
    // false.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LmsQuizDragNMatchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (LmsQuizDragNMatchViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lms_quiz_drag_n_match_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LmsQuizDragNMatchViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LmsQuizDragNMatchViewBinding) ViewDataBinding.inflateInternal(inflater, R.layout.lms_quiz_drag_n_match_view, null, false, component);
  }

  public static LmsQuizDragNMatchViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LmsQuizDragNMatchViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the mapper's result for this layout id; use it on a view already inflated from this
    // layout.
    return (LmsQuizDragNMatchViewBinding) ViewDataBinding.bind(component, view, R.layout.lms_quiz_drag_n_match_view);
  }
}
