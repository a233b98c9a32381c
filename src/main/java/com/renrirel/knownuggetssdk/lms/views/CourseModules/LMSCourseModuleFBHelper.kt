/*
 * Loads a course's modules and then the user's progress on them from the Firebase Realtime
 * Database, and hands both to an LMSModuleFbCallback. setListenerForModules reads
 * clientOrganizations/<org>/nuggets/courses/<courseId>/payload/<langId> once, and if that value is
 * a map it calls getLmsProgress with it. getLmsProgress then keeps a listener on the progress
 * path, so the callback fires again with the same modules map on every progress change. The
 * listener attached for each Context is kept in progressListeners until removeLmsProgress or a
 * later getLmsProgress call for that context detaches it.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseModules

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils

class LMSCourseModuleFBHelper {

    companion object {
        /**
         * The progress query and listener attached for each screen, kept so that
         * removeLmsProgress can detach them.
         */
        private val progressListeners = HashMap<Context, Pair<Query, ValueEventListener>>()

        /**
         * Detaches the progress listener attached for this screen's context, if any.
         */
        fun removeLmsProgress(context: Context) {
            progressListeners.remove(context)?.let {
                it.first.removeEventListener(it.second)
            }
        }

        /**
         * Attaches a lasting listener on clientOrganizations/<org>/progressLMS/<uid>/<route> and
         * reports each progress change, together with the same modulesMap, to the callback. It
         * replaces the one attached before for the same context, and stays until
         * removeLmsProgress.
         */
        fun getLmsProgress(
            context: Context,
            courseId: String?,
            journeyId: String?,
            sharedId: String?,
            modulesMap: HashMap<String, Any>,
            listener: LMSCourseModulesListView.LMSModuleFbCallback?
        ) {
            // Fails early, before any query is built, when there is no signed-in user, so no
            // listener is attached or replaced.
            if (!Helper.isAuthenticated(context) || Helper.getUser(context) == null) {
                listener?.onLMSModuleDataFailed()
                return
            }

            val organizationId = DataUtils.getOrganization(context)

            // A null or empty courseId returns without calling the listener at all, and any
            // listener attached earlier for this context stays attached.
            if (courseId.isNullOrEmpty()) {
                return
            }

            val query: Query

            // With courseId "c1" and sharedId "s1" the route is "c1/s1". If journeyId "j1" is
            // non-empty, it becomes "j1/s1/c1" instead.
            var route = "$courseId/$sharedId"
            journeyId?.let {
                if (it.isNotEmpty()) {
                    route = "$journeyId/$sharedId/$courseId"
                }
            }
            query = FirebaseDatabase
                .getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .reference
                .child("clientOrganizations")
                .child(organizationId)
                .child("progressLMS")
                .child(Helper.getUserUid(context))
                .child(route)


            // Keeps this path synced in the local cache, so reads and updates can come from the
            // cache.
            query.keepSynced(true)
            // The callback runs again on every progress change until the listener is removed.
            removeLmsProgress(context)
            val progressListener = query.addValueEventListener(
                object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // A value that is not a map, such as null when no progress is stored yet,
                        // is passed on as null progress.
                        listener?.onLMSModuleDataReceived(
                            modulesMap,
                            dataSnapshot.value as? HashMap<String, Any>
                        )
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        // A cancelled read is reported as modules with no progress, not through
                        // onLMSModuleDataFailed.
                        listener?.onLMSModuleDataReceived(modulesMap, null)
                    }
                }
            )
            // Stored so that the next getLmsProgress or removeLmsProgress for this context can
            // detach exactly this query and listener.
            progressListeners[context] = Pair(query, progressListener)
        }

        /**
         * Entry point for a module list screen. Progress arrives only through the getLmsProgress
         * call made once the payload has been read.
         */
        fun setListenerForModules(
            context: Context,
            langId: String?,
            courseId: String?,
            journeyId: String?,
            shareId: String?,
            listener: LMSCourseModulesListView.LMSModuleFbCallback?
        ) {

            // A null langId or courseId returns without any callback.
            if (langId == null || courseId == null) return
            val organizationId = DataUtils.getOrganization(context)

            val reference =
                FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .reference
                    .child("clientOrganizations")
                    .child(organizationId).child("nuggets").child("courses").child(courseId)
                    .child("payload").child(langId)


            reference.keepSynced(true)
            reference.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // Detaching on the first delivery makes this a one-time read of the payload.
                    // Later changes to the payload are not reported.
                    reference.removeEventListener(this)
                    val mapObj = dataSnapshot.value
                    mapObj?.let {
                        // Only a map payload moves on to the progress lookup. Null or any other
                        // type reports onLMSModuleEmpty.
                        if (it is HashMap<*, *>) {
                            getLmsProgress(context, courseId, journeyId, shareId, it as HashMap<String, Any>, listener)
                            return
                        }
                    }
                    listener?.onLMSModuleEmpty()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    listener?.onLMSModuleDataFailed()
                }

            })
        }
    }
}
