/*
 * Attaches a realtime-database child listener to the current user's sent or received compliments
 * and passes each added child on as a map tagged with its key. The query and listener live in
 * companion fields shared by every caller: setListenerForCompliments stores them, and
 * removeListenerForCompliments later detaches that stored pair. Only additions and cancellation
 * are forwarded.
 */
package com.renrirel.knownuggetssdk.views.compliments

import android.content.Context
import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.DataUtils

class ComplimentsDbHelper {
    interface ComplimentDataListener {
        fun onComplimentsDataChange(complimentsMap: HashMap<String, Any>?)
        fun onComplimentsDataError()
    }

    companion object {
        /**
         * Every call to setListenerForCompliments replaces this field and complimentListener, so
         * only the latest query and listener pair can be detached later.
         */
        var complimentRef: Query? = null
        var complimentListener: ChildEventListener? = null

        fun removeListenerForCompliments() {
            if (complimentRef == null || complimentListener == null)
                return
            complimentRef?.removeEventListener(complimentListener!!)

        }

        /**
         * Returns without touching the stored fields when no organization id is saved. The query
         * orders the user's "received" or "sent" children by sentAt, skips any below 1000000000.0,
         * and keeps the paginationCount children with the largest sentAt.
         */
        fun setListenerForCompliments(
            context: Context,
            isReceivedCompliment: Boolean,
            paginationCount: Int,
            complimentDataListener: ComplimentDataListener?,
        ) {
            val orgId = DataUtils.getOrganization(context)

            if (orgId == null || orgId.isEmpty())
                return

            complimentRef =
                if (isReceivedCompliment)
                    Helper.clientOrgRef(context)
                        .child(orgId)
                        .child("compliments")
                        .child(Helper.getUserUid(context))
                        .child("received")
                        .orderByChild("sentAt")
                        .startAt(1000000000.0)
                        .limitToLast(paginationCount)
                else
                    Helper.clientOrgRef(context)
                        .child(orgId)
                        .child("compliments")
                        .child(Helper.getUserUid(context))
                        .child("sent")
                        .orderByChild("sentAt")
                        .startAt(1000000000.0)
                        .limitToLast(paginationCount)

            // keepSynced(true) asks the database client to keep this query's data synced locally
            // even while no listener is attached.
            complimentRef?.keepSynced(true)

            complimentListener = object : ChildEventListener {
                // Fires once for each child already in the window when the listener is attached,
                // and again for each later arrival. The callback therefore gets one compliment per
                // call, never the whole set. Children whose value is not a map are skipped.
                override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                    if (snapshot.value is HashMap<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        val complimentData = snapshot.value as HashMap<String, Any>
                        // The child's key is stored under "key" and overwrites any "key" field
                        // already in the stored data.
                        complimentData["key"] = snapshot.key!!
                        complimentDataListener?.onComplimentsDataChange(complimentData)
                        val log = "$isReceivedCompliment: $complimentData"
                        Log.d("complimentData", log)
                    }
                }

                override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {
                }

                // Removals are not forwarded, including children pushed out of the limitToLast
                // window.
                override fun onChildRemoved(snapshot: DataSnapshot) {
                }

                override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
                }

                // The DatabaseError itself is not passed on, so listeners only learn that the
                // query failed.
                override fun onCancelled(error: DatabaseError) {
                    complimentDataListener?.onComplimentsDataError()
                }
            }

            complimentRef?.addChildEventListener(complimentListener!!)
        }
    }
}
