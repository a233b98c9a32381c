/*
 * Turns an upload result into the task source's result by copying it into a fresh map with
 * nullable values. A null result leaves the task pending.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import bolts.TaskCompletionSource
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi

class OfflineImageUploadListener internal constructor(
    private val source: TaskCompletionSource<HashMap<String, Any?>>
) : MediaFileUplaodApi.MultipartUploadSuccess {
    override fun onDataSuccess(result: HashMap<String, Any>?) {
        if (result != null) {
            source.setResult(HashMap<String, Any?>(result))
        }
    }
}
