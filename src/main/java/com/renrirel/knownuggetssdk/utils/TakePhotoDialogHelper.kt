/*
 * Shows a bottom sheet that lets the user take a photo or pick images from the gallery, and caps
 * attachments at ten images. Gallery picks run through a launcher registered by
 * setImageVideoPickerListener; until that runs, imagePicker is null and the gallery choice
 * launches nothing. addPhotoDialog checks permissions, then either starts the camera or the
 * gallery launcher. Gallery results go to the callback stored in mPhotoPickedCallback. Camera
 * captures return to the host activity's own result handler under
 * CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, with the image written to cameraImageFile. Slot checks rely
 * on callers reporting the current count through updateAttachedImagesCount.
 */
package com.renrirel.knownuggetssdk.utils

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import com.renrirel.knownuggetssdk.AppResources
import bottomsheet.ActionBottomSheetDialog
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper
import photopicker.PhotoPicker
import java.io.File

object TakePhotoDialogHelper {
    /**
     * Set by onTakePhotoClicked; reading it before any camera launch throws, because the property
     * is lateinit.
     */
    lateinit var cameraImageFile: File
    /**
     * Stays null until setImageVideoPickerListener registers the picker.
     */
    private var imagePicker: ActivityResultLauncher<PickVisualMediaRequest>? = null
    private const val MAX_IMAGES_LIMIT = 10 // Maximum limit for images
    /**
     * Only updateAttachedImagesCount changes this and remainingSlots, so all ten slots count as
     * free until a count is reported.
     */
    private var currentAttachedCount = 0
    var remainingSlots = MAX_IMAGES_LIMIT
        private set

    /**
     * The host activity matches this code in its result handler to pick up the capture saved to
     * cameraImageFile.
     */
    val CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1000
    /**
     * Shared by every caller of this singleton, so gallery results reach whichever callback
     * addPhotoDialog stored last.
     */
    var mPhotoPickedCallback: PhotoPickedCallback? = null

    /**
     * Checks the needed permissions, then opens the camera or the gallery picker
     */
    private fun onImage(context: ComponentActivity, isCamera: Boolean) {
        // The same checks run for both sources, so the gallery path also needs camera permission.
        // Launching happens only when both permissions are granted; otherwise the dialog asks for
        // just the missing ones.
        if (!PermissionDialogHelper.checkCameraPermission(context) &&
            !PermissionDialogHelper.checkStoragePermission(context)) {
            PermissionDialogHelper.PermissionDialogBuilder(context)
                .setCameraPermission(true)
                .setStoragePermission(true)
                .build()
                .showPermissionAlertDialog(
                    context,
                    context.getString(AppResources.string.camera_storage_permission_message)
                )
        } else if (!PermissionDialogHelper.checkCameraPermission(context)) {
            PermissionDialogHelper.PermissionDialogBuilder(context)
                .setCameraPermission(true)
                .build()
                .showPermissionAlertDialog(
                    context,
                    context.getString(AppResources.string.camera_permission_message)
                )
        } else if (!PermissionDialogHelper.checkStoragePermission(context)) {
            PermissionDialogHelper.PermissionDialogBuilder(context)
                .setStoragePermission(true)
                .build()
                .showPermissionAlertDialog(
                    context,
                    context.getString(AppResources.string.nugget_creation_storage_perm_message)
                )
        } else {
            if (isCamera) {
                onTakePhotoClicked(context)
            } else {
                // Requests images only; the safe call skips the launch if no picker has been
                // registered.
                imagePicker?.launch(
                    PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        .build()
                )
            }
        }
    }

