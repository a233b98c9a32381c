/*
 * Runnable posted 500 ms after a check-out location arrives. It calls checkOutWithLocation, which
 * takes the flag before the image bytes, the reverse of the check-in call.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

class ShiftAttendanceViewDelayedCheckOut implements Runnable {
	final ShiftAttendanceViewCheckOutLocationListener parent;
	final Location location;
	final boolean flag;

	ShiftAttendanceViewDelayedCheckOut(ShiftAttendanceViewCheckOutLocationListener parent, Location location, boolean flag) {
		this.parent = parent;
		this.location = location;
		this.flag = flag;
	}

	@Override
	public void run() {
		ShiftAttendanceView.checkOutWithLocation(this.parent.attendanceView, this.location, this.flag, this.parent.imageBytes);
	}
}
