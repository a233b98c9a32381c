@file:JvmName("QuizHotSpotTypeModelKt")

package com.renrirel.knownuggetssdk.lms.views.coursecards.model

// Ray casting: the point is inside when a horizontal ray from it crosses the polygon's edges an odd number of times
fun Coordinates.checkIsBounded(coordinates: List<Coordinates> ): Boolean {
    // An empty list skips the loop and returns false.
    val polyPoints = coordinates.size

    // j trails i by one and starts at the last vertex, so the closing edge is tested too.
    var j = polyPoints - 1
    var result = false
    for (i in 0 until polyPoints) {
        // Because && short-circuits, the division runs only for edges whose ends straddle y, so
        // their y values differ and the divisor is never zero.
        if ((coordinates[i].y > y) != (coordinates[j].y > y) && (x < (coordinates[j].x - coordinates[i].x) * (y - coordinates[i].y) / (coordinates[j].y - coordinates[i].y) + coordinates[i].x)) {
            result = !result
        }
        j = i
    }

    return result
}
