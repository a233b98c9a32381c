/*
 * Turns a finished image upload's download URL into a media map and hands it straight to the
 * helper's image listener, without writing anything to the database.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.net.Uri
import com.google.firebase.FirebaseOptions
import com.google.firebase.storage.UploadTask

internal class MultipleImageUploadHandler(
    private val task: UploadTask,
    private val helper: TaskFBHelper,
    private val options: FirebaseOptions,
    private val bytes: ByteArray?
) : (Uri) -> Unit {

    override fun invoke(downloadUrl: Uri) {
        // Nothing happens when the upload task is paused or no image listener is set, and bytes
        // must be non-null when this runs.
        if (!task.isPaused && helper.mImageListener != null) {
            val url = downloadUrl.toString()
            val mediaDetail = HashMap<String, Any?>().apply {
                put("bucket", options.storageBucket)
                put("contentType", "image/jpeg")
                put("size", bytes!!.size)
                put("url", url)
                put("type", "image")
            }
            helper.mImageListener.onMediaUploaded(mediaDetail)
        }
    }
}
