/*
 * Binds the video announcement screen and keeps its included attributes binding in step.
 * mapBindings fills nine slots: the root in 0, the included binding in 1 and seven views by id in
 * 2 to 8. The included binding is this binding's single observed field. Invalidation, pending
 * checks, lifecycle owner and rebinds are passed on to it, and its whole-binding changes set a bit
 * in this binding's dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.media3.ui.PlayerView;

import com.renrirel.knownuggetssdk.AppResources;

public class VideoAnnouncementBindingImpl extends VideoAnnouncementBinding {

   private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(9);
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();

   static {
      // The include sits directly in the root, slot 0, and its binding goes to slot 1.
      sIncludes.setIncludes(0, new String[]{"nugget_attributes_pinned_layout"}, new int[]{1}, new int[]{AppResources.layout.nugget_attributes_pinned_layout});
      sViewsWithIds.put(AppResources.id.playerView, 2);
      sViewsWithIds.put(AppResources.id.guideline1, 3);
      sViewsWithIds.put(AppResources.id.play_toggle, 4);
      sViewsWithIds.put(AppResources.id.llattribute, 5);
      sViewsWithIds.put(AppResources.id.bAcknowledge, 6);
      sViewsWithIds.put(AppResources.id.tv_title, 7);
      sViewsWithIds.put(AppResources.id.sb_video, 8);
   }

   /**
    * Bit 1 comes from invalidateAll and bit 0 from a change in the included binding. -1 marks all
    * as pending at start.
    */
   private long mDirtyFlags = -1L;

   public VideoAnnouncementBindingImpl(DataBindingComponent component, View view) {
      this(component, view, ViewDataBinding.mapBindings(component, view, 9, sIncludes, sViewsWithIds));
   }

   private VideoAnnouncementBindingImpl(DataBindingComponent component, View view, Object[] objects) {
      // Casts follow the base constructor's order. For example, slot 6 is the button, 0 the root
      // and 1 the included binding.
      super(component, view, 1, (Button)objects[6], (ConstraintLayout)objects[0], (Guideline)objects[3], (LinearLayout)objects[5], (NuggetActionsBinding)objects[1], (ImageView)objects[4], (PlayerView)objects[2], (SeekBar)objects[8], (TextView)objects[7]);
      // The root was found by its tag, which is cleared once mapping is done.
      rootLayout.setTag(null);
      // Makes the included binding local field 0, matching the localFieldCount of 1 above.
      setContainedBinding(nuggetAttributes);
      setRootTag(view);
      invalidateAll();
   }

   public void setLifecycleOwner(LifecycleOwner owner) {
      super.setLifecycleOwner(owner);
      nuggetAttributes.setLifecycleOwner(owner);
   }

   /**
    * Own flags are read under the lock. The included binding is checked outside it, and either
    * being dirty means a rebind is pending.
    */
   public boolean hasPendingBindings() {
      synchronized(this) {
         if (mDirtyFlags != 0L) {
            return true;
         }
      }

      if (nuggetAttributes.hasPendingBindings()) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Replaces the flags with 2 and invalidates the included binding first, so the requested rebind
    * covers both.
    */
   public void invalidateAll() {
      synchronized(this) {
         mDirtyFlags = 2L;
      }

      nuggetAttributes.invalidateAll();
      super.requestRebind();
   }

   public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      return variableSet;
   }

   /**
    * Local field 0 is the included binding. Other ids report no change.
    */
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      switch (localFieldId) {
         case 0:
            return onNuggetAttributesChanged((NuggetActionsBinding) object, fieldId);
         default:
            return false;
      }
   }

   // A change of the included attributes binding marks this binding dirty.
   private boolean onNuggetAttributesChanged(NuggetActionsBinding database, int fieldId) {
      // For example, flags of 0 become 1 and the method returns true so the runtime schedules a
      // rebind. Other field ids are ignored.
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
    * Nothing here reads the flags to update views, so a rebind amounts to clearing them and
    * executing the included binding.
    */
   protected void executeBindings() {
      synchronized(this) {
         mDirtyFlags = 0L;
      }

      ViewDataBinding.executeBindingsOn(nuggetAttributes);
   }
}
