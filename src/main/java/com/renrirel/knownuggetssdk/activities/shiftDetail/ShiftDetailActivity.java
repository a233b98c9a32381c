/*
 * Hosts the shift detail view and acts as its listener for attendance. Check-in and check-out
 * clicks launch either the system camera or CustomCameraActivity, chosen by a stored preference,
 * with request codes 101 and 201. Liveness checks launch LivenessDetectionActivity with 301 or
 * 302. onActivityResult routes on those codes: a successful result has its photo compressed to
 * JPEG bytes, stored in the static attendanceImageBytes and sent to the callback saved at launch,
 * while result code 2 relaunches the camera flow. The callback must be stored by a launch before
 * any result arrives.
 */
package com.renrirel.knownuggetssdk.activities.shiftDetail;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Toast;

import app.shiftlist.ShiftItemViewHolder;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.activities.attendance.CustomCameraActivity;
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

public class ShiftDetailActivity extends BaseToolbarActivity implements ShiftDetailView.ShiftDetailViewListener,
        ShiftAttendanceView.AttendanceViewListener, ShiftAttendanceView.ShiftSuccessMessageListener,
        ShiftAttendanceView.AttendanceViewPermCallbacks {

    /**
     * Replaced on every check-in, check-out or liveness launch, so results are always delivered to
     * the callback from the most recent launch.
     */
    private ShiftCameraCallback cameraCallback;
    private String pageType = "";
    public boolean isFromShiftList = false;
    public boolean isFromSuperHome = false;
    private ShiftDetailView detailView;
    private String userId;
    private boolean isKiosk;

    /**
     * Static variable used to pass Image as bytes
     */
    public static byte[] attendanceImageBytes = new byte[0];

    /**
     * Returns null when the result has no extras or its "data" extra is not a Bitmap. Otherwise
     * the bitmap is compressed to JPEG at quality 100, and the bytes become the image carried by
     * the attendance events.
     */
    private static byte[] capturedPhotoBytes(Intent data) {
        Bundle extras = data.getExtras();
        Object photo = extras != null ? extras.get("data") : null;
        if (!(photo instanceof Bitmap)) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        ((Bitmap) photo).compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    private void handleCheckInResult(Intent data, int requestCode) {
        if (data != null) {
            byte[] capturedBytes = capturedPhotoBytes(data);
            // When no bitmap came back, the bytes already held in the static field are kept and
            // sent instead.
            if (capturedBytes != null) {
                attendanceImageBytes = capturedBytes;
            }
            // Only the check-in codes 101 (camera) and 301 (liveness) fire onShiftClockIn. With no
            // stored callback, nothing is sent.
            if (attendanceImageBytes != null && (requestCode == 101 || requestCode == 301) && cameraCallback != null) {
                cameraCallback.onShiftClockIn(new StartShiftImageEvent(attendanceImageBytes));
            }
        } else {
            // A null Intent means the capture returned no data, so the user is asked to take the
            // picture again.
            Toast.makeText(getApplicationContext(),
                    "Take picture to checkin", Toast.LENGTH_SHORT).show();
        }
    }

    private void handleCheckOutResult(Intent data, int requestCode) {
        if (data != null) {
            byte[] capturedBytes = capturedPhotoBytes(data);
            if (capturedBytes != null) {
                attendanceImageBytes = capturedBytes;
            }
            // Only the check-out codes 201 (camera) and 302 (liveness) fire onShiftClockOut.
            if (attendanceImageBytes != null && (requestCode == 201 || requestCode == 302) && cameraCallback != null) {
                cameraCallback.onShiftClockOut(new EndShiftImageEvent(attendanceImageBytes));
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    "Take picture to checkout", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If the layout has no such view, detailView stays null, and back presses then use the default
     * activity behaviour.
     */
    private void bindShiftDetail(ShiftListItem shiftListItem) {
        detailView = findViewById(AppResources.id.shiftDetailView);
        if (detailView != null) {
            detailView.setShiftDetail(shiftListItem, pageType, isFromShiftList, userId, isKiosk);
        }
    }

    @Override
    public String getApiKey() {
        // Read from the "KNOW_SDK" preferences; an empty string is returned when no key is stored.
        return SharePrefUtils.getString(getApplicationContext(), "KNOW_SDK", "apikey", "");
    }

    @Override
    public void onMyShiftDrop() {
        // Dropping or accepting a shift leaves through onBackPressed, so the caller gets the same
        // result as a back press.
        onBackPressed();
    }

    @Override
    public void onOpenShiftAccept() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2 == resultCode) {
            // Liveness check not passed: override it and fall back to the camera
            ShiftAttendanceView.livenessOverride = true;
            // A result code of 2 only acts on the liveness codes 301 and 302. The override flag is
            // static on ShiftAttendanceView, so it stays set after this activity ends.
            if (requestCode == 301) {
                // Check-in
                onCheckInClicked(this, true, this.cameraCallback);
            } else if (requestCode == 302) {
                // Check-out
                onCheckOutClicked(this, true, this.cameraCallback);
            }
        } else if (Activity.RESULT_OK == resultCode) {
            // Each code is passed on unchanged so the handler's own code check matches. For
            // example, a successful liveness check-in that returns a photo arrives as 301, goes to
            // handleCheckInResult and ends in onShiftClockIn.
            if (requestCode == 101) {
                handleCheckInResult(data, 101);
            } else if (requestCode == 201) {
                handleCheckOutResult(data, 201);
            } else if (requestCode == 301) {
                handleCheckInResult(data, 301);
            } else if (requestCode == 302) {
                handleCheckOutResult(data, 302);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the super home screen no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (!isFromSuperHome){
            setResult(RESULT_OK);
        }
        if (detailView != null) {
            // If the detail view exists, back is handed to it and super.onBackPressed is not
            // called here.
            detailView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCheckInClicked(Context context, boolean isPermGranted, ShiftCameraCallback callback) {
        this.cameraCallback = callback;
        // Reads "isNativeCamera" from "KNOW_CAM_PREF". When it is true the system capture intent
        // is used; the default false opens CustomCameraActivity with is_check_in set to true.
        if (SharePrefUtils.getBoolean(this, "KNOW_CAM_PREF", "isNativeCamera", false)){
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 101);
        } else {
            startActivityForResult(new Intent(this, CustomCameraActivity.class).putExtra("is_check_in", true), 101);
        }
    }

    @Override
    public void onCheckOutClicked(Context context, boolean isPermGranted, ShiftCameraCallback callback) {
        this.cameraCallback = callback;
        if (SharePrefUtils.getBoolean(this, "KNOW_CAM_PREF","isNativeCamera", false)){
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 201);
        } else {
            startActivityForResult(new Intent(this, CustomCameraActivity.class).putExtra("is_check_in", false), 201);
        }
    }

    @Override
    public void onLivenessCheckClicked(Context context, boolean isCheckIn, boolean allowFailure, ShiftCameraCallback callback) {
        this.cameraCallback = callback;
        Intent livenessIntent = new Intent(this, LivenessDetectionActivity.class);
        livenessIntent.putExtra("is_check_in", isCheckIn);
        livenessIntent.putExtra("allow_liveness_failure", allowFailure);
        // The timeout is read from the static ShiftAttendanceView setting at the moment of launch.
        livenessIntent.putExtra("liveness_timeout_seconds", ShiftAttendanceView.configuredLivenessTimeout);

        // The request code records whether this was a check-in or a check-out, because
        // onActivityResult has only that to choose the handler.
        startActivityForResult(livenessIntent, isCheckIn ? 301 : 302);

    }

    @Override
    public void requestCamPerm() {
        // Each permission set has its own request code (camera 113, camera plus location 114,
        // location 112), so the results can be told apart.
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 113);
    }


    @Override
    public void requestLocCamPerm() {
        requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 114);
    }

    @Override
    public void requestLocPerm() {
        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, 112);
    }



    @Override
    public void onViewHistoryClicked(User user, boolean isOperations, boolean isCreator, String userName) {

    }

    @Override
    public void openPermSettings() {
        // The "package:" URI opens this app's own details page in system settings, where denied
        // permissions can be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
    }

    @Override
    public void onCloseClicked() {
        // Unlike onBackPressed, this closes without calling setResult.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_shift_detail);
        Bundle extras = getIntent().getExtras();
        // Without extras the layout is shown but nothing is bound, so detailView stays null.
        if (extras == null) { return; }
        ShiftListItem shiftListItem = (ShiftListItem) extras.getSerializable("shiftListItem");
        // pageType and userId become null when their extras are missing; the booleans fall back to
        // false.
        pageType = extras.getString("pageType");
        isFromShiftList = extras.getBoolean("isFromShiftList");
        isFromSuperHome = extras.getBoolean("isFromSuperHome", false);
        userId = extras.getString("userId");
        isKiosk = extras.getBoolean("isKiosk", false);
        bindShiftDetail(shiftListItem);
        ShiftItemViewHolder.detachAttendanceViews();
    }
}
