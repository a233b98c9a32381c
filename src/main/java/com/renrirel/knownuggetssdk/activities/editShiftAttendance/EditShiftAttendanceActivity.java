package com.renrirel.knownuggetssdk.activities.editShiftAttendance;

import android.os.Bundle;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;

/**
 * Hosts EditShiftAttendanceView, which reads the shift extras from this activity's intent, saves
 * through its helper and finishes the activity itself.
 */
public class EditShiftAttendanceActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_edit_shift_attendance);
    }
}
