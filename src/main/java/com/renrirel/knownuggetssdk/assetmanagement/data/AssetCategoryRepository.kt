/*
 * Loads asset categories through a suspending call: it wraps the bolts task from ConfigsSyncHelper
 * in suspendCoroutine, and AssetCategoryCallback resumes it with the parsed, sorted categories.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import android.content.Context
import com.google.firebase.firestore.CollectionReference
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetCategory
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.utils.DataUtils
import firestore.provider.FirestoreProvider
import kotlin.coroutines.suspendCoroutine

class AssetCategoryRepository {

    /**
     * Builds the path clientOrganizations/{orgId}/assetCategories from the SDK's Firebase app, and
     * returns null if the provider gives no Firestore instance.
     */
    private fun getCollectionRef(orgId: String):CollectionReference?
    {

        val firebaseApp =   KnowNuggetsSDK.getInstance().firebaseApp
        return FirestoreProvider.getFirestore(firebaseApp)?.
        collection("clientOrganizations")?.
        document(orgId)?.
        collection("assetCategories")
    }


    /**
     * The coroutine is resumed only by AssetCategoryCallback, and task failures reach the caller
     * inside the Result.
     */
    suspend fun getAllCategories(context: Context): Result<List<AssetCategory>> =
        suspendCoroutine { continuation ->
            DataUtils.getOrganization(context)

            val categoryTask = ConfigsSyncHelper.getAssetCategories(context)
            categoryTask?.continueWith( AssetCategoryCallback(continuation))
        }


}
