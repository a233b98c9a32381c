/*
 * Holds an id, question text, a mutable selected flag and a mutable AnswerType value.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.model

data class QuizMultiTypeModel(
    val id: Int,
    val questionText: String,
    var isSelected: Boolean,
    var isAnswer: AnswerType
)
