/*
 * Fills the PDF announcement binding from an inflated view tree and forwards refresh work to its
 * included attributes layout. The constructor asks mapBindings for an eight-slot array, with slot
 * 0 as the root container and slot 1 as the included nugget_attributes_layout_new binding. It then
 * passes the slots to the parent constructor in that constructor's field order. State is a long of
 * dirty bits guarded by the object's lock: invalidateAll sets 0x2, a whole-object change in the
 * include sets 0x1, and executeBindings clears both before running the include's bindings.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.R;

public class FragmentPdfAnnouncementBindingImpl extends FragmentPdfAnnouncementBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are eight slots: the root at 0, the include at 1 and the ids 2 to 7 below. These
        // numbers and the 8 in the constructor have to stay in agreement.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0, 
            new String[] {"nugget_attributes_layout_new"},
            new int[] {1},
            new int[] {com.renrirel.knownuggetssdk.R.layout.nugget_attributes_layout_new});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.pdfRenderView, 2);
        sViewsWithIds.put(R.id.pdf_progress_bar, 3);
        sViewsWithIds.put(R.id.rlPdfAttachment, 4);
        sViewsWithIds.put(R.id.tvPdfAttachment, 5);
        sViewsWithIds.put(R.id.line, 6);
        sViewsWithIds.put(R.id.bAcknowledge, 7);
    }

    public FragmentPdfAnnouncementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentPdfAnnouncementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root container arrives as bindings[0] and is stored as clContainer, so this class
        // keeps no separate root field.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.view.View) bindings[6]
            , (com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutNewBinding) bindings[1]
            , (android.widget.ProgressBar) bindings[3]
            , (com.renrirel.knownuggetssdk.customViews.PdfRenderView) bindings[2]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the tag on the root container. setRootTag then stores this binding on the root
        // view so that it can be found from that view later.
        this.clContainer.setTag(null);
        setContainedBinding(this.nuggetAtt);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 instead of ORing it in, which drops any pending 0x1; the include is
                // invalidated on the next line anyway.
                mDirtyFlags = 0x2L;
        }
        nuggetAtt.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (nuggetAtt.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        nuggetAtt.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeNuggetAtt((com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutNewBinding) object, fieldId);
        }
        return false;
    }
    /**
     * For example, with the flags at 0 a BR._all notification leaves 0x1 and returns true, which
     * asks for a rebind; any other field id is ignored.
     */
    private boolean onChangeNuggetAtt(com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutNewBinding NuggetAtt, int fieldId) {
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
            mDirtyFlags = 0;
        }
        executeBindingsOn(nuggetAtt);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
