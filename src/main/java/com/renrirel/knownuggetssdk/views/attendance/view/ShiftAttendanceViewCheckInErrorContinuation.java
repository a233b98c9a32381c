/*
 * Bolts continuation that hands the finished task, whatever its outcome, to
 * ShiftAttendanceView.handleCheckInTask and returns null as its own result.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

class ShiftAttendanceViewCheckInErrorContinuation implements Continuation<Object, Object> {
	ShiftAttendanceView view;

	ShiftAttendanceViewCheckInErrorContinuation(ShiftAttendanceView view) {
		this.view = view;
	}

	@Override
	public Object then(Task<Object> task) {
		ShiftAttendanceView.handleCheckInTask(this.view, task);
		return null;
	}
}
