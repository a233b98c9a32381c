/*
 * Shows an asset's images in a horizontal carousel and its other files in a list, and opens a
 * full-screen dialog for whichever entry is tapped. AssetMedia holds the selection in remembered
 * state: a tap writes the URL, the caption for images, and an image flag, then sets a show flag.
 * The next recomposition shows FullScreenImageViewer for images or FileViewerDialog for files, and
 * dismissing either only clears the show flag. The image viewer keeps its own zoom, pan and
 * caption state, which it reads and writes through the small accessor functions at the end and
 * applies with graphicsLayer. URL helpers derive an extension and a display name from the last
 * path segment, pick an icon and tint per type, rewrite document URLs for an embedded viewer, and
 * hand a URL to another app.
 */
package app.assetdetail

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.FolderZip
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.InsertDriveFile
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PictureAsPdf
import androidx.compose.material.icons.filled.Slideshow
import androidx.compose.material.icons.filled.TableChart
import androidx.compose.material.icons.filled.TextSnippet
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.carousel.HorizontalMultiBrowseCarousel
import androidx.compose.material3.carousel.rememberCarouselState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles

// Accessors for remembered state values
private fun getFlag(state: MutableState<Boolean>) = state.value
/**
 * Writing value makes every composable that read this state recompose; the accessors below do the
 * same for their own states.
 */
private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getList(state: MutableState<List<AssetFiles>>) = state.value
private fun getString(state: MutableState<String>) = state.value
private fun setString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun ignoreString(s: String) {
    // no-op
}

/**
 * Returns its argument unchanged; the carousel's itemCount lambda reads the count through it.
 */
private fun identity(i: Int) = i

fun getFileExtension(url: String): String {
    return url.substringAfterLast("/")
        .substringBefore("?")
        .substringAfterLast(".")
        .lowercase()
}

/**
 * Matching is exact on the lowercased extension, so "PNG" passes. A URL without a dot passes only
 * if its whole last segment is one of these words.
 */
fun isPreviewable(url: String): Boolean {
    val ext = getFileExtension(url)
    return when (ext) {
        "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "html", "htm",
        "jpg", "jpeg", "png", "gif", "bmp", "webp", "svg" -> true

        else -> false
    }
}

/**
 * The name comes from the last path segment without the query. For example, "x_y_report_v2.pdf"
 * splits into four parts and becomes "report_v2.pdf". "x_report.pdf" has only two parts and is
 * returned unchanged.
 */
fun getDisplayName(url: String): String {
    val fileName = url.substringAfterLast("/").substringBefore("?")
    // Strip the first two "_"-separated segments when present
    val parts = fileName.split("_")
    if (parts.size > 2) {
        return parts.drop(2).joinToString("_")
    }
    return fileName
}

/**
 * For example, ".../a.docx" becomes a viewer URL carrying the encoded file URL as its url
 * parameter, while ".../a.png" and ".../a.txt" are returned as given.
 */
fun toViewerUrl(fileUrl: String): String {
    val ext = getFileExtension(fileUrl)
    // Encoding the whole file URL stops its own "?", "&" and "=" from being read as parameters of
    // the outer viewer URL.
    val encodedUrl = Uri.encode(fileUrl, "UTF-8")

    // PDFs and office documents open through the Google Docs viewer
    return when (ext) {
        "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx" ->
            "https://docs.google.com/gview?embedded=true&url=$encodedUrl"

        else -> fileUrl
    }
}

/**
 * Full-window dialog that shows one image with zoom and pan, an optional caption, and buttons to
 * close it or open the image in another app.
 */
