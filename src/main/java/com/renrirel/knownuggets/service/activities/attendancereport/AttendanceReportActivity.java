/*
 * Sets up the attendance report screen on the shared base activity: it passes its window to the
 * base class's preventScreenShot before inflating the report layout, then titles the toolbar and
 * fixes the orientation to portrait.
 */
package com.renrirel.knownuggets.service.activities.attendancereport;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

public class AttendanceReportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(R.layout.activity_attendance_report);


        setToolbarTitle("Attendance");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }
}
