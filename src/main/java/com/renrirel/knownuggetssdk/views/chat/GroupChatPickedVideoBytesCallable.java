package com.renrirel.knownuggetssdk.views.chat;

import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Loads the whole picked Uri into memory. An IOException returns null, which the continuation then
 * skips as an empty result.
 */
class GroupChatPickedVideoBytesCallable implements Callable<byte[]> {
    final GroupChatPickedVideoCompressListener listener;

    GroupChatPickedVideoBytesCallable(GroupChatPickedVideoCompressListener listener) {
        this.listener = listener;
    }

    @Override
    public byte[] call() {
        try {
            return FileHelper.convertURIToByteArray(listener.picker.groupChatView.getContext(), listener.uri);
        } catch (IOException e) {
            return null;
        }
    }
}
