package com.renrirel.knownuggetssdk.assetmanagement.data

// An attachment of a history entry as the timeline shows it.
data class NoteAttachment(
    val id: String = "",
    val type: AssetMediaType = AssetMediaType.DOCUMENT,
    val url: String = "",
    val thumbnailUrl: String? = null,
    val fileName: String = "",
    val fileSize: Long = 0L,
    val mimeType: String = "",
    val duration: Long? = null
)
