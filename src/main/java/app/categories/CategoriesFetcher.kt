/*
 * Loads a client organization's nugget categories from Firestore, newest first, through a live
 * snapshot listener, and reports them through CategoriesCallback. fetchCategories checks for a
 * Firebase app, queryAll swaps any earlier listener for a new one, and handleSnapshot turns each
 * snapshot event into a list or a failure. The registration field holds the one active listener,
 * which release removes.
 */
package app.categories

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.views.categories.model.CategoriesData
import firestore.provider.FirestoreProvider

class CategoriesFetcher {

    private var registration: ListenerRegistration? = null

    interface CategoriesCallback {
        fun onSuccessCallback(list: List<CategoriesData>)
        fun onFailureCallback()
    }

    fun fetchCategories(listener: CategoriesCallback, context: Context) {
        val app = KnowNuggetsSDK.getInstance().firebaseApp
        if (app != null) {
            queryAll(context, app, listener)
        } else {
            // Without an SDK Firebase app the failure callback fires once and no listener is
            // added.
            listener.onFailureCallback()
        }
    }

    private fun queryAll(
        context: Context,
        app: FirebaseApp,
        listener: CategoriesCallback
    ) {
        // When the project check fails, neither callback is ever called.
        if (FirestoreProvider.isValidProject(app)) {
            val firestore = FirestoreProvider.getFirestore(app)
            val categoryList = ArrayList<CategoriesData>()
            val org = DataUtils.getOrganization(context)
            // The snapshot listener stays registered until the next fetch or release, so the
            // callback can fire again on each later change, with the newest created first.
            release()
            // If getFirestore returns null, the safe-call chain leaves registration null and no
            // callback follows.
            registration = firestore?.collection("clientOrganizations")
                ?.document(org)
                ?.collection("nuggetCategories")
                ?.orderBy("createdAt", Query.Direction.DESCENDING)
                ?.addSnapshotListener { snapshot: QuerySnapshot?, exception: FirebaseFirestoreException? ->
                    handleSnapshot(
                        listener,
                        snapshot,
                        exception
                    )
                }
        }
    }

    /** Removes the snapshot listener of the last fetch. */
    fun release() {
        registration?.remove()
        registration = null
    }

    private fun handleSnapshot(
        listener: CategoriesCallback,
        snapshot: QuerySnapshot?,
        exception: FirebaseFirestoreException?
    ) {

        // An error ends this event with the failure callback and no list.
        exception?.let {
            listener.onFailureCallback()
            return
        }


        // An empty or missing snapshot counts as success with an empty list, not as a failure.
        if (snapshot == null || snapshot.isEmpty) {
            listener.onSuccessCallback(emptyList())
            return
        }

        try {
            // Documents that convert to null are dropped, and each kept object takes its id from
            // the Firestore document id rather than from the stored fields.
            val categories = snapshot.documents.mapNotNull { doc ->
                doc.toObject(CategoriesData::class.java)?.copy(id = doc.id)
            }

            listener.onSuccessCallback(categories)
        } catch (e: Exception) {
            listener.onFailureCallback()
        }
    }
}
