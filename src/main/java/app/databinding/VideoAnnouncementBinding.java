/*
 * Base binding for the video announcement screen, holding final references to its root, guideline,
 * attribute row, player, play toggle, seek bar, title, acknowledge button and one nested binding.
 * The inflate methods inflate the screen layout with no parent and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.renrirel.knownuggetssdk.AppResources;

public abstract class VideoAnnouncementBinding extends ViewDataBinding {

   public final Button acknowledgeButton;

   /**
    * The layout root. The generated subclass passes slot 0 of its mapped array here.
    */
   public final ConstraintLayout rootLayout;

   public final Guideline guideline;

   /**
    * Unlike TextAnnouncementBinding, where attributesLayout is a nested binding, here it is a
    * plain LinearLayout. The nested binding is nuggetAttributes.
    */
   public final LinearLayout attributesLayout;

   /**
    * The included binding. The subclass forwards lifecycle owner, invalidation and rebinds to it.
    */
   public final NuggetActionsBinding nuggetAttributes;

   public final ImageView playToggle;

   public final PlayerView playerView;

   public final SeekBar seekBar;

   public final TextView title;

   /**
    * Arguments are assigned by position, so they must match the order used in
    * VideoAnnouncementBindingImpl.
    */
   protected VideoAnnouncementBinding(Object bindingComponent, View root, int localFieldCount, Button acknowledgeButton, ConstraintLayout rootLayout, Guideline guideline, LinearLayout attributesLayout, NuggetActionsBinding nuggetAttributes, ImageView playToggle, PlayerView playerView, SeekBar seekBar, TextView title) {
      super(bindingComponent, root, localFieldCount);
      this.acknowledgeButton = acknowledgeButton;
      this.rootLayout = rootLayout;
      this.guideline = guideline;
      this.attributesLayout = attributesLayout;
      this.nuggetAttributes = nuggetAttributes;
      this.playToggle = playToggle;
      this.playerView = playerView;
      this.seekBar = seekBar;
      this.title = title;
   }

   /**
    * Uses the default component.
    */
   @NonNull
   public static VideoAnnouncementBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
   }

   @NonNull
   public static VideoAnnouncementBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
      // With a null parent and no attach, the root's layout_ attributes take effect only once a
      // caller adds it to a container.
      return (VideoAnnouncementBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.fragment_video_announcement, null, false, component);
   }
}
