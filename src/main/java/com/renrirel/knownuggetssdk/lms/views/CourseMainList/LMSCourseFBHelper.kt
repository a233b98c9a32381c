/*
 * Reads and writes a user's course data in Firebase Realtime Database under
 * clientOrganizations/<organization>: the user's course feed (userFeed or completedFeed), shared
 * course details under nuggets/courses, per-user progress under progressLMS, and course aliases.
 * Each feed entry is tagged with its key and with a feedCreatedAt copy of createdAt, then merged
 * with the course's details node before a callback receives it, so callers get one combined map
 * per course. Progress snapshots are debounced and turned into a finished count. That count is
 * written back to the feed entry and compared with a module total, either to raise analytics or to
 * report the last module. Query and listener references live in the companion object so the
 * matching remove functions can detach them, and each new registration overwrites the stored
 * reference.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseMainList

import android.app.Activity
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import android.content.Context
import android.util.Log
import bolts.Task
import bolts.TaskCompletionSource
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.lms.analytics.LMSAnalyticsHelper
import com.renrirel.knownuggetssdk.lms.views.CourseDbRef.CourseDBRefHelper
import com.renrirel.knownuggetssdk.lms.views.CourseLanguageSelection.LanguageSelectionView
import com.renrirel.knownuggetssdk.lms.views.CourseModules.LMSCourseModulesListView
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper
import state.BaseNuggetActivity
import java.util.Objects
import java.util.Timer
import java.util.TimerTask

/**
 * The class itself holds no instance state: all behavior and shared listener references sit in the
 * companion object. CourseStatusCallback reports whether the finished count is exactly one below
 * the module total.
 */
class LMSCourseFBHelper {

