/*
 * Completes an audio upload for a task by storing the media details through the helper and asking
 * for an "updated" notification. Unless silent is set, it then shows a gamification popup. The
 * helper calls run in that order, after the media map is built.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import android.net.Uri
import com.google.firebase.FirebaseOptions
import com.renrirel.knownuggetssdk.modelClasses.Nugget

internal class OfflineAudioUploadHandler(
    private val options: FirebaseOptions,
    private val length: Long,
    private val bytes: ByteArray?,
    private val helper: TaskFBHelper,
    private val context: Context,
    private val taskId: String,
    private val silent: Boolean
) : (Uri) -> Unit {

    override fun invoke(downloadUrl: Uri) {
        val url = downloadUrl.toString()
        val mediaDetail = HashMap<String, Any?>().apply {
            put("bucket", options.storageBucket)
            put("contentType", "audio/x-m4a")
            put("length", length)
            put("size", bytes!!.size)
            put("url", url)
            put("type", "audio")
        }
        helper.updateIssueMediaDetail(context, taskId, mediaDetail, false)
        helper.raiseIssueNotificationRequest(context, taskId, "updated")
        if (!silent) {
            // The popup receives a Nugget keyed by the task id, with the fixed tasklist
            // classification and incident-audio-only type.
            val callbackNugget = Nugget().apply {
                key = taskId
                classificationType = "tasklist"
                type = "incident-audio-only"
            }
            helper.showGamificationPopup(context, callbackNugget)
        }
    }
}
