/*
 * Binds a feed item layout whose root LinearLayout holds three included sub-layouts and twelve
 * id-tagged views, and passes each binding step on to those included bindings. mapBindings fills a
 * sixteen-slot array from the two static tables, and the private constructor hands the slots to
 * the superclass. invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings then
 * each fan out to the description, attribute and poll bindings. The only own state is mDirtyFlags,
 * guarded by this object's lock: bits 0 to 2 mark an included binding as changed and bit 3 marks a
 * full rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.lms.views.customviews.AudioPlayProgressBorderView;
import com.renrirel.knownuggetssdk.lms.views.customviews.PdfAttachmentsView;
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedMultiMediaView;
import me.gujun.android.taggroup.TagGroup;

public class SocialItemBindingImpl extends SocialItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to the sixteen binding slots: slot 0 for the root, 1 to 3 for the includes, 4 to
        // 15 for the id views below.
        sIncludes = new ViewDataBinding.IncludedLayouts(16);
        // Includes sit under slot 0, and slot order is not name order: view_social_polls is second
        // in the list but lands in slot 3, which the constructor casts to PollCardItemBinding.
        sIncludes.setIncludes(0,
            new String[] {"view_social_description", "view_social_polls", "view_social_feed_attr"},
            new int[] {1, 3, 2},
            new int[] {AppResources.layout.view_social_description, AppResources.layout.view_social_polls, AppResources.layout.view_social_feed_attr});
        // Maps each view id to its slot in the array mapBindings returns; moving a slot here means
        // changing the matching cast in the private constructor too.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.audioPdfContainer, 4);
        sViewsWithIds.put(R.id.audioPlayer, 5);
        sViewsWithIds.put(R.id.authorNameText, 6);
        sViewsWithIds.put(R.id.avatarInitialText, 7);
        sViewsWithIds.put(R.id.commentLayout, 8);
        sViewsWithIds.put(R.id.commentOffText, 9);
        sViewsWithIds.put(R.id.confirmButton, 10);
        sViewsWithIds.put(R.id.moreText, 11);
        sViewsWithIds.put(R.id.multiMediaView, 12);
        sViewsWithIds.put(R.id.pdfAttachmentList, 13);
        sViewsWithIds.put(R.id.sharedTimeText, 14);
        sViewsWithIds.put(R.id.tagGroup, 15);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public SocialItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns the filled slot array that the
        // private constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private SocialItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the local field count, one observable slot per included binding, matching the 0
        // to 2 range checked in onFieldChange.
        super(bindingComponent, root, 3
            , (LinearLayout) bindings[4]
            , (AudioPlayProgressBorderView) bindings[5]
            , (TextView) bindings[6]
            , (TextView) bindings[7]
            , (LinearLayout) bindings[8]
            , (TextView) bindings[9]
            , (Button) bindings[10]
            , (SocialDescriptionBinding) bindings[1]
            , (SocialFeedAttrBinding) bindings[2]
            , (TextView) bindings[11]
            , (SocialFeedMultiMediaView) bindings[12]
            , (PdfAttachmentsView) bindings[13]
            , (PollCardItemBinding) bindings[3]
            , (LinearLayout) bindings[0]
            , (TextView) bindings[14]
            , (TagGroup) bindings[15]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Registers each include as contained in this binding, so the library ties their rebinds
        // to this one.
        setContainedBinding(this.descriptionBinding);
        setContainedBinding(this.feedAttrBinding);
        setContainedBinding(this.pollsBinding);
        // Stores this binding on the root view so the library can find it again from the view.
        setRootTag(root);
        // Replaces the all-ones initial flags with the full-rebind bit and schedules the first
        // bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x8 is bit 3, above the three per-include bits, so it marks a full rebind without
            // claiming that any include changed.
            mDirtyFlags = 0x8L;
        }
        // Includes are invalidated outside the lock; each keeps its own dirty state.
        descriptionBinding.invalidateAll();
        feedAttrBinding.invalidateAll();
        pollsBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are checked first under the lock; the include checks run after the lock is
            // released and stop at the first binding with pending work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (descriptionBinding.hasPendingBindings()) {
            return true;
        }
        if (feedAttrBinding.hasPendingBindings()) {
            return true;
        }
        if (pollsBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Stores nothing and returns true for any id.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Each include gets the same owner as this binding, so all of them observe under one
        // lifecycle.
        descriptionBinding.setLifecycleOwner(lifecycleOwner);
        feedAttrBinding.setLifecycleOwner(lifecycleOwner);
        pollsBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field i is included binding i; a change of all its properties marks it dirty.
        if (localFieldId >= 0 && localFieldId < 3 && fieldId == com.renrirel.knownuggetssdk.BR._all) {
            synchronized(this) {
                // For example, a change reported by the attribute binding, local field 1, ORs in
                // 1L << 1 = 0x2.
                mDirtyFlags |= 1L << localFieldId;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the includes run, so a change reported while they execute
            // sets a fresh bit and is not lost.
            mDirtyFlags = 0;
        }
        // Order is description, attribute, polls; each call runs that include's own pending
        // bindings.
        executeBindingsOn(descriptionBinding);
        executeBindingsOn(feedAttrBinding);
        executeBindingsOn(pollsBinding);
    }

    /**
     * Set after the superclass constructor returns and before the constructor body, whose
     * invalidateAll then overwrites it with 0x8.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
