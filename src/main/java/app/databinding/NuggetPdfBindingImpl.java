/*
 * Binds a layout whose root ConstraintLayout holds one included attributes layout and six views
 * with ids. The public constructor lets mapBindings walk the inflated tree into an eight-slot
 * array. The private constructor passes those slots to the parent type and registers the include
 * as a child binding. Dirty state lives in mDirtyFlags under the instance lock: invalidateAll and
 * onFieldChange set bits, hasPendingBindings reads them along with the child's state, and
 * executeBindings clears them and runs the child.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.PdfRenderView;
import com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutNewBinding;

public class NuggetPdfBindingImpl extends FragmentPdfAnnouncementBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight slots: 0 is the root, 1 the include attached under slot 0, and 2 through 7 the
        // views mapped below.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(0,
            new String[] {"nugget_attributes_layout_new"},
            new int[] {1},
            new int[] {AppResources.layout.nugget_attributes_layout_new});
        sViewsWithIds = new SparseIntArray();
        // Each id maps to the slot its view fills, so bindings[2] in the private constructor is
        // the view with id bAcknowledge.
        sViewsWithIds.put(R.id.bAcknowledge, 2);
        sViewsWithIds.put(R.id.line, 3);
        sViewsWithIds.put(R.id.pdf_progress_bar, 4);
        sViewsWithIds.put(R.id.pdfRenderView, 5);
        sViewsWithIds.put(R.id.rlPdfAttachment, 6);
        sViewsWithIds.put(R.id.tvPdfAttachment, 7);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public NuggetPdfBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array is complete before the private constructor runs, so every cast there depends
        // on the slot numbers fixed in the static block.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private NuggetPdfBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A count of 1 matches the single local field id, 0, that onFieldChange accepts.
        super(bindingComponent, root, 1
            , (Button) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (View) bindings[3]
            , (NuggetAttributesLayoutNewBinding) bindings[1]
            , (ProgressBar) bindings[4]
            , (PdfRenderView) bindings[5]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[7]
            , (NuggetActionBarNewBinding) bindings[1]
            , (PdfRenderView) bindings[5]
            , (TextView) bindings[7]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The root keeps its view reference, but its tag is cleared because that tag only served
        // mapBindings in locating slot 0.
        this.mboundView0.setTag(null);
        // Registering the include as contained ties its rebinds to this binding; executeBindings
        // then drives it through executeBindingsOn.
        setContainedBinding(this.nuggetAtt);
        setRootTag(root);
        // Field initializers have already run by this point, so this replaces the all-ones start
        // value of mDirtyFlags with 0x2 and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 (0x2) means rebind everything; bit 0 is kept for changes the include reports
            // through onFieldChange.
            mDirtyFlags = 0x2L;
        }
        // The include keeps its own dirty state, so it is invalidated separately.
        nuggetAtt.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work still pending inside the include also counts, because only executeBindings pushes
        // it through.
        if (nuggetAtt.hasPendingBindings()) {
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
        nuggetAtt.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field i is included binding i; a change of all its properties marks it dirty.
        if (localFieldId >= 0 && localFieldId < 1 && fieldId == com.renrirel.knownuggetssdk.BR._all) {
            synchronized(this) {
                // Example: local field 0 sets bit 0, giving 0x1, or 0x3 if an invalidate-all is
                // still pending.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        // Other local ids and changes to one named property, rather than to all of them, are
        // ignored.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the child runs, so a change reported during the child's
            // pass sets a fresh bit for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(nuggetAtt);
    }

    /**
     * Although declared last, it is initialized after the parent constructor returns and before
     * the constructor body, which then overwrites it through invalidateAll.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
