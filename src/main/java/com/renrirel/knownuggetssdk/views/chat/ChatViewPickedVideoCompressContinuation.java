/*
 * Finishes sending a video picked in the chat screen once the compressed file's bytes have been
 * read. It rejects empty or oversized data, gets a thumbnail and the duration from the original
 * video Uri, and passes everything to the chat view for upload. It reaches the chat view through
 * the compress listener's picker. The compressed path is passed along so the upload step knows
 * which file the bytes came from.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.media.MediaMetadataRetriever;

import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;

class ChatViewPickedVideoCompressContinuation implements Continuation<byte[], Object> {
    final ChatViewPickedVideoCompressListener listener;
    final String compressedPath;

    ChatViewPickedVideoCompressContinuation(ChatViewPickedVideoCompressListener listener, String compressedPath) {
        this.listener = listener;
        this.compressedPath = compressedPath;
    }

    @Override
    public Object then(Task<byte[]> task) {
        // A null or zero-length read only logs an error, and no dialog or upload follows.
        if (task.getResult() != null && task.getResult().length > 0) {
            if (listener.picker.chatView.isTooLarge(task.getResult())) {
                AlertDialogHelper.showMessageDialog(listener.picker.chatView.getContext(), "File size is more than 15 MB");
                return null;
            }

            // These defaults let the upload go ahead even when metadata fails, with an empty
            // thumbnail and zero seconds.
            byte[] bytes = new byte[0];
            long videoLength = 0;
            try {
                bytes = listener.picker.chatView.getVideoThumbnail(listener.uri);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(listener.picker.chatView.getContext(), listener.uri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration metadata is in milliseconds. A missing value makes parseLong throw,
                    // the outer catch swallows it, and videoLength stays 0.
                    videoLength = Long.parseLong(time);
                } finally {
                    // Released in finally so the retriever is freed even when setDataSource or
                    // parsing throws.
                    retriever.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Integer division turns milliseconds into whole seconds, for example 12500 becomes
            // 12.
            listener.picker.chatView.uploadVideoAndCleanup(task.getResult(), bytes, compressedPath, videoLength / 1000);
        } else {
            LogUtils.LOGE("ChatViewNew", "Byte array is null or zero length");
        }
        return null;
    }
}
