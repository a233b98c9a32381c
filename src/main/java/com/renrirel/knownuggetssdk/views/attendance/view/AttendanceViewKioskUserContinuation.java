/*
 * Takes the kiosk user found for an attendance action and stores it as both the selected user and
 * the kiosk user. It then fetches that user's attendance event and continues with the dispatch
 * step, which reads this object's flags, image bytes and timeout.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.modelClasses.User;

class AttendanceViewKioskUserContinuation implements Continuation<User, Object> {

    final AttendanceView attendanceView;
    final boolean cameraFlag;
    final boolean secondFlag;
    final byte[] imageBytes;
    final long timeoutMillis;

    AttendanceViewKioskUserContinuation(AttendanceView attendanceView, boolean cameraFlag, boolean secondFlag, byte[] imageBytes, long timeoutMillis) {
        this.attendanceView = attendanceView;
        this.cameraFlag = cameraFlag;
        this.secondFlag = secondFlag;
        this.imageBytes = imageBytes;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public Object then(Task<User> task) {
        // A null user ends the chain quietly, with no event fetch.
        if (task.getResult() != null) {
            AttendanceView.setSelectedUser(this.attendanceView, task.getResult());
            // The user is read back through the getter and checked again before it is used.
            User user = AttendanceView.getSelectedUser(this.attendanceView);
            if (user != null) {
                AttendanceView.setKioskUser(this.attendanceView, user);
                AttendanceView.fetchAttendanceEvent(this.attendanceView, AttendanceView.getSelectedUser(this.attendanceView)).continueWith(new AttendanceViewDispatchActionContinuation(this));
            }
        }
        return null;

    }
}