@Composable
fun FullScreenImageViewer(
    url: String,
    selectedCaption: String,
    onDismiss: () -> Unit
) {
    // Used only by the open-externally button.
    val context = LocalContext.current
    // A scale of 1f means unzoomed; the tap handler resets to this value. All four states live
    // inside the dialog, so every opening starts unzoomed with the caption shown.
    val scale = remember { mutableStateOf(1f) }
    val offsetX = remember { mutableStateOf(0f) }
    val offsetY = remember { mutableStateOf(0f) }
    val showCaption = remember { mutableStateOf(true) }


    // Back press and taps outside both call onDismiss. Turning off the platform default width lets
    // the black box fill the whole window.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black),
            contentAlignment = Alignment.TopStart
        ) {
            // Calls the same onDismiss as back press, so the caller's state alone decides whether
            // the dialog goes away.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(16.dp)
                    .background(
                        Color.Black.copy(alpha = 0.5f),
                        MaterialTheme.shapes.medium
                    )
                    .zIndex(2f),
                content = {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close",
                        tint = Color.White
                    )
                }
            )

            // Both buttons align to TopEnd; the larger end padding places this one to the left of
            // the close button so they don't overlap.
            IconButton(
                onClick = { openExternalUrl(context, url) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 16.dp, end = 72.dp)
                    .background(
                        Color.Black.copy(alpha = 0.5f),
                        MaterialTheme.shapes.medium
                    )
                    .zIndex(2f),
                content = {
                    Icon(
                        imageVector = Icons.Default.OpenInNew,
                        contentDescription = "Open externally",
                        tint = Color.White
                    )
                }
            )

            // A single remembered handler is shared by the image and the tap layer. It receives
            // the scale and offset states that graphicsLayer below reads.
            val gestureHandler = remember { ZoomPanGestureHandler(scale, offsetX, offsetY) }

            // Fit shows the whole image at scale 1. graphicsLayer scales and moves only the
            // drawing, after layout, so zooming never changes the box's measured size. The state
            // values are read here, so each change recomposes with the new transform.
            AsyncImage(
                model = url,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit, gestureHandler)
                    .graphicsLayer(
                        scaleX = getScale(scale),
                        scaleY = getScale(scale),
                        translationX = getOffsetX(offsetX),
                        translationY = getOffsetY(offsetY)
                    ),
                contentScale = ContentScale.Fit
            )

            val interactionSource = remember { MutableInteractionSource() }
            // This full-size tap layer is drawn after the image, so it sits above it. The buttons
            // (zIndex 2) and the caption (zIndex 1) are raised so they stay above this layer and
            // remain tappable. Because this layer receives the pointer events, it also runs the
            // zoom and pan handler.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit, gestureHandler)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        // A tap while zoomed only resets: scale 2.5 with offsets (40, -10) goes
                        // back to 1, 0, 0 and the caption is left as it is. At scale 1 or below,
                        // the tap toggles the caption instead.
                        if (getScale(scale) > 1f) {
                            setScale(scale, 1f)
                            setOffsetX(offsetX, 0f)
                            setOffsetY(offsetY, 0f)
                        } else {
                            val isVisible = getVisibleValue(showCaption)
                            setVisibleValue(showCaption, !isVisible)
                        }
                    }
            )

            // An empty caption never shows the overlay, whatever the toggle says.
            if (selectedCaption.isNotEmpty() && getVisibleValue(showCaption)) {
                // The gradient runs from transparent to dark so the white text stays readable over
                // any image. zIndex 1 keeps it above the tap layer and below the buttons.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent, Color.Black.copy(alpha = 0.8f)
                                )
                            )
                        )
                        .padding(horizontal = 16.dp, vertical = 24.dp)
                        .zIndex(1f),
                    contentAlignment = Alignment.TopStart
                ) {
                    Text(
                        text = selectedCaption,
                        color = Color.White,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 8.dp, vertical = 32.dp),
                        style = MaterialTheme.typography.bodyLarge
                    )
                }
            }
        }
    }
}

/**
 * Hands the URL to whichever app handles ACTION_VIEW for it. NEW_TASK lets this start from a
 * context that is not an activity. Any failure, such as no app accepting the URI, is caught and
 * only printed, so the tap has no visible effect.
 */
