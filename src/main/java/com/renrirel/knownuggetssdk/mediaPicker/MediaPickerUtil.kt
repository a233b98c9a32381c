/*
 * Builds AndroidX photo-picker launchers that turn the user's pick into calls on the caller's
 * result interfaces. Each setter calls registerForActivityResult, so it must run before the
 * activity reaches STARTED, usually in onCreate. The returned launcher is later launched with a
 * PickVisualMediaRequest. Image results are routed by count to annotation or upload, while a video
 * result is passed on only when PathUtils resolves a file path.
 */
package com.renrirel.knownuggetssdk.mediaPicker

import android.net.Uri
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import com.renrirel.knownuggetssdk.matisse.internal.utils.PathUtils

@StabilityInferred(parameters = 0)
object MediaPickerUtil {
    /**
     *  mediaMaxSize = 1 for single picker
     *  mediaMaxSize > 1 for multiple picker with mediaMaxSize number
     *  */
    fun setImagePickerListener(
        activity: AppCompatActivity,
        mediaMaxSize: Long,
        mediaPickerResultInterface: MediaPickerImageResultInterface
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        // The value picks the contract: 1 uses the single-item picker, and any other value such as
        // 5 uses the multi-item picker capped at that many items.
        return if (mediaMaxSize == 1L) {
            activity.registerForActivityResult(
                ActivityResultContracts.PickVisualMedia()
            ) { uri ->
                if (uri != null) {
                    mediaPickerResultInterface.launchImageAnnotation(uri)
                } else {
                    mediaPickerResultInterface.noImageSelected()
                    Log.d("PhotoPicker", "No media selected")
                }
            }
        } else {
            activity.registerForActivityResult(
                ActivityResultContracts.PickMultipleVisualMedia(mediaMaxSize.toInt())
            ) { uris ->
                if (uris.isNullOrEmpty()) {
                    mediaPickerResultInterface.noImageSelected()
                    Log.d("PhotoPicker", "No media selected")
                } else {
                    Log.d("PhotoPicker", "Selected URI: ${uris[0]}")
                    // A one-item result from the multi picker takes the same annotation path as
                    // the single picker, while two or more URIs are copied into an ArrayList for
                    // upload.
                    if (uris.size == 1) {
                        mediaPickerResultInterface.launchImageAnnotation(uris[0])
                    } else {
                        mediaPickerResultInterface.uploadImageUris(
                            ArrayList(uris)
                        )
                    }
                }

            }
        }
    }

    fun setVideoPickerListener(
        activity: AppCompatActivity,
        mediaPickerResultInterface: MediaPickerVideoResultInterface
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        // The media type is not fixed here; it comes from the PickVisualMediaRequest passed to
        // launch.
        return activity.registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            // Callback is invoked after the user selects media items or closes the
            // photo picker.
            if (uri != null) {
                Log.d("VideoPicker", "Selected URI: $uri")
                // If PathUtils throws, the path stays empty and the check below skips uploadVideo,
                // so neither a failed lookup nor a cancelled pick triggers any callback.
                var selectedPath = ""
                try {
                    selectedPath = PathUtils.getPath(activity.applicationContext, uri)
                    Log.d("videoPath", "1 $selectedPath")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Log.d("videoPath", "2 ${uri.path}")
                if (selectedPath.isNotEmpty()) {
                    mediaPickerResultInterface.uploadVideo(uri, selectedPath)
                }
            }
        }
    }

    interface MediaPickerImageResultInterface {
        fun noImageSelected()
        fun launchImageAnnotation(uri: Uri)
        fun uploadImageUris(uris: ArrayList<Uri>)
    }

    interface MediaPickerVideoResultInterface {
        fun uploadVideo(videoFileUri: Uri, selectedPath: String)
    }
}
