/*
 * Holds one quiz card's progress figures in mutable fields; equality and hashing rest on cardId
 * alone, so the two stay consistent.
 */
package com.renrirel.knownuggetssdk.modelClasses.lmsCallback

class QuizCardInfo {
    var cardId: String? = null
    var cardName: String? = null
    var quizStatus: String? = null
    /**
     * Counts default to -1, so an unset value differs from a real zero.
     */
    var noOfQuestion = -1
    var passingThresholdPercentage = -1
    var noOfAttemptsMade = -1
    var noOfQuestionAnswered = -1
    var noOfCorrectAnswer = -1

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val quizCardInfo = other as QuizCardInfo
        // Only cardId is compared: matching ids, including both null, make objects equal
        // regardless of counts.
        return if (cardId != quizCardInfo.cardId) false else true
    }

    override fun hashCode(): Int {
        return cardId?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "cardId: $cardId cardName: $cardName noOfQuestion: $noOfQuestion passingPercentage: $passingThresholdPercentage noOfAttemptsMade: $noOfAttemptsMade noOfQuestionAnswered: $noOfQuestionAnswered noOfCorrectAnswer: $noOfCorrectAnswer quizStatus: $quizStatus"
    }
}
