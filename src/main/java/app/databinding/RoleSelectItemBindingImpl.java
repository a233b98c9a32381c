/*
 * Binds one role-selection row. mapBindings fills a four-slot array from the inflated view, and
 * the constructor hands the root, name text, select container and checkbox to the base binding. No
 * variables are bound and no fields are observed, so the only state is a dirty flag that stays set
 * until executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

public class RoleSelectItemBindingImpl extends RolesListItemBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps view ids to slots 1 to 3 of the array. Slot 0 holds the root, which is why four slots
     * are requested.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * All bits are set, so a rebind is reported as pending even before invalidateAll runs.
     */
    private long dirtyFlags = -1L;

    static {
        viewIdMap.put(AppResources.id.tvRolesName, 1);
        viewIdMap.put(AppResources.id.llSelect, 2);
        viewIdMap.put(AppResources.id.cbSelect, 3);
    }

    public RoleSelectItemBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 4, includes, viewIdMap));
    }

    private RoleSelectItemBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // Arguments follow the base constructor's order, not slot order: the checkbox from slot 3
        // comes before the root from slot 0.
        super(component, view, 0, (CheckBox) objects[3], (ConstraintLayout) objects[0], (LinearLayout) objects[2], (TextView) objects[1]);

        rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    /**
     * Returns true for every id and keeps nothing.
     */
    public boolean setVariable(int i, Object obj) {
        return true;
    }

    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }
}
