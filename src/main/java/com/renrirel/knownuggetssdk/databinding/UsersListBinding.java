/*
 * Holds typed references to the three views of the users_list layout: a LinearLayout, a
 * RecyclerView, and a TextView used as the empty view. It also provides static inflate and bind
 * methods. Every path ends in a ViewDataBinding call with R.layout.users_list, and the overloads
 * without a component use DataBindingUtil.getDefaultComponent(). The constructor only stores what
 * a subclass passes.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

/**
 * Abstract, so instances are subclasses such as UsersListBindingImpl, returned by inflate or bind.
 */
public abstract class UsersListBinding extends ViewDataBinding {
  @NonNull
  public final TextView mentionsEmptyView;

  @NonNull
  public final RecyclerView mentionsList;

  @NonNull
  public final LinearLayout mentionsListLayout;

  protected UsersListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView mentionsEmptyView, RecyclerView mentionsList, LinearLayout mentionsListLayout) {
    // The local field count goes to ViewDataBinding as given; the shown subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.mentionsEmptyView = mentionsEmptyView;
    this.mentionsList = mentionsList;
    this.mentionsListLayout = mentionsListLayout;
  }

  @NonNull
  public static UsersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static UsersListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and attachToRoot false through the two-argument overload, so the
    // caller must attach the result.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static UsersListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    return (UsersListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.users_list, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static UsersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (UsersListBinding) ViewDataBinding.inflateInternal(inflater, R.layout.users_list, null, false, component);
  }

  public static UsersListBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static UsersListBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps an already inflated users_list tree.
    return (UsersListBinding) ViewDataBinding.bind(component, view, R.layout.users_list);
  }
}
