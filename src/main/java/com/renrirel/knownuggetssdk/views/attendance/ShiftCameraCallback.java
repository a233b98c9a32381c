package com.renrirel.knownuggetssdk.views.attendance;

import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent;
import com.renrirel.knownuggetssdk.bus.events.StartShiftImageEvent;

/**
 * Receives the photo taken for a shift clock-in or clock-out from the host's camera result.
 */
public interface ShiftCameraCallback {
    void onShiftClockIn(StartShiftImageEvent imageEvent);

    void onShiftClockOut(EndShiftImageEvent imageEvent);
}
