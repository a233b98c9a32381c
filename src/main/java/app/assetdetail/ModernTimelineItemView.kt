/*
 * Renders one asset-history entry as a timeline row, along with the pieces it is built from: image
 * and file carousels, per-type attachment cards, a static waveform, and text helpers for
 * durations, sizes, file types, event labels and colors. ModernTimelineItemView is the entry
 * point. It draws the circle icon and a connector line, prints the event label and author line,
 * then picks one detail renderer by the exact eventType string, and finally appends
 * AttachmentsSection when the item reports attachments. Clicks flow through three callbacks: image
 * URLs reach onTextClick, AttachmentItem files reach onFileClick, and NoteAttachment objects reach
 * onAttachmentClick. None of the composables hold state, so what they show depends only on their
 * arguments.
 */
package app.assetdetail

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetMediaType
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetTimelineItem
import com.renrirel.knownuggetssdk.assetmanagement.data.AttachmentItem
import com.renrirel.knownuggetssdk.assetmanagement.data.NoteAttachment
import com.renrirel.knownuggetssdk.assetmanagement.data.hasAttachments

/**
 * Image carousel when images are added only (not a change)
 */
@Composable
fun ImageAddedCarousel(
    images: List<String>,
    onImageClick: (String) -> Unit
) {
    // The label pluralizes on size: 1 gives "1 IMAGE ADDED", 3 gives "3 IMAGES ADDED", and 0 would
    // give "0 IMAGES ADDED" over an empty row. ModernTimelineItemView reaches this only after
    // checking that toImages is not empty.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // Section label
        Text(
            text = "${images.size} ${if (images.size == 1) "IMAGE" else "IMAGES"} ADDED",
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF00C1B2),
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp
        )

        Spacer(modifier = Modifier.height(6.dp))

        // Horizontal scrollable carousel
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Items are addressed by index with no key, so a URL that appears twice yields two
            // thumbnails. Each thumbnail is a 60dp square, cropped to fill and then clipped to
            // rounded corners. Tapping it hands back the raw URL string rather than its index.
            items(images.size) { index ->
                val imageUrl = images[index]
                AsyncImage(
                    model = imageUrl,
                    contentDescription = "Image ${index + 1}",
                    modifier = Modifier
                        .size(60.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .clickable { onImageClick(imageUrl) },
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

/**
 * Image carousel when images are changed (shows from and to images)
 */
@Composable
fun ImageChangeCarousel(
    fromImages: List<String>,
    toImages: List<String>,
    onImageClick: (String) -> Unit
) {
    // The two flags drive three independent choices below: whether the before block appears,
    // whether the arrow appears, and whether the after block shows thumbnails or a dash. With
    // from=2 and to=0 the result is "BEFORE (2 IMAGES)", its thumbnails, no arrow, "AFTER (0
    // IMAGES)" and "-". With from=0 and to=3 only "AFTER (3 IMAGES)" and its thumbnails appear.
    // When both are non-empty, the down arrow is added between them.
    val hasFromImages = fromImages.isNotEmpty()
    val hasToImages = toImages.isNotEmpty()

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // Show "from" section if there are images
        if (hasFromImages) {
            // Section label for "before"
            Text(
                text = "BEFORE (${fromImages.size} ${if (fromImages.size == 1) "IMAGE" else "IMAGES"})",
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF9E9E9E),
                letterSpacing = 0.5.sp,
                lineHeight = 12.sp
            )

            Spacer(modifier = Modifier.height(6.dp))

            // Horizontal scrollable carousel for "before" images
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Before thumbnails behave like the after ones: 60dp crops whose clicks report the
                // URL. Their contentDescription numbers them from 1 with a "Before" prefix, so
                // accessibility services can tell the two sides apart.
                items(fromImages.size) { index ->
                    val imageUrl = fromImages[index]
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = "Before image ${index + 1}",
                        modifier = Modifier
                            .size(60.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .clickable { onImageClick(imageUrl) },
                        contentScale = ContentScale.Crop
                    )
                }
            }

            // This 12dp gap closes the before block. When the arrow follows, it adds its own 12dp
            // below, so the before and after labels sit 12 + 20 + 12 = 44dp apart.
            Spacer(modifier = Modifier.height(12.dp))
        }

        // Arrow between sections (only if both sections exist)
        if (hasFromImages && hasToImages) {
            // A full-width centered row puts the icon in the middle of the card instead of at the
            // Column's start alignment.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null contentDescription marks the arrow as decoration; the labels already say
                // which side is before and which is after.
                Icon(
                    imageVector = Icons.Default.ArrowDownward,
                    contentDescription = null,
                    tint = Color(0xFF00C1B2),
                    modifier = Modifier.size(20.dp)
                )
            }

            Spacer(modifier = Modifier.height(12.dp))
        }

        // Section label for "after"
        Text(
            text = "AFTER (${toImages.size} ${if (toImages.size == 1) "IMAGE" else "IMAGES"})",
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF00C1B2),
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp
        )

        // Unlike the before block, the after label is always drawn. A change that removed every
        // image therefore still reads as "AFTER (0 IMAGES)", followed by the dash placeholder
        // below.
        Spacer(modifier = Modifier.height(6.dp))

        // Horizontal scrollable carousel for "after" images
        if (hasToImages) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(toImages.size) { index ->
                    val imageUrl = toImages[index]
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = "After image ${index + 1}",
                        modifier = Modifier
                            .size(60.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .clickable { onImageClick(imageUrl) },
                        contentScale = ContentScale.Crop
                    )
                }
            }
        } else {
            // Placeholder if no images
            Text(
                text = "-",
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF00C1B2),
                letterSpacing = 0.5.sp,
                lineHeight = 12.sp
            )
        }
    }
}

