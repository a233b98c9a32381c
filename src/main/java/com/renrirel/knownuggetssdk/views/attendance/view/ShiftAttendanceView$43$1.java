package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

/**
 * Delayed step that checks out with the received location and the parent's captured image bytes.
 */
class ShiftAttendanceView$43$1 implements Runnable {
	final ShiftAttendanceView$43 parent;
	final Location location;
	final boolean flag;

	ShiftAttendanceView$43$1(ShiftAttendanceView$43 parent, Location location, boolean flag) {
		this.parent = parent;
		this.location = location;
		this.flag = flag;
	}

	@Override
	public void run() {
		ShiftAttendanceView.checkInWithLocation(this.parent.attendanceView, this.location, this.parent.imageBytes, this.flag);
	}
}
