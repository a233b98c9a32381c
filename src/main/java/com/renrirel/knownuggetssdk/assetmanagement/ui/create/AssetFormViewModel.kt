/*
 * Holds an asset create/edit form as two StateFlows, one for the field values and one for the
 * state of the asset ID uniqueness lookup, and turns them into an Asset for AssetSyncRepository.
 * The UI pushes edits through the update methods, asks the check methods whether each group of
 * fields passes AssetFieldConfig, and calls validateAssetId as the ID changes. In edit mode
 * loadAsset must run first, because it stores the updatedAt that isRemoteNewer compares against.
 * createAsset and updateAsset read both flows and stop on a pending, failed or duplicate ID
 * lookup. Otherwise they upload only local files, write the merged file lists back into the form
 * and then save.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import assetmanagement.ui.create.AssetCreationState
import assetmanagement.ui.create.AssetSyncRepository
import com.google.firebase.Timestamp
import com.renrirel.knownuggetssdk.assetmanagement.data.StorageUploader
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles
import com.renrirel.knownuggetssdk.assetmanagement.domain.PersonRef
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Asset Creation and Edit workflow.
 *
 * Manages [AssetCreationState] (form data) and [AssetCreateState] (validation),
 * performs ID duplication checks, file uploads,
 * and creates or updates assets via [AssetSyncRepository].
 */
class AssetFormViewModel : ViewModel() {

    // ============ State ============

    private val _formState = MutableStateFlow(AssetCreationState())
    /**
     * Read-only view of the form values; only the methods of this class write to it.
     */
    val formStateFlow: StateFlow<AssetCreationState> = _formState.asStateFlow()

    /**
     * Starts at Loading and returns to Loading on reset or a blank ID. createAsset and updateAsset
     * refuse only Success (lookup running), Error and AlreadyExists, so a form whose ID was never
     * looked up can still be saved.
     */
    private val _validationState = MutableStateFlow<AssetCreateState>(AssetCreateState.Loading)
    val validationStateFlow: StateFlow<AssetCreateState> = _validationState.asStateFlow()

    /** updatedAt from backend at load time — used for stale check */
    private var updatedAt: com.google.firebase.Timestamp? = null

    /** Increments with each validateAssetId call; only the latest lookup may set the state */
    private var validationRequest = 0

    // ==============================
    // 🔹 RESET
    // ==============================

    fun reset() {
        // With updatedAt cleared, isRemoteNewer returns false until loadAsset runs again.
        _formState.value = AssetCreationState()
        _validationState.value = AssetCreateState.Loading
        updatedAt = null
    }

    // ==============================
    // 🔹 VALIDATION
    // ==============================

    private fun checkRequiredFields(): Boolean {
        // Each value is checked against the config entry of its field name. The && chain stops at
        // the first field that fails, so later fields are not checked once one fails.
        val state = _formState.value

        return AssetFieldConfig.isStringValid(state.name, "name") &&
                AssetFieldConfig.isStringValid(state.clientAssetId, "clientAssetId") &&
                AssetFieldConfig.isStringValid(state.currentLocation, "currentLocation") &&
                AssetFieldConfig.isStringValid(state.category, "category") &&
                AssetFieldConfig.isStringValid(state.subCategory, "subCategory") &&
                AssetFieldConfig.isStringValid(state.makeAndModel, "makeAndModel") &&
                AssetFieldConfig.isStringValid(state.serialNumber, "serialNumber")
    }

    private fun checkDetailFields(): Boolean {
        val state = _formState.value

        // These six checks apply whatever the insurance status is; the expiry date is handled
        // separately below.
        val baseValid =
            AssetFieldConfig.isTimestampValid(state.receivedDate, "receivedDate") &&
                    AssetFieldConfig.isFloatValid(state.remainingLife, "remainingLife") &&
                    AssetFieldConfig.isFloatValid(state.purchaseValue, "purchaseValue") &&
                    AssetFieldConfig.isTimestampValid(state.nextMaintenanceDate, "nextMaintenanceDate") &&
                    AssetFieldConfig.isTimestampValid(state.lastMaintenanceDate, "lastMaintenanceDate") &&
                    AssetFieldConfig.isStringValid(state.insuranceStatus, "insuranceStatus")

        // The expiry date is checked only when the status is exactly "Available". "Not Available",
        // an empty status or any other text skips it, so a missing expiry date passes in those
        // cases.
        val insuranceValid =
            if (state.insuranceStatus == "Available") {
                AssetFieldConfig.isTimestampValid(state.insuranceExpiryDate, "insuranceExpiryDate")
            } else {
                true
            }

        return baseValid && insuranceValid
    }

