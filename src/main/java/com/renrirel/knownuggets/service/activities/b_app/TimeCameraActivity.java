/*
 * Shows the attendance camera and reports its outcome to the activity that started it. The view
 * calls back here: a failure or a confirmed photo ends the activity with RESULT_OK, so the caller
 * tells them apart by the "imageFailed" extra. A camera lookup error only shows a toast and leaves
 * the screen open. onStop stops the camera and onRestart starts it again.
 */
package com.renrirel.knownuggets.service.activities.b_app;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraView;

/**
 * Camera for the test attendance screen. The photo is handed over through
 * AttendanceActivity.attendanceImageBytes; the result intent only tells that one was taken.
 */
public class TimeCameraActivity extends AppCompatActivity implements AttendanceCameraView.AttendanceCameraViewListener {

    private AttendanceCameraView attendanceCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_time_camera);
        attendanceCameraView = findViewById(AppResources.id.attendanceCameraView);
        // Passes the current display rotation so the preview matches how the device is held.
        attendanceCameraView.setCameraOrientation(getWindowManager().getDefaultDisplay().getRotation());
        attendanceCameraView.setFlipButton(getIntent().getBooleanExtra("showFlip", false));
    }

    @Override
    public void onImageTakenFailed() {
        Intent intent = new Intent();
        intent.putExtra("imageFailed", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onOkayButtonSelected(byte[] photoData) {
        // The static field is filled before finish, so it already holds the bytes by the time the
        // caller handles the result.
        AttendanceActivity.attendanceImageBytes = photoData;
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onCameraFindError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        attendanceCameraView.startCamera();
        attendanceCameraView.setCameraOrientation(getWindowManager().getDefaultDisplay().getRotation());
    }

    @Override
    protected void onStop() {
        super.onStop();
        attendanceCameraView.stopCamera();
    }
}
