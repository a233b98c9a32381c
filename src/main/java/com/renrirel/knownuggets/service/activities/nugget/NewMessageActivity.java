/*
 * Hosts a NewMessageView for composing a nugget, locked to portrait, and passes activity results,
 * back presses, pause and destroy on to that view. When the view reports a created nugget, the
 * activity runs its own back handling and then opens the share screen for that nugget with the
 * current user as author. A denied runtime permission brings up a dialog through
 * PermissionDialogHelper.
 */
package com.renrirel.knownuggets.service.activities.nugget;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.share.ShareActivity;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.views.nugget.NewMessageView;

public class NewMessageActivity extends BaseActivity implements NewMessageView.NewMessageListener {

    /**
     * Null until initViews runs in onCreate, and null for good if the layout lacks the id; every
     * forwarding call checks it.
     */
    private NewMessageView newMessageView;

    private void initViews() {
        newMessageView = findViewById(AppResources.id.newMessageView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (newMessageView != null) {
            newMessageView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (newMessageView != null) {
            newMessageView.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_new_message);
        // Must follow setContentView, since findViewById searches the inflated layout.
        initViews();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Logged under the name NuggetCreationActivity, not this class's name.
        writeGoogleAnalytics(this, "NuggetCreationActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newMessageView != null) {
            newMessageView.onDestroy();
        }
    }

    @Override
    public void onNewMessageCreated(String nuggetId) {
        // Runs the view's back handling before the share screen is started.
        onBackPressed();
        Intent shareIntent = new Intent(this, ShareActivity.class);
        shareIntent.putExtra("nuggetId", nuggetId);
        shareIntent.putExtra("authorId", Helper.getUserUid());
        startActivity(shareIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (newMessageView != null) {
            newMessageView.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked: for {GRANTED, DENIED} the method returns with no
        // dialog, while an empty array from a cancelled request shows the dialog.
        if (grantResults.length > 0
                && grantResults[0]
                == PackageManager.PERMISSION_GRANTED) {
            return;
        } else {
            PermissionDialogHelper.alertUserForPermission(this, requestCode);
            //The user has entered to not allow. Show them something else.
        }
    }

}
