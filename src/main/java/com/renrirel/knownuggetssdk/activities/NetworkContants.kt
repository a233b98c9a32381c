/*
 * Chooses the URL that media uploads go to. isUploadViaAPI sets media_upload_url from the org
 * value, or else the root value. getMediaUploadAPI returns that result, or the built-in constant
 * when it is empty, so isUploadViaAPI must run first to refresh it.
 */
package com.renrirel.knownuggetssdk.activities

import android.util.Log

object NetworkContants {
    const val MEDIA_UPLOAD_API =
            "https://functions.example/UploadFile/upload-file/"
    const val MEDIA_FILE_NAME = "file"

    @JvmField
    var media_upload_url_org = ""

    @JvmField
    var media_upload_url_root = ""

    @JvmField
    var media_upload_url = ""


    fun getMediaUploadAPI(): String {
        Log.d("mediaUploadUrl", if(media_upload_url.isNotEmpty()) media_upload_url else MEDIA_UPLOAD_API)
        return if (media_upload_url.isNotEmpty()) media_upload_url else MEDIA_UPLOAD_API
    }

    fun isUploadViaAPI(): Boolean {
        media_upload_url = when {
            media_upload_url_org.isNotEmpty() -> media_upload_url_org
            media_upload_url_root.isNotEmpty() -> media_upload_url_root
            else -> ""
        }
        Log.d("Video_upload", media_upload_url)
        return media_upload_url.isNotEmpty()
    }
}
