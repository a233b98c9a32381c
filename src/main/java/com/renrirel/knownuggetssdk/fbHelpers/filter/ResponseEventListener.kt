/*
 * Waits for the server's reply to one filter request and decides whether results are ready to
 * read.
 */
package com.renrirel.knownuggetssdk.fbHelpers.filter

import android.content.Context
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class ResponseEventListener(private val context: Context, private val listener: FilterRPCHelper.FilterDataListener, private val reference: DatabaseReference) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        Log.d("filterResult", "" + snapshot.value)
        // Null and non-map values are ignored, and the listener stays attached until a map
        // arrives.
        if (snapshot.value != null && snapshot.value is HashMap<*, *>) {
            val possibleList = snapshot.value as HashMap<*, *>
            // Any true value in the map counts as success and attaches the result listener;
            // otherwise the caller gets null.
            if (possibleList.containsValue(true)) {
                FilterRPCHelper.setResultListener(context)
            } else {
                listener.onFilterDataReceived(null)
            }
            // Removed after the first map, so each request is handled once.
            reference.removeEventListener(this)
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Log.d("filterResult", "cancelled: " + error.message)
        reference.removeEventListener(this)
        listener.onFilterDataReceived(null)
    }
}
