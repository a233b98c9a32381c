package com.renrirel.knownuggetssdk.views.chat;

import android.net.Uri;

import bolts.Task;

import com.renrirel.knownuggetssdk.utils.VideoCompressor;

/**
 * Passes compression events for one video Uri to the chat view. It shows a toast when compression
 * starts and another when it fails.
 */
class ChatViewVideoCompressListener implements VideoCompressor.VideoCompressorListener {
    final ChatViewNew chatView;
    final Uri uri;

    ChatViewVideoCompressListener(ChatViewNew cvn, Uri uri) {
        this.chatView = cvn;
        this.uri = uri;
    }

    @Override
    public void onCompressionPreExecute() {
        chatView.showToast("Compressing video...");
    }

    @Override
    public void onCompressionProgress() {

    }

    @Override
    public void onCompressionPostExecuteSuccess(String outputFilePath) {
        // Reads the compressed file's bytes on a background thread. The continuation runs on the
        // UI thread so it can show dialogs.
        Task.callInBackground(new ChatViewVideoBytesCallable(this, outputFilePath))
                .continueWith(new ChatViewVideoCompressContinuation(this, outputFilePath), Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onCompressionPostExecuteFailure() {
        chatView.showToast("Compression failed!");
    }

}
