/*
 * Holds typed references to the seven views of a course-library item: the root ConstraintLayout, a
 * guideline, a thumbnail container and image, and three text views for title, type and lesson
 * count. Static factories inflate R.layout.view_course_library_item or wrap an existing root
 * through ViewDataBinding's bind or inflateInternal. The runtime decides the concrete object for
 * that layout id, and the cast assumes it is this type. The thumbnail is a SimpleDraweeView, the
 * image view from the Fresco library.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;

public abstract class ViewCourseLibraryItemBinding extends ViewDataBinding {
  /**
   * This field is the layout's root itself, unlike the other fields, which are children.
   */
  @NonNull
  public final ConstraintLayout clCourseSection;

  @NonNull
  public final Guideline glCourse;

  @NonNull
  public final SimpleDraweeView ivThumbnail;

  @NonNull
  public final LinearLayout llThumbnail;

  @NonNull
  public final TextView tvCourseTitle;

  @NonNull
  public final TextView tvCourseType;

  @NonNull
  public final TextView tvLessonCount;

  /**
   * Each of the seven final fields is set once from an already located view; no argument is
   * checked for null.
   */
  protected ViewCourseLibraryItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clCourseSection, Guideline glCourse, SimpleDraweeView ivThumbnail,
      LinearLayout llThumbnail, TextView tvCourseTitle, TextView tvCourseType,
      TextView tvLessonCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clCourseSection = clCourseSection;
    this.glCourse = glCourse;
    this.ivThumbnail = ivThumbnail;
    this.llThumbnail = llThumbnail;
    this.tvCourseTitle = tvCourseTitle;
    this.tvCourseType = tvCourseType;
    this.tvLessonCount = tvLessonCount;
  }

  /**
   * The view passed in must be the root of view_course_library_item, or the runtime cannot map it
   * to this binding.
   */
  public static ViewCourseLibraryItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * root supplies layout params; with attachToRoot true, the item is also added to root.
   */
  @NonNull
  public static ViewCourseLibraryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewCourseLibraryItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewCourseLibraryItemBinding)bind(component, view, R.layout.view_course_library_item);
  }

  @Deprecated
  @NonNull
  public static ViewCourseLibraryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Every inflate overload funnels into inflateInternal with the same fixed layout id.
    return (ViewCourseLibraryItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_course_library_item, root, attachToRoot, component);
  }

  @NonNull
  public static ViewCourseLibraryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ViewCourseLibraryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and attachToRoot false leave the item detached and without container layout
    // params.
    return (ViewCourseLibraryItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.view_course_library_item, null, false, component);
  }
}
