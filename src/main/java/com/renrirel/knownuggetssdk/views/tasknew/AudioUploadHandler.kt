/*
 * Runs once an audio file's storage download URL is known: it builds a media map from the bucket,
 * byte count, clip length and URL, then appends a timestamped audio update under the task's
 * progress updates in the realtime database. Because the class is a function from Uri to Unit, it
 * can be passed directly as a success callback. Which audio listener method the helper calls
 * depends on the result of the database write, not of the upload.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import android.net.Uri
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.User

internal class AudioUploadHandler(
    private val options: FirebaseOptions,
    private val length: Long,
    private val bytes: ByteArray,
    private val context: Context,
    private val user: User,
    private val taskId: String?,
    private val helper: TaskFBHelper
) : (Uri) -> Unit {

    override fun invoke(downloadUrl: Uri) {
        val url = downloadUrl.toString()
        val mediaDetail = HashMap<String, Any?>().apply {
            put("bucket", options.storageBucket)
            put("contentType", "audio/x-m4a")
            put("length", length)
            put("size", bytes.size)
            put("url", url)
            put("type", "audio")
        }
        // The path runs organization, tasks, progress, task id, updates, and taskId must be
        // non-null here, or !! throws NullPointerException before anything is written.
        val dbRef: DatabaseReference =
            Helper.clientOrgRef(context).child(user.organization)
                .child("tasks")
                .child("progress")
                .child(taskId!!)
                .child("updates")
        val dbHash = HashMap<String, Any>()
        val fileHash = HashMap<String, Any>()
        fileHash["0"] = mediaDetail
        // The name field is added only for a non-empty first name, so updates from users without
        // one carry no name.
        if (user.firstName != null && !user.firstName.isEmpty()) {
            dbHash["name"] = user.firstName + " " + user.lastName
        }
        dbHash["type"] = "audio"
        dbHash["payload"] = fileHash
        dbHash["timestamp"] = ServerValue.TIMESTAMP
        dbHash["userID"] = user.key
        // The listener is told of the upload after a successful write, and of an error otherwise.
        dbRef.push().setValue(dbHash) { error, _ ->
            if (error != null) {
                helper.mAudioListener?.onMediaUploadError()
            } else if (helper.mAudioListener != null) {
                helper.mAudioListener.onMediaUploaded(mediaDetail)
            }
        }
    }
}
