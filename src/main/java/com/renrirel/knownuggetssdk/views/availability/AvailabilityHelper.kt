/*
 * Sends availability requests to a backend by writing records under RPC nodes in the Firebase
 * Realtime Database, then passes the results to view listeners. Add and delete requests each push
 * a request under RPC/addUserAvailability/request. They watch response/<same key> until a map
 * arrives, then report a success flag along with the raw map. A get request writes a range request
 * to RPC/userAvailability and subscribes to per-date Availability nodes under the client
 * organisation reference. Those subscriptions are kept in shared companion state, so each get call
 * replaces the previous call's subscriptions. Every request is stamped with the device's default
 * time zone id and its offset in seconds.
 */
package com.renrirel.knownuggetssdk.views.availability

import android.content.Context
import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.util.TimeZone

/**
 * The only state is the companion's listener list, and every entry point is a companion function,
 * so callers use AvailabilityHelper.requestX directly.
 */
class AvailabilityHelper {
    companion object {

        /**
         * The per-date listeners of the last requestGetAvailability call, removed when the next
         * call starts.
         */
        private val dateListeners = ArrayList<Pair<DatabaseReference, ChildEventListener>>()

        /**
         * A zero repeatStart or repeatEnd, and an empty repeatType, weekDates or notes, mean "not
         * set". They are sent as null, and the Realtime Database stores null map values as absent
         * keys. The listener gets onRPCresponse after the first map reply, or onRPCdbFail if the
         * read is cancelled.
         */
        fun requestAddAvailability(
            context: Context?,
            selectDateTs: Long,
            startTime: String,
            endTime: String,
            isAvailable: Boolean,
            repeatStart: Long,
            repeatType: String,
            repeatEnd: Long,
            weekDates: ArrayList<Long>,
            notes: String,
            listener: AvailabilityCreatePreferenceView.AvailabilityRPClistener
        ) {

            val tz = TimeZone.getDefault()
            // getOffset takes epoch milliseconds and returns the offset in milliseconds, including
            // daylight saving at that instant. For example, UTC+5:30 gives 19800000 ms, which is
            // sent as 19800. The offset is taken at selectDateTs rather than now, so a date past a
            // daylight saving change gets its own offset.
            val timezoneOffset = tz.getOffset(selectDateTs) / 1000
            val organisation = DataUtils.getOrganization(context)
            val mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .reference.child("RPC").child("addUserAvailability")
            // push() creates a unique, time-ordered key locally without a network round trip, so
            // the key can be read on the next line before anything is written.
            val addAvlRequestPush = mRef.child("request").push()
            val addAvlRequestPushKey = addAvlRequestPush.key as String

            // The repeat boundaries get their own offsets because they may fall on the other side
            // of a daylight saving change from the selected date.
            val timezoneRepeatStartDateOffset =
                if (repeatStart != 0L) tz.getOffset(repeatStart) / 1000 else null
            val timezoneRepeatEndDateOffset =
                if (repeatEnd != 0L) tz.getOffset(repeatEnd) / 1000 else null

            // ServerValue.TIMESTAMP is replaced by the server's clock in milliseconds when the
            // write reaches the server.
            val createAvailabilityVal = mapOf(
                "startTime" to startTime,
                "endTime" to endTime,
                "isAvailable" to isAvailable,
                "tzOffset" to timezoneOffset,
                "tz" to tz.id,
                "startTzOffset" to timezoneRepeatStartDateOffset,
                "endTzOffset" to timezoneRepeatEndDateOffset,
                "userId" to Helper.getUserUid(context),
                "organization" to organisation,
                "repeatStart" to if (repeatStart != 0L) repeatStart else null,
                "repeatType" to if (repeatType.isNotEmpty()) repeatType else null,
                "repeatEnd" to if (repeatEnd != 0L) repeatEnd else null,
                "weekDates" to if (weekDates.isNotEmpty()) weekDates else null,
                "isMobile" to true,
                "notes" to if (notes.isNotEmpty()) notes else null,
                "createdAt" to ServerValue.TIMESTAMP
            )
            Log.d("createAvailabilityVal", "$createAvailabilityVal")
            // The write is not awaited; the reply listener is attached right after it. If a reply
            // is already present when the listener attaches, it is still delivered as the first
            // snapshot.
            addAvlRequestPush.setValue(createAvailabilityVal)

            // The server writes its reply under response/<request key>
            val availabilityResponse = mRef.child("response").child(addAvlRequestPushKey)

            // This listener is removed once a reply arrives, so later changes to the response
            // node are not reported.
            availabilityResponse.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d("addAvailabilityRes", "${snapshot.value}")
                    // The first snapshot is normally null because the server has not replied yet,
                    // so the listener stays attached and waits for the next change. Only a map
                    // ends the wait; a scalar value is ignored and the listener is kept.
                    if (snapshot.value != null && snapshot.value is HashMap<*, *>) {
                        availabilityResponse.removeEventListener(this)
                        val resp = snapshot.value as java.util.HashMap<String, Any>
                        // A missing or non-Boolean success key counts as failure. For example,
                        // {"error": "..."} gives false, while the whole map is still passed on.
                        val success =
                            if (resp.containsKey("success") && resp["success"] is Boolean) {
                                resp["success"] as Boolean
                            } else {
                                false
                            }
                        listener?.onRPCresponse(success, resp)
                    }
                }

                // This runs when the read is refused, for example by database rules.
                override fun onCancelled(error: DatabaseError) {
                    listener?.onRPCdbFail()
                }
            })
        }

        /**
         * Deletes use the same addUserAvailability RPC path as adds, and the isDeleting flag tells
         * them apart. A deleteDate of zero is sent as absent, yet the offset is still computed at
         * that instant, which means at the epoch.
         */
        fun requestDeleteAvailability(
            context: Context?,
            eventId: String,
            deleteDate: Long,
            listener: AvailabilityCreatePreferenceView.AvailabilityRPClistener
        ) {
            val tz = TimeZone.getDefault()
            val timezoneOffset = tz.getOffset(deleteDate) / 1000
            val organisation = DataUtils.getOrganization(context)
            val mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .reference.child("RPC").child("addUserAvailability")
            val deleteRequestPush = mRef.child("request").push()
            val deleteRequestPushKey = deleteRequestPush.key as String

            val deleteAvailabilityVal = mapOf(
                "userId" to Helper.getUserUid(context),
                "organization" to organisation,
                "isDeleting" to true,
                "tz" to tz.id,
                "tzOffset" to timezoneOffset,
                "eventId" to eventId,
                "deleteDate" to if (deleteDate != 0L) deleteDate else null,
                "createdAt" to ServerValue.TIMESTAMP
            )
            deleteRequestPush.setValue(deleteAvailabilityVal)
            Log.d("availabilityReq", "$deleteAvailabilityVal")

            // The server writes its reply under response/<request key>
            val availabilityResponse = mRef.child("response").child(deleteRequestPushKey)

            availabilityResponse.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    Log.d("deleteAvailabilityRes", "${snapshot.value}")
                    // Reply handling matches the add request: null snapshots are waited past, the
                    // listener is removed on the first map, and a missing or non-Boolean success
                    // counts as false.
                    if (snapshot.value != null && snapshot.value is HashMap<*, *>) {
                        availabilityResponse.removeEventListener(this)
                        val resp = snapshot.value as java.util.HashMap<String, Any>
                        val success =
                            if (resp.containsKey("success") && resp["success"] is Boolean) {
                                resp["success"] as Boolean
                            } else {
                                false
                            }
                        listener?.onRPCresponse(success, resp)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    listener?.onRPCdbFail()
                }
            })
        }

        /**
         * The request records the queried range, and each entry in dates gets its own live
         * listener on that date's Availability node, in place of the previous call's listeners.
         * With null dates, only the request is written.
         */
        fun requestGetAvailability(
            context: Context?,
            startTime: Long,
            endDate: Long,
            dates: ArrayList<String>?,
            listener: AvailabilityListView.AvailabilityRPClistener
        ) {

            val organisation = DataUtils.getOrganization(context)
            val mRef = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .reference.child("RPC").child("userAvailability")

            val requestPush = mRef.child("request").push()

            val tz = TimeZone.getDefault()
            // The offset is taken at the range start only, so a range that spans a daylight saving
            // change is described by that single offset.
            val timezoneOffset = tz.getOffset(startTime) / 1000
            val availabilityVal = mapOf(
                "startDate" to startTime,
                "endDate" to endDate,
                "tzOffset" to timezoneOffset,
                "tz" to tz.id,
                "userId" to Helper.getUserUid(context),
                "isMobile" to true,
                "organization" to DataUtils.getOrganization(context),
                "createdAt" to ServerValue.TIMESTAMP
            )
            Log.d("userAvailability", "$availabilityVal")
            // The request write and the date listeners do not depend on each other. The listeners
            // read Availability data directly, not a response node.
            requestPush.setValue(availabilityVal)
            // Clearing before adding keeps at most one set of listeners alive, so repeated calls,
            // such as moving between weeks, do not stack callbacks for old dates. A call with null
            // dates still clears them.
            dateListeners.forEach { it.first.removeEventListener(it.second) }
            dateListeners.clear()
            if (dates != null) {
                for (strVal in dates) {

                    // Each string in dates is used as a child key exactly as given, so its format
                    // must match how the Availability node keys its dates.
                    val availQuery = Helper.clientOrgRef(context)
                        .child(organisation)
                        .child("shifts")
                        .child("Availability")
                        .child(Helper.getUserUid(context))
                        .child(strVal)

                    requestPush.keepSynced(true)

                    // addChildEventListener returns the listener it was given, which is stored
                    // with its reference so it can be removed later. onChildAdded fires once for
                    // each existing child and then again for each child added afterwards.
                    dateListeners.add(availQuery to availQuery.addChildEventListener(object : ChildEventListener {
                        override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                            if (snapshot.value != null && snapshot.value is HashMap<*, *>) {
                                Log.d("availResp", "222 ${snapshot.value}")
                                val hr =
                                    snapshot.value as java.util.HashMap<String, Any?>
                                val res = HashMap<String, Any?>()
                                // Each entry is wrapped in a one-key map from the child key to its
                                // fields, such as {"<key>": {...}}, so the view receives one entry
                                // per callback.
                                res.put(snapshot.key as String, hr)
                                listener?.onAvailabilityRPCresponse(res)
                            }
                        }

                        // The date string is reported instead of the removed child's key, so the
                        // view learns which day changed but not which entry.
                        override fun onChildRemoved(snapshot: DataSnapshot) {
                            listener?.onAvailabilityRemoved(strVal)
                        }

                        override fun onCancelled(error: DatabaseError) {
                        }

                        override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                        }

                        override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                        }

                    }))
                    // The date's first read ends with an empty response, so a day without
                    // entries still ends the loading state.
                    availQuery.addListenerForSingleValueEvent(object : ValueEventListener {
                        // A value event on a location fires after the child events for the same
                        // data, so this empty map reaches the listener after that date's existing
                        // entries.
                        override fun onDataChange(snapshot: DataSnapshot) {
                            listener?.onAvailabilityRPCresponse(HashMap())
                        }

                        override fun onCancelled(error: DatabaseError) {
                        }
                    })
                }
            }

        }
    }
}
