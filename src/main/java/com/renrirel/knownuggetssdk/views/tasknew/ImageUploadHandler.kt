/*
 * Handles the download URL of an uploaded JPEG unless its upload task is paused. It records the
 * image's bucket, size and URL as one media item and appends a timestamped image update to the
 * task's progress updates in the realtime database. It follows the same steps as the audio
 * handler, but it has no length field and checks the storage UploadTask's state first. The
 * helper's image listener learns the result of the database write.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import android.net.Uri
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.UploadTask
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.User

internal class ImageUploadHandler(
    private val task: UploadTask,
    private val options: FirebaseOptions,
    private val bytes: ByteArray,
    private val context: Context,
    private val user: User,
    private val taskId: String?,
    private val helper: TaskFBHelper
) : (Uri) -> Unit {

    override fun invoke(downloadUrl: Uri) {
        // When the upload task is paused the callback does nothing, so no entry is written and no
        // listener is called.
        if (!task.isPaused) {
            val url = downloadUrl.toString()
            val mediaDetail = HashMap<String, Any?>().apply {
                put("bucket", options.storageBucket)
                put("contentType", "image/jpeg")
                put("size", bytes.size)
                put("url", url)
                put("type", "image")
            }
            val dbRef: DatabaseReference =
                Helper.clientOrgRef(context).child(user.organization)
                    .child("tasks")
                    .child("progress")
                    .child(taskId!!)
                    .child("updates")
            val dbHash = HashMap<String, Any>()
            val fileHash = HashMap<String, Any>()
            // The payload nests the single media item under the key "0", the same shape the audio
            // and multipart paths write.
            fileHash["0"] = mediaDetail
            if (user.firstName != null && !user.firstName.isEmpty()) {
                dbHash["name"] = user.firstName + " " + user.lastName
            }
            dbHash["type"] = "image"
            dbHash["payload"] = fileHash
            dbHash["timestamp"] = ServerValue.TIMESTAMP
            dbHash["userID"] = user.key
            // The listener gets the upload once the write completes without an error, and the
            // error otherwise.
            dbRef.push().setValue(dbHash) { error, _ ->
                if (error != null) {
                    helper.mImageListener?.onMediaUploadError()
                } else if (helper.mImageListener != null) {
                    helper.mImageListener.onMediaUploaded(mediaDetail)
                }
            }
        }
    }
}
