/*
 * Outcome of an answer: none given, correct or wrong.
 */
package com.renrirel.knownuggetssdk.lms.views.coursecards.model

enum class AnswerType {
    NO_ANSWER,
    CORRECT,
    WRONG
}
