/*
 * Watches the signed-in user's shifts in the organization's Firebase Realtime Database and reports
 * them to a HomeShiftView.HomeShiftListener. The per-day path filters shifts/days/<day> by userId
 * equal to the user's uid and attaches two listeners: a value listener for the day's shifts and a
 * child listener for removals. A second path watches the newest attendanceCacheData entry. When
 * that entry is a check-in naming a shift and day, it reads that single shift once and reports it
 * with the event. It also swaps in a removal listener for that day, tracked per callback in the
 * companion's shared map.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift.model

import android.content.Context
import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.views.shiftSchedule.homeShift.HomeShiftView

class HomeShiftViewHelper {
    companion object{
        // The child listener attached for each callback's latest check-in, kept so that the next
        // check-in replaces it.
        private val checkInRemoveListeners = HashMap<HomeShiftView.HomeShiftListener, Pair<Query, ChildEventListener>>()

        fun getShiftData(context: Context,day : String,homeShiftListener:
        HomeShiftView.HomeShiftListener){
            // The organization code and user uid are read on every call, so the query targets
            // whichever organization and user the context reports at that moment.
            val orgCode = DataUtils.getOrganization(context)
            Helper.clientOrgRef(context).child(orgCode).child("shifts").child("days").child(day).orderByChild("userId")
                .equalTo(Helper.getUserUid(context)).let {
                    // keepSynced keeps this query's local copy current, so the listener can fire
                    // from the cache while offline.
                    it.keepSynced(true)
                    // Each call adds a new listener, so requesting the same day twice delivers
                    // each update twice to the callback.
                    it.addValueEventListener(object : ValueEventListener{
                        override fun onCancelled(error: DatabaseError) {
                            homeShiftListener?.onShiftDayFailed()
                        }

                        override fun onDataChange(snapshot: DataSnapshot) {
                            // A day with no matching shifts yields a null value, and the callback
                            // is not called at all for it.
                            if(snapshot.value != null) {
                                Log.d("HomeShiftData", snapshot.value.toString())
                                // The value is a map from shift key to shift fields; any other
                                // shape is cast to null and still reported.
                                homeShiftListener?.onShiftDaySuccess(snapshot.value as? HashMap<String, Any>)
                            }
                        }

                    })
                }

            // The returned query and listener pair is discarded here, so this removal listener is
            // not tracked in checkInRemoveListeners.
            setShiftRemoveListener(context,day,homeShiftListener)
        }

        fun getShiftsForHomeView(context: Context, days : ArrayList<String>, homeShiftListener: HomeShiftView.HomeShiftListener){
            // Each day gets its own value and removal listeners; an empty list attaches nothing.
            for(day in days) {
                getShiftData(context , day , homeShiftListener)
            }
        }

        fun setAttendanceCacheEventListener(context : Context,homeShiftListener: HomeShiftView.HomeShiftListener){
            val orgCode = DataUtils.getOrganization(context)
            // Ordering by createdAt and keeping only the last entry means children holds at most
            // one snapshot, the newest attendance event.
            Helper.clientOrgRef(context).child(orgCode).child("attendanceCacheData").child(Helper.getUserUid(context)).orderByChild("createdAt").limitToLast(1).let{
                query->
                query.keepSynced(true)
                query.addValueEventListener(object : ValueEventListener{
                    // Errors on this query are ignored and not reported to the callback.
                    override fun onCancelled(databaseError : DatabaseError) {

                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        if(dataSnapshot.value != null) {
                            for (item: DataSnapshot in dataSnapshot.children) {
                                try {
                                Log.d("lastEvent","ondatachange")
                                    // Deserialization failures are caught per item, so one
                                    // malformed entry only logs a stack trace.
                                    val event = item.getValue(AttendanceEvent::class.java)
                                    if(event!= null) {
                                        getShiftData(context, event,homeShiftListener)
                                    }
                                }catch (e :Exception){
                                    e.printStackTrace()
                                }
                            }
                        }else{
                            // No cached attendance at all is signalled as a success with both the
                            // shift map and the event null.
                            homeShiftListener?.onShiftDaySuccess(null,null)
                        }
                    }

                })
            }
        }

        /**
         * Returns the query and the child listener attached to it.
         */
        fun setShiftRemoveListener(context: Context,day : String,homeShiftListener:
        HomeShiftView.HomeShiftListener): Pair<Query, ChildEventListener> {
            // Only onChildRemoved does anything; the added, changed, moved and cancelled callbacks
            // are empty.
            val orgCode = DataUtils.getOrganization(context)
            return Helper.clientOrgRef(context).child(orgCode).child("shifts").child("days").child(day).orderByChild("userId")
                .equalTo(Helper.getUserUid(context)).let {
                    it.keepSynced(true)
                    Pair(it, it.addChildEventListener(object : ChildEventListener{
                        override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                        }

                        override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                        }

                        override fun onChildRemoved(snapshot: DataSnapshot) {
                            Log.d("shiftremove"  ,snapshot.value.toString())

                            // The removed child's key, its shift id, is added under "key", so
                            // removing child s1 reports its fields plus key=s1. A non-map value is
                            // reported as null.
                            var hashMap = snapshot.value as? HashMap<String,Any>
                            hashMap?.let {
                                it["key"] = snapshot.key!!
                            }
                            homeShiftListener?.onShiftRemoved(hashMap)
                        }

                        override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

                        }

                        override fun onCancelled(error: DatabaseError) {
                        }

                    }))
                }
        }

        fun getShiftData(context: Context , event: AttendanceEvent? ,homeShiftListener:HomeShiftView.HomeShiftListener,){
            event?.let {eventItem->
                if(eventItem.shiftId.isNotEmpty() == true && eventItem.shiftDay.isNotEmpty() && eventItem.event.equals("checkIn",ignoreCase = true)){
                    val orgCode = DataUtils.getOrganization(context)
                    // This reads the shift directly by day and id, with no userId filter, unlike
                    // the per-day query.
                    Helper.clientOrgRef(context).child(orgCode).child("shifts").
                    child("days").child(eventItem.shiftDay!!).child(eventItem.shiftId!!).let {
                        val ref = it
                        ref.keepSynced(true)
                        ref.addValueEventListener(object : ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {}
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                // Read once: stop listening after the first result
                                ref.removeEventListener(this)
                                  if(dataSnapshot.value != null) {
                                      try {
                                          if (dataSnapshot.value != null) {
                                              Log.d("HomeShiftData", dataSnapshot.value.toString())
                                              // The value is wrapped under its own key so the
                                              // callback gets the same key-to-fields shape as the
                                              // per-day query. A non-map value throws and is
                                              // caught below.
                                              val hashMap = hashMapOf<String,Any>(dataSnapshot.key!! to
                                                      dataSnapshot.value as  HashMap<*, *>)
                                          homeShiftListener?.onShiftDaySuccess(hashMap,event)
                                          }
                                      }catch (e : Exception){
                                          e.printStackTrace()
                                      }
                                }
                            }
                        })
                        // Each check-in event that passes the filter gets a child listener on that
                        // day's query, alongside the one-shot shift read. It replaces the one an
                        // earlier check-in attached for this callback.
                        eventItem.shiftDay?.let { day->
                            checkInRemoveListeners.remove(homeShiftListener)?.let {
                                // Detaching the earlier query's listener first leaves each
                                // callback with at most one check-in removal listener. The map
                                // matches callbacks by their equals and hashCode.
                                it.first.removeEventListener(it.second)
                            }
                            checkInRemoveListeners[homeShiftListener] = setShiftRemoveListener(context,day,homeShiftListener)
                        }

                    }
                }
            }
        }
    }
}
