package com.renrirel.knownuggetssdk.views.attendance.view;

import bolts.Continuation;
import bolts.Task;

/**
 * Hands every finished task to handleCheckInTask, including faulted or cancelled ones.
 */
class ShiftAttendanceView$44 implements Continuation<Object, Object> {
	ShiftAttendanceView view;

	ShiftAttendanceView$44(ShiftAttendanceView view) {
		this.view = view;
	}

	@Override
	public Object then(Task<Object> task) {
		ShiftAttendanceView.handleCheckInTask(this.view, task);
		return null;
	}
}
