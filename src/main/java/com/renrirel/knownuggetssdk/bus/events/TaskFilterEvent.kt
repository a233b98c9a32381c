package com.renrirel.knownuggetssdk.bus.events

import androidx.core.util.Pair

/**
 *  Event for filter categories on the task tab
 */
class TaskFilterEvent {
    /**
     * All three text filters start empty; calendarSelection stays null until it is assigned.
     */
    var state:String  = ""
    var location: String = ""
    var source: String = ""

    var calendarSelection : Pair<Long, Long>? = null
}
