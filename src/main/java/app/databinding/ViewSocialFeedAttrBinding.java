/*
 * Binds a social feed action bar to SocialFeedAttrBinding: a LinearLayout root with bookmark,
 * comment and like sections holding their icons, plus comment and like count texts. mapBindings
 * fills nine slots, the root and eight id-mapped views, and all nine go to the parent in slot
 * order. The remaining overrides only track a dirty flag, so counts and icons are set by whoever
 * holds the binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;

public class ViewSocialFeedAttrBinding extends SocialFeedAttrBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The ids are mapped in alphabetical order, and each slot number must match the cast for
        // that index in the private constructor.
        sViewsWithIds.put(R.id.bookmarkIcon, 1);
        sViewsWithIds.put(R.id.bookmarkLayout, 2);
        sViewsWithIds.put(R.id.commentButtonLayout, 3);
        sViewsWithIds.put(R.id.commentCountText, 4);
        sViewsWithIds.put(R.id.commentIcon, 5);
        sViewsWithIds.put(R.id.likeCountText, 6);
        sViewsWithIds.put(R.id.likeIcon, 7);
        sViewsWithIds.put(R.id.likeLayout, 8);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public ViewSocialFeedAttrBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ViewSocialFeedAttrBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[0]
            , (ImageView) bindings[1]
            , (LinearLayout) bindings[2]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[4]
            , (ImageView) bindings[5]
            , (TextView) bindings[6]
            , (ImageView) bindings[7]
            , (LinearLayout) bindings[8]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // The initializer below has already set every bit; this call narrows the flag to 0x1 and
        // requests the first pass.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flag is the whole pass; with no variables there is nothing else to apply.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
