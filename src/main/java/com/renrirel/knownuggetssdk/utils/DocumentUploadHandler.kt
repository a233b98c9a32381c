package com.renrirel.knownuggetssdk.utils

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/** Outcome of picking a document: the file and its details, or why it was refused. */
sealed class FileValidationResult {
    class Success(val uri: Uri, val name: String, val size: Long, val mimeType: String) : FileValidationResult()
    class Error(val message: String) : FileValidationResult()
}

inline fun FileValidationResult.onSuccess(block: (uri: Uri, name: String, size: Long, mimeType: String) -> Unit): FileValidationResult {
    if (this is FileValidationResult.Success) block(uri, name, size, mimeType)
    return this
}

inline fun FileValidationResult.onError(block: (message: String) -> Unit): FileValidationResult {
    if (this is FileValidationResult.Error) block(message)
    return this
}

/**
 * Lets a screen pick one document (PDF, Office file or plain text) of at most 15 MB.
 * registerFilePicker must be called while the activity is being created; selectFile then opens
 * the system picker and reports the picked file, checked, to its callback. A cancelled pick
 * reports nothing.
 */
class DocumentUploadHandler(private val activity: ComponentActivity) {

    private var launcher: ActivityResultLauncher<Array<String>>? = null
    private var onResult: ((FileValidationResult) -> Unit)? = null

    fun registerFilePicker(activity: ComponentActivity) {
        launcher = activity.registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) onResult?.invoke(validate(uri))
        }
    }

    fun selectFile(callback: (FileValidationResult) -> Unit) {
        onResult = callback
        launcher?.launch(ALLOWED_MIME_TYPES)
    }

    private fun validate(uri: Uri): FileValidationResult {
        val resolver = activity.contentResolver
        val mimeType = resolver.getType(uri) ?: ""
        if (mimeType !in ALLOWED_MIME_TYPES) {
            return FileValidationResult.Error("Unsupported file type")
        }
        var name = uri.lastPathSegment ?: "document"
        var size = -1L
        resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) name = cursor.getString(nameIndex)
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
            }
        }
        if (size > MAX_FILE_SIZE) {
            return FileValidationResult.Error("File too large (max 15MB)")
        }
        // Keeps read access to the document after the app restarts, for a later upload.
        try {
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        return FileValidationResult.Success(uri, name, size, mimeType)
    }

    companion object {
        // Same limit as recorded audio in the asset forms: 15,000,000 bytes.
        private const val MAX_FILE_SIZE = 15_000_000L

        private val ALLOWED_MIME_TYPES = arrayOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain",
            "text/csv"
        )
    }
}
