/*
 * Concrete binding for an instruction item: a ConstraintLayout root holding an image, a title
 * text, a description text and a Guideline. The public constructor maps the tree into a five-slot
 * array; the private one casts slots 4 down to 1 into the order InstructionItemBinding's
 * constructor takes them and keeps slot 0 as the root. The dirty flag is set at construction and
 * cleared when the scheduled rebind runs, with nothing else to bind.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class InstructionBinding extends InstructionItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final android.util.SparseIntArray sparseIdMap;
    static {
        includedLayouts = null;
        sparseIdMap = new android.util.SparseIntArray();
        // Four ids take slots 1 to 4, which is why the constructor asks for 5 slots.
        sparseIdMap.put(R.id.vp_inst_image, 1);
        sparseIdMap.put(R.id.tv_inst_title, 2);
        sparseIdMap.put(R.id.tv_inst_disc, 3);
        sparseIdMap.put(R.id.guideline1, 4);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public InstructionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, sparseIdMap));
    }
    private InstructionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in order guideline (4), description (3), title (2), image (1); the base
        // constructor takes the title before the image, though it declares the fields the other
        // way round.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Guideline) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
        // Any id is accepted and the value ignored.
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
