/*
 * Location callback for check-out. It receives the last known location and either falls back to
 * showLocationFailCheckOut with the photo or schedules checkOutWithLocation through
 * ShiftAttendanceViewDelayedCheckOut on a Handler bound to the calling thread's looper.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.location.LocationHelper;

class ShiftAttendanceViewCheckOutLocationListener implements LocationHelper.LocationListener {
	final ShiftAttendanceView attendanceView;
	final byte[] imageBytes;

	ShiftAttendanceViewCheckOutLocationListener(ShiftAttendanceView attendanceView, byte[] imageBytes) {
		this.attendanceView = attendanceView;
		this.imageBytes = imageBytes;
	}

	@Override
	public void onLastLocation(Location location, boolean flag) {
		// The pending check-out image is cleared on both paths, before the location is examined;
		// from here on the bytes travel only in this listener's own field.
		ShiftAttendanceView.setPendingCheckOutImage(this.attendanceView, null);
		// Without a location, the check-out progress is dismissed and the check-out button is re-enabled.
		// Otherwise check-out runs after 500 ms.
		if (location == null) {
			ShiftAttendanceView.dismissCheckOutProgress(this.attendanceView);
			ShiftAttendanceView.getCheckOutButton(this.attendanceView).setEnabled(true);
			ShiftAttendanceView.showLocationFailCheckOut(this.attendanceView, this.attendanceView.getContext(), this.imageBytes);
		} else {
			(new Handler()).postDelayed(new ShiftAttendanceViewDelayedCheckOut(this, location, flag), 500L);
		}

	}
}
