/*
 * Concrete binding for the instruction pager layout, whose ConstraintLayout root holds a
 * ViewPager2, two image buttons, a TabLayout and three texts. The public constructor maps the tree
 * into an eight-slot array by id; the private one casts slots 1 to 7 into
 * InstructionPagerBinding's parameter order and keeps slot 0 as the root. With no variables or
 * observed fields, the binding's only state is one dirty flag, set on invalidation and zeroed by
 * executeBindings.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class InstructionPagerImplBinding extends InstructionPagerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final android.util.SparseIntArray sparseIdMap;
    static {
        includedLayouts = null;
        sparseIdMap = new android.util.SparseIntArray();
        // Slot numbers run 1 to 7 in id order here; the array of 8 requested below covers them
        // plus the root in slot 0.
        sparseIdMap.put(R.id.vp_inst_container, 1);
        sparseIdMap.put(R.id.ib_inst_left, 2);
        sparseIdMap.put(R.id.ib_inst_right, 3);
        sparseIdMap.put(R.id.tl_inst, 4);
        sparseIdMap.put(R.id.tv_inst_skip, 5);
        sparseIdMap.put(R.id.tv_inst_next, 6);
        sparseIdMap.put(R.id.tv_inst_gotit, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public InstructionPagerImplBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, includedLayouts, sparseIdMap));
    }
    private InstructionPagerImplBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed as left button (2), right button (3), tabs (4), got-it (7), next (6), skip (5),
        // pager (1); the text slots are reversed relative to the map, so a swapped index would put
        // the wrong TextView behind a field without any cast error.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[2]
            , (android.widget.ImageButton) bindings[3]
            , (com.google.android.material.tabs.TabLayout) bindings[4]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag value with 0x1, so hasPendingBindings reports true
        // until the first rebind.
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
        return false;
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
