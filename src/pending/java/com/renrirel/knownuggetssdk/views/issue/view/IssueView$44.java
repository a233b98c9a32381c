package com.renrirel.knownuggetssdk.views.issue.view;

import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.OnMediaUploadListener;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.util.HashMap;

class IssueView$44 implements OnMediaUploadListener {
    IssueView issueView;

    @Override
    public void onMediaUploaded(HashMap<String, Object> details) {
        LogUtils.LOGD("Url image", (String) details.get("url"));
        IssueView.invokeDismissProgressDialog(this.issueView);
        IssueView.invokeShowToast(this.issueView, this.issueView.getContext().getString(AppResources.string.image_uploaded));
        IssueView.getRecyclerView(this.issueView).scrollToPosition(0);
        // The camera and edited image files are deleted only after success. Pause, error and
        // cancel close the dialog but leave the files on disk.
        FileHelper.deleteLocalFiles(IssueView.getCameraFile(this.issueView), IssueView.getEditedFile(this.issueView));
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
