/*
 * Receives a video chosen in the media picker for group chat. It hides the reply layout and starts
 * compressing the file into the group view's videos directory. The attached compress listener
 * later reads, checks and uploads the output.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.net.Uri;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.mediaPicker.MediaPicker;
import com.renrirel.knownuggetssdk.utils.VideoCompressor;

import org.jetbrains.annotations.NotNull;

class GroupChatVideoPickerListener implements MediaPicker.VideoUploadListener {
    final GroupChatViewNew groupChatView;

    GroupChatVideoPickerListener(GroupChatViewNew groupChatView) {
        this.groupChatView = groupChatView;
    }

    @Override
    public void uploadVideo(@NotNull Uri videoUri, @NotNull String filepath) {
        groupChatView.hideReplyLayout();
        // A null Uri shows an error toast from resources and starts no compression.
        if (videoUri == null) {
            groupChatView.showToastResource(AppResources.string.error_loading_video);
        } else {
            VideoCompressor videoCompressor = new VideoCompressor();
            videoCompressor.setCompressorListener(groupChatView.getContext(),
                    new GroupChatPickedVideoCompressListener(this, videoUri));
            // An empty path leaves the compressor set up but never run, so no toast, compression
            // or upload happens.
            if (!filepath.isEmpty()) {
                videoCompressor.execute(filepath, GroupChatViewNew.videosDir.getPath());
            }
        }
    }
}
