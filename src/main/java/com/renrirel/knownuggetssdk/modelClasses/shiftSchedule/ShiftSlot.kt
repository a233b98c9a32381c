/*
 * Describes a shift slot's name, times, break, notes and id, plus an optional map.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule

import java.util.HashMap

data class ShiftSlot(
    var name: String,
    var startTime: String,
    var endTime: String,
    var breakDuration: Long,
    var notes: String,
    var slotId : String,
    var ShiftSlotMap: HashMap<String, Any>?
)
{
    constructor():this("","","",0, "", "", null)
}
