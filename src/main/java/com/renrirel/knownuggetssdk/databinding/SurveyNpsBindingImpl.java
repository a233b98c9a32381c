/*
 * Builds the concrete binding for survey_nps. A static table maps each view id to a slot in an
 * array that ViewDataBinding.mapBindings fills, and the private constructor casts those slots into
 * the parent's view fields. The layout has no variables or observed fields, so the rebind cycle is
 * only a long dirty flag: invalidateAll sets it and requests a rebind, hasPendingBindings tests
 * it, and executeBindings clears it. All three touch the flag only under the instance lock.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class SurveyNpsBindingImpl extends SurveyNpsBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // No included layouts, so mapBindings receives null for them.
        sIncludes = null;
        // Slot 0 is kept for the root view and the ids take slots 1 to 9, which is why mapBindings
        // is asked for 10 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scroll_view, 1);
        sViewsWithIds.put(R.id.survey_image, 2);
        sViewsWithIds.put(R.id.ratingQuestion, 3);
        sViewsWithIds.put(R.id.ratingSliderView, 4);
        sViewsWithIds.put(R.id.minRatingLabel, 5);
        sViewsWithIds.put(R.id.maxRatingLabel, 6);
        sViewsWithIds.put(R.id.ll_bt_container, 7);
        sViewsWithIds.put(R.id.bt_previous, 8);
        sViewsWithIds.put(R.id.bt_proceed, 9);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public SurveyNpsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // For example, the view with R.id.bt_previous lands in bindings[8] and becomes btPrevious
        // in the call below.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    /**
     * mDirtyFlags starts as all ones from its initializer, which runs after the super call
     * returns; the invalidateAll at the end then sets it to 1.
     */
    private SurveyNpsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[8]
            , (android.widget.Button) bindings[9]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (com.renrirel.knownuggetssdk.customViews.RatingSliderView) bindings[4]
            , (android.widget.ScrollView) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        // The root ConstraintLayout sits in slot 0 and is kept here, apart from the parent's
        // public fields.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Tags the root view with this binding.
        setRootTag(root);
        // Leaves the dirty flag non-zero, so hasPendingBindings reports true until executeBindings() clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Written under the instance lock, which hasPendingBindings and executeBindings() also take. requestRebind()
                // runs only after the lock is released.
                mDirtyFlags = 0x1L;
        }
        // requestRebind asks ViewDataBinding to schedule executeBindings instead of running it
        // here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any non-zero value counts as pending: 1 after invalidateAll, 0 after
            // executeBindings.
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
        // With no observed fields, no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind; no view is updated, so hasPendingBindings
            // turns false right after.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
