/*
 * Binds nugget_attributes_pinned_layout, whose root is a LinearLayout, as a NuggetActionsBinding.
 * The constructor resolves twelve ids with mapBindings and gives the parent nine views and the
 * subclass twelve, reusing slots so several fields share one view. It then tags the root and
 * requests a rebind. Nothing is bound, so a rebind only clears the dirty flag.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class NuggetActionsBindingImpl extends NuggetActionsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ivBookmark, 1);
        sViewsWithIds.put(R.id.ivComment, 2);
        sViewsWithIds.put(R.id.ivLike, 3);
        sViewsWithIds.put(R.id.rlBookmarkLayout, 4);
        sViewsWithIds.put(R.id.rlCommentsLayout, 5);
        sViewsWithIds.put(R.id.rlLikeLayout, 6);
        sViewsWithIds.put(R.id.rlSaveLayout, 7);
        sViewsWithIds.put(R.id.tvCommentCount, 8);
        sViewsWithIds.put(R.id.tvLikeCount, 9);
        // hiddenView, menuButton and navButton at 10 to 12 are passed once; rlSaveLayout at 7 goes
        // only to the parent.
        sViewsWithIds.put(R.id.hiddenView, 10);
        sViewsWithIds.put(R.id.menuButton, 11);
        sViewsWithIds.put(R.id.navButton, 12);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public NuggetActionsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 = twelve mapped ids plus the root at slot 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private NuggetActionsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // After the parent's nine views, slot 0 (the root) becomes actionsContainer and earlier
        // slots repeat. For example, slot 4 is both rlBookmarkLayout and shareButton, and slot 2
        // both ivComment and commentIcon.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (RelativeLayout) bindings[4]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[7]
            , (TextView) bindings[8]
            , (TextView) bindings[9]
            , (LinearLayout) bindings[0]
            , (ImageView) bindings[1]
            , (TextView) bindings[8]
            , (ImageView) bindings[2]
            , (RelativeLayout) bindings[5]
            , (View) bindings[10]
            , (RelativeLayout) bindings[6]
            , (TextView) bindings[9]
            , (ImageView) bindings[3]
            , (ImageView) bindings[11]
            , (ImageView) bindings[12]
            , (RelativeLayout) bindings[4]);
        this.mboundView0 = (LinearLayout) bindings[0];
        // actionsContainer refers to this same root, so clearing the plain tag here also applies
        // to it before setRootTag records this binding.
        this.mboundView0.setTag(null);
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Any id is accepted and ignored; the layout has no variables.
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

    /**
     * Lowered to 0x1 by the constructor's invalidateAll and cleared by executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
