/*
 * Shows one shift's details and drives photo capture for attendance check-in and check-out.
 * onCreate hands the shift item, page type, user id and kiosk flag from the intent to
 * ShiftDetailView. The view calls back here to ask for permissions, start a capture or leave. Each
 * capture request stores the view's ShiftCameraCallback and starts a camera or liveness screen
 * with a request code marking check-in or check-out, and onActivityResult routes the result by
 * that code. Captured bytes live in the static attendanceImageBytes and reach the stored callback
 * wrapped in a start or end shift event.
 */
package com.renrirel.knownuggets.service.activities.shiftSchedule;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.attendance.CustomCameraActivity;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.activities.attendance.LivenessDetectionActivity;
import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent;
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.view.ShiftAttendanceView;
import com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail.ShiftDetailView;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ShiftDetailActivity extends BaseActivity implements ShiftDetailView.ShiftDetailViewListener,
        ShiftAttendanceView.AttendanceViewPermCallbacks, ShiftAttendanceView.ShiftAttendanceCallbacks,
        ShiftAttendanceView.AttendanceViewListener, ShiftAttendanceView.ShiftSuccessMessageListener {

    private static final String TAG = "ShiftDetailActivity";
    /**
     * Codes 101 and 201 mark camera captures, and 301 and 302 mark liveness checks;
     * onActivityResult and both image handlers branch on them.
     */
    private static final int SHIFT_ATTENDANCE_CAMERA_CHECK_IN = 101;
    private static final int SHIFT_ATTENDANCE_CAMERA_CHECK_OUT = 201;
    private static final int LIVENESS_CHECK_IN = 301;
    private static final int LIVENESS_CHECK_OUT = 302;
    /**
     * Public and static, so its content outlives this activity instance. This class writes it only
     * in readNativeCameraImage, and the image handlers forward whatever it holds when a result
     * arrives.
     */
    public static byte[] attendanceImageBytes = {};
    private File cameraImageFile;
    private ShiftDetailView shiftDetailView;
    private String pageType = "";
    private boolean isFromShiftListPage = false;
    /**
     * Set by each capture request and reused when the result returns, including the camera
     * fallback after a liveness check. It stays null until a capture is requested.
     */
    private ShiftCameraCallback shiftCameraCallback;
    private boolean isKiosk = false;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.renrirel.knownuggets.service.AppResources.layout.activity_shift_detail);
        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        // Without extras the method returns before the view is bound, so shiftDetailView stays
        // null and back presses use the base behaviour.
        if (mBundle == null) {
            return;
        }
        ShiftListItem shiftListItem = (ShiftListItem) mBundle.getSerializable("shiftListItem");
        pageType = mBundle.getString("pageType");
        isFromShiftListPage = mBundle.getBoolean("isFromShiftList");
        mUserId = mBundle.getString("userId");
        isKiosk = mBundle.getBoolean("isKiosk", false);
        writeGoogleAnalytics(this, TAG);
        initViews(shiftListItem);
        setToolbarTitle(getString(com.renrirel.knownuggetssdk.AppResources.string.details));
    }

    private void initViews(ShiftListItem shiftDetail) {
        shiftDetailView = findViewById(com.renrirel.knownuggets.service.AppResources.id.shiftDetailView);
        if (shiftDetailView != null) {
            shiftDetailView.setShiftDetail(shiftDetail, pageType, isFromShiftListPage, mUserId, isKiosk);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result code 2: liveness check asks for a plain camera capture instead
        if (resultCode == 2) {
            if (requestCode == LIVENESS_CHECK_IN) {
                // The fallback reuses the callback stored by the liveness request and opens the
                // camera for the same check-in or check-out direction.
                onCheckInClicked(ShiftDetailActivity.this, true, shiftCameraCallback);
            } else if (requestCode == LIVENESS_CHECK_OUT) {
                onCheckOutClicked(ShiftDetailActivity.this, true, shiftCameraCallback);
            }
        } else if (RESULT_OK == resultCode) {
            // Only captures from the system camera go through the thumbnail read. If it fails,
            // data is cleared so the handler shows the take-picture toast instead of sending older
            // bytes. Liveness results skip this read.
            if (data != null && (requestCode == SHIFT_ATTENDANCE_CAMERA_CHECK_IN || requestCode == SHIFT_ATTENDANCE_CAMERA_CHECK_OUT)
                    && SharedPrefsUtils.getBoolean("KNOW_CAM_PREF", "isNativeCamera", false)
                    && !readNativeCameraImage(data)) {
                data = null;
            }
            if (requestCode == SHIFT_ATTENDANCE_CAMERA_CHECK_IN) {
                onCheckInImageCaptured(data, SHIFT_ATTENDANCE_CAMERA_CHECK_IN);
            } else if (requestCode == SHIFT_ATTENDANCE_CAMERA_CHECK_OUT) {
                onCheckOutImageCaptured(data, SHIFT_ATTENDANCE_CAMERA_CHECK_OUT);
            } else if (requestCode == LIVENESS_CHECK_IN) {
                onCheckInImageCaptured(data, LIVENESS_CHECK_IN);
            } else if (requestCode == LIVENESS_CHECK_OUT) {
                onCheckOutImageCaptured(data, LIVENESS_CHECK_OUT);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (shiftDetailView != null) {
            shiftDetailView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getApiKey() {
        // Read from the SDK preference store under "apikey", falling back to an empty string when
        // nothing is stored.
        return SharePrefUtils.getString(getApplicationContext(), "KNOW_SDK", "apikey", "");
    }

    @Override
    public void onMyShiftDrop() {
        // Both callbacks route through onBackPressed, which lets shiftDetailView handle the exit
        // when it is present.
        onBackPressed();
    }

    @Override
    public void onOpenShiftAccept() {
        onBackPressed();
    }

    @Override
    public void setCheckIn() {
    }

    @Override
    public void setCheckOut() {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestLocCamPerm() {
        // Request codes 114, 112 and 113 tell the three permission requests apart when Android
        // reports the grant results.
        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 114);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestLocPerm() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 112);
    }

    @Override
    public void openPermSettings() {
        // Opens this app's page in the system settings, where permissions can be changed by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestCamPerm() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 113);
    }

    @Override
    public void onViewHistoryClicked(User user, boolean isMore, boolean isCheckIn, String distance) {

    }

    @Override
    public void onCheckInClicked(Context context, boolean isCheckIn, ShiftCameraCallback callback) {
        shiftCameraCallback = callback;
        // The preference picks either the system camera intent, which returns only a thumbnail in
        // the result extras, or CustomCameraActivity with an is_check_in flag. Both use the
        // check-in request code, so onActivityResult routes them alike.
        if (SharedPrefsUtils.getBoolean("KNOW_CAM_PREF", "isNativeCamera", false)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, SHIFT_ATTENDANCE_CAMERA_CHECK_IN);
        } else {
            Intent intent = new Intent(ShiftDetailActivity.this, CustomCameraActivity.class);
            intent.putExtra("is_check_in", true);
            startActivityForResult(intent, SHIFT_ATTENDANCE_CAMERA_CHECK_IN);
        }
    }

    @Override
    public void onCheckOutClicked(Context context, boolean isCheckOut, ShiftCameraCallback callback) {
        shiftCameraCallback = callback;
        // Mirrors onCheckInClicked with the check-out request code and is_check_in false; the
        // isCheckOut argument does not change the flow.
        if (SharedPrefsUtils.getBoolean("KNOW_CAM_PREF", "isNativeCamera", false)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, SHIFT_ATTENDANCE_CAMERA_CHECK_OUT);
        } else {
            Intent intent = new Intent(ShiftDetailActivity.this, CustomCameraActivity.class);
            intent.putExtra("is_check_in", false);
            startActivityForResult(intent, SHIFT_ATTENDANCE_CAMERA_CHECK_OUT);
        }
    }

    @Override
    public void onLivenessCheckClicked(Context context, boolean isCheckIn, boolean isLivenessRetryAllow, ShiftCameraCallback callback) {
        shiftCameraCallback = callback;
        Intent intent = new Intent(ShiftDetailActivity.this, LivenessDetectionActivity.class);
        intent.putExtra("is_check_in", isCheckIn);
        intent.putExtra("allow_liveness_failure", isLivenessRetryAllow);
        // The request code follows isCheckIn, so a later result, including fallback result code 2,
        // is matched to the right direction. allow_liveness_failure carries the retry flag
        // through.
        startActivityForResult(intent, isCheckIn ? LIVENESS_CHECK_IN : LIVENESS_CHECK_OUT);
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    private boolean readNativeCameraImage(Intent data) {
        Bundle extras = data.getExtras();
        // The system camera puts its thumbnail Bitmap under the "data" extra. A missing extra or
        // any other type returns false and leaves attendanceImageBytes as it was.
        Object thumbnail = extras != null ? extras.get("data") : null;
        if (!(thumbnail instanceof Bitmap)) {
            return false;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((Bitmap) thumbnail).compress(Bitmap.CompressFormat.JPEG, 100, stream);
        attendanceImageBytes = stream.toByteArray();
        return true;
    }

    private void onCheckInImageCaptured(Intent data, int requestCode) {
        // A null intent, whether returned that way or cleared after a failed thumbnail read, only
        // shows the take-picture toast. Otherwise the bytes go to the callback as a
        // StartShiftImageEvent when the code is a check-in code and a callback was stored.
        if (data != null) {
            if (attendanceImageBytes != null && (requestCode == SHIFT_ATTENDANCE_CAMERA_CHECK_IN || requestCode == LIVENESS_CHECK_IN)) {
                if(shiftCameraCallback != null) {
                    shiftCameraCallback.onShiftClockIn(new StartShiftImageEvent(attendanceImageBytes));
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), AppResources.string.take_picture_to_checkin, Toast.LENGTH_SHORT).show();
        }
    }

    private void onCheckOutImageCaptured(Intent data, int requestCode) {
        // Same rules as the check-in handler, using the check-out codes and an EndShiftImageEvent.
        if (data != null) {
            if (attendanceImageBytes != null && (requestCode == SHIFT_ATTENDANCE_CAMERA_CHECK_OUT || requestCode == LIVENESS_CHECK_OUT)) {
                if(shiftCameraCallback != null) {
                    shiftCameraCallback.onShiftClockOut(new EndShiftImageEvent(attendanceImageBytes));
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), AppResources.string.take_picture_to_checkout, Toast.LENGTH_SHORT).show();
        }
    }
}