/**
 * Image attachments carousel (NoteAttachment variant)
 */
@Composable
fun ImageAttachmentsCarousel(
    attachments: List<NoteAttachment>,
    onAttachmentClick: (NoteAttachment) -> Unit
) {
    // From AttachmentsSection this receives only IMAGE-typed attachments. Thumbnails load from
    // attachment.url rather than any thumbnail field, and clicks hand back the whole
    // NoteAttachment so the caller can open the full item.
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "${attachments.size} ${if (attachments.size == 1) "IMAGE" else "IMAGES"} ATTACHED",
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF00C1B2),
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp
        )

        Spacer(modifier = Modifier.height(6.dp))

        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Items are index-based without keys, and each image's fileName doubles as its
            // accessibility description.
            items(attachments.size) { index ->
                val attachment = attachments[index]
                AsyncImage(
                    model = attachment.url,
                    contentDescription = attachment.fileName,
                    modifier = Modifier
                        .size(60.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .clickable { onAttachmentClick(attachment) },
                    contentScale = ContentScale.Crop
                )
            }
        }

        // With exactly one image there is room to name it, so a caption row is added; two or more
        // images show thumbnails only. The name takes weight 1f and ellipsizes on one line, so the
        // size text to its right is never pushed off.
        if (attachments.size == 1) {
            val attachment = attachments[0]
            Spacer(modifier = Modifier.height(4.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = attachment.fileName,
                    fontSize = 11.sp,
                    color = Color(0xFF424242),
                    lineHeight = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                // A size of 0 or less is treated as unknown and hidden rather than printed as "0
                // B".
                if (attachment.fileSize > 0) {
                    Text(
                        text = formatFileSize(attachment.fileSize),
                        fontSize = 10.sp,
                        color = Color(0xFF9E9E9E),
                        lineHeight = 12.sp
                    )
                }
            }
        }
    }
}

/**
 * Attachment change carousel (icon + filename, grouped, for edited attachments)
 */
@Composable
fun AttachmentChangeCarousel(
    fromAttachments: List<AttachmentItem>,
    toAttachments: List<AttachmentItem>,
    onAttachmentClick: (AttachmentItem) -> Unit
) {
    // Uses the same three-way layout as ImageChangeCarousel, counting FILE/FILES instead of images
    // and drawing AttachmentCard tiles instead of thumbnails. For from=1 and to=2 it shows "BEFORE
    // (1 FILE)", one card, the arrow, "AFTER (2 FILES)" and two cards.
    val hasFromAttachments = fromAttachments.isNotEmpty()
    val hasToAttachments = toAttachments.isNotEmpty()

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // Show "from" section if there are attachments
        if (hasFromAttachments) {
            // Section label for "before"
            Text(
                text = "BEFORE (${fromAttachments.size} ${if (fromAttachments.size == 1) "FILE" else "FILES"})",
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF9E9E9E),
                letterSpacing = 0.5.sp,
                lineHeight = 12.sp
            )

            Spacer(modifier = Modifier.height(6.dp))

            // Horizontal scrollable carousel for "before" attachments
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each tile gets a lambda that captures its own attachment. AttachmentCard
                // therefore knows nothing of the list, and the outer callback receives the exact
                // AttachmentItem tapped.
                items(fromAttachments.size) { index ->
                    val attachment = fromAttachments[index]
                    AttachmentCard(attachment) {
                        onAttachmentClick(attachment)
                    }
                }
            }

            Spacer(modifier = Modifier.height(12.dp))
        }

        // Arrow between sections (only if both sections exist)
        if (hasFromAttachments && hasToAttachments) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.ArrowDownward,
                    contentDescription = null,
                    tint = Color(0xFF00C1B2),
                    modifier = Modifier.size(20.dp)
                )
            }

            Spacer(modifier = Modifier.height(12.dp))
        }

        // Section label for "after"
        Text(
            text = "AFTER (${toAttachments.size} ${if (toAttachments.size == 1) "FILE" else "FILES"})",
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF00C1B2),
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp
        )

        // The after label always renders. If toAttachments is empty, the dash below stands in for
        // the row so the block never ends on a bare label.
        Spacer(modifier = Modifier.height(6.dp))

        // Horizontal scrollable carousel for "after" attachments
        if (hasToAttachments) {
            LazyRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(toAttachments.size) { index ->
                    val attachment = toAttachments[index]
                    AttachmentCard(attachment) {
                        onAttachmentClick(attachment)
                    }
                }
            }
        } else {
            // Placeholder if no attachments
            Text(
                text = "-",
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                color = Color(0xFF00C1B2),
                letterSpacing = 0.5.sp,
                lineHeight = 12.sp
            )
        }
    }
}

