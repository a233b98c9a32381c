/*
 * Shows the attendance edit requests the user has filed. onCreate only inflates
 * activity_my_attendance_edit_request and titles the toolbar; fetching and listing the requests is
 * left to the view inside that layout, so changes to the list belong there.
 */
package com.renrirel.knownuggets.service.activities.b_app.shift.myAttendanceEditRequest;

import android.os.Bundle;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

/**
 * The user's attendance edit requests: the SDK MyAttendanceEditRequestView (id myAttendanceEditRequestView).
 */
public class MyAttendanceEditRequestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_my_attendance_edit_request);
        setToolbarTitle(AppResources.string.attendanceEditRequestC);
    }
}
