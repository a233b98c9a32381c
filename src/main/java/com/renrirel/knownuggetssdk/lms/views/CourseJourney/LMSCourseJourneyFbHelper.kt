/*
 * Reads course data from the Firebase Realtime Database under the current organization's node and
 * hands it to the journey view's callbacks. Course details are read once from the course's details
 * node and merged into the caller's metadata map, which is changed in place and then passed back.
 * Journey progress is read from the signed-in user's progressLMS entry with a listener that stays
 * attached. The caller must keep the returned function and call it to detach that listener. Both
 * queries are marked keepSynced, so the local cache follows the server for those paths.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseJourney

import android.content.Context

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils

class LMSCourseJourneyFbHelper {

    companion object {

        fun getCourseDetails(context: Context, courseMetaData: HashMap<String, Any>, listener: LMSCourseJourneyListView.LMSJourneyDataCallback) {
            (courseMetaData["key"] as? String)?.let {
                // This runs only when the metadata holds a String under "key". Otherwise the
                // method returns quietly and neither callback fires.
                val organizationId = DataUtils.getOrganization(context)
                val reference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                val query = reference
                    .child("clientOrganizations")
                    .child(organizationId)
                    .child("nuggets")
                    .child("courses")
                    .child(it)
                    .child("details")

                query.keepSynced(true)

                // The listener fires once per call, so the details are merged and reported once.
                query.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        // If the details node is missing or is not a map, nothing is reported, not
                        // even a failure, so the caller gets no callback at all.
                        if (snapshot.value != null && snapshot.value is HashMap<*, *>) {
                            val details = snapshot.value as HashMap<String, Any>
                            // Detail fields overwrite metadata entries with the same name; for
                            // example, a "key" inside details replaces the original key.
                            courseMetaData.putAll(details)
                            listener?.onJourneyDataReceived(courseMetaData)
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        listener?.onJourneyDataFailed()
                    }
                })
            }
        }

        /**
         * The progress listener stays attached, so a course finished later updates the journey; it
         * is detached by calling the returned function.
         */
        fun getJourneyProgress(context: Context, journeyId: String?, listener: LMSCourseJourneyListView.LMSProgressCallback): (() -> Unit)? {
            val organisationId = DataUtils.getOrganization(context)
            // Without a user there is no uid to build the progress path, so failure is reported
            // and nothing is returned to detach.
            if (Helper.getUser(context) == null) {
                listener.onJourneyProgressFailed()
                return null
            }
            // A null or empty journey id returns null without calling either callback.
            if (journeyId != null && journeyId.isNotEmpty()) {

                val query = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).reference
                    .child("clientOrganizations")
                    .child(organisationId)
                    .child("progressLMS")
                    .child(Helper.getUserUid(context))
                    .child(journeyId)

                query.keepSynced(true)

                val progressListener = query.addValueEventListener(object : ValueEventListener {

                    override fun onCancelled(error: DatabaseError) {
                        listener.onJourneyProgressFailed()
                    }

                    override fun onDataChange(snapshot: DataSnapshot) {
                        // Any value that is not a map, including a deleted node, arrives as null,
                        // so the callback must handle null progress.
                        val data = snapshot.value as? HashMap<String, Any>
                        listener.onJourneyProgress(data)
                    }
                })
                return { query.removeEventListener(progressListener) }
            }
            return null
        }
    }
}