/**
 * Attachment added carousel (icon + filename, for newly added attachments)
 */
@Composable
fun AttachmentAddedCarousel(
    attachments: List<AttachmentItem>,
    onAttachmentClick: (AttachmentItem) -> Unit
) {
    // Shows newly added files. ModernTimelineItemView calls it only when toAttachments is
    // non-empty, so the label reads "1 FILE ADDED" or "N FILES ADDED".
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // Section label
        Text(
            text = "${attachments.size} ${if (attachments.size == 1) "FILE" else "FILES"} ADDED",
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF00C1B2),
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp
        )

        Spacer(modifier = Modifier.height(6.dp))

        // Horizontal scrollable carousel
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Tiles are the fixed-width AttachmentCard, so long names wrap within the tile instead
            // of widening the row.
            items(attachments.size) { index ->
                val attachment = attachments[index]
                AttachmentCard(attachment) {
                    onAttachmentClick(attachment)
                }
            }
        }
    }
}

/**
 * Individual attachment card with icon and filename
 */
@Composable
fun AttachmentCard(
    attachment: AttachmentItem,
    onClick: () -> Unit
) {
    // getFileIcon returns a pair that is destructured here. The first element is drawn as the
    // icon. The second is both the icon's tint and, at 10% alpha, the circle behind it, which
    // keeps the two in the same hue.
    val (icon, color) = getFileIcon(attachment.mimeType)

    // The fixed 100dp width keeps every tile in a carousel the same size whatever the filename
    // length, and the whole tile is the touch target.
    Surface(
        modifier = Modifier
            .width(100.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = Color(0xFFF5F5F5)
    ) {
        // 12dp of inner padding leaves 76dp for content, which bounds the two-line, centered
        // filename below.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icon with subtle background
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(color.copy(alpha = 0.1f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = color,
                    modifier = Modifier.size(28.dp)
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Filename
            Text(
                text = attachment.fileName,
                fontSize = 10.sp,
                color = Color(0xFF212121),
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
                lineHeight = 13.sp,
                modifier = Modifier.fillMaxWidth()
            )

            // This 4dp spacer is drawn whether or not the size line below appears.
            Spacer(modifier = Modifier.height(4.dp))

            // File size if available
            if (attachment.fileSize > 0) {
                // Sizes of zero or less are treated as unknown and omitted; formatFileSize picks
                // B, KB or MB.
                Text(
                    text = formatFileSize(attachment.fileSize),
                    fontSize = 10.sp,
                    color = Color(0xFF757575),
                    lineHeight = 12.sp
                )
            }
        }
    }
}

/**
 * Audio attachment card with waveform
 */
@Composable
fun AudioAttachmentCard(
    attachment: NoteAttachment,
    onClick: (NoteAttachment) -> Unit
) {
    // An audio entry is a fixed label, then a card whose entire surface is the tap target and
    // passes the attachment back unchanged. Nothing here plays audio: the play circle and bars are
    // static visuals, and the tap is the only action.
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Section label
        Text(
            text = "AUDIO ATTACHMENT",
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF00C1B2),
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Audio card
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick(attachment) },
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFFF5F5F5)
        ) {
            // Row order is play circle, waveform, gap, duration. The waveform's weight(1f) absorbs
            // the width left after the fixed-size pieces, so the duration stays flush right.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Play button
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF00C1B2)),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.PlayArrow,
                        contentDescription = "Play",
                        tint = Color.White,
                        modifier = Modifier.size(18.dp)
                    )
                }

                Spacer(modifier = Modifier.width(10.dp))

                // Waveform visualization
                WaveformVisualizer(modifier = Modifier.weight(1f))

                // This trailing gap is present even when duration is null, leaving 10dp of space
                // at the end of the row.
                Spacer(modifier = Modifier.width(10.dp))

                // Duration if available
                attachment.duration?.let { duration ->
                    Text(
                        text = formatDuration(duration),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        color = Color(0xFF424242),
                        lineHeight = 13.sp
                    )
                }
            }
        }
    }
}

