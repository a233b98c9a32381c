/*
 * Resolves a course alias to a course key, loads that course's details, then finds or creates the
 * signed-in user's record for the course in the Firebase Realtime Database and reports the merged
 * map through a callback. Control runs from fetchLMSCourseDetails to callCourseDetails to
 * fetchLMSCourseForUser. That step either returns the userFeed record, looks in completedFeed
 * through fetchLMSCompletedCourseForUser, or writes a new record with createLMSCourseForUser. The
 * course details and the restart flag sit in object-level fields that each fetch overwrites and
 * later asynchronous steps read. checkLMSCompletedCourse offers the completedFeed lookup alone as
 * a bolts Task.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseMainList

import android.content.Context
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong
import android.util.Log

import bolts.Task
import bolts.TaskCompletionSource

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.HelperFunctions
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper
import com.renrirel.knownuggetssdk.lms.views.CourseDbRef.CourseDBRefHelper
import com.renrirel.knownuggetssdk.lms.views.CourseLanguageSelection.LanguageSelectionView
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension

import java.util.Calendar
import java.util.HashMap

object LMSSingleCourseFBHelper {
    /**
     * A positive value under this key is copied into the course details as feedCreatedAt, and
     * validateFeed requires the key to be present.
     */
    const val CREATED_AT = "createdAt"
    /**
     * validateFeed also requires this key, and createLMSCourseForUser writes "courses" under it.
     */
    const val CLASSIFICATION_TYPE = "classificationType"

    /**
     * Details from the latest callCourseDetails call, with "key" added. They are merged into
     * successful results, and feedCreatedAt and shareId are written into them, so all calls share
     * and mutate one map.
     */
    var courseDetails: HashMap<String, Any>? = null
    /**
     * Read inside later database listeners. When true, a missing or invalid userFeed record leads
     * straight to creating a new one, skipping the completedFeed lookup.
     */
    var restartOnCompletion: Boolean = false

    /**
     *  get course Id using course alias Id
     *  get course details
     *  fetch the user's course record from the user feed. If it is missing or invalid and restart is true,
     *  a new record is created. Otherwise the user's completed courses are checked, and if the course
     *  is not found there a new record is created.
     *       callback with failure
     *       callback with success and isCompleted flag for a completed course
     *       callback with success for an existing or newly created record
     * @param context is SDK context
     * @param courseAliasId is url alias of course
     * @param restartOnCompletionFlag creates a new record instead of checking the completed courses
     * @param lMSCourseForUserFBCallback is callback of course data or failure
     */

    @JvmStatic
    fun fetchLMSCourseDetails(
        context: Context,
        courseAliasId: String,
        restartOnCompletionFlag: Boolean,
        lMSCourseForUserFBCallback: LMSCourseForUserFBCallback
    ) {
        // Stored before any asynchronous work so the listeners started by this call see this
        // call's flag.
        restartOnCompletion = restartOnCompletionFlag

        // first resolve the course key from the alias //
        LMSCourseFBHelper.getLmsCourseKey(context, courseAliasId)
            ?.continueWith { task: Task<String> ->
                if (!task.isFaulted && !task.isCancelled && task.result?.isNotEmpty() == true) {
                    callCourseDetails(context, task.result, lMSCourseForUserFBCallback)
                } else {
                    lMSCourseForUserFBCallback.onLMSCourseForUserFailed("Course details fetch failed")
                }
            }
    }

    /**
     * Public entry point for callers that already hold the course key, bypassing alias resolution.
     */
    @JvmStatic
    fun callCourseDetails(
        context: Context,
        courseId: String,
        lMSCourseForUserFBCallback: LMSCourseForUserFBCallback
    ) {
        LMSCourseFBHelper.getCourseDetails(
            context,
            courseId,
            object : LanguageSelectionView.CourseDetailListener {
                override fun onCourseDetailMap(courseDetail: HashMap<String, Any>) {

                    // add the course key to the course details
                    courseDetail.put("key", courseId)
                    // Must be set before fetchLMSCourseForUser runs, since its listeners merge
                    // this shared map into the result.
                    courseDetails = courseDetail
                    fetchLMSCourseForUser(context, courseId, lMSCourseForUserFBCallback)
                }

                override fun onCourseError() {
                    lMSCourseForUserFBCallback.onLMSCourseForUserFailed("Course details fetch failed")
                }
            })
    }

    /**
     * Reads completedFeed/<uid>/courses/<courseId> once. A missing or invalid record leads to
     * createLMSCourseForUser; a valid one is reported with isCompleted true after the course
     * details are merged in.
     */
    private fun fetchLMSCompletedCourseForUser(
        context: Context,
        courseId: String,
        lMSCourseForUserFBCallback: LMSCourseForUserFBCallback
    ) {
        val organizationKey = DataUtils.getOrganization(context)
        if (Helper.getUser(context) == null) {
            lMSCourseForUserFBCallback.onLMSCourseForUserFailed("Course completion, User object null")
            return
        }
        val userCompletedCourseRef =
            CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations")
                .child(organizationKey).child("completedFeed")
                .child(Helper.getUserUid(context)).child("courses")
                .child(courseId)

        // listen the changes on reference
        userCompletedCourseRef.keepSynced(true)
        userCompletedCourseRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                lMSCourseForUserFBCallback.onLMSCourseForUserFailed("Course completion failure")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Removed on the first delivery so the listener acts as a single read; otherwise
                // each later change would run this decision again.
                userCompletedCourseRef.removeEventListener(this)

                // Nothing was completed, so a fresh userFeed record is started.
                if (dataSnapshot.value == null) {
                    createLMSCourseForUser(context, courseId, lMSCourseForUserFBCallback)
                    return
                }

                val userCompletedLMSCourseDetails =
                    dataSnapshot.value as HashMap<String, Any>
                val tempCourseDetails = courseDetails
                if (tempCourseDetails != null) {
                    // The default -1 makes an absent value fail the check, so only a positive
                    // timestamp is copied as feedCreatedAt.
                    if (
                        userCompletedLMSCourseDetails.getLong(CREATED_AT, -1) > 0
                    ) {
                        tempCourseDetails["feedCreatedAt"] =
                            userCompletedLMSCourseDetails.getLong(CREATED_AT, -1)
                    }
                    // putAll lets course detail values overwrite record keys of the same name.
                    // Because validateFeed runs after this merge here, keys coming from the course
                    // details also count toward validity.
                    userCompletedLMSCourseDetails.putAll(tempCourseDetails)
                }
                if (validateFeed(userCompletedLMSCourseDetails)) {
                    lMSCourseForUserFBCallback.onLMSCourseForUserSuccess(
                        userCompletedLMSCourseDetails,
                        true
                    )
                } else {
                    createLMSCourseForUser(context, courseId, lMSCourseForUserFBCallback)
                }
            }
        })
    }

    /**
     * Reads userFeed/<uid>/courses/<courseId>. A valid record is reported with isCompleted false.
     * A missing or invalid one goes to createLMSCourseForUser when restartOnCompletion is true,
     * otherwise to the completedFeed lookup.
     */
    private fun fetchLMSCourseForUser(
        context: Context,
        courseId: String,
        lMSCourseForUserFBCallback: LMSCourseForUserFBCallback
    ) {
        val organizationKey = DataUtils.getOrganization(context)
        if (Helper.getUser(context) == null) {
            lMSCourseForUserFBCallback.onLMSCourseForUserFailed("User Feed fetch, User Object null")
            return
        }
        val userCourseRef =
            CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations")
                .child(organizationKey).child("userFeed")
                .child(Helper.getUserUid(context)).child("courses")
                .child(courseId)

        // listen the changes on reference
        userCourseRef.keepSynced(true)
        HelperFunctions().attachReferenceDebounce(
            userCourseRef,
            object : HelperFunctions.DebounceListener {
                override fun onCancelled(error: DatabaseError) {
                    lMSCourseForUserFBCallback.onLMSCourseForUserFailed("User Feed fetch failure")
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.d("lms-selectLang-a", dataSnapshot.value.toString())
                    // A missing record is handled like an invalid one, with the branch chosen by
                    // restartOnCompletion.
                    if (dataSnapshot.value == null) {
                        if (restartOnCompletion) {
                            createLMSCourseForUser(context, courseId, lMSCourseForUserFBCallback)
                        } else {
                            fetchLMSCompletedCourseForUser(
                                context,
                                courseId,
                                lMSCourseForUserFBCallback
                            )
                        }
                        return
                    }
                    // A non-map value, such as a plain string, is reported as corrupted rather
                    // than cast.
                    if (dataSnapshot.value !is HashMap<*, *>) {
                        lMSCourseForUserFBCallback?.onLMSCourseForUserFailed("user Feed Data corrupted")
                        return
                    }
                    val userFeedMap = dataSnapshot.value as HashMap<String, Any>
                    // Unlike the completedFeed path, validation here checks the stored record
                    // before the course details are merged.
                    if (validateFeed(userFeedMap)) {
                        val tempCourseDetails = courseDetails
                        if (tempCourseDetails != null) {
                            if (userFeedMap.getLong(CREATED_AT, -1) > 0
                            ) {
                                tempCourseDetails["feedCreatedAt"] =
                                    userFeedMap.getLong(CREATED_AT, -1)
                            }
                            userFeedMap.putAll(tempCourseDetails)
                        }
                        lMSCourseForUserFBCallback.onLMSCourseForUserSuccess(userFeedMap, false)
                    } else if (restartOnCompletion) {
                        createLMSCourseForUser(context, courseId, lMSCourseForUserFBCallback)
                    } else {
                        fetchLMSCompletedCourseForUser(
                            context,
                            courseId,
                            lMSCourseForUserFBCallback
                        )
                    }
                }
            })
    }

    /**
     * True only for a non-null map holding both keys; a null map yields null, which "== true"
     * turns into false. The values themselves are not checked.
     */
    private fun validateFeed(feedMap: HashMap<String, Any>?): Boolean {
        return feedMap?.run {
            containsKey(CLASSIFICATION_TYPE)
                .and(containsKey(CREATED_AT))
        } == true
    }

    /**
     * Result is set only for a valid completed record. A missing user, a cancelled read, or a
     * missing or invalid record all end as a cancelled task, so callers cannot tell them apart.
     * The shared fields are neither read nor merged.
     */
    fun checkLMSCompletedCourse(
        context: Context,
        courseId: String
    ): Task<HashMap<String, Any>> {
        val taskCompletionSource = TaskCompletionSource<HashMap<String, Any>>()
        if (Helper.getUser(context) == null) {
            taskCompletionSource.setCancelled()
            return taskCompletionSource.task
        }

        val organizationKey = DataUtils.getOrganization(context)
        val userCompletedCourseRef =
            CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations")
                .child(organizationKey).child("completedFeed")
                .child(Helper.getUserUid(context)).child("courses")
                .child(courseId)

        // listen the changes on reference
        userCompletedCourseRef.keepSynced(true)
        userCompletedCourseRef.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                taskCompletionSource.setCancelled()
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Single read, as in fetchLMSCompletedCourseForUser.
                userCompletedCourseRef.removeEventListener(this)

                if (dataSnapshot.value == null) {
                    taskCompletionSource.setCancelled()
                    return
                }

                val userCompletedLMSCourseDetails =
                    dataSnapshot.value as HashMap<String, Any>

                if (validateFeed(userCompletedLMSCourseDetails)) {
                    taskCompletionSource.setResult(userCompletedLMSCourseDetails)
                } else {
                    taskCompletionSource.setCancelled()
                }
            }
        })
        return taskCompletionSource.task
    }

    /**
     * Writes a fresh record holding the author uid, classificationType "courses", a random shareId
     * and createdAt. On success it adds feedCreatedAt and shareId to courseDetails, reports it
     * with isCompleted false, then raises analytics. If courseDetails is null at that moment,
     * neither the callback nor analytics fires.
     */
    fun createLMSCourseForUser(
        context: Context,
        courseId: String,
        lMSCourseForUserFBCallback: LMSCourseForUserFBCallback
    ) {

        val organizationKey = DataUtils.getOrganization(context)
        if (Helper.getUser(context) == null) {
            lMSCourseForUserFBCallback.onLMSCourseForUserFailed("User creation Failure, user object not exist")
            return
        }
        val userCoursesRef =
            CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations")
                .child(organizationKey).child("userFeed")
                .child(Helper.getUserUid(context)).child("courses")
        val courseRef = userCoursesRef.child(courseId)
        // Milliseconds since the epoch; the same value is stored as createdAt and reported as
        // feedCreatedAt, so the two match.
        val time = Calendar.getInstance().timeInMillis
        val shareId = Helper.generateRandomString()

        val courseAttributes = mapOf(
            "author" to Helper.getUserUid(context),
            CLASSIFICATION_TYPE to "courses",
            "shareId" to shareId,
            CREATED_AT to time
        )

        // setValue replaces the whole node at courseRef, so any fields already stored there are
        // dropped.
        val t = courseRef.setValue(courseAttributes)
        t.addOnSuccessListener {
            val tmpData = courseDetails
            if (tmpData != null) {
                tmpData["feedCreatedAt"] = time
                tmpData["shareId"] = shareId
                lMSCourseForUserFBCallback.onLMSCourseForUserSuccess(tmpData, false)
                LMSAnalyticsHelper.raiseNewCourseCreateAnalytics(context, courseId, shareId)
            }
        }.addOnFailureListener {
            lMSCourseForUserFBCallback?.onLMSCourseForUserFailed("User creation Failure, db error")
        }
    }

    /**
     * isCompleted is true only when the record came from completedFeed.
     */
    interface LMSCourseForUserFBCallback {
        fun onLMSCourseForUserSuccess(lmsData: HashMap<String, Any>, isCompleted: Boolean)
        fun onLMSCourseForUserFailed(msg: String)
    }
}
