/*
 * Holds one day view entry as a parcelable data class; default values on every parameter give it
 * the no-argument constructor that snapshot.getValue needs, and var fields are filled in after
 * loading.
 */
package com.renrirel.knownuggetssdk.views.dayview

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DayViewFeed(
    var key: String = "",
    var role: String = "",
    val expAt: Long = 0,
    val Id: String = "",
    val locId: String = "",
    val loc: String = "",
    val name: String = "",
    var remAt: Long = 0,
    var respAt: Long = 0,
    var respId: String = "",
    var respUId: String = "",
    var respUsr: String = "",
    var currentDay: Long = 0
) : Parcelable
