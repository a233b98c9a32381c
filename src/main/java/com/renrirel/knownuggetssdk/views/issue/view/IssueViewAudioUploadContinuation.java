/*
 * Bolts continuation that runs once the recorded audio bytes are ready. It shows a progress
 * dialog, registers a listener on the view's issue helper, starts the audio upload and keeps the
 * returned upload task on the view. The listener writes progress into the dialog and closes it on
 * pause, error or cancel. On success it shows a toast, scrolls the list to the top, deletes the
 * local recording and asks the helper to raise an "updated" notification for the issue.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import app.audio.AudioRecordDialog;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.OnMediaUploadListener;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.FileHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

import java.io.File;
import java.util.HashMap;

class IssueViewAudioUploadContinuation implements Continuation<byte[], Object> {
    IssueView issueView;

    @Override
    public Object then(Task<byte[]> task) {
        // Does nothing and returns null when the task produced no bytes or the view has no helper,
        // so no dialog is shown in that case.
        if (!(task.getResult() == null || this.issueView.getIssueFbHelper() == null)) {
            OnMediaUploadListener mediaUploadListener = new OnMediaUploadListener() {
                @Override
                public void onMediaUploaded(HashMap<String, Object> details) {
                    LogUtils.LOGD("Url audio", (String) details.get("url"));
                    issueView.dismissProgressDialog();
                    issueView.showToast(issueView.getContext().getString(AppResources.string.audio_uploaded));
                    issueView.recyclerView.scrollToPosition(0);
                    // Deletion is skipped for a null or empty path; the static recording path is
                    // read again here, after the upload has finished.
                    if (AudioRecordDialog.outputPath != null && !AudioRecordDialog.outputPath.isEmpty()) {
                        FileHelper.deleteLocalFiles(new File(AudioRecordDialog.outputPath));
                    }
                    issueView.getIssueFbHelper().raiseIssueNotificationRequest(issueView.getContext(), issueView.issueId, "updated");
                }

                @Override
                public void onMediaUploadPaused(UploadTask uploadTask) {
                    issueView.dismissProgressDialog();
                }

                @Override
                public void onMediaUploadProgress(double progress) {
                    issueView.setProgressTextInDialog(progress);
                }

                @Override
                public void onMediaUploadError() {
                    issueView.dismissProgressDialog();
                }

                @Override
                public void onMediaUploadCancelled() {
                    issueView.dismissProgressDialog();
                }
            };
            this.issueView.showProgressDialog(AppResources.string.uploading_audio);
            this.issueView.getIssueFbHelper().addAudioListener(mediaUploadListener);
            this.issueView.uploadTask = null;
            // The uploaded bytes come from the finished task, while the duration is measured from
            // the recording file at the static output path.
            this.issueView.uploadTask = this.issueView.getIssueFbHelper().uploadAudio(this.issueView.getContext(), this.issueView.issueId, task.getResult(), AppUtils.getAudioFileDuration(AudioRecordDialog.outputPath));
            // Records which cancellation message belongs to the upload now held in uploadTask.
            this.issueView.cancelMessageId = AppResources.string.you_have_cancelled_audio_upload;
        }
        return null;
    }
}
