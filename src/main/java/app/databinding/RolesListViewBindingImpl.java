/*
 * Binds the roles list layout. The constructor maps the root, the RecyclerView and the empty-state
 * TextView from a three-slot array, passes the last two to the base binding and keeps the root
 * itself. Nothing is bound or observed, so rebinding only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

public class RolesListViewBindingImpl extends RolesListViewBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Slots 1 and 2 come from these ids. Slot 0 is the root, giving the size of 3 passed to
     * mapBindings.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * All bits are set, so a rebind counts as pending from construction.
     */
    private long dirtyFlags = -1L;
    /**
     * Held only here, because the base binding exposes the list and text view but not the root.
     */
    private final ConstraintLayout rootLayout;

    static {
        viewIdMap.put(AppResources.id.rvRolesList, 1);
        viewIdMap.put(AppResources.id.tvNoRoles, 2);
    }

    public RolesListViewBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 3, includes, viewIdMap));
    }

    private RolesListViewBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        super(component, view, 0, (RecyclerView) objects[1], (TextView) objects[2]);

        rootLayout = (ConstraintLayout) objects[0];
        // Clears the root's tag after mapBindings has used it to find the view.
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
     * Reports every variable id as accepted without storing a value.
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
