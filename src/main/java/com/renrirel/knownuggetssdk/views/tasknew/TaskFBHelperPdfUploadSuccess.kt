/*
 * Turns the file metadata returned by a successful multipart PDF upload into a task update.
 * onDataSuccess adds the title and wraps the metadata with the author and a server timestamp. It
 * then requests an "updated" notification and pushes the entry under the task's updates. A null
 * result records nothing.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi

class TaskFBHelperPdfUploadSuccess(
    private val pdfTitle: String?,
    private val context: Context,
    private val user: User,
    private val taskId:String?,
    private val helper:TaskFBHelper
): MediaFileUplaodApi.MultipartUploadSuccess {

    override fun onDataSuccess(result: HashMap<String, Any>?) {
        if (result != null) {
            // pdfData is the same map as result, so the title is also added to the caller's map.
            val pdfData = result
            // pdfTitle, and taskId below, must be non-null, because `!!` throws before anything is
            // written.
            pdfData["pdfTitle"] = pdfTitle!!
            val ref = Helper.clientOrgRef(context)
                .child(user.organization)
                .child("tasks")
                .child("progress")

            val taskRef = ref.child(taskId!!).child("updates")
            val pushedUpdateRef = taskRef
            val dataToSave = HashMap<String, Any?>().apply {
                val tempMap = HashMap<String, Any>()
                // The metadata sits under key "0" of payload, so the entry holds a single media
                // item.
                tempMap["0"] = pdfData
                // The name field is left out entirely when firstName is null or empty.
                if (!user.firstName.isNullOrEmpty()) {
                    put("name", user.firstName + " " + user.lastName)
                }
                put("type", "pdf")
                put("payload", tempMap)
                put("timestamp", ServerValue.TIMESTAMP)
                put("userID", user.key)
            }
            helper.raiseIssueNotificationRequest(context, taskId, "updated")
            // push() adds a new child under updates, so each upload adds an entry instead of
            // replacing earlier ones. The listener gets the upload when the write succeeds and an
            // error when databaseError is set.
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
