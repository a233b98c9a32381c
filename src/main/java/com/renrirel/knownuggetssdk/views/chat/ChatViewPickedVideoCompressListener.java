/*
 * Reacts to compression events for a video picked in the chat screen. It shows a toast when
 * compression starts and when it fails. On success it chains a background read of the output file
 * to a UI-thread continuation that checks and uploads it. It keeps the picker listener, which
 * leads to the chat view, and the source Uri, which is later used for the thumbnail and duration.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.net.Uri;

import bolts.Task;

import com.renrirel.knownuggetssdk.utils.VideoCompressor;

class ChatViewPickedVideoCompressListener implements VideoCompressor.VideoCompressorListener {
    final ChatViewVideoPickerListener picker;
    final Uri uri;

    ChatViewPickedVideoCompressListener(ChatViewVideoPickerListener picker, Uri uri) {
        this.picker = picker;
        this.uri = uri;
    }

    @Override
    public void onCompressionPreExecute() {
        picker.chatView.showToast("Compressing video...");
    }

    /**
     * Progress callbacks are ignored, so nothing changes on screen between the start and end
     * toasts.
     */
    @Override
    public void onCompressionProgress() {

    }

    @Override
    public void onCompressionPostExecuteSuccess(String outputFilePath) {
        // Reads the compressed file's bytes in the background. The continuation then runs on
        // the UI thread so it can show dialogs.
        Task.callInBackground(new ChatViewPickedVideoBytesCallable(this, outputFilePath))
                .continueWith(new ChatViewPickedVideoCompressContinuation(this, outputFilePath), Task.UI_THREAD_EXECUTOR);
    }

    @Override
    public void onCompressionPostExecuteFailure() {
        picker.chatView.showToast("Compression failed!");
    }

}