    companion object{
        /**
         * Holds the query and child listener from the most recent setListenerForLMSCourse call,
         * and removeListenerForLMSCount detaches only this pair. Once a later call replaces them,
         * an earlier registration, including the one made through setListenerForLMSCount, can no
         * longer be detached through these fields.
         */
        var lmsUserFeedRef: Query? = null
        var lmsChildEventListener: ChildEventListener? = null
        /**
         * Holds the single-value listener and query stored by fetchLatestUnconsumedCourse;
         * removeListener detaches them.
         */
        var lmsAvailableListener: ValueEventListener? = null
        var lmsLatestFetchQuery: Query? = null
        /**
         * These are private, so only setListenerForLmsProgressAndUpdateFinishedCount assigns them
         * and removeProgressListener detaches them. That method detaches the previous pair before
         * attaching a new one.
         */
        private var lmsProgressRef: DatabaseReference? = null
        private var lmsProgressListener: ValueEventListener? = null
        /**
         * Held so removeListenerForMyCoursesCount can detach this pair and reset both fields to
         * null.
         */
        var myCoursesCountRef: DatabaseReference? = null
        var myCoursesCountListener: ValueEventListener? = null
        /**
         * Every fetchLatestUnconsumedCourse listener shares this timer. Each snapshot cancels any
         * pending task and schedules a new one, so snapshots arriving within 700 ms of each other
         * collapse into one handling of the last. A cancelled java.util.Timer cannot schedule
         * again, which is why a fresh Timer is created each time.
         */
        private var mRpcDebounceTimer: Timer = Timer()
        /**
         * Counts the valid courses that are under the
         * branch userFeed -> user -> courses
         */
        fun setListenerForLMSCount(context: Context) {
            Log.d("CCVT", "COUNT start")
            var count = 0
            // validKeys is captured by the callback and lives as long as the listener, so count is
            // always recomputed from the set rather than incremented, which keeps adds and deletes
            // symmetric; a key delivered twice counts once.
            val validKeys = HashSet<String>()
            // The userFeed query is limited to the 10 courses with the highest createdAt. When a
            // newer course enters that window, the oldest leaves through onChildRemoved and is
            // dropped from the set, so the published count never exceeds 10. Example: with 12
            // valid courses in the feed, only the last 10 arrive and updateCount receives 10.
            setListenerForLMSCourse(context, false, 10, object : LMSCourseListView.LMSFBCallback {
                override fun onLMSDataReceived(lmsData: HashMap<String, Any>, isCompletedCourse: Boolean) {
                    // count is the number of distinct valid course keys currently delivered.
                    if (isValidCourse(lmsData)) {
                        (lmsData["key"] as? String)?.let { validKeys.add(it) }
                        count = validKeys.size
                        Log.d("CCVT", "COUNT $count")
                        BaseNuggetActivity.counter.updateCount(count)
                    }
                }

                // A changed course is already in the set or absent from it, so the count stays as
                // it is.
                override fun onLMSDataChanged(lmsChangedDate: HashMap<String, Any>) {
                }

                override fun onLMSDataDeleted(lmsDeletedData: HashMap<String, Any>) {
                    // A removal arrives with the raw feed map, without details merged, so only its
                    // key is used. A key that was never counted as valid is ignored and no update
                    // is pushed.
                    val key = lmsDeletedData["key"] as? String
                    if (key != null && validKeys.remove(key)) {
                        count = validKeys.size
                        BaseNuggetActivity.counter.updateCount(count)
                    }
                }

                // Failure, including an empty feed reported by setListenerForLMSCourse, leaves the
                // last published count unchanged.
                override fun onLMSDataFailed() {
                }
            })
        }


        /**
         * This class adds feedCreatedAt only when createdAt is a Long. A course therefore counts
         * only if its feed entry had a Long createdAt and the merged map also has
         * classificationType; if either key is missing, the course is invalid.
         */
        private fun isValidCourse(lmsData: HashMap<String, Any>): Boolean {
            return lmsData.containsKey("classificationType") && lmsData.containsKey("feedCreatedAt")
        }
        /************************************************************************************************************
         * Listens to the progress node -> progressLMS(in firebase) -> user -> (journeyId or courseId)/shareId
         *
         *This method will get you the card that are consumed and updates the finished count of the course
         ************************************************************************************************************/
        fun setListenerForLmsProgressAndUpdateFinishedCount(context: Context, journeyId: String?, courseId: String?, totalCount: Long, shareId: String?, mCourseTotalCountMap: HashMap<String, Long>?, mSessionId: String?, courseStatusCallback: CourseStatusCallback) {
            Log.d("lmsProgressCount", "totalCount: $totalCount journeyId: $journeyId courseId: $courseId shareId: $shareId")
            val organization = DataUtils.getOrganization(context)
            // Nothing is attached unless the user is authenticated, a user exists and courseId is
            // non-empty. A non-empty journeyId takes precedence, giving the record path
            // progressLMS/<uid>/<journeyId>/<shareId>; otherwise the path is <courseId>/<shareId>.
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null && courseId != null && courseId.isNotEmpty()) {
                val recordDBKey = if (journeyId != null && journeyId.isNotEmpty()) "$journeyId/$shareId" else "$courseId/$shareId"
                // Detaching the previous registration first keeps at most one progress listener
                // attached through the shared fields. Without it, an earlier listener would keep
                // firing and writing finishedCount for its own course.
                removeProgressListener()
                lmsProgressRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                        .child("clientOrganizations").child(organization).child("progressLMS")
                        .child(Helper.getUserUid(context)).child(recordDBKey)
                // keepSynced makes the client keep this location cached and current, so later
                // reads can be answered locally.
                lmsProgressRef?.keepSynced(true)
                // debounceTimer belongs to this one registration, so the 500 ms debounce applies
                // only among this listener's snapshots. Example: three writes 100 ms apart cancel
                // the two earlier tasks, and one call runs 500 ms after the last write, using the
                // last snapshot.
                var debounceTimer: Timer? = null
                lmsProgressListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A value that is not a map, including a deleted record, is ignored and
                        // does not cancel a pending run.
                        if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                            debounceTimer?.cancel()
                            debounceTimer = Timer()
                            debounceTimer?.schedule(object : TimerTask() {
                                override fun run() {

                                    // The TimerTask runs on the Timer's own background thread, so
                                    // the work is posted to the UI thread. If the Context is not
                                    // an Activity, or the Activity is finishing or destroyed, the
                                    // update is dropped entirely.
                                    val activity = context as? Activity
                                    if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                                        activity.runOnUiThread {
                                            Log.d("progressLMS", "" + dataSnapshot.value)
                                            val progressMap = dataSnapshot.value as HashMap<String, Any>
                                            checkAndUpdateJourneyConsumeCount(context, progressMap, journeyId, courseId, shareId, mCourseTotalCountMap, totalCount, mSessionId, courseStatusCallback)


                                        }
                                    }
                                }
                            }, 500)

                        }
                    }

                    // A cancelled read sends nothing to courseStatusCallback.
                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                }
                if (lmsProgressListener != null && lmsProgressRef != null) {
                    lmsProgressRef!!.addValueEventListener(lmsProgressListener!!)
                }
            }
        }


        /****************************************************************
         * This will check the Count and update the current count value
         ****************************************************************/
        fun checkAndUpdateJourneyConsumeCount(
            context: Context,
            progressMap: HashMap<String, Any>,
            journeyId: String?,
            courseId: String,
            shareId: String?,
            courseTotalCountMap: HashMap<String, Long>?,
            courseModuleTotalCount: Long,
            mSessionId: String?,
            courseStatusCallback: CourseStatusCallback
        ) {
            // Everything runs inside one try, so any exception, such as a failed cast of a
            // progress value, is printed and ends the call without invoking courseStatusCallback.
            try {
                if (!Helper.isAuthenticated(context))
                    return
                if (Helper.getUser(context) == null) return
                val organization: String = DataUtils.getOrganization(context)
                // mCourseFinishedCount starts at 0. The journey branch adds one for each course
                // whose consumed module count matches its total; the other branch replaces it with
                // the number of consumed entries.
                var mCourseFinishedCount: Int? = 0
                // With a journey, each map-valued entry of progressMap is treated as one course
                // whose entries are its modules. The entry's key is used to look up that course's
                // total in courseTotalCountMap.
                if (journeyId != null && journeyId.isNotEmpty()) {
                    for ((packageName, value1) in progressMap) {
                        if (value1 is HashMap<*, *>) {
                            val courseValue = if (Objects.nonNull(value1)) value1 as HashMap<*, *>? else null
                            Log.d("pMCourse", "" + courseValue)
                            //get Value i.e totalCount of corresponding courses attached to the user
                            val totalCount = courseTotalCountMap?.get(packageName) ?: -1L
                            Log.d("pMTotalCourseMap", "" + courseTotalCountMap)
                            Log.d("pMTotalCount", "" + totalCount)
                            // This return, like the two further down, leaves the whole method.
                            // When courseId is not a key of progressMap, no finishedCount is
                            // written and courseStatusCallback is not called.
                            if (!progressMap.containsKey(courseId)) return

                            var childrenCount: Int? = null
                            if (courseValue != null) {
                                // A module counts as consumed when its own map holds consumedAt;
                                // entries whose value is not a map are skipped. Example:
                                // {m1:{consumedAt:..}, m2:{}} gives a childrenCount of 1.
                                val consumedChildren = courseValue.entries.filter { entry ->
                                    val childValue = entry.value as? HashMap<*, *>
                                    childValue?.containsKey("consumedAt") == true
                                }
                                childrenCount = consumedChildren.size
                            }
                            Log.d("pMCCount", "" + childrenCount)

                            var deepCountQuiz: Int? = null
                            var deepCountFailed: Boolean = false
                            //get list of module attached to the course whose status and card fetch
                            if (courseValue != null) {
                                try {

                                    // The course is flagged as failed when any module map holds
                                    // quizStatus at any depth. A module value that is not a map
                                    // makes the cast throw, which sets deepCountFailed and skips
                                    // the flag.
                                    val children = courseValue.entries.filter { entry ->
                                        containsKeyDeep(entry.value as Map<String, Any>, "quizStatus")
                                    }
                                    deepCountQuiz = children.size
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    deepCountFailed = true

                                }
                            }
                            if (!deepCountFailed) {
                                try {
                                    if (deepCountQuiz!! > 0) {
                                        // courseFailed is only ever set to true in this class,
                                        // never reset to false.
                                        LMSCourseAnalytics.getInstance().courseFailed = true
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // Example: with courseTotalCountMap {c1: 3} and c1 holding three
                            // consumed modules, childrenCount 3 equals the total and the count
                            // rises by one. Two consumed modules, or a total of 0 or -1, return
                            // from the method before any write.
                            if (mCourseFinishedCount != null) {
                                val courseTotalCount = totalCount.toInt()
                                if (childrenCount == null) return
                                if (childrenCount != courseTotalCount || courseTotalCount <= 0) return
                                mCourseFinishedCount += 1
                            }
                        }
                    }


                } else {
                    //if course doesnt have journey option
                    val finishedCourses = progressMap.filterValues { value ->
                        when (value) {
                            is HashMap<*, *> -> value.containsKey("consumedAt")
                            else -> false
                        }
                    }

                    // Without a journey, progressMap is the course's module map itself, so the
                    // finished count is the number of module entries carrying consumedAt. Example:
                    // three modules with two consumed give 2.
                    mCourseFinishedCount = finishedCourses.size
                    Log.d("pMFinishedCount", "" + mCourseFinishedCount)


                    try {
                        // Same quiz check as the journey branch, applied to the top-level entries
                        // of progressMap. A non-map entry throws on the cast, and the catch leaves
                        // courseFailed unchanged.
                        val children = progressMap.entries.filter { entry ->
                            containsKeyDeep(entry.value as Map<String, Any>, "quizStatus")
                        }
                        if (children.size > 0) {
                            LMSCourseAnalytics.getInstance().courseFailed = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                if (journeyId != null && journeyId.isNotEmpty()) {

                    // The count goes to the journey's feed entry when there is a journey,
                    // otherwise to the course's own entry. updateChildren changes only
                    // finishedCount and leaves the entry's other fields as they are.
                    FirebaseDatabase.getInstance(
                        KnowNuggetsSDK.getInstance().getAppInstance(context)
                    ).reference.child("clientOrganizations").child(organization)
                        .child("userFeed").child(Helper.getUserUid(context)).child("courses")
                        .child(journeyId).updateChildren(mapOf("finishedCount" to mCourseFinishedCount))
                    // In the journey case the analytics callback is raised on every snapshot that
                    // reaches this write, independent of the completion check below.
                    LMSCourseModulesListView.LMSModulesDataHolder.getAnalyticsCallback()?.raiseCallbackAnalytics(true)

                } else {
                    if (courseId.isNotEmpty()) {
                        FirebaseDatabase.getInstance(
                            KnowNuggetsSDK.getInstance().getAppInstance(context)
                        ).reference
                            .child("clientOrganizations").child(organization)
                            .child("userFeed").child(Helper.getUserUid(context))
                            .child("courses").child(courseId)
                            .updateChildren(mapOf("finishedCount" to mCourseFinishedCount))
                    }
                }
                // Example with courseModuleTotalCount 4: a finished count of 4 raises
                // course-consumed analytics and returns, 3 reports courseOnLastModule(true), and 0
                // to 2 report false. A total of 0 never raises analytics, because both values must
                // be positive.
                val courseTotalCount = courseModuleTotalCount.toInt()
                if (mCourseFinishedCount != null && courseTotalCount == mCourseFinishedCount &&
                    mCourseFinishedCount > 0 && courseModuleTotalCount > 0
                ) {
                    LMSAnalyticsHelper.raiseCourseConsumedAnalytics(context, journeyId, courseId, shareId, mSessionId)
                    LMSCourseModulesListView.LMSModulesDataHolder.getAnalyticsCallback()?.raiseCallbackAnalytics(true)

                    return
                }
                if (mCourseFinishedCount != null && courseTotalCount - 1 == mCourseFinishedCount) {
                    courseStatusCallback.courseOnLastModule(true)
                    return
                }
                courseStatusCallback.courseOnLastModule(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Checks whether the key is present in any of the nested maps of the given map
         */
        fun containsKeyDeep(map: Map<String, Any>, key: String): Boolean {
            // The search is depth-first over the values. A nested map that holds the key directly
            // returns true at once; otherwise that map's own nested maps are searched. Non-map
            // values are skipped, and the keys of the top-level map itself are never tested.
            // Example: {a:{b:{quizStatus:x}}} is found on the recursion into {b:...}.
            for (entry in map.entries) {
                val value = entry.value

                // Check if the value is a Map and contains the key in one level deep
                if (value is Map<*, *> && value.containsKey(key)) {
                    return true
                }

                // Recursively check nested maps
                if (value is Map<*, *> && containsKeyDeep(value as Map<String, Any>, key)) {
                    return true
                }
            }
            return false
        }

        /**
         * Detaches the pair stored by fetchLatestUnconsumedCourse but leaves both fields set.
         */
        fun removeListener() {
            if (lmsAvailableListener != null && lmsLatestFetchQuery != null) {
                lmsLatestFetchQuery!!.removeEventListener(lmsAvailableListener!!)
            }
        }

        /**
         * The child listener field is cleared even when the reference was null, while
         * lmsUserFeedRef stays set. The value listener added in setListenerForLMSCourse is not
         * covered here; it removes itself on its first snapshot.
         */
        fun removeListenerForLMSCount() {
            if (lmsChildEventListener != null && lmsUserFeedRef != null) {
                lmsUserFeedRef!!.removeEventListener(lmsChildEventListener!!)
            }
            lmsChildEventListener = null
        }

        /**
         * Both fields are cleared only when both were set; if either is null, neither changes.
         */
        fun removeListenerForMyCoursesCount() {
            if (myCoursesCountListener != null && myCoursesCountRef != null) {
                myCoursesCountRef!!.removeEventListener(myCoursesCountListener!!)
                myCoursesCountRef = null
                myCoursesCountListener = null
            }
        }

        /**
         * The fields are not cleared, so a second call targets the same pair again.
         */
        fun removeProgressListener() {
            if (lmsProgressRef != null && lmsProgressListener != null) {
                lmsProgressRef!!.removeEventListener(lmsProgressListener!!)
            }
        }
        /**
         * FirebasePath userFeed -> user -> courses
         * Getting the latest course attached
         */
        fun fetchLatestUnconsumedCourse(context: Context, listener: LMSCourseListView.LMSUnconsumedCourseCallback) {
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {
                val organization = DataUtils.getOrganization(context)
                // The query selects the single userFeed course with the highest createdAt at or
                // above the startAt bound. It is built on the reference from
                // CourseDBRefHelper.getSecDbRef rather than on FirebaseDatabase.getInstance.
                lmsLatestFetchQuery = CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations").child(organization)
                        .child("userFeed").child(Helper.getUserUid(context))
                        .child("courses").orderByChild("createdAt").startAt(1000000000.0)
                        .limitToLast(1)

                lmsLatestFetchQuery?.keepSynced(true)
                lmsAvailableListener = object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {

                        // Because the timer is shared, calling this method several times within
                        // 700 ms leaves only the last snapshot's task to run.
                        if (mRpcDebounceTimer != null) {
                            mRpcDebounceTimer!!.cancel()
                        }

                        // Debounces the handling of the latest available course
                        mRpcDebounceTimer = Timer()
                        mRpcDebounceTimer?.schedule(object : TimerTask() {
                            override fun run() {

                                // This loop runs on the timer thread. limitToLast(1) gives at most
                                // one child, and an empty feed loops zero times, so the callback
                                // is never called in that case.
                                for (messageData in dataSnapshot.children) {
                                    removeListener() //removing this listener because them listener is of Value
                                    Log.d("UNconsumed", "ONE " + messageData.key + " " + messageData.value)
                                    //we have received the courses from userFeed here
                                    val lmsUserFeed = messageData.value as HashMap<String, Any>
                                    // The key and a Long feedCreatedAt copy are added to the
                                    // snapshot's map before the details are merged into it, the
                                    // same tagging setListenerForLMSCourse applies.
                                    lmsUserFeed["key"] = messageData.key!!
                                    if (lmsUserFeed.containsKey("createdAt") && lmsUserFeed["createdAt"] is Long) {
                                        lmsUserFeed["feedCreatedAt"] = lmsUserFeed["createdAt"]!! as Long
                                    }
                                    // The feed callback is passed as null and the unconsumed
                                    // callback last, so only LMSUnconsumedCourseCallback hears the
                                    // result.
                                    getCourseDetails(context, lmsUserFeed, false, null, false, listener)
                                }
                            }
                        }, 700)
                    }

                    override fun onCancelled(databaseError: DatabaseError) {}
                }
                if (lmsAvailableListener != null && lmsLatestFetchQuery != null) {
                    // A single-value read fires once, so each call reports at most one course.
                    lmsLatestFetchQuery!!.addListenerForSingleValueEvent(lmsAvailableListener!!)
                }
            } else {
                // With no authenticated user, the call fails at once without touching the
                // database.
                listener.onLMSDataFailed()
            }
        }

        /**
         * FirebasePath userFeed (or completedFeed) -> user -> courses
         */
        fun setListenerForLMSCourse(context: Context, isCompletedCourse: Boolean, paginationCount: Int, listener: LMSCourseListView.LMSFBCallback) {
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {
                val organization = DataUtils.getOrganization(context)
                // isCompletedCourse selects completedFeed or userFeed. Both queries order by
                // createdAt, keep children at or above the startAt bound and deliver at most the
                // paginationCount children with the highest createdAt.
                lmsUserFeedRef =
                        if (isCompletedCourse) FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                                .child("clientOrganizations").child(organization).child("completedFeed")
                                .child(Helper.getUserUid(context)).child("courses").orderByChild("createdAt").startAt(1000000000.0).limitToLast(paginationCount)
                        else FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                                .child("clientOrganizations").child(organization).child("userFeed")
                                .child(Helper.getUserUid(context)).child("courses").orderByChild("createdAt").startAt(1000000000.0)
                                .limitToLast(paginationCount)

                lmsUserFeedRef?.keepSynced(true)
                // This value listener only detects an empty result: it detaches on its first
                // snapshot and calls onLMSDataFailed when the query holds nothing. Actual courses
                // arrive through the child listener below. It is not stored, so no remove function
                // can reach it.
                lmsUserFeedRef?.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (lmsUserFeedRef != null) lmsUserFeedRef!!.removeEventListener(this)
                        if (dataSnapshot.value == null) {
                            listener.onLMSDataFailed()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                    }
                })
                // Added children go out as onLMSDataReceived and changed ones as onLMSDataChanged,
                // both only after their details load. Removals, including a child pushed out of
                // the paginationCount window, are reported at once without details.
                lmsChildEventListener = object : ChildEventListener {
                    override fun onChildAdded(dataSnapshot: DataSnapshot, previousChildName: String?) {
                        if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                            Log.d("lmsDataUser", "" + dataSnapshot.value)

                            val lmsUserFeed = dataSnapshot.value as HashMap<String, Any>
                            lmsUserFeed["key"] = dataSnapshot.key!!
                            if (lmsUserFeed.containsKey("createdAt") && lmsUserFeed["createdAt"] is Long) {
                                lmsUserFeed["feedCreatedAt"] = lmsUserFeed["createdAt"]!! as Long
                            }
                            getCourseDetails(context, lmsUserFeed, isCompletedCourse, listener)
                        }
                    }

                    override fun onChildChanged(dataSnapshot: DataSnapshot, previousChildName: String?) {
                        if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                            val lmsUserFeed = dataSnapshot.value as HashMap<String, Any>
                            lmsUserFeed["key"] = dataSnapshot.key!!
                            if (lmsUserFeed.containsKey("createdAt") && lmsUserFeed["createdAt"] is Long) {
                                lmsUserFeed["feedCreatedAt"] = lmsUserFeed["createdAt"]!! as Long
                            }
                            getCourseDetails(context, lmsUserFeed, isCompletedCourse, listener, true)
                        }
                    }

                    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                            val lmsUserFeed = dataSnapshot.value as HashMap<String, Any>
                            lmsUserFeed["key"] = dataSnapshot.key!!
                            if (lmsUserFeed.containsKey("createdAt") && lmsUserFeed["createdAt"] is Long) {
                                lmsUserFeed["feedCreatedAt"] = lmsUserFeed["createdAt"]!! as Long
                            }
                            listener.onLMSDataDeleted(lmsUserFeed)
                        }
                    }

                    override fun onChildMoved(dataSnapshot: DataSnapshot, previousChildName: String?) {}
                    override fun onCancelled(databaseError: DatabaseError) {
                        // Cancellation of the child listener, for example a denied read, is
                        // reported as a failure.
                        listener.onLMSDataFailed()
                    }
                }
                if (lmsChildEventListener != null && lmsUserFeedRef != null)
                    lmsUserFeedRef?.addChildEventListener(lmsChildEventListener!!)

            } else {
                listener.onLMSDataFailed()
            }
        }

        /***
         * Fetches the course details and merges them into the given user feed entry
         */
        fun getCourseDetails(context: Context, lmsUserFeed: HashMap<String, Any>, isCompletedCourse: Boolean, listener: LMSCourseListView.LMSFBCallback, isChange: Boolean = false) {
            // The method runs only for a String key. The listener is removed only after a details
            // map arrives, so a missing or non-map details node reports nothing and keeps the
            // listener attached. It then reports later if a details map is written.
            if (lmsUserFeed["key"] is String) {
                val courseKey = lmsUserFeed["key"] as String
                val organization = DataUtils.getOrganization(context)
                val courseDBRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                        .child("clientOrganizations").child(organization).child("nuggets")
                        .child("courses").child(courseKey).child("details")
                courseDBRef.keepSynced(true)
                courseDBRef.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                            val courseDetails = dataSnapshot.value as HashMap<String, Any>
                            // putAll mutates the caller's map in place, and a details field
                            // replaces a feed field of the same name. The same map instance
                            // reaches the callback.
                            lmsUserFeed.putAll(courseDetails)
                            if (isChange) {
                                listener.onLMSDataChanged(lmsUserFeed)
                            } else {
                                listener.onLMSDataReceived(lmsUserFeed, isCompletedCourse)
                            }
                            courseDBRef.removeEventListener(this) //removing the listener after value
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        listener.onLMSDataFailed()
                    }
                })
            }
        }
        /**
         * This listener is detached on the first snapshot, so the callbacks are called once per
         * call.
         */
        fun getCourseDetails(context: Context, lmsUserFeed: HashMap<String, Any>, isCompletedCourse: Boolean, listener: LMSCourseListView.LMSFBCallback?, isChange: Boolean = false,unConsumedCourseListener:LMSCourseListView.LMSUnconsumedCourseCallback? =null ) {
            // The listener is removed before any check, so only the first snapshot is handled. A
            // details map goes to listener and then to unConsumedCourseListener. A missing or
            // non-map node reports failure only to unConsumedCourseListener and passes courseKey
            // to BlockingNuggetFbHelper.removeConsumedBlockingNuggets.
            if (!lmsUserFeed.getString("key").isNullOrEmpty()) {
                val courseKey = lmsUserFeed.getString("key")
                val organization = DataUtils.getOrganization(context)
                val courseDBRef = CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations")
                        .child(organization).child("nuggets")
                        .child("courses").child(courseKey).child("details")
                Log.d("UnconsumedID", "" + courseKey)
                courseDBRef.keepSynced(true)
                courseDBRef.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        courseDBRef.removeEventListener(this)
                        if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                            val courseDetails = dataSnapshot.value as HashMap<String, Any>
                            lmsUserFeed.putAll(courseDetails)
                            if (isChange) {
                                listener?.onLMSDataChanged(lmsUserFeed)
                            } else {
                                listener?.onLMSDataReceived(lmsUserFeed, isCompletedCourse)
                            }
                            // unConsumedCourseListener receives the map for both received and
                            // changed entries, after the feed callback.
                            unConsumedCourseListener?.onLMSDataReceived(lmsUserFeed)
                        } else {
                            unConsumedCourseListener?.onLMSDataFailed()
                            BlockingNuggetFbHelper.removeConsumedBlockingNuggets(context, courseKey)
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        // Cancellation reaches only the feed listener; unConsumedCourseListener
                        // gets no call.
                        listener?.onLMSDataFailed()
                    }
                })
            }
        }


        fun markNuggetAsReceived(context: Context, lmsId: String) {
            if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {
                val organization = DataUtils.getOrganization(context)
                // updateChildren sets only isReceived on the userFeed entry for lmsId, leaving the
                // entry's other fields untouched.
                if (organization != null && Helper.isAuthenticated(context)) {
                    val mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                            .child("clientOrganizations")
                            .child(organization).child("userFeed")
                            .child(Helper.getUserUid(context))
                            .child("courses")
                            .child(lmsId)
                    mRef.updateChildren(mapOf("isReceived" to true))
                }
            }
        }

        fun getLmsCourseKey(context: Context?, aliasId: String): Task<String>? {
            // The one-time alias lookup is wrapped in a bolts Task. An empty organization or
            // aliasId fails the task at once, and a String under courseAlias/<aliasId> becomes the
            // result. A missing or non-String value resolves to an empty string rather than an
            // error, so callers must check the content. The listener is removed in both callbacks,
            // so the source is completed once.
            val taskCompletionSource = TaskCompletionSource<String>()
            val organization: String = DataUtils.getOrganization(context)
            if (organization.isEmpty() || aliasId.isEmpty()) {
                taskCompletionSource.setError(Exception("organization is empty"))
            } else {
                val courseDBRef: DatabaseReference = FirebaseDatabase.getInstance(
                    KnowNuggetsSDK.getInstance().getAppInstance(context)
                ).reference
                    .child("clientOrganizations").child(organization)
                    .child("courseAlias").child(aliasId)
                courseDBRef.keepSynced(true)
                courseDBRef.addValueEventListener(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        courseDBRef.removeEventListener(this)
                        taskCompletionSource.setError(databaseError.toException())
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        courseDBRef.removeEventListener(this)
                        if (dataSnapshot.value != null && dataSnapshot.value is String) {
                            taskCompletionSource.setResult(dataSnapshot.value as String)
                        } else { // no value on path
                            taskCompletionSource.setResult("") // set result empty string
                        }
                    }
                })
            }
            return taskCompletionSource.task
        }
        fun fetchLMSCourse(context: Context, courseId: String, isCompletedCourse: Boolean = false, listener: LMSCourseListView.LMSFBCallback) {
            val organization = DataUtils.getOrganization(context)
            // The course is looked up in userFeed first, with completedFeed as the fallback.
            // Example: a courseId absent from userFeed triggers a second call with
            // isCompletedCourse true. If it is absent there too, a map holding only key is sent
            // for details, so the callback receives details without feed fields or feedCreatedAt.
            if (!Helper.isAuthenticated(context) || Helper.getUser(context) == null) {
                listener.onLMSDataFailed()
                return
            }
            // This local Query shadows the companion's lmsUserFeedRef, so
            // removeListenerForLMSCount never touches it; it detaches itself on its first
            // snapshot.
            val lmsUserFeedRef: Query =
                    if (isCompletedCourse) FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                            .child("clientOrganizations").child(organization).child("completedFeed")
                            .child(Helper.getUserUid(context)).child("courses").child(courseId)
                    else FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                            .child("clientOrganizations").child(organization).child("userFeed")
                            .child(Helper.getUserUid(context)).child("courses").child(courseId)
            lmsUserFeedRef.keepSynced(true)
            lmsUserFeedRef.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    listener.onLMSDataFailed()
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    lmsUserFeedRef.removeEventListener(this)
                    if (dataSnapshot.value == null) {
                        if (isCompletedCourse) {
                            val map = HashMap<String, Any>()
                            map["key"] = courseId
                            getCourseDetails(context, map, true, listener)
                            return
                        }
                        fetchLMSCourse(context, courseId, true, listener)
                        return
                    }
                    if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                        val lmsUserFeed = dataSnapshot.value as HashMap<String, Any>
                        lmsUserFeed["key"] = dataSnapshot.key!!
                        // A userFeed entry without a Long createdAt is treated as not found and
                        // retried in completedFeed. A completedFeed entry is loaded either way,
                        // without feedCreatedAt in that case. A non-null value that is not a map
                        // is neither retried nor reported.
                        if (lmsUserFeed.containsKey("createdAt") && lmsUserFeed["createdAt"] is Long) {
                            lmsUserFeed["feedCreatedAt"] = lmsUserFeed["createdAt"]!! as Long
                            getCourseDetails(context, lmsUserFeed, isCompletedCourse, listener)
                        } else if (isCompletedCourse) {
                            getCourseDetails(context, lmsUserFeed, true, listener)
                        } else {
                            fetchLMSCourse(context, courseId, true, listener)
                        }
                    }
                }
            })
        }

        fun getCourseDetails(context: Context, key: String?, listener: LanguageSelectionView.CourseDetailListener) {
            val organization: String = DataUtils.getOrganization(context)
            // A null key returns without calling the listener. A details map detaches the listener
            // and goes to onCourseDetailMap. A missing node calls onCourseError but leaves the
            // listener attached, so a details map written afterwards still arrives through
            // onCourseDetailMap.
            if (key != null) {
                val courseDBRef: DatabaseReference = FirebaseDatabase.getInstance(
                    KnowNuggetsSDK.getInstance().getAppInstance(context)
                ).reference
                    .child("clientOrganizations").child(organization)
                    .child("nuggets").child("courses").child(key).child("details")
                courseDBRef.keepSynced(true)
                courseDBRef.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if (dataSnapshot.value != null && dataSnapshot.value is HashMap<*, *>) {
                            courseDBRef.removeEventListener(this) //removing the listener after value
                            val courseDetails = dataSnapshot.value as HashMap<String, Any>
                            listener.onCourseDetailMap(courseDetails)
                        } else {
                            listener.onCourseError()
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        listener.onCourseError()
                    }
                })
            }
        }
    }

    /**
     * Called only when a progress snapshot reaches the final comparison without completing the
     * course. The argument is true when the finished count is exactly one below the module total.
     */
    interface CourseStatusCallback {
        fun courseOnLastModule(isLastModule: Boolean)
    }
}
