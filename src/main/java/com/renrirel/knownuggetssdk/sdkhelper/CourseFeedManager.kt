/*
 * Loads a signed-in user's course feed from the realtime database, trims it by a QueryLimits
 * choice and adds course details to every remaining entry before reporting to a KNResult.
 * loadCourseFeed builds the query under either the completed or the active feed node. Its listener
 * turns each child into a mutable map that carries its key and its feed timestamp.
 * processCourseList then runs selectByLimits, starts one fetchCourseDetail task per entry and
 * joins them with Task.whenAllResult. deliverResult reports the joined list on success, or a
 * single failure when the combined task has no result.
 */
package com.renrirel.knownuggetssdk.sdkhelper

import android.content.Context
import bolts.Task
import bolts.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.HelperFunctions
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.KnowNuggetsSDK.KNResult
import com.renrirel.knownuggetssdk.KnowNuggetsSDK.QueryLimits
import com.renrirel.knownuggetssdk.modelClasses.KNError
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.net.HttpURLConnection

/**
 * Holds no state; each call builds its own database references from the context it is given.
 */
class CourseFeedManager {


    /**
     * Loads course feed, from the 'userFeed' or 'completedFeed' node
     * @param context current context
     * @param knResult usual, knResult
     * @param limit  feed query limit
     * @param isCompletedFeed true for completed course feed
     * @param queryLimits user-defined limit
     */
    fun loadCourseFeed(
        context: Context,
        knResult: KNResult<Any?>,
        limit: Int,
        isCompletedFeed: Boolean,
        queryLimits: QueryLimits
    ) {
        // Both checks must pass before any path is built, because the user uid becomes a path
        // segment; a failure here reports code 559 and starts no query.
        if (!Helper.isAuthenticated(context) || Helper.getUser(context) == null) {
            knResult.onFailure(
                KNError(
                    559,
                    "User is not authenticated"
                )
            )
            return
        }
        val orgName = DataUtils.getOrganization(context)
        val feedOptionQuery = if (isCompletedFeed)
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(orgName)
                .child("completedFeed")
                .child(Helper.getUserUid(context)).child("courses")
        else
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("clientOrganizations").child(orgName)
                .child("userFeed")
                .child(Helper.getUserUid(context))
                .child("courses")

        // Children sort by createdAt ascending, startAt drops entries whose createdAt sorts below
        // the start value or is missing, and limitToLast keeps the newest limit entries. With
        // limit 3 and createdAt values 1.1e9, 1.2e9, 1.3e9 and 1.4e9, the last three remain,
        // oldest first.
        val query = feedOptionQuery.orderByChild("createdAt")
            .startAt(1000000000.toDouble())
            .limitToLast(limit)
        // Keeps this query's location synced in the local cache, unlike the detail nodes read
        // later.
        query.keepSynced(true)
        HelperFunctions().attachLoggingListener(query, object : HelperFunctions.DebounceListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Snapshot children arrive in query order, so this list is oldest-first by
                // createdAt.
                val lmsCourseList = ArrayList<HashMap<String, Any>>()
                dataSnapshot.children.forEach { postsnapshot ->
                    val lmsUserFeed = postsnapshot.value as HashMap<String, Any>
                    // The snapshot key is the course id that fetchCourseDetail uses to find the
                    // details node.
                    lmsUserFeed["key"] = postsnapshot.key!!
                    if (lmsUserFeed.containsKey("createdAt") && lmsUserFeed["createdAt"] is Long) {
                        // The feed timestamp gets its own key because fetchCourseDetail merges the
                        // details map into this same map, and a details entry named createdAt
                        // would overwrite the original. Entries whose createdAt is not a Long are
                        // dropped here.
                        lmsUserFeed["feedCreatedAt"] = lmsUserFeed["createdAt"] as Long
                        lmsCourseList.add(lmsUserFeed)
                    }
                }
                // This runs inside the listener callback, so each onDataChange call starts a fresh
                // round of detail fetches and delivers a fresh result to knResult.
                processCourseList(context, lmsCourseList, knResult, queryLimits)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                knResult.onFailure(
                    KNError(
                        databaseError.code,
                        databaseError.message
                    )
                )
            }
        })
    }



    // Applies the query limits, then resolves the details of every remaining course in one combined task
    private fun processCourseList(
        context: Context,
        lmsCourseList: ArrayList<HashMap<String, Any>>,
        knResult: KNResult<Any?>,
        queryLimits: QueryLimits
    ) {
        val finalCourseList = selectByLimits(lmsCourseList, queryLimits)

        fetchAllCourseDetails(context, finalCourseList).continueWith { task ->
            deliverResult(knResult, task)
            // The continuation returns null because the outcome goes to knResult, not to the
            // returned task.
            null
        }
    }

    private fun deliverResult(knResult: KNResult<Any?>, task: Task<*>) {
        // Task.whenAllResult has a result list only when every course task succeeded; one failed
        // or cancelled course leaves it null, and the whole feed fails.
        if (task.result != null) {
            knResult.onSuccess(task.result)
        } else {
            knResult.onFailure(
                KNError(
                    HttpURLConnection.HTTP_BAD_REQUEST,
                    "Failed to fetch top pinned nugget list"
                )
            )
        }
    }

    private fun selectByLimits(
        items: ArrayList<HashMap<String, Any>>,
        queryLimits: QueryLimits
    ): ArrayList<HashMap<String, Any>> {
        // Maps the limit to an inclusive index range over the list; the LAST ranges depend on the
        // list size and can start below zero.
        val indexRange = when (queryLimits) {
            QueryLimits.FIRST_ONE ->
                IntRange(0, 0)

            QueryLimits.FIRST_TWO ->
                IntRange(0, 1)

            QueryLimits.FIRST_TEN ->
                IntRange(0, 9)

            QueryLimits.LAST_ONE ->
                IntRange(items.size - 1, items.size - 1)

            QueryLimits.LAST_TWO ->
                IntRange(items.size - 2, items.size - 1)

            QueryLimits.LAST_TEN ->
                IntRange(items.size - 10, items.size - 1)

            QueryLimits.NO ->
                IntRange(0, items.size - 1)
        }
        val start = indexRange.first
        val end = indexRange.last
        // Ranges that reach past the end or start before zero fall back to the whole list. With 4
        // items, FIRST_TEN gives 0..9 and LAST_TEN gives -6..3, so both return all 4, while
        // LAST_TWO gives 2..3 and returns the last 2. An empty list with NO gives 0..-1 and an
        // empty copy.
        if (start == 0 && end > items.size - 1) {
            return items
        }
        if (start < 0) return items
        // subList takes an exclusive end, hence end + 1; the copy is a new list apart from the
        // original.
        return ArrayList(items.subList(start, end + 1))
    }

    private fun fetchAllCourseDetails(
        context: Context,
        finalCourseList: ArrayList<HashMap<String, Any>>
    ): Task<*> {
        // Tasks follow list order, and whenAllResult returns results in that same order, so the
        // selected order is kept.
        val courseTasks: MutableList<Task<Any>> = ArrayList()
        for (map in finalCourseList) {
            val courseTask = fetchCourseDetail(context, map)
            courseTasks.add(courseTask)
        }
        return Task.whenAllResult(courseTasks)
    }


    /**
     * The returned task completes when the listener first sees the details node; the feed map
     * passed in receives the details and becomes the task's result.
     */
    fun fetchCourseDetail(context: Context, lmsUserFeed: HashMap<String, Any>): Task<Any> {
        val source = TaskCompletionSource<Any>()
        // Collects the course details from the organization's nuggets/courses node
        if (lmsUserFeed["key"] is String) {
            val contentId = lmsUserFeed["key"] as String
            val orgName = DataUtils.getOrganization(context)
            val courseDetailsReference =
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("clientOrganizations")
                    .child(orgName).child("nuggets").child("courses").child(contentId)
                    .child("details")
            // Detail nodes are not held in the local cache.
            courseDetailsReference.keepSynced(false)
            val callbk = CourseDetailListener(lmsUserFeed, source, courseDetailsReference)
            // This listener is removed after the first value arrives, so a missing
            // or non-map details node fails this task.
            courseDetailsReference.addValueEventListener(callbk)
        }
        return source.task
    }

    /**
     * Connects one database listener to one TaskCompletionSource, and keeps the reference so the
     * listener can detach itself.
     */
    class CourseDetailListener internal constructor(
        private val lmsUserFeed: HashMap<String, Any>,
        private val source: TaskCompletionSource<Any>,
        private val courseDetailsReference: DatabaseReference
    ) : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            // A cancelled read cancels this course's task, which leaves the combined feed task
            // without a result.
            source.setCancelled()
        }

        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Only a map counts as details. Null or other values fail this course.
            if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                val detail = dataSnapshot.value as HashMap<String, Any>
                // The details are merged into the feed map itself, so the result holds both feed
                // fields and details, and the details win on shared keys.
                lmsUserFeed.putAll(detail)
                source.setResult(lmsUserFeed)
                // Stop listening once the details have been delivered
                courseDetailsReference.removeEventListener(this)
            } else {
                source.setError(Exception("Course details not found"))
                courseDetailsReference.removeEventListener(this)
            }
        }
    }
}
