/*
 * Connects the image announcement layout's views to the parent binding type and keeps the included
 * pinned-attributes layout in step with it. The constructor maps the inflated tree into a
 * seven-slot array, passes those slots to the parent, registers the include and requests a full
 * rebind. A long of dirty bits, touched only under the object's lock, records a full refresh (0x2)
 * or a whole-object change reported by the include (0x1). executeBindings clears these bits and
 * forwards the work to the include, since this layout binds no expressions of its own.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.R;

public class FragmentImageAnnouncementBindingImpl extends FragmentImageAnnouncementBinding  {

    /**
     * Slot 0 is the root and slot 1 holds the binding for the included
     * nugget_attributes_pinned_layout; the size 7 must equal the count given to mapBindings.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0, 
            new String[] {"nugget_attributes_pinned_layout"},
            new int[] {1},
            new int[] {com.renrirel.knownuggetssdk.R.layout.nugget_attributes_pinned_layout});
        // Maps view ids to slots 2 to 6, and the constructor casts each slot back by the same
        // number.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.posterImageCarousel, 2);
        sViewsWithIds.put(R.id.guideline1, 3);
        sViewsWithIds.put(R.id.llattribute, 4);
        sViewsWithIds.put(R.id.bAcknowledge, 5);
        sViewsWithIds.put(R.id.tv_title, 6);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentImageAnnouncementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentImageAnnouncementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields: only the include, which onFieldChange
        // watches as field 0.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[5]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (android.widget.LinearLayout) bindings[4]
            , (com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding) bindings[1]
            , (com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel) bindings[2]
            , (android.widget.TextView) bindings[6]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setContainedBinding(this.menuLayout);
        setRootTag(root);
        // Runs after the field initializer, so the all-ones start value of mDirtyFlags becomes 0x2
        // before the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        // The include is invalidated as well, so its views do not keep stale values after a full
        // refresh of this screen.
        menuLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (menuLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores no variables; any id and value are accepted and reported as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        menuLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMenuLayout((com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only BR._all sets bit 0x1, which turns flags 0x2 into 0x3; any other field id returns false
     * and leaves the flags unchanged.
     */
    private boolean onChangeMenuLayout(com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding MenuLayout, int fieldId) {
        if (fieldId == com.renrirel.knownuggetssdk.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The flags are cleared before the include runs, so a change reported during that run
            // sets a new bit instead of being lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(menuLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
