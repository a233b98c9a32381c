/*
 * Receives the last known location for a check-in. With a location, it waits briefly and then
 * passes the location and the captured image bytes to the view's check-in location handling. With
 * no location, it restores the check-in controls and shows the location failure dialog instead.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;

class AttendanceViewCheckInLocationListener implements LocationHelper.LocationListener {

    final AttendanceView attendanceView;
    final byte[] imageBytes;

    AttendanceViewCheckInLocationListener(AttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    @Override
    public void onLastLocation(Location location, boolean z) {
        FileWriteUtils.writeToFile("AttendanceView onLocation callback", "know camera log.txt");
        // With no location, the timer is reset and the check-in button re-enabled before the image
        // bytes go on without a location.
        if (location == null) {
            AttendanceView.resetTimer(this.attendanceView);
            AttendanceView.getCheckInButton(this.attendanceView).setEnabled(true);
            AttendanceView attendanceView = this.attendanceView;
            AttendanceView.showCheckInLocationFailDialog(attendanceView, this.imageBytes, attendanceView.getContext());
            return;
        }
        // new Handler() binds to the Looper of the calling thread. The 500 ms wait passes before
        // handleCheckInLocation runs, and the callback's boolean goes on unchanged.
        new Handler().postDelayed(new AttendanceViewDelayedCheckInRunnable(this, location, z), 500);
    }
}
