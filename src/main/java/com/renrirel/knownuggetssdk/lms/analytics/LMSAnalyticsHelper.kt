/*
 * Writes LMS learner events (open, card start and end, consume, received, created, quiz and survey
 * answers) as push records under two request nodes of the SDK's own Firebase app. Most events
 * share one envelope: user uid, organization, platform, device time, server time and shareId, plus
 * event-specific fields. The language is read from preferences under a "<shareId>||<targetId>"
 * key. Course completion is different: it reads the course's feed entry first and hands the
 * batched write to CourseConsumeListener. That listener in turn calls showGamificationToast, which
 * debounces through the shared timer.
 */
package com.renrirel.knownuggetssdk.lms.analytics

import android.content.Context
import android.util.Log
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Timer

class LMSAnalyticsHelper {
    companion object {
        /**
         * The shared timer for the toast debounce. Only the most recent schedule survives.
         */
        var debounceTimer: Timer? = null

        var uid: String = "foo"

        /**
         * The database comes from the SDK's own FirebaseApp instance, not the default app. All
         * event types except quiz and survey are pushed here.
         */
        internal fun getAnalyticsFbRef(context: Context): DatabaseReference {
            val newApp = KnowNuggetsSDK.getInstance().getAppInstance(context)
            return FirebaseDatabase.getInstance(newApp).reference.child("LMSAnalyticRequests")
        }

        /**
         * Quiz answers and survey responses go to this separate node.
         */
        private fun getQuizAnalyticsFbRef(context: Context): DatabaseReference {
            val newApp = KnowNuggetsSDK.getInstance().getAppInstance(context)
            return FirebaseDatabase.getInstance(newApp).reference.child("LMSQuizResponseRequests")
        }

        /**
         * `isStart` picks "started" or "ended". A `progSec` of -1 means "not given" and is sent as
         * null.
         */
        fun raiseCardAnalytics(
            context: Context,
            journeyId: String?,
            courseId: String?,
            moduleId: String?,
            shareId: String?,
            sessionId: String?,
            currentCardId: String?,
            previousCardId: String?,
            isStart: Boolean = true,
            progSec: Long = -1L
        ) {

            // Nothing is recorded without a course id, so events for a journey alone are dropped
            // here.
            if (!courseId.isNullOrEmpty()) {
                val organization = DataUtils.getOrganization(context)
                // `dt` is the device time in milliseconds. `st` is a placeholder that the server
                // replaces with its own time. A null shareId is sent as "no_share_id".
                val dataMap = mapOf(
                    "uuid" to Helper.getUserUid(context),
                    "orgId" to organization,
                    "platform" to "android",
                    "dt" to Calendar.getInstance().timeInMillis,
                    "st" to ServerValue.TIMESTAMP,
                    "shareId" to (shareId ?: "no_share_id"),
                    "journeyId" to if (!journeyId.isNullOrBlank()) journeyId else null,
                    "courseId" to courseId.ifBlank { null },
                    "moduleId" to if (!moduleId.isNullOrBlank()) moduleId else null,
                    "cardId" to currentCardId,
                    "prevCardId" to if (!previousCardId.isNullOrEmpty()) previousCardId else null,
                    "type" to if (isStart) "started" else "ended",
                    "progSec" to (if (progSec == -1L) null else progSec),
                    "sessionId" to sessionId,
                    "lang" to SharePrefUtils.getString(
                        context,
                        "KN_PREF",
                        "$shareId||${journeyId.takeIf { !it.isNullOrEmpty() } ?: if (courseId.isEmpty()) "" else courseId}",
                        ""
                    )
                )
                Log.d("lmsAnalytics", "raiseCardAnalytics() $dataMap")
                // Every push creates a new child, so repeated calls add records rather than
                // overwrite.
                getAnalyticsFbRef(context).push().setValue(dataMap)
            }
        }

        fun raiseConsumeAnalytics(
            context: Context,
            journeyId: String?,
            courseId: String?,
            moduleId: String?,
            cardId: String?,
            shareId: String?,
            sessionId: String?
        ) {
            // The target is the journey when it is non-empty, else the course. Journey "J1" with
            // course "C1" gives "J1". An empty or null journey with course "C1" gives "C1". Both
            // missing gives "".
            val targetId = journeyId?.takeIf { it.isNotEmpty() } ?: courseId.orEmpty()
            val organization = DataUtils.getOrganization(context)
            val dataMap = mapOf(
                "uuid" to Helper.getUserUid(context),
                "orgId" to organization,
                "platform" to "android",
                "dt" to Calendar.getInstance().timeInMillis,
                "st" to ServerValue.TIMESTAMP,
                "shareId" to (shareId ?: "no_share_id"),
                "journeyId" to journeyId?.takeIf { it.isNotEmpty() },
                "courseId" to courseId?.takeIf { it.isNotEmpty() },
                "moduleId" to moduleId?.takeIf { it.isNotEmpty() },
                "cardId" to cardId,
                "type" to "consumed",
                "sessionId" to sessionId,
                "lang" to SharePrefUtils.getString(
                    context,
                    "KN_PREF",
                    "$shareId||$targetId",
                    ""
                )
            )
            Log.d("lmsAnalytics", "raiseConsumeAnalytics() $dataMap")
            getAnalyticsFbRef(context).push().setValue(dataMap)
        }

        /**
         * The call order is: compute the payload, attach a one-shot read on the feed's shareId,
         * then let CourseConsumeListener write everything in one batch.
         */
        fun raiseCourseConsumedAnalytics(
            context: Context,
            journeyId: String?,
            courseId: String,
            shareId: String?,
            sessionId: String?
        ) {
            // This is the same journey-then-course choice as in the other methods.
            val targetId = when {
                !journeyId.isNullOrEmpty() -> journeyId
                courseId.isNotEmpty() -> courseId
                else -> ""
            }

            // Unauthenticated users get no completion record and no feed change.
            if (!Helper.isAuthenticated(context)) return

            // The pass/fail flag is read from the shared LMSCourseAnalytics instance, so it
            // reflects whatever that state holds at call time.
            val courseStatus =
                if (LMSCourseAnalytics.getInstance().courseFailed) "failed" else "passed"
            val organization = DataUtils.getOrganization(context)
            // Journeys are always reported as "completed". A standalone course reports "passed" or
            // "failed". This value is also what the listener writes as courseStatus in
            // completedFeed.
            val analyticsRawProgress = if (!journeyId.isNullOrEmpty()) "completed" else courseStatus

            // courseId is only included when there is no journey, so a record names one target,
            // never both. No "lang" field is included here.
            val analyticsData = mapOf(
                "uuid" to Helper.getUserUid(context),
                "orgId" to organization,
                "platform" to "android",
                "dt" to Calendar.getInstance().timeInMillis,
                "st" to ServerValue.TIMESTAMP,
                "shareId" to (shareId ?: "no_share_id"),
                "journeyId" to journeyId?.takeIf { it.isNotEmpty() },
                "courseId" to if (journeyId.isNullOrEmpty() && courseId.isNotEmpty()) courseId else null,
                "type" to "consumed",
                "courseStatus" to analyticsRawProgress,
                "sessionId" to sessionId,

                )
            Log.d("lmsAnalytics", "raiseCourseConsumedAnalytics() $analyticsData")

            // Feed entries are keyed by the journey id for journeys and by the course id
            // otherwise.
            val courseNodeKey = if (!journeyId.isNullOrEmpty()) journeyId else courseId
            val database = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
            val rootRef = database.reference
            val userFeedCourseRef = rootRef
                .child("clientOrganizations")
                .child(organization)
                .child("userFeed")
                .child(Helper.getUserUid(context))
                .child("courses")
                .child(courseNodeKey ?: courseId)


            // This reads the feed entry's shareId once, and the listener's callback does the
            // writes. The listener gets the root reference because its update keys are absolute
            // paths.
            userFeedCourseRef.child("shareId").addListenerForSingleValueEvent(  CourseConsumeListener(context,shareId,targetId,analyticsRawProgress,analyticsData,courseNodeKey,organization,Helper.getUserUid(context),rootRef, courseId,journeyId))

        }

        fun raiseModuleConsumeAnalytics(
            context: Context,
            journeyId: String?,
            courseId: String?,
            moduleId: String?,
            shareId: String?,
            sessionId: String?
        ) {
            // This is the consume event for a whole module. Unlike raiseConsumeAnalytics, it has
            // no cardId.
            val targetId = journeyId?.takeIf { it.isNotEmpty() } ?: courseId.orEmpty()
            val organization = DataUtils.getOrganization(context)
            val dataMap = mapOf(
                "uuid" to Helper.getUserUid(context),
                "orgId" to organization,
                "platform" to "android",
                "dt" to Calendar.getInstance().timeInMillis,
                "st" to ServerValue.TIMESTAMP,
                "shareId" to (shareId ?: "no_share_id"),
                "journeyId" to journeyId?.takeIf { it.isNotEmpty() },
                "courseId" to courseId?.takeIf { it.isNotEmpty() },
                "moduleId" to moduleId?.takeIf { it.isNotEmpty() },
                "type" to "consumed",
                "sessionId" to sessionId,
                "lang" to SharePrefUtils.getString(
                    context,
                    "KN_PREF",
                    "$shareId||$targetId",
                    ""
                )
            )
            Log.d("lmsAnalytics", "raiseModuleConsumeAnalytics() $dataMap")
            getAnalyticsFbRef(context).push().setValue(dataMap)
        }

        fun raiseOpenAnalytics(
            context: Context,
            journeyId: String?,
            courseId: String?,
            moduleId: String?,
            shareId: String?,
            sessionId: String?
        ) {
            // This records an "open" event with the same fields as a module consume.
            val targetId = journeyId?.takeIf { it.isNotEmpty() } ?: courseId.orEmpty()
            val organization = DataUtils.getOrganization(context)
            val dataMap = mapOf(
                "uuid" to Helper.getUserUid(context),
                "orgId" to organization,
                "platform" to "android",
                "dt" to Calendar.getInstance().timeInMillis,
                "st" to ServerValue.TIMESTAMP,
                "shareId" to (shareId ?: "no_share_id"),
                "journeyId" to journeyId?.takeIf { it.isNotEmpty() },
                "courseId" to courseId?.takeIf { it.isNotEmpty() },
                "moduleId" to moduleId?.takeIf { it.isNotEmpty() },
                "type" to "open",
                "sessionId" to sessionId,
                "lang" to SharePrefUtils.getString(
                    context,
                    "KN_PREF",
                    "$shareId||$targetId",
                    ""
                )
            )
            Log.d("lmsAnalytics", "raiseConsumeAnalytics() $dataMap")
            getAnalyticsFbRef(context).push().setValue(dataMap)
        }

        /**
         * `userId` defaults to the signed-in user at call time. Callers can pass another uid to
         * record receipt for that user.
         */
        fun raiseReceivedAnalytics(
            context: Context,
            journeyId: String?,
            courseId: String?,
            shareId: String?,
            userId: String = Helper.getUserUid(context)
        ) {
            val organization = DataUtils.getOrganization(context)
            // Blank journey or course ids are sent as null here, whereas most other methods only
            // null out empty strings.
            val dataMap = mapOf(
                "uuid" to userId,
                "orgId" to organization,
                "platform" to "android",
                "dt" to Calendar.getInstance().timeInMillis,
                "st" to ServerValue.TIMESTAMP,
                "shareId" to (shareId ?: "no_share_id"),
                "type" to "received",
                "journeyId" to if (!journeyId.isNullOrBlank()) journeyId else null,
                "courseId" to courseId?.takeIf { it.isNotBlank() },
            )
            Log.d("lmsAnalytics", "raiseReceivedAnalytics() $dataMap")
            getAnalyticsFbRef(context).push().setValue(dataMap)
        }

        //Course created from within the app.
        fun raiseNewCourseCreateAnalytics(context: Context, courseId: String?, shareId: String?) {
            // There is no journey, module or language field. `isFromMobile` marks the record as
            // coming from this client.
            val organization = DataUtils.getOrganization(context)
            val dataMap = mapOf(
                "uuid" to Helper.getUserUid(context),
                "orgId" to organization,
                "platform" to "android",
                "isFromMobile" to true,
                "dt" to Calendar.getInstance().timeInMillis,
                "st" to ServerValue.TIMESTAMP,
                "shareId" to (shareId ?: "no_share_id"),
                "type" to "created",
                "courseId" to courseId?.takeIf { it.isNotBlank() },
            )
            Log.d("lmsAnalytics", "raiseNewCourseCreateAnalytics() $dataMap")
            getAnalyticsFbRef(context).push().setValue(dataMap)
        }

        fun raiseQuizAnalytics(
            context: Context,
            journeyId: String?,
            courseId: String?,
            moduleId: String?,
            cardId: String?,
            shareId: String?,
            sessionId: String?,
            quizData: HashMap<String, Any>,
            attempts: Long
        ) {
            val organization = DataUtils.getOrganization(context)
            // Quiz answers are only recorded with an authenticated, loaded user. Otherwise the
            // call does nothing.
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {
                val dataMap = mapOf(
                    "uuid" to Helper.getUserUid(context),
                    "orgId" to organization,
                    "platform" to "android",
                    "dt" to Calendar.getInstance().timeInMillis,
                    "st" to ServerValue.TIMESTAMP,
                    "shareId" to (shareId ?: "no_share_id"),
                    "journeyId" to journeyId?.takeIf { it.isNotEmpty() },
                    "courseId" to courseId?.takeIf { it.isNotEmpty() },
                    "moduleId" to moduleId?.takeIf { it.isNotEmpty() },
                    "data" to quizData,
                    "cardId" to cardId,
                    "type" to "answer",
                    "sessionId" to sessionId,
                    "attempt" to attempts
                )
                Log.d("lmsAnalytics", "raiseQuizAnalytics() $dataMap")
                getQuizAnalyticsFbRef(context).push().setValue(dataMap)
            }
        }

        /**
         * The survey responses list is stored under "data" with type "survey", in the same node as
         * quiz answers. It is written without the authentication check that quiz answers have.
         */
        fun raiseSurveyAnalytics(
            context: Context,
            journeyId: String?,
            courseId: String?,
            moduleId: String?,
            cardId: String?,
            shareId: String?,
            sessionId: String?,
            quizData: ArrayList<HashMap<String, Any?>>
        ) {
            val organization = DataUtils.getOrganization(context)
            val dataMap = mapOf(
                "uuid" to Helper.getUserUid(context),
                "orgId" to organization,
                "platform" to "android",
                "dt" to Calendar.getInstance().timeInMillis,
                "st" to ServerValue.TIMESTAMP,
                "shareId" to (shareId ?: "no_share_id"),
                "journeyId" to journeyId?.takeIf { it.isNotEmpty() },
                "courseId" to courseId?.takeIf { it.isNotEmpty() },
                "moduleId" to moduleId?.takeIf { it.isNotEmpty() },
                "data" to quizData,
                "cardId" to cardId,
                "type" to "survey",
                "sessionId" to sessionId,
            )
            Log.d("lmsAnalytics", "raiseQuizAnalytics() $dataMap")
            getQuizAnalyticsFbRef(context).push().setValue(dataMap)
        }

        internal fun showGamificationToast(context: Context, courseId: String?, journeyId: String?) {
            var text = ""
            val nugget =   Nugget()
            nugget.classificationType = "courses"
            if (!journeyId.isNullOrEmpty()) {
                nugget.key = journeyId
                nugget.type ="level-4"
                text = "for consuming the Learning Journey"
            } else if (!courseId.isNullOrEmpty()) {
                nugget.key = courseId
                nugget.type ="level-3"
                text = "for consuming the course"
            }

            // Debounce logic to prevent multiple rapid executions
            debounceTimer?.cancel()  // Cancel previous execution if it exists
            // Calling cancel() first stops the previous timer's pending task and thread. So if
            // calls come within the 1000 ms delay, only the last one shows a toast. For example,
            // three calls 200 ms apart produce a single toast 1 s after the third call.
            debounceTimer = Timer()  // New timer instance for every call

            // Post after a 1 second delay to avoid multiple firings
            debounceTimer?.schedule(
                GamificationToastTask(
                    context,
                    nugget,
                    text,
                    "completed"
                ), 1000
            )
        }


    }

}
