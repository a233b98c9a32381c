/*
 * Reads and writes an asset's history entries, stored in Firestore under
 * clientOrganizations/{org}/assets/{asset}/history. Every write goes through addHistoryEntry. It
 * gives the entry a new document id and flattens it into a map that leaves out null, empty and
 * non-positive values. It then stages that map in a WriteBatch together with a sync request
 * document under RPC/asset/assetSyncRequest, and one commit applies both. addNote and
 * addAttachments only build a "NOTES_ADDED" entry and pass it on. Reads come as a single
 * newest-first fetch, as cursor pages, or as a live Flow, and each sets the entry id from the
 * document id and skips documents that fail to parse.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.WriteBatch
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Repository for managing asset history
 */
class AssetHistoryRepository(
    private val firestore: FirebaseFirestore = FirebaseFirestore.getInstance(KnowNuggetsSDK.getInstance().getFirebaseApp())
) {

    /**
     * Path segment names shared by the path helper and by every query chain below.
     */
    private object Collections {
        const val CLIENT_ORGANIZATIONS = "clientOrganizations"
        const val ASSETS = "assets"
        const val HISTORY = "history"
    }

    /**
     * For example, organization "o1" and asset "a1" give
     * "clientOrganizations/o1/assets/a1/history".
     */
    private fun getHistoryPath(organizationId: String, assetId: String): String {
        return "${Collections.CLIENT_ORGANIZATIONS}/$organizationId/${Collections.ASSETS}/$assetId/${Collections.HISTORY}"
    }

    /**
     * Keeps strings only when they are non-empty and leaves out null fields. Nested user and
     * details objects are flattened by the overloads below. A nested object whose fields are all
     * empty still produces an empty map under its key.
     */
    private fun toMapWithoutNulls(entry: AssetHistory): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        // addHistoryEntry assigns entry.id before calling this, so the stored document carries its
        // own id as a field.
        entry.id.let { if (it.isNotEmpty()) map["id"] = it }
        entry.assetId.let { if (it.isNotEmpty()) map["assetId"] = it }
        entry.eventType.let { if (it.isNotEmpty()) map["eventType"] = it }
        entry.createdAt?.let { map["createdAt"] = it }
        entry.updatedAt?.let { map["updatedAt"] = it }
        entry.createdBy?.let { map["createdBy"] = toMapWithoutNulls(it) }
        entry.updatedBy?.let { map["updatedBy"] = toMapWithoutNulls(it) }
        entry.details?.let { map["details"] = toMapWithoutNulls(it) }
        return map
    }

    private fun toMapWithoutNulls(user: UserInfo): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        user.uuid?.let { if (it.isNotEmpty()) map["uuid"] = it }
        user.fullName?.let { if (it.isNotEmpty()) map["fullName"] = it }
        user.email?.let { if (it.isNotEmpty()) map["email"] = it }
        user.organization?.let { if (it.isNotEmpty()) map["organization"] = it }
        return map
    }

    /**
     * from and to are stored as they are, with no emptiness check. An empty attachments list is
     * left out, and a non-empty one becomes a list of maps.
     */
    private fun toMapWithoutNulls(details: HistoryDetails): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        details.from?.let { map["from"] = it }
        details.to?.let { map["to"] = it }
        details.note?.let { if (it.isNotEmpty()) map["note"] = it }
        details.fromLocation?.let { if (it.isNotEmpty()) map["fromLocation"] = it }
        details.toLocation?.let { if (it.isNotEmpty()) map["toLocation"] = it }
        details.attachments?.let { if (it.isNotEmpty()) map["attachments"] = it.map { att -> toMapWithoutNulls(att) } }
        return map
    }

    private fun toMapWithoutNulls(attachment: HistoryAttachment): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        attachment.id.let { if (it.isNotEmpty()) map["id"] = it }
        attachment.type.let { if (it.isNotEmpty()) map["type"] = it }
        attachment.url.let { if (it.isNotEmpty()) map["url"] = it }
        attachment.thumbnailUrl?.let { if (it.isNotEmpty()) map["thumbnailUrl"] = it }
        attachment.fileName?.let { if (it.isNotEmpty()) map["fileName"] = it }
        // A fileSize of 0 or below is left out, and duration is kept only when it is positive.
        if (attachment.fileSize > 0) map["fileSize"] = attachment.fileSize
        attachment.mimeType?.let { if (it.isNotEmpty()) map["mimeType"] = it }
        attachment.duration?.let { if (it > 0) map["duration"] = it }
        return map
    }

    companion object {
        private const val TAG = "AssetHistoryRepo"

    }

    /**
     * Unlike addNote, this sets updatedAt as well as createdAt. The catch only covers building the
     * entry, because addHistoryEntry already returns its own failures as a Result.
     */
    suspend fun addAttachments(
        organizationId: String,
        assetId: String,
        attachments: List<HistoryAttachment>,
        user: UserInfo,
    ): Result<String> {
        return try {
            val now = Timestamp.now()
            // Create a history entry
            val entry = AssetHistory(
                assetId = assetId,
                eventType = "NOTES_ADDED",
                createdAt = now,
                updatedAt = now,
                createdBy = user,
                details = HistoryDetails(
                    attachments = attachments
                )
            )
            addHistoryEntry(organizationId, assetId, entry)
        } catch (e: Exception) {
            Log.e(TAG, "Error adding attachments", e)
            Result.failure(e)
        }
    }

    /**
     * Returns the new document id on success. It mutates entry.id even when the commit later
     * fails.
     */
    suspend fun addHistoryEntry(
        organizationId: String,
        assetId: String,
        entry: AssetHistory
    ): Result<String> {
        return try {
            val batch = firestore.batch()

            // document() with no argument makes a random id on the client without a network call.
            // The id is copied into the entry so the mapped data includes it.
            val docRef = firestore
                .collection(Collections.CLIENT_ORGANIZATIONS)
                .document(organizationId)
                .collection(Collections.ASSETS)
                .document(assetId)
                .collection(Collections.HISTORY)
                .document()
                .also { entry.id = it.id }

            batch.set(docRef, toMapWithoutNulls(entry))
            Log.d(TAG, "Added history entry ${docRef.id}")
            // The sync request is staged in the same batch, with action "UPDATE" and this entry's
            // id as noteId. If building the request throws here, the catch returns a failure
            // before anything is committed.
            callSyncRPC(firestore, batch, assetId, organizationId, Helper.getUserUid(), "UPDATE", docRef.id)


            // Nothing reaches Firestore until this commit, and a batch commit applies the history
            // entry and the sync request together or not at all.
            batch.commit().await()
            Result.success(docRef.id)
        } catch (e: Exception) {
            Log.e(TAG, "Error adding history entry", e)
            Result.failure(e)
        }
    }

    /**
     * An empty attachments list becomes null, so the stored details have no attachments key. An
     * empty note is also dropped by the mapper, which leaves details as an empty map. No updatedAt
     * is set here.
     */
    suspend fun addNote(
        organizationId: String,
        assetId: String,
        note: String,
        attachments: List<HistoryAttachment> = emptyList(),
        user: UserInfo,
    ): Result<String> {
        return try {
            val now = Timestamp.now()

            // Create a history entry
            val entry = AssetHistory(
                assetId = assetId,
                eventType = "NOTES_ADDED",
                createdAt = now,
                createdBy = user,
                details = HistoryDetails(
                    note = note,
                    attachments = attachments.ifEmpty { null }
                )
            )

            addHistoryEntry(organizationId, assetId, entry)
        } catch (e: Exception) {
            Log.e(TAG, "Error adding note", e)
            Result.failure(e)
        }
    }

    /**
     * Only stages a write and does nothing on its own. The caller must commit the batch. The
     * target is a new auto-id document, so the merge option never meets existing fields there.
     */
    fun callSyncRPC(
        firestore: FirebaseFirestore, batch: WriteBatch, assetId: String, orgId: String, createdBy: String,
        action: String,
        notesID: String
    ) {
        val doc = firestore.collection("RPC").document("asset").collection("assetSyncRequest").document()

        val request = mapOf(
            "org" to orgId,
            "assetId" to assetId,
            "noteId" to notesID,
            "createdBy" to createdBy,
            "createdAt" to FieldValue.serverTimestamp(),
            "action" to action
        )
        batch.set(doc, request, SetOptions.merge())
    }


    /**
     * Returns up to limit entries, newest first. Firestore's orderBy leaves out any document that
     * has no createdAt field.
     */
    suspend fun getAssetHistory(
        organizationId: String,
        assetId: String,
        limit: Long = 50
    ): Result<List<AssetHistory>> {
        return try {
            val snapshot = firestore
                .collection(Collections.CLIENT_ORGANIZATIONS)
                .document(organizationId)
                .collection(Collections.ASSETS)
                .document(assetId)
                .collection(Collections.HISTORY)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(limit)
                .get()
                .await()

            val historyList = snapshot.documents.mapNotNull { doc ->
                try {
                    // A document that throws during mapping is logged and skipped, so one
                    // malformed entry does not fail the whole list. The stored id field is
                    // overwritten with the document id.
                    doc.toObject(AssetHistory::class.java)?.apply { id = doc.id }
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing history document ${doc.id}", e)
                    null
                }
            }
            Log.d(TAG, "Fetched ${historyList.size} history items for asset $assetId")
            Result.success(historyList)
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching asset history", e)
            Result.failure(e)
        }
    }

    /**
     * Pass the previous result's last document to get the next page, or pass null for the first
     * page.
     */
    suspend fun getAssetHistoryPage(
        organizationId: String,
        assetId: String,
        limit: Int = 20,
        lastDocument: DocumentSnapshot? = null
    ): Result<PageResult> {
        return try {
            var query = firestore
                .collection(Collections.CLIENT_ORGANIZATIONS)
                .document(organizationId)
                .collection(Collections.ASSETS)
                .document(assetId)
                .collection(Collections.HISTORY)
                .orderBy("createdAt", Query.Direction.DESCENDING)
                .limit(limit.toLong())

            if (lastDocument != null) {
                // startAfter resumes right after the cursor document in the same
                // createdAt-descending order.
                query = query.startAfter(lastDocument)
            }

            val snapshot = query.get().await()

            val historyList = snapshot.documents.mapNotNull { doc ->
                try {
                    doc.toObject(AssetHistory::class.java)?.apply { id = doc.id }
                } catch (e: Exception) {
                    Log.e(TAG, "Error parsing history document ${doc.id}", e)
                    null
                }
            }

            // The cursor is taken from the raw documents, not the parsed list, so paging still
            // moves past documents that failed to parse.
            val newLastDocument = snapshot.documents.lastOrNull()
            // This is based on fetched documents. For example, with limit 20, exactly 20 documents gives
            // false, and the next page may come back empty.
            val isEndReached = snapshot.documents.size < limit

            Log.d(TAG, "Fetched page of ${historyList.size} history items for asset $assetId, isEndReached: $isEndReached")
            Result.success(PageResult(historyList, newLastDocument, isEndReached))
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching asset history page", e)
            Result.failure(e)
        }
    }

    /**
     * Emits the full newest-first list again on every snapshot change, until the collector
     * cancels.
     */
    fun observeAssetHistory(
        organizationId: String,
        assetId: String,
        limit: Long = 50
    ): Flow<Result<List<AssetHistory>>> = callbackFlow {
        val listener = firestore
            .collection(Collections.CLIENT_ORGANIZATIONS)
            .document(organizationId)
            .collection(Collections.ASSETS)
            .document(assetId)
            .collection(Collections.HISTORY)
            .orderBy("createdAt", Query.Direction.DESCENDING)
            .limit(limit)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    Log.e(TAG, "Error observing asset history", error)
                    // A listener error is sent as a failure value and does not close the flow.
                    // trySend drops the value instead of suspending if it cannot be delivered.
                    trySend(Result.failure(error))
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    val historyList = snapshot.documents.mapNotNull { doc ->
                        try {
                            doc.toObject(AssetHistory::class.java)?.apply { id = doc.id }
                        } catch (e: Exception) {
                            Log.e(TAG, "Error parsing history document ${doc.id}", e)
                            null
                        }
                    }
                    Log.d(TAG, "Observed ${historyList.size} history items")
                    trySend(Result.success(historyList))
                }
            }

        // awaitClose keeps the callbackFlow open while collection continues and removes the
        // Firestore listener when the collector cancels.
        awaitClose {
            listener.remove()
            Log.d(TAG, "Removed history listener for asset $assetId")
        }
    }
}
