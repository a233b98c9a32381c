/*
 * Builds the stories screen binding from its view tree and tracks only whether a rebind is
 * pending. The constructor obtains a seventeen-slot array from mapBindings, with the root
 * ConstraintLayout at slot 0 and the sixteen id-mapped views at slots 1 to 16, and hands them to
 * the parent constructor. Nothing is observed and no expressions are bound. As a result, the dirty
 * flag only moves between 0x1 after invalidateAll and 0 after executeBindings.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.R;

public class FragmentStoriesBindingImpl extends FragmentStoriesBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // There are no included layouts, so mapBindings receives null and every slot holds a plain
        // view.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The constructor casts each slot back by these numbers. For example,
        // R.id.progress_circular lands in slot 16, the last index of the 17-element array.
        sViewsWithIds.put(R.id.vp_stories_card_container, 1);
        sViewsWithIds.put(R.id.v_top_gradient, 2);
        sViewsWithIds.put(R.id.cv_stories_top_indigator, 3);
        sViewsWithIds.put(R.id.iv_stories_close, 4);
        sViewsWithIds.put(R.id.guideline_mid, 5);
        sViewsWithIds.put(R.id.v_gradient, 6);
        sViewsWithIds.put(R.id.tv_stories_title, 7);
        sViewsWithIds.put(R.id.cl_stories_bottom_bar, 8);
        sViewsWithIds.put(R.id.tv_stories_time, 9);
        sViewsWithIds.put(R.id.ll_like_container, 10);
        sViewsWithIds.put(R.id.iv_stories_like, 11);
        sViewsWithIds.put(R.id.tv_like_count, 12);
        sViewsWithIds.put(R.id.ll_comment_container, 13);
        sViewsWithIds.put(R.id.iv_stories_comment, 14);
        sViewsWithIds.put(R.id.tv_comment_count, 15);
        sViewsWithIds.put(R.id.progress_circular, 16);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public FragmentStoriesBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FragmentStoriesBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed local fields, which is why onFieldChange has nothing to dispatch.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar) bindings[3]
            , (androidx.constraintlayout.widget.Guideline) bindings[5]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.ProgressBar) bindings[16]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[6]
            , (android.view.View) bindings[2]
            , (androidx.viewpager2.widget.ViewPager2) bindings[1]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Called after field initialization, so the all-ones initial flags become 0x1 and the
        // first rebind is requested.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Returns true from construction until the first executeBindings, and again after each
     * invalidateAll.
     */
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
        // Accepts any id and value without storing them, and always reports true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag, because there are no views with bound expressions to update.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
