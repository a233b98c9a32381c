/*
 * Shows one asset's detail and history screen in Compose and lets the user add notes and upload
 * photos, videos, audio and documents as history attachments in Firebase Storage. onCreate reads
 * the org, asset and asset id from the intent, requests camera and microphone permissions, and
 * wires the MediaPicker callback into uploadMedia. The composed content fetches the asset through
 * FirestoreAssetRepository and falls back to the asset passed in the intent. uploadMedia sends
 * each picked URI through uploadAssetFile, which stores the bytes, an optional video thumbnail and
 * a duration, then hands all attachments to the view model in one call. The mutable asset field is
 * shared: the intent sets it, a successful fetch replaces it, and uploadMedia reads it as the
 * upload target.
 */
package com.renrirel.knownuggetssdk.activities.assetManagement

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.assetdetail.AssetDetailScreen
import app.assetdetail.AssetHistoryViewModel
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.assetmanagement.data.FirestoreAssetRepository
import com.renrirel.knownuggetssdk.assetmanagement.data.HistoryAttachment
import com.renrirel.knownuggetssdk.assetmanagement.data.UserInfo
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.ui.common.MediaPicker
import com.renrirel.knownuggetssdk.utils.DataUtils
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import viewmodel.AssetViewModelFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Date
import java.util.UUID

class AssetDetailActivity : BaseToolbarActivity() {

    /**
     * Comes from the "assetId" extra or, failing that, from the parcelled asset's id; when both
     * are absent onCreate finishes before anything reads it.
     */
    private var assetId: String? = null

    private lateinit var viewModel: AssetHistoryViewModel

    /**
     * Starts as the parcelled intent asset and is replaced by the fetched one, so uploads always
     * target the most recently loaded asset.
     */
    private var asset: Asset? = null

    private lateinit var mediaPicker: MediaPicker