    private fun checkFileFields(): Boolean {
        val state = _formState.value

        return AssetFieldConfig.isListValid(state.images, "images") &&
                AssetFieldConfig.isListValid(state.fileUrls, "attachments")
    }

    /**
     * Returns true only when every listed field resolves to HIDDEN; one field in any other mode
     * makes it false. A field's code is its override when the override map exists and has an
     * entry, otherwise its default code. The default code is also used when reading the overrides
     * throws.
     */
    fun areFilesHidden(): Boolean {
        return listOf("images", "attachments").all { fieldName ->
            val fieldCode = try {
                val overrides = AssetFieldConfig.getFieldOverrides()
                overrides?.get(fieldName)
                    ?: AssetFieldConfig.getDefaultFieldCode(fieldName)
            } catch (_: Exception) {
                AssetFieldConfig.getDefaultFieldCode(fieldName)
            }

            AssetFieldConfig.FieldMode.from(fieldCode) == AssetFieldConfig.FieldMode.HIDDEN
        }
    }

    /**
     * Same resolution as areFilesHidden over the seven detail fields, insuranceExpiryDate
     * included. The result is true only if all seven are HIDDEN.
     */
    fun areDatesHidden(): Boolean {
        return listOf(
            "receivedDate", "remainingLife", "purchaseValue",
            "nextMaintenanceDate", "lastMaintenanceDate",
            "insuranceStatus", "insuranceExpiryDate"
        ).all { fieldName ->
            val fieldCode = try {
                val overrides = AssetFieldConfig.getFieldOverrides()
                overrides?.get(fieldName)
                    ?: AssetFieldConfig.getDefaultFieldCode(fieldName)
            } catch (_: Exception) {
                AssetFieldConfig.getDefaultFieldCode(fieldName)
            }

            AssetFieldConfig.FieldMode.from(fieldCode) == AssetFieldConfig.FieldMode.HIDDEN
        }
    }

    /**
     * Each of these three getters recomputes its check from the current form value on every call;
     * no result is cached.
     */
    fun isRequiredValid(): Boolean = checkRequiredFields()

    fun isDetailValid(): Boolean = checkDetailFields()

    fun isFileValid(): Boolean = checkFileFields()

    /** Must check maintenance dates separately since checkDetailFields doesn't include date ordering */
    fun isMaintenanceDateValid(): Boolean {
        val state = _formState.value
        // Passes when either date is missing or when next is strictly later than last. Example:
        // last = 1 March and next = 1 April gives true, while two equal dates give false.
        return isAfter(state.lastMaintenanceDate, state.nextMaintenanceDate)
    }

    // ==============================
    // 🔹 FORM UPDATES
    // ==============================

    fun updateTextFields(
        name: String?,
        clientAssetId: String?,
        currentLocation: String?,
        currentLocationId: String?,
        category: String?,
        categoryId: String?,
        subCategory: String?,
        subCategoryId: String?,
        makeAndModel: String?,
        serialNumber: String?
    ) {
        // MutableStateFlow.update applies the copy to the latest value, retrying if it changed
        // meanwhile. A null argument keeps the current value, so these parameters can set a field
        // to an empty string but never clear it to null.
        _formState.update {
            it.copy(
                name = name ?: it.name,
                clientAssetId = clientAssetId ?: it.clientAssetId,
                currentLocation = currentLocation ?: it.currentLocation,
                currentLocationId = currentLocationId ?: it.currentLocationId,
                category = category ?: it.category,
                categoryId = categoryId ?: it.categoryId,
                subCategory = subCategory ?: it.subCategory,
                subCategoryId = subCategoryId ?: it.subCategoryId,
                makeAndModel = makeAndModel ?: it.makeAndModel,
                serialNumber = serialNumber ?: it.serialNumber
            )
        }
    }

