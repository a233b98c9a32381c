/*
 * Reads and writes asset documents under clientOrganizations/{orgId}/assets in the Firestore
 * instance tied to the SDK's Firebase app, and returns every outcome as a Result instead of
 * throwing. Create and update each build a field map and apply it in a single WriteBatch. When the
 * acting user id is present, they also add a sync-request document carrying the same map, so the
 * asset write and its request commit together or not at all. Non-zero purchase value and remaining
 * life are rounded to two decimals, and a zero value is stored as null. The lookups fetch one
 * asset's updatedAt or search active assets by clientAssetId.
 */
package assetmanagement.ui.create

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import firestore.provider.FirestoreProvider
import kotlinx.coroutines.tasks.await
import java.math.BigDecimal
import java.math.RoundingMode

object AssetSyncRepository {

    /**
     * Yields null when the provider returns no Firestore, and each caller turns that into a
     * "Firestore not available" failure.
     */
    private fun assetsCollection(orgId: String) =
        FirestoreProvider.getFirestore(KnowNuggetsSDK.getInstance().firebaseApp)
            ?.collection("clientOrganizations")?.document(orgId)?.collection("assets")

    /**
     * Any exception from building or committing the batch is caught and returned as
     * Result.failure. Because this uses update rather than set, the commit fails if the asset
     * document does not exist yet.
     */
    suspend fun updateAsset(asset: Asset, orgId: String): Result<Unit> = try {
        val firebaseApp = KnowNuggetsSDK.getInstance().firebaseApp
        val firestore = FirestoreProvider.getFirestore(firebaseApp) ?: return Result.failure(IllegalStateException("Firestore not available"))
        val ref = assetsCollection(orgId)?.document(asset.id) ?: return Result.failure(IllegalStateException("Firestore not available"))

        // Exactly 0f is written as null, which clears the field. Other values are rounded HALF_UP
        // from the float's exact double value, so 3.456f becomes 3.46.
        val remainingLifeRounded = if (asset.remainingLife == 0f) null
        else BigDecimal(asset.remainingLife.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()
        val purchaseValueRounded = if (asset.purchaseValue == 0f) null
        else BigDecimal(asset.purchaseValue.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()

        // createdAt is written back from the caller's asset rather than as a server timestamp,
        // while updatedAt always takes the server time at commit.
        val updates = mapOf<String, Any?>(
                "name" to asset.name,
            "clientAssetId" to asset.clientAssetId,
            "category" to asset.category,
            "categoryId" to asset.categoryId,
            "subCategory" to asset.subCategory,
            "subCategoryId" to asset.subCategoryId,
            "makeAndModel" to asset.makeAndModel,
            "serialNumber" to asset.serialNumber,
            "purchaseValue" to purchaseValueRounded,
            "purchaseCurrency" to asset.purchaseCurrency,
            "remainingLife" to remainingLifeRounded,
            "isActive" to asset.isActive,
                "createdAt" to asset.createdAt,
            "createdBy" to asset.createdBy,
            "insuranceStatus" to asset.insuranceStatus,
            "images" to asset.images,
            "attachments" to asset.attachments,
            "receivedDate" to asset.receivedDate,
            "lastMaintenanceDate" to asset.lastMaintenanceDate,
            "nextMaintenanceDate" to asset.nextMaintenanceDate,
            "insuranceExpiryDate" to asset.insuranceExpiryDate,
            "updatedAt" to FieldValue.serverTimestamp(),
            "updatedBy" to asset.updatedBy,
            "currentLocation" to asset.currentLocation,
            "currentLocationId" to asset.currentLocationId
            )

        val batch = firestore.batch()
        batch.update(ref, updates)
        // Here the sync request depends on updatedBy, whereas createAsset uses createdBy. If
        // updatedBy is null, only the asset document changes.
        asset.updatedBy?.let { createdBy ->
            writeSyncRequest(firestore, batch, asset.id, orgId, createdBy, updates, "UPDATE")
        }
        // Suspends until the whole batch is committed, so the asset write and the sync request
        // succeed or fail together.
        batch.commit().await()
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * A successful null means the document is missing or has no updatedAt timestamp.
     */
    suspend fun getAssetUpdatedAt(assetId: String, orgId: String): Result<Timestamp?> = try {
        val coll = assetsCollection(orgId) ?: return Result.failure(IllegalStateException("Firestore not available"))
        val doc = coll.document(assetId).get().await()
        val ts = if (doc.exists()) doc.getTimestamp("updatedAt") else null
        Result.success(ts)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Find active asset with same clientAssetId (semantic ID). Excludes excludeAssetId if provided. */
    suspend fun findAssetByClientId(clientAssetId: String?, orgId: String, excludeAssetId: String? = null): Result<Asset?> = try {
        val coll = assetsCollection(orgId) ?: return Result.failure(IllegalStateException("Firestore not available"))
        // Both filters must match, so inactive assets with the same clientAssetId are never
        // reported.
        val snapshot = coll.whereEqualTo("clientAssetId", clientAssetId).whereEqualTo("isActive", true).get().await()
        // The excluded id is dropped before mapping, so an asset being edited does not match
        // itself. Only name, clientAssetId, category and serialNumber are read; the other Asset
        // fields keep their constructor defaults.
        val existing = snapshot.documents.filter { it.id != excludeAssetId }.mapNotNull { doc ->
            doc.data?.let { data ->
                Asset(
                    id = doc.id,
                    name = (data["name"] as? String).orEmpty(),
                    clientAssetId = (data["clientAssetId"] as? String).orEmpty(),
                    category = (data["category"] as? String).orEmpty(),
                    serialNumber = (data["serialNumber"] as? String).orEmpty()
                )
            }
        }
        // If several documents match, the first in query order is returned; if none match, the
        // result is success(null).
        Result.success(existing.firstOrNull())
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * On success returns the id generated for the new document.
     */
    suspend fun createAsset(asset: Asset, orgId: String): Result<String> = try {
        val firebaseApp = KnowNuggetsSDK.getInstance().firebaseApp
        val firestore = FirestoreProvider.getFirestore(firebaseApp) ?: return Result.failure(IllegalStateException("Firestore not available"))
        val coll = assetsCollection(orgId) ?: return Result.failure(IllegalStateException("Firestore not available"))

        val remainingLifeRounded = if (asset.remainingLife == 0f) null
        else BigDecimal(asset.remainingLife.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()
        val purchaseValueRounded = if (asset.purchaseValue == 0f) null
        else BigDecimal(asset.purchaseValue.toDouble()).setScale(2, RoundingMode.HALF_UP).toDouble()

        // Unlike the update map, this one adds organization and uuid, stamps createdAt with server
        // time, and replaces a null attachments list with an empty one.
        val data = mapOf<String, Any?>(
            "name" to asset.name,
            "clientAssetId" to asset.clientAssetId,
            "category" to asset.category,
            "categoryId" to asset.categoryId,
            "subCategory" to asset.subCategory,
            "subCategoryId" to asset.subCategoryId,
            "makeAndModel" to asset.makeAndModel,
            "serialNumber" to asset.serialNumber,
            "purchaseValue" to purchaseValueRounded,
            "purchaseCurrency" to asset.purchaseCurrency,
            "remainingLife" to remainingLifeRounded,
            "isActive" to asset.isActive,
            "insuranceStatus" to asset.insuranceStatus,
            "images" to asset.images,
            "attachments" to (asset.attachments ?: emptyList()),
            "receivedDate" to asset.receivedDate,
            "nextMaintenanceDate" to asset.nextMaintenanceDate,
            "lastMaintenanceDate" to asset.lastMaintenanceDate,
            "insuranceExpiryDate" to asset.insuranceExpiryDate,
            "createdAt" to FieldValue.serverTimestamp(),
            "updatedAt" to FieldValue.serverTimestamp(),
            "createdBy" to asset.createdBy,
            "updatedBy" to asset.updatedBy,
            "organization" to asset.organization,
            "currentLocation" to asset.currentLocation,
            "currentLocationId" to asset.currentLocationId,
            "uuid" to asset.uuid
        )

        val batch = firestore.batch()
        // document() with no argument allocates a random id locally, so the id is known before
        // commit and can go into the sync request and the result.
        val newAssetRef = coll.document()
        batch.set(newAssetRef, data)
        asset.createdBy?.let { createdBy ->
            writeSyncRequest(firestore, batch, newAssetRef.id, orgId, createdBy, data, "CREATE")
        }
        batch.commit().await()
        Result.success(newAssetRef.id)
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Only queues a set on the given batch; nothing is written until the caller commits that
     * batch.
     */
    fun writeSyncRequest(
        firestore: FirebaseFirestore,
        batch: WriteBatch,
        assetId: String,
        orgId: String,
        createdBy: String,
        payload: Map<String, Any?>,
        action: String
    ) {
        // Every call makes a new randomly named document under RPC/asset/assetSyncRequest, so
        // repeated saves queue separate requests. Because each id is fresh, the merge option finds
        // no existing fields to combine with.
        val syncRef = firestore.collection("RPC").document("asset").collection("assetSyncRequest").document()
        batch.set(
            syncRef,
            mapOf(
                "org" to orgId,
                "assetId" to assetId,
                "createdBy" to createdBy,
                "createdAt" to FieldValue.serverTimestamp(),
                "payload" to payload,
                "action" to action
            ),
            SetOptions.merge()
        )
    }
}
