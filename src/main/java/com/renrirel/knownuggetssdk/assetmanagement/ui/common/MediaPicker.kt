/*
 * Collects media for an asset detail screen from the camera, system pickers, a document picker and
 * an in-app audio recorder, and reports each choice as a list of URIs through onMediaSelected.
 * Every source has its own activity-result launcher, and all of them are registered while the
 * object is being built, so an instance must be created while the activity is still initializing.
 * Camera and video capture first create an app-private file, expose it through a FileProvider URI
 * and remember that URI in a pending field, because their contracts only report success. Cancelled
 * or empty results are dropped silently, while audio problems are shown as toasts.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.common

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import app.audio.AudioRecordDialog
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.activities.assetManagement.AssetDetailActivity
import com.renrirel.knownuggetssdk.utils.FileHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Handles media picking from Camera, Gallery, documents and the audio recorder
 */
class MediaPicker(
    private val activity: AssetDetailActivity,
    private val onMediaSelected: (List<Uri>) -> Unit
) {

    /**
     * Set by launchCamera just before launching. TakePicture returns only a Boolean, so this is
     * the only link between the result and the file that was written. Each new capture replaces
     * it.
     */
    private var pendingCameraUri: Uri? = null
    /**
     * Plays the same role as pendingCameraUri, for launchVideoCapture and the CaptureVideo result.
     */
    private var pendingVideoUri: Uri? = null

    private val takePictureLauncher =
        activity.registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            onTakePictureResult(success)
        }

    private val captureVideoLauncher =
        activity.registerForActivityResult(ActivityResultContracts.CaptureVideo()) { success ->
            onCaptureVideoResult(success)
        }


    private val getContentLauncher =
        activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onImagePicked(uri)
        }

    /**
     * The Photo Picker is limited to 10 items here. A cancelled pick arrives as an empty list,
     * which onMultipleMediaPicked ignores.
     */
    private val pickMediaLauncher =
        activity.registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia(maxItems = 10)
        ) { uris ->
            onMultipleMediaPicked(uris)
        }

    /**
     * Uses the same GetContent contract as getContentLauncher, but as its own launcher so a
     * returned URI goes to onVideoPicked.
     */
    private val videoPickerLauncher =
        activity.registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            onVideoPicked(uri)
        }

    /**
     * Launch the Photo Picker for multiple images (up to 10 media items),
     * or a single image content picker otherwise
     */
    fun launchImagePicker(multiple: Boolean) {

        if (multiple)
            pickMediaLauncher.launch(
                androidx.activity.result.PickVisualMediaRequest(
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                )
            )
        else
            getContentLauncher.launch("image/*")
    }

    fun showPickerDialog() {
        try {
            // Building, configuring and showing the dialog all happen inside the try, so any
            // failure becomes a toast instead of a crash.
            val dialog = AudioRecordDialog(
                activity,
                R.style.BottomSheetDialogTheme
            )

            dialog.setDismissible(false)

            dialog.setYesClickListener {
                // The recording is picked up only from the confirm listener.
                deliverRecordedAudio()
            }

            // Tapping outside does not close the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(
                activity,
                "Failed to open audio recorder",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun deliverRecordedAudio() {
        // The recorder reports its result through a static path rather than through the listener,
        // so this reads whatever path the last recording left there.
        val path = AudioRecordDialog.outputPath

        if (path.isNullOrEmpty()) {
            Toast.makeText(
                activity,
                "Audio recording failed",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val file = File(path)

        if (!file.exists()) {
            Toast.makeText(
                activity,
                "Audio file not found",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // The limit is 15,000,000 bytes. A 15,000,001-byte recording fails the check, is deleted
        // and is not delivered, while exactly 15,000,000 bytes passes.
        val maxAudioSize = 15_000_000.0 // 15MB
        if (file.length() > maxAudioSize) {
            Toast.makeText(
                activity,
                "Audio file too large (max 15MB)",
                Toast.LENGTH_SHORT
            ).show()
            FileHelper.deleteLocalFiles(file)
            return
        }

        // This is a plain file URI, not a FileProvider URI as in the camera paths.
        val uri = Uri.fromFile(file)
        onMediaSelected(listOf(uri))
    }

    companion object

    private fun onTakePictureResult(success: Boolean) {
        if (success) {
            // A false result, or no pending URI, delivers nothing.
            pendingCameraUri?.let { uri ->
                onMediaSelected(listOf(uri))
            }
        }
    }

    private fun onCaptureVideoResult(success: Boolean) {
        if (success) {
            pendingVideoUri?.let { uri ->
                onMediaSelected(listOf(uri))
            }
        }
    }


    private fun onImagePicked(uri: Uri?) {
        uri?.let { onMediaSelected(listOf(it)) }
    }

    fun launchCamera() {
        // The target file must exist before launch so the camera app has somewhere to write.
        val file = createImageFile(activity)

        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.provider",
            file
        )

        // Stored before launching because onTakePictureResult reads it when the result returns.
        pendingCameraUri = uri

        takePictureLauncher.launch(uri)
    }
    fun launchVideoPicker() {
        videoPickerLauncher.launch("video/*")
    }

    fun launchVideoCapture() {
        val file = createVideoFile(activity)

        val uri = FileProvider.getUriForFile(
            activity,
            "${activity.packageName}.provider",
            file
        )

        // Stored before launching because onCaptureVideoResult reads it when the result returns.
        pendingVideoUri = uri

        captureVideoLauncher.launch(uri)
    }

    private fun onVideoPicked(uri: Uri?) {
        uri?.let { onMediaSelected(listOf(it)) }
    }

    private fun onMultipleMediaPicked(uris: List<Uri>) {
        // An empty list means the user cancelled, so no callback is made.
        if (uris.isNotEmpty()) {
            onMediaSelected(uris)
        }
    }

    private fun createImageFile(context: Context): File {
        // The timestamp only goes down to the second. createTempFile inserts random characters
        // between prefix and suffix, so two captures in the same second still get different names.
        val timestamp = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()
        ).format(Date())

        // This is the app-specific external directory for pictures. If it is null, createTempFile
        // falls back to the system temp directory.
        val storageDir = context.getExternalFilesDir(
            Environment.DIRECTORY_PICTURES
        )

        return File.createTempFile(
            "JPEG_${timestamp}_",
            ".jpg",
            storageDir
        )
    }

    private fun createVideoFile(context: Context): File {
        val timestamp = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()
        ).format(Date())

        // This is the app-specific external directory for movies, with the same null fallback as
        // createImageFile.
        val storageDir = context.getExternalFilesDir(
            Environment.DIRECTORY_MOVIES
        )

        return File.createTempFile(
            "MP4_${timestamp}_",
            ".mp4",
            storageDir
        )
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Document launcher
    // Uses ACTION_OPEN_DOCUMENT so the user can pick PDFs, Word docs, etc.
    // ─────────────────────────────────────────────────────────────────────────
    private val openDocumentLauncher =
        activity.registerForActivityResult(
            ActivityResultContracts.OpenDocument()
        ) { uri ->
            onDocumentOpened(uri)
        }

    /**
     * Launch a document picker for PDF, Word, Excel files etc.
     */
    fun launchDocumentPicker() {
        // Accepts PDF, legacy and OpenXML Word and Excel, plain text and ZIP. OpenDocument takes
        // several MIME types at once, whereas GetContent takes a single type string.
        openDocumentLauncher.launch(
            arrayOf("application/pdf", "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "text/plain", "application/zip")
        )
    }

    private fun onDocumentOpened(uri: Uri?) {
        uri?.let {
            // Persist read permission for the picked document
            try {
                // Keeps read access across app restarts. Providers that refuse persistable grants
                // throw SecurityException, which is swallowed so the URI is still delivered with
                // its temporary grant.
                activity.contentResolver.takePersistableUriPermission(
                    it,
                    android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                )
            } catch (_: SecurityException) {
                // Not all providers support persistable grants
            }
            onMediaSelected(listOf(it))
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // File launcher — ACTION_GET_CONTENT
    // ─────────────────────────────────────────────────────────────────────────
    private val pickFileLauncher =
        activity.registerForActivityResult(
            androidx.activity.result.contract.ActivityResultContracts.GetContent()
        ) { uri ->
            onFilePicked(uri)
        }

    private fun onFilePicked(uri: Uri?) {
        uri?.let { onMediaSelected(listOf(it)) }
    }
}
