/*
 * Callback contract through which the database helper delivers each resolved request, as newly
 * added or as changed.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest.MyRequest;

import com.renrirel.knownuggetssdk.views.attendanceEditRequest.data.AttendanceEditRequest;

public interface MyAttendanceEditRequestDBListener {

    void onMyAttendanceEditRequestSuccess(AttendanceEditRequest request);

    void onMyAttendanceEditRequestModified(AttendanceEditRequest request);
}
