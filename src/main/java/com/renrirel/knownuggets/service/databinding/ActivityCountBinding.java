/*
 * Holds typed references to the count layout's EditText inputs, TextViews and LinearLayout
 * containers. The static inflate and bind methods resolve that layout resource through
 * ViewDataBinding, and the non-deprecated overloads supply DataBindingUtil's default component.
 * Callers use the public final fields directly. Nothing here stores data or observes changes; the
 * binding only gathers the views once so callers avoid repeated lookups.
 */
package com.renrirel.knownuggets.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggets.service.AppResources;

public abstract class ActivityCountBinding extends ViewDataBinding {
  /**
   * Each view field is set once in the constructor and never reassigned. The non-null annotation
   * tells callers they need no null check before using it.
   */
  @NonNull
  public final EditText etBites;

  @NonNull
  public final EditText etCourse;

  @NonNull
  public final EditText etCourseLang;

  @NonNull
  public final EditText etForm;

  @NonNull
  public final EditText etLang;

  @NonNull
  public final EditText etNugget;

  @NonNull
  public final EditText etPinNug;

  @NonNull
  public final LinearLayout llBites;

  @NonNull
  public final LinearLayout llCourse;

  @NonNull
  public final LinearLayout llFetch;

  @NonNull
  public final LinearLayout llForm;

  @NonNull
  public final LinearLayout llLang;

  @NonNull
  public final LinearLayout llNugget;

  @NonNull
  public final TextView tvBites;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvCourseCount;

  @NonNull
  public final TextView tvCourseLink;

  @NonNull
  public final TextView tvForm;

  @NonNull
  public final TextView tvLang;

  @NonNull
  public final TextView tvNugget;

  @NonNull
  public final TextView tvPinNug;

  /**
   * Arguments become fields purely by position, so a subclass must pass the twenty-one views in
   * exactly this order: seven EditTexts, six LinearLayouts, then eight TextViews. Swapping two
   * views of the same type would still compile but would bind the wrong widget.
   */
  protected ActivityCountBinding(Object _bindingComponent, View _root, int _localFieldCount,
      EditText etBites, EditText etCourse, EditText etCourseLang, EditText etForm, EditText etLang,
      EditText etNugget, EditText etPinNug, LinearLayout llBites, LinearLayout llCourse,
      LinearLayout llFetch, LinearLayout llForm, LinearLayout llLang, LinearLayout llNugget,
      TextView tvBites, TextView tvCount, TextView tvCourseCount, TextView tvCourseLink,
      TextView tvForm, TextView tvLang, TextView tvNugget, TextView tvPinNug) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etBites = etBites;
    this.etCourse = etCourse;
    this.etCourseLang = etCourseLang;
    this.etForm = etForm;
    this.etLang = etLang;
    this.etNugget = etNugget;
    this.etPinNug = etPinNug;
    this.llBites = llBites;
    this.llCourse = llCourse;
    this.llFetch = llFetch;
    this.llForm = llForm;
    this.llLang = llLang;
    this.llNugget = llNugget;
    this.tvBites = tvBites;
    this.tvCount = tvCount;
    this.tvCourseCount = tvCourseCount;
    this.tvCourseLink = tvCourseLink;
    this.tvForm = tvForm;
    this.tvLang = tvLang;
    this.tvNugget = tvNugget;
    this.tvPinNug = tvPinNug;
  }

  @NonNull
  public static ActivityCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a null root with attachToRoot false returns a detached tree whose layout params are
    // not resolved against any parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityCountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Hands inflation to ViewDataBinding with the count layout id. The returned object is the
    // concrete binding that the framework maps to that layout.
    return ViewDataBinding.<ActivityCountBinding>inflateInternal(inflater, AppResources.layout.activity_count, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityCountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form, with no parent and no attachment.
    return ViewDataBinding.<ActivityCountBinding>inflateInternal(inflater, AppResources.layout.activity_count, null, false, component);
  }

  public static ActivityCountBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityCountBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general ViewDataBinding returned for the count layout to this type.
    return (ActivityCountBinding)bind(component, view, AppResources.layout.activity_count);
  }
}
