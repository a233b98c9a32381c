/*
 * Wraps the AndroidX photo-picker contracts and routes each result to a small callback interface.
 * createImageLauncher registers a single-item contract when the limit is 1 and a multi-item one
 * otherwise. After each pick exactly one listener method runs: launchImageAnnotation for one URI,
 * uploadImageUris for several, noImageSelected for none. Each video launcher registers the
 * single-item contract; one resolves the URI to a file path through UriPathResolver before calling
 * uploadVideo, and the other passes the URI straight to a CustomActivityResultCallback.
 */
package com.renrirel.knownuggetssdk.mediaPicker

import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import uriutils.UriPathResolver

public object MediaPickerLauncher {

    fun createImageLauncher(
        activity: AppCompatActivity,
        maxImageSize: Long,
        mediaPickerResultInterface: MediaPickerResultInterface
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        // The multi-select contract requires a limit above 1, so 1 must take the single-item
        // branch. A value of 5, for example, allows up to five images; the Long is narrowed with
        // toInt.
        return if (maxImageSize == 1L) {
            activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                onImagePicked(mediaPickerResultInterface, uri)
            }
        } else {
            activity.registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(maxImageSize.toInt())) { uris ->
                onImagesPicked(mediaPickerResultInterface, uris)
            }
        }
    }

    private fun onImagePicked(listener: MediaPickerResultInterface?, uri: Uri?) {
        if (uri != null) {
            listener?.launchImageAnnotation(uri)
        } else {
            listener?.noImageSelected()
            Log.d("PhotoPicker", "No media selected")
        }
    }

    private fun onImagesPicked(listener: MediaPickerResultInterface?, uris: List<Uri>?) {
        if (!uris.isNullOrEmpty()) {
            Log.d("PhotoPicker", "Selected URI: ${uris[0]}")
            // A multi-select pick of only one image takes the same annotation path as the
            // single-item launcher, so callers handle both alike.
            if (uris.size == 1) listener?.launchImageAnnotation(uris[0])
            else listener?.uploadImageUris(ArrayList(uris))
        } else {
            listener?.noImageSelected()
            Log.d("PhotoPicker", "No media selected")
        }
    }


    interface MediaPickerResultInterface {
        fun launchImageAnnotation(uri: Uri)
        fun uploadImageUris(uris: ArrayList<Uri>)
        fun noImageSelected()
    }

    interface VideoPickerResultInterface {
        fun uploadVideo(uri: Uri, uriString: String)
    }

    fun createVideoLauncher(
        activity: AppCompatActivity,
        mediaPickerResultInterface: VideoPickerResultInterface
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        // The contract itself does not restrict media type; that comes from the
        // PickVisualMediaRequest passed to launch.
        return activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            onVideoPicked(activity, mediaPickerResultInterface, uri)
        }
    }

    /**
     * A picked video goes to onVideoReceived; a cancelled pick calls nothing.
     */
    fun createVideoLauncher(
        activity: AppCompatActivity,
        callback: CustomActivityResultContract.CustomActivityResultCallback
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        return activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri != null) callback.onVideoReceived(uri)
        }
    }

    private fun onVideoPicked(
        activity: AppCompatActivity,
        listener: VideoPickerResultInterface?,
        uri: Uri?
    ) {

        if (uri != null) {

            Log.d("VideoPicker", "Selected URI: $uri")
            // Starts empty, so if getPath throws or returns null or empty, uploadVideo is never
            // called and the pick is dropped without notice.
            var videoPath: String? = ""
            try {
                videoPath = UriPathResolver.getPath(activity.applicationContext, uri)
                Log.d("videoPath", "1 $videoPath")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            Log.d("videoPath", "2 " + uri.path)

            if (!videoPath.isNullOrEmpty())
                listener?.uploadVideo(uri, videoPath)

        }
    }

}
