/*
 * Collects every child of a read into the given UserIssue list and completes the task source with
 * it. A cancelled read completes the source with the error instead. Each child keeps its database
 * key and, when it is stored as a String, its "userId" field.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import bolts.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.modelClasses.UserIssue

class LatestUpdatesListener internal constructor(
    private val list: ArrayList<UserIssue>,
    private val source: TaskCompletionSource<ArrayList<UserIssue>>
) : ValueEventListener {

    override fun onCancelled(databaseError: DatabaseError) {
        source.setError(databaseError.toException())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.value != null) {
            for (snapshot in dataSnapshot.children) {
                // A child that fails to convert is logged and skipped, so one bad entry does not
                // stop the rest.
                try {
                    val userIssue = snapshot.getValue(UserIssue::class.java)
                    val upd = snapshot.value as HashMap<*,*>?

                    if (userIssue != null && upd!!.containsKey("userId") && upd["userId"] != null && upd["userId"] is String) {
                        userIssue.setuId(upd["userId"] as String)
                    }

                    if (userIssue != null) {
                        userIssue.key = snapshot.key
                        list.add(userIssue)
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

        // Also reached for empty or missing data, so callers always get a list, which may be
        // empty.
        source.setResult(list)
    }
}