    fun updateDatesAndValues(
        receivedDate: Timestamp?,
        purchaseValue: Float?,
        purchaseCurrency: String?,
        remainingLife: Float?,
        lastMaintenanceDate: Timestamp?,
        nextMaintenanceDate: Timestamp?,
        insuranceStatus: String?,
        insuranceExpiryDate: Timestamp?
    ) {
        // Unlike the text fields, receivedDate and the last and next maintenance dates are taken
        // exactly as passed, so null clears them. purchaseValue, purchaseCurrency and
        // remainingLife keep their old values on null.
        _formState.update {
            it.copy(
                receivedDate = receivedDate,
                purchaseValue = purchaseValue ?: it.purchaseValue,
                purchaseCurrency = purchaseCurrency ?: it.purchaseCurrency,
                remainingLife = remainingLife ?: it.remainingLife,
                lastMaintenanceDate = lastMaintenanceDate,
                nextMaintenanceDate = nextMaintenanceDate,
                insuranceStatus = insuranceStatus ?: "",
                insuranceExpiryDate =
                    if (insuranceStatus == "Not Available" || insuranceStatus == "")
                        null
                    else
                        insuranceExpiryDate
            )
        }
    }

    /**
     * Null keeps the current list; an empty list clears it.
     */
    fun updateFiles(images: List<AssetFiles>?, fileUrls: List<AssetFiles>?) {
        _formState.update {
            it.copy(
                images = images ?: it.images,
                fileUrls = fileUrls ?: it.fileUrls
            )
        }
    }

    // ==============================
    // 🔹 MAP STATE TO ASSET
    // ==============================

    fun buildAsset(
        organization: String,
        createdBy: PersonRef,
        uuid: String
    ): Asset {

        // Reads one snapshot of the form. The asset's id is left empty, and the caller's uuid
        // becomes its uuid.
        val state = _formState.value
        val timestamp = Timestamp.now()

        return Asset(
            id = "",
            name = state.name,
            clientAssetId = state.clientAssetId,
            category = state.category,
            categoryId = state.categoryId,
            subCategory = state.subCategory,
            subCategoryId = state.subCategoryId,
            makeAndModel = state.makeAndModel,
            serialNumber = state.serialNumber,
            purchaseValue = state.purchaseValue,
            bookValue = state.bookValue,
            purchaseCurrency = state.purchaseCurrency,
            remainingLife = state.remainingLife,
            isActive = state.isActive,
            insuranceStatus = when (state.insuranceStatus) {
                "Available" -> true
                "Not Available" -> false
                else -> null
            },
            images = state.images,
            attachments = state.fileUrls,
            receivedDate = state.receivedDate,
            lastMaintenanceDate = state.lastMaintenanceDate,
            nextMaintenanceDate = state.nextMaintenanceDate,
            insuranceExpiryDate = state.insuranceExpiryDate,
            createdAt = state.createdAt,
            createdBy = state.createdBy ?: createdBy.uuid,
            updatedBy = createdBy.uuid,
            organization = organization,
            currentLocation = state.currentLocation,
            currentLocationId = state.currentLocationId,
            uuid = uuid
        )
    }

    // ==============================
    // 🔹 EDIT MODE: LOAD ASSET
    // ==============================

    /**
     * Converts a backend [Asset] into [AssetCreationState] fields for form pre-filling
     * and remembers its updatedAt for the stale check.
     *
     * insuranceStatus Boolean→String — true→"Available", false→"Not Available", null→""
     */
    fun loadAsset(asset: Asset) {
        // Stored before the form is replaced; this is the only place that sets a non-null
        // updatedAt.
        updatedAt = asset.updatedAt

        // Example: an asset with insuranceStatus = false fills the form with "Not Available", and
        // buildAsset or updateAsset maps it back to false.
        val insuranceStatusStr = when (asset.insuranceStatus) {
            true -> "Available"
            false -> "Not Available"
            null -> ""
        }

        // Replaces the whole state. Null attachments become an empty list, and status is
        // derived from isActive.
        _formState.value = AssetCreationState(
            name = asset.name,
            clientAssetId = asset.clientAssetId,
            currentLocation = asset.currentLocation,
            currentLocationId = asset.currentLocationId,
            category = asset.category,
            categoryId = asset.categoryId,
            subCategory = asset.subCategory,
            subCategoryId = asset.subCategoryId,
            makeAndModel = asset.makeAndModel,
            serialNumber = asset.serialNumber,
            receivedDate = asset.receivedDate,
            purchaseValue = asset.purchaseValue,
            purchaseCurrency = asset.purchaseCurrency,
            remainingLife = asset.remainingLife,
            bookValue = asset.bookValue,
            lastMaintenanceDate = asset.lastMaintenanceDate,
            nextMaintenanceDate = asset.nextMaintenanceDate,
            insuranceStatus = insuranceStatusStr,
            insuranceExpiryDate = asset.insuranceExpiryDate,
            createdBy = asset.createdBy,
            createdAt = asset.createdAt,
            images = asset.images,
            fileUrls = asset.attachments ?: emptyList(),
            isActive = asset.isActive,
            activeStatus = if (asset.isActive) "Active" else "Inactive"
        )
    }

