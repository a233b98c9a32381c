/*
 * Handles the download URI of an uploaded MP4 by passing its metadata to the helper instead of
 * writing an update itself. It then requests an "updated" notification and, unless
 * skipGamification is set, shows a gamification popup for the task.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import android.net.Uri
import com.google.firebase.FirebaseOptions
import com.renrirel.knownuggetssdk.modelClasses.Nugget

internal class VideoOfflineUploadUriHandler(
    private val options: FirebaseOptions,
    private val bytes: ByteArray?,
    private val helper: TaskFBHelper,
    private val context: Context,
    private val taskId:String,
    private val skipGamification:Boolean
): Function1<Uri, Unit> {

    override fun invoke(p1: Uri) {
        val downloadUri = p1.toString()
        val videoData: HashMap<String?, Any?> = HashMap<String?, Any?>()
        videoData.put("bucket", options.storageBucket)
        videoData.put("contentType", "video/mp4")
        // bytes must be non-null, and size is its length in bytes, for example 1048576 for a 1 MB
        // clip.
        videoData.put("size", bytes!!.size)
        videoData.put("url", downloadUri)
        videoData.put("type", "video")

        helper.updateIssueMediaDetail(context, taskId, videoData, false)
        helper.raiseIssueNotificationRequest(context, taskId, "updated")
        if(!skipGamification) {
            // The popup's nugget carries only the task key and two fixed type strings.
            val nugget: Nugget = Nugget()
            nugget.key = taskId
            nugget.classificationType = "tasklist"
            nugget.type = "incident-video-only"
            helper.showGamificationPopup(context, nugget)
        }
    }
}
