/*
 * Runs the delayed step for a check-out location, handing the location, the boolean and the
 * listener's image bytes to handleLocationUpdate.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

class AttendanceViewDelayedCheckOutRunnable implements Runnable {

    final AttendanceViewCheckOutLocationListener outer;
    final Location location;
    final boolean flag;

    AttendanceViewDelayedCheckOutRunnable(AttendanceViewCheckOutLocationListener checkOutLocationListener, Location location, boolean flag) {
        this.outer = checkOutLocationListener;
        this.location = location;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Here the flag comes before the bytes, the reverse of the check-in runnable.
        AttendanceView.handleLocationUpdate(this.outer.attendanceView, this.location, this.flag, this.outer.imageBytes);
    }
}
