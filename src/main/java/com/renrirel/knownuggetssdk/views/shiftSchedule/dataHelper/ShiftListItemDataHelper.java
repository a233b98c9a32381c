package com.renrirel.knownuggetssdk.views.shiftSchedule.dataHelper;

import java.util.Map;

/** Reads values out of a shift's data map as written by CreateShiftHelper. */
public final class ShiftListItemDataHelper {

    private ShiftListItemDataHelper() {
    }

    /** The shift's "breakDuration" in minutes; 0 when the map or the value is missing. */
    public static long getBreakTime(Map<String, Object> shiftMap) {
        if (shiftMap != null && shiftMap.get("breakDuration") instanceof Number) {
            return ((Number) shiftMap.get("breakDuration")).longValue();
        }
        return 0;
    }
}
