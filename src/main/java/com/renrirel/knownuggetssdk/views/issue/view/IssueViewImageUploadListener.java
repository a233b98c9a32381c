/*
 * Reports the progress and outcome of an image upload to issueView. Progress updates the dialog
 * text. Success logs the returned url, closes the dialog, shows a confirmation toast, scrolls the
 * list to position 0 and removes the local image files. Pause, error and cancel only close the
 * dialog.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.OnMediaUploadListener;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.HashMap;

class IssueViewImageUploadListener implements OnMediaUploadListener {
    IssueView issueView;

    @Override
    public void onMediaUploaded(HashMap<String, Object> details) {
        // If the "url" entry holds something other than a String, the cast throws and none of the
        // steps below run.
        LogUtils.LOGD("Url image", (String) details.get("url"));
        this.issueView.dismissProgressDialog();
        this.issueView.showToast(this.issueView.getContext().getString(AppResources.string.image_uploaded));
        this.issueView.recyclerView.scrollToPosition(0);
        // The camera and edited image files are deleted only after success. Pause, error and
        // cancel close the dialog but leave the files on disk.
        FileHelper.deleteLocalFiles(this.issueView.cameraFile, this.issueView.editedFile);
    }

    @Override
    public void onMediaUploadPaused(UploadTask uploadTask) {
        this.issueView.dismissProgressDialog();
    }

    @Override
    public void onMediaUploadProgress(double progress) {
        this.issueView.setProgressTextInDialog(progress);
    }

    @Override
    public void onMediaUploadError() {
        this.issueView.dismissProgressDialog();
    }

    @Override
    public void onMediaUploadCancelled() {
        this.issueView.dismissProgressDialog();
    }
}
