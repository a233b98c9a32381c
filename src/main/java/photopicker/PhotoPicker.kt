/*
 * Registers an Android photo picker on an activity and turns its result into one of three
 * callbacks. A limit of 1 uses the single-item contract; any other limit uses the multiple-item
 * contract with that limit as its maximum. As with any registerForActivityResult call,
 * registration must happen before the activity is started, and the returned launcher is what opens
 * the picker.
 */
package photopicker

import android.net.Uri
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

object PhotoPicker {
    fun registerPicker(
        activity: ComponentActivity,
        selectionLimit: Long,
        mediaPickerResultInterface: MediaPickerResultInterface
    ): ActivityResultLauncher<PickVisualMediaRequest>
    {
        // Only exactly 1 picks the single-item contract; every other value, 0 included, goes to
        // the multiple-item branch.
        return if(selectionLimit == 1L)
        {
            activity.registerForActivityResult(
                ActivityResultContracts.PickVisualMedia()
            ) { uri ->
                onSingleImageResult(mediaPickerResultInterface, uri)
            }
        }
        else
        {
            activity.registerForActivityResult(
                ActivityResultContracts.PickMultipleVisualMedia(selectionLimit.toInt())
            ) { uriList ->
                onMultipleImagesResult(mediaPickerResultInterface, uriList)
            }
        }
    }

    private fun onSingleImageResult(listener: MediaPickerResultInterface?, uri: Uri?) {
        if (uri != null) {
            listener?.launchImageAnnotation(uri)
        } else {
            listener?.noImageSelected()
            Log.d("PhotoPicker", "No media selected")
        }
    }

    private fun onMultipleImagesResult(listener: MediaPickerResultInterface?, uriList: List<Uri>?) {
        // One item chosen in multiple mode is handled like a single pick and goes to annotation;
        // for example, three chosen images all go to uploadImageUris instead.
        if (!uriList.isNullOrEmpty()) {
            Log.d("PhotoPicker", "Selected URI: ${uriList[0]}")
            if (uriList.size == 1) {
                listener?.launchImageAnnotation(uriList[0])
            } else {
                // Hands over a new ArrayList holding the same URIs.
                listener?.uploadImageUris(ArrayList<Uri>(uriList))
            }
        } else {
            // A null or empty result, as when the user cancels, reports that nothing was selected.
            listener?.noImageSelected()
            Log.d("PhotoPicker", "No media selected")
        }
    }

    interface MediaPickerResultInterface
    {
        fun launchImageAnnotation(result: Uri?)

        fun uploadImageUris(result: ArrayList<Uri>?)

        fun noImageSelected()
    }
}
