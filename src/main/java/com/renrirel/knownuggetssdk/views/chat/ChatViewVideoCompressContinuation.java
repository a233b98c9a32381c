/*
 * Completes a video send on the chat screen after the compressed output has been loaded into
 * memory. Empty data is logged and dropped, oversized data gets a dialog, and otherwise a
 * thumbnail and duration are read from the source Uri. The result goes to the chat view's
 * upload-and-cleanup step along with the compressed file path. Unlike the picked-video variant, it
 * reaches the chat view directly from its listener.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.media.MediaMetadataRetriever;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

class ChatViewVideoCompressContinuation implements Continuation<byte[], Object> {
    final ChatViewVideoCompressListener listener;
    final String compressedPath;

    ChatViewVideoCompressContinuation(ChatViewVideoCompressListener listener, String compressedPath) {
        this.listener = listener;
        this.compressedPath = compressedPath;
    }

    @Override
    public Object then(Task<byte[]> task) {
        // A null or zero-length read stops here with only a log line.
        if (task.getResult() != null && task.getResult().length > 0) {
            if (listener.chatView.isTooLarge(task.getResult())) {
                AlertDialogHelper.showMessageDialog(listener.chatView.getContext(), "File size is more than 15 MB");
                return null;
            }

            // These fallbacks mean a metadata failure still uploads, with no thumbnail and a
            // length of 0.
            byte[] bytes = new byte[0];
            long videoLength = 0;
            try {
                bytes = listener.chatView.getVideoThumbnail(listener.uri);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(listener.chatView.getContext(), listener.uri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // The duration comes back in milliseconds. A null string makes parseLong
                    // throw, the catch below handles it, and the length stays 0.
                    videoLength = Long.parseLong(time);
                } finally {
                    // The retriever is released in finally, whether or not reading metadata
                    // succeeds.
                    retriever.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Whole seconds by truncating division, so 59999 ms becomes 59.
            listener.chatView.uploadVideoAndCleanup(task.getResult(), bytes, compressedPath, videoLength / 1000);
        } else {
            LogUtils.LOGE("ChatViewNew", "Byte array is null or zero length");
        }
        return null;
    }
}
