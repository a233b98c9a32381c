/*
 * Handles compression events for a group chat video. It shows a toast at the start and on failure.
 * On success it starts a background read of the output file and then a UI-thread continuation that
 * checks and uploads it. It holds the group chat view directly, along with the source Uri used
 * later for the thumbnail and duration.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.net.Uri;

import bolts.Task;

import com.renrirel.knownuggetssdk.utils.VideoCompressor;

class GroupChatVideoCompressListener implements VideoCompressor.VideoCompressorListener {
    final GroupChatViewNew groupChatView;
    final Uri uri;

    GroupChatVideoCompressListener(GroupChatViewNew gcvn, Uri uri) {
        this.groupChatView = gcvn;
        this.uri = uri;
    }

    @Override
    public void onCompressionPreExecute() {
        groupChatView.showToast("Compressing video...");
    }

    /**
     * Progress events are ignored, so nothing updates between the start and end toasts.
     */
    @Override
    public void onCompressionProgress() {

    }

    @Override
    public void onCompressionPostExecuteSuccess(String outputFilePath) {
        // Reads the compressed file's bytes on a background thread. The continuation runs on the
        // UI thread so it can show dialogs.
        Task.callInBackground(new GroupChatVideoBytesCallable(this, outputFilePath))
                .continueWith(new GroupChatVideoCompressContinuation(this, outputFilePath), Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onCompressionPostExecuteFailure() {
        groupChatView.showToast("Compression failed!");
    }

}
