package com.renrirel.knownuggetssdk.views.issue.view;

import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.OnMediaUploadListener;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

class IssueView$51 implements OnMediaUploadListener {
    IssueView issueView;

    @Override
    public void onMediaUploaded(HashMap<String, Object> details) {
        LogUtils.LOGD("Url video", (String) details.get("url"));
        IssueView.invokeDismissProgressDialog(this.issueView);
        IssueView.invokeShowToast(this.issueView, this.issueView.getContext().getString(AppResources.string.video_uploaded));
        IssueView.getRecyclerView(this.issueView).scrollToPosition(0);
        // Deletes the temporary video only when a path is set and not empty. On pause, error or
        // cancel the file is kept.
        if (IssueView.getVideoTempPath() != null && !IssueView.getVideoTempPath().isEmpty()) {
            FileHelper.deleteLocalFiles(new File(IssueView.getVideoTempPath()));
        }
        // Other parties are notified of the issue update only after a successful upload.
        this.issueView.getIssueFbHelper().raiseIssueNotificationRequest(this.issueView.getContext(), this.issueView.issueId, "updated");
    }

    @Override
    public void onMediaUploadPaused(UploadTask uploadTask) {
        IssueView.invokeDismissProgressDialog(this.issueView);
    }

    @Override
    public void onMediaUploadProgress(double progress) {
        IssueView.invokeSetProgressText(this.issueView, progress);
    }

    @Override
    public void onMediaUploadError() {
        IssueView.invokeDismissProgressDialog(this.issueView);
    }

    @Override
    public void onMediaUploadCancelled() {
        IssueView.invokeDismissProgressDialog(this.issueView);
    }
}
