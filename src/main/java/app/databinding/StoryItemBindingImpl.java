/*
 * Concrete binding for the story item layout, built from an inflated root view. A static table
 * maps each view id to a slot, and mapBindings walks the view tree once to fill a slot array. The
 * constructor casts slots 1 to 8 into the parent's fields and keeps slot 0 as the root. A single
 * dirty-flag word, guarded by this object's monitor, tracks pending work. The layout declares no
 * variables or observed fields, so a rebind only clears that flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;

public class StoryItemBindingImpl extends StoryItemBinding {

    /**
     * Null because the layout pulls in no include tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The slot numbers fix the order of the casts in the private constructor. For example, the
        // view with id cardView goes to slot 4 and is cast to CardView there.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.authorNameView, 1);
        sViewsWithIds.put(R.id.bottomContainer, 2);
        sViewsWithIds.put(R.id.bottomLayout, 3);
        sViewsWithIds.put(R.id.cardView, 4);
        sViewsWithIds.put(R.id.imageView, 5);
        sViewsWithIds.put(R.id.rlItem, 6);
        sViewsWithIds.put(R.id.titleBottomView, 7);
        sViewsWithIds.put(R.id.titleView, 8);
    }

    /**
     * Slot 0, the layout's outer FrameLayout; no public field exposes it.
     */
    @NonNull
    private final FrameLayout mboundView0;

    public StoryItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks mapBindings for 9 slots: slot 0 for the root plus the 8 ids in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private StoryItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields, which matches onFieldChange never reporting a change.
        super(bindingComponent, root, 0
            , (TextView) bindings[1]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[3]
            , (CardView) bindings[4]
            , (SimpleDraweeView) bindings[5]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[7]
            , (TextView) bindings[8]);
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the tag that mapBindings read from the root, and setRootTag then records this
        // binding on the root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, once every field is set, so the first rebind sees a fully built binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is changed under the lock, but requestRebind is called outside it.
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

    /**
     * Accepts every variableId and reports it as set, yet stores nothing, because the layout
     * declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound from expressions, so executing the bindings only marks the work as
            // done.
            mDirtyFlags = 0;
        }
    }

    /**
     * All bits set, so hasPendingBindings returns true from construction until executeBindings
     * first runs.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
