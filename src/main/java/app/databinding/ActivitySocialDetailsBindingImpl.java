/*
 * Concrete binding for the social details layout. The constructor collects the root FrameLayout
 * and three views with IDs into a four-slot array and hands them to the base class fields. It
 * keeps one dirty flag, which invalidateAll sets and executeBindings clears under a lock on this,
 * and it binds no variables or observed fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.views.stories.views.SocialFeedDetailsView;

public class ActivitySocialDetailsBindingImpl extends ActivitySocialDetailsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The close button, social feed view and hidden view take slots 1 to 3. Slot 0 holds the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.closeButton, 1);
        sViewsWithIds.put(R.id.socialFeedView, 2);
        sViewsWithIds.put(R.id.hiddenView, 3);
    }

    @NonNull
    private final FrameLayout mboundView0;

    public ActivitySocialDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private ActivitySocialDetailsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // feedItemView and socialFeedView both receive bindings[2], the view with ID
        // socialFeedView, so the two fields refer to the same view.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (SocialFeedDetailsView) bindings[2]
            , (View) bindings[3]
            , (SocialFeedDetailsView) bindings[2]);
        this.mboundView0 = (FrameLayout) bindings[0];
        // Clears the root's tag after mapping. setRootTag then records this binding on root.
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
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Reports no change, because 0 observable fields were registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag, since there are no expressions to evaluate.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
