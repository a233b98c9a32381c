/*
 * Reads the current user's location-to-role map from the organization's userRoles node and
 * flattens it into location-role strings. fetchUserLocationAndRoles stores its result in the
 * shared companion fields locationRolesMap and isUserRoleFetched. Both combo methods call it and
 * flatten the map the same way, differing only in the separator. Each method returns a Bolts Task
 * backed by its own TaskCompletionSource, and that task is completed with null instead of an
 * error.
 */
package com.renrirel.knownuggetssdk.locationrole

import android.content.Context
import android.util.Log
import bolts.Task
import bolts.TaskCompletionSource
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.util.concurrent.ConcurrentHashMap

abstract class LocationRoleHelper {

    companion object {

        /**
         * Shared by every call: holds the last parsed map, keyed by location, with each value
         * keyed by role.
         */
        var locationRolesMap = HashMap<String, HashMap<String, Any>>()
        /**
         * Set on any successful read, even when the snapshot holds no map.
         */
        var isUserRoleFetched = false
        var tcsList = ArrayList<TaskCompletionSource<HashMap<String, HashMap<String, Any>>>>()

        // Users whose userRoles node has already been marked keepSynced
        private val keepSyncedUsers: MutableSet<String> = ConcurrentHashMap.newKeySet()


        /**
         * The returned task resolves with the map, or with null when the node isn't a map or the
         * read fails; it is never faulted.
         */
        fun fetchUserLocationAndRoles(context: Context?): Task<HashMap<String, HashMap<String, Any>>?> {

            val organization = DataUtils.getOrganization(context)
            val user: String = Helper.getUserUid(context)
            val tcs = TaskCompletionSource<HashMap<String, HashMap<String, Any>>?>()

            // The cache is used only after a successful read and only when the map has more than
            // 100 locations; with 3 locations, every call reads the node again.
            if (isUserRoleFetched && locationRolesMap.size > 100) {
                Log.d("LocationRoleHelper", "fetchUserLocationAndRoles: returning cached map (size=${locationRolesMap.size}) for user=$user")
                Log.d("LocationRoleHelper", "fetchUserLocationAndRoles: cached map=$locationRolesMap")
                tcs.setResult(locationRolesMap)
                return tcs.task
            }

            val databaseReference = Helper.clientOrgRef(context).child(organization).child("userRoles").child(user)
            // add returns true only the first time a uid is seen in this process, so
            // keepSynced(true) is set once per user; the concurrent set keeps that check-and-add
            // atomic across threads.
            if (keepSyncedUsers.add(user)) {
                databaseReference.keepSynced(true)
            }

            Log.d("LocationRoleHelper", "fetchUserLocationAndRoles: fetching userRoles from server for user=$user, path=$databaseReference")

            // The read completes asynchronously, and the task returned below stays pending until
            // one of these listeners sets it.
            databaseReference.get()
                .addOnSuccessListener { dataSnapshot ->
                    isUserRoleFetched = true
                    val rawValue = dataSnapshot?.value
                    Log.d("LocationRoleHelper", "fetchUserLocationAndRoles: server snapshot received, hasData=${rawValue != null}, raw=$rawValue")

                    // Only the outer type is checked; the code assumes each inner value is a map
                    // whose keys are role names.
                    if (rawValue is HashMap<*, *>) {
                        locationRolesMap = rawValue as HashMap<String, HashMap<String, Any>>
                        Log.d("LocationRoleHelper", "fetchUserLocationAndRoles: parsed locationRolesMap (size=${locationRolesMap.size})=$locationRolesMap")
                        tcs.setResult(locationRolesMap)
                    } else {
                        Log.d("LocationRoleHelper", "fetchUserLocationAndRoles: snapshot value not a HashMap, setting null")
                        tcs.setResult(null)
                    }
                }
                .addOnFailureListener { error ->
                    Log.d("LocationRoleHelper", "fetchUserLocationAndRoles: get() failed for user=$user, err=${error.message}")
                    // trySetResult does not throw if the task has already been completed.
                    tcs.trySetResult(null)
                }

            return tcs.task
        }

        /**
         * Flattens the map into "location-role" strings plus one "location-all" per location; for
         * example, {storeA: {cashier, lead}} gives storeA-cashier, storeA-lead and storeA-all, in
         * HashMap order. A null map yields null.
         */
        fun getLocationRolesCombo(context: Context?): Task<ArrayList<String>?> {
            val tcs = TaskCompletionSource<ArrayList<String>?>()

            // task.result is read without checking for a fault, because the fetch task is only
            // ever completed through setResult or trySetResult.
            fetchUserLocationAndRoles(context).continueWith { task ->
                val locationRoleMap = task.result
                if (locationRoleMap != null) {
                    val combinedList = ArrayList<String>()
                    for (entry in locationRoleMap.entries) {
                        val location = entry.key
                        for (role in entry.value.keys) {
                            combinedList.add("$location-$role")
                        }
                        // Always add the "all" role for each location
                        combinedList.add("$location-all")
                    }
                    Log.d("LocationRoleHelper", "getLocationRolesCombo: combos (size=${combinedList.size})=$combinedList")
                    tcs.setResult(combinedList)
                } else {
                    Log.d("LocationRoleHelper", "getLocationRolesCombo: locationRoleMap is null, returning null combos")
                    tcs.setResult(null)
                }
            }

            return tcs.task
        }

        /**
         * Same flattening as getLocationRolesCombo but with "-~-" as the separator; for example,
         * storeA-~-cashier and storeA-~-all.
         */
        fun getLocationRolesComboWithTilt(context: Context?): Task<ArrayList<String>?> {
            val tcs = TaskCompletionSource<ArrayList<String>?>()

            fetchUserLocationAndRoles(context).continueWith { task ->
                val locationRoleMap = task.result
                if (locationRoleMap != null) {
                    val combinedList = ArrayList<String>()
                    for (entry in locationRoleMap.entries) {
                        val location = entry.key
                        for (role in entry.value.keys) {
                            combinedList.add("$location-~-$role")
                        }
                        // Always add the "all" role for each location
                        combinedList.add("$location-~-all")
                    }
                    Log.d("LocationRoleHelper", "getLocationRolesComboWithTilt: combos (size=${combinedList.size})=$combinedList")
                    tcs.setResult(combinedList)
                } else {
                    Log.d("LocationRoleHelper", "getLocationRolesComboWithTilt: locationRoleMap is null, returning null combos")
                    tcs.setResult(null)
                }
            }

            return tcs.task
        }
    }
}
