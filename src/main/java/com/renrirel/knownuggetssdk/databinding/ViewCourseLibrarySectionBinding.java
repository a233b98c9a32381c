/*
 * Holds typed references to a section of the course library: a title text, a nested RecyclerView
 * and a divider view. Static factories inflate R.layout.view_course_library_section or wrap an
 * existing root. Both routes go through ViewDataBinding's bind or inflateInternal, and the result
 * is cast to this type. The runtime selects the concrete object for that layout id, and overloads
 * lacking a component pass DataBindingUtil.getDefaultComponent().
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

public abstract class ViewCourseLibrarySectionBinding extends ViewDataBinding {
  /**
   * Typed only as View, so callers get no widget-specific methods on the divider.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView rvCourseSection;

  @NonNull
  public final TextView tvCourseSectionTitle;

  /**
   * The three final fields are assigned once from views found by the caller; nothing here
   * validates them.
   */
  protected ViewCourseLibrarySectionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View divider, RecyclerView rvCourseSection, TextView tvCourseSectionTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.rvCourseSection = rvCourseSection;
    this.tvCourseSectionTitle = tvCourseSectionTitle;
  }

  /**
   * Only a root of view_course_library_section is valid here, because the layout id is fixed
   * further down.
   */
  public static ViewCourseLibrarySectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * When attachToRoot is true, root becomes the parent; otherwise it only lends layout params.
   */
  @NonNull
  public static ViewCourseLibrarySectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewCourseLibrarySectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast fails if the view belongs to another layout.
    return (ViewCourseLibrarySectionBinding)bind(component, view, R.layout.view_course_library_section);
  }

  @Deprecated
  @NonNull
  public static ViewCourseLibrarySectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (ViewCourseLibrarySectionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_course_library_section, root, attachToRoot, component);
  }

  @NonNull
  public static ViewCourseLibrarySectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewCourseLibrarySectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and no container layout params.
    return (ViewCourseLibrarySectionBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_course_library_section, null, false, component);
  }
}
