/*
 * Callbacks from the database helper, one call per request: the first kind when a lookup child
 * first appears, the second when it changes.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest.AttendanceEditApplications;

import com.renrirel.knownuggetssdk.views.attendanceEditRequest.data.AttendanceEditRequest;

public interface ReceivedAttendanceEditApplicationDBListener {

    void onAttendanceEditRequestSuccess(AttendanceEditRequest request);

    void onAttendanceEditRequestModified(AttendanceEditRequest request);

}