/**
 * Video attachment card with thumbnail
 */
@Composable
fun VideoAttachmentCard(
    attachment: NoteAttachment,
    onClick: (NoteAttachment) -> Unit
) {
    // A video entry is a label, a 180dp preview box, then a one-line caption. Inside the Box,
    // children stack in declaration order: the thumbnail is drawn first, the play circle over its
    // center, and the duration badge last in the bottom-right corner. When thumbnailUrl is null,
    // the image loader is given the video url itself. The box is clipped before clickable, so the
    // touch ripple follows the rounded corners.
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Section label
        Text(
            text = "VIDEO ATTACHMENT",
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF00C1B2),
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Video thumbnail with play overlay
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(180.dp)
                .clip(RoundedCornerShape(12.dp))
                .clickable { onClick(attachment) }
                .background(Color(0xFFF5F5F5)),
            contentAlignment = Alignment.Center
        ) {
            // Thumbnail
            AsyncImage(
                model = attachment.thumbnailUrl ?: attachment.url,
                contentDescription = attachment.fileName,
                modifier = Modifier.fillMaxSize()
            )

            // Play button overlay
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(Color.White.copy(alpha = 0.9f)),
                contentAlignment = Alignment.Center
            ) {
                // The 90%-opaque white circle keeps the accent-tinted play symbol legible over any
                // thumbnail.
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Play",
                    tint = Color(0xFF00C1B2),
                    modifier = Modifier.size(28.dp)
                )
            }

            // Duration badge
            attachment.duration?.let { duration ->
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(6.dp)
                        .background(
                            Color.Black.copy(alpha = 0.7f),
                            RoundedCornerShape(4.dp)
                        )
                        .padding(horizontal = 6.dp, vertical = 3.dp)
                ) {
                    // The badge pads 6dp outside its background to inset it from the corner, then
                    // 6dp by 3dp inside around the text. formatDuration renders 95 seconds as
                    // "1:35".
                    Text(
                        text = formatDuration(duration),
                        fontSize = 10.sp,
                        color = Color.White,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 12.sp
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(4.dp))

        // File name and size
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name takes the leftover width with 8dp end padding and ellipsizes, so the size
            // and type text on the right always stays whole.
            Text(
                text = attachment.fileName,
                fontSize = 11.sp,
                color = Color(0xFF424242),
                lineHeight = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f).padding(end = 8.dp)
            )
            // Unlike the other cards, the size is printed even when fileSize is 0, as "0 B". The
            // type is whatever follows the first slash of mimeType, so "video/mp4" shows "mp4". A
            // mimeType without a slash is shown whole, because substringAfter returns the original
            // string when the delimiter is missing.
            Text(
                text = "${formatFileSize(attachment.fileSize)} • ${attachment.mimeType.substringAfter("/")}",
                fontSize = 10.sp,
                color = Color(0xFF9E9E9E),
                lineHeight = 12.sp
            )
        }
    }
}

/**
 * Document attachment card
 */
@Composable
fun DocumentAttachmentCard(
    attachment: NoteAttachment,
    onClick: (NoteAttachment) -> Unit
) {
    // A document entry is a label plus a tappable row holding a fixed document icon, the file
    // name, and a size and type line. The name has no maxLines limit, so long names wrap across
    // lines.
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        // Section label
        Text(
            text = "DOCUMENT ATTACHMENT",
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            color = Color(0xFF00C1B2),
            letterSpacing = 0.5.sp,
            lineHeight = 12.sp
        )

        Spacer(modifier = Modifier.height(4.dp))

        // Document card
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick(attachment) },
            shape = RoundedCornerShape(12.dp),
            color = Color(0xFFF5F5F5)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Icon
                Icon(
                    imageVector = Icons.Default.Description,
                    contentDescription = null,
                    tint = Color(0xFFE53935),
                    modifier = Modifier.size(30.dp)
                )

                Spacer(modifier = Modifier.width(10.dp))

                // File info
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = attachment.fileName,
                        fontSize = 12.sp,
                        color = Color(0xFF212121),
                        fontWeight = FontWeight.Medium,
                        lineHeight = 14.sp
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    // The type comes from fileTypeLabel's substring checks. For example, a
                    // 1,258,291-byte "application/pdf" file reads "1.2 MB • PDF".
                    Text(
                        text = "${formatFileSize(attachment.fileSize)} • ${fileTypeLabel(attachment.mimeType)}",
                        fontSize = 10.sp,
                        color = Color(0xFF757575),
                        lineHeight = 12.sp
                    )
                }
            }
        }
    }
}

