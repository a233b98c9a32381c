/*
 * Data holder carrying a user id, empty by default, and a reset flag that defaults to true.
 */
package com.renrirel.knownuggetssdk.bus.events

data class ShiftKioskEvent(
    var userId: String = "",
    var resetUserSelection: Boolean = true
)
