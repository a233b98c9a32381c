/*
 * Shows the notifications screen and acts as the listener for NotificationViewV2, turning each
 * feed callback into a screen launch. For a nugget, a form or a shift detail, the callback's
 * bundle is copied whole into the intent. Only forms are started for a result, with request code
 * 301. onActivityResult then shows an error dialog when a cancelled result comes back carrying the
 * isArchived flag.
 */
package com.renrirel.knownuggets.service.activities.notification;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.nugget.NuggetActivity;
import com.renrirel.knownuggets.service.activities.shiftSchedule.ShiftDetailActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.form.FormViewActivity;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.views.notification.NotificationViewV2;

public class NotificationActivity extends BaseActivity implements NotificationViewV2.OnFeedInteractionListener {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any cancelled result carrying isArchived shows the
        // dialog.
        if (resultCode == RESULT_CANCELED) {
            //process error if has extras
            if (data != null && data.getBooleanExtra("isArchived", false)) {
                //process archived form error
                AlertDialogHelper.showTitleMessageDialog(
                        NotificationActivity.this,
                        AppResources.string.error,
                        AppResources.string.form_archieved,
                        false,
                        true,
                        null);
            }
        }
    }

    /**
     * Screenshots are blocked on the window before the layout is set, and the toolbar title is set
     * before the screen view is logged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(com.renrirel.knownuggets.service.AppResources.layout.activity_notification);
        setToolbarTitle(getString(com.renrirel.knownuggets.service.AppResources.string.notifications));
        // An analytics failure is caught and printed, so it cannot stop the activity from being
        // created.
        try {
            GoogleAnalytics.setScreenView(this, "NotificationActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty: a finished nugget load needs no action on this screen.
     */
    @Override
    public void nuggetLoaded() {

    }

    @Override
    public void onFeedQuizTaskNuggetSelected(Bundle bundle) {
        // The bundle is passed through untouched, so its keys must be the ones NuggetActivity
        // reads, such as nugget, author and isFav.
        Intent intent = new Intent(this, NuggetActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void openFormPage(Bundle bundle) {
        Intent formIntent = new Intent(this, FormViewActivity.class);
        formIntent.putExtras(bundle);
        // Request code 301 is used only here in this class; any cancelled result is still checked
        // for isArchived in onActivityResult.
        startActivityForResult(formIntent, 301);
    }

    @Override
    public void openShiftDetail(Bundle bundle) {
        Intent intent = new Intent(this, ShiftDetailActivity.class);
        intent.putExtras(bundle);
        // Started without a result, so nothing from the shift screen reaches onActivityResult.
        startActivity(intent);
    }
}
