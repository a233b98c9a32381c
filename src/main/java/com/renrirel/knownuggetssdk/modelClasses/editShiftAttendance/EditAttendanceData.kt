/*
 * Holds a count, an optional list of untyped results and a success flag.
 */
package com.renrirel.knownuggetssdk.modelClasses.editShiftAttendance

data class EditAttendanceData(
    var count: Long=0,
    var results: java.util.ArrayList<Any?>? = null,
    var success: Boolean=false,
)
