/*
 * Turns a LMSCourseAnalytics into the smaller payload used for internal callbacks. transfer builds
 * a new object and never reads its receiver's fields, so it can be called on any instance. It
 * copies a subset of the fields, maps the course status through resolveCourseStatus, and converts
 * each quiz card with the private transfer overload. orgId, st, dt, platform and type are never
 * set by transfer, so they keep their defaults.
 */
package com.renrirel.knownuggetssdk.modelClasses.lmsCallback

/*
    Internal callback analytics built from an LMSCourseAnalytics instance via transfer().
 */
class LMSCourseInternalAnalytics {
    var knUserId: String? = null
    var courseId: String? = null
    var journeyId: String? = null
    var totalCards: Int = -1
    var languageSelected: String? = null
    var courseStatus: String? = null
    var totalCardsConsumed: Int = -1
    var orgId: String = ""
    var shareId: String? = ""
    var sessionId: String? = null
    /**
     * Unlike dt, st is typed Any? while starting as a Long. Nothing here assigns either one.
     */
    var st: Any? = -1L
    var dt: Long? = -1
    var sessionStartTime: Long? = -1
    var sessionEndTime: Long? = -1
    var cardsCompletedInCurrentSession: Int = 0
    var quizCards: ArrayList<QuizCardInternalInfo> = ArrayList()
    /**
     * platform and type are fixed values; every object built here carries "android" and
     * "callback".
     */
    var platform: String = "android"
    var type: String = "callback"

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("CourseId: $courseId \n")
        sb.append("JID: $journeyId \n")
        sb.append("knUserId: $knUserId \n")
        sb.append("TotalCards: $totalCards \n")
        sb.append("LangSelected: $languageSelected \n")
        sb.append("CourseStatus: $courseStatus \n")
        sb.append("TotalCardsConsumed $totalCardsConsumed \n")
        sb.append(" orgId $orgId \n")
        sb.append("shareId $shareId \n")
        sb.append("sessionId $sessionId \n")
        sb.append("st $st \n")
        sb.append("dt $dt \n")
        sb.append("sessionStartTime $sessionStartTime \n")
        sb.append("sessionEndTime $sessionEndTime \n")
        sb.append("cardsCompletedInCurSess $cardsCompletedInCurrentSession \n")
        sb.append("quizCards $quizCards \n")
        sb.append("platform $platform")

        return sb.toString()
    }

    /**
     * Values are read once, at call time, so later changes to the source do not show up in the
     * result. The quiz list and its items are new objects, so changing them does not affect the
     * source.
     */
    fun transfer(lmsCourseAnalytics: LMSCourseAnalytics): LMSCourseInternalAnalytics {
        val lmsCourseInternalAnalytics = LMSCourseInternalAnalytics()
        lmsCourseInternalAnalytics.knUserId = lmsCourseAnalytics.knUserId
        lmsCourseInternalAnalytics.courseId = lmsCourseAnalytics.courseId
        lmsCourseInternalAnalytics.shareId = lmsCourseAnalytics.internalShareID
        lmsCourseInternalAnalytics.journeyId = lmsCourseAnalytics.journeyId
        lmsCourseInternalAnalytics.totalCards = lmsCourseAnalytics.totalCards
        lmsCourseInternalAnalytics.languageSelected = lmsCourseAnalytics.languageSelected
        // Example: courseFailed = true with courseStatus "completed" gives "failed", because the
        // failure check comes first.
        lmsCourseInternalAnalytics.courseStatus = resolveCourseStatus(lmsCourseAnalytics)
        lmsCourseInternalAnalytics.totalCardsConsumed = lmsCourseAnalytics.totalCardsConsumed
        lmsCourseInternalAnalytics.sessionId = lmsCourseAnalytics.sessionId
        lmsCourseInternalAnalytics.sessionStartTime = lmsCourseAnalytics.sessionStartTime
        lmsCourseInternalAnalytics.sessionEndTime = lmsCourseAnalytics.sessionEndTime
        lmsCourseInternalAnalytics.cardsCompletedInCurrentSession =
            lmsCourseAnalytics.cardsCompletedInCurrentSession
        lmsCourseInternalAnalytics.quizCards = transfer(lmsCourseAnalytics.quizCards)
        return lmsCourseInternalAnalytics
    }

    // A failed course reports "failed"; a completed one reports "passed".
    private fun resolveCourseStatus(lmsCourseAnalytics: LMSCourseAnalytics): String? {

        // Kotlin's equals on a nullable String returns false for null, so a null status falls
        // through and stays null. The match is case-sensitive, so "Completed" passes through
        // unchanged.
        return if (lmsCourseAnalytics.courseFailed) {
            ("failed")
        } else if (lmsCourseAnalytics.courseStatus.equals("completed")) {
            ("passed")
        } else {
            lmsCourseAnalytics.courseStatus
        }
    }

    /**
     * This overload is picked by its parameter type. It keeps the input order, and an empty list
     * gives an empty list.
     */
    private fun transfer(quizCardInfo: ArrayList<QuizCardInfo>): ArrayList<QuizCardInternalInfo> {
        val quizCardInternalInfoList: ArrayList<QuizCardInternalInfo> = ArrayList()
        for (quiz in quizCardInfo) {
            val quizCard = QuizCardInternalInfo()
            quizCard.cardId = quiz.cardId
            quizCard.noOfAttemptsMade = quiz.noOfAttemptsMade
            quizCard.quizStatus = quiz.quizStatus
            quizCard.noOfQuestionAnswered = quiz.noOfQuestionAnswered
            quizCard.noOfCorrectAnswer = quiz.noOfCorrectAnswer
            quizCardInternalInfoList.add(quizCard)
        }
        return quizCardInternalInfoList
    }

    /**
     * Every instance that transfer creates overwrites all five -1 or null defaults with the source
     * quiz card's values.
     */
    class QuizCardInternalInfo {
        var cardId: String? = null
        var noOfAttemptsMade: Int = -1
        var quizStatus: String? = null
        var noOfQuestionAnswered: Int = -1
        var noOfCorrectAnswer: Int = -1
    }
}
