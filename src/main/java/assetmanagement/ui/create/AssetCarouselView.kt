/*
 * Shows a list of asset files as a horizontal Compose carousel with caption overlays and optional
 * remove buttons, and opens a caption dialog at the tapped item. It also offers helpers that pick
 * a file through the activity's upload handler, pick gallery photos, and show the caption dialog
 * outside Compose by attaching a temporary ComposeView. Picked files and photos are wrapped as
 * AssetFiles lists and passed to callbacks. The carousel never edits its input: it sends each
 * changed list to onUrlsChange, and the caller must pass the updated list back in.
 */
package assetmanagement.ui.create

import android.net.Uri
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.carousel.HorizontalMultiBrowseCarousel
import androidx.compose.material3.carousel.rememberCarouselState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetCreateActivity
import com.renrirel.knownuggetssdk.utils.TakePhotoDialogHelper
import com.renrirel.knownuggetssdk.utils.onError
import com.renrirel.knownuggetssdk.utils.onSuccess

/**
 * Renders nothing but the dialog when assetFiles is empty. It reports removals and dialog edits
 * only through onUrlsChange.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CarouselExample_MultiBrowse(
    assetFiles: List<AssetFiles>,
    editable: Boolean = true,
    onUrlsChange: (List<AssetFiles>) -> Unit
) {

    // Remembered flag that keeps the caption dialog in the composition while it is true.
    val showImageCaption = remember { mutableStateOf(false) }
    // Page the dialog opens on. It is reset to 0 when the dialog closes or saves, and each item
    // click sets it again before the dialog opens.
    val selectedIndex = remember { mutableStateOf(0) }

    if (showImageCaption.value) {
        // The dialog gets the parsed URIs and the original files together. Saving forwards the new
        // list to the caller first and then hides the dialog. For example, tapping the third item
        // opens the dialog at page 2.
        ImageCaptionDialog(
            imageUri = assetFiles.map { Uri.parse(it.url) },
            imageFiles = assetFiles,
            initialPage = selectedIndex.value,
            onDismiss = {
                showImageCaption.value = false
                selectedIndex.value = 0
            },
            editable = editable,
            onUrlsChange = { updatedFiles ->
                onUrlsChange(updatedFiles)
                showImageCaption.value = false
                selectedIndex.value = 0
            }
        )
    }

    // --- Carousel Display ---
    if(assetFiles.isNotEmpty()) {
        // The carousel state is created only for a non-empty list, so the carousel never starts
        // with zero items.
        val carouselState = rememberCarouselState { assetFiles.size }
        // Items are sized around the 150dp preferred width and laid out with 12dp gaps and 16dp
        // side padding.
        HorizontalMultiBrowseCarousel(
            state = carouselState,
            preferredItemWidth = 150.dp,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(top = 8.dp, bottom = 16.dp),
            itemSpacing = 12.dp,
            contentPadding = PaddingValues(horizontal = 16.dp),
        ) { i ->
            val urls = assetFiles[i]

            // A Box is used here to layer the caption text over the image.
            Box(
                modifier = Modifier
                    .height(150.dp)
                    .clickable {
                        // Open the caption dialog at the clicked item
                        selectedIndex.value = i
                        // The index is set before the flag, so the dialog's first composition
                        // already sees the tapped item.
                        showImageCaption.value = true
                    }
            ) {
                // maskClip applies the carousel's item mask in the theme's medium shape, so
                // cropped images follow the item's changing width.
                AsyncImage(
                    model = urls.url,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .maskClip(MaterialTheme.shapes.medium),
                    contentScale = ContentScale.Crop
                )

                // --- Caption Text ---
                if (urls.caption.isNotEmpty()) {
                // The caption strip appears only for a non-empty caption. Only its bottom corners
                // are rounded at 22dp, so it sits flush on the lower edge of the image.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .background(
                            color = Color.Black.copy(alpha = 0.6f),
                            shape = RoundedCornerShape(
                                topStart = 0.dp,
                                topEnd = 0.dp,
                                bottomEnd = 22.dp,
                                bottomStart = 22.dp
                            )
                        )
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // The caption is cut off after two lines, so long captions do not cover the
                    // image.
                    Text(
                        text = urls.caption,
                        style = MaterialTheme.typography.bodySmall.copy(
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Medium
                        ),
                        textAlign = TextAlign.Start,
                        maxLines = 2
                    )
                }}


                // When editable is false, the carousel shows no remove control, and the dialog
                // also gets editable = false.
                if (editable) {
                    // --- Removal Button ---
                    IconButton(
                        onClick = {
                            val newItems = assetFiles.toMutableList().apply {
                                // Removes the item from a copy of the list. For example, removing
                                // index 1 from [a, b, c] sends [a, c] to onUrlsChange, and
                                // assetFiles itself stays unchanged.
                                removeAt(i)
                            }
                            onUrlsChange(newItems)
                        },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .padding(8.dp)
                            .size(32.dp)
                            .background(
                                color = Color.White.copy(alpha = 0.9f),
                                shape = RoundedCornerShape(6.dp)
                            )
                    ) {
                        // The icon has no content description.
                        Icon(
                            imageVector = AppIcons.close(),
                            contentDescription = null
                        )
                    }
                }
            }
        }
    }
}

/**
 * The activity must be an AssetCreateActivity. The unchecked cast throws for any other activity.
 */
