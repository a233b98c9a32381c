/*
 * Concrete StoriesBinding for activity_stories that collects three views and binds nothing. Slots
 * 1 and 2 each fill two constructor parameters, so the inherited fields and this class's
 * instructionView and viewPager point at the same objects. The dirty flags hold one bit that
 * executeBindings simply clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.views.stories.views.StoriesInstructionView;

public class StoriesInstructionBindingImpl extends StoriesBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is read as StoriesInstructionView and slot 2 as ViewPager2, so these ids must
        // carry those view types or the constructor casts fail.
        sViewsWithIds.put(R.id.cv_stories_instruction, 1);
        sViewsWithIds.put(R.id.vp_stories_container, 2);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public StoriesInstructionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private StoriesInstructionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments come in pairs: the first pair fills the inherited fields and the second the
        // StoriesBinding fields, with the same two views.
        super(bindingComponent, root, 0
            , (StoriesInstructionView) bindings[1]
            , (ViewPager2) bindings[2]
            , (StoriesInstructionView) bindings[1]
            , (ViewPager2) bindings[2]);
        // The root in slot 0 is kept only here; no constructor parameter takes it.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the single dirty bit and requests the first bind, which does nothing but clear it.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Keeps nothing and returns true for any id.
        return true;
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

    private long mDirtyFlags = 0xffffffffffffffffL;
}