fun openExternalUrl(context: Context, url: String) {
    try {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Entry screen for one asset: a scrollable column with the image carousel, the file list, and the
 * single viewer dialog that either list can open.
 */
@Composable
fun AssetMedia(asset: Asset) {
    val scrollState = rememberScrollState()
    LocalContext.current

    // remember has no key, so these keep the lists from the first composition even if a different
    // asset is passed later.
    val imageList = remember { mutableStateOf(asset.images) }
    val fileAttachment = remember { mutableStateOf(asset.attachments) }

    // showViewer decides whether any dialog is shown, and isImageSelected decides which one.
    // selectedUrl and selectedCaption hold the last tapped entry.
    val showViewer = remember { mutableStateOf(false) }
    val selectedUrl = remember { mutableStateOf("") }
    val selectedCaption = remember { mutableStateOf("") }
    val isImageSelected = remember { mutableStateOf(false) } // Track if it's an image

    // Only one dialog exists at a time, because the image flag picks exactly one branch.
    if (getShowViewer(showViewer)) {
        if (getFlag(isImageSelected)) {
            // Show full-screen image viewer
            FullScreenImageViewer(
                url = getString(selectedUrl),
                selectedCaption = getCaption(selectedCaption)
            ) {
                // Closing clears only the show flag; the URL, caption and image flag keep their
                // values until the next tap overwrites them.
                closeImageViewer(showViewer)
            }
        } else {
            // Show file viewer
            FileViewerDialog(url = getString(selectedUrl)) {
                closeFileViewer(showViewer)
            }
        }
    }

    // The whole column scrolls vertically, and the carousel inside it scrolls horizontally on its
    // own.
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            modifier = Modifier,
            text = "Media Attachment",
            fontWeight = FontWeight.Bold
        )

        // Carousel taps arrive with the tapped item's URL and caption and always open the image
        // viewer.
        CarouselAsset(
            assetFiles = getList(imageList),
            isImage = true,
            onFileClick = { url, caption ->
                onAttachmentSelected(
                    selectedUrl,
                    selectedCaption,
                    isImageSelected,
                    showViewer,
                    url,
                    caption
                )
            }
        )

        Text(
            modifier = Modifier,
            text = "File Attachment",
            fontWeight = FontWeight.Bold
        )

        // File taps send only a URL, so selectedCaption keeps its previous value; the file viewer
        // does not use it.
        FileAttachmentList(
            assetFiles = getList(fileAttachment)
        ) { url ->
            onFileSelected(
                selectedUrl,
                isImageSelected,
                showViewer,
                url
            )
        }
    }
}

/**
 * Shows each entry of assetFiles as a 140dp card in a multi-browse carousel. A click reports that
 * entry's url and caption; an empty list shows a placeholder instead.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarouselAsset(
    assetFiles: List<AssetFiles>,
    isImage: Boolean = true,
    onFileClick: (url: String, caption: String) -> Unit = { _, _ -> }
) {
    // The count is captured on each composition, and the itemCount lambda returns it, so the
    // carousel follows the list's current size.
    val count = assetFiles.size
    // In the empty case no carousel state is created at all.
    if (assetFiles.isEmpty()) {
        Text(
            modifier = Modifier.padding(16.dp),
            text = "No Attachment",
            fontWeight = FontWeight.Medium
        )
    } else {
        val state = rememberCarouselState(
            initialItem = 0,
            itemCount = { identity(count) }
        )
        // The carousel derives its item widths from the 160dp preferred width and the available
        // space, with 16dp of padding at each horizontal end.
        HorizontalMultiBrowseCarousel(
            state = state,
            preferredItemWidth = 160.dp,
            itemSpacing = 8.dp,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(top = 16.dp, bottom = 16.dp),
            contentPadding = PaddingValues(horizontal = 16.dp)
        ) { index ->
            val fileAttachment = assetFiles[index]

            // index is within the list because itemCount is the list size, so assetFiles[index] is
            // in range.
            Card(
                modifier = Modifier
                    .height(140.dp)
                    .clickable { onFileClick(fileAttachment.url, fileAttachment.caption) },
                shape = MaterialTheme.shapes.medium
            ) {
                CarouselAssetItem(fileAttachment)
            }
        }
    }
}

/**
 * Vertical list with one clickable row per file. Without a callback, clicks are ignored.
 */
