/*
 * Callbacks from MyOverTimeRequestDBHelper: one for each newly seen request, one for each changed
 * request.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest.MyRequest;

import com.renrirel.knownuggetssdk.views.overTimeRequest.data.OverTimeRequest;

public interface MyOverTimeRequestDBListener {
    void onMyOverTimeRequestSuccess(OverTimeRequest request);
    void onMyOverTimeRequestModified(OverTimeRequest request);
}
