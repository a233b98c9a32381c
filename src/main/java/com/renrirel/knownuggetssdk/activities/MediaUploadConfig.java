/*
 * Holds upload endpoints in static mutable fields behind a singleton instance. getMediaUploadUrl
 * returns mediaUploadUrl or, when it is empty, a fixed default upload URL.
 */
package com.renrirel.knownuggetssdk.activities;

import android.util.Log;

public final class MediaUploadConfig {

    public static final MediaUploadConfig INSTANCE = new MediaUploadConfig();
    
    public static String mediaUploadUrl = "";

    public static String fallbackVideoUrl = "";
    public static String videoUploadUrl = "";

    private MediaUploadConfig() {
    }

    public final String getMediaUploadUrl() {
        Log.d("mediaUploadUrl", mediaUploadUrl.length() > 0 ? mediaUploadUrl : "https://media-upload.example/UploadFile/upload-file/");

        return mediaUploadUrl.length() > 0 ? mediaUploadUrl
                : "https://media-upload.example/UploadFile/upload-file/";
    }

    public static final int MAX_ATTEMPTS = 8;

    // Returns true if a video upload URL was selected
    public final boolean selectVideoUploadUrl() {
        // Overwrites the shared mediaUploadUrl, so later getMediaUploadUrl calls return the chosen
        // video URL; if both video URLs are empty it becomes empty and the getter falls back to
        // the default.
        mediaUploadUrl = videoUploadUrl.length() > 0 ? videoUploadUrl : fallbackVideoUrl.length() > 0 ? fallbackVideoUrl : "";
        Log.d("Video_upload", mediaUploadUrl);

        return mediaUploadUrl.length() > 0;
    }
}
