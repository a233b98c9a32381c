/*
 * Callback contract for ReceivedOverTimeApplicationDBHelper: success reports requests from newly
 * added children, modified reports changed ones.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest.OverTimeApplications;

import com.renrirel.knownuggetssdk.views.overTimeRequest.data.OverTimeRequest;

public interface ReceivedOverTimeApplicationDBListener {

    void onOverTimeRequestModified(OverTimeRequest receivedOverTimeApplication);

    void onOverTimeRequestSuccess(OverTimeRequest receivedOverTimeApplication);
}
