package com.renrirel.knownuggetssdk.mediaPicker

object MediaPicker {
    /** Receives a picked video and its file path; can be given to MediaPickerLauncher.createVideoLauncher. */
    interface VideoUploadListener : MediaPickerLauncher.VideoPickerResultInterface
}
