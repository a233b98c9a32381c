/*
 * Hosts the SDK's AttendanceView and acts as both its action listener and its permission callback.
 * A check-in or check-out click stores the view's camera callback and starts TimeCameraActivity
 * under its own request code. onActivityResult routes only OK results by that code, and the
 * handlers wrap the bytes held in the static attendanceImageBytes field, not data from the intent,
 * in a check-in or check-out event for the stored callback. History opens under request code 500,
 * and its OK result is handed back to the view. Permission prompts use codes 112 to 114, and every
 * permission result goes to the view.
 */
package com.renrirel.knownuggets.service.activities.b_app;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.attendance.TimeHistoryActivity;
import com.renrirel.knownuggetssdk.bus.events.CheckInImageEvent;
import com.renrirel.knownuggetssdk.bus.events.CheckOutImageEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;

public class AttendanceActivity extends AppCompatActivity implements AttendanceView.AttendanceViewListener, AttendanceView.AttendanceViewPermCallbacks {


    /**
     * Looked up in onCreate after the layout is set; it receives history results and every
     * permission result.
     */
    AttendanceView    attendanceView;
    /**
     * Callback from the latest check-in or check-out click; each click overwrites it, so a capture
     * result goes only to the most recent requester.
     */
    AttendanceCameraCallback cameraCallback;

    /**
     * Request codes that tell the two camera launches apart in onActivityResult; history uses the
     * literal 500 instead.
     */
    private static final int ATTENDANCE_CAMERA_CHECK_IN = 100;
    private static final int ATTENDANCE_CAMERA_CHECK_OUT = 200;
    /**
     * Static buffer the capture handlers read the image from; it starts empty, and the handlers
     * replace null with an empty array so an event never carries null.
     */
    public static byte[] attendanceImageBytes = new byte[0];

    /**
     * The intent is only checked for presence and the imageFailed flag; the image comes from the
     * static field, not from the intent. An OK result with no intent, or a failed one, shows the
     * take-picture toast instead.
     */
    private void onCheckInImageCaptured(Intent data) {
        if (data != null && !data.getBooleanExtra("imageFailed", false)) {
            if (attendanceImageBytes == null) {
                attendanceImageBytes = new byte[0];
            }
            // Null only if no click has stored a callback yet; in that case the captured image is
            // dropped without any message.
            if (cameraCallback != null) {
                cameraCallback.onCheckInImageEvent(new CheckInImageEvent(attendanceImageBytes));
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.take_picture_to_checkin, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same flow as the check-in handler, differing only in the event type and the toast text.
     */
    private void onCheckOutImageCaptured(Intent data) {
        if (data != null && !data.getBooleanExtra("imageFailed", false)) {
            if (attendanceImageBytes == null) {
                attendanceImageBytes = new byte[0];
            }
            if (cameraCallback != null) {
                cameraCallback.onCheckOutImageEvent(new CheckOutImageEvent(attendanceImageBytes));
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.take_picture_to_checkout, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Results other than RESULT_OK, such as a cancelled camera, are ignored, so a cancel shows no
     * toast; an OK result with code 100 goes to check-in, 200 to check-out and 500 to the view,
     * and any other code is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ATTENDANCE_CAMERA_CHECK_IN) {
                onCheckInImageCaptured(data);
            } else if (requestCode == ATTENDANCE_CAMERA_CHECK_OUT) {
                onCheckOutImageCaptured(data);
            }else if (requestCode == 500) {
                attendanceView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The context argument is unused; the activity itself launches the camera with is_check_in set
     * to true, and the result comes back under code 100.
     */
    @Override
    public void onCheckInClicked(Context context, AttendanceCameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
        Intent intent = new Intent(this, TimeCameraActivity.class);
        intent.putExtra("is_check_in", true);
        startActivityForResult(intent, ATTENDANCE_CAMERA_CHECK_IN);
    }

    /**
     * Mirror of onCheckInClicked, with is_check_in set to false and the result under code 200.
     */
    @Override
    public void onCheckOutClicked(Context context, AttendanceCameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
        Intent intent = new Intent(this, TimeCameraActivity.class);
        intent.putExtra("is_check_in", false);
        startActivityForResult(intent, ATTENDANCE_CAMERA_CHECK_OUT);
    }

    /**
     * Packs the user as a Serializable and the three display options into one Bundle, then starts
     * the history screen for a result so that its OK result reaches the view through code 500.
     */
    @Override
    public void onViewHistoryClicked(User currentUser, boolean hideAttendanceAddress, boolean isMultiCheckin, String specialField) {
        Intent historyIntent = new Intent(this, TimeHistoryActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable("user", currentUser);
        bundle.putBoolean("hideAttendanceAddress", hideAttendanceAddress);
        bundle.putBoolean("isMultiCheckin", isMultiCheckin);
        bundle.putString("specialField", specialField);

        historyIntent.putExtras(bundle);

        startActivityForResult(historyIntent, 500);
    }

    /**
     * Reuses the plain camera flow: a true isCheckedIn takes the check-in path and a false one the
     * check-out path; isMultiCheckin and checkInSequenceNo are not passed on.
     */
    @Override
    public void onLivenessCheckClicked(Context context, boolean isCheckedIn, boolean isMultiCheckin, int checkInSequenceNo, AttendanceCameraCallback cameraCallback) {
        if (isCheckedIn) {
            onCheckInClicked(context, cameraCallback);
        } else {
            onCheckOutClicked(context, cameraCallback);
        }
    }

    @Override
    public String getApiKey() {
        return null;
    }

    /**
     * EdgeToEdge is enabled before super.onCreate, and the root view then gets the system bar
     * insets as padding so the content sits clear of the status and navigation bars.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance2);

        View root = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Apply the insets as padding to the view. Here we're setting all of the
            // dimensions, but apply as appropriate to your layout. You could also
            // update the views margin if more appropriate.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            // Return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            return windowInsets;
        });

        // Must follow setContentView, since the view exists only once the layout is inflated;
        // registering this activity as its permission callback lets the view trigger the requests
        // below.
        attendanceView = findViewById(R.id.attendanceView);
        attendanceView.setPermCallbacks(this);
    }

    /**
     * Asks for fine and coarse location under code 112; the API level annotation matches
     * Activity.requestPermissions, which exists from Android 6.0.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestLocPerm() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 112);
    }

    /**
     * Camera alone goes under code 113, and requestLocCamPerm asks for camera plus both location
     * permissions under 114.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestCamPerm() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 113);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestLocCamPerm() {
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 114);
    }

    /**
     * Opens the system app details screen for this package, addressed by a package: URI, where the
     * user can change permissions by hand.
     */
    @Override
    public void openPermSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + this.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    /**
     * Forwards every permission result, whatever its code, to the view with the raw arrays; the
     * null check skips forwarding when the view has not been looked up.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (attendanceView != null) {
            attendanceView.onDeniedPermissions(permissions,grantResults);
        }
    }
}