    /**
     * Assigned first in onCreate; the uploader, view model factory and repository all read it.
     */
    private lateinit var orgId: String


    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started; the callback only reports denials and never re-runs the
     * action that asked.
     */
    private val permissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            showPermissionDeniedToast(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        // An explicit "orgId" extra wins; otherwise the organization stored by DataUtils is used.
        orgId = intent.getStringExtra("orgId") ?: DataUtils.getCurrentScoobyOrgId(this)
        asset = intent.getParcelableExtra("asset")
        assetId = intent.getStringExtra("assetId") ?: asset?.id

        // With neither an id extra nor a parcelled asset there is nothing to load, and the return
        // keeps the later assetId!! from throwing.
        if (assetId == null) {
            Toast.makeText(this, "Invalid asset link", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Built once per activity instance, so every note and upload from this screen carries the
        // name that was stored when it opened.
        val userInfo = createUploader(orgId)

        // Runs on every creation, including recreation after a configuration change; a denial only
        // shows a toast.
        launchPermissionRequest()

        // The picker delivers the chosen URIs as a list, and the whole batch goes to uploadMedia
        // together with the uploader built above.
        mediaPicker = MediaPicker(this) { uris ->
            uploadMedia(uris, userInfo)
        }

        // ViewModelProvider returns the same AssetHistoryViewModel across recreation, so history
        // and upload state survive rotation.
        viewModel = ViewModelProvider(
            this,
            AssetViewModelFactory(this, orgId, assetId!!)
        )[AssetHistoryViewModel::class.java]

        setContent {
            MaterialTheme {
                // Local state for asset loading
                val assetState = remember { mutableStateOf<Asset?>(null) }
                val isLoadingAsset = remember { mutableStateOf(true) }
                val loadError = remember { mutableStateOf<String?>(null) }

                // Load the asset by id, falling back to the one passed in the intent
                LaunchedEffect(assetId) {
                    if (assetId == null) {
                        isLoadingAsset.value = false
                        return@LaunchedEffect
                    }

                    try {
                        val repo = FirestoreAssetRepository(orgId)
                        // Fallback order: a fetched asset wins and also overwrites the field; if
                        // the fetch returns null or throws, the intent asset is shown; only when
                        // that is also missing is an error set.
                        val fetchedAsset = repo.getAssetById(orgId, assetId!!)

                        if (fetchedAsset != null) {
                            asset = fetchedAsset
                            assetState.value = fetchedAsset
                        } else {
                            if (asset != null) {
                                assetState.value = asset
                            } else {
                                loadError.value = "Asset not found"
                            }
                        }
                    } catch (e: Exception) {
                        if (asset != null) {
                            assetState.value = asset
                        } else {
                            loadError.value = "Error loading asset: ${e.message}"
                        }
                    } finally {
                        // Runs on every path, so the loading branch below always gives way to
                        // either the error or the asset branch.
                        isLoadingAsset.value = false
                    }
                }

                // Only render when asset loaded
                when {
                    // Branches are checked in order, so the spinner shows until loading ends even
                    // if an error or asset is already set.
                    isLoadingAsset.value -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            CircularProgressIndicator()
                        }
                    }

                    loadError.value != null -> {
                        // Keyed on the message, so the toast and finish happen once for this error
                        // rather than on every recomposition.
                        LaunchedEffect(loadError.value) {
                            Toast.makeText(
                                this@AssetDetailActivity,
                                loadError.value,
                                Toast.LENGTH_LONG
                            ).show()
                            finish()
                        }
                    }

                    assetState.value != null -> {
                        val currentAsset = assetState.value!!

                        // Collected only once the asset is shown, so upload state is not observed
                        // while loading or on error.
                        val uiState by viewModel.uiState.collectAsState()

                        // The effect reruns only when uploadSuccess changes; calling
                        // resetUploadState lets a later success flip the key again and show a new
                        // toast.
                        LaunchedEffect(uiState.uploadSuccess) {
                            if (uiState.uploadSuccess) {
                                Toast.makeText(
                                    this@AssetDetailActivity,
                                    "Upload successful!",
                                    Toast.LENGTH_SHORT
                                ).show()
                                viewModel.resetUploadState()
                            }
                        }

                        // Keyed on the message text, so an identical message set twice in a row
                        // without a different value in between does not rerun this effect.
                        LaunchedEffect(uiState.error) {
                            uiState.error?.let { message ->
                                Toast.makeText(
                                    this@AssetDetailActivity,
                                    message,
                                    Toast.LENGTH_LONG
                                ).show()
                                viewModel.resetUploadState()
                            }
                        }

                        AssetDetailScreen(
                            asset = currentAsset,
                            viewModel = viewModel,
                            onBack = { finish() },
                            onSubmitNote = { text, _ ->
                                viewModel.addNote(text, emptyList(), userInfo)
                            },
                            onCameraClick = {
                                runWithCameraPermission {
                                    // Camera and video capture are gated on CAMERA; gallery and
                                    // document picking run without a runtime permission check
                                    // here.
                                    mediaPicker.launchCamera()
                                }
                            },
                            onGalleryClick = {
                                mediaPicker.launchImagePicker(true)
                            },
                            onVideoClick = {
                                runWithCameraPermission {
                                    mediaPicker.launchVideoCapture()
                                }
                            },
                            onDocumentClick = {
                                mediaPicker.launchDocumentPicker()
                            },
                            onAudioClick = {
                                runWithAudioPermission {
                                    // The audio button is gated on RECORD_AUDIO but opens the
                                    // picker's dialog rather than a recorder directly.
                                    mediaPicker.showPickerDialog()
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    private fun uploadMedia(uris: List<Uri>, userInfo: UserInfo) {

        // Takes a snapshot of the field so the whole batch targets one asset; if nothing has been
        // loaded yet the URIs are dropped silently.
        val asset = this@AssetDetailActivity.asset ?: return

        lifecycleScope.launch {

            viewModel.markUploadStart()

            val attachments = mutableListOf<HistoryAttachment>()

            try {

                uris.forEachIndexed { index, uri ->

                    val progress = ((index.toFloat() / uris.size) * 100).toInt()

                    // Progress is the share of files already finished: with four URIs it reports
                    // 0, 25, 50 and 75, then 100 after the loop. An empty list skips straight to
                    // 100 and an empty addAttachments call.
                    viewModel.setProgress(progress)

                    val attachment = uploadAssetFile(uri, asset)

                    // The first failed file stops the batch; files uploaded before it stay in
                    // Storage, none are added to history, and no temp file is deleted.
                    if (attachment == null) {

                        viewModel.setError(
                            "Failed to upload ${getDisplayName(uri) ?: "file"}"
                        )

                        return@launch
                    }

                    attachments.add(attachment)
                }

                viewModel.setProgress(100)

                // All attachments are added in a single call, after every file has uploaded.
                viewModel.addAttachments(
                    attachments = attachments,
                    userInfo = userInfo
                )

                // 🔥 delete local temp files AFTER upload
                uris.forEach { uri ->

                    if (uri.scheme == "file") {

                        // Only file-scheme URIs, such as capture output, are deleted; content URIs
                        // belong to their provider. runCatching swallows any failure here.
                        runCatching {

                            uri.path?.let {

                                val file = File(it)

                                if (file.exists()) {
                                    file.delete()
                                }
                            }
                        }
                    }
                }

            } catch (e: Exception) {

                // Reached by exceptions from the view model calls; per-file upload errors come
                // back as null from uploadAssetFile instead.
                viewModel.setError(e.message ?: "Upload failed")
            }
        }
    }

    /**
     * Reads, uploads and describes one file, returning null on any exception so uploadMedia can
     * report which file failed.
     */
    private suspend fun uploadAssetFile(
        uri: Uri,
        asset: Asset
    ): HistoryAttachment? {

        return try {

            val mimeType = getMimeType(uri)

            val fileName = getDisplayName(uri)
                ?: "file_${System.currentTimeMillis()}"

            // 0 when the provider reports no size, for example for plain file URIs.
            val fileSize = getFileSize(uri)

            // The category from the MIME prefix also picks the storage path segment and whether a
            // thumbnail and duration are produced.
            val fileType = when {

                mimeType.startsWith("image/") -> "image"

                mimeType.startsWith("video/") -> "video"

                mimeType.startsWith("audio/") -> "audio"

                else -> "document"
            }

            val storageRef =
                buildStorageReference(
                    assetId = asset.id,
                    type = fileType,
                    fileName = fileName
                )

            // The whole content is read into one array before upload, so memory use grows with the
            // file size.
            val bytes =
                contentResolver
                    .openInputStream(uri)
                    ?.use { it.readBytes() }
                    ?: throw Exception("Cannot read file")

            // The upload must finish before downloadUrl is requested, or the object would not
            // exist yet.
            storageRef
                .putBytes(bytes)
                .await()

            val downloadUrl =
                storageRef
                    .downloadUrl
                    .await()
                    .toString()

            // A thumbnail failure yields null but does not fail the attachment itself.
            val thumbnailUrl =
                if (fileType == "video") {

                    uploadThumbnail(
                        uri = uri,
                        assetId = asset.id
                    )

                } else {

                    null
                }

            val duration =
                if (fileType == "video" ||
                    fileType == "audio"
                ) {

                    // Used for audio as well as video; the value is in seconds, and 0 is stored
                    // when the duration cannot be read.
                    getVideoDuration(uri) ?: 0L

                } else {

                    null
                }

            HistoryAttachment(
                id = UUID.randomUUID().toString(),
                type = fileType,
                url = downloadUrl,
                thumbnailUrl = thumbnailUrl,
                fileName = fileName,
                fileSize = fileSize,
                mimeType = mimeType,
                duration = duration
            )

        } catch (e: Exception) {

            e.printStackTrace()

            null
        }
    }

    /**
     * Grabs a frame from the video, stores it as a JPEG under the "thumbnail" type, and returns
     * its download URL, or null if extraction or upload fails.
     */
    private suspend fun uploadThumbnail(

        uri: Uri,
        assetId: String

    ): String? {

        return try {

            val thumbnailBytes =
                extractVideoThumbnail(uri) ?: return null

            val storageRef =
                buildStorageReference(
                    assetId = assetId,
                    type = "thumbnail",
                    fileName = "thumb_${System.currentTimeMillis()}.jpg"
                )

            storageRef
                .putBytes(thumbnailBytes)
                .await()

            storageRef
                .downloadUrl
                .await()
                .toString()

        } catch (e: Exception) {

            e.printStackTrace()

            null
        }
    }


    private fun buildStorageReference(

        assetId: String,
        type: String,
        fileName: String

    ): StorageReference {

        val bucket =
            KnowNuggetsSDK
                .getInstance()
                .getAppInstance(this)
                .options
                .storageBucket

        val currentUser = DataUtils.getUser(this)

        val userId = Helper.getUserUid(this)

        val storagePath =
            "${assetId}_${type}_${Date().time}_${UUID.randomUUID()}_$fileName"

        val firebaseStorage =
            FirebaseStorage.getInstance(

                KnowNuggetsSDK
                    .getInstance()
                    .getAppInstance(this)
            )

        // The bucket comes from the SDK's Firebase app options, and the same app instance backs
        // the FirebaseStorage client, so both refer to the same project.
        val bucketRef =
            firebaseStorage.getReferenceFromUrl("gs://$bucket")

        return bucketRef
            .child(currentUser.organization)
            .child(userId)
            .child("assets")
            .child(assetId)
            .child("attachments")
            .child(storagePath)
    }

    /**
     * The organization field is the orgId argument, which can differ from the stored user's
     * organization used in storage paths.
     */
    private fun createUploader(orgId: String): UserInfo {

        // Joins fullName and lastName with a space.
        return UserInfo(
            uuid = Helper.getUserUid(this),
            fullName = "${DataUtils.getUser(this).fullName} ${DataUtils.getUser(this).lastName}",
            organization = orgId
        )
    }

    /**
     * Returns the first row's DISPLAY_NAME, or null when the query returns no cursor, no row or no
     * such column.
     */
    private fun getDisplayName(uri: Uri): String? {

        return contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )?.use { cursor ->

            val index =
                cursor.getColumnIndex(
                    OpenableColumns.DISPLAY_NAME
                )

            if (
                cursor.moveToFirst() &&
                index >= 0
            ) {

                cursor.getString(index)

            } else {

                null
            }
        }
    }

    /**
     * Works like getDisplayName but reads SIZE, yielding 0L for every missing case, including a
     * null cursor.
     */
    private fun getFileSize(uri: Uri): Long {

        return contentResolver.query(
            uri,
            null,
            null,
            null,
            null
        )?.use { cursor ->

            val sizeIndex =
                cursor.getColumnIndex(
                    OpenableColumns.SIZE
                )

            if (
                cursor.moveToFirst() &&
                sizeIndex >= 0
            ) {

                cursor.getLong(sizeIndex)

            } else {

                0L
            }

        } ?: 0L
    }

    /**
     * The resolver usually knows the type for content URIs; file URIs fall back to the extension.
     */
    private fun getMimeType(uri: Uri): String {

        return contentResolver.getType(uri) ?: getMimeTypeFromPath(uri)
    }

    private fun getMimeTypeFromPath(uri: Uri): String {

        // For example "/x/clip.MP4" gives "mp4" and "video/mp4"; a path with no dot gives "" and
        // "application/octet-stream", which uploadAssetFile files as "document".
        val ext = uri.path
            ?.substringAfterLast('.', "")
            ?.lowercase()
            .orEmpty()

        return when (ext) {
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            "gif" -> "image/gif"
            "mp4" -> "video/mp4"
            "mkv" -> "video/x-matroska"
            "avi" -> "video/x-msvideo"
            "mp3" -> "audio/mpeg"
            "wav" -> "audio/wav"
            "m4a" -> "audio/mp4"
            "aac" -> "audio/aac"
            "ogg" -> "audio/ogg"
            "pdf" -> "application/pdf"
            "doc" -> "application/msword"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            else -> "application/octet-stream"
        }
    }

    /**
     * Takes the frame nearest 1,000,000 microseconds and encodes it as JPEG at quality 80; the
     * retriever is released in finally even when setDataSource throws.
     */
    private fun extractVideoThumbnail(uri: Uri): ByteArray? {
        return try {
            val retriever = MediaMetadataRetriever()
            val bitmap = try {
                retriever.setDataSource(this, uri)
                retriever.getFrameAtTime(1_000_000) // 1 sec
            } finally {
                retriever.release()
            }

            // No frame could be retrieved, so no thumbnail is uploaded.
            if (bitmap == null) return null

            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            baos.toByteArray()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun getVideoDuration(uri: Uri): Long? {
        return try {
            val retriever = MediaMetadataRetriever()
            val duration = try {
                retriever.setDataSource(this, uri)
                retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLongOrNull()
            } finally {
                retriever.release()
            }
            // Integer division truncates: 65,432 ms becomes 65 seconds.
            duration?.div(1000) // ms → sec
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Shows a single toast if any requested permission was refused, whichever one it was.
     */
    private fun showPermissionDeniedToast(result: Map<String, Boolean>) {

        val denied =
            result.any { !it.value }

        if (denied) {

            Toast.makeText(
                this,
                "Some permissions were denied. Attachments may not work properly.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Asks for both permissions together even when only one action needs one of them.
     */
    private fun launchPermissionRequest() {

        permissionLauncher.launch(
            arrayOf(
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO
            )
        )
    }
    /**
     * Without the permission it shows a toast and re-requests both; the action is not retried
     * after a grant, so the user must tap again.
     */
    private fun runWithCameraPermission(onGranted: () -> Unit) {

        val granted =
            checkSelfPermission(android.Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED

        if (granted) {

            onGranted()

        } else {

            Toast.makeText(
                this,
                "Camera permission required",
                Toast.LENGTH_SHORT
            ).show()

            launchPermissionRequest()
        }
    }

    private fun runWithAudioPermission(onGranted: () -> Unit) {


        val granted =
            checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) ==
                    PackageManager.PERMISSION_GRANTED

        if (granted) {

            onGranted()

        } else {

            Toast.makeText(
                this,
                "Audio permission required",
                Toast.LENGTH_SHORT
            ).show()

            launchPermissionRequest()
        }
    }

    companion object {

        /**
         * Passes the full asset parcel, so the screen can still show it if the Firestore fetch
         * fails.
         */
        fun start(
            context: Context,
            orgId: String,
            asset: Asset
        ) {

            val intent =
                Intent(
                    context,
                    AssetDetailActivity::class.java
                ).apply {

                    putExtra("orgId", orgId)
                    putExtra("asset", asset)
                }

            context.startActivity(intent)
        }

        /**
         * Passes only the id, so the screen depends on the fetch succeeding. NEW_TASK allows
         * starting from a non-activity context, and CLEAR_TOP closes activities above an existing
         * instance in the task.
         */
        fun startFromDeepLink(

            context: Context,
            orgId: String,
            assetId: String

        ) {

            val intent =
                Intent(
                    context,
                    AssetDetailActivity::class.java
                ).apply {

                    putExtra("orgId", orgId)
                    putExtra("assetId", assetId)

                    flags =
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                }

            context.startActivity(intent)
        }
    }
}
