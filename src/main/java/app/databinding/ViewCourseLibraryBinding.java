/*
 * Binds the course library screen: a ConstraintLayout root with a progress bar, a RecyclerView, an
 * empty-list TextView and an included overlay layout with its own binding. The constructor
 * registers the overlay as a contained binding. After that, invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings all act on the overlay as well. Bit 0 of mDirtyFlags
 * tracks changes reported by the overlay, and bit 1 tracks a full rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import databinding.CourseLibraryBinding;
import databinding.CourseLibraryOverlayBinding;

public class ViewCourseLibraryBinding extends CourseLibraryBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Five slots in all. The include sits under slot 0, the root: its tag name is
        // view_course_library_overlay, its binding goes to slot 1, and its layout is
        // R.layout.view_course_library_overlay.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0,
            new String[] {"view_course_library_overlay"},
            new int[] {1},
            new int[] {R.layout.view_course_library_overlay});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.pbLibrary, 2);
        sViewsWithIds.put(R.id.rvCourseLibrary, 3);
        sViewsWithIds.put(R.id.tvEmptyList, 4);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public ViewCourseLibraryBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ViewCourseLibraryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count, and local field 0 is the overlay that onFieldChange
        // listens to. Slots 2 to 4 are each passed twice, so the parent's paired fields share
        // those views.
        super(bindingComponent, root, 1
            , (ProgressBar) bindings[2]
            , (RecyclerView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[4]
            , (CourseLibraryOverlayBinding) bindings[1]
            , (ProgressBar) bindings[2]
            , (RecyclerView) bindings[3]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers the overlay so that its rebind requests are routed through this binding.
        setContainedBinding(this.overlay);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets bit 1 alone (0x2), then invalidates the overlay so both are rebound on the next
            // pass.
            mDirtyFlags = 0x2L;
        }
        overlay.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A clean parent can still have work pending in the overlay, so both are checked.
        if (overlay.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        overlay.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field i is included binding i; a change of all its properties marks it dirty.
        if (localFieldId >= 0 && localFieldId < 1 && fieldId == com.renrirel.knownuggetssdk.BR._all) {
            synchronized(this) {
                // For the overlay, localFieldId 0 gives 1L << 0 = 0x1, so flags of 0x2 become 0x3.
                mDirtyFlags |= 1L << localFieldId;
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
        // Runs the overlay's pending bindings, since this binding has no expressions of its own.
        executeBindingsOn(overlay);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
