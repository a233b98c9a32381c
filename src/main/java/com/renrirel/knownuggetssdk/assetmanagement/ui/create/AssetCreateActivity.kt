/*
 * Hosts the Compose asset-creation screen, passing it an optional Asset read from the launching
 * intent and closing the activity on back, cancel or save. At startup it wires up the shared
 * photo/video listener and a document upload handler. It also handles the camera result from the
 * request-code flow: it turns the captured file into a content URI and hands it to the callback
 * stored in TakePhotoDialogHelper.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.core.content.FileProvider
import assetmanagement.ui.create.AssetCreateScreen
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import com.renrirel.knownuggetssdk.utils.DocumentUploadHandler
import com.renrirel.knownuggetssdk.utils.TakePhotoDialogHelper

class AssetCreateActivity : BaseToolbarActivity() {

     /**
      * Assigned in onCreate, so any access before onCreate throws
      * UninitializedPropertyAccessException.
      */
     lateinit var uploadHandler: DocumentUploadHandler

    @SuppressLint("NewApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TakePhotoDialogHelper.setImageVideoPickerListener(this)
        uploadHandler = DocumentUploadHandler(this)
        uploadHandler.registerFilePicker(this)

        // Extract asset from intent
        val asset: Asset? = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            // Below API 33 only the untyped overload is available, and from 33 the class-checked
            // form is used. Either way the result is null when the intent has no "asset" extra.
            intent.getParcelableExtra("asset")
        } else {
            intent.getParcelableExtra("asset", Asset::class.java)
        }

        setContent {
            val screen = AssetCreateScreen()

            screen.Content(
                onBack = {
                    finish()
                },
                onCancel = { finish() },
                onSaved = { finish() },
                asset = asset  // Pass asset to screen
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results for the capture request code are handled. Cancellations and
        // other request codes stop after the super call.
        if (requestCode == TakePhotoDialogHelper.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE && resultCode ==
            RESULT_OK) {
            try {
                // The captured file is read from the helper's static field, not from the result
                // Intent.
                val filePathToCompress = TakePhotoDialogHelper.cameraImageFile

                if (filePathToCompress != null && filePathToCompress.exists()) {
                    // The authority is built from the application package name, the same pattern
                    // MediaPicker uses.
                    val newUri = FileProvider.getUriForFile(
                        this,
                        "${applicationContext.packageName}.provider",
                        filePathToCompress
                    )

                    val uris = ArrayList<Uri>()
                    uris.add(newUri)

                    val callback: TakePhotoDialogHelper.PhotoPickedCallback? = TakePhotoDialogHelper
                        .mPhotoPickedCallback

                    // If no callback is registered, the photo is dropped without notice. Any
                    // exception, such as one from getUriForFile, is only printed.
                    callback?.onGalleryPicked(uris)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
