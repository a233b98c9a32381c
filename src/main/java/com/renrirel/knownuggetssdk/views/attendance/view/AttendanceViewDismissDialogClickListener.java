/*
 * Dismisses the given dialog on click, then refreshes the view's check-in state. Both fields must
 * be set beforehand, because no constructor assigns them.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class AttendanceViewDismissDialogClickListener implements View.OnClickListener {


    AlertDialog dialog;
    AttendanceView attendanceView;

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
        AttendanceView.refreshCheckInState(this.attendanceView);
    }
}
