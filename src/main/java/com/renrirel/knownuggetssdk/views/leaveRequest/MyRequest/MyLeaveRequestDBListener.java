package com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest;

import com.renrirel.knownuggetssdk.views.leaveRequest.data.Requests;

// Receives the user's own leave requests as MyLeaveRequestDBHelper reads them.
public interface MyLeaveRequestDBListener {
    void onMyLeaveRequestSuccess(Requests request);

    void onMyLeaveRequestModified(Requests request);
}
