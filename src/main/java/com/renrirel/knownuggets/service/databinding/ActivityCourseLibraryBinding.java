/*
 * Typed binding for activity_course_library that exposes its CourseLibraryView as courseLib. The
 * inflate and bind overloads without a component pass DataBindingUtil's default component to the
 * overloads that take one. Those in turn call ViewDataBinding's inflateInternal or bind with this
 * layout's id.
 */
package com.renrirel.knownuggets.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.CourseLibraryView;

/**
 * Binding for activity_course_library. Its only bound view, courseLib, is also the layout root.
 */
public abstract class ActivityCourseLibraryBinding extends ViewDataBinding {
  /**
   * Set once in the constructor and marked non-null, so callers can use it without checks.
   */
  @NonNull
  public final CourseLibraryView courseLib;

  /**
   * Takes the component, root view and local field count for ViewDataBinding; being abstract, the
   * class gets its CourseLibraryView from the subclass constructor.
   */
  protected ActivityCourseLibraryBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CourseLibraryView courseLib) {
    super(_bindingComponent, _root, _localFieldCount);
    this.courseLib = courseLib;
  }

  @NonNull
  public static ActivityCourseLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component. With attachToRoot false, root only supplies layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * With no parent, the inflated root gets no layout params from a parent and is attached nowhere.
   */
  @NonNull
  public static ActivityCourseLibraryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCourseLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates activity_course_library and returns the binding created for that layout.
    return ViewDataBinding.<ActivityCourseLibraryBinding>inflateInternal(inflater, AppResources.layout.activity_course_library, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityCourseLibraryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null root and attachToRoot false, the same result as the three-argument overload
    // with no parent.
    return ViewDataBinding.<ActivityCourseLibraryBinding>inflateInternal(inflater, AppResources.layout.activity_course_library, null, false, component);
  }

  /**
   * Binds a view already inflated from this layout instead of inflating a new one.
   */
  public static ActivityCourseLibraryBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCourseLibraryBinding bind(@NonNull View view, @Nullable Object component) {
    // This cast holds only for a view inflated from activity_course_library.
    return (ActivityCourseLibraryBinding)bind(component, view, AppResources.layout.activity_course_library);
  }
}
