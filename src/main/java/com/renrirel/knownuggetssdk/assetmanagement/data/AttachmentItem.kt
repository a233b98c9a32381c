/*
 * Describes one file by name, byte size, MIME type and URL, as held in a timeline item's from and
 * to lists.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

data class AttachmentItem(
    val fileName: String,
    val fileSize: Long,
    val mimeType: String,
    val url: String
)
