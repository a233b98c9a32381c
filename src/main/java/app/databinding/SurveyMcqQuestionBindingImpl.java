/*
 * Concrete binding for the multiple-choice survey layout. A static table maps four view ids to
 * slots 1 to 4, and mapBindings fills a 5-slot array whose slot 0 is the LinearLayout root. The
 * constructor casts those slots into the parent's fields. A dirty-flag long, guarded by this
 * object's lock, marks pending work, and since nothing is bound from expressions a rebind just
 * clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class SurveyMcqQuestionBindingImpl extends SurveyMcqQuestionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Field names in the parent differ from these ids. The view with id optionGroup fills
        // buttonContainer, and the view with id mcqQuestion fills questionText.
        sViewsWithIds.put(R.id.optionGroup, 1);
        sViewsWithIds.put(R.id.previousButton, 2);
        sViewsWithIds.put(R.id.proceedButton, 3);
        sViewsWithIds.put(R.id.mcqQuestion, 4);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public SurveyMcqQuestionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 covers the root in slot 0 plus the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private SurveyMcqQuestionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows the parent constructor: slot 1 as RadioGroup, 2 and 3 as Buttons,
        // and 4 as TextView.
        super(bindingComponent, root, 0
            , (RadioGroup) bindings[1]
            , (Button) bindings[2]
            , (Button) bindings[3]
            , (TextView) bindings[4]);
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root tag left for mapBindings; setRootTag then stores this binding on the
        // root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough because there are no variables whose changes need separate bits.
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
        // Claims every variableId as handled, though nothing is stored.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Never reports a change, which matches the 0 observable fields given to the parent.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits set from the start, so hasPendingBindings is true before the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
