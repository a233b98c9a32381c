/*
 * Converts an image's download URL into a media map and completes the given Bolts
 * TaskCompletionSource with it, so code waiting on that task gets the details instead of a
 * listener call.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.net.Uri
import bolts.TaskCompletionSource
import com.google.firebase.FirebaseOptions

internal class OfflineImageUploadHandler(
    private val options: FirebaseOptions,
    private val bytes: ByteArray?,
    private val source: TaskCompletionSource<HashMap<String, Any>>
) : (Uri) -> Unit {

    override fun invoke(downloadUri: Uri) {
        val url = downloadUri.toString()
        val mediaDetail = HashMap<String, Any?>().apply {
            put("bucket", options.storageBucket as String)
            put("contentType", "image/jpeg")
            put("size", bytes!!.size)
            put("url", url)
            put("type", "image")
        }
        source.setResult(mediaDetail as HashMap<String, Any>?)
    }
}
