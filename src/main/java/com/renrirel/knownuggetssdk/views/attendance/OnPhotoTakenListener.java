package com.renrirel.knownuggetssdk.views.attendance;

/**
 * Receives the JPEG bytes of a photo once the camera has taken and processed it.
 */
public interface OnPhotoTakenListener {
    void onPhotoTaken(byte[] photoData);
}
