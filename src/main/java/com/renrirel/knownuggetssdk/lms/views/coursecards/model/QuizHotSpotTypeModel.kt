/*
 * Holds an id, a reassignable list of coordinates and an optional marked coordinate.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.model

data class QuizHotSpotTypeModel(
    val id: Int,
    var coordinates: List<Coordinates>,
    var markedCoordinates: Coordinates?
)
