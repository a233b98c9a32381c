/*
 * Carries a count, a list of loosely typed result maps and a success flag.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule

import java.util.ArrayList
import java.util.HashMap

data class EditShiftAttendance  constructor(
    var count : Long,
    var results : ArrayList<HashMap<String, Any?>>,
    var success : Boolean
){
    constructor() : this(0,ArrayList(), false)
}
