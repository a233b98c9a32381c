/*
 * Looks up the badge URL stored for the id from Helper.getUserUid under the organization's
 * staffBadge node and returns it from a suspend call. A value listener removes itself on its first
 * snapshot and resumes with the string, or with an empty string when the value is absent or the
 * read is cancelled.
 */
package com.renrirel.knownuggets.service.utils

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.DataUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class StaffBadgeHelper {

    companion object {

        suspend fun getStaffBadgeUrl(context: Context): String = suspendCancellableCoroutine { cont ->

            val ref = Helper.clientOrgRef(context)
                .child(DataUtils.getOrganization(context))
                .child("staffBadge")
                .child("badges")
                .child(Helper.getUserUid(context))
                .child("url")

            // Keeps this path mirrored locally, so reads can be served from the cache.
            ref.keepSynced(true)

            val listener = object : ValueEventListener {

                override fun onDataChange(snapshot: DataSnapshot) {

                    ref.removeEventListener(this)

                    val result = snapshot.getValue(String::class.java) ?: ""

                    // The isActive check skips resuming a coroutine that was already cancelled or
                    // resumed.
                    if (cont.isActive) cont.resume(result)
                }

                override fun onCancelled(error: DatabaseError) {
                    if (cont.isActive) cont.resume("")
                }
            }

            listener.let { ref.addValueEventListener(it) }
        }
    }
}
