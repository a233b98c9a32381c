/*
 * Concrete binding for fragment_video_announcement. It locates the layout's views once, treats the
 * included pinned-attributes layout as a child binding, and mirrors invalidation, pending checks
 * and the lifecycle owner onto that child. No variables are bound, so a rebind clears this
 * binding's flags and then runs the include's pending bindings.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.BR;
import com.renrirel.knownuggetssdk.R;

public class FragmentVideoAnnouncementBindingImpl extends FragmentVideoAnnouncementBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(9);
        // Index 0 is the root itself, so the include sits directly under the root container and
        // its binding is stored in slot 1.
        sIncludes.setIncludes(0
            , new String[] {"nugget_attributes_pinned_layout"}
            , new int[] {1}
            , new int[] {R.layout.nugget_attributes_pinned_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids fill slots 2 to 8, which together with the root and the include makes the 9 slots
        // passed to mapBindings(); for example, R.id.sb_video at 8 becomes sbVideo.
        sViewsWithIds.put(R.id.playerView, 2);
        sViewsWithIds.put(R.id.guideline1, 3);
        sViewsWithIds.put(R.id.play_toggle, 4);
        sViewsWithIds.put(R.id.llattribute, 5);
        sViewsWithIds.put(R.id.bAcknowledge, 6);
        sViewsWithIds.put(R.id.tv_title, 7);
        sViewsWithIds.put(R.id.sb_video, 8);
    }

    public FragmentVideoAnnouncementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentVideoAnnouncementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The one local field is menuLayout, handled as local field id 0 in onFieldChange().
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Guideline) bindings[3]
            , (android.widget.LinearLayout) bindings[5]
            , (com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding) bindings[1]
            , (android.widget.ImageView) bindings[4]
            , (com.google.android.exoplayer2.ui.PlayerView) bindings[2]
            , (android.widget.SeekBar) bindings[8]
            , (android.widget.TextView) bindings[7]
            );
        // Only the root was found by binding tag, so clearing it after mapping frees the view's
        // tag.
        this.clContainer.setTag(null);
        setContainedBinding(this.menuLayout);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full invalidation; 0x1 is left for the include's change notices from
                // onChangeMenuLayout().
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
        // Pending work in the include alone still counts, so this returns true even when this
        // binding's flags are 0.
        if (menuLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.menuLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the include; any other id yields false.
        switch (localFieldId) {
            case 0 :
                return onChangeMenuLayout((com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeMenuLayout(com.renrirel.knownuggetssdk.databinding.NuggetAttributesPinnedLayoutBinding MenuLayout, int fieldId) {
        // Only BR._all sets bit 0x1, and returning true makes ViewDataBinding schedule a rebind; a
        // single-field change returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // This binding's bits are cleared first, then menuLayout is passed to executeBindingsOn().
        executeBindingsOn(menuLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): menuLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
