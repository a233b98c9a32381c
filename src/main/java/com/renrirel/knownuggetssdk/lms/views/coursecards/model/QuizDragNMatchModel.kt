/*
 * Describes one drag-and-match item, with text or image, its matched source, answer state and
 * optional coordinates.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.model

data class QuizDragNMatchModel(
    val id: String,
    val text: String?,
    val imageUrl: String?,
    val isSource: Boolean,
    var sourceValue: QuizDragNMatchModel?,
    var answerType: AnswerType,
    var isAnswered: Boolean,
    var coordinates: FloatArray?,
    val withPair: Boolean

)
