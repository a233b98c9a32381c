/*
 * Concrete binding for fragment_stories_cards that collects its views and never writes to them.
 * mapBindings fills seven slots, the root at 0 and six id views at 1 to 6, and the constructor
 * passes them to StoriesCardsFragmentBinding. After that the dirty-flag methods keep a single bit,
 * and executing binds nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.lms.views.customviews.DottedPoints;

public class StoriesCardsFragmentBindingImpl extends StoriesCardsFragmentBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings receives null here.
        sIncludes = null;
        // Slot numbers must match the casts in the private constructor; for example
        // progress_circular in slot 5 becomes the ProgressBar argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.dotted_points, 1);
        sViewsWithIds.put(R.id.sv_stories_imageview, 2);
        sViewsWithIds.put(R.id.rl_stories_interaction_container, 3);
        sViewsWithIds.put(R.id.playerView, 4);
        sViewsWithIds.put(R.id.progress_circular, 5);
        sViewsWithIds.put(R.id.iv_stories_volume, 6);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public StoriesCardsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private StoriesCardsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field count 0 means nothing is observed, which is why onFieldChange always returns
        // false. Slot 0, the root ConstraintLayout, fills the rootLayout parameter and is also
        // kept as mboundView0.
        super(bindingComponent, root, 0
            , (DottedPoints) bindings[1]
            , (SimpleDraweeView) bindings[2]
            , (RelativeLayout) bindings[3]
            , (PlayerView) bindings[4]
            , (ProgressBar) bindings[5]
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[6]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial flags with 0x1 and schedules a bind that only clears
        // them.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // One bit is enough because there are no variables or fields to track.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flags is the whole bind; hasPendingBindings returns false afterwards.
            mDirtyFlags = 0;
        }
    }

    /**
     * Set after the superclass constructor returns; the constructor's invalidateAll then replaces
     * it with 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