/**
 * Main attachments container - decides which variant to use
 */
@Composable
fun AttachmentsSection(
    attachments: List<NoteAttachment>,
    onAttachmentClick: (NoteAttachment) -> Unit
) {
    // Group by type
    val imageAttachments = attachments.filter { it.type == AssetMediaType.IMAGE }
    // Two filters split the list into images and everything else, keeping input order within each
    // group. Images are gathered into one carousel at the top wherever they appeared, so [video,
    // image, audio] renders as the image carousel, then the video card, then the audio card.
    val otherAttachments = attachments.filter { it.type != AssetMediaType.IMAGE }

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start
    ) {
        // Show image carousel if we have images
        if (imageAttachments.isNotEmpty()) {
            ImageAttachmentsCarousel(
                attachments = imageAttachments,
                onAttachmentClick = onAttachmentClick
            )

            // The 8dp gap is added only when something follows the carousel, so an images-only
            // section ends flush.
            if (otherAttachments.isNotEmpty()) {
                Spacer(modifier = Modifier.height(8.dp))
            }
        }

        // Show non-image attachments
        otherAttachments.forEachIndexed { index, attachment ->
            when (attachment.type) {
                // Each card receives the shared callback directly, so every tap reaches the caller
                // with the original NoteAttachment. Types other than VIDEO, DOCUMENT and AUDIO
                // fall into the empty else branch and draw nothing.
                AssetMediaType.VIDEO -> VideoAttachmentCard(
                    attachment = attachment,
                    onClick = onAttachmentClick
                )

                AssetMediaType.DOCUMENT -> DocumentAttachmentCard(
                    attachment = attachment,
                    onClick = onAttachmentClick
                )

                AssetMediaType.AUDIO -> AudioAttachmentCard(
                    attachment = attachment,
                    onClick = onAttachmentClick
                )

                else -> {}
            }

            // Add spacing between items except after the last one
            if (index < otherAttachments.size - 1) {
                // Comparing index against size - 1 puts 4dp between consecutive items but none
                // after the last, leaving the bottom edge to the enclosing column's padding.
                Spacer(modifier = Modifier.height(4.dp))
            }
        }
    }
}

/**
 * Waveform visualizer for audio
 */
@Composable
fun WaveformVisualizer(modifier: Modifier = Modifier) {
    // Bar heights are fixed dp values, not derived from any audio data, so every audio card shows
    // the same shape. The tallest bar, 20dp, fits inside the 24dp row. Thirteen bars of 3dp plus
    // twelve 2dp gaps make a 63dp pattern that keeps that width inside whatever width the weight
    // grants.
    val barHeights = listOf(4, 12, 8, 18, 16, 12, 20, 18, 12, 16, 8, 12, 4)

    Row(
        modifier = modifier.height(24.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each bar is a 3dp-wide rounded Box. The row's CenterVertically alignment centers every
        // bar, so shorter bars sit around the middle line rather than on a baseline.
        barHeights.forEach { height ->
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(height.dp)
                    .background(
                        Color(0xFF00C1B2),
                        RoundedCornerShape(2.dp)
                    )
            )
        }
    }
}

/**
 * Format duration in seconds to M:SS
 */
fun formatDuration(seconds: Long): String {
    // Integer division and remainder split the total: 125 seconds gives 2 and 5, printed as
    // "2:05". There is no hour field, so 3725 seconds prints as "62:05".
    val mins = seconds / 60
    val secs = seconds % 60
    // %02d pads the seconds to two digits; String.format here uses the default locale.
    return String.format("%d:%02d", mins, secs)
}

/**
 * Format file size
 */
fun formatFileSize(bytes: Long): String {
    // Thresholds use binary multiples. 1023 gives "1023 B"; 1536 gives "1 KB" because integer
    // division drops the remainder; 1572864 gives "1.5 MB". MB is the largest unit, so 2 GiB
    // prints as "2048.0 MB". The MB branch formats with the default locale, so the decimal
    // separator may be a comma. Any negative value lands in the first branch.
    return when {
        bytes < 1024 -> "$bytes B"
        bytes < 1024 * 1024 -> "${bytes / 1024} KB"
        else -> String.format("%.1f MB", bytes / (1024.0 * 1024.0))
    }
}

