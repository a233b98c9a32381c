/*
 * Binds a layout whose ConstraintLayout root holds an inner ConstraintLayout, two
 * SimpleDraweeViews and two TextViews, and passes them to QuizDragDropItemBinding. The superclass
 * takes eight view arguments. The root and the inner layout are each passed twice, and the other
 * four views once. Construction maps the six slots, casts them into those arguments, tags the root
 * and schedules a pass. With no variables or observed fields, the pass only clears the dirty
 * flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import databinding.QuizDragDropItemBinding;

public class LmsQuizDragNDropItemViewBinding extends QuizDragDropItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot order follows these entries: inner_layout_item 1, iv_image_option 2,
        // iv_image_option_a 3, text 4, text_a 5.
        sViewsWithIds.put(R.id.inner_layout_item, 1);
        sViewsWithIds.put(R.id.iv_image_option, 2);
        sViewsWithIds.put(R.id.iv_image_option_a, 3);
        sViewsWithIds.put(R.id.text, 4);
        sViewsWithIds.put(R.id.text_a, 5);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public LmsQuizDragNDropItemViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 is the root plus five ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private LmsQuizDragNDropItemViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The root (slot 0) is passed first and last, and the inner layout (slot 1) second and
        // seventh, so each of those pairs of superclass fields refers to one view.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (ConstraintLayout) bindings[1]
            , (SimpleDraweeView) bindings[2]
            , (SimpleDraweeView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (ConstraintLayout) bindings[1]
            , (ConstraintLayout) bindings[0]);
        // Same root view already given to the superclass twice.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests the first rebind.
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
        // Returns true for any id without storing a value.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is all the pass does.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
