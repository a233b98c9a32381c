/*
 * Builds the image announcement binding. It finds the root ConstraintLayout, five views by id and
 * one included layout, passes them to the parent constructor, and keeps the included binding in
 * step with its own. The included binding is local field 0 and dirty bit 0, while bit 1 stands for
 * this binding. Invalidation, pending checks, the lifecycle owner and execution are each forwarded
 * to menuLayout.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;

public class FragmentImageAnnouncementBindingImpl extends FragmentImageAnnouncementBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Seven slots: 0 is the root, 1 is the included layout placed directly under the root, and
        // 2 to 6 are the views with the ids below. The same count is given to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(0,
            new String[] {"nugget_attributes_pinned_layout"},
            new int[] {1},
            new int[] {AppResources.layout.nugget_attributes_pinned_layout});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bAcknowledge, 2);
        sViewsWithIds.put(R.id.guideline1, 3);
        sViewsWithIds.put(R.id.llattribute, 4);
        sViewsWithIds.put(R.id.posterImageCarousel, 5);
        sViewsWithIds.put(R.id.tv_title, 6);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public FragmentImageAnnouncementBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private FragmentImageAnnouncementBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the included binding. Slot 1 and slots 2 to 6 are each passed
        // twice, to fill both the parent's arguments and this class's own fields.
        super(bindingComponent, root, 1
            , (Button) bindings[2]
            , (Guideline) bindings[3]
            , (LinearLayout) bindings[4]
            , (NuggetAttributesPinnedLayoutBinding) bindings[1]
            , (ImageCarousel) bindings[5]
            , (TextView) bindings[6]
            , (Button) bindings[2]
            , (NuggetActionsBinding) bindings[1]
            , (ImageCarousel) bindings[5]
            , (TextView) bindings[6]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers the included binding as a child, so its changes reach this binding and it is
        // rebound along with it.
        setContainedBinding(this.menuLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 1 marks this binding dirty. Bit 0 is left for changes the included binding
            // reports through onFieldChange.
            mDirtyFlags = 0x2L;
        }
        menuLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here too, even when this
        // binding's own flags are clear.
        if (menuLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        menuLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field i is included binding i; a change of all its properties marks it dirty.
        if (localFieldId >= 0 && localFieldId < 1 && fieldId == com.renrirel.knownuggetssdk.BR._all) {
            synchronized(this) {
                // For example, a change on local field 0 while 0x2 is still pending turns the
                // flags into 0x3.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared under the lock before the included binding runs its own pending
            // bindings.
            mDirtyFlags = 0;
        }
        executeBindingsOn(menuLayout);
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
