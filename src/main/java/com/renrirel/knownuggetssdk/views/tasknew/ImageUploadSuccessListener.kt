/*
 * Receives the media details returned by a multipart upload through MediaFileUplaodApi and stores
 * them as an image update in the task's progress updates. Unlike the download-URL handlers, it
 * does not build the media map itself; the map given to onDataSuccess is written unchanged under
 * payload key "0". A null map ends the call with no write and no listener call, so the image
 * listener hears nothing in that case.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi

internal class ImageUploadSuccessListener(
    private val context: Context,
    private val user: User,
    private val taskId: String?,
    private val helper: TaskFBHelper,
) : MediaFileUplaodApi.MultipartUploadSuccess {

    override fun onDataSuccess(mediaDetail: java.util.HashMap<String, Any>?) {
        if (mediaDetail != null) {
            // taskId must be non-null, and ServerValue.TIMESTAMP below is filled in with the
            // server's time when the write is stored.
            val dbRef: DatabaseReference = Helper.clientOrgRef(context).child(user.organization)
                .child("tasks")
                .child("progress")
                .child(taskId!!)
                .child("updates")
            val dbHash = HashMap<String, Any>()
            val fileHash = HashMap<String, Any>()
            fileHash["0"] = mediaDetail
            if (user.firstName != null && user.firstName.isNotEmpty()) {
                dbHash["name"] = user.firstName + " " + user.lastName
            }
            dbHash["type"] = "image"
            dbHash["payload"] = fileHash
            dbHash["timestamp"] = ServerValue.TIMESTAMP
            dbHash["userID"] = user.key
            // The listener gets the server's mediaDetail only after the write
            // succeeds, and an error when it fails.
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
