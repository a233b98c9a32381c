/*
 * Fetches attendance data for one shift through a pair of database nodes. requestAttendanceData
 * writes a request under a new push key beneath RPC/timeEvents/request, then watches the node with
 * that same key beneath RPC/timeEvents/response. When a non-null response appears, its count,
 * results and success fields are copied into an EditShiftAttendance and handed to the
 * EditShiftDataListener. Nothing is shared between calls: each call owns its own reference and
 * listener.
 */
package com.renrirel.knownuggetssdk.fbHelpers.editShiftAttendance

import android.content.Context
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.EditShiftAttendance
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.views.shiftSchedule.createShift.CreateShiftView

class EditShiftHelper {
    companion object {
        /**
         * Returns at once. The result arrives later on the listener, or never if no response is
         * written or the read is cancelled.
         */
        fun requestAttendanceData(context: Context, shiftId: String, listener: CreateShiftView.EditShiftDataListener) {
            val user = DataUtils.getUser(context)
            val requestRef: DatabaseReference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("RPC").child("timeEvents").child("request").push()
            val key: String? = requestRef.key
            val map: MutableMap<String, Any?> = mutableMapOf()
            // The server replaces this placeholder with its own time in milliseconds when the
            // write is stored.
            map["createdAt"] = ServerValue.TIMESTAMP
            map["organization"] = user.organization
            // Sent as a one-element list even though only one shift is requested.
            map["shiftIds"] = arrayListOf(shiftId)
            map["isMobile"] = true
            map["userId"] = user.key
            requestRef.setValue(map)

            // The response is written under the same key as the request
            val responseRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("RPC").child("timeEvents").child("response")
            val dbRef = responseRef.child(key!!)

            // The first callback carries the current value, which is null until the response is
            // written. The listener stays attached until a response arrives, then is removed.
            dbRef.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    Log.d("editAttRes", "" + dataSnapshot.value)
                    if (dataSnapshot.value != null) {
                        dbRef.removeEventListener(this)
                        val editShiftAttendance = EditShiftAttendance()
                        // A non-null value that is not a map still detaches the listener above but
                        // never reaches the callback.
                        if (dataSnapshot.value is HashMap<*, *>) {
                            val map: HashMap<String, Any?> = dataSnapshot.value as HashMap<String, Any?>
                            // Integer values read from the database arrive as Long, so only that
                            // type matches. A missing or differently typed field keeps whatever
                            // value EditShiftAttendance() started with.
                            if (map.containsKey("count") && map["count"] is Long) {
                                editShiftAttendance.count = map["count"] as Long
                            }
                            if (map.containsKey("results") && map["results"] is ArrayList<*>) {
                                editShiftAttendance.results = map["results"] as ArrayList<HashMap<String, Any?>>
                            }
                            if (map.containsKey("success") && map["success"] is Boolean) {
                                editShiftAttendance.success = map["success"] as Boolean
                            }
                            // Fires at most once per request, as the listener is removed on the
                            // first response.
                            listener?.onShiftAttendanceSuccess(editShiftAttendance)
                        }
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                }
            })
        }
    }
}