/**
 * Get file type label
 */
fun fileTypeLabel(mimeType: String): String {
    // Checks run top to bottom, case-sensitively, and the first substring hit wins.
    // "application/pdf" gives PDF, "application/msword" gives DOC, "text/plain" and "text/csv"
    // give TXT, and anything unmatched, such as "image/png", gives FILE.
    return when {
        mimeType.contains("pdf") -> "PDF"
        mimeType.contains("word") || mimeType.contains("doc") -> "DOC"
        mimeType.contains("excel") || mimeType.contains("sheet") -> "XLS"
        mimeType.contains("text") -> "TXT"
        else -> "FILE"
    }
}

/**
 * Event type color helper
 */
fun eventColor(eventType: String): Color {
    // Branches are tested in order with case-insensitive substring matches. Every branch after
    // CREATED returns the same color as the else branch, so only strings containing CREATED get a
    // distinct color. ModernTimelineItemView passes item.title here rather than item.eventType, so
    // the match runs against the title text.
    return when {
        eventType.contains("CREATED", ignoreCase = true) -> Color(0xFF4CAF50)
        eventType.contains("NOTE", ignoreCase = true) -> Color(0xFF00C1B2)
        eventType.contains("ATTACHMENT", ignoreCase = true) -> Color(0xFF00C1B2)
        eventType.contains("IMAGE", ignoreCase = true) -> Color(0xFF00C1B2)
        eventType.contains("VIDEO", ignoreCase = true) -> Color(0xFF00C1B2)
        eventType.contains("DOCUMENT", ignoreCase = true) -> Color(0xFF00C1B2)
        eventType.contains("AUDIO", ignoreCase = true) -> Color(0xFF00C1B2)
        eventType.contains("LOCATION", ignoreCase = true) -> Color(0xFF00C1B2)
        eventType.contains("TRANSFER", ignoreCase = true) -> Color(0xFF00C1B2)
        eventType.contains("ARCHIVE", ignoreCase = true) -> Color(0xFF00C1B2)
        else -> Color(0xFF00C1B2)
    }
}

/**
 * Format event type label in title case
 */
fun eventTypeLabel(eventType: String): String {
    // Known codes map by exact, case-sensitive match to fixed labels, several of which read
    // "Edited" where the code says CHANGED. Anything else falls back to title case:
    // "WARRANTY_CLAIM_FILED" becomes "Warranty Claim Filed", and lowercase "asset_created" misses
    // the exact match but still yields "Asset Created". The fallback splits on single spaces, so
    // consecutive underscores leave an empty word and a double space.
    return when (eventType) {
        "CURRENT_LOCATION_CHANGED" -> "Current Location Edited"
        "RECEIVED_AT_CHANGED" -> "Received At Edited"
        "NOTES_ADDED" -> "Notes Added"
        "IMAGES_CHANGED" -> "Image Edited"
        "IMAGES_ADDED" -> "Image Added"
        "ATTACHMENTS_CHANGED" -> "Attachment Edited"
        "ATTACHMENTS_ADDED" -> "Attachment Added"
        "INSURANCE_STATUS_CHANGED" -> "Insurance Edited"
        "INSURANCE_EXPIRY_DATE_CHANGED" -> "Insurance Expiry Date Edited"
        "LAST_MAINTENANCE_DATE_CHANGED" -> "Last Maintenance Date Edited"
        "NEXT_MAINTENANCE_DATE_CHANGED" -> "Next Maintenance Date Edited"
        "BOOK_LIFE_CHANGED" -> "Book Life Edited"
        "REMAINING_LIFE_CHANGED" -> "Remaining Life Edited"
        "PURCHASE_VALUE_CHANGED" -> "Purchase Value Edited"
        "BOOK_VALUE_CHANGED" -> "Book Value Edited"
        "PURCHASE_CURRENCY_CHANGED" -> "Purchase Currency Edited"
        "MAKE_AND_MODEL_CHANGED" -> "Make and Model Edited"
        "SERIAL_NUMBER_CHANGED" -> "Serial Number Edited"
        "CATEGORY_CHANGED" -> "Category Edited"
        "SUB_CATEGORY_CHANGED" -> "Sub Category Edited"
        "ASSET_ID_CHANGED" -> "Asset Id Edited"
        "NAME_CHANGED" -> "Name Edited"
        "ASSET_ARCHIVED" -> "Asset Archived"
        "ASSET_UNARCHIVED" -> "Asset Unarchived"
        "ASSET_CREATED" -> "Asset Created"
        else -> {
            // Fallback: convert to title case
            eventType.replace("_", " ")
                .lowercase()
                .split(" ")
                .joinToString(" ") { word ->
                    word.replaceFirstChar { it.uppercase() }
                }
        }
    }
}

