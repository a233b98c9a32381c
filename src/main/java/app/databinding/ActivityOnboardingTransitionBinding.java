/*
 * Binds the five views of the onboarding transition screen, found by resource ID, to its parent
 * binding class and tracks whether a rebind is pending. The constructor maps the view tree, passes
 * the views upward, tags the root and marks the binding dirty. invalidateAll and executeBindings
 * then set and clear one dirty flag under a lock on this, with no expressions to apply.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class ActivityOnboardingTransitionBinding extends databinding.ActivityOnboardingTransitionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Gives each view ID its index in the bindings array. Slot 0 holds the root
        // ConstraintLayout, which is why mapBindings is asked for six slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.img_ob_transition, 1);
        sViewsWithIds.put(R.id.prog_ob_transition, 2);
        sViewsWithIds.put(R.id.txt_ob_transition, 3);
        sViewsWithIds.put(R.id.txt_ob_transition_msg, 4);
        sViewsWithIds.put(R.id.txt_ob_try_again, 5);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityOnboardingTransitionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityOnboardingTransitionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable fields, then each of the five views twice, in two different orders,
        // to the parent constructor.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ProgressBar) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (ImageView) bindings[1]
            , (TextView) bindings[4]
            , (ProgressBar) bindings[2]
            , (TextView) bindings[5]
            , (TextView) bindings[3]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Setting bit 0 under the lock keeps hasPendingBindings true until executeBindings
            // runs after requestRebind.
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
        // Stores nothing and reports true for any variable ID.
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

    /**
     * Starts with every bit set. The constructor's invalidateAll then sets it to 1, so it stays
     * nonzero until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
