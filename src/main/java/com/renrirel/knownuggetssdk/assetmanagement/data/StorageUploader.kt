/*
 * Uploads local content URIs to Firebase Storage and deletes stored objects, reporting outcomes as
 * Result values instead of throwing. The two public batch methods walk a list of AssetFiles in
 * order, upload each through a single-item helper, and overwrite each file's url with the returned
 * download URL. Each upload builds a fresh path from the organization, folder, user uid, a
 * timestamp and a random UUID. It then reads the whole content into memory, puts the bytes, and
 * only afterwards asks for the download URL.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import android.content.Context
import android.net.Uri
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles
import com.renrirel.knownuggetssdk.utils.DataUtils
import kotlinx.coroutines.tasks.await
import java.util.Date
import java.util.UUID

/**
 * Uploads and deletes go to the Firebase app returned by KnowNuggetsSDK.
 */
object StorageUploader {

    /**
     * Because fold is inline, the return inside onFailure exits this function, so the first failed
     * upload ends the batch. Files uploaded before it keep their mutated url even though the
     * returned failure discards the list.
     */
    suspend fun uploadAttachments(
        context: Context,
        folder: String,
        files: List<AssetFiles>,
        progressCallback: ((current: Int, total: Int) -> Unit)? = null
    ): Result<List<AssetFiles>> {
        return try {
            val updatedFiles = mutableListOf<AssetFiles>()
            for ((index, file) in files.withIndex()) {
                // Before the call, each url must hold a readable local URI. After success, it
                // holds the remote download URL instead.
                uploadSingleFile(context, folder, Uri.parse(file.url)).fold(
                    onSuccess = { downloadUrl ->
                        file.url = downloadUrl // Update the URL on success
                        updatedFiles.add(file)
                    },
                    onFailure = { error ->
                        return Result.failure(error) // Stop on first failure
                    }
                )
                // Called only after a successful upload; for three files it reports (1, 3), (2,
                // 3), (3, 3).
                progressCallback?.invoke(index + 1, files.size)
            }
            Result.success(updatedFiles)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun uploadImages(
        context: Context,
        folder: String,
        files: List<AssetFiles>,
        progressCallback: ((current: Int, total: Int) -> Unit)? = null
    ): Result<List<AssetFiles>> {
        return try {
            val updatedFiles = mutableListOf<AssetFiles>()
            for ((index, file) in files.withIndex()) {
                // Same flow as uploadAttachments, but uploadSingleImage stores every item under a
                // jpg name.
                uploadSingleImage(context, folder, Uri.parse(file.url)).fold(
                    onSuccess = { downloadUrl ->
                        file.url = downloadUrl // Update the URL on success
                        updatedFiles.add(file)
                    },
                    onFailure = { error ->
                        return Result.failure(error) // Stop on first failure
                    }
                )
                progressCallback?.invoke(index + 1, files.size)
            }
            Result.success(updatedFiles)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Resolves the extension in order: known MIME types, then any other image subtype, then the
     * URI path suffix, then "bin". For example, "image/heic" gives "heic", and an unknown type
     * with path "/x/report.tar.gz" gives "gz".
     */
    private fun getFileExtension(context: Context, uri: Uri): String {
        val mimeType = context.contentResolver.getType(uri)

        when (mimeType) {
            "image/jpeg" -> return "jpg"
            "image/jpg" -> return "jpg"
            "image/png" -> return "png"
            "image/gif" -> return "gif"
            "image/webp" -> return "webp"
            "image/bmp" -> return "bmp"
            "image/svg+xml" -> return "svg"
            "application/pdf" -> return "pdf"
            "application/msword" -> return "doc"
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" -> return "docx"
            "application/vnd.ms-excel" -> return "xls"
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> return "xlsx"
            "application/vnd.ms-powerpoint" -> return "ppt"
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" -> return "pptx"
            "text/plain" -> return "txt"
            "application/zip" -> return "zip"
            "application/x-rar-compressed" -> return "rar"
            "text/csv" -> return "csv"
        }

        // Fallback for other image types not explicitly listed
        if (mimeType != null && mimeType.startsWith("image/")) {
            return mimeType.substring("image/".length)
        }

        // Fallback to URI path extension as a last resort
        val path = uri.path
        if (path != null) {
            // The empty default means a path without a dot falls through to "bin". The text after
            // the last dot is taken even if that dot sits in a directory name.
            val extension = path.substringAfterLast('.', "")
            if (extension.isNotEmpty()) {
                return extension
            }
        }

        // If all else fails, return a default extension
        return "bin"
    }

    private fun getStorageReference(context: Context, folder: String, fileType: String, extension: String): StorageReference {
        val app = KnowNuggetsSDK.getInstance().getAppInstance(context)
        val firebaseOptions = app.options

        val selectedUser = DataUtils.getUser(context)
        val userUid = Helper.getUserUid(context)
        val currentDate = Date()
        val uuid = UUID.randomUUID()
        // A name looks like "news_image_<millis>_<uuid>.jpg", so uploading the same content twice
        // creates two distinct objects.
        val fileName = "${folder}_${fileType}_${currentDate.time}_$uuid.$extension"

        // The bucket comes from the SDK app's options, giving
        // <organization>/assets/<folder>/<userUid>/<fileName>.
        return FirebaseStorage.getInstance(app)
            .getReferenceFromUrl("gs://${firebaseOptions.storageBucket}")
            .child(selectedUser.organization)
            .child("assets")
            .child(folder)
            .child(userUid)
            .child(fileName)
    }

    private fun uriToByteArray(context: Context, uri: Uri): ByteArray {
        // The full content is loaded into memory. If the resolver returns no stream, an empty
        // array is uploaded as a zero-byte object instead of failing.
        return context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
    }

    suspend fun deleteFile(context: Context, url: String): Result<Unit> {
        return try {
            val storageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl(url)
            storageRef.delete().await()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun uploadSingleFile(context: Context, folder: String, uri: Uri): Result<String> {
        return try {
            val extension = getFileExtension(context, uri)
            val ref = getStorageReference(context, folder, "attachment", extension)
            val bytes = uriToByteArray(context, uri)
            ref.putBytes(bytes).await()
            // Requested only after putBytes completes, since the object must exist before its
            // download URL can be fetched.
            val downloadUrl = ref.downloadUrl.await()
            Result.success(downloadUrl.toString())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private suspend fun uploadSingleImage(context: Context, folder: String, uri: Uri): Result<String> {
        return try {
            // The extension is fixed to jpg here, regardless of the content's actual MIME type.
            val ref = getStorageReference(context, folder, "image", "jpg")
            val bytes = uriToByteArray(context, uri)
            ref.putBytes(bytes).await()
            val downloadUrl = ref.downloadUrl.await()
            Result.success(downloadUrl.toString())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
