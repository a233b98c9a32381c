/*
 * Hosts a CustomCameraView for taking an attendance photo. The "is_check_in" extra chooses which
 * reminder toast appears on back. When the view reports the okay button, the picture bytes go into
 * the static ShiftDetailActivity.attendanceImageBytes and RESULT_OK is returned with an empty
 * Intent, so the caller must read the image from that static field. Pause and resume are forwarded
 * to the camera view.
 */
package com.renrirel.knownuggetssdk.activities.attendance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.shiftDetail.ShiftDetailActivity;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.views.customcamera.CustomCameraView;

public class CustomCameraActivity extends AppCompatActivity implements CustomCameraView.CustomCameraViewListener {
    private Intent launchIntent;
    private boolean isCheckIn;
    CustomCameraView cameraView;

    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return insets;
    }

    @Override
    public void onBackPressed() {
        // The toast is only a reminder; super.onBackPressed still runs, so back is not blocked.
        if (isCheckIn)
            showMessage(getString(AppResources.string.take_picture_to_checkin));
        else
            showMessage(getString(AppResources.string.take_picture_to_checkout));
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_custom_camera);
        View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, CustomCameraActivity::applyWindowInsets);
        launchIntent = getIntent();
        if (launchIntent != null) {
            isCheckIn = launchIntent.getBooleanExtra("is_check_in", false);
        }
    }

    @Override
    public void onCameraFindError(String errorMessage) {

    }

    @Override
    public void onOkayButtonSelected(byte[] pictureByte) {
        // A log line is written before the result is set.
        FileWriteUtils.writeToFile("CCA OnOkayClicked", "know camera log.txt");

        Intent returnIntent = new Intent();
        // The result Intent carries no data; the bytes reach the caller only through this static
        // field, replacing any earlier picture.
        ShiftDetailActivity.attendanceImageBytes = pictureByte;
        setResult(Activity.RESULT_OK, returnIntent);
        finish();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view is looked up on each call rather than cached in onCreate, then paused along
        // with the activity.
        cameraView = findViewById(AppResources.id.customCameraView);
        cameraView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView = findViewById(AppResources.id.customCameraView);
        cameraView.onResume();
    }

    private void showMessage(String msg) {
        Toast.makeText(CustomCameraActivity.this, msg, Toast.LENGTH_SHORT).show();
    }
}
