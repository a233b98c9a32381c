/*
 * Callback contract for one media upload: completion with a details map, progress, error, pause
 * with the paused task, and cancellation.
 */
package com.renrirel.knownuggetssdk.fbHelpers.incidentreporting;

import com.google.firebase.storage.UploadTask;

import java.util.HashMap;

public interface OnMediaUploadListener {

    void onMediaUploaded(HashMap<String, Object> mediaDetailsHashMap);

    void onMediaUploadProgress(double progress);

    void onMediaUploadError();

    void onMediaUploadPaused(UploadTask uploadTask);

    void onMediaUploadCancelled();
}
