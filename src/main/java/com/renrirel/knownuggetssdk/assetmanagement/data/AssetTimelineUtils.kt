/*
 * Extension helpers that query a timeline item's attachments and turn a note attachment's size and
 * duration into display strings.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

fun AssetTimelineItem.hasAttachments(): Boolean {
    return attachments.isNotEmpty()
}

fun AssetTimelineItem.getAttachmentCountByType(type: AssetMediaType): Int {
    return attachments.count { it.type == type }
}

fun NoteAttachment.getFormattedFileSize(): String {
    return when {
        fileSize < 1024 -> "$fileSize B"
        // Integer division truncates, so 1536 bytes shows as 1 KB, while 1572864 bytes shows as
        // 1.5 MB.
        fileSize < 1024 * 1024 -> "${fileSize / 1024} KB"
        else -> String.format("%.1f MB", fileSize / (1024.0 * 1024.0))
    }
}

fun NoteAttachment.getFormattedDuration(): String {
    duration?.let {
        // With duration 125, minutes is 2 and seconds 5, formatted as 2:05.
        val minutes = (it / 60)
        val seconds = (it % 60)
        return String.format("%d:%02d", minutes, seconds)
    }
    // A null duration gives an empty string.
    return ""
}
