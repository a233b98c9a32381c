/*
 * Records a finished PDF upload as a new update for a task once the storage download URI arrives.
 * The handler builds the file's metadata from the URI and its constructor values. It wraps that
 * metadata with the author and a server timestamp, asks the helper for an "updated" notification,
 * and pushes the entry. The helper's PDF listener hears the outcome when the write completes.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import android.net.Uri
import com.google.firebase.FirebaseOptions
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.UploadTask
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.User

internal class PdfUploadUriHandler(

    private val task: UploadTask,
    private val options: FirebaseOptions,
    private val size: Long,
    private val pdfTitle: String,
    private val context: Context,
    private val user: User,
    private val taskId: String?,
    private val helper:TaskFBHelper
    ): Function1<Uri, Unit> {

    override fun invoke(p1: Uri) {
        // Nothing is recorded while the upload is paused
        if (!task.isPaused) {
            val downloadUri = p1.toString()
            val pdfData = HashMap<String, Any?>()
            pdfData["bucket"] = options.storageBucket
            pdfData["contentType"] = "application/pdf"
            // size comes from the caller, not from the URI, so it is only as accurate as the value
            // passed in.
            pdfData["size"] = size
            pdfData["url"] = downloadUri
            pdfData["type"] = "pdf"
            pdfData["pdfTitle"] = pdfTitle
            val ref = Helper.clientOrgRef(context)
                .child(user.organization)
                .child("tasks")
                .child("progress")

            // taskId must be non-null, because `!!` throws a NullPointerException here before
            // anything is written.
            val taskRef = ref.child(taskId!!).child("updates")
            val pushedUpdateRef = taskRef
            val dataToSave = HashMap<String, Any?>().apply {
                val tempMap = HashMap<String, Any>()
                tempMap["0"] = pdfData
                if (!user.firstName.isNullOrEmpty()) {
                    put("name", user.firstName + " " + user.lastName)
                }
                put("type", "pdf")
                put("payload", tempMap)
                // The database replaces this placeholder with its own write time in milliseconds.
                put("timestamp", ServerValue.TIMESTAMP)
                put("userID", user.key)
            }
            // The notification request goes out before the push and does not depend on whether the
            // write succeeds.
            helper.raiseIssueNotificationRequest(context, taskId, "updated")
            // The listener gets pdfData only after the write succeeds, and an error when it fails.
            pushedUpdateRef.push()
                .setValue(dataToSave) { databaseError, databaseReference ->
                    run {
                        if (databaseError != null) helper.mPDFListener?.onMediaUploadError()
                        else if (helper.mPDFListener != null) helper.mPDFListener?.onMediaUploaded(
                            pdfData
                        )
                    }
                }
        }
    }
}
