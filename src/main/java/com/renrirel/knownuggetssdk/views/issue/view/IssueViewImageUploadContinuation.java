/*
 * Continuation that receives the prepared image byte arrays and hands them to the view for upload
 * one at a time.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;

import java.util.ArrayList;

class IssueViewImageUploadContinuation implements Continuation<ArrayList<byte[]>, Object> {
    IssueView issueView;

    @Override
    public Object then(Task<ArrayList<byte[]>> task) {
        // A null or empty result ends the flow here: the progress dialog is dismissed and a
        // failure toast is shown.
        if (task.getResult() == null || task.getResult().isEmpty()) {
            this.issueView.dismissProgressDialog();
            this.issueView.showToast(this.issueView.getContext().getString(AppResources.string.couldnot_upload_image));
        } else {
            // Shared view state is reset before starting: the pending count equals the list size
            // and earlier upload details are cleared, then the image at index 0 is uploaded.
            this.issueView.pendingMedia = task.getResult();
            this.issueView.pendingUploadCount = this.issueView.pendingMedia.size();
            this.issueView.uploadedMediaDetails.clear();
            this.issueView.uploadImageAt(0);
        }
        return null;
    }
}