    // ==============================
    // 🔹 EDIT MODE: STALE CHECK
    // ==============================

    /**
     * Returns true if the remote asset has been modified since the last load.
     */
    suspend fun isRemoteNewer(assetId: String, orgId: String): Boolean {
        // A form never loaded or since reset has no baseline, so it is never reported as stale.
        if (updatedAt == null) return false

        // A failed lookup and a missing remote timestamp both count as not newer, so errors here
        // never block a save.
        val remoteTimestamp = AssetSyncRepository.getAssetUpdatedAt(
            assetId, orgId
        ).getOrNull() ?: return false

        // Compares seconds first, then nanoseconds only on equal seconds. Example: a local value
        // of 100 s plus 500 ns against a remote value of 100 s plus 600 ns gives true, and the
        // same values the other way round give false.
        return remoteTimestamp.seconds > updatedAt!!.seconds ||
                (remoteTimestamp.seconds == updatedAt!!.seconds &&
                        remoteTimestamp.nanoseconds > updatedAt!!.nanoseconds)
    }

    // ==============================
    // 🔹 ASSET ID VALIDATION
    // ==============================

    fun validateAssetId(assetID: String, orgId: String, excludeAssetId: String?) {
        // The counter rises even for a blank ID, so any lookup still running when the ID is
        // cleared is discarded when it returns.
        val request = ++validationRequest
        // No lookup runs for a blank or whitespace ID, and the state goes back to Loading, which
        // does not block a save.
        if (assetID.isBlank()) {
            _validationState.value = AssetCreateState.Loading
            return
        }

        viewModelScope.launch {
            // Success marks a lookup in flight. It is set before the suspending call, so a save
            // started now sees it and refuses.
            _validationState.value = AssetCreateState.Success

            val result = AssetSyncRepository.findAssetByClientId(assetID, orgId, excludeAssetId)
            // Drops results of superseded calls. Example: call A gets request 1 and call B gets
            // request 2; when A's lookup returns after B started, 1 != 2, so A leaves the state
            // alone.
            if (request != validationRequest) return@launch

            result.onSuccess { asset ->

                _validationState.value =
                    if (asset != null)
                        // A match means the ID is taken. No match yields Idle, which lets
                        // createAsset and updateAsset proceed.
                        AssetCreateState.AlreadyExists(asset)
                    else
                        AssetCreateState.Idle
            }.onFailure { error ->
                _validationState.value =
                    AssetCreateState.Error(error.message ?: "Failed to validate asset ID")
            }
        }
    }

