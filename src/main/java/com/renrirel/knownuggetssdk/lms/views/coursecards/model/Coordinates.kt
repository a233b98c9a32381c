/*
 * Holds an x/y position with its answer outcome and an optional answer id.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.model

data class Coordinates(
    var x: Float,
    var y: Float,
    var answerType: AnswerType,
    var answerID: Int?
)
