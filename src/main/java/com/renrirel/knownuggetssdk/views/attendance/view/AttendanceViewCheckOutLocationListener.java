/*
 * Receives the last known location for a check-out. After a short delay, it passes the location,
 * the callback's boolean and the image bytes to the view's location update handling. With no
 * location, it refreshes the check-out state and shows the failure dialog.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;
import android.os.Handler;

import com.renrirel.knownuggetssdk.utils.location.LocationHelper;

class AttendanceViewCheckOutLocationListener implements LocationHelper.LocationListener {

    final AttendanceView attendanceView;
    final byte[] imageBytes;

    AttendanceViewCheckOutLocationListener(AttendanceView attendanceView, byte[] imageBytes) {
        this.attendanceView = attendanceView;
        this.imageBytes = imageBytes;
    }

    @Override
    public void onLastLocation(Location location, boolean z) {
        // Without a location, the check-out state is refreshed and the check-out button
        // re-enabled, then the image is handled without a location.
        if (location == null) {
            AttendanceView.refreshCheckOutState(this.attendanceView);
            AttendanceView.getCheckOutButton(this.attendanceView).setEnabled(true);
            AttendanceView attendanceView = this.attendanceView;
            AttendanceView.showCheckOutLocationFailDialog(attendanceView, attendanceView.getContext(), this.imageBytes);
            return;
        }
        // The 500 ms delay runs on the Looper of the thread that creates this Handler. Only
        // non-null locations reach this point.
        new Handler().postDelayed(new AttendanceViewDelayedCheckOutRunnable(this, location, z), 500);
    }
}
