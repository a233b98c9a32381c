/*
 * Writes a signed-in learner's LMS progress to Firebase Realtime Database under
 * clientOrganizations/<organization>/progressLMS/<user uid>. Each helper returns early when
 * Helper.getUser gives null and does nothing when a required id is null or empty. Card and module
 * completion store a device-clock consumedAt, and the quiz helper marks a card failed. Video
 * pauses store a watched-position record, and resetProgress clears a course's progress. Writes are
 * started without waiting on their Tasks, so callers get no success or failure signal.
 */
package com.renrirel.knownuggetssdk.lms.fbUtils

import android.content.Context
import android.util.Log

import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils

abstract class CardFbHelper {
    companion object {
        /**
         * Stores the device time in milliseconds at
         * <courseId>/<moduleId>/cardProgress/<cardId>/consumedAt and overwrites any earlier value,
         * so repeated calls keep the latest consumption time.
         */
        fun consumeCard(context: Context?, courseId: String?, moduleId: String?, cardId: String?) {
            if (Helper.getUser(context) == null) {
                return
            }
            val organization = DataUtils.getOrganization(context)
            if (moduleId != null && courseId != null && cardId != null && moduleId.isNotEmpty() && courseId.isNotEmpty() && cardId.isNotEmpty()) {
                // Uses the Firebase app returned by getAppInstance rather than the default app.
                // The write is not awaited, so the log below runs before it is confirmed.
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("clientOrganizations")
                    .child(organization)
                    .child("progressLMS")
                    .child(Helper.getUserUid(context))
                    .child(courseId)
                    .child(moduleId)
                    .child("cardProgress")
                    .child(cardId)
                    .child("consumedAt")
                    .setValue(System.currentTimeMillis())

                Log.d("progressLMS", "consumedAt updated $cardId")
            }
        }

        /**
         * Same as consumeCard but one level up: the timestamp lands at
         * <courseId>/<moduleId>/consumedAt, beside the module's cardProgress node, and only course
         * and module ids are needed.
         */
        fun consumeModule(context: Context?, courseId: String?, moduleId: String?, isJourney: Boolean = false) {
            if (Helper.getUser(context) == null) {
                return
            }

            val organization = DataUtils.getOrganization(context)
            if (moduleId != null && courseId != null && moduleId.isNotEmpty() && courseId.isNotEmpty()) {

                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("clientOrganizations")
                    .child(organization)
                    .child("progressLMS")
                    .child(Helper.getUserUid(context))
                    .child(courseId)
                    .child(moduleId)
                    .child("consumedAt")
                    .setValue(System.currentTimeMillis())


            }
        }

        /**
         * Logs before any check. For a signed-in user, it can zero finishedCount on the userFeed
         * course entry keyed by detailId, then it deletes the whole course subtree from both
         * progressLMS and progressQuizLMS.
         */
        fun resetProgress(
            context: Context?,
            detailId: String,
            courseId: String?,
            resetFinishCount: Boolean = true,
            isCompleted: Boolean = false
        ) {
            Log.d("resetProgress", "detailId $detailId courseId $courseId")
            if (Helper.getUser(context) == null) {
                return
            }
            val organization = DataUtils.getOrganization(context)

            // Nothing is reset, not even finishedCount, unless detailId is non-empty and courseId
            // is non-null and non-empty.
            if (detailId.isEmpty() || courseId == null || courseId.isEmpty() || courseId.isEmpty()) {
                return
            }

            if (resetFinishCount) {
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("clientOrganizations")
                    .child(organization).child("userFeed")
                    .child(Helper.getUserUid(context))
                    .child("courses").child(detailId)
                    .updateChildren(mapOf("finishedCount" to 0))
            }

            // Removing the course node drops every module's consumedAt along with all card
            // progress and quiz status under it.
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                .child("clientOrganizations")
                .child(organization)
                .child("progressLMS")
                .child(Helper.getUserUid(context))
                .child(courseId)
                .removeValue()

            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                .child("clientOrganizations")
                .child(organization)
                .child("progressQuizLMS")
                .child(Helper.getUserUid(context))
                .child(courseId)
                .removeValue()
        }

        /**
         * Always writes the literal "failed" to the card's quizStatus; no other status value is
         * written from here.
         */
        fun updateQuizStatus(context: Context?, courseId: String?, moduleId: String?, cardId: String?) {
            if (Helper.getUser(context) == null) {
                return
            }

            val organization = DataUtils.getOrganization(context)
            if (moduleId != null && courseId != null && cardId != null && moduleId.isNotEmpty() && courseId.isNotEmpty() && cardId.isNotEmpty()) {
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("clientOrganizations")
                    .child(organization)
                    .child("progressLMS")
                    .child(Helper.getUserUid(context))
                    .child(courseId)
                    .child(moduleId)
                    .child("cardProgress")
                    .child(cardId)
                    .child("quizStatus")
                    .setValue("failed")

                Log.d("progressLMS", "quizStatus updated $cardId")
            }
        }

        fun updateVideoPausedTime(
            context: Context?,
            journeyId: String?,
            courseId: String?,
            shareId: String?,
            moduleId: String?,
            cardId: String?,
            pausedTime: Long,
            videoFileName: String
        ) {
            if (Helper.getUser(context) == null) {
                return
            }

            val organization = DataUtils.getOrganization(context)
            if (moduleId == null || moduleId.isEmpty() || courseId == null || courseId.isEmpty() || cardId == null || cardId.isEmpty() || shareId == null
                || shareId.isEmpty()
            ) {
                return
            }

            // child() treats slashes as path separators, so colName adds nested levels. With
            // journeyId j1, shareId s1 and courseId c1 the path is <uid>/j1/s1/c1/<moduleId>. With
            // no journey it is <uid>/c1/s1/<moduleId>, which differs from the course-first paths
            // used by the other helpers.
            val colName = if (journeyId != null && journeyId.isNotEmpty()) "$journeyId/$shareId/$courseId" else "$courseId/$shareId"

            val videoProgress = hashMapOf<String, Any>()

            // ServerValue.TIMESTAMP is filled in by the database server on write, unlike the
            // device clock used for consumedAt.
            videoProgress["updatedAt"] = ServerValue.TIMESTAMP
            videoProgress["videoFileName"] = videoFileName
            videoProgress["watchedSeconds"] = pausedTime

            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                .child("clientOrganizations")
                .child(organization)
                .child("progressLMS")
                .child(Helper.getUserUid(context))
                .child(colName)
                .child(moduleId)
                .child("cardProgress")
                .child(cardId)
                .child("videoProgress")
                .apply {
                    // setValue replaces the whole videoProgress node, so only the latest pause is
                    // kept.
                    setValue(videoProgress)

                    Log.d("progressLMS", "video paused time updated $this")
                }
        }
    }
}