/**
 * Change detail view
 */
@Composable
fun ChangeDetailView(detailText: String) {
    // Splits on either the Unicode arrow or "->" and trims each side. "Active → Retired" yields
    // two parts and renders as a before/after pair. Text with no arrow, or with two arrows such as
    // "A -> B -> C" (three parts), falls through to plain single text.
    val parts = detailText.split("→", "->").map { it.trim() }
    if (parts.size == 2) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Both sides take weight 1f, so the old and new values split the width left over by
            // the arrow and spacers evenly, each wrapping within its half.
            Text(parts[0], fontSize = 13.sp, color = Color(0xFF9E9E9E),
                modifier = Modifier.weight(1f), lineHeight = 15.sp)
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Default.ArrowForward, null, Modifier.size(14.dp), Color(0xFF00C1B2))
            Spacer(Modifier.width(6.dp))
            Text(parts[1], fontSize = 13.sp, color = Color(0xFF212121),
                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), lineHeight = 15.sp)
        }
    } else {
        Text(detailText, fontSize = 13.sp, color = Color(0xFF424242), lineHeight = 15.sp)
    }
}

/**
 * Change detail view with optional strikethrough on fromText
 */
@Composable
fun ChangeDetailViewWithStrikethrough(
    fromText: String?,
    toText: String?,
    showStrikethroughOnFrom: Boolean
) {
    // Layout depends on which texts are present. Both give from, arrow, to; only fromText gives
    // the from value alone; only toText gives the bold to value alone. Neither gives an empty row,
    // which ModernTimelineItemView avoids by first checking that at least one is non-null.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Show fromText (if present) with optional strikethrough
        if (fromText != null) {
            // With weight 1f and no sibling to share with, a lone from value takes the full width;
            // with a to value present, the two split the remaining width evenly.
            Text(
                fromText,
                fontSize = 13.sp,
                color = Color(0xFF9E9E9E), // Gray for "from" value
                modifier = Modifier.weight(1f),
                lineHeight = 15.sp,
                textDecoration = if (showStrikethroughOnFrom) TextDecoration.LineThrough else TextDecoration.None
            )

            // Show arrow and toText only if both exist
            if (toText != null) {
                // The arrow sits inside the from branch and also requires toText, so a one-sided
                // change never shows a dangling arrow.
                Spacer(Modifier.width(6.dp))
                Icon(Icons.Default.ArrowForward, null, Modifier.size(14.dp), Color(0xFF00C1B2))
                Spacer(Modifier.width(6.dp))
            }
        }

        // Show toText (if present) in dark bold text
        if (toText != null) {
            Text(
                toText,
                fontSize = 13.sp,
                color = Color(0xFF212121),
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
                lineHeight = 15.sp
            )
        }
    }
}

/**
 * Timeline entry with event icon, connector line and detail card
 */
