/*
 * Concrete binding for the title-and-description survey layout, rooted in a ConstraintLayout; it
 * extends TitleDescriptionBinding. A static table maps six ids to slots 1 to 6. mapBindings fills
 * a 7-slot array from the view tree, and the constructor passes those views on to the parent. A
 * dirty-flag long under this object's lock tracks pending work. With no variables or expressions,
 * executing bindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class SurveyTitleDescriptionQuestionBinding extends TitleDescriptionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The constructor below reads slots 1, 2, 5 and 6 twice, so these slot numbers matter
        // beyond the first six arguments.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bt_previous, 1);
        sViewsWithIds.put(R.id.bt_proceed, 2);
        sViewsWithIds.put(R.id.ll_bt_container, 3);
        sViewsWithIds.put(R.id.scroll_view, 4);
        sViewsWithIds.put(R.id.tvDescription, 5);
        sViewsWithIds.put(R.id.tvTitle, 6);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public SurveyTitleDescriptionQuestionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot count 7: the root in slot 0 plus the six ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private SurveyTitleDescriptionQuestionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Ten arguments but six distinct views. After the six slots in order, slots 2, 1, 5 and 6
        // are passed again, so the parent gets bt_proceed, bt_previous, tvDescription and tvTitle
        // a second time.
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (Button) bindings[2]
            , (LinearLayout) bindings[3]
            , (ScrollView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (Button) bindings[2]
            , (Button) bindings[1]
            , (TextView) bindings[5]
            , (TextView) bindings[6]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag used by mapBindings, and setRootTag then stores this binding on the root
        // view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // A single bit marks the whole binding dirty; requestRebind follows outside the lock.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                // Reports pending work for any nonzero flag, including the all-ones start value.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every variableId even though nothing is kept.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only clears the flag, since no view value comes from an expression.
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set, so the binding counts as pending until its first execution.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
