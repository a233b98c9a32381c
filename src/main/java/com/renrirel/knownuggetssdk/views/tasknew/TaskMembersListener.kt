/*
 * Reads a map of members keyed by id and builds a User from each entry's firstName, lastName,
 * avatar and userId strings. The task source is then completed with the collected list. The
 * listener detaches itself from the reference after its first delivery, so only one snapshot is
 * used.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import bolts.TaskCompletionSource
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.modelClasses.User

class TaskMembersListener internal constructor(
    private val list: ArrayList<User>,
    private val source: TaskCompletionSource<ArrayList<User>>,
    private val reference: DatabaseReference
) : ValueEventListener {

    override fun onCancelled(databaseError: DatabaseError) {
        source.setError(databaseError.toException())
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.value != null) {
            val map = dataSnapshot.value as HashMap<*,*>
            for (key in map.keys) {
                val userMap = map[key as String?] as HashMap<*,*>?
                if (userMap != null) {
                    val user = User()
                    // Missing or non-String fields default to an empty string, and designation is
                    // always set to a single space.
                    user.firstName = if (userMap["firstName"] != null && userMap["firstName"] is String) userMap["firstName"] as String? else ""
                    user.lastName = if (userMap["lastName"] != null && userMap["lastName"] is String) userMap["lastName"] as String? else ""
                    user.avatar = if (userMap["avatar"] != null && userMap["avatar"] is String) userMap["avatar"] as String? else ""
                    user.key = if (userMap["userId"] != null && userMap["userId"] is String) userMap["userId"] as String? else ""
                    user.designation = " "
                    // Skipped when the list already holds an equal User.
                    if (!list.contains(user)) {
                        list.add(user)
                    }
                }
            }
        }

        // Bolts throws on a second result for a completed source, so the list is set only if
        // nothing completed the source earlier.
        if (!source.task.isCompleted) {
            source.setResult(list)
        }

        reference.removeEventListener(this)
    }
}
