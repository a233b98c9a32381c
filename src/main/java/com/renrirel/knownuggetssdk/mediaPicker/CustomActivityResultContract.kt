package com.renrirel.knownuggetssdk.mediaPicker

object CustomActivityResultContract {
    /** Receives what a picker returned: one image, several images or a video. */
    interface CustomActivityResultCallback {
        fun onImageReceived(imageUri: android.net.Uri)
        fun onImagesReceived(imagesArray: ArrayList<android.net.Uri>)
        fun onVideoReceived(videoUri: android.net.Uri)
    }
}
