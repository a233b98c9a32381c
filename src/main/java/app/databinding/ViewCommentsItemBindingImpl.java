/*
 * Concrete binding for the comment row: it finds seven views with mapBindings, a ConstraintLayout
 * root plus six children looked up by id, and passes them to ViewCommentsItemBinding. Three of the
 * newer fields are given the same views as the older ones, so both names refer to one widget. The
 * rest keeps one dirty flag that invalidateAll sets, hasPendingBindings reads and executeBindings
 * clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;

public class ViewCommentsItemBindingImpl extends ViewCommentsItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers here are the indices read in the private constructor; slot 0 is the root
        // and is not listed.
        sViewsWithIds.put(R.id.iv_comment_div_uname, 1);
        sViewsWithIds.put(R.id.tv_comment_date, 2);
        sViewsWithIds.put(R.id.tv_comment_message, 3);
        sViewsWithIds.put(R.id.tv_comment_uname, 4);
        sViewsWithIds.put(R.id.ivAvatar, 5);
        sViewsWithIds.put(R.id.tvAvatarInitial, 6);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public ViewCommentsItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ViewCommentsItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments after slot 6 reuse slots: tvComment gets slot 3 (tv_comment_message),
        // tvCommentTime slot 2 (tv_comment_date) and tvUserName slot 4 (tv_comment_uname). Setting
        // text through either field therefore changes the same TextView.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (SimpleDraweeView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[3]
            , (TextView) bindings[2]
            , (TextView) bindings[4]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs last, so the first pass is scheduled only after every field above is set.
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
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
