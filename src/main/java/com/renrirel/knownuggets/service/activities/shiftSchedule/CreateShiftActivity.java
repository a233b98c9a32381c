/*
 * Shows a CreateShiftView for creating or editing a shift and closes once the view reports the
 * outcome through its listener callbacks. Back presses and successful activity results go to the
 * view.
 */
package com.renrirel.knownuggets.service.activities.shiftSchedule;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggetssdk.views.shiftSchedule.createShift.CreateShiftView;

import java.util.HashMap;

public class CreateShiftActivity extends BaseActivity implements CreateShiftView.CreateShiftViewListener {
    private static final String TAG = "CreateShiftActivity";
    private CreateShiftView createShiftView;
    /**
     * Static and not final; a successful result carrying this code closes the activity.
     */
    private static int REQUEST_CODE = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renrirel.knownuggets.service.AppResources.layout.activity_create_shift);
        writeGoogleAnalytics(this, TAG);
        initViews();
    }

    private void initViews() {
        createShiftView = findViewById(com.renrirel.knownuggets.service.AppResources.id.createShiftView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored entirely. With code 101 finish is requested,
        // yet the result still reaches the view afterwards.
        if (RESULT_OK == resultCode) {
            if (requestCode == REQUEST_CODE) {
                finish();
            }
            if (createShiftView != null) {
                createShiftView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the view exists it alone decides what back does; the base behaviour runs only if
        // the view was not found.
        if (createShiftView != null) {
            createShiftView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaved() {
        showToast(com.renrirel.knownuggets.service.AppResources.string.saved);
        finish();
    }

    @Override
    public void onEdited() {
        finish();
    }

    @Override
    public void onRPCresponse(HashMap<String, Object> shiftMap, boolean shouldSendNotification) {
        // A response without notification leaves the screen open, and the shift map is not used
        // here.
        if (shouldSendNotification) {
            showToast(com.renrirel.knownuggets.service.AppResources.string.saved);
            finish();
        }
    }
}
