/*
 * Reacts to compression events for a video picked in group chat. It shows a toast at the start and
 * on failure. On success it chains a background read of the output file to a UI-thread
 * continuation that checks and uploads it. It keeps the picker listener, which gives access to the
 * group chat view, and the source Uri, which is used later for the thumbnail and duration.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.net.Uri;

import bolts.Task;

import com.renrirel.knownuggetssdk.utils.VideoCompressor;

class GroupChatPickedVideoCompressListener implements VideoCompressor.VideoCompressorListener {
    final GroupChatVideoPickerListener picker;
    final Uri uri;

    GroupChatPickedVideoCompressListener(GroupChatVideoPickerListener picker, Uri uri) {
        this.picker = picker;
        this.uri = uri;
    }

    @Override
    public void onCompressionPreExecute() {
        picker.groupChatView.showToast("Compressing video...");
    }

    /**
     * Progress callbacks are ignored, so only the start and end toasts are shown.
     */
    @Override
    public void onCompressionProgress() {

    }

    @Override
    public void onCompressionPostExecuteSuccess(String outputFilePath) {
        // Reads the compressed file's bytes in the background. The continuation then runs on
        // the UI thread so it can show dialogs.
        Task.callInBackground(new GroupChatPickedVideoBytesCallable(this, outputFilePath))
                .continueWith(new GroupChatPickedVideoCompressContinuation(this, outputFilePath), Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onCompressionPostExecuteFailure() {
        picker.groupChatView.showToast("Compression failed!");
    }

}
