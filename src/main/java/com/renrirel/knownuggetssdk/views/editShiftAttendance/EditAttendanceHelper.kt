/*
 * Helpers for reading, deleting and editing shift attendance records in the Firebase Realtime
 * Database. A clock-in/clock-out pair is a map whose "ci" and "co" entries are nested maps, and
 * the getters pull createdAt, eventId or overLap out of it with fixed fallbacks. Deleting copies
 * the check-in event to a deleted-events node with deletion details, then removes the live event.
 * The two request methods share one pattern: write a request under RPC/<name>/request with a
 * pushed key, then listen on RPC/<name>/response/<same key> until a map arrives, and pass the
 * result to a listener. No state is kept between calls.
 */
package com.renrirel.knownuggetssdk.views.editShiftAttendance

import android.content.Context
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.editShiftAttendance.EditAttendanceData
import com.renrirel.knownuggetssdk.utils.DataUtils

/**
 * Holds no state; every helper lives on the companion, so callers use them without an instance.
 */
class EditAttendanceHelper {

    companion object {

        // Deletes the check-in event of the given clock-in/clock-out pair, if it has an event and user id
        fun deleteAttendanceEvents(context: Context?, ciCoMap: HashMap<*, *>) {
            // Only a "ci" entry that is itself a map is used; a "co" entry in the same pair is
            // never touched here.
            if (ciCoMap.containsKey("ci") && ciCoMap["ci"] is HashMap<*, *>) {
                val attendanceMap = ciCoMap["ci"] as HashMap<String, Any?>
                var eventId = ""
                if (attendanceMap.containsKey("eventId") && attendanceMap["eventId"] is String)
                    eventId = attendanceMap["eventId"] as String
                var userId = ""
                if (attendanceMap.containsKey("userId") && attendanceMap["userId"] is String)
                    userId = attendanceMap["userId"] as String
                // Both ids are needed to build the database paths, so a missing or non-String
                // eventId or userId means nothing is written.
                if (eventId != "" && userId != "") {
                    doAttendanceDelete(context, attendanceMap, eventId, userId)
                }
            }
        }

        /**
         * Archives the event under deletedAttendanceEvents/<userId>/<eventId> with deletion
         * details, then removes the live copy under attendanceEvents/<userId>/<eventId> in the
         * same organization node.
         */
        fun doAttendanceDelete(
            context: Context?,
            map: HashMap<String, Any?>,
            eventId: String,
            userId: String
        ) {
            val user: User = DataUtils.getUser(context)
            val organization = DataUtils.getOrganization(context)
            // These keys are written into the caller's own map, so the nested "ci" map passed from
            // deleteAttendanceEvents carries the deletion fields afterwards.
            map["isDeleted"] = true
            map["deletedByUserId"] = Helper.getUserUid(context)
            map["deletedUserName"] =
                "${user.firstName} ${user.lastName}"
            map["deletedReason"] = "Attendance edit"
            // ServerValue.TIMESTAMP is a placeholder that the database replaces with its own time
            // on write, not a reading of the device clock.
            map["deletedAt"] = ServerValue.TIMESTAMP
            Helper.clientOrgRef(context).child(organization)
                .child("deletedAttendanceEvents")
                .child(userId).child(eventId).setValue(map)
            // The removal is issued right after the archive write without waiting for it to
            // finish; both are asynchronous database operations.
            Helper.clientOrgRef(context).child(organization)
                .child("attendanceEvents").child(userId)
                .child(eventId).removeValue()
        }

        /**
         * Reads createdAt from the "ci" entry when isCi is true and from "co" otherwise; for
         * example {"co": {"createdAt": 5000L}} with isCi false gives 5000.
         */
        fun getCiCo(ciCoMap: HashMap<*, *>?, isCi: Boolean): Long {
            var key = "ci"
            if (!isCi)
                key = "co"
            if (ciCoMap != null && ciCoMap.containsKey(key)
                && ciCoMap[key] is HashMap<*, *>
            ) {
                val attendanceMap = ciCoMap[key] as HashMap<String, Any>
                if (attendanceMap.containsKey("createdAt") && attendanceMap["createdAt"] is Long)
                    return attendanceMap["createdAt"] as Long
            }
            // -1 is returned for a null map, a missing or non-map entry, or a createdAt that is
            // not a Long.
            return -1L
        }

        /**
         * Same lookup as getCiCo but for eventId, defaulting to the check-in side; returns an
         * empty string when nothing usable is found.
         */
        fun getCiEventId(ciCoMap: HashMap<*, *>?, isCi: Boolean = true): String {
            var key = "ci"
            if (!isCi)
                key = "co"
            if (ciCoMap != null && ciCoMap.containsKey(key)
                && ciCoMap[key] is HashMap<*, *>
            ) {
                val attendanceMap = ciCoMap[key] as HashMap<String, Any>
                if (attendanceMap.containsKey("eventId") && attendanceMap["eventId"] is String)
                    return attendanceMap["eventId"] as String
            }
            return ""
        }

        /**
         * Returns the pair's top-level "overLap" value only when it is a String, and an empty
         * string otherwise.
         */
        fun getOverLap(ciCoMap: HashMap<*, *>?): String {
            if (ciCoMap != null
                && ciCoMap.containsKey("overLap")
                && ciCoMap["overLap"] is String
            ) {
                return (ciCoMap["overLap"] as String)
            }
            return ""
        }

        /**
         * Sends the original and edited attendance lists as one request and reports the server's
         * reply through the listener.
         */
        fun requestEditAttendanceAddEdit(
            context: Context?,
            shiftUserId: String,
            shiftDay: String,
            shiftId: String,
            originalData: ArrayList<*>,
            editedData: ArrayList<*>,
            editShiftCreateResponseListener: EditShiftAttendanceView.EditShiftCreateResponseListener?,
        ) {
            val dbRef = FirebaseDatabase.getInstance(
                KnowNuggetsSDK.getInstance()
                    .getFirebaseApp(context)
            ).reference.child("RPC").child("editAttendance")
            // push() creates a new unique child key; the same key names the response node, which
            // is how a request is matched to its reply.
            val dbReq = dbRef.child("request").push()
            val id = dbReq.key
            val dbRes =
                dbRef.child("response").child(id!!)

            val editAttendance = mapOf(
                "createdAt" to ServerValue.TIMESTAMP,
                "userId" to Helper.getUserUid(context),
                "organization" to DataUtils.getOrganization(context),
                "isMobile" to true,
                "originalData" to originalData,
                "editedData" to editedData,
                "shiftUserId" to shiftUserId,
                "shiftDay" to shiftDay,
                "shiftId" to shiftId
            )

            // The response listener is attached after this write, and neither call waits on the
            // other.
            dbReq.setValue(editAttendance)
            Log.d("editShiftValue", "$editAttendance")

            // onDataChange can fire with a null value while no response exists yet; the listener
            // stays attached until a map arrives.
            dbRes.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d("editShiftRes", "${snapshot.value}")
                    val attendanceObj = snapshot.value
                    if (attendanceObj != null && attendanceObj is HashMap<*, *>) {
                        val attendanceMap = attendanceObj as HashMap<String, Any?>
                        // The listener is called only when the reply carries a Boolean success
                        // flag; the whole map is passed along so callers can read other fields.
                        if (attendanceMap.containsKey("success")
                            && attendanceMap["success"] is Boolean
                        ) {
                            val success = attendanceMap["success"] as Boolean
                            editShiftCreateResponseListener?.onRPCresponse(attendanceMap, success)
                        }
                        // Removed once any map arrives, so later changes to the response node are
                        // ignored.
                        dbRes.removeEventListener(this)
                    }
                }

                // When the read is cancelled, the listener gets a map holding only the error
                // message, with success false.
                override fun onCancelled(error: DatabaseError) {
                    dbRes.removeEventListener(this)
                    editShiftCreateResponseListener?.onRPCresponse(
                        hashMapOf<String, Any?>("error" to error.message), false
                    )
                }
            })

        }


        /**
         * Asks the timeEvents RPC for the events of one shift and turns the reply into an
         * EditAttendanceData.
         */
        fun requestTimeEvents(
            context: Context?,
            shiftId: String,
            listener: EditShiftAttendanceView.EditShiftAttendanceDataListener
        ) {

            val dbRefTec = FirebaseDatabase.getInstance(
                KnowNuggetsSDK.getInstance()
                    .getAppInstance(context)
            ).reference.child("RPC").child("timeEvents")

            val dbReq = dbRefTec.child("request").push()
            val id = dbReq.key

            // shiftIds is a list, here holding just the one shift id.
            val requestList = mapOf(
                "isMobile" to true,
                "createdAt" to ServerValue.TIMESTAMP,
                "userId" to Helper.getUserUid(context),
                "organization" to DataUtils.getOrganization(context),
                "shiftIds" to arrayListOf(shiftId)
            )

            val dbResult =
                dbRefTec.child("response").child(id!!)
            dbReq.setValue(requestList)

            dbResult.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d("timeEvents", "${snapshot.value}")
                    // The listener is removed once the response holds a map, so it fires once.
                    if (snapshot.value != null && snapshot.value is HashMap<*, *>) {
                        dbResult.removeEventListener(this)
                        val findEventsInterval =
                            snapshot.value as java.util.HashMap<String, Any>
                        var findEventResponse =
                            EditAttendanceData()
                        // Each field is copied only when its type matches, so a missing or
                        // mistyped count, results or success keeps the value EditAttendanceData
                        // starts with.
                        if (findEventsInterval.containsKey("count") && findEventsInterval["count"] is Long) {
                            findEventResponse.count =
                                findEventsInterval["count"] as Long
                        }

                        if (findEventsInterval.containsKey("results") && findEventsInterval["results"] is java.util.ArrayList<*>) {
                            findEventResponse.results =
                                findEventsInterval["results"] as java.util.ArrayList<Any?>
                        }

                        if (findEventsInterval.containsKey("success") && findEventsInterval["success"] is Boolean) {
                            findEventResponse.success = findEventsInterval["success"] as Boolean
                        }

                        listener?.onEditShiftAttendance(
                            findEventResponse
                        )
                    }
                }

                // A cancelled read is not passed on, so the data listener gets no callback in that
                // case.
                override fun onCancelled(error: DatabaseError) {}
            })

        }
    }
}
