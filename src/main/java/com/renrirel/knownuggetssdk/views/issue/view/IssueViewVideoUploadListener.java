/*
 * Listener for a video upload that drives the view's progress dialog and finishes the upload on
 * success.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.OnMediaUploadListener;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

class IssueViewVideoUploadListener implements OnMediaUploadListener {
    IssueView issueView;

    @Override
    public void onMediaUploaded(HashMap<String, Object> details) {
        // On success the dialog is closed, a toast is shown, the list is scrolled to its first
        // item, the temporary video file is removed and an "updated" notification is raised for
        // the issue.
        LogUtils.LOGD("Url video", (String) details.get("url"));
        this.issueView.dismissProgressDialog();
        this.issueView.showToast(this.issueView.getContext().getString(AppResources.string.video_uploaded));
        this.issueView.recyclerView.scrollToPosition(0);
        // videoTempPath is a static field on IssueView; deletion is skipped when it is null or
        // empty.
        if (IssueView.videoTempPath != null && !IssueView.videoTempPath.isEmpty()) {
            FileHelper.deleteLocalFiles(new File(IssueView.videoTempPath));
        }
        this.issueView.getIssueFbHelper().raiseIssueNotificationRequest(this.issueView.getContext(), this.issueView.issueId, "updated");
    }

    @Override
    public void onMediaUploadPaused(UploadTask uploadTask) {
        // A pause only closes the dialog; the paused UploadTask passed in is neither kept nor
        // resumed here.
        this.issueView.dismissProgressDialog();
    }

    @Override
    public void onMediaUploadProgress(double progress) {
        // The progress value is passed unchanged to the dialog text.
        this.issueView.setProgressTextInDialog(progress);
    }

    @Override
    public void onMediaUploadError() {
        // Errors and cancellations only dismiss the dialog, with no toast and no removal of the
        // temporary file.
        this.issueView.dismissProgressDialog();
    }

    @Override
    public void onMediaUploadCancelled() {
        this.issueView.dismissProgressDialog();
    }
}
