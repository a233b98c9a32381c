/*
 * Exposes AttendanceView under this package unchanged, passing only the Context constructor
 * through to the superclass.
 */
package com.renrirel.knownuggetssdk.shiftHelper;

import android.content.Context;

import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;

public class ShiftAttendance extends AttendanceView {
    public ShiftAttendance(Context context) {
        super(context);
    }
}
