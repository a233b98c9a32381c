/*
 * Reacts to the check-out failure dialog that carries a label and score. OK hides the progress
 * view. Cancel stores the recognition details and an override marker, then checks out with the
 * original image bytes.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;

import java.util.HashMap;

class AttendanceViewCheckOutRecognitionFailedDetailsListener implements AlertDialogHelper.OkCancelListener {

    final AttendanceViewCheckOutRecognitionCallback outer;
    final String label;
    final float confidence;

    AttendanceViewCheckOutRecognitionFailedDetailsListener(AttendanceViewCheckOutRecognitionCallback checkOutRecognitionCallback, String label, float confidence) {
        this.outer = checkOutRecognitionCallback;
        this.label = label;
        this.confidence = confidence;
    }

    @Override
    public void onOkClicked() {
        AttendanceView.accessHideProgressView(this.outer.attendanceView);
    }

    @Override
    public void onCancelClicked() {
        // With no extra map neither entry is saved, yet doCheckOut still runs.
        if (AttendanceView.getExtraMap(this.outer.attendanceView) != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("label", this.label);
            // The score is kept as a truncated percentage, e.g. 0.655 becomes 65.
            hashMap.put("confidence", Integer.valueOf((int) (this.confidence * 100.0f)));
            AttendanceView.getExtraMap(this.outer.attendanceView).put("mlDetails", hashMap);
            AttendanceView.getExtraMap(this.outer.attendanceView).put("mlOverride", true);
        }
        AttendanceView.doCheckOut(this.outer.attendanceView, this.outer.imageBytes);
    }
}
