/*
 * Concrete binding for fragment_text_announcement that finds every view once, links the included
 * attributes layout as a child binding and keeps both bindings' pending state in step. The
 * constructor maps the tree into a 33-slot array, passes the slots to the superclass in its
 * parameter order, registers the include and marks everything dirty. invalidateAll(),
 * hasPendingBindings(), setLifecycleOwner() and executeBindings() each forward to the include.
 * onFieldChange() raises bit 0x1 when the include reports a whole-binding change.
 */
package com.renrirel.knownuggetssdk.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.BR;
import com.renrirel.knownuggetssdk.R;

public class FragmentTextAnnouncementBindingImpl extends FragmentTextAnnouncementBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // 33 slots are used: the root, the header, the include and 30 id entries. This must equal
        // the count given to mapBindings() below.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(33);
        // The view at slot 1, the tagged header, contains one include, nugget_attributes_layout,
        // whose binding is stored in slot 2.
        sIncludes.setIncludes(1
            , new String[] {"nugget_attributes_layout"}
            , new int[] {2}
            , new int[] {R.layout.nugget_attributes_layout});
        sViewsWithIds = new android.util.SparseIntArray();
        // Ids take slots 3 to 32; for example, R.id.bAcknowledge maps to 8, and bindings[8] is
        // what the constructor passes as the Button argument.
        sViewsWithIds.put(R.id.rlPlayerThumbnailContainer, 3);
        sViewsWithIds.put(R.id.playerView, 4);
        sViewsWithIds.put(R.id.ivThumbnail, 5);
        sViewsWithIds.put(R.id.carouselContainer, 6);
        sViewsWithIds.put(R.id.gifImageView, 7);
        sViewsWithIds.put(R.id.bAcknowledge, 8);
        sViewsWithIds.put(R.id.llIconNameTimeLayout, 9);
        sViewsWithIds.put(R.id.ivTypeIcon, 10);
        sViewsWithIds.put(R.id.tvAuthorName, 11);
        sViewsWithIds.put(R.id.tvTimestamp, 12);
        sViewsWithIds.put(R.id.tvTitle, 13);
        sViewsWithIds.put(R.id.llTagLayout, 14);
        sViewsWithIds.put(R.id.tgGreen, 15);
        sViewsWithIds.put(R.id.tgYellow, 16);
        sViewsWithIds.put(R.id.tgBlue, 17);
        sViewsWithIds.put(R.id.tgPurple, 18);
        sViewsWithIds.put(R.id.tvNotes, 19);
        sViewsWithIds.put(R.id.llPlayerControlsLayout, 20);
        sViewsWithIds.put(R.id.needSpace, 21);
        sViewsWithIds.put(R.id.rlPlayerControlsLayout, 22);
        sViewsWithIds.put(R.id.progressBar, 23);
        sViewsWithIds.put(R.id.rlPlayBtnLayout, 24);
        sViewsWithIds.put(R.id.ivPlayIcon, 25);
        sViewsWithIds.put(R.id.rlPauseBtnLayout, 26);
        sViewsWithIds.put(R.id.ivPauseIcon, 27);
        sViewsWithIds.put(R.id.rlSeekBarLayout, 28);
        sViewsWithIds.put(R.id.tvCurrentDuration, 29);
        sViewsWithIds.put(R.id.playerSeekBar, 30);
        sViewsWithIds.put(R.id.tvTotalDuration, 31);
        sViewsWithIds.put(R.id.toolbar, 32);
    }

    public FragmentTextAnnouncementBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Because of sIncludes, mapBindings() binds the included layout and stores that binding
        // object, not its root view, at slot 2.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, sIncludes, sViewsWithIds));
    }
    private FragmentTextAnnouncementBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The one local field is nuggetAttrLayout, which onFieldChange() handles as local field id 0.
        super(bindingComponent, root, 1
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.Button) bindings[8]
            , (com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel) bindings[6]
            , (com.renrirel.knownuggetssdk.utils.GifImageView) bindings[7]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[25]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[5]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[14]
            , (android.view.View) bindings[21]
            , (com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutBinding) bindings[2]
            , (android.widget.SeekBar) bindings[30]
            , (androidx.media3.ui.PlayerView) bindings[4]
            , (android.widget.ProgressBar) bindings[23]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[22]
            , (android.widget.RelativeLayout) bindings[3]
            , (android.widget.RelativeLayout) bindings[28]
            , (me.gujun.android.taggroup.TagGroup) bindings[17]
            , (me.gujun.android.taggroup.TagGroup) bindings[15]
            , (me.gujun.android.taggroup.TagGroup) bindings[18]
            , (me.gujun.android.taggroup.TagGroup) bindings[16]
            , (androidx.appcompat.widget.Toolbar) bindings[32]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[31]
            );
        // Root and header were found through binding tags, so those tags are cleared once they are
        // mapped.
        this.activityVideo.setTag(null);
        this.llHeaderLayout.setTag(null);
        // Marks this binding as the include's container.
        setContainedBinding(this.nuggetAttrLayout);
        setRootTag(root);
        // The field initializer has already set every dirty bit; invalidateAll() narrows this to
        // 0x2, dirties the include and schedules the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 stands for this binding as a whole, and 0x1 is kept for the include's change
                // notice, so a full invalidation sets only 0x2.
                mDirtyFlags = 0x2L;
        }
        nuggetAttrLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Own flags can be 0 while the include still has work, for example after only the include
        // was invalidated; this check then returns true.
        if (nuggetAttrLayout.hasPendingBindings()) {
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
        // Forwarded so that the include uses the same owner as this binding.
        this.nuggetAttrLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0, the include, is handled; any other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeNuggetAttrLayout((com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeNuggetAttrLayout(com.renrirel.knownuggetssdk.databinding.NuggetAttributesLayoutBinding NuggetAttrLayout, int fieldId) {
        // Only a BR._all notice sets bit 0x1 and returns true, which makes ViewDataBinding
        // schedule a rebind. A change to a single field of the include returns false and leaves
        // the flags alone.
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
        // This binding's own bits are cleared before the include is passed to executeBindingsOn().
        executeBindingsOn(nuggetAttrLayout);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): nuggetAttrLayout
        flag 1 (0x2L): null
    flag mapping end*/
}