@Composable
fun ModernTimelineItemView(
    item: AssetTimelineItem,
    isLast: Boolean = false,
    onAttachmentClick: (NoteAttachment) -> Unit = {},
    onTextClick: (String) -> Unit = {},
    onFileClick: (AttachmentItem) -> Unit = {}
) {
    // Padding is applied after drawBehind, so the line is drawn in the unpadded row's coordinates,
    // and the 16dp start padding has to be added by hand below.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                // The last entry has nothing below it, so it skips the line. Callers must pass
                // isLast for the final item, or a line will trail off its bottom.
                if (!isLast) {
                    // 24dp is half of the 48dp icon column. Added to the 16dp row padding, it puts
                    // startX at 16 + 24 = 40dp from the row's left edge.
                    val lineStartFromIconCenter = 24.dp.toPx()
                    val circleDiameter = 32.dp.toPx()
                    val startX = 16.dp.toPx() + lineStartFromIconCenter  // Horizontal center of the icon
                    // The icon circle is 32dp tall and pinned to the top of the row, so starting
                    // at 32dp begins the line at the circle's bottom edge. The line runs to
                    // size.height, which includes the card's 12dp bottom padding, so it reaches
                    // the top of the next row where that row's circle begins.
                    val startY = circleDiameter  // Start below the icon circle

                    drawLine(
                        color = Color(0xFFE0E0E0), // Gray line connecting icons
                        start = Offset(startX, startY),
                        end = Offset(startX, size.height),
                        strokeWidth = 2.dp.toPx()
                    )
                }
            }
            .padding(start = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Icon column (48dp wide)
        Box(
            modifier = Modifier.width(48.dp),
            contentAlignment = Alignment.TopCenter
        ) {
            // The circle's fill comes from eventColor applied to the title, while the glyph comes
            // from item.icon; neither depends on eventType.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(eventColor(item.title)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = item.icon,
                    contentDescription = null,
                    tint = Color.White,
                    modifier = Modifier.size(18.dp)
                )
            }
        }

        Spacer(Modifier.width(4.dp))

        // Content card
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 12.dp),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // The header is the event label followed by the user and timestamp joined by a bullet.
            // eventTypeLabel produces the label in title case and this view upper-cases it, so
            // "IMAGES_ADDED" becomes "Image Added" and then "IMAGE ADDED".
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                // Event type label
                Text(
                    text = eventTypeLabel(item.eventType).uppercase(),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = Color(0xFF00C1B2),
                    letterSpacing = 0.5.sp,
                    lineHeight = 16.sp
                )

                Spacer(Modifier.height(2.dp))

                // User and timestamp
                Text(
                    "${item.user} • ${item.timestamp}",
                    fontSize = 12.sp,
                    color = Color(0xFF757575),
                    lineHeight = 14.sp
                )

                // Event-specific detail rendering
                when (item.eventType) {
                    "IMAGES_CHANGED" -> {
                        // The four media event codes are matched exactly. Each renders its
                        // carousel only when it has something to show, so an empty change adds
                        // neither the 8dp gap nor a section. Image URLs are routed to onTextClick,
                        // the String callback.
                        val fromImages = item.fromImages
                        val toImages = item.toImages
                        // One non-empty side is enough here; ImageChangeCarousel handles the
                        // one-sided layouts itself.
                        if (fromImages.isNotEmpty() || toImages.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            ImageChangeCarousel(
                                fromImages = fromImages,
                                toImages = toImages,
                                onImageClick = onTextClick
                            )
                        }
                    }

                    "IMAGES_ADDED" -> {
                        // Additions read only toImages; any fromImages on the item are ignored in
                        // this branch.
                        val toImages = item.toImages
                        if (toImages.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            ImageAddedCarousel(
                                images = toImages,
                                onImageClick = onTextClick
                            )
                        }
                    }

                    "ATTACHMENTS_CHANGED" -> {
                        // File changes go to onFileClick with AttachmentItem values, which is a
                        // different callback and type from the note attachments handled at the
                        // bottom.
                        val fromAttachments = item.fromAttachments
                        val toAttachments = item.toAttachments
                        if (fromAttachments.isNotEmpty() || toAttachments.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            AttachmentChangeCarousel(
                                fromAttachments = fromAttachments,
                                toAttachments = toAttachments,
                                onAttachmentClick = onFileClick
                            )
                        }
                    }

                    "ATTACHMENTS_ADDED" -> {
                        val toAttachments = item.toAttachments
                        if (toAttachments.isNotEmpty()) {
                            Spacer(modifier = Modifier.height(8.dp))
                            AttachmentAddedCarousel(
                                attachments = toAttachments,
                                onAttachmentClick = onFileClick
                            )
                        }
                    }

                    else -> {
                        // Text-based rendering
                        if (item.hasDetail) {
                            // Structured from/to text takes priority. detailText is consulted only
                            // when both fromText and toText are null, and nothing renders at all
                            // unless hasDetail is true.
                            if (item.fromText != null || item.toText != null) {
                                Spacer(Modifier.height(4.dp))
                                ChangeDetailViewWithStrikethrough(
                                    fromText = item.fromText,
                                    toText = item.toText,
                                    showStrikethroughOnFrom = item.showFromStrikethrough
                                )
                            } else {
                                val detailText = item.detailText
                                // A null or empty detailText adds nothing, not even the 4dp
                                // spacer.
                                if (detailText != null && detailText.isNotEmpty()) {
                                    Spacer(Modifier.height(4.dp))
                                    ChangeDetailView(detailText)
                                }
                            }
                        }
                    }
                }

                // Attachments
                if (item.hasAttachments()) {
                    // This block runs after the when for every event type, including the media
                    // ones, so one item can show both a carousel and its note attachments. Clicks
                    // here go to onAttachmentClick.
                    Spacer(Modifier.height(4.dp))
                    AttachmentsSection(
                        attachments = item.attachments,
                        onAttachmentClick = onAttachmentClick
                    )
                }
            }
        }
    }
}
