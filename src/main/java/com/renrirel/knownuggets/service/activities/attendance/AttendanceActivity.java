/*
 * Runs the attendance screen and sends each check-in or check-out through a camera screen before
 * it reaches the AttendanceView. A liveness, check-in or check-out click starts
 * AttendanceCameraActivity with request code 100 for check-in or 200 for check-out. When the
 * camera screen finishes, onActivityResult picks the handler by that code. The handler reads the
 * picture from the static MainActivity.attendanceImageBytes and passes it to callCheckIn or
 * callCheckOut. The history click opens TimeHistoryActivity, and getApiKey supplies the key stored
 * in shared preferences.
 */
package com.renrirel.knownuggets.service.activities.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.MainActivity;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;

public class AttendanceActivity extends BaseActivity implements AttendanceView.AttendanceViewListener {
    private AttendanceView attendanceView;

    private void onCheckOutResult(Intent data) {
        // The camera screen leaves the picture in MainActivity.attendanceImageBytes. A result
        // without picture bytes, or one flagged imageFailed, means no picture came back, so the
        // user is asked to take one instead of checking out.
        byte[] imageBytes = data != null && !data.getBooleanExtra("imageFailed", false) ? MainActivity.attendanceImageBytes : null;
        if (imageBytes != null) {
            attendanceView.callCheckOut(imageBytes);
        } else {
            Toast.makeText(getApplicationContext(), R.string.take_picture_to_checkout, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is the check-in counterpart of onCheckOutResult and follows the same picture rule, but
     * it calls callCheckIn and shows the check-in hint.
     */
    private void onResult(Intent data) {
        byte[] imageBytes = data != null && !data.getBooleanExtra("imageFailed", false) ? MainActivity.attendanceImageBytes : null;
        if (imageBytes != null) {
            attendanceView.callCheckIn(imageBytes);
        } else {
            Toast.makeText(getApplicationContext(), R.string.take_picture_to_checkin, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getApiKey() {
        // The key is read from the "KNOW_SDK" preferences under "apikey". If nothing is stored
        // there, the default given here is returned.
        String apiKey = SharePrefUtils.getString(getApplicationContext(), "KNOW_SDK", "apikey", "");
        return apiKey;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera screen closed with back finishes without setting a result, so it arrives as
        // RESULT_CANCELED and is ignored here. Request codes other than 100 and 200, such as 500
        // from the history screen, match no case and do nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    onResult(data);
                    break;
                case 200:
                    onCheckOutResult(data);
                    break;
            }
        }
    }

    @Override
    public void onCheckInClicked(Context context, AttendanceCameraCallback attendanceCameraCallback) {
        // Code 100 routes the result to onResult. The is_check_in extra makes the camera screen
        // show the check-in hint when the user backs out.
        Intent intent = new Intent(AttendanceActivity.this, AttendanceCameraActivity.class);
        intent.putExtra("is_check_in", true);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onCheckOutClicked(Context context, AttendanceCameraCallback attendanceCameraCallback) {
        // Code 200 routes the result to onCheckOutResult. With is_check_in false, the camera
        // screen shows the check-out hint.
        Intent intent = new Intent(AttendanceActivity.this, AttendanceCameraActivity.class);
        intent.putExtra("is_check_in", false);
        startActivityForResult(intent, 200);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preventScreenShot(getWindow());
        setContentView(R.layout.activity_attendance);
       // An analytics failure is caught and printed, so it cannot stop the screen from opening.
       try {
            GoogleAnalytics.setScreenView(AttendanceActivity.this,"AttendanceActivity");
        }catch (Exception e) {
           e.printStackTrace();
       }

        setToolbarTitle(getString(R.string.time));
        // attendanceView must be set before any camera result arrives, because both result
        // handlers call it.
        attendanceView = findViewById(R.id.attendanceView);
    }

    @Override
    public void onLivenessCheckClicked(Context context, boolean isCheckIn, boolean isMultiCheckin, int maxDistanceForBypassing, AttendanceCameraCallback attendanceCameraCallback) {
        // Only isCheckIn chooses the path; the multi-check-in flag and the bypass distance are not
        // passed on.
        if(isCheckIn) {
            onCheckInClicked(context,attendanceCameraCallback);
        }else {
            onCheckOutClicked(context, attendanceCameraCallback);
        }
    }

    @Override
    public void onViewHistoryClicked(User user, boolean isLiveUserView, boolean isMultiCheckin, String title) {
        // The bundle stores isLiveUserView under "hideAttendanceAddress" and the title under
        // "specialField", the same keys TimeHistoryActivity uses when it opens a detail screen.
        Intent intent = new Intent(this, TimeHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user",user);
        bundle.putBoolean("hideAttendanceAddress",isLiveUserView);
        bundle.putBoolean("isMultiCheckin",isMultiCheckin);
        bundle.putString("specialField",title);
        intent.putExtras(bundle);
        startActivityForResult(intent,500);
    }
}
