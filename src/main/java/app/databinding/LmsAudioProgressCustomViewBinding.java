/*
 * Binds a layout with a RelativeLayout root holding a FrameLayout, an ImageView, a ProgressBar, a
 * SeekBar and a TextView, and passes them to AudioPlayProgressBinding. The superclass takes eleven
 * view arguments. The root fills one of them, and each of the five mapped views is passed twice,
 * so pairs of superclass fields share one view. As in the other bindings, construction maps,
 * casts, tags and invalidates, and the scheduled pass only resets the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;
import databinding.AudioPlayProgressBinding;

public class LmsAudioProgressCustomViewBinding extends AudioPlayProgressBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 5 follow these entries: flControl, ivPlayBtn, progressBar, seekBar,
        // tvAudioTimer.
        sViewsWithIds.put(R.id.flControl, 1);
        sViewsWithIds.put(R.id.ivPlayBtn, 2);
        sViewsWithIds.put(R.id.progressBar, 3);
        sViewsWithIds.put(R.id.seekBar, 4);
        sViewsWithIds.put(R.id.tvAudioTimer, 5);
    }

    @NonNull
    private final RelativeLayout mboundView0;

    public LmsAudioProgressCustomViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 6 is the root plus five mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private LmsAudioProgressCustomViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1, 2, 3 come first, then the root from slot 0, then 4 and 5, then 4, 5, 1, 2, 3
        // again. The fourth and later positions must match the superclass's parameter types
        // exactly, or a cast fails at run time.
        super(bindingComponent, root, 0
            , (FrameLayout) bindings[1]
            , (ImageView) bindings[2]
            , (ProgressBar) bindings[3]
            , (RelativeLayout) bindings[0]
            , (SeekBar) bindings[4]
            , (TextView) bindings[5]
            , (SeekBar) bindings[4]
            , (TextView) bindings[5]
            , (FrameLayout) bindings[1]
            , (ImageView) bindings[2]
            , (ProgressBar) bindings[3]);
        // Same RelativeLayout that went to the superclass as its fourth argument.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first scheduled pass runs.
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
        // Returns true for any id, because no variables are held.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flags are reset. None of the eleven view fields is updated here.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
