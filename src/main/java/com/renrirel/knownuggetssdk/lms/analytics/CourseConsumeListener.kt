/*
 * Records the end of a course or learning journey in the realtime database as one batch of writes.
 * The listener gets a one-shot read of the course's stored shareId in the user's feed, or that
 * read's cancellation. It then builds a single multi-path update keyed by absolute paths from the
 * root reference. The update logs the consume event, files the course under completedFeed, and
 * drops it from userFeed. A successful batch triggers the gamification toast, clears blocking
 * nuggets and may mark onboarding progress.
 */
package com.renrirel.knownuggetssdk.lms.analytics

import android.content.Context
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.onboarding.OnBoardingTransitionActivity
import com.renrirel.knownuggetssdk.onboarding.OnboardingRepository
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper
import java.util.Calendar

/**
 * All payload values arrive precomputed from the caller. The listener only adds the shareId it
 * reads and the timestamps. `reference` must be the database root, because every key in the update
 * map is a full path from the root.
 */
class CourseConsumeListener(
    private val context: Context,
    private val shareId: String?,
    private val targetId: String,
    private val courseStatus: String,
    private val consumeMap: Map<String, Any?>,
    private val key: String?,
    private val organization: String,
    private val userUid: String,
    private val reference: DatabaseReference,
    private val courseId: String,
    private val journeyId: String?
) : ValueEventListener {

    /**
     * `snapshot` holds the shareId child of the course's userFeed node. Its value is null when
     * that node does not exist.
     */
    override fun onDataChange(snapshot: DataSnapshot) {
        // If there is no authenticated user, nothing is written at all, not even the analytics
        // log.
        if (!Helper.isAuthenticated(context) || Helper.getUser(context) == null) {
            return
        }

        // Prefers the shareId stored in the feed over the one passed in. For example, stored "S9"
        // and passed "S1" gives "S9".
        val resolvedShareId = snapshot.value?.toString() ?: shareId
        // The language preference key is "<shareId>||<targetId>", for example "S9||J1". A null
        // shareId becomes the text "null" inside the template.
        val language = SharePrefUtils.getString(
            context,
            "KN_PREF",
            "$resolvedShareId||$targetId",
            ""
        )

        // `consumedAt` is the device clock. `createdAt` is filled in by the server when the write
        // lands.
        val completedCourseData = mapOf(
            "shareId" to resolvedShareId,
            "lang" to language,
            "courseStatus" to courseStatus,
            "consumedAt" to Calendar.getInstance().timeInMillis,
            "createdAt" to ServerValue.TIMESTAMP,
            "classificationType" to "courses"
        )

        val updates = mutableMapOf<String, Any?>()

        // 1️⃣ Push analytics log
        val analyticsRef = LMSAnalyticsHelper.getAnalyticsFbRef(context).push()
        // push() only creates a unique key locally. Storing its path string here lets the
        // analytics record commit atomically with the feed changes.
        updates[analyticsRef.path.toString()] = consumeMap

        // 2️⃣ Move to completedFeed (if a course node key exists)
        if (!key.isNullOrEmpty()) {
            val completedCoursePath =
                "clientOrganizations/$organization/completedFeed/$userUid/courses/$key"
            updates[completedCoursePath] = completedCourseData
        }

        // 3️⃣ Remove from userFeed if it still holds the course
        if (!key.isNullOrEmpty() && snapshot.value != null) {
            // The course is only removed when the read found a shareId there. That presence is
            // used as the sign that the course is still in userFeed.
            val userFeedCoursePath =
                "clientOrganizations/$organization/userFeed/$userUid/courses/$key"
            // A null value in updateChildren deletes that node.
            updates[userFeedCoursePath] = null
        }

        // 4️⃣ Perform batch update
        reference.updateChildren(updates)
            .addOnSuccessListener{
                // Success runs only after the whole batch commits, so follow-up work never sees a
                // partial update.
                onBatchSuccess(context, courseId, journeyId, key, targetId, it)
            }
            .addOnFailureListener {
                logBatchFailure(it)
            }
    }

    /**
     * Runs when the shareId read fails. It rebuilds the same batch from the constructor's shareId.
     * The userFeed removal is not gated on a read value here, because there is none.
     */
    override fun onCancelled(error: DatabaseError) {
        try {
            if (!Helper.isAuthenticated(context) || Helper.getUser(context) == null) {
                return
            }


            val language = SharePrefUtils.getString(
                context,
                "KN_PREF",
                "$shareId||$targetId",
                ""
            )

            val completedCourseData = mapOf(
                "shareId" to shareId,
                "lang" to language,
                "courseStatus" to courseStatus,
                "consumedAt" to Calendar.getInstance().timeInMillis,
                "createdAt" to ServerValue.TIMESTAMP,
                "classificationType" to "courses"
            )

            val updates = mutableMapOf<String, Any?>()

            // Log analytics
            val analyticsRef = LMSAnalyticsHelper.getAnalyticsFbRef(context).push()
            updates[analyticsRef.path.toString()] = consumeMap

            // Move to completedFeed
            if (!key.isNullOrEmpty()) {
                val completedCoursePath =
                    "clientOrganizations/$organization/completedFeed/$userUid/courses/$key"
                updates[completedCoursePath] = completedCourseData
            }

            // Remove from userFeed
            if (!key.isNullOrEmpty()) {
                val userFeedCoursePath =
                    "clientOrganizations/$organization/userFeed/$userUid/courses/$key"
                updates[userFeedCoursePath] = null
            }

            // Batch update
            reference.updateChildren(updates)
                .addOnFailureListener {
                    // Unlike onDataChange, success here is not followed by the toast,
                    // blocking-nugget or onboarding steps.
                    Log.e("lmsAnalytics", "Fallback batch update failed: ${it.message}")
                }

        } catch (e: Exception) {
            // Exceptions thrown while building or starting the batch are printed rather than
            // propagated into the database callback.
            e.printStackTrace()
        }
    }


    /**
     * Post-commit side effects. Each one uses the values captured by the listener.
     */
    private fun onBatchSuccess(context: Context, courseId: String, journeyId: String?, key: String?, targetId: String, void: Void?) {
        Log.d("lmsAnalytics", "Batch update successful")

        LMSAnalyticsHelper.showGamificationToast(
            context,
            courseId,
            journeyId
        )

        if (!key.isNullOrEmpty()) {
            // Blocking-nugget cleanup uses targetId, which is the journey id when there is one,
            // otherwise the course id.
            BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(context, targetId)
        }

        // Onboarding status is only updated while onboarding is live. It is keyed by the course
        // node key, falling back to courseId.
        if (OnBoardingTransitionActivity.onBoardingOnLive) {
            val onBoardingRepository = OnboardingRepository()
            onBoardingRepository.updateStatus(
                key ?: courseId,
                context,
                "completed"
            )
        }
    }

    private fun logBatchFailure(error: Exception) {
        Log.e("lmsAnalytics", "Batch update failed: ${error.message}")
    }
}
