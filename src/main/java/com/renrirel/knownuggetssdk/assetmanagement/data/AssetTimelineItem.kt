/*
 * Holds one display-ready entry of an asset timeline: icon, title, user, description and timestamp
 * text, plus optional detail text and attachment data.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Only the first five fields have no default, so an entry without detail or a from/to change
 * leaves those lists empty and the texts null.
 */
data class AssetTimelineItem(
    val id: String = "",
    val icon: ImageVector,
    val title: String,
    val user: String,
    val description: String,
    val timestamp: String,
    val hasDetail: Boolean = false,
    val detailBadge: String? = null,
    val detailText: String? = null,
    val detailSubText: String? = null,
    val eventType: String = "",
    val attachments: List<NoteAttachment> = emptyList(),
    val fromImages: List<String> = emptyList(),
    val toImages: List<String> = emptyList(),
    val fromAttachments: List<AttachmentItem> = emptyList(),
    val toAttachments: List<AttachmentItem> = emptyList(),
    val fromText: String? = null,
    val toText: String? = null,
    val showFromStrikethrough: Boolean = false
)
