/*
 * Handles the check-out failure dialog when no label or score is known. OK hides the progress
 * view. Cancel adds mlOverride to the extra map when one is present, then checks out with the
 * stored image.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;

import java.util.HashMap;

class AttendanceViewCheckOutRecognitionFailedListener implements AlertDialogHelper.OkCancelListener {

    final AttendanceViewCheckOutRecognitionCallback outer;

    AttendanceViewCheckOutRecognitionFailedListener(AttendanceViewCheckOutRecognitionCallback checkOutRecognitionCallback) {
        this.outer = checkOutRecognitionCallback;
    }

    @Override
    public void onOkClicked() {
        AttendanceView.accessHideProgressView(this.outer.attendanceView);
    }

    @Override
    public void onCancelClicked() {
        HashMap extraMap = AttendanceView.getExtraMap(this.outer.attendanceView);
        if (extraMap != null) {
            extraMap.put("mlOverride", true);
        }
        // The check-out goes ahead whether or not the override could be recorded.
        AttendanceView.doCheckOut(this.outer.attendanceView, this.outer.imageBytes);
    }
}
