/*
 * Reacts to the failed-recognition dialog that carries a label and score. OK only hides the
 * loading state. Cancel records the recognition details plus an override marker, then checks in
 * with the stored image bytes.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;

import java.util.HashMap;

class AttendanceViewCheckInRecognitionFailedDetailsListener implements AlertDialogHelper.OkCancelListener {

    final AttendanceViewCheckInRecognitionCallback outer;
    final String label;
    final float confidence;

    AttendanceViewCheckInRecognitionFailedDetailsListener(AttendanceViewCheckInRecognitionCallback checkInRecognitionCallback, String label, float confidence) {
        this.outer = checkInRecognitionCallback;
        this.label = label;
        this.confidence = confidence;
    }

    @Override
    public void onOkClicked() {
        AttendanceView.hideLoading(this.outer.attendanceView);
    }

    @Override
    public void onCancelClicked() {
        // Both entries are written only when the extra map exists, and doCheckIn runs either way.
        if (AttendanceView.getExtraMap(this.outer.attendanceView) != null) {
            HashMap hashMap = new HashMap();
            hashMap.put("label", this.label);
            // This uses the same truncated percentage as on success, e.g. 0.42 gives 42.
            hashMap.put("confidence", Integer.valueOf((int) (this.confidence * 100.0f)));
            AttendanceView.getExtraMap(this.outer.attendanceView).put("mlDetails", hashMap);
            AttendanceView.getExtraMap(this.outer.attendanceView).put("mlOverride", true);
        }
        AttendanceView.doCheckIn(this.outer.attendanceView, this.outer.imageBytes);
    }
}
