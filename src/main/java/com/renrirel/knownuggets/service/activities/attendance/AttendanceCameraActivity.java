/*
 * Hosts AttendanceCameraView to take one attendance picture, then finishes back to the screen that
 * launched it. It reads is_check_in and showFlip from the launch intent. A confirmed picture is
 * left in static fields on MainActivity and ShiftDetailActivity, and a failed picture is reported
 * with an imageFailed extra, both under RESULT_OK. For as long as the activity lives it is the
 * default uncaught-exception handler, recording a preference flag before passing the crash on. The
 * camera is stopped in onStop and restarted in onRestart.
 */
package com.renrirel.knownuggets.service.activities.attendance;

import android.content.Intent;
import android.os.Bundle;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.shiftSchedule.ShiftDetailActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraView;

public class AttendanceCameraActivity extends BaseActivity implements AttendanceCameraView.AttendanceCameraViewListener, Thread.UncaughtExceptionHandler {

    private AttendanceCameraView attendanceCameraView;
    private Intent intent;
    private boolean isCheckIn, showFlip;
    private Thread.UncaughtExceptionHandler previousHandler;



    private void initViews() {
        attendanceCameraView = findViewById(R.id.attendanceCameraView);
    }


    @Override
    public void onBackPressed() {
        // After the hint, super finishes with no result set, so the caller receives
        // RESULT_CANCELED.
        if (isCheckIn) {
            showToast(getString(R.string.take_picture_to_checkin));
        } else {
            showToast(getString(R.string.take_picture_to_checkout));
        }
        super.onBackPressed();
    }

    @Override
    public void onCameraFindError(String exception) {
        showToast(exception);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            GoogleAnalytics.setScreenView(AttendanceCameraActivity.this,"AttendanceCameraActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The earlier handler is saved before this activity replaces it, so crashes can still be
        // passed on and onDestroy can put it back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        preventScreenShot(getWindow());
        setContentView(R.layout.activity_attendance_camera);
        initViews();

        intent = getIntent();
        if (intent != null) {
            // A missing extra reads as false, which means the check-out hint and no flip button.
            isCheckIn = intent.getBooleanExtra("is_check_in", false);
            showFlip = intent.getBooleanExtra("showFlip", false);
        }

        // The current display rotation is passed on so the camera view can match the screen.
        int cameraOrientation = getWindowManager().getDefaultDisplay().getRotation();
        attendanceCameraView.setCameraOrientation(cameraOrientation);
        attendanceCameraView.setFlipButton(showFlip);

    }



    @Override
    public void onImageTakenFailed() {
        // This reports RESULT_OK with imageFailed rather than cancelling, so the caller reaches
        // its own result handler and shows the take-a-picture hint.
        Intent intent = new Intent();
        intent.putExtra("imageFailed", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onOkayButtonSelected(byte[] attendanceImageBytes) {
        Intent intent = new Intent();
        // The bytes travel through static fields, not the result intent. Both fields are set so
        // that whichever screen launched the camera finds the picture.
        com.renrirel.knownuggets.service.activities.MainActivity.attendanceImageBytes = attendanceImageBytes;
        ShiftDetailActivity.attendanceImageBytes = attendanceImageBytes;
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop stopped the camera, so it is started again here. The rotation is read again
        // because it may have changed while the activity was stopped.
        if (attendanceCameraView!=null) {
            attendanceCameraView.startCamera();
            int orientation = getWindowManager().getDefaultDisplay().getRotation();
            attendanceCameraView.setCameraOrientation(orientation);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        attendanceCameraView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        // The earlier handler is put back only if this activity is still installed, so a handler
        // set by someone else later is left alone.
        if (Thread.getDefaultUncaughtExceptionHandler() == this) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        super.onDestroy();
    }

    // A crash here switches the app over to the native camera next time
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The flag is written first and the crash is then passed on. With no earlier handler,
        // nothing else happens after the write.
        SharePrefUtils.set(getApplicationContext(),"KNOW_CAM_PREF","isNativeCamera",true);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
