/*
 * A static table gives each identified view of the count layout a slot number. mapBindings fills
 * an array of 22 slots from the inflated tree, and the constructor casts those slots into the
 * parent's view fields. No variables or observable fields are bound. The only state is a dirty
 * flag that invalidateAll sets, hasPendingBindings reports and executeBindings clears.
 */
package com.renrirel.knownuggets.service.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggets.service.AppResources;

public class ActivityCountBindingImpl extends ActivityCountBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot numbers run 1 to 21, with 0 kept for the root, which is why mapBindings is asked for 22
    // slots. Adding a view means a new slot, a larger count and a matching cast below.
    sViewsWithIds.put(AppResources.id.tvCount, 1);
    sViewsWithIds.put(AppResources.id.tvCourseCount, 2);
    sViewsWithIds.put(AppResources.id.llCourse, 3);
    sViewsWithIds.put(AppResources.id.etCourse, 4);
    sViewsWithIds.put(AppResources.id.etCourseLang, 5);
    sViewsWithIds.put(AppResources.id.tvCourseLink, 6);
    sViewsWithIds.put(AppResources.id.llForm, 7);
    sViewsWithIds.put(AppResources.id.etForm, 8);
    sViewsWithIds.put(AppResources.id.tvForm, 9);
    sViewsWithIds.put(AppResources.id.llNugget, 10);
    sViewsWithIds.put(AppResources.id.etNugget, 11);
    sViewsWithIds.put(AppResources.id.tvNugget, 12);
    sViewsWithIds.put(AppResources.id.ll_lang, 13);
    sViewsWithIds.put(AppResources.id.et_lang, 14);
    sViewsWithIds.put(AppResources.id.tv_lang, 15);
    sViewsWithIds.put(AppResources.id.ll_bites, 16);
    sViewsWithIds.put(AppResources.id.et_bites, 17);
    sViewsWithIds.put(AppResources.id.tv_bites, 18);
    sViewsWithIds.put(AppResources.id.llFetch, 19);
    sViewsWithIds.put(AppResources.id.et_pin_nug, 20);
    sViewsWithIds.put(AppResources.id.tv_pin_nug, 21);
  }
  // views
  @NonNull
  private final RelativeLayout mboundView0;

  public ActivityCountBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
  }
  private ActivityCountBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Casts follow the parent constructor's parameter order, not slot order. For example,
    // bindings[17] (et_bites) goes first because etBites is the first parameter, while bindings[1]
    // (tvCount) sits fifteenth.
    super(bindingComponent, root, 0
        , (EditText) bindings[17]
        , (EditText) bindings[4]
        , (EditText) bindings[5]
        , (EditText) bindings[8]
        , (EditText) bindings[14]
        , (EditText) bindings[11]
        , (EditText) bindings[20]
        , (LinearLayout) bindings[16]
        , (LinearLayout) bindings[3]
        , (LinearLayout) bindings[19]
        , (LinearLayout) bindings[7]
        , (LinearLayout) bindings[13]
        , (LinearLayout) bindings[10]
        , (TextView) bindings[18]
        , (TextView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[6]
        , (TextView) bindings[9]
        , (TextView) bindings[15]
        , (TextView) bindings[12]
        , (TextView) bindings[21]
        );
    // Slot 0 is the root RelativeLayout. Its tag is cleared before setRootTag stores this binding
    // on the root.
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // mDirtyFlags is read and written only under this object's lock; requestRebind runs after the
    // lock is released.
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      switch (localFieldId) {
        default:
          return false;
      }
    }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
