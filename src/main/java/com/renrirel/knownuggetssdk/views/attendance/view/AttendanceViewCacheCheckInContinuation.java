package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;

/**
 * Caches a check-in from the task's string result and the view's current state, then finishes the
 * cached check-in for the same media path.
 */
class AttendanceViewCacheCheckInContinuation implements Continuation<String, Object> {


    String mediaPath;
    AttendanceView attendanceView;

    @Override
    public Object then(Task<String> task) {
        // The notes input is trimmed before it is cached. The user key is read here, so the user must
        // be set by this point.
        NormalAttendanceHelper.cacheCheckIn(task.getResult(), this.attendanceView.getContext(), 0.0d, 0.0d, null, this.mediaPath, AttendanceView.accessBeaconsFound(this.attendanceView), AttendanceView.getBeacon(this.attendanceView), false, AttendanceView.isOutsideRange(this.attendanceView), AttendanceView.getNotesInput(this.attendanceView).getText().toString().trim(), AttendanceView.getCheckOutKey(this.attendanceView), "", AttendanceView.getSelectedUser(this.attendanceView).getKey(), AttendanceView.getCheckInEventKey(this.attendanceView), AttendanceView.getEmptyObject(this.attendanceView), AttendanceView.getSelectedProject(this.attendanceView), AttendanceView.getExtraMap(this.attendanceView));
        // finishCachedCheckIn runs only after the check-in has been cached.
        AttendanceView.finishCachedCheckIn(this.attendanceView, this.mediaPath);
        return null;
    }
}
