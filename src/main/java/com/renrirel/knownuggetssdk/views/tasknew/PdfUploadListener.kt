/*
 * Records a finished PDF upload as a "pdf" update under the task's progress updates for the user's
 * organization, first tagging the result map with the PDF title. The result becomes payload entry
 * "0", alongside the server timestamp, the user's key and, when a first name is set, a display
 * name. A notification request marked "updated" is raised before the write starts. Once the write
 * completes, the helper's optional PDF listener is told whether it succeeded or failed.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi

class PdfUploadListener internal constructor(
    private val title: String?,
    private val context: Context?,
    private val user: User,
    private val taskId: String?,
    private val helper: TaskFBHelper
) : MediaFileUplaodApi.MultipartUploadSuccess {

    override fun onDataSuccess(result: HashMap<String, Any>?) {
        if (result != null) {
            // This changes the caller's result map in place, so the title also reaches
            // onMediaUploaded. A null title throws here.
            result["pdfTitle"] = title!!
            val r2 = Helper.clientOrgRef(context).child(user.organization).child("tasks").child("progress")

            val mediaFB = r2.child(taskId!!).child("updates")
            val updatesObj = HashMap<String,Any?>()
            updatesObj["0"] = result

            val newUpdateMap = HashMap<String,Any?>()

            if (user.firstName != null && user.firstName.isNotEmpty()) {
                newUpdateMap["name"] = IssueFbHelper.getDisplayName(user)
            }

            newUpdateMap["type"] = "pdf"
            newUpdateMap["payload"] = updatesObj
            newUpdateMap["timestamp"] = ServerValue.TIMESTAMP
            newUpdateMap["userID"] = user.key

            // Sent whether or not the later write succeeds.
            helper.raiseIssueNotificationRequest(context, taskId, "updated")

            mediaFB.push().setValue(newUpdateMap,
                DatabaseReference.CompletionListener { databaseError, databaseReference ->
                    notifyPdfUploaded(helper, result, databaseError, databaseReference)
                })
        }
    }

    /**
     * Called once the write completes; the PDF listener is optional. A failed write is reported as
     * an error.
     */
    private fun notifyPdfUploaded(helper: TaskFBHelper, result: HashMap<String, Any>?, databaseError: DatabaseError?, databaseReference: DatabaseReference) {
        if (databaseError != null) {
            helper.mPDFListener?.onMediaUploadError()
        } else if (helper.mPDFListener != null) {
            helper.mPDFListener.onMediaUploaded(result)
        }
    }

}
