/*
 * Renders the third asset-creation step: an image section with a carousel and an add-photo row,
 * and an attachment section with a file list and an add-documents row. AssetFieldConfig decides
 * for each section whether it is shown, marked mandatory or editable. Both lists live in local
 * Compose state that is seeded once from AssetCreationState. Pickers and dialogs append to that
 * state by building new lists, and a keyed LaunchedEffect then pushes both lists out through
 * onDataChange and refreshes TakePhotoDialogHelper's image count. On each composition a picker
 * launcher is chosen from the free image slots and stored in a callback state, which the photo
 * source dialog invokes later.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import android.content.Context
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.UploadFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.utils.TakePhotoDialogHelper
import assetmanagement.ui.create.AssetCreationState
import assetmanagement.ui.create.CarouselExample_MultiBrowse
import assetmanagement.ui.create.addPhotoPicker
import assetmanagement.ui.create.selectFiles
import assetmanagement.ui.create.showImageCaptionDialog
import assetmanagement.ui.create.showPhotoSourceDialog
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetFiles

@Composable
fun AssetCreationStep3(
    state: AssetCreationState,
    isEditMode: Boolean = false,
    onDataChange: (images: List<AssetFiles>, attachments: List<AssetFiles>) -> Unit
) {
    val scrollState = rememberScrollState()
    // The helpers below cast this context to ComponentActivity, so the step must be hosted in one
    // or those casts throw.
    val context = LocalContext.current

    // Local copies of the images and attachments
    val localImages = remember { mutableStateOf(state.images) }
    // Both local lists are seeded only on first composition: remember has no key, so later changes
    // to state.images or state.fileUrls don't replace them.
    val localAttachments = remember { mutableStateOf(state.fileUrls) }
    // This cap limits images, and the attachment progress text and add-documents check reuse it
    // too.
    val maxImages = 10
    val currentCount = getImages(localImages).size
    // Free image slots, never negative; e.g. 7 images give 3, and 12 give 0.
    val remainingSlots = (maxImages - currentCount).coerceAtLeast(0)

    // Holds the picker launch action chosen below; the photo source dialog's second action runs it
    // through runCallback, so it has to be set during composition before that dialog opens.
    val showCameraDialogCallback = remember { mutableStateOf<(() -> Unit)?>(null) }

    // Registered on every composition whatever the slot count; a null Uri from a cancelled pick is
    // ignored in onSingleImagePicked.
    val singlePhotoPickerLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri: Uri? -> onSingleImagePicked(context, localImages, uri) }

    when {
        // key(remainingSlots) drops and re-registers the multi-picker whenever the slot count
        // changes, so its maxItems matches the current gap; e.g. going from 5 images to 7 moves
        // maxItems from 5 to 3.
        remainingSlots >= 2 -> key(remainingSlots) {
            val multiPhotoPickerLauncher = rememberLauncherForActivityResult(
                ActivityResultContracts.PickMultipleVisualMedia(maxItems = remainingSlots)
            ) { uris: List<Uri> -> onMultipleImagesPicked(context, localImages, uris) }

            // Overwrites the stored action on every composition in this branch, so it always
            // points at the current launcher.
            setCallback(showCameraDialogCallback) { launchImagePicker(multiPhotoPickerLauncher) }
        }

        // The multiple-media contract takes a maximum above one, so with one slot left the single
        // picker is stored instead. At zero slots neither branch runs and the callback keeps its
        // last value, but the add row that leads to it is hidden then.
        remainingSlots == 1 -> {
            setCallback(showCameraDialogCallback) { launchVisualPicker(singlePhotoPickerLauncher) }
        }
    }

    // Keyed on Unit, so it runs once when the step first enters composition.
    LaunchedEffect(Unit) {
        // Update attached count on first composition
        TakePhotoDialogHelper.updateAttachedImagesCount(getImageList(localImages).size)
    }

    // Update global state whenever images/attachments change
    LaunchedEffect(getImages(localImages), getAttachments(localAttachments)) {
        // The effect restarts when either list changes by equality, which happens because every
        // append or edit stores a new list. It also runs on first composition, so the parent
        // receives the seeded lists at once.
        onDataChange(getImageList(localImages), getAttachmentList(localAttachments))
        TakePhotoDialogHelper.updateAttachedImagesCount(getImageList(localImages).size)
    }

    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        val imageModeConfig = AssetFieldConfig.getFieldMode("images")
        // The resulting visibility, mandatory and editable flags depend on both the field's
        // configured mode and isEditMode.
        val imageUiState = AssetFieldConfig.getUiState(imageModeConfig, isEditMode)

        // Only the image section is skipped when the image field is hidden, so the attachment
        // section below still follows its own setting.
        if (imageUiState.isVisible) {

        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = stringResource(R.string.media_attachment),
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
                // The red asterisk only marks the field; nothing in this step blocks an empty
                // list.
                if (imageUiState.isMandatory) {
                    Text(
                        text = " *",
                        color = Color.Red
                    )
                }
            }

            // Shows the count against the cap, e.g. "4/10".
            val uploadProgressText = "${getImages(localImages).size}/${maxImages}"
            Text(
                text = uploadProgressText,
                color = Color.Gray,
                fontSize = 14.sp,
                style = MaterialTheme.typography.bodyMedium
            )
        }

        // Carousel edits hand back the full updated list, which replaces the local one and so
        // restarts the sync effect.
        CarouselExample_MultiBrowse(
            assetFiles = getImages(localImages),
            editable = imageUiState.isEditable
        ) { updatedImages ->
            setImageList(localImages, updatedImages)
        }

        // The add row disappears at the cap or when the field is read-only, and it is the only
        // path to showImageSourceDialog.
        if (getImages(localImages).size < maxImages && imageUiState.isEditable) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        showImageSourceDialog(
                            context,
                            localImages,
                            showCameraDialogCallback
                        )
                    }
                    .run {
                        padding(
                            vertical = 8.dp
                        )
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.AddAPhoto,
                    contentDescription = "Add photos",
                    modifier = Modifier.size(24.dp),
                    tint = colorResource(R.color.knowColorPrimary)
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = stringResource(R.string.add_photo),
                    color = colorResource(R.color.knowColorPrimary),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Medium
                    )
                )
            }
        }
        }

        val attachmentModeConfig = AssetFieldConfig.getFieldMode("attachments")
        val attachmentUiState = AssetFieldConfig.getUiState(attachmentModeConfig, isEditMode)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Row is inline, so this return exits AssetCreationStep3 itself: when attachments are
            // hidden, the file list and add row below are skipped too, leaving this empty padded
            // Row as the last element.
            if (!attachmentUiState.isVisible) return

            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                Text(
                    text = "File Attachment",
                    fontWeight = FontWeight.Bold,
                    fontSize = 16.sp
                )
                if (attachmentUiState.isMandatory) {
                    Text(
                        text = " *",
                        color = Color.Red
                    )
                }
            }

            val attachmentCount = getAttachments(localAttachments).size
            // Attachments are counted against the same cap of 10 as images.
            val attachmentProgressText = "$attachmentCount/${maxImages}"
            Text(
                text = attachmentProgressText,
                color = Color.Gray,
                fontSize = 14.sp,
                style = MaterialTheme.typography.bodyMedium
            )
        }


        // Removals or edits in the list replace the local attachment list, which restarts the sync
        // effect.
        VerticalFileList(
            files = getAttachments(localAttachments),
            isEditable = attachmentUiState.isEditable
        ) { updatedFiles ->
            setAttachmentList(localAttachments, updatedFiles)
        }

        // Uses the same cap and editability gate as the image add row; a tap opens the document
        // selector through pickDocuments.
        if (getAttachments(localAttachments).size < maxImages && attachmentUiState.isEditable) {

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { pickDocuments(context, localAttachments) }
                    .run {
                        padding(
                            vertical = 8.dp
                        )
                    },
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = Icons.Default.UploadFile,
                    contentDescription = "Add documents",
                    modifier = Modifier.size(24.dp),
                    tint = colorResource(R.color.knowColorPrimary)
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = "Add Documents",
                    color = colorResource(R.color.knowColorPrimary),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Medium
                    )
                )
            }
        }
    }
}

/**
 * These accessors just read the state; a read inside the composable subscribes it to later
 * changes.
 */
