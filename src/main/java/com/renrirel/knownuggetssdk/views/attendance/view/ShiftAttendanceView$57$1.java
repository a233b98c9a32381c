package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

/**
 * Delayed step that checks in with the received location and the parent's captured image bytes.
 */
class ShiftAttendanceView$57$1 implements Runnable {
	final ShiftAttendanceView$57 parent;
	final Location location;
	final boolean flag;

	ShiftAttendanceView$57$1(ShiftAttendanceView$57 parent, Location location, boolean flag) {
		this.parent = parent;
		this.location = location;
		this.flag = flag;
	}

	@Override
	public void run() {
		ShiftAttendanceView.checkOutWithLocation(this.parent.attendanceView, this.location, this.flag, this.parent.imageBytes);
	}
}
