package com.renrirel.knownuggetssdk.views.leaveRequest.LeaveApplications;

import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

// Receives the leave applications sent to the user as ReceivedLeaveApplicationDBHelper reads them.
public interface ReceivedLeaveApplicationDBListener {
    void onLeaveRequestSuccess(Requests request);

    void onLeaveRequestModified(Requests request);
}
