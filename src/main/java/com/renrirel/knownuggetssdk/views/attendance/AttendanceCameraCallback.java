package com.renrirel.knownuggetssdk.views.attendance;

import com.renrirel.knownuggetssdk.bus.events.CheckInImageEvent;
import com.renrirel.knownuggetssdk.bus.events.CheckOutImageEvent;

/**
 * Receives the photo taken for a check-in or check-out from the host activity's camera result.
 */
public interface AttendanceCameraCallback {
    void onCheckInImageEvent(CheckInImageEvent event);

    void onCheckOutImageEvent(CheckOutImageEvent event);
}
