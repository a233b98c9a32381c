/*
 * Watches the signed-in user's attendance cache in the organization's Firebase data and passes the
 * newest entry to a HomeTimeView.HomeTimeDataListener. The query is ordered by createdAt and cut
 * to the last child, so each data change reports at most one AttendanceEvent, or null when the
 * node is empty or the entry cannot be read. The returned query and listener pair lets the caller
 * detach the listener later.
 */
package com.renrirel.knownuggetssdk.views.attendance.homeAttendance

import android.content.Context

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.utils.DataUtils

import android.util.Log

class HomeTimeHelper {
  companion object {
    /**
     * Returns the query and the listener attached to it, so the caller can remove it, or null when
     * nothing was attached.
     */
    fun setAttendanceCacheEventListener(
        context: Context, homeTimeDataListener: HomeTimeView.HomeTimeDataListener
    ): Pair<Query, ValueEventListener>? {
      val org = DataUtils.getOrganization(context)
      // Nothing is attached unless both the user and the user's uid are present; otherwise the
      // method falls through and returns null.
      if (Helper.getUser(context) != null && Helper.getUserUid(context) != null) {
        val query =
            Helper.clientOrgRef(context).child(org).child("attendanceCacheData")
                .child(Helper.getUserUid(context))
        // Ordering by createdAt and taking the last one keeps only the entry with the largest
        // createdAt, so the loop below runs at most once.
        val orderedQuery = query.orderByChild("createdAt").limitToLast(1)
        // Firebase keeps this query's data synced in its local cache, so data can be reported
        // again from the cache when the listener is attached anew.
        orderedQuery.keepSynced(true)
        return Pair(orderedQuery, orderedQuery.addValueEventListener(object : ValueEventListener {
          override fun onDataChange(dataSnapshot: DataSnapshot) {
            if (dataSnapshot.value != null) {
              for (messageSnapshot in dataSnapshot.children) {
                try {
                  Log.d("lastEvent", "ondatachange")
                  val message = messageSnapshot.getValue(AttendanceEvent::class.java)
                  message?.setKey(messageSnapshot.key)

                  if (message != null) {
                    homeTimeDataListener?.onTimeCacheDataSuccess(message)
                  }
                } catch (e: Exception) {
                  // When an entry cannot be converted to an AttendanceEvent, the listener is told
                  // there is no event rather than getting a partial one.
                  homeTimeDataListener?.onTimeCacheDataSuccess(null)
                  e.printStackTrace()
                }
              }
            } else {
              // An empty node is reported as null, which makes the view stop its timer and hide
              // the check-out area.
              homeTimeDataListener?.onTimeCacheDataSuccess(null)
            }
          }

          override fun onCancelled(databaseError: DatabaseError) {}
        }))
      }
      return null
    }
  }
}
