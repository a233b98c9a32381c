package com.renrirel.knownuggetssdk.assetmanagement.data

// An attachment as stored in a history entry's details; defaults give Firestore a no-argument constructor.
data class HistoryAttachment(
    var id: String = "",
    var type: String = "",
    var url: String = "",
    var thumbnailUrl: String? = null,
    var fileName: String? = null,
    var fileSize: Long = 0L,
    var mimeType: String? = null,
    var duration: Long? = null
)
