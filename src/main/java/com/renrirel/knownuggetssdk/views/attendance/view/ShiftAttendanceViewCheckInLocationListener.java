package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;

class ShiftAttendanceViewCheckInLocationListener implements LocationHelper.LocationListener {
	final ShiftAttendanceView attendanceView;
	final byte[] imageBytes;

	ShiftAttendanceViewCheckInLocationListener(ShiftAttendanceView attendanceView, byte[] imageBytes) {
		this.attendanceView = attendanceView;
		this.imageBytes = imageBytes;
	}

	@Override
	public void onLastLocation(Location location, boolean flag) {
		FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
		// With a null location, the check-in progress is dismissed and the button re-enabled before the image goes
		// to showLocationFailCheckIn. Otherwise checkInWithLocation runs 500 ms later through a
		// Handler on the calling thread's looper.
		if (location == null) {
			ShiftAttendanceView.dismissCheckInProgress(this.attendanceView);
			ShiftAttendanceView.getCheckInButton(this.attendanceView).setEnabled(true);
			ShiftAttendanceView.showLocationFailCheckIn(this.attendanceView, this.imageBytes, this.attendanceView.getContext());
		} else {
			(new Handler()).postDelayed(new ShiftAttendanceViewDelayedCheckIn(this, location, flag), 500L);
		}

	}
}
