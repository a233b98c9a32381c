package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;

/**
 * Caches a check-in from the task's string result and the view's current state, then applies the
 * status code for the same media path.
 */
class AttendanceViewCacheCheckInContinuation implements Continuation<String, Object> {


    String mediaPath;
    AttendanceView attendanceView;

    @Override
    public Object then(Task<String> task) {
        // The QR input is trimmed before it is cached. The user key is read here, so the user must
        // be set by this point.
        NormalAttendanceHelper.cacheCheckIn(task.getResult(), this.attendanceView.getContext(), 0.0d, 0.0d, null, this.mediaPath, AttendanceView.accessBeaconsFound(this.attendanceView), AttendanceView.getBeacon(this.attendanceView), false, AttendanceView.isOutsideRange(this.attendanceView), AttendanceView.getQrInput(this.attendanceView).getText().toString().trim(), AttendanceView.getCurrentProjectId(this.attendanceView), "", AttendanceView.getUser(this.attendanceView).getKey(), AttendanceView.getCheckInEventKey(this.attendanceView), AttendanceView.getPresenterObject(this.attendanceView), AttendanceView.getProject2(this.attendanceView), AttendanceView.getExtraMap(this.attendanceView));
        // The status code is applied only after the check-in has been cached.
        AttendanceView.applyStatusCode(this.attendanceView, this.mediaPath);
        return null;
    }
}
