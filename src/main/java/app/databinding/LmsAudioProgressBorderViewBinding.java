/*
 * Binds a layout whose FrameLayout root holds two ProgressBars, a TextView, a FrameLayout
 * container and an ImageView, and passes the five to AudioPlayProgressBorderViewBinding.
 * mapBindings fills six slots: root in 0, mapped ids in 1 to 5. The private constructor casts each
 * slot into its matching superclass argument, tags the root and schedules a pass. The pass only
 * clears the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class LmsAudioProgressBorderViewBinding extends AudioPlayProgressBorderViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot order follows these entries. audioProgressBar (1) and loadingProgress (3) are both
        // ProgressBars, so swapping them here would give each field the other's view without a
        // cast error.
        sViewsWithIds.put(R.id.audioProgressBar, 1);
        sViewsWithIds.put(R.id.durationTextView, 2);
        sViewsWithIds.put(R.id.loadingProgress, 3);
        sViewsWithIds.put(R.id.playButtonContainer, 4);
        sViewsWithIds.put(R.id.playPauseButton, 5);
    }

    @NonNull
    private final FrameLayout mboundView0;

    public LmsAudioProgressBorderViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 is one root slot plus five ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private LmsAudioProgressBorderViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the superclass constructor's parameter order, which is not
        // checked beyond the casts.
        super(bindingComponent, root, 0
            , (ProgressBar) bindings[1]
            , (TextView) bindings[2]
            , (ProgressBar) bindings[3]
            , (FrameLayout) bindings[4]
            , (ImageView) bindings[5]);
        // The root FrameLayout is kept here but not passed to the superclass.
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag to 1 and requests the first rebind.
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
        // Returns true for any id and stores nothing.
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