    /*
     * launch intent to take photo from camera
     */
    private fun onTakePhotoClicked(activity: ComponentActivity) {
        // Each capture gets a new file, replacing the earlier reference.
        cameraImageFile = FileHelper.getFile(activity, "New Message")
        cameraImageFile?.let {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The authority is the package name plus ".provider", so it must match a FileProvider
            // authority declared in the manifest, or this call throws.
            val imageUri = FileProvider.getUriForFile(
                activity, activity.applicationContext.packageName + ".provider", it
            )
            // With EXTRA_OUTPUT set, the camera app writes the full image to this URI instead of
            // returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            activity.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE)
        } ?: run {
            Toast.makeText(activity, AppResources.string.cannot_create_file, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /*
     * shows a bottom sheet to take a photo or pick one from the gallery
     */
    fun addPhotoDialog(context: ComponentActivity,photoPickedCallback: PhotoPickedCallback) {

        // Uses the last reported count; for example, after updateAttachedImagesCount(10),
        // remainingSlots is 0 and the sheet never opens.
        if (!canAddMoreImages()) {
            Toast.makeText(
                context,
                "Maximum ${MAX_IMAGES_LIMIT} images allowed. Please remove some images to add more.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Stored before the sheet is shown, so gallery results that arrive later reach this
        // caller.
        mPhotoPickedCallback = photoPickedCallback
        val dialog = ActionBottomSheetDialog(context, AppResources.style.BottomSheetDialogTheme)
        val dialogView: View = LayoutInflater.from(context).inflate(AppResources.layout.dialog_image_picker,null)

        val llTakePhoto = dialogView.findViewById<LinearLayout>(AppResources.id.llTakePhoto)
        val llPhotoFromGallery =
            dialogView.findViewById<LinearLayout>(AppResources.id.llPhotoFromGallery)
        val llCancel = dialogView.findViewById<LinearLayout>(AppResources.id.llCancel)

        // Handle take photo selection
        llTakePhoto.setOnClickListener {
            onImage(context, isCamera = true)
            dialog.dismiss()
        }

        // Handle photo from gallery selection
        llPhotoFromGallery.setOnClickListener {
            onImage(context, isCamera = false)
            dialog.dismiss()
        }

        // Handle cancel action
        llCancel.setOnClickListener { dialog.dismiss() }

        dialog.setContentView(dialogView)
        dialog.show()
    }

    /**
     * for getting uri of gallery images selected
     */
    fun setImageVideoPickerListener(activity: ComponentActivity) {
        // The full limit, not remainingSlots, is passed as the selection count, converted to Long
        // for the picker's signature.
        imagePicker = PhotoPicker.registerPicker(
            activity, MAX_IMAGES_LIMIT.toLong(),
            object : PhotoPicker.MediaPickerResultInterface {
                override fun noImageSelected() {
                    // Handle no image selection if needed
                }

                // Wraps the single pick in a one-element list so single and multiple picks share
                // onGalleryPicked.
                override fun launchImageAnnotation(uri: Uri?) {
                    val uriList = ArrayList<Uri>()
                    // PhotoPicker passes a non-null URI here.
                    uriList.add(uri!!)
                    mPhotoPickedCallback?.onGalleryPicked(uriList)
                }

                override fun uploadImageUris(uris: java.util.ArrayList<Uri>?) {
                    // Null or empty results are dropped, so the callback never receives an empty
                    // list from here.
                    if (!uris.isNullOrEmpty()) {
                        mPhotoPickedCallback?.onGalleryPicked(uris)
                    }
                }
            })
    }

    /**
     * Uses the same sheet as addPhotoDialog but hands the choice to the caller's lambdas. It runs
     * no permission checks and stores no callback.
     */
    fun showPhotoSourceDialog(
        context: ComponentActivity,
        onCameraSelected: () -> Unit,
        onGallerySelected: () -> Unit
    ) {
        if (!canAddMoreImages()) {
            Toast.makeText(
                context,
                "Maximum ${MAX_IMAGES_LIMIT} images allowed. Please remove some images to add more.",
                Toast.LENGTH_LONG
            ).show()
            return
        }
        val dialog = ActionBottomSheetDialog(context, AppResources.style.BottomSheetDialogTheme)
        val dialogView: View = LayoutInflater.from(context).inflate(
            AppResources.layout.dialog_image_picker,
            null
        )

        val llTakePhoto = dialogView.findViewById<LinearLayout>(AppResources.id.llTakePhoto)
        val llPhotoFromGallery =
            dialogView.findViewById<LinearLayout>(AppResources.id.llPhotoFromGallery)
        val llCancel = dialogView.findViewById<LinearLayout>(AppResources.id.llCancel)

        // Handle take photo selection
        llTakePhoto.setOnClickListener {
            dialog.dismiss()
            onCameraSelected()
        }

        // Handle photo from gallery selection
        llPhotoFromGallery.setOnClickListener {
            dialog.dismiss()
            onGallerySelected()
        }

        // Handle cancel action
        llCancel.setOnClickListener { dialog.dismiss() }

        dialog.setContentView(dialogView)
        dialog.show()
    }

    /**
     * onCameraPicked is never called inside this object; camera results reach the host activity
     * through the request code instead.
     */
    interface PhotoPickedCallback {
        fun onGalleryPicked(uriList: ArrayList<Uri>)
        fun onCameraPicked()
    }

    fun canAddMoreImages(): Boolean {
        return remainingSlots > 0
    }

    fun updateAttachedImagesCount(count: Int) {
        // Clamps the reported count before computing free slots: a count of 12 becomes 10, leaving
        // 0 slots, and a count of -3 becomes 0, leaving 10.
        currentAttachedCount = count.coerceIn(0, MAX_IMAGES_LIMIT)
        remainingSlots = (MAX_IMAGES_LIMIT - currentAttachedCount).coerceAtLeast(0)
    }

    fun getMaxImagesLimit(): Int {
        return MAX_IMAGES_LIMIT
    }
}
