package firestore.provider

import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Hands out one Firestore instance per Firebase app. Apps whose options name no project id have
 * no Firestore, and get null.
 */
object FirestoreProvider {
    private val instances = HashMap<String, FirebaseFirestore>()

    @JvmStatic
    fun isValidProject(app: FirebaseApp?): Boolean =
        app != null && !app.options.projectId.isNullOrBlank()

    @JvmStatic
    @Synchronized
    fun getFirestore(app: FirebaseApp?): FirebaseFirestore? {
        if (app == null || !isValidProject(app)) return null
        return instances.getOrPut(app.name) { FirebaseFirestore.getInstance(app) }
    }

    @JvmStatic
    @Synchronized
    fun clearFirestore() {
        instances.clear()
    }
}