    // ==============================
    // 🔹 CREATE ASSET (SMART)
    // ==============================
    /**
     * Separate local URIs (content://, file://) from remote URLs (http://, https://).
     * Upload only local files; reuse remote URLs as-is.
     */
    suspend fun createAsset(
        context: Context,
        orgId: String,
        createdBy: PersonRef,
        onProgress: ((String, Int, Int) -> Unit)? = null
    ): Result<String> {

        return try {

            val state = _formState.value
            // Both flows are read once here. Later changes to the ID state during uploads do not
            // affect the checks below.
            val validationSnapshot = _validationState.value

            if (validationSnapshot is AssetCreateState.AlreadyExists)
                return Result.failure(
                    IllegalStateException(
                        "Asset ID '${state.clientAssetId}' is already used by another asset: ${validationSnapshot.existingAsset.name}"
                    )
                )

            if (validationSnapshot is AssetCreateState.Success) {
                return Result.failure(
                    IllegalStateException(
                        "Asset ID validation is still in progress. Please wait."
                    )
                )
            }

            if (validationSnapshot is AssetCreateState.Error) {
                return Result.failure(
                    IllegalStateException(
                        "Asset ID validation failed: ${validationSnapshot.message}"
                    )
                )
            }

            // 🔹 Pre-generate UUID for the storage path and the asset's id
            val assetId = java.util.UUID.randomUUID().toString()

            // ✅ Separate local files (URIs) from remote URLs — only upload local
            val (localImages, remoteImages) = splitFilesByScheme(state.images)
            // Files whose URL matches neither scheme go into neither list, so they are missing
            // from the saved asset and from the form after the write-back below.
            val (localFiles, remoteFiles) = splitFilesByScheme(state.fileUrls)

            // Upload local images only
            val uploadedImages = if (localImages.isEmpty()) {
                // Nothing is uploaded and no upload progress is reported when there are no local
                // images.
                emptyList()
            } else {
                // Reports 0 of N first; later counts come from the uploader's callback under the
                // same label.
                onProgress?.invoke("Uploading images...", 0, localImages.size)
                // getOrThrow turns an upload failure into an exception, which the catch below
                // returns as a failure. Attachments are not uploaded after a failed image upload.
                StorageUploader.uploadImages(
                    context,
                    assetId,
                    ArrayList(localImages),
                    { current, total -> onProgress?.invoke("Uploading images...", current, total) }
                ).getOrThrow()
            }

            // Upload local files only
            val uploadedFiles = if (localFiles.isEmpty()) {
                // No upload and no progress call when there are no local attachments.
                emptyList()
            } else {
                onProgress?.invoke("Uploading files...", 0, localFiles.size)
                StorageUploader.uploadAttachments(
                    context,
                    assetId,
                    ArrayList(localFiles),
                    { current, total -> onProgress?.invoke("Uploading files...", current, total) }
                ).getOrThrow()
            }

            // ✅ Merge: remote URLs + newly uploaded local files
            val finalImages = remoteImages + uploadedImages
            // Remote entries come first, then the uploaded ones. Example: [local a, remote b,
            // local c] becomes [b, a', c'], where a' and c' are the entries the uploader returns.
            val finalFiles = remoteFiles + uploadedFiles

            // Update form state with final file lists
            _formState.update {
                // Written before the save. If the save then fails, the form already holds the
                // merged lists with the uploader's entries in place of the local ones.
                it.copy(
                    images = finalImages,
                    fileUrls = finalFiles
                )
            }

            // Build asset with final state
            onProgress?.invoke("Saving asset...", 0, 1)

            // The UUID used as the upload path becomes the asset's uuid, while its id is left
            // empty. Each call generates a new UUID, so a retry after a failed upload uploads
            // under a different id.
            val asset = buildAsset(orgId, createdBy, assetId)

            // Returns the repository's result for the new asset, which need not equal the UUID
            // used as the upload path and uuid.
            val createdDocId = AssetSyncRepository.createAsset(asset, orgId).getOrThrow()
            onProgress?.invoke("Complete", 1, 1)
            Result.success(createdDocId)

        } catch (e: Exception) {
            // Every exception, from uploads or the save, is returned as a failure, not thrown to
            // the caller.
            Result.failure(e)
        }
    }

    // ==============================
    // 🔹 UPDATE ASSET
    // ==============================

