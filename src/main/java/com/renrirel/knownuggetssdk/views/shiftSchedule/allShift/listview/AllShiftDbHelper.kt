/*
 * Reads a roster access value for the current user from the realtime database, falls back to the
 * organization's config value, and stores the result through DataUtils. It also merges per-date
 * location counts into shift rows. Each reader attaches a listener, detaches it on the first
 * answer, and completes a Bolts task with the stored Long or with -1. syncRoster starts the config
 * read only after the user read yields -1. getAllShiftList returns a new list, but the rows it
 * fills are the caller's own objects, changed in place.
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.allShift.listview

import android.content.Context
import android.util.Log
import bolts.Task
import bolts.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.AllShiftItem
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftLocation
import com.renrirel.knownuggetssdk.utils.DataUtils

class AllShiftDbHelper {

    companion object {
        private fun getConfigRosterValue(context: Context): Task<Long> {
            val source = TaskCompletionSource<Long>()
            val org = DataUtils.getOrganization(context)
            val ref = Helper.clientOrgRef(context).child(org).child("config").child("ACL")
                .child("dashboard")
                .child("roster")
            // Removing the listener inside each callback makes this a one-shot read. The
            // isCompleted check keeps a second callback from calling setResult on a finished
            // source, which Bolts rejects with an exception.
            object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    ref.removeEventListener(this)
                    if (source.task.isCompleted) {
                        return
                    }
                    // A stored 5 completes the task with 5. A missing node or a value that is not
                    // a Long completes it with -1.
                    if (snapshot.value is Long) {
                        source.setResult(snapshot.value as Long)
                    } else {
                        source.setResult(-1L)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    ref.removeEventListener(this)
                    Log.w("configRoster", error.message, error.toException())
                    // trySetResult does nothing, rather than throwing, if the task is already
                    // finished.
                    source.trySetResult(-1L)
                }
            }.also { ref.addValueEventListener(it) }
            return source.task
        }


        private fun getUserRosterValue(context: Context): Task<Long> {
            val source = TaskCompletionSource<Long>()
            val user = DataUtils.getUser(context)
            val org = DataUtils.getOrganization(context)
            val ref =
                Helper.clientOrgRef(context).child(org).child("users")
                    .child(user.key)
                    .child("ACL").child("dashboard").child("roster")
            object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    ref.removeEventListener(this)
                    if (source.task.isCompleted) {
                        return
                    }
                    if (snapshot.value is Long) {
                        source.setResult(snapshot.value as Long)
                    } else {
                        source.setResult(-1L)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    ref.removeEventListener(this)
                    Log.w("userRoster", error.message, error.toException())
                    source.trySetResult(-1L)
                }
            }.also { ref.addValueEventListener(it) }
            return source.task
        }

        // The user's own roster value wins; -1 means unset, so fall back to the org config value
        fun syncRoster(context: Context){
            // A null result ends the sync without storing anything and without reading the config
            // value.
            getUserRosterValue(context).continueWith {
                if (it.result != null) {
                    val result =it.result!!
                    if (result != -1L) {
                        Log.d("userRoster",result.toString())
                        DataUtils.setRoster(context, result)
                    } else {
                        // For example, a user value of -1 and a config value of 3 stores 3. If
                        // both values are -1, nothing is stored and the earlier roster setting
                        // stays.
                        getConfigRosterValue(context).continueWith {
                            if (it.result != null) {
                                val result =it.result!!
                                if (result != -1L) {
                                    Log.d("configRoster",result.toString())
                                    DataUtils.setRoster(context, result)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each row is matched by its date against allShiftMap. Every location under that date's
     * "locations" entry that has a count and a known name does one of three things. It fills the
     * row if the row has no location yet, updates the count if the location is the same, or adds a
     * new row for a different location.
     */
    fun getAllShiftList(
        allShiftMap: HashMap<String, Any>,
        allShiftList: ArrayList<AllShiftItem>,
        shiftLocations: ArrayList<ShiftLocation>
    ): ArrayList<AllShiftItem> {
        val allShiftArray: ArrayList<AllShiftItem> =
            ArrayList(allShiftList)
        val iterator: MutableListIterator<AllShiftItem> =
            allShiftArray.listIterator()
        while (iterator.hasNext()) {
            val allShiftItem: AllShiftItem = iterator.next() as AllShiftItem
            if (allShiftMap.containsKey(allShiftItem.date)) {
                if (allShiftMap.get(allShiftItem.date) is HashMap<*, *>) {
                    val dateMap =
                        (allShiftMap.get(allShiftItem.date) as HashMap<String?, Any?>?)!!
                    val locationsMap = dateMap["locations"]
                    if (locationsMap != null) {
                        if (locationsMap is HashMap<*, *>) {
                            for ((key, value) in locationsMap) {
                                val locationId = key as String?
                                val shiftLocation = getShiftLocation(locationId!!, shiftLocations) as String
                                val locationMap = value as HashMap<String, Any?>
                                if (locationMap.get("count") != null && shiftLocation.length>0) {
                                    val totalEmp = locationMap.get("count") as Long
                                    if (allShiftItem.shiftLocation == null || allShiftItem.shiftLocation == "") {
                                        allShiftItem.shiftLocation = shiftLocation
                                        allShiftItem.totalEmployees = totalEmp
                                        allShiftItem.locationId = locationId
                                    } else {
                                        // Extra locations for the same date become their own rows
                                        if (allShiftItem.shiftLocation != shiftLocation) {
                                            val item = AllShiftItem()
                                            item.date = allShiftItem.date
                                            item.dateMS = allShiftItem.dateMS
                                            item.locationId = locationId
                                            item.shiftLocation = shiftLocation
                                            item.totalEmployees = totalEmp
                                            // Extra rows with a count of zero are dropped. The
                                            // first location still fills the existing row even
                                            // when its count is 0.
                                            if (totalEmp.toInt() != 0) {
                                                // iterator.add inserts the new row after the current
                                                // one and before the cursor, so this loop never
                                                // visits the added row.
                                                iterator.add(item)
                                            }
                                        } else {
                                            // The week's row of this location, filled by an earlier
                                            // answer, takes this answer's count.
                                            allShiftItem.totalEmployees = totalEmp
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Rows whose date has no key in allShiftMap are removed from the copy. Dates that
                // are present but have no usable locations map stay unchanged.
                iterator.remove()
            }
        }

        return allShiftArray
    }

    /**
     * The scan has no early exit, so if two locations share a key, the last one's name wins. With
     * no match, the empty string is returned.
     */
    fun getShiftLocation(key: String, shiftLocations: ArrayList<ShiftLocation>): String? {
        var shiftLoc: String? = ""
        for (loc in shiftLocations) {
            if (loc.getKey() == key) {
                shiftLoc = loc.getName()
            }
        }
        return shiftLoc
    }
}
