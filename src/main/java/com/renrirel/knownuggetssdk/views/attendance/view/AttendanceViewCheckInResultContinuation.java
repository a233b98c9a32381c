/*
 * Forwards a finished check-in task to the view's result handling and returns null.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

class AttendanceViewCheckInResultContinuation implements Continuation<Object, Object> {


    /**
     * No constructor sets this field, so it must be assigned before then runs.
     */
    AttendanceView attendanceView;

    @Override
    public Object then(Task<Object> task) {
        AttendanceView.handleCheckInResult(this.attendanceView, task);
        return null;
    }
}
