/*
 * Handles the failed-recognition dialog when no label or score is known. OK hides the loading
 * state. Cancel marks mlOverride in the extra map when one exists, then checks in with the
 * captured image.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;

import java.util.HashMap;

class AttendanceViewCheckInRecognitionFailedListener implements AlertDialogHelper.OkCancelListener {

    final AttendanceViewCheckInRecognitionCallback outer;

    AttendanceViewCheckInRecognitionFailedListener(AttendanceViewCheckInRecognitionCallback checkInRecognitionCallback) {
        this.outer = checkInRecognitionCallback;
    }

    @Override
    public void onOkClicked() {
        AttendanceView.hideLoading(this.outer.attendanceView);
    }

    @Override
    public void onCancelClicked() {
        HashMap extraMap = AttendanceView.getExtraMap(this.outer.attendanceView);
        if (extraMap != null) {
            extraMap.put("mlOverride", true);
        }
        // The check-in goes ahead even when there is no extra map to carry the override.
        AttendanceView.doCheckIn(this.outer.attendanceView, this.outer.imageBytes);
    }
}
