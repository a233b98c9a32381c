/*
 * Delivers one debounced filter result on the UI thread. UserFilterEventListener schedules this
 * task one second after the latest change to the user's result node. When it runs, it detaches the
 * result listener and passes the snapshot to FilterRPCHelper's stored FilterDataListener.
 */
package com.renrirel.knownuggetssdk.fbHelpers.filter

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseReference
import java.util.TimerTask

class DebounceTask(private val context: Context, private val snapshot: DataSnapshot, private val reference: DatabaseReference) : TimerTask() {
    override fun run() {
        (context as Activity).runOnUiThread {
            if (FilterRPCHelper.mRpcDebounceTimer != null) {
                FilterRPCHelper.mRpcDebounceTimer.cancel()
            }
            if (FilterRPCHelper.userFilterListener != null) {
                // Detaching here means only the first debounced snapshot after setResultListener
                // is delivered.
                reference.removeEventListener(FilterRPCHelper.userFilterListener!!)
            }
            if (snapshot.value != null) {
                Log.d("filterData", "" + snapshot.value)
                if (FilterRPCHelper.filterDataListener != null) {
                    // A non-null value is expected to be a list; any other shape fails this cast.
                    FilterRPCHelper.filterDataListener!!.onFilterDataReceived(snapshot.value as ArrayList<*>)
                }
            } else {
                Log.d("filterData", "null")
                if (FilterRPCHelper.filterDataListener != null) {
                    FilterRPCHelper.filterDataListener!!.onFilterDataReceived(null)
                }
            }
        }
    }
}
