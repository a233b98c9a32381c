/*
 * Shows a one-off notification as a dialog-styled screen. onCreate reads a serialized
 * MacroNotificationData and an is_random flag from the launching intent's extras, fills the title
 * and body, and picks the icon: the data's image URL when the flag is false, otherwise one of
 * three bundled drawables chosen at random. Closing with the OK button or with back removes the
 * matching banner entry under the organization's gamification node for the signed-in user.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.gamification.MacroNotificationData;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.Random;

public class MacroNotificationDialog extends AppCompatActivity implements View.OnClickListener {

    private SimpleDraweeView ivIcon;
    private TextView tvTitle, tvBody, tvOk;

    /**
     * Stays null when the intent has no extras or no "macro_notification_data" entry, and
     * removeBannerValue then does nothing.
     */
    private MacroNotificationData data;
    /**
     * Defaults to false, so a missing "is_random" extra means the remote image is loaded.
     */
    private boolean isRandom = false;

    private void initViews(){
        ivIcon = (SimpleDraweeView) findViewById(R.id.ivIcon);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvBody = (TextView) findViewById(R.id.tvBody);
        tvOk = (TextView) findViewById(R.id.tvOk);
        tvOk.setOnClickListener(this);
    }

    private void removeBannerValue(){
        // A null or empty key is skipped, so removeValue is never called on the user's whole
        // banner node.
        if(data != null && data.getKey() != null && !data.getKey().isEmpty()){
            Helper.clientOrgRef(this).child(DataUtils.getOrganization(this)).child("gamification").child("banner").child(Helper.getUser().getUid()).child(data.getKey()).removeValue();
        }
    }

    private void setMacroNotificationData(MacroNotificationData data){
        tvTitle.setText(data.getTitle());
        tvBody.setText(data.getBody());
        if(!isRandom) {
            try {
                ImageLoaderUtils.setProgressiveImageFitXY(ivIcon, data.getImgUrl());
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            int[] drawables = new int[3];
            drawables[0] = R.drawable.reward;
            drawables[1] = R.drawable.trophy;
            drawables[2] = R.drawable.medal;

            Random r = new Random();
            // nextInt(3) returns 0, 1 or 2, which are exactly the valid indices of the three-entry
            // array.
            int index = r.nextInt(3);

            ImageLoaderUtils.setImageFromDrawable(ivIcon, drawables[index]);
        }
    }

    @Override
    public void onBackPressed() {
        removeBannerValue();
        overridePendingTransition(R.anim.fadeout, R.anim.fadein);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only tvOk has this listener set in initViews, but the id check keeps any other view from
        // closing the screen.
        if(view.getId() == R.id.tvOk){
            removeBannerValue();
            overridePendingTransition(R.anim.fadeout, R.anim.fadein);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_macro_notification_dialog);
        // Must run before the data is applied, because setMacroNotificationData writes into the
        // views looked up here.
        initViews();
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                data = (MacroNotificationData) bundle.getSerializable("macro_notification_data");
                isRandom = bundle.getBoolean("is_random", false);
                if(data != null){
                    setMacroNotificationData(data);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
