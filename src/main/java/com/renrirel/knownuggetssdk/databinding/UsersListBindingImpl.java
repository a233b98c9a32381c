/*
 * Concrete binding for users_list. Here the root view is itself one of the public fields:
 * mapBindings places it in slot 0, which becomes mentionsListLayout, while the id table puts the
 * list and the empty view in slots 1 and 2. With no variables or observed fields, a dirty flag is
 * the only binding state. It is set by invalidateAll, read by hasPendingBindings and cleared by
 * executeBindings, always under the instance lock.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class UsersListBindingImpl extends UsersListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts.
        sIncludes = null;
        // Two ids plus the root in slot 0 give the array size of 3 passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mentions_list, 1);
        sViewsWithIds.put(R.id.mentions_empty_view, 2);
    }

    public UsersListBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // For example, R.id.mentions_list maps to 1, so bindings[1] becomes the RecyclerView
        // mentionsList.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private UsersListBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            );
        // The root, slot 0, is the LinearLayout stored as mentionsListLayout, so its tag is
        // cleared through that field.
        this.mentionsListLayout.setTag(null);
        // Tags the root view with this binding.
        setRootTag(root);
        // Leaves the dirty flag non-zero until executeBindings() clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Written under the lock shared with hasPendingBindings and executeBindings(), and requestRebind() runs only
                // after it is released.
                mDirtyFlags = 0x1L;
        }
        // ViewDataBinding schedules executeBindings rather than running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Pending while the flag is non-zero; the constructor leaves it at 1.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting the flag is all the rebind does; no view is updated.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
