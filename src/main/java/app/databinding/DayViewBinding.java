/*
 * Binds the day-view layout by looking up its views through an id-to-slot table and passing them
 * to the base class as typed fields, with the root ConstraintLayout kept separately. It has no
 * variables and no observed fields. Rebinding is driven only by the dirtyFlags word, which is
 * guarded by the instance lock. invalidateAll sets the word and requests a rebind, executeBindings
 * clears it, and hasPendingBindings reports whether it is nonzero. The constructor ties the root
 * to this binding before it invalidates, so the first rebind finds the binding already attached.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

public class DayViewBinding extends DayViewBindingBase {

    /**
     * No included layouts exist, so mapBindings gets null for them.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is left for the root, so the ids
     * fill slots 1 to 24.
     */
    private static final android.util.SparseIntArray viewIndexes = new android.util.SparseIntArray();

    static {
        viewIndexes.put(AppResources.id.guideline_2, 1);
        viewIndexes.put(AppResources.id.v_dv_status_border, 2);
        viewIndexes.put(AppResources.id.cl_day_view_container, 3);
        viewIndexes.put(AppResources.id.guideline_1, 4);
        viewIndexes.put(AppResources.id.cl_start_time_cl, 5);
        viewIndexes.put(AppResources.id.tv_start_time, 6);
        viewIndexes.put(AppResources.id.tv_end_time, 7);
        viewIndexes.put(AppResources.id.cl_multi_day_cl, 8);
        viewIndexes.put(AppResources.id.tv_rem_time, 9);
        viewIndexes.put(AppResources.id.tv_rem_month, 10);
        viewIndexes.put(AppResources.id.tv_exp_time, 11);
        viewIndexes.put(AppResources.id.tv_exp_month, 12);
        viewIndexes.put(AppResources.id.v_dv_status_marker, 13);
        viewIndexes.put(AppResources.id.ll_role_name_container, 14);
        viewIndexes.put(AppResources.id.tv_role_name, 15);
        viewIndexes.put(AppResources.id.tv_dv_title, 16);
        viewIndexes.put(AppResources.id.cl_status_continer, 17);
        viewIndexes.put(AppResources.id.tv_dv_status, 18);
        viewIndexes.put(AppResources.id.tv_dv_desc, 19);
        viewIndexes.put(AppResources.id.tv_time_balance, 20);
        viewIndexes.put(AppResources.id.cl_location_container, 21);
        viewIndexes.put(AppResources.id.location_divider, 22);
        viewIndexes.put(AppResources.id.tv_location, 23);
        viewIndexes.put(AppResources.id.iv_status_icon, 24);
    }

    // views
    private final ConstraintLayout rootLayout;

    // state
    private long dirtyFlags = -1;

    public DayViewBinding(DataBindingComponent bindingComponent, View root) {
        // The array size 25 is the root slot plus the 24 mapped ids; a new id in viewIndexes needs
        // this count raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, includedLayouts, viewIndexes));
    }

    private DayViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of locally observed fields, which fits onFieldChange never reporting
        // a change. The casts must follow the base constructor's parameter order, not slot order;
        // for example, the first view is slot 3, cl_day_view_container.
        super(bindingComponent, root, 0
                , (ConstraintLayout) bindings[3]
                , (ConstraintLayout) bindings[21]
                , (ConstraintLayout) bindings[8]
                , (ConstraintLayout) bindings[5]
                , (ConstraintLayout) bindings[17]
                , (Guideline) bindings[4]
                , (Guideline) bindings[1]
                , (android.widget.ImageView) bindings[24]
                , (LinearLayout) bindings[14]
                , (View) bindings[22]
                , (TextView) bindings[19]
                , (TextView) bindings[18]
                , (TextView) bindings[16]
                , (TextView) bindings[7]
                , (TextView) bindings[12]
                , (TextView) bindings[11]
                , (TextView) bindings[23]
                , (TextView) bindings[10]
                , (TextView) bindings[9]
                , (TextView) bindings[15]
                , (TextView) bindings[6]
                , (TextView) bindings[20]
                , (android.widget.ImageView) bindings[2]
                , (android.widget.ImageView) bindings[13]
        );
        // Slot 0 is the root, which has no entry in viewIndexes. Its tag is cleared once mapping
        // has finished with it.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Marks everything dirty so the first pending rebind runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag bit in use, so any invalidation sets the whole state to that
            // one value.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Reads the flags under the same lock that invalidateAll and executeBindings use.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags makes hasPendingBindings return false until the next invalidateAll.
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }
}
