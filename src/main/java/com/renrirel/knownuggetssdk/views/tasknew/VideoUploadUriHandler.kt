/*
 * Records an uploaded MP4 as a new entry under the task's progress updates once its storage
 * download URI is known. The handler builds metadata from the URI and the length of the byte
 * array, then wraps it with the author, type and server timestamp. It pushes the entry, and the
 * helper's video listener receives the metadata or an error when the write completes. Unlike the
 * PDF handlers, it requests no notification.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import android.net.Uri
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.User

internal class VideoUploadUriHandler(
    private val options: FirebaseOptions,
    private val bytes: ByteArray,
    private val context: Context,
    private val user: User,
    private val taskId: String?,
    private val helper:TaskFBHelper
): Function1<Uri, Unit> {
    override fun invoke(p1: Uri) {
        val downloadUri = p1.toString()
        val videoData = HashMap<String, Any?>()
        videoData["bucket"] = options.storageBucket
        videoData["contentType"] = "video/mp4"
        // size is the length of the in-memory bytes, for example 5242880 for a 5 MB file.
        videoData["size"] = bytes.size
        videoData["url"] = downloadUri
        videoData["type"] = "video"
        val ref = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")

        // taskId must be non-null, because `!!` throws before anything is written.
        val taskRef = ref.child(taskId!!).child("updates")
        val pushedUpdateRef = taskRef
        val dataToSave = HashMap<String, Any?>().apply {
            val tempMap = HashMap<String, Any>()
            tempMap["0"] = videoData
            // The name field is omitted when firstName is null or empty.
            if (!user.firstName.isNullOrEmpty()) {
                put("name", user.firstName + " " + user.lastName)
            }
            put("type", "video")
            put("payload", tempMap)
            // The database replaces this placeholder with its own write time in milliseconds.
            put("timestamp", ServerValue.TIMESTAMP)
            put("userID", user.key)
        }
        // Each call pushes a new entry; the listener gets the upload on completion when
        // databaseError is not set, and an error when it is.
        pushedUpdateRef.push()
            .setValue(dataToSave) { databaseError, databaseReference ->
                run {
                    if (databaseError != null) helper.mVideoListener?.onMediaUploadError()
                    else if (helper.mVideoListener != null) helper.mVideoListener?.onMediaUploaded(
                        videoData
                    )
                }
            }
    }
}
