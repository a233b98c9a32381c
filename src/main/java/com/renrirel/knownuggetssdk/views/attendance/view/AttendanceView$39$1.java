package com.renrirel.knownuggetssdk.views.attendance.view;

import android.location.Location;

/**
 * Deferred step posted by the check-in location listener. It hands the location, the captured
 * image bytes and the flag to check-in handling.
 */
class AttendanceView$39$1 implements Runnable {

    final AttendanceView$39 outer;
    final Location location;
    final boolean flag;

    AttendanceView$39$1(AttendanceView$39 attendanceView39, Location location, boolean z) {
        this.outer = attendanceView39;
        this.location = location;
        this.flag = z;
    }

    @Override
    public void run() {
        AttendanceView.handleCheckInLocation(this.outer.attendanceView, this.location, this.outer.imageBytes, this.flag);
    }
}
