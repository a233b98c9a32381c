/*
 * Handles a finished image upload by recording it as an "image" update under the task's progress
 * updates in the organization's database tree. It then reports the outcome of that write to the
 * helper's optional image listener. The upload result map becomes entry "0" of the update's
 * payload. The entry also carries the server timestamp, the user's key and, when a first name is
 * set, a display name.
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

class ImageUploadListener internal constructor(
    private val context: Context?,
    private val user: User,
    private val taskId: String?,
    private val helper: TaskFBHelper
) : MediaFileUplaodApi.MultipartUploadSuccess {

    override fun onDataSuccess(result: HashMap<String, Any>?) {
        // A null result writes nothing, and no listener is called.
        if (result != null) {
            val r2 = Helper.clientOrgRef(context).child(user.organization).child("tasks").child("progress")

            // taskId must be non-null at this point, since the !! throws otherwise.
            val mediaFB = r2.child(taskId!!).child("updates")
            val updatesObj = HashMap<String,Any?>()
            updatesObj["0"] = result

            val newUpdateMap = HashMap<String,Any?>()

            if (user.firstName != null && user.firstName.isNotEmpty()) {
                newUpdateMap["name"] = IssueFbHelper.getDisplayName(user)
            }

            newUpdateMap["type"] = "image"
            newUpdateMap["payload"] = updatesObj
            newUpdateMap["timestamp"] = ServerValue.TIMESTAMP
            newUpdateMap["userID"] = user.key

            // push() stores the update under a newly generated key, so repeated uploads append
            // rather than overwrite.
            mediaFB.push().setValue(newUpdateMap,
                DatabaseReference.CompletionListener { databaseError, databaseReference ->
                    notifyImageUploaded(helper, result, databaseError, databaseReference)
                })
        }
    }

    /**
     * Called once the write completes; the image listener is optional. A failed write is reported
     * as an error.
     */
    private fun notifyImageUploaded(helper: TaskFBHelper, result: HashMap<String, Any>?, databaseError: DatabaseError?, databaseReference: DatabaseReference) {
        if (databaseError != null) {
            helper.mImageListener?.onMediaUploadError()
        } else if (helper.mImageListener != null) {
            helper.mImageListener.onMediaUploaded(result)
        }
    }

}
