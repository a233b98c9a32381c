package uriutils

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a content or file Uri into a file path. Documents of the external-storage, downloads and
 * media providers are looked up by their ids; a content Uri without a readable path is copied
 * into the app's cache and the copy's path returned. Null when nothing can be read.
 */
object UriPathResolver {

    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val parts = docId.split(":")
                    if ("primary".equals(parts[0], ignoreCase = true) && parts.size > 1) {
                        return "${Environment.getExternalStorageDirectory()}/${parts[1]}"
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    if (docId.startsWith("raw:")) return docId.removePrefix("raw:")
                    docId.toLongOrNull()?.let { id ->
                        val contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), id
                        )
                        dataColumn(context, contentUri, null, null)?.let { return it }
                    }
                }
                "com.android.providers.media.documents" -> {
                    val parts = docId.split(":")
                    val contentUri = when (parts[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    if (contentUri != null && parts.size > 1) {
                        dataColumn(context, contentUri, "_id=?", arrayOf(parts[1]))?.let { return it }
                    }
                }
            }
        }
        if ("content".equals(uri.scheme, ignoreCase = true)) {
            dataColumn(context, uri, null, null)?.let { if (File(it).canRead()) return it }
            return copyToCache(context, uri)
        }
        return null
    }

    private fun dataColumn(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? {
        var cursor: Cursor? = null
        return try {
            cursor = context.contentResolver.query(uri, arrayOf("_data"), selection, args, null)
            if (cursor != null && cursor.moveToFirst()) {
                val index = cursor.getColumnIndex("_data")
                if (index >= 0) cursor.getString(index) else null
            } else null
        } catch (e: Exception) {
            null
        } finally {
            cursor?.close()
        }
    }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val name = displayName(context, uri) ?: "picked_${System.currentTimeMillis()}"
        val target = File(context.cacheDir, name)
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { src -> target.outputStream().use { src.copyTo(it) } }
            target.absolutePath
        } catch (e: Exception) {
            null
        }
    }

    private fun displayName(context: Context, uri: Uri): String? {
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
