/*
 * Binds the text announcement screen and keeps its included attributes binding in step.
 * mapBindings fills 33 slots: the root in 0, the include-holding header in 1, the included binding
 * in 2 and 30 views by id in 3 to 32. The constructor registers slot 2 as a contained binding.
 * Invalidation, pending checks, lifecycle owner and rebinds are forwarded to it, and changes it
 * reports through onFieldChange set a bit in this binding's dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.ui.PlayerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.GifImageView;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;

import me.gujun.android.taggroup.TagGroup;

public class TextAnnouncementBindingImpl extends TextAnnouncementBinding {

   /**
    * Declares that the view in slot 1 contains one include, whose binding is stored in slot 2.
    */
   private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(33);
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   /**
    * Bit 1 is set by invalidateAll and bit 0 by a change in the included binding. The initial -1
    * marks everything pending.
    */
   private long mDirtyFlags = -1L;

   static {
      sIncludes.setIncludes(1, new String[]{"nugget_attributes_layout"}, new int[]{2}, new int[]{AppResources.layout.nugget_attributes_layout});
      sViewsWithIds.put(AppResources.id.rlPlayerThumbnailContainer, 3);
      sViewsWithIds.put(AppResources.id.playerView, 4);
      sViewsWithIds.put(AppResources.id.ivThumbnail, 5);
      sViewsWithIds.put(AppResources.id.carouselContainer, 6);
      sViewsWithIds.put(AppResources.id.gifImageView, 7);
      sViewsWithIds.put(AppResources.id.bAcknowledge, 8);
      sViewsWithIds.put(AppResources.id.llIconNameTimeLayout, 9);
      sViewsWithIds.put(AppResources.id.ivTypeIcon, 10);
      sViewsWithIds.put(AppResources.id.tvAuthorName, 11);
      sViewsWithIds.put(AppResources.id.tvTimestamp, 12);
      sViewsWithIds.put(AppResources.id.tvTitle, 13);
      sViewsWithIds.put(AppResources.id.llTagLayout, 14);
      sViewsWithIds.put(AppResources.id.tgGreen, 15);
      sViewsWithIds.put(AppResources.id.tgYellow, 16);
      sViewsWithIds.put(AppResources.id.tgBlue, 17);
      sViewsWithIds.put(AppResources.id.tgPurple, 18);
      sViewsWithIds.put(AppResources.id.tvNotes, 19);
      sViewsWithIds.put(AppResources.id.llPlayerControlsLayout, 20);
      sViewsWithIds.put(AppResources.id.needSpace, 21);
      sViewsWithIds.put(AppResources.id.rlPlayerControlsLayout, 22);
      sViewsWithIds.put(AppResources.id.progressBar, 23);
      sViewsWithIds.put(AppResources.id.rlPlayBtnLayout, 24);
      sViewsWithIds.put(AppResources.id.ivPlayIcon, 25);
      sViewsWithIds.put(AppResources.id.rlPauseBtnLayout, 26);
      sViewsWithIds.put(AppResources.id.ivPauseIcon, 27);
      sViewsWithIds.put(AppResources.id.rlSeekBarLayout, 28);
      sViewsWithIds.put(AppResources.id.tvCurrentDuration, 29);
      sViewsWithIds.put(AppResources.id.playerSeekBar, 30);
      sViewsWithIds.put(AppResources.id.tvTotalDuration, 31);
      sViewsWithIds.put(AppResources.id.toolbar, 32);
   }

   public TextAnnouncementBindingImpl(DataBindingComponent component, View view) {
      // 33 is one slot per mapped object: root, header, included binding and the 30 id entries
      // below.
      this(component, view, ViewDataBinding.mapBindings(component, view, 33, sIncludes, sViewsWithIds));
   }

   private TextAnnouncementBindingImpl(DataBindingComponent component, View view, Object[] objects) {
      // Positional casts follow the base constructor's parameter order. For example, slot 0 goes
      // to thumbnailContainer, and slots 17, 15, 18 and 16 go to the blue, green, purple and
      // yellow tag groups.
      super(component, view, 1, (RelativeLayout)objects[0], (Button)objects[8], (ImageCarousel)objects[6], (GifImageView)objects[7], (ImageView)objects[27], (ImageView)objects[25], (SimpleDraweeView)objects[5], (ImageView)objects[10], (LinearLayout)objects[1], (LinearLayout)objects[9], (LinearLayout)objects[20], (LinearLayout)objects[14], (View)objects[21], (MediaNuggetContentBinding)objects[2], (SeekBar)objects[30], (PlayerView)objects[4], (ProgressBar)objects[23], (RelativeLayout)objects[26], (RelativeLayout)objects[24], (RelativeLayout)objects[22], (RelativeLayout)objects[3], (RelativeLayout)objects[28], (TagGroup)objects[17], (TagGroup)objects[15], (TagGroup)objects[18], (TagGroup)objects[16], (Toolbar)objects[32], (TextView)objects[11], (TextView)objects[29], (TextView)objects[19], (TextView)objects[12], (TextView)objects[13], (TextView)objects[31]);
      // These two views were found by tag rather than id, as the root and the view holding the
      // include, and their tags are cleared after mapping.
      thumbnailContainer.setTag(null);
      headerLayout.setTag(null);
      // Registers the included binding as this binding's only observed local field, id 0, matching
      // the count 1 passed above.
      setContainedBinding(attributesLayout);
      setRootTag(view);
      invalidateAll();
   }

   /**
    * Forwarding keeps the included binding on the same lifecycle owner as this one.
    */
   public void setLifecycleOwner(LifecycleOwner owner) {
      super.setLifecycleOwner(owner);
      attributesLayout.setLifecycleOwner(owner);
   }

   /**
    * The lock covers only this binding's flags. The included binding is checked after it is
    * released, so either one being dirty counts as pending.
    */
   public boolean hasPendingBindings() {
      synchronized(this) {
         if (mDirtyFlags != 0L) {
            return true;
         }
      }

      if (attributesLayout.hasPendingBindings()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Sets the flags to 2, dropping any bit 0, then invalidates the included binding before
    * requesting a rebind, so one rebind refreshes both.
    */
   public void invalidateAll() {
      synchronized(this) {
         mDirtyFlags = 2L;
      }

      attributesLayout.invalidateAll();
      super.requestRebind();
   }

   /**
    * Returns true for every id without storing anything.
    */
   public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      return variableSet;
   }

   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // Only local field 0, the included binding, is observed. Any other id is ignored.
      switch (localFieldId) {
         case 0:
            return onNuggetAttributesChanged((MediaNuggetContentBinding) object, fieldId);
         default:
            return false;
      }
   }

   // A change of the included attributes binding marks this binding dirty.
   private boolean onNuggetAttributesChanged(MediaNuggetContentBinding database, int fieldId) {
      // Only a whole-binding change counts. For example, if flags were 2 before, they become 3 and
      // true tells the runtime to rebind, while any other field id leaves the flags untouched.
      if (fieldId == com.renrirel.knownuggetssdk.BR._all) {
         synchronized(this) {
            mDirtyFlags |= 1L;
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * No views of this layout are set from the flags, so clearing them and then running the
    * included binding's pending work is the whole rebind.
    */
   protected void executeBindings() {
      synchronized(this) {
         mDirtyFlags = 0L;
      }

      ViewDataBinding.executeBindingsOn(attributesLayout);
   }
}
