/*
 * Loads each child of a snapshot as a UserIssue, keeping its key and its String "userId", and
 * appends it to the shared list. It then completes the task source once with that list. The one
 * entry whose key equals the given key is skipped.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import bolts.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.modelClasses.UserIssue

class OldUpdatesListener internal constructor(
    private val key: String?,
    private val list: ArrayList<UserIssue>,
    private val source: TaskCompletionSource<ArrayList<UserIssue>>
) : ValueEventListener {

    override fun onCancelled(databaseError: DatabaseError) {
        source.setError(databaseError.toException())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.value != null) {
            for (snapshot in dataSnapshot.children) {
                val userIssue = snapshot.getValue(UserIssue::class.java)
                val upd = snapshot.value as HashMap<*,*>?

                if (userIssue != null && upd!!.containsKey("userId") && upd["userId"] != null && upd["userId"] is String) {
                    userIssue.setuId(upd["userId"] as String)
                }

                if (userIssue != null) {
                    userIssue.key = snapshot.key
                    // For example, with key "b" and children "a" and "b", only "a" is added. A
                    // null key never matches, so nothing is excluded.
                    if (key != userIssue.key) {
                        list.add(userIssue)
                    }
                }
            }
        }

        source.setResult(list)
    }
}
