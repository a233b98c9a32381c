/*
 * Stores the analytics state of one course: details, card and lesson counts, the cards and quiz
 * cards seen, and the current session. Callers fill the fields directly; no method here computes
 * them. getInstance creates the shared object the first time it is needed and returns the same one
 * after that. LMSCourseInternalAnalytics.transfer reads this object to build the internal callback
 * payload.
 */
package com.renrirel.knownuggetssdk.modelClasses.lmsCallback

/*
    Course info holder covering the course, its cards, quiz cards and the current session.
    A single shared instance is handed out by getInstance() and dropped by clearInstance().
 */
class LMSCourseAnalytics {
    var userId: String? = null
    var courseId: String? = null
    var aliasId: String? = null
    var journeyId: String? = null
    var courseTitle: String? = null
    var courseDescription: String? = null
    /**
     * Counts start at -1 rather than 0, so a count that was never assigned can be told apart from
     * a real zero.
     */
    var totalCards: Int = -1
    var totalLesson: Int = -1
    var totalLessonConsumed: Int = -1
    var totalLessonCompletionPercentage: Float = 0F
    /**
     * This field and the two session timestamps are nullable but start at -1, not null.
     */
    var sharedAt: Long? = -1
    var languageSelected: String? = null
    var courseStatus: String? = null
    var totalCardsConsumed: Int = -1
    var totalCardsCompletionPercentage: Float = 0F
    var courseBannerUrl: String? = null
    var courseETA: Int = 0
    var isSequence = true
    var courseCallbackRaised: Boolean = false
    var cardsList: ArrayList<CardInfo> = ArrayList()
    var sessionId: String? = null
    var sessionStartTime: Long? = -1
    var sessionEndTime: Long? = -1
    var launchedFrom: String? = ""
    var cardsCompletedInCurrentSession: Int = 0
    var furthestCardViewed: CardInfo? = null
    var quizCards: ArrayList<QuizCardInfo> = ArrayList()
    /**
     * transfer copies knUserId and internalShareID into the internal payload. It does not carry
     * over userId or aliasId.
     */
    var knUserId: String? = null
    var internalShareID: String? = null
    /**
     * When this is true, resolveCourseStatus reports "failed" whatever courseStatus says.
     */
    var courseFailed: Boolean = false

    /**
     * Writes one field per line, but leaves out courseETA, courseCallbackRaised, knUserId,
     * internalShareID and courseFailed. The lists print each element through its own toString.
     */
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("userId: $userId \n")
        sb.append("CourseId: $courseId \n")
        sb.append("aliasId: $aliasId \n")
        sb.append("JID: $journeyId \n")
        sb.append("CourseTitle: $courseTitle \n")
        sb.append("courseDescription $courseDescription \n")
        sb.append(" TotalCards: $totalCards \n")
        sb.append("TotalLessons: $totalLesson \n")
        sb.append("TotalLessonsConsumed: $totalLessonConsumed \n")
        sb.append("TotalLessonsConsumedPercentage: $totalLessonCompletionPercentage \n")
        sb.append("SharedAt: $sharedAt \n")
        sb.append("LangSelected: $languageSelected \n")
        sb.append("CourseStatus: $courseStatus \n")
        sb.append("TotalCardsConsumed $totalCardsConsumed \n")
        sb.append(" TotalCardsCompletionPercentage $totalCardsCompletionPercentage \n")
        sb.append(" courseBannerUrl $courseBannerUrl \n")
        sb.append(" isSequence $isSequence \n")
        sb.append("cardsList $cardsList \n")
        sb.append("sessionId $sessionId \n")
        sb.append("sessionStartTime $sessionStartTime \n")
        sb.append("sessionEndTime $sessionEndTime \n")
        sb.append("launchedFrom $launchedFrom \n")
        sb.append("cardsCompletedInCurSess $cardsCompletedInCurrentSession \n")
        sb.append("furthestCardViewed $furthestCardViewed \n")
        sb.append("quizCards $quizCards")

        return sb.toString()
    }

    companion object {
        /**
         * Stays null until the first getInstance call, and is null again after clearInstance.
         */
        private var lmsCourseAnalyticsInstance: LMSCourseAnalytics? = null

        fun getInstance(): LMSCourseAnalytics {
            if (lmsCourseAnalyticsInstance == null) {
                lmsCourseAnalyticsInstance = LMSCourseAnalytics()
            }
            return lmsCourseAnalyticsInstance!!
        }

        /**
         * The next getInstance call builds a new object with every default. Callers that still
         * hold the old object keep its values.
         */
        fun clearInstance() {
            lmsCourseAnalyticsInstance = null
        }

    }
}
