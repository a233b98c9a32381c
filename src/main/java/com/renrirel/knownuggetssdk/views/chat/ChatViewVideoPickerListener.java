/*
 * Receives a video chosen in the media picker for the chat screen. It hides the reply layout and
 * starts compressing the file into the chat view's video directory. The compress listener it
 * attaches later reads, checks and uploads the output.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.net.Uri;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPicker;
import com.renrirel.knownuggetssdk.utils.VideoCompressor;

import org.jetbrains.annotations.NotNull;

class ChatViewVideoPickerListener implements MediaPicker.VideoUploadListener {
    final ChatViewNew chatView;

    ChatViewVideoPickerListener(ChatViewNew chatView) {
        this.chatView = chatView;
    }

    @Override
    public void uploadVideo(@NotNull Uri videoUri, @NotNull String filepath) {
        chatView.hideReplyLayout();
        // A null Uri shows an error toast and starts no compression.
        if (videoUri == null) {
            chatView.showResToast(AppResources.string.error_loading_video);
        } else {
            VideoCompressor videoCompressor = new VideoCompressor();
            videoCompressor.setCompressorListener(chatView.getContext(),
                    new ChatViewPickedVideoCompressListener(this, videoUri));
            // An empty path skips execute, so the compressor is set up but never runs, and no
            // toast or upload follows.
            if (!filepath.isEmpty()) {
                videoCompressor.execute(filepath, ChatViewNew.videoDir.getPath());
            }
        }
    }
}
