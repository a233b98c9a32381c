/*
 * Reads, requests and updates one user's day view entries in Firebase Realtime Database.
 * getDayListByType builds the path organization/dayView/user/date/type, keeps it synced and
 * attaches a child listener through addDayListListener. That method keeps one listener per path in
 * a shared companion map, and every added, changed or removed child passes through validateData to
 * the callback. requestDayList pushes a request record under RPC/dayView/request.
 * updateDayViewItem writes the responder fields back under the entry's key.
 */
package com.renrirel.knownuggetssdk.views.dayview

import android.content.Context
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.lms.views.CourseDbRef.CourseDBRefHelper
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.util.HashMap
import java.util.TimeZone

class DayViewHelper {

    /**
     * Added and changed children both arrive through onDayListSuccess, removed children through
     * onDayListRemoved, and a cancelled listener through onDayListFailure.
     */
    interface DayListCallback {
        fun onDayListSuccess(dayViewFeed: DayViewFeed)
        fun onDayListFailure()
        fun onDayListDeleted(dayViewFeed: DayViewFeed)
        fun onDayListChanged(dayViewFeed: DayViewFeed)
        fun onDayListRemoved(dayViewFeed: DayViewFeed)
    }

    companion object {
        // One day list listener per database path; a newer listener replaces the older one.
        private val dayListListeners = HashMap<String, ChildEventListener>()
    }

    private fun addDayListListener(query: Query, callback: DayListCallback) {
        // Keyed by the reference's URL string, so two queries on the same path share one slot. The
        // earlier listener is detached before the new one is attached.
        val path = query.ref.toString()
        dayListListeners.remove(path)?.let { query.removeEventListener(it) }
        val listener = object : ChildEventListener {
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                validateData(snapshot, callback)
            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                validateData(snapshot, callback)
            }

            override fun onChildRemoved(snapshot: DataSnapshot) {
                validateData(snapshot, callback, true)
            }

            // Moves are ignored, so child order is not reported.
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onCancelled(error: DatabaseError) {
                // Clears the map slot only if this listener still owns it, so a newer listener
                // registered for the same path stays registered.
                query.removeEventListener(this)
                if (dayListListeners[path] === this) dayListListeners.remove(path)
                callback.onDayListFailure()
            }
        }
        // Stored before attaching, so a replacement call made later can find and detach it.
        dayListListeners[path] = listener
        query.addChildEventListener(listener)
    }

    fun getDayListByType(
        context: Context,
        dateInString: String,
        type: String,
        dayListCallback: DayListCallback
    ) {
        val organization = DataUtils.getOrganization(context)
        val query = CourseDBRefHelper.getSecDbRef(context)
            .child("clientOrganizations")
            .child(organization)
            .child("dayView")
            .child(Helper.getUserUid())
            .child(dateInString)
            .child(type)
        // keepSynced keeps this path cached locally while the app runs, so listeners attached
        // again get data without waiting for a fresh download.
        query.keepSynced(true)
        addDayListListener(query, dayListCallback)
    }

    fun requestDayList(context: Context, startDate: Long, endDate: Long) {
        // Returns without sending anything when no user is loaded.
        Helper.getUser(context) ?: return
        val tZone = TimeZone.getDefault()
        val builder = HashMap<String, Any>()
        builder["userId"] = Helper.getUserUid(context)
        builder["organization"] = DataUtils.getOrganization(context)
        // Sends the device's default time zone ID together with the startDate and endDate values
        // as given.
        builder["tz"] = tZone.id
        builder["startDate"] = startDate
        builder["endDate"] = endDate
        // push() creates a new unique child on each call, so repeated requests add records instead
        // of overwriting one.
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
            .reference.child("RPC")
            .child("dayView")
            .child("request")
            .push()
            .setValue(builder)
    }

    fun updateDayViewItem(
        context: Context,
        dateInString: String,
        type: String,
        dayViewFeed: DayViewFeed
    ) {
        Helper.getUser(context) ?: return
        val organization = DataUtils.getOrganization(context)
        val userId = Helper.getUserUid(context)

        // Also sets the responder fields on the passed object, so the caller's copy matches what
        // is written.
        dayViewFeed.respUId = Helper.getUserUid(context)

        var alias = Helper.user.alias
        if (alias.isNullOrEmpty()) {
            // With no alias, firstName A and lastName B give the alias A B.
            alias = "${Helper.user?.firstName} ${Helper.user?.lastName}"
        }
        dayViewFeed.respUsr = alias

        val map = HashMap<String, Any?>()
        map["respUId"] = Helper.getUserUid(context)
        map["respUsr"] = alias
        map["respId"] = dayViewFeed.respId
        map["respAt"] = dayViewFeed.respAt
        // dt is the device clock's current time in epoch milliseconds.
        map["dt"] = System.currentTimeMillis()

        // updateChildren replaces only the listed fields and leaves the entry's other stored
        // fields unchanged. The path is the getDayListByType path plus the entry key.
        CourseDBRefHelper.getSecDbRef(context)
            .child("clientOrganizations")
            .child(organization)
            .child("dayView")
            .child(userId)
            .child(dateInString)
            .child(type)
            .child(dayViewFeed.key)
            .updateChildren(map)
    }


    fun validateData(
        snapshot: DataSnapshot,
        dayListCallback: DayListCallback,
        isRemove: Boolean = false,
    ) {
        // Snapshots with a null value produce no callback.
        if (snapshot.value != null) {
            try {
                val value = snapshot.getValue(DayViewFeed::class.java)
                if (snapshot.key != null && value != null) {
                    // The key is not stored inside the value, so it is copied from the snapshot.
                    // This lets updateDayViewItem address the same child later.
                    value.key = snapshot.key!!
                }
                if (isRemove) {
                    value?.let { dayListCallback.onDayListRemoved(it) }
                } else {
                    value?.let { dayListCallback.onDayListSuccess(it) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
