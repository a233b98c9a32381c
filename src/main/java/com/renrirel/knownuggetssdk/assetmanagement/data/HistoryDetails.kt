package com.renrirel.knownuggetssdk.assetmanagement.data

// What changed in a history entry: the old and new values, a note, locations or attachments.
data class HistoryDetails(
    var from: Any? = null,
    var to: Any? = null,
    var note: String? = null,
    var fromLocation: String? = null,
    var toLocation: String? = null,
    var attachments: List<HistoryAttachment>? = null
)
