/*
 * Exposes the staff badge layout's single SimpleDraweeView, along with static factories that
 * inflate that layout or attach to an existing view of it. The non-deprecated overloads supply
 * DataBindingUtil's default component and defer to the deprecated ones. Those pass the layout
 * resource id to ViewDataBinding.
 */
package com.renrirel.knownuggets.service.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggets.service.AppResources;

public abstract class ActivityStaffBadgeBinding extends ViewDataBinding {
  @NonNull
  public final SimpleDraweeView staffBadgeView;

  /**
   * The badge view is fixed at construction and stays non-null for the binding's lifetime, so
   * callers can use it without checks.
   */
  protected ActivityStaffBadgeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SimpleDraweeView staffBadgeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.staffBadgeView = staffBadgeView;
  }

  @NonNull
  public static ActivityStaffBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityStaffBadgeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityStaffBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true and a non-null root, the inflated tree is added to root before the
    // binding is returned.
    return ViewDataBinding.<ActivityStaffBadgeBinding>inflateInternal(inflater, AppResources.layout.activity_staff_badge, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityStaffBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and does not attach, so the caller adds the returned root view to a hierarchy
    // itself.
    return ViewDataBinding.<ActivityStaffBadgeBinding>inflateInternal(inflater, AppResources.layout.activity_staff_badge, null, false, component);
  }

  public static ActivityStaffBadgeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityStaffBadgeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the general ViewDataBinding returned for the staff badge layout to this
    // type.
    return (ActivityStaffBadgeBinding)bind(component, view, AppResources.layout.activity_staff_badge);
  }
}
