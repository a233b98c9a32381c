/*
 * Reads asset documents from Firestore under clientOrganizations/{org}/assets and serves them
 * three ways: as a single suspended lookup, as a live Flow of RepoResult states backed by a
 * snapshot listener, and as cursor-based pages with an optional maintenance-status filter and sort
 * order. Firebase Tasks are bridged into coroutines with suspendCancellableCoroutine for one-shot
 * reads. Listeners are bridged with callbackFlow, and their registration is removed in awaitClose.
 * A search writes a PENDING request document under RPC/asset/assetSearchRequest and watches it
 * until its status turns terminal or a timeout fires. Each implemented method gets the Firestore
 * instance through FirestoreProvider from the SDK singleton's FirebaseApp.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.Query
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import app.result.RepoResult
import assets.AssetField
import assets.MaintenanceStatus
import firestore.provider.FirestoreProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The orgId given to the constructor scopes getAssets and the search requests; getAssetById and
 * getAssetsPage use the orgId passed to them instead.
 */
class FirestoreAssetRepository(
    private val orgId: String
) : AssetRepository {

    /**
     * Resumes with null when Firestore is unavailable or the document does not exist. Resumes with
     * an exception when the read fails or mapping throws; a null FirebaseApp makes the !! throw,
     * and the outer catch turns that into an exception as well.
     */
    override suspend fun getAssetById(orgId: String, assetId: String): Asset? = suspendCancellableCoroutine<Asset?> { cont ->
        try {
            val firestore = FirestoreProvider.getFirestore(KnowNuggetsSDK.getInstance().firebaseApp!!)
            if(firestore == null) {
                cont.resume(null)
                return@suspendCancellableCoroutine
            }

            val docRef = firestore.collection("clientOrganizations").document(orgId).collection("assets").document(assetId)
            val task = docRef.get()
            task.addOnSuccessListener { doc ->
                try {
                    if (doc.exists()) {
                        val asset = doc.toAssetDomain()
                        cont.resume(asset)
                    } else {
                        cont.resume(null)
                    }
                } catch (e: Throwable) {
                    // Mapping errors are handed to the caller rather than thrown inside the
                    // Firebase callback, where the coroutine would never resume.
                    cont.resumeWithException(e)
                }
            }.addOnFailureListener { e ->
                cont.resumeWithException(e)
            }
        } catch (e: Exception) {
            cont.resumeWithException(e)
        }
    }

    /**
     * Emits Loading first, then a new Success holding the full list on every snapshot, ordered
     * newest createdAt first. A listener error arrives as an Error but does not end the flow,
     * because the listener stays registered.
     */
    override fun getAssets(): Flow<RepoResult> = callbackFlow {
        trySend(RepoResult.Loading)

        val firestore = FirestoreProvider.getFirestore(KnowNuggetsSDK.getInstance().firebaseApp!!)
        val query = firestore?.collection("clientOrganizations")
            ?.document(orgId)
            ?.collection("assets")
            ?.orderBy("createdAt", Query.Direction.DESCENDING)

        // With no Firestore instance, registration stays null. The flow then emits an error and
        // closes.
        if (query == null) {
            trySend(RepoResult.Error("Database unavailable", IllegalStateException("Database unavailable")))
            close()
        }
        val registration = query?.addSnapshotListener { snap, e ->
            if (e != null) {
                trySend(RepoResult.Error(e.message, e))
                return@addSnapshotListener
            }

            // A document that fails to map is logged and dropped, so one bad document does not
            // hide the rest; a null snapshot yields an empty list.
            val list: List<Asset> = snap?.documents
                ?.mapNotNull {
                    try {
                        it.toAssetDomain()
                    } catch (t: Throwable) {
                        Log.w("AssetRepo", "Failed to map asset doc ${it.id}", t)
                        null
                    }
                }
                .orEmpty()

            trySend(RepoResult.Success(list))
        }

        // Keeps the producer suspended until the collector cancels, then detaches the Firestore
        // listener.
        awaitClose { registration?.remove() }
    }


    /** The live asset list: the lists getAssets delivers, without its Loading and Error states. */
    @get:JvmName("getAssetLists")
    val assets: Flow<List<Asset>>
        get() = getAssets().filterIsInstance<RepoResult.Success>()
            .map { (it.data as? List<*>)?.filterIsInstance<Asset>().orEmpty() }

    /**
     * Returns one page of active assets plus the last raw document, which the next call passes
     * back as afterDoc to continue. With no Firestore instance it returns an empty page marked as
     * the end.
     */
    suspend fun getAssetsPage(
        orgId: String,
        limit: Int = 25,
        afterDoc: DocumentSnapshot? = null,
        sortField: AssetField,
        ascending: Boolean = false,
        statusFilter: MaintenanceStatus? = null
    ): PageResult =
        suspendCancellableCoroutine { cont ->
            try {
                val firestore = FirestoreProvider.getFirestore(KnowNuggetsSDK.getInstance().firebaseApp!!)
                val colQuery = firestore?.collection("clientOrganizations")
                    ?.document(orgId)
                    ?.collection("assets")
                if (colQuery == null) {
                    cont.resume(PageResult(emptyList(), null, true))
                    return@suspendCancellableCoroutine
                }

                var baseQuery: Query = colQuery

                if (statusFilter != null) {
                    // Timestamps are built from epoch milliseconds as seconds = ms / 1000 and
                    // nanoseconds = remainder × 1,000,000; for ms = 5_123 that gives 5 seconds and
                    // 123,000,000 nanoseconds.
                    val today = System.currentTimeMillis()
                    val sevenDaysMs = TimeUnit.DAYS.toMillis(7)

                    val todayTs =
                        Timestamp(
                            today / 1000,
                            ((today % 1000) * 1_000_000).toInt()
                        )
                    val dueSoonEndTs = Timestamp(
                        (today + sevenDaysMs) / 1000,
                        (((today + sevenDaysMs) % 1000) * 1_000_000).toInt()
                    )

                    // Buckets assets by nextServiceDate: OVERDUE is before now, DUE_SOON runs from
                    // now through now plus seven days inclusive, and UP_TO_DATE is after that
                    // window, so the three ranges never overlap.
                    baseQuery = when (statusFilter) {
                        MaintenanceStatus.OVERDUE ->
                            baseQuery.whereLessThan("nextServiceDate", todayTs)

                        MaintenanceStatus.DUE_SOON ->
                            baseQuery
                                .whereGreaterThanOrEqualTo("nextServiceDate", todayTs)
                                .whereLessThanOrEqualTo("nextServiceDate", dueSoonEndTs)

                        MaintenanceStatus.UP_TO_DATE ->
                            baseQuery.whereGreaterThan("nextServiceDate", dueSoonEndTs)
                    }
                }

                val orderField = when (sortField) {
                    AssetField.NAME -> "name"
                    AssetField.SERIAL -> "serialNumber"
                    AssetField.CATEGORY -> "category"
                    AssetField.CURRENT_LOCATION -> "currentLocation"
                    AssetField.CREATED_AT -> "createdAt"


                }

                // The field sorts in the requested direction; descending puts createdAt newest first.
                var query: Query =
                    if (!ascending) {
                        baseQuery.orderBy(orderField, Query.Direction.DESCENDING)
                    } else {
                        baseQuery.orderBy(orderField, Query.Direction.ASCENDING)
                    }

                // When the primary field repeats, createdAt descending breaks the tie, which keeps
                // page boundaries stable for startAfter. The tiebreak is skipped when createdAt is
                // already the sort field.
                if (orderField != "createdAt") {
                    query = query.orderBy("createdAt", Query.Direction.DESCENDING)
                }

                query = query.limit(limit.toLong())
                if (afterDoc != null) query = query.startAfter(afterDoc)
                query = query.whereEqualTo("isActive", true)
                query.get().addOnSuccessListener { snap ->
                    try {
                        val items = mutableListOf<Asset>()
                        val docs = snap.documents


                        // Unlike getAssets, a document whose mapping throws fails the whole page
                        // through the catch below; a null mapping result is only skipped.
                        for (d in docs) {
                            val item = d.toAssetDomain()
                            if (item != null) items.add(item)
                        }

                        // The cursor is the last fetched document even if it was dropped from
                        // items, so the next page continues after it. reachedEnd compares the raw
                        // document count with limit. With limit 25, a page of exactly 25 reports
                        // false even when nothing follows; the next call then returns an empty
                        // page with reachedEnd true.
                        val cursor = docs.lastOrNull()
                        val reachedEnd = docs.size < limit
                        cont.resume(PageResult(items, cursor, reachedEnd))
                    } catch (t: Throwable) {
                        cont.resumeWithException(t)
                    }
                }.addOnFailureListener { e ->
                    cont.resumeWithException(e)
                }

            } catch (ex: Exception) {
                cont.resumeWithException(ex)
            }
        }

    override fun getAsset(assetId: String): Flow<RepoResult> {
        TODO("Not yet implemented")
    }

    override suspend fun createOrUpdateAsset(asset: Asset): RepoResult {
        TODO("Not yet implemented")
    }

    override suspend fun archiveAsset(assetId: String): RepoResult {
        TODO("Not yet implemented")
    }

    override fun getAssetHistory(assetId: String): Flow<RepoResult> {
        TODO("Not yet implemented")
    }

    /**
     * Emits Loading, then one terminal Success or Error, and closes. Statuses other than
     * COMPLETED, SUCCESS, ERROR and FAILED are ignored, so the flow keeps waiting until it sees a
     * terminal status, a failure or the timeout.
     */
    fun performRPCSearch(
        query: String,
        filters: AssetSearchFilters,
        page: Int = 1,
        pageSize: Int = 20,
        timeoutMs: Long = 30_000 // 30s timeout
    ): Flow<AssetResult> = callbackFlow {
        
        var listenerRegistration: com.google.firebase.firestore.ListenerRegistration? = null
        // Set by whichever terminal path runs first, so the later paths, including the timeout
        // check, send nothing more.
        var isCompleted = false

        try {
            val firestore = FirestoreProvider.getFirestore(KnowNuggetsSDK.getInstance().firebaseApp!!)
            if (firestore == null) {
                trySend(AssetResult.Error("Database unavailable"))
                close()
                return@callbackFlow
            }
            
            trySend(AssetResult.Loading)

            val reqRef = firestore.collection("RPC").document("asset").collection("assetSearchRequest").document()
            
            val request = AssetSearchRequest(
                orgId = orgId,
                query = query,
                filters = filters,
                timestamp = FieldValue.serverTimestamp(),
                status = "PENDING",
                page = page,
                pageSize = pageSize
            )

            // Launched in the flow's producer scope, so it ends with the flow; each completing
            // path also cancels it explicitly.
            val timeoutJob = launch {
                delay(timeoutMs)
                if (!isCompleted) {
                    listenerRegistration?.remove()
                    trySend(AssetResult.Error("Search request timed out. Please try again later."))
                    close()
                }
            }

            reqRef.set(request.toMap())
                .addOnSuccessListener {
                    // Start listening for completion
                    listenerRegistration = reqRef.addSnapshotListener { snapshot, error ->
                        if (error != null) {
                            if (!isCompleted) {
                                isCompleted = true
                                timeoutJob.cancel()
                                trySend(AssetResult.Error("RPC Listen Error: ${error.message}"))
                                close()
                            }
                            return@addSnapshotListener
                        }

                        if (snapshot != null && snapshot.exists()) {
                            // A snapshot without data is skipped, and the listener waits for the
                            // next one.
                            val data = snapshot.data ?: return@addSnapshotListener
                            val status = data["status"] as? String ?: "PENDING"

                            if (status == "COMPLETED" || status == "SUCCESS") {
                                if (!isCompleted) {
                                    isCompleted = true
                                    timeoutJob.cancel()
                                    
                                    @Suppress("UNCHECKED_CAST")
                                    val results = (data["results"] as? List<Any>)?.filterIsInstance<Map<String, Any>>() ?: emptyList()
                                    trySend(AssetResult.Success(results))
                                    
                                    // The request document is deleted once its outcome has been
                                    // read, on both the success and the error path.
                                    reqRef.delete()
                                    close()
                                }
                            } else if (status == "ERROR" || status == "FAILED") {
                                if (!isCompleted) {
                                    isCompleted = true
                                    timeoutJob.cancel()
                                    val errorMsg = data["error"] as? String ?: "Search failed"
                                    trySend(AssetResult.Error(errorMsg))
                                    reqRef.delete()
                                    close()
                                }
                            }
                        }
                    }
                    // If the flow closed before the write finished, awaitClose has already run
                    // with no listener to remove, so the listener just registered is removed here.
                    if (isClosedForSend) listenerRegistration?.remove()
                }
                .addOnFailureListener { e ->
                    if (!isCompleted) {
                        isCompleted = true
                        timeoutJob.cancel()
                        trySend(AssetResult.Error("RPC Write Error: ${e.message}"))
                        close()
                    }
                }
                
        } catch (e: Exception) {
            // Synchronous errors, such as a null FirebaseApp hitting the !!, are reported as an
            // Error and end the flow.
            trySend(AssetResult.Error("RPC Search Error: ${e.message}"))
            close()
        }

        awaitClose {
            listenerRegistration?.remove()
        }
    }
}