@Composable
fun FileAttachmentList(
    assetFiles: List<AssetFiles>,
    onFileClick: (String) -> Unit = ::ignoreString
) {
    if (assetFiles.isEmpty()) {
        Text(
            modifier = Modifier.padding(16.dp),
            text = "No Attachment",
            fontWeight = FontWeight.Medium
        )
    } else {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Rows follow list order. Each row shows item.fileName and forwards item.url on click.
            assetFiles.forEach { item ->
                FileAttachmentListItem(
                    url = item.url,
                    name = item.fileName
                ) { onFileClick(item.url) }
            }
        }
    }
}

/**
 * The first matching branch wins. endsWith lets both bare extensions and longer type strings
 * ending in them match. For example, "xlsx" gives the table icon, while "svg" and "readme" fall
 * through to the generic file icon.
 */
fun getFileIcon(fileType: String): Pair<ImageVector, Color> {
    val type = fileType.lowercase()
    return when {
        type.endsWith("pdf") ->
            Icons.Default.PictureAsPdf to Color(0xFFD32F2F)

        // The "document", "sheet" and "presentation" suffixes match type strings that end in those
        // words rather than in an extension.
        type.endsWith("doc") || type.endsWith("docx") || type.endsWith("document") ->
            Icons.Default.Description to Color(0xFF1976D2)

        type.endsWith("xls") || type.endsWith("xlsx") || type.endsWith("sheet") ->
            Icons.Default.TableChart to Color(0xFF388E3C)

        type.endsWith("ppt") || type.endsWith("pptx") || type.endsWith("presentation") ->
            Icons.Default.Slideshow to Color(0xFF757575)

        type.endsWith("txt") ->
            Icons.Default.TextSnippet to Color(0xFF616161)

        type.endsWith("zip") || type.endsWith("rar") || type.endsWith("7z") ->
            Icons.Default.FolderZip to Color(0xFFF57C00)

        // svg is not listed here, so SVG files get the generic icon.
        type.endsWith("jpg") || type.endsWith("jpeg") || type.endsWith("png") ||
            type.endsWith("gif") || type.endsWith("bmp") || type.endsWith("webp") ->
            Icons.Default.Image to Color(0xFF7B1FA2)

        type.endsWith("mp4") || type.endsWith("avi") || type.endsWith("mkv") || type.endsWith("mov") ->
            Icons.Default.VideoFile to Color(0xFFE91E63)

        type.endsWith("mp3") || type.endsWith("wav") || type.endsWith("ogg") ->
            Icons.Default.AudioFile to Color(0xFF00ACC1)

        else ->
            Icons.Default.InsertDriveFile to Color(0xFF757575)
    }
}

/**
 * One file row: a tinted icon chosen from the URL's extension, the given name cut to one line, and
 * a chevron.
 */
@Composable
fun FileAttachmentListItem(
    url: String,
    name: String,
    onClick: () -> Unit
) {
    // The extension also serves as the icon's content description, so a URL without a dot reads
    // out its whole last segment.
    val fileType = getFileExtension(url)
    val fileName = getDisplayName(url)
    val (icon, iconColor) = getFileIcon(fileType)

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .border(
                1.dp,
                Color.LightGray,
                MaterialTheme.shapes.medium
            )
            .clickable { onClick() },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(
            containerColor = Color.Transparent,
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tile behind the icon uses the icon's own colour at 20% alpha, so each file type
            // gets a matching light background.
            Box(
                modifier = Modifier
                    .size(48.dp)
                    .background(
                        iconColor.copy(alpha = 0.2f),
                        MaterialTheme.shapes.small
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = fileType,
                    modifier = Modifier.size(28.dp),
                    tint = iconColor
                )
            }

            // weight(1f) gives the name all the remaining width, which keeps the chevron pinned to
            // the end while long names are ellipsized.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = name,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = "Open",
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Full-window dialog that hosts FileViewerContent for one URL and passes it the dismiss callback
 * along with its own loading and visibility states.
 */
@Composable
fun FileViewerDialog(
    url: String,
    onDismiss: () -> Unit
) {
    // Both states are created fresh each time the dialog enters composition and are handed to
    // FileViewerContent, which may read or change them.
    val isVisible = remember { mutableStateOf(true) }
    val isLoading = remember { mutableStateOf(false) }
    val context = LocalContext.current

    // Unlike the image viewer, taps outside are ignored here; only back press or the content's own
    // onDismiss closes it.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colorScheme.surface
        ) {
            FileViewerContent(url, context, onDismiss, isLoading, isVisible)
        }
    }
}

