/*
 * Shows a full-screen gamification message, either a compliment or a general notification, built
 * from a serialized MacroNotificationData and two boolean flags passed as intent extras. onCreate
 * picks the layout from the compliment flag, pads the content by the system bar insets, binds the
 * views and then fills them from the data. Dismissing through the OK button or back deletes this
 * message's banner entry under the organization's gamification/banner branch for the current user.
 * OK on a compliment also raises an analytics event before closing.
 */
package com.renrirel.knownuggetssdk.activities.macroNotification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.gamification.MacroNotificationData;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.Random;

public class MacroNotificationDialog extends AppCompatActivity implements View.OnClickListener {


  private MacroNotificationData notificationData;
  private SimpleDraweeView imageView;
  private TextView titleView;
  private TextView bodyView;
  private TextView okButton;
  private boolean isRandom = false;
  private boolean isCompliment = false;

  /**
   * Padding the root content by the system bar sizes keeps content drawn edge to edge clear of the
   * status and navigation bars. The insets are returned unconsumed.
   */
  private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
    v.setPadding(systemBars.left, systemBars.top,
            systemBars.right, systemBars.bottom);
    return insets;
  }

  /**
   * Deletes the node organization/gamification/banner/<user uid>/<key>; it is skipped when there
   * is no data or the key is null or empty.
   */
  private void clearBanner() {
    if (notificationData != null && notificationData.getKey() != null && !notificationData.getKey().isEmpty())
      Helper.clientOrgRef(this).child(DataUtils.getOrganization(this))
              .child("gamification").child("banner")
              .child(Helper.getUserUid()).child(notificationData.getKey()).removeValue();
  }

  @Override
  public void onBackPressed() {
    clearBanner();
    overridePendingTransition(R.anim.fadeout, R.anim.fadein);
    super.onBackPressed();
  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    // Analytics fire only for a compliment whose data has a key, but the banner is cleared on
    // every OK tap.
    if (id == AppResources.id.tvOk) {
      if (isCompliment && notificationData != null && notificationData.getKey() != null) {
        MacroNotificationHelper.Companion.raiseComplimentAnalytics(this, notificationData.getKey(), true, "");
      }
      clearBanner();
      overridePendingTransition(R.anim.fadeout, R.anim.fadein);
      finish();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    EdgeToEdge.enable(this);
    super.onCreate(savedInstanceState);



    Intent intent = getIntent();
    if (intent != null) {
      Bundle extras = intent.getExtras();
      // With no extras no layout is set and bindViews never runs, so the screen stays empty and
      // the view fields stay null.
      if (extras != null) {
        notificationData = (MacroNotificationData) extras.getSerializable("macro_notification_data");

        isRandom = extras.getBoolean("is_random", false);

        isCompliment = extras.getBoolean("isCompliment", false);

        // bindViews looks up views in whichever layout is set here, so this call has to come
        // first.
        if (isCompliment) {
          setContentView(AppResources.layout.activity_compliment_macro_dialog);
        } else {
          setContentView(AppResources.layout.activity_macro_notification_dialog);
        }

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),
                MacroNotificationDialog::applyWindowInsets);
        bindViews();

        if (notificationData != null)
          bindData(notificationData);
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void bindData(MacroNotificationData notificationData) {
    titleView.setText(notificationData.getTitle());
    bodyView.setText(notificationData.getBody());

    // A non-random message with a URL loads that URL, and any load error is only printed.
    // Otherwise a non-compliment gets one of three drawables; for example, nextInt(3) returning 1
    // picks trophy. A compliment gets its fixed illustration.
    if (!isRandom && !notificationData.getImgUrl().isEmpty()) {
      try {
        ImageLoaderUtils.setProgressiveImageFitXY(imageView, notificationData.getImgUrl());
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (!isCompliment){
      int[] drawableArray = {AppResources.drawable.reward, AppResources.drawable.trophy, AppResources.drawable.medal};
      int randomIndex = new Random().nextInt(drawableArray.length);
      int randomDrawable = drawableArray[randomIndex];
      ImageLoaderUtils.setImageFromDrawable(imageView, randomDrawable);
    } else {
      ImageLoaderUtils.setImageFromDrawable(imageView, AppResources.drawable.ic_compliment_illustration);
    }
  }

  private void bindViews() {
    imageView = findViewById(AppResources.id.ivIcon);
    titleView = findViewById(AppResources.id.tvTitle);
    bodyView = findViewById(AppResources.id.tvBody);
    okButton = findViewById(AppResources.id.tvOk);
    okButton.setOnClickListener(this);
  }
}
