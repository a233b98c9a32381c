package counts

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.lms.views.CourseDbRef.CourseDBRefHelper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper
import com.renrirel.knownuggetssdk.utils.DataUtils

/**
 * Holds at most one feed-count registration at a time. The course-count registration is kept in
 * LMSCourseFBHelper's fields instead of here.
 */
internal object UserCountTracker {
    private var userCountRef: DatabaseReference? = null
    private var userCountListener: ValueEventListener? = null

    /* Access Count (notConsumed) from Firebase. */
    fun startUserFeedCountListener(
        context: Context,
        lmsCourseCountCallBack: KnowNuggetsSDK.UserFeedCountListener
    ) {
        val clientOrganization = DataUtils.getOrganization(context)
        // While a listener is registered, calling start again does nothing, so the new callback is
        // never called until stop has run.
        if (userCountRef == null || userCountListener == null) {
            userCountRef =
                FirebaseDatabase.getInstance(
                    KnowNuggetsSDK.getInstance().getAppInstance(context)
                ).reference.child("clientOrganizations")
                    .child(clientOrganization).child("userCounts")
                    .child(
                        Helper.getUserUid(
                            context
                        )
                    ).child("general").child("notConsumed")
            // keepSynced keeps this node cached locally, so the last known count can still be
            // delivered while offline.
            userCountRef?.keepSynced(true)
            userCountListener = UserFeedCountListener(lmsCourseCountCallBack)
            userCountRef?.addValueEventListener(userCountListener!!)
        }
    }

    /* Stop Listening To Changes In User feed Count. */
    fun stopUserFeedCountListener() {
        // Stopping when nothing is registered does nothing. Clearing both fields lets the next
        // start build a fresh reference and listener.
        if (userCountListener != null && userCountRef != null) {
            userCountRef!!.removeEventListener(userCountListener!!)
            userCountRef = null
            userCountListener = null
        }
    }


    fun startCourseCountListener(
        context: Context,
        lmsCourseCountCallBack: KnowNuggetsSDK.LMSCourseCountCallBack
    ) {
        // Callers who are not authenticated get a count of 0, and no listener is attached.
        if (!Helper.isAuthenticated(context)) {
            lmsCourseCountCallBack.onCourseCountChanged(0)
            return
        }

        val clientOrganization = DataUtils.getOrganization(context)
        // This shares the start-once rule with the feed count. A later callback is ignored while
        // the stored listener is still registered.
        if (LMSCourseFBHelper.myCoursesCountRef == null || LMSCourseFBHelper.myCoursesCountListener == null) {
            LMSCourseFBHelper.myCoursesCountRef =
                CourseDBRefHelper.getSecDbRef(context).child("clientOrganizations")
                    .child(clientOrganization).child("userCounts")
                    .child(
                        Helper.getUserUid(
                            context
                        )
                    ).child("courses").child("notConsumed")
            LMSCourseFBHelper.myCoursesCountRef?.keepSynced(true)
            LMSCourseFBHelper.myCoursesCountListener =
                CourseCountListener(lmsCourseCountCallBack)
            if (LMSCourseFBHelper.myCoursesCountListener != null && LMSCourseFBHelper.myCoursesCountRef != null)
                LMSCourseFBHelper.myCoursesCountRef?.addValueEventListener(
                    LMSCourseFBHelper.myCoursesCountListener!!
                )
        }
    }

    fun stopCourseCountListener() {
        if (LMSCourseFBHelper.myCoursesCountListener != null && LMSCourseFBHelper.myCoursesCountRef != null) {
            LMSCourseFBHelper.myCoursesCountRef?.removeEventListener(
                LMSCourseFBHelper.myCoursesCountListener!!
            )
            LMSCourseFBHelper.myCoursesCountRef = null
            LMSCourseFBHelper.myCoursesCountListener = null
        }
    }

    class CourseCountListener internal constructor(
        private val callback: KnowNuggetsSDK.LMSCourseCountCallBack
    ) : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            // Any value that is not a Long, including a missing node (null), is reported as 0.
            if (dataSnapshot.value is Long) callback.onCourseCountChanged(
                dataSnapshot.value as Long
            ) else callback.onCourseCountChanged(
                0
            )
        }

        /**
         * A cancelled course listener reports nothing, so the callback keeps its last count.
         */
        override fun onCancelled(databaseError: DatabaseError) {}
    }

    class UserFeedCountListener internal constructor(
        private val listener: KnowNuggetsSDK.UserFeedCountListener
    ) : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.value is Long) listener.onUserFeedCountChanged(
                dataSnapshot.value as Long
            ) else listener.onUserFeedCountChanged(0)
        }

        /**
         * Cancellation reports 0, the same as a missing or non-Long value.
         */
        override fun onCancelled(databaseError: DatabaseError) {
            listener.onUserFeedCountChanged(0)
        }


    }

}
