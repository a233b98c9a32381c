/*
 * Callbacks that a time history view receives when cached attendance events load or fail to load.
 */
package com.renrirel.knownuggetssdk.views.attendance.view;

import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;

import java.util.ArrayList;

public interface TimeHistoryViewContract {
    void onCacheDataReceived(ArrayList<AttendanceEvent> cacheEvents);

    void onCacheDataRetrievingFailed();
}
