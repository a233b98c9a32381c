/*
 * Concrete binding for the course-library layout. The public constructor maps the root and three
 * id-tagged views into a four-slot array in one pass, then passes them to the parent's public
 * fields in the parent's parameter order. No variables or observed fields exist, so a rebind only
 * resets mDirtyFlags. invalidateAll, hasPendingBindings and executeBindings share that flag under
 * the instance monitor.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

public class ViewCourseLibraryBindingImpl extends ViewCourseLibraryBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 holds the root, so pbLibrary, tvEmptyList and rvCourseLibrary take slots 1, 2 and
        // 3.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pbLibrary, 1);
        sViewsWithIds.put(R.id.tvEmptyList, 2);
        sViewsWithIds.put(R.id.rvCourseLibrary, 3);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    private long mDirtyFlags = -1;

    public ViewCourseLibraryBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 4 covers the root slot plus the three ids; fewer slots would break the read of
        // bindings[3].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ViewCourseLibraryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments are reordered to match the parent signature: the progress bar is slot 1,
        // the recycler is slot 3 and the empty text is slot 2.
        super(bindingComponent, root, 0
            , (ProgressBar) bindings[1]
            , (RecyclerView) bindings[3]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The root tag is cleared first, then setRootTag attaches this binding to the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit in use; any non-zero value makes hasPendingBindings report
                // true.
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
            // Every variable id is accepted and ignored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // A rebind writes nothing to the views and only marks the binding clean.
            mDirtyFlags = 0;
        }
    }
}