fun selectFiles(appCompatActivity: ComponentActivity, onFilesSelected: (ArrayList<AssetFiles>) -> Unit) {
    // Use the upload handler from the activity
    val assetCreateActivity = appCompatActivity as AssetCreateActivity
    // File picking and validation are delegated to the activity's upload handler.
    val uploadHandler = assetCreateActivity.uploadHandler

    uploadHandler.selectFile { validationResult ->
        validationResult.onSuccess { uri, name, size, mime ->
            val assetFiles = ArrayList<AssetFiles>()
            // A successful pick becomes one AssetFiles built from the name, the URI string and the
            // MIME type, with an empty last field. A failed pick shows the message in a long toast
            // instead.
            assetFiles.add(AssetFiles(name, uri.toString(), mime, ""))
            // The callback always receives a one-element list.
            onFilesSelected(assetFiles)
        }.onError { msg ->
            android.widget.Toast.makeText(appCompatActivity, msg, android.widget.Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Opens the photo dialog. Camera picks are ignored, and gallery picks go through the caption
 * dialog before onPhotosSelected is called.
 */
fun addPhotoPicker(appCompatActivity: ComponentActivity, onPhotosSelected: (ArrayList<AssetFiles>) -> Unit) {
    // Use TakePhotoDialogHelper to pick photos
    TakePhotoDialogHelper.addPhotoDialog(appCompatActivity, object : TakePhotoDialogHelper.PhotoPickedCallback {
        override fun onCameraPicked() {
            // Camera picks are not handled here
        }

        // An empty gallery result is dropped, so the caption dialog is never shown with no images.
        override fun onGalleryPicked(uriList: ArrayList<Uri>) {
            if (uriList.isNotEmpty()) {
                // Show image caption dialog after gallery images are selected
                showImageCaptionDialog(appCompatActivity, uriList, onPhotosSelected)
            }
        }
    })
}

/**
 * Forwards the camera and gallery choices unchanged to TakePhotoDialogHelper.
 */
fun showPhotoSourceDialog(
    appCompatActivity: ComponentActivity,
    onCameraSelected: () -> Unit,
    onGallerySelected: () -> Unit
) {
    // Use TakePhotoDialogHelper to choose between camera and gallery
    TakePhotoDialogHelper.showPhotoSourceDialog(
        context = appCompatActivity,
        onCameraSelected = onCameraSelected,
        onGallerySelected = onGallerySelected
    )
}

/**
 * Shows the caption dialog from non-Compose code by adding a full-screen ComposeView over the
 * activity content. The view removes itself when the dialog is dismissed or confirmed.
 */
fun showImageCaptionDialog(
    activity: ComponentActivity,
    imageUris: ArrayList<Uri>,
    onPhotosSelected: (ArrayList<AssetFiles>) -> Unit
) {
    // Create a temporary compose view to show the dialog
    val composeView = androidx.compose.ui.platform.ComposeView(activity).apply {
        // Both the dismiss path and the confirm path remove the view from its parent. If either
        // did not, the overlay would stay on top of the activity.
        setContent {
            MaterialTheme {
                // Only the URIs are passed here, and the confirmed list is copied into an
                // ArrayList to fit the callback type.
                ImageCaptionDialog(
                    imageUris,
                    onDismiss = {
                        // Remove the compose view when dialog is dismissed
                        (parent as? android.view.ViewGroup)?.removeView(this)
                    },
                    onUrlsChange = { assetFiles ->
                        onPhotosSelected(ArrayList(assetFiles))
                        // Remove the compose view when dialog is confirmed
                        (parent as? android.view.ViewGroup)?.removeView(this)
                    }
                )
            }
        }
    }

    // Add the compose view to the activity
    activity.addContentView(
        composeView,
        ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    )
}
