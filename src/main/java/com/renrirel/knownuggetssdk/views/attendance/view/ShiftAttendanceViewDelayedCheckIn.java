/*
 * Runnable posted 500 ms after a check-in location arrives. It calls checkInWithLocation with that
 * location, the flag from the location callback and the image held by the parent listener.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

class ShiftAttendanceViewDelayedCheckIn implements Runnable {
	final ShiftAttendanceViewCheckInLocationListener parent;
	final Location location;
	final boolean flag;

	ShiftAttendanceViewDelayedCheckIn(ShiftAttendanceViewCheckInLocationListener parent, Location location, boolean flag) {
		this.parent = parent;
		this.location = location;
		this.flag = flag;
	}

	@Override
	public void run() {
		ShiftAttendanceView.checkInWithLocation(this.parent.attendanceView, this.location, this.parent.imageBytes, this.flag);
	}
}
