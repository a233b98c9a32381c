/*
 * Holds typed references to the progress bar, the recycler list and the empty-list text of the
 * course-library layout. It offers static factories that inflate R.layout.view_course_library or
 * wrap an existing root of it. All paths end in ViewDataBinding.bind or inflateInternal. The
 * runtime picks the concrete object for that layout id, and each factory casts the result to this
 * type. Overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

public abstract class ViewCourseLibraryBinding extends ViewDataBinding {
  @NonNull
  public final ProgressBar pbLibrary;

  @NonNull
  public final RecyclerView rvCourseLibrary;

  @NonNull
  public final TextView tvEmptyList;

  /**
   * The three final fields are assigned once from views the caller has already found, with no null
   * check.
   */
  protected ViewCourseLibraryBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar pbLibrary, RecyclerView rvCourseLibrary, TextView tvEmptyList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pbLibrary = pbLibrary;
    this.rvCourseLibrary = rvCourseLibrary;
    this.tvEmptyList = tvEmptyList;
  }

  /**
   * The view must be the root of a view_course_library layout.
   */
  public static ViewCourseLibraryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * A non-null root lends layout params; attachToRoot true also adds the inflated view to it.
   */
  @NonNull
  public static ViewCourseLibraryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewCourseLibraryBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id is fixed, so the cast holds only for a view inflated from this layout.
    return (ViewCourseLibraryBinding)bind(component, view, R.layout.view_course_library);
  }

  @Deprecated
  @NonNull
  public static ViewCourseLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ViewCourseLibraryBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_course_library, root, attachToRoot, component);
  }

  @NonNull
  public static ViewCourseLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewCourseLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the result carries no container layout params.
    return (ViewCourseLibraryBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_course_library, null, false, component);
  }
}