private fun getImageList(state: MutableState<List<AssetFiles>>): List<AssetFiles> {
    return state.value
}

private fun getAttachmentList(state: MutableState<List<AssetFiles>>): List<AssetFiles> {
    return state.value
}

private fun getImages(state: MutableState<List<AssetFiles>>): List<AssetFiles> {
    return state.value
}

private fun getAttachments(state: MutableState<List<AssetFiles>>): List<AssetFiles> {
    return state.value
}

/**
 * Assigning value replaces the whole list and schedules recomposition of every reader.
 */
private fun setImages(state: MutableState<List<AssetFiles>>, value: List<AssetFiles>) {
    state.value = value
}

private fun setImageList(state: MutableState<List<AssetFiles>>, value: List<AssetFiles>) {
    setImages(state, value)
}

private fun setAttachments(state: MutableState<List<AssetFiles>>, value: List<AssetFiles>) {
    state.value = value
}

private fun setAttachmentList(state: MutableState<List<AssetFiles>>, value: List<AssetFiles>) {
    setAttachments(state, value)
}

private fun getCallback(state: MutableState<(() -> Unit)?>): (() -> Unit)? {
    return state.value
}

private fun setCallback(state: MutableState<(() -> Unit)?>, value: () -> Unit) {
    state.value = value
}

