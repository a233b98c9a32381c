/*
 * Concrete stories binding that locates the pager and the instruction view inside the inflated
 * root ConstraintLayout. mapBindings fills a three-slot array: slot 0 the root, slot 1 the pager,
 * slot 2 the instruction view. The constructor hands these to the base class in its parameter
 * order, and the rebind cycle only toggles mDirtyFlags.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class ActivityStoriesBindingImpl extends ActivityStoriesBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.vp_stories_container, 1);
        // Slot 2 for the instruction view, with the pager at slot 1 and the root at 0, gives 3
        // slots in total.
        sViewsWithIds.put(R.id.cv_stories_instruction, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ActivityStoriesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The slot count 3 must match the highest mapped index plus one.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityStoriesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The instruction view is read from slot 2 before the pager from slot 1, matching the base
        // constructor's parameter order.
        super(bindingComponent, root, 0
            , (com.renrirel.knownuggetssdk.views.stories.views.StoriesInstructionView) bindings[2]
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Removes the root's marker tag after mapping.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Dirty flag set to 0x1 and first rebind requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 alone represents the whole layout.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Pending until executeBindings resets the flag.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Ignores the id and the value and always succeeds.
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
            // No expressions to run; only the pending state is cleared.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
