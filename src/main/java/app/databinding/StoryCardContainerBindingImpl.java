/*
 * Concrete StoryCardContainerBinding that gathers seventeen slots from the fragment_stories view
 * tree. It hands most views to the constructor twice, once under the parent's parameter names and
 * once under this hierarchy's shorter names. No views are written afterwards: there are no local
 * fields, and executeBindings only clears its one dirty bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar;
import com.renrirel.knownuggetssdk.R;

public class StoryCardContainerBindingImpl extends StoryCardContainerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Sixteen ids fill slots 1 to 16, with slot 0 the root; a slot's number must match every
        // cast that reads it in the private constructor.
        sViewsWithIds.put(R.id.cl_stories_bottom_bar, 1);
        sViewsWithIds.put(R.id.cv_stories_top_indigator, 2);
        sViewsWithIds.put(R.id.guideline_mid, 3);
        sViewsWithIds.put(R.id.iv_stories_close, 4);
        sViewsWithIds.put(R.id.iv_stories_comment, 5);
        sViewsWithIds.put(R.id.iv_stories_like, 6);
        sViewsWithIds.put(R.id.ll_comment_container, 7);
        sViewsWithIds.put(R.id.ll_like_container, 8);
        sViewsWithIds.put(R.id.progress_circular, 9);
        sViewsWithIds.put(R.id.tv_comment_count, 10);
        sViewsWithIds.put(R.id.tv_like_count, 11);
        sViewsWithIds.put(R.id.tv_stories_time, 12);
        sViewsWithIds.put(R.id.tv_stories_title, 13);
        sViewsWithIds.put(R.id.v_gradient, 14);
        sViewsWithIds.put(R.id.v_top_gradient, 15);
        sViewsWithIds.put(R.id.vp_stories_card_container, 16);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public StoryCardContainerBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Seventeen slots: the root plus the sixteen ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    private StoryCardContainerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The first sixteen casts follow slot order 1 to 16 for the parent parameters, and the
        // next fourteen reuse those slots in this class's field order. For example, slot 14,
        // v_gradient, feeds both vGradient and bottomGradient. Slots 3, guideline_mid, and 5,
        // iv_stories_comment, are passed once only.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[1]
            , (SegmentedProgressBar) bindings[2]
            , (Guideline) bindings[3]
            , (ImageView) bindings[4]
            , (ImageView) bindings[5]
            , (ImageView) bindings[6]
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[8]
            , (ProgressBar) bindings[9]
            , (TextView) bindings[10]
            , (TextView) bindings[11]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (View) bindings[14]
            , (View) bindings[15]
            , (ViewPager2) bindings[16]
            , (ConstraintLayout) bindings[1]
            , (View) bindings[14]
            , (ImageView) bindings[4]
            , (LinearLayout) bindings[7]
            , (TextView) bindings[10]
            , (LinearLayout) bindings[8]
            , (TextView) bindings[11]
            , (ImageView) bindings[6]
            , (ProgressBar) bindings[9]
            , (SegmentedProgressBar) bindings[2]
            , (ViewPager2) bindings[16]
            , (TextView) bindings[12]
            , (TextView) bindings[13]
            , (View) bindings[15]);
        // The root ConstraintLayout in slot 0 is kept only here.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Turns the all-ones initial value into the single 0x1 bit and schedules a bind.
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
        // Stores nothing and returns true for whatever id is passed.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observed fields exist, so no change can mark this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound; clearing the flag ends the pass and makes hasPendingBindings
            // return false.
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
