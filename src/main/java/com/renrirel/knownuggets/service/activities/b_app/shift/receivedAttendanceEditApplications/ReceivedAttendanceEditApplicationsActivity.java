/*
 * Shows attendance edit applications the user has received. onCreate only inflates
 * activity_received_attendance_edit_applications and titles the toolbar; loading and listing the
 * applications is left to the view inside that layout.
 */
package com.renrirel.knownuggets.service.activities.b_app.shift.receivedAttendanceEditApplications;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * Attendance edit requests to decide: the SDK ReceivedAttendanceEditApplicationsView (id receivedAttendanceEditApplicationsView).
 */
public class ReceivedAttendanceEditApplicationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_received_attendance_edit_applications);
        setToolbarTitle(AppResources.string.attendanceEditApplicationC);
    }
}
