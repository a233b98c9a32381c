/*
 * Concrete binding for a match-quiz item: a ConstraintLayout root containing an inner
 * ConstraintLayout, a text, a SimpleDraweeView option image and left and right dot images. The
 * public constructor maps the tree into a six-slot array; the private one casts slots 1 to 5 into
 * QuizMatchItemBinding's parameter order and keeps slot 0 as the root layout. No expressions are
 * bound, so rebinding only clears the dirty flag.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class QuizMatchBinding extends QuizMatchItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includedLayouts;

    @Nullable
    private static final android.util.SparseIntArray sparseIdMap;
    static {
        includedLayouts = null;
        sparseIdMap = new android.util.SparseIntArray();
        // Five ids take slots 1 to 5, so six slots are requested; the right dot is slot 4 and the
        // left dot slot 5.
        sparseIdMap.put(R.id.frame_layout_item, 1);
        sparseIdMap.put(R.id.text, 2);
        sparseIdMap.put(R.id.iv_image_option, 3);
        sparseIdMap.put(R.id.iv_match_dot_r, 4);
        sparseIdMap.put(R.id.iv_match_dot_l, 5);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public QuizMatchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, sparseIdMap));
    }
    private QuizMatchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order is inner layout (1), option image (3), left dot (5), right dot (4), text (2);
        // since both dots are ImageViews, swapping 4 and 5 would compile and run but mirror the
        // dots.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[3]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[2]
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
        // Every id is accepted; the value is dropped.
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
