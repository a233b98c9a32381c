/*
 * Binds a layout whose root is itself a CourseLibraryView, so mapBindings needs a single slot and
 * no id table. That view reaches the parent as courseLib. The usual dirty-flag cycle applies:
 * invalidateAll sets the flag, hasPendingBindings reports it and executeBindings clears it. There
 * are no variables to bind.
 */
package com.renrirel.knownuggets.service.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.lms.views.courseLibrary.CourseLibraryView;

public class ActivityCourseLibraryBindingImpl extends ActivityCourseLibraryBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Both tables are null because the only view needed is the root, which takes slot 0.
    sViewsWithIds = null;
  }

  public ActivityCourseLibraryBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private ActivityCourseLibraryBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (CourseLibraryView) bindings[0]
        );
    // the root view is the course library view itself
    this.courseLib.setTag(null);
    setRootTag(root);
    // Runs after the parent constructor, so the single dirty bit 0x1 is set once courseLib is in
    // place.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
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
