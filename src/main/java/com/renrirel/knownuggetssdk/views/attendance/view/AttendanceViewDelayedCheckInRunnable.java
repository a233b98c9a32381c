/*
 * Runs the delayed step for a check-in location, passing the location, the listener's image bytes
 * and the boolean to handleCheckInLocation.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

class AttendanceViewDelayedCheckInRunnable implements Runnable {

    final AttendanceViewCheckInLocationListener outer;
    final Location location;
    final boolean flag;

    AttendanceViewDelayedCheckInRunnable(AttendanceViewCheckInLocationListener checkInLocationListener, Location location, boolean flag) {
        this.outer = checkInLocationListener;
        this.location = location;
        this.flag = flag;
    }

    @Override
    public void run() {
        // The arguments go in the order location, bytes, flag, unlike in the check-out path.
        AttendanceView.handleCheckInLocation(this.outer.attendanceView, this.location, this.outer.imageBytes, this.flag);
    }
}
