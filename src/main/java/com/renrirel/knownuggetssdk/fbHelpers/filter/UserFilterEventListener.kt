/*
 * Listens to the user's filter result node and holds each change back for one second before
 * delivery.
 */
package com.renrirel.knownuggetssdk.fbHelpers.filter

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import java.util.Timer

class UserFilterEventListener(private val context: Context, private val reference: DatabaseReference) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        // Errors on the result node go to onFilteredDataCancelled, not to a null result.
        if (FilterRPCHelper.filterDataListener != null) {
            FilterRPCHelper.filterDataListener!!.onFilteredDataCancelled()
        }
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // Debounce result updates by one second before delivering them
        if (FilterRPCHelper.mRpcDebounceTimer != null) {
            // Cancelling drops any pending delivery, so a burst of changes within one second
            // delivers only the last snapshot; the cancelled Timer cannot be reused, which is why
            // a new one is created below.
            FilterRPCHelper.mRpcDebounceTimer.cancel()
        }
        FilterRPCHelper.mRpcDebounceTimer = Timer()
        FilterRPCHelper.mRpcDebounceTimer.schedule(DebounceTask(context, snapshot, reference), 1000)
    }
}