// Accessors for the image viewer's zoom, pan and caption state
private fun setOffsetX(
    state: MutableState<Float>,
    v: Float
) = setOffsetXState(state, v)

/**
 * The zoom and pan writers store the value directly; the viewer's graphicsLayer picks it up on the
 * next recomposition.
 */
private fun setOffsetXState(
    state: MutableState<Float>,
    v: Float
) {
    state.value = v
}

private fun setOffsetYState(
    state: MutableState<Float>,
    v: Float
) {
    state.value = v
}

private fun setOffsetY(state: MutableState<Float>, v: Float) = setOffsetYState(state, v)

/**
 * The viewer's tap logic uses 1f as the unzoomed scale, and writes it here when resetting.
 */
private fun setScale(state: MutableState<Float>, v: Float) = setFloatState(state, v)

private fun setVisibleValue(state: MutableState<Boolean>, v: Boolean) = setVisibleState(state, v)

/**
 * Read by AssetMedia to decide whether to compose a viewer dialog at all.
 */
private fun getShowViewer(state: MutableState<Boolean>) = state.value
private fun setShowViewer(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

private fun getFloat(state: MutableState<Float>) = state.value
/**
 * These getters are read during composition inside FullScreenImageViewer, so every write to scale,
 * offsets or caption visibility redraws the image.
 */
fun getOffsetX(state: MutableState<Float>) = getOffsetXState(state)
fun getOffsetY(state: MutableState<Float>) = getOffsetYState(state)
fun getScale(state: MutableState<Float>) = getFloat(state)
fun getVisibleValue(state: MutableState<Boolean>) = getVisibleState(state)

private fun setFloatState(state: MutableState<Float>, v: Float) {
    state.value = v
}

private fun getVisibleState(state: MutableState<Boolean>) = state.value
private fun getOffsetXState(state: MutableState<Float>) = state.value
private fun getOffsetYState(state: MutableState<Float>) = state.value
private fun setVisibleState(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

/**
 * Both close helpers only set showViewer to false, and that removes whichever dialog was shown.
 */
private fun closeFileViewer(showViewer: MutableState<Boolean>) = setShowViewer(showViewer, false)

private fun closeImageViewer(showViewer: MutableState<Boolean>) = setShowViewer(showViewer, false)

/**
 * Marks the tapped carousel entry as the selected image and opens the viewer. All four writes
 * happen in one click callback, so the next recomposition sees them together.
 */
private fun onAttachmentSelected(
    selectedUrl: MutableState<String>,
    selectedCaption: MutableState<String>,
    isImageSelected: MutableState<Boolean>,
    showViewer: MutableState<Boolean>,
    url: String,
    caption: String
) {
    setString(selectedUrl, url)
    setCaption(selectedCaption, caption)
    setFlag(isImageSelected, true)
    setShowViewer(showViewer, true)
}

private fun getCaption(state: MutableState<String>) = state.value

private fun setCaption(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Selects a file for the file viewer. The image flag is cleared so AssetMedia composes
 * FileViewerDialog, and the caption is left unchanged.
 */
private fun onFileSelected(
    selectedUrl: MutableState<String>,
    isImageSelected: MutableState<Boolean>,
    showViewer: MutableState<Boolean>,
    url: String
) {
    setString(selectedUrl, url)
    setFlag(isImageSelected, false)
    setShowViewer(showViewer, true)
}