    /**
     * Upload only local files; reuse remote URLs as-is.
     */
    suspend fun updateAsset(
        context: Context,
        assetId: String,
        orgId: String,
        createdBy: PersonRef,
        onProgress: ((String, Int, Int) -> Unit)? = null
    ): Result<String> {

        return try {

            val state = _formState.value
            // Snapshots read once, as in createAsset. Here the existing assetId is used as the
            // upload path, not a new UUID.
            val validationSnapshot = _validationState.value

            // Like createAsset, update blocks a known duplicate, a lookup still in flight
            // (Success) and one that failed (Error).
            if (validationSnapshot is AssetCreateState.Success)
                return Result.failure(IllegalStateException("Asset ID validation is still in progress. Please wait."))
            if (validationSnapshot is AssetCreateState.Error)
                return Result.failure(IllegalStateException("Asset ID validation failed: ${validationSnapshot.message}"))
            if (validationSnapshot is AssetCreateState.AlreadyExists)
                return Result.failure(
                    IllegalStateException(
                        "Asset ID '${state.clientAssetId}' is already used by another asset: ${validationSnapshot.existingAsset.name}"
                    )
                )

            // 🔹 Separate local files from remote URLs — only upload local
            val (localImages, remoteImages) = splitFilesByScheme(state.images)
            // Same rule as in createAsset: files with other schemes are dropped from the updated
            // asset.
            val (localFiles, remoteFiles) = splitFilesByScheme(state.fileUrls)

            // Upload local images only
            val uploadedImages = if (localImages.isEmpty()) {
                emptyList()
            } else {
                onProgress?.invoke("Uploading images...", 0, localImages.size)
                // Uploads go under the existing asset's id, so new files sit beside the ones that
                // asset already references.
                StorageUploader.uploadImages(
                    context,
                    assetId,
                    ArrayList(localImages),
                    { current, total -> onProgress?.invoke("Uploading images...", current, total) }
                ).getOrThrow()
            }

            // Upload local files only
            val uploadedFiles = if (localFiles.isEmpty()) {
                emptyList()
            } else {
                onProgress?.invoke("Uploading files...", 0, localFiles.size)
                StorageUploader.uploadAttachments(
                    context,
                    assetId,
                    ArrayList(localFiles),
                    { current, total -> onProgress?.invoke("Uploading files...", current, total) }
                ).getOrThrow()
            }

            // ✅ Merge: remote URLs (kept) + newly uploaded local files
            val finalImages = remoteImages + uploadedImages
            // Remote entries that were kept come first, followed by the newly uploaded entries, in
            // upload order.
            val finalFiles = remoteFiles + uploadedFiles

            // Update form state with final file lists
            _formState.update {
                it.copy(
                    images = finalImages,
                    fileUrls = finalFiles
                )
            }

            // Progress for the save step is reported as 0 of 1 and then 1 of 1 once the repository
            // call succeeds.
            onProgress?.invoke("Updating asset...", 0, 1)

            // Taken from the device clock at save time. The stored updatedAt field is left
            // unchanged; only loadAsset sets it.
            val updateTimestamp = Timestamp.now()

            // Only id, name, clientAssetId, makeAndModel and serialNumber are trimmed.
            // createdBy comes from the form with no fallback, and the caller's createdBy only sets
            // updatedBy.
            val asset = Asset(
                id = assetId.trim(),
                name = state.name.trim(),
                clientAssetId = state.clientAssetId.trim(),
                category = state.category,
                categoryId = state.categoryId,
                subCategory = state.subCategory,
                subCategoryId = state.subCategoryId,
                makeAndModel = state.makeAndModel.trim(),
                serialNumber = state.serialNumber.trim(),
                purchaseValue = state.purchaseValue,
                bookValue = state.bookValue,
                purchaseCurrency = state.purchaseCurrency,
                remainingLife = state.remainingLife,
                isActive = state.isActive,
                insuranceStatus = when (state.insuranceStatus) {
                    "Available" -> true
                    "Not Available" -> false
                    else -> null
                },
                images = finalImages,
                attachments = finalFiles,
                receivedDate = state.receivedDate,
                lastMaintenanceDate = state.lastMaintenanceDate,
                nextMaintenanceDate = state.nextMaintenanceDate,
                insuranceExpiryDate = state.insuranceExpiryDate,
                createdAt = state.createdAt,
                updatedAt = updateTimestamp,
                createdBy = state.createdBy,
                updatedBy = createdBy.uuid,
                organization = orgId,
                currentLocation = state.currentLocation,
                currentLocationId = state.currentLocationId,
                uuid = "",
            )

            // The repository's success value is not used. The method returns the caller's assetId,
            // and a failure is rethrown into the catch below.
            AssetSyncRepository.updateAsset(asset, orgId).getOrThrow()
            onProgress?.invoke("Complete", 1, 1)
            Result.success(assetId)

        } catch (e: Exception) {
            // As in createAsset, upload and save errors come back as Result.failure.
            Result.failure(e)
        }
    }

    /**
     * Splits a list of AssetFiles into local files (URIs) and remote URLs (http/https).
     * Local files are uploaded, remote URLs are kept as they are; other schemes are dropped.
     */
    private fun splitFilesByScheme(files: List<AssetFiles>): Pair<List<AssetFiles>, List<AssetFiles>> {
        val local = mutableListOf<AssetFiles>()
        val remote = mutableListOf<AssetFiles>()

        files.forEach { file ->
            when {
                file.url.startsWith("content://") || file.url.startsWith("file://") -> {
                    local.add(file)  // Local file → upload to Storage
                }
                file.url.startsWith("http://") || file.url.startsWith("https://") -> {
                    remote.add(file)  // Remote URL → keep as-is
                }
            }
        }

        // Each list keeps the input's relative order; first is local, second is remote.
        return Pair(local, remote)
    }

    private fun isAfter(
        lastMaintenance: Timestamp?,
        nextMaintenance: Timestamp?
    ): Boolean {

        // A missing date on either side counts as valid, so a form with no maintenance dates
        // passes.
        if (lastMaintenance == null || nextMaintenance == null)
            return true

        // Compares epoch milliseconds, so times that differ only below one millisecond count as
        // equal and fail.
        return nextMaintenance.toDate().time >
                lastMaintenance.toDate().time
    }

}
