/*
 * Acts on the attendance event lookup started for a kiosk user. It reads the camera flag, the
 * second flag, the image bytes and the timeout from the continuation that started it.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

class AttendanceViewDispatchActionContinuation implements Continuation<Boolean, Object> {

    final AttendanceViewKioskUserContinuation outer;

    AttendanceViewDispatchActionContinuation(AttendanceViewKioskUserContinuation kioskUserContinuation) {
        this.outer = kioskUserContinuation;
    }

    @Override
    public Object then(Task<Boolean> task) {
        // A null result does nothing. Otherwise the camera flag chooses between
        // dispatchAttendanceAction with the result as given and checkIn with the result negated.
        if (task.getResult() != null) {
            if (this.outer.cameraFlag) {
                AttendanceView.dispatchAttendanceAction(this.outer.attendanceView, task.getResult().booleanValue(), this.outer.secondFlag, this.outer.imageBytes);
            } else {
                AttendanceView.checkIn(this.outer.attendanceView, this.outer.imageBytes, !task.getResult().booleanValue(), this.outer.timeoutMillis, true);
            }
        }
        return null;
    }
}