/**
 * Does nothing when no launcher action has been stored yet.
 */
private fun runCallback(state: MutableState<(() -> Unit)?>) {
    getCallback(state)?.invoke()
}

/**
 * Requests images only; the picked Uris arrive in the launcher's own result callback, not here.
 */
private fun launchImagePicker(
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, *>
) {
    launcher.launch(
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    )
}

/**
 * Sends the same image-only request as launchImagePicker and is used with the single-image
 * launcher.
 */
private fun launchVisualPicker(
    launcher: ManagedActivityResultLauncher<PickVisualMediaRequest, *>
) {
    launcher.launch(
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
    )
}

/**
 * Builds a new list with + instead of mutating, which is what changes the state and restarts the
 * sync effect; e.g. 3 images plus 2 give a 5-element list.
 */
private fun appendImageFiles(
    state: MutableState<List<AssetFiles>>,
    imageFiles: List<AssetFiles>
) {
    setImages(state, getImages(state) + imageFiles)
}

/**
 * Same append as appendImageFiles, used for results of the multi-image caption dialog.
 */
private fun appendAssetFiles(
    state: MutableState<List<AssetFiles>>,
    fileList: List<AssetFiles>
) {
    setImages(state, getImages(state) + fileList)
}

/**
 * Same append again, used for files returned by the photo source dialog's first action.
 */
private fun appendUris(
    state: MutableState<List<AssetFiles>>,
    uriList: List<AssetFiles>
) {
    setImages(state, getImages(state) + uriList)
}

/**
 * Appends to the attachment state, not the image state, and leaves existing entries in place.
 */
private fun appendDocumentUris(
    state: MutableState<List<AssetFiles>>,
    uriList: List<AssetFiles>
) {
    setAttachments(state, getAttachments(state) + uriList)
}

/**
 * context has to be a ComponentActivity or the cast throws; the selected files are appended to the
 * image list.
 */
private fun pickImages(context: Context, state: MutableState<List<AssetFiles>>) {
    addPhotoPicker(context as ComponentActivity) { selectedUris ->
        appendUris(state, selectedUris)
    }
}

/**
 * Same cast precondition as pickImages; the chosen files go to the attachment list.
 */
private fun pickDocuments(context: Context, state: MutableState<List<AssetFiles>>) {
    selectFiles(context as ComponentActivity) { selectedUris ->
        appendDocumentUris(state, selectedUris)
    }
}

/**
 * A null Uri leaves the list unchanged; otherwise the single Uri goes through the caption dialog,
 * and the files it returns are appended.
 */
private fun onSingleImagePicked(context: Context, state: MutableState<List<AssetFiles>>, uri: Uri?) {
    uri?.let {
        showImageCaptionDialog(context as ComponentActivity, arrayListOf(it)) { imageFiles ->
            appendImageFiles(state, imageFiles)
        }
    }
}

/**
 * An empty result list is ignored, so no caption dialog opens for it.
 */
private fun onMultipleImagesPicked(context: Context, state: MutableState<List<AssetFiles>>, uris: List<Uri>) {
    if (uris.isNotEmpty()) {
        showImageCaptionDialog(context as ComponentActivity, ArrayList(uris)) { imageFiles ->
            appendAssetFiles(state, imageFiles)
        }
    }
}

private fun showImageSourceDialog(
    context: Context,
    state: MutableState<List<AssetFiles>>,
    callbackState: MutableState<(() -> Unit)?>
) {
    // Refreshes the helper's count before the dialog opens. The dialog's first action picks images
    // through addPhotoPicker, and its second runs whichever launcher is stored in callbackState.
    TakePhotoDialogHelper.updateAttachedImagesCount(getImages(state).size)
    showPhotoSourceDialog(
        context as ComponentActivity,
        { pickImages(context, state) },
        { runCallback(callbackState) }
    )
}
