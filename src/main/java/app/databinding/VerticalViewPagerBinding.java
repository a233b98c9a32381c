/*
 * Concrete binding for a layout with a ConstraintLayout root and one ViewPager2 with id
 * vertical_viewpager. The public constructor maps the tree into a two-slot array, passes slot 1 to
 * ViewPagerBinding as viewPager and keeps slot 0 as the root. Its dirty flag is set by
 * invalidateAll and cleared by executeBindings, with no variables to apply.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class VerticalViewPagerBinding extends ViewPagerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final android.util.SparseIntArray sparseIdMap;
    static {
        includedLayouts = null;
        sparseIdMap = new android.util.SparseIntArray();
        // The pager's slot is 1, so the array size passed below is 2.
        sparseIdMap.put(R.id.vertical_viewpager, 1);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public VerticalViewPagerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includedLayouts, sparseIdMap));
    }
    private VerticalViewPagerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A view under that id that is not a ViewPager2 makes this cast throw.
        super(bindingComponent, root, 0
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1 and schedules a rebind, so hasPendingBindings is true until
        // executeBindings runs.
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
