/*
 * Binds a poll item whose root is a CardView. A two-slot array from mapBindings gives the card in
 * slot 0 and the title found by id in slot 1, and both go to the base binding. Nothing is bound or
 * observed, so the dirty flag alone tracks whether a rebind is pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

public class StoriesPollsMcqItemBindingImpl extends StoriesPollsMcqItemBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * The int -1 widens to a long with all bits set, so a rebind is pending from construction.
     */
    private long dirtyFlags = -1;

    static {
        viewIdMap.put(AppResources.id.st_polls_title, 1);
    }

    public StoriesPollsMcqItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view) {
        this(component, view, ViewDataBinding.mapBindings(component, view, 2, includes, viewIdMap));
    }

    private StoriesPollsMcqItemBindingImpl(@Nullable DataBindingComponent component, @NonNull View view, @NonNull Object[] objects) {
        super(component, view, 0, (CardView) objects[0], (TextView) objects[1]);
        // The card is the root found through its tag, and the tag is cleared once mapping is done.
        cardView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Every id is reported as set, though nothing is stored.
     */
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * Clearing the flag is the whole rebind, since no views take values from variables.
     */
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
