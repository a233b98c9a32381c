/*
 * Binds a layout whose ConstraintLayout root holds a Guideline, a StraightLine, two RecyclerViews,
 * two TextViews and a LinearLayout, and passes them to MatchTheFollowingBinding. The superclass
 * takes eleven arguments and does not receive the root. Slots 2, 3, 4 and 5 are each passed twice,
 * so those pairs of fields share a view. The constructor maps eight slots, casts them, tags the
 * root and schedules a pass. That pass only resets the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.lms.views.customviews.StraightLine;

public class LmsQuizDragNMatchViewBinding extends MatchTheFollowingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 7 follow these entries. recycler_view_1 (3) and recycler_view_2 (4) have the
        // same class, as do tv_info (5) and titleText (7), so reordering them would swap views
        // between fields silently.
        sViewsWithIds.put(R.id.guidline_1, 1);
        sViewsWithIds.put(R.id.ln_overview, 2);
        sViewsWithIds.put(R.id.recycler_view_1, 3);
        sViewsWithIds.put(R.id.recycler_view_2, 4);
        sViewsWithIds.put(R.id.tv_info, 5);
        sViewsWithIds.put(R.id.answerView, 6);
        sViewsWithIds.put(R.id.titleText, 7);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public LmsQuizDragNMatchViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 8 is one root slot plus seven mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private LmsQuizDragNMatchViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order: slots 1 to 6, then 5, 3, 2, 4, and finally 7. Only the cast type of each position
        // guards against a mismatch with the superclass parameters.
        super(bindingComponent, root, 0
            , (Guideline) bindings[1]
            , (StraightLine) bindings[2]
            , (RecyclerView) bindings[3]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[5]
            , (LinearLayout) bindings[6]
            , (TextView) bindings[5]
            , (RecyclerView) bindings[3]
            , (StraightLine) bindings[2]
            , (RecyclerView) bindings[4]
            , (TextView) bindings[7]);
        // The root is kept only here, for the tag reset and as the binding's root view.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 1 and schedules the first rebind.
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
        // Returns true for any id, since no variables exist.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flags are reset. No view in this layout is updated by the pass.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
