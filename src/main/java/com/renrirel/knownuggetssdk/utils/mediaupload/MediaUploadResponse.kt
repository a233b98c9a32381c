package com.renrirel.knownuggetssdk.utils.mediaupload

/** Reply of the media upload endpoint: the address of the stored file. */
data class MediaUploadResponse(val url: String? = null)
