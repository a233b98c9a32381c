/*
 * Passes the media map from a successful multipart upload into the TaskCompletionSource, while a
 * null map leaves the source uncompleted.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import bolts.TaskCompletionSource
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi

internal class OfflineImageUploadSuccessListener(
    private val source: TaskCompletionSource<HashMap<String, Any>>
) : MediaFileUplaodApi.MultipartUploadSuccess {
    override fun onDataSuccess(mediaDetail: HashMap<String, Any>?) {
        if (mediaDetail != null) {
            source.setResult(mediaDetail)
        }
    }
}
