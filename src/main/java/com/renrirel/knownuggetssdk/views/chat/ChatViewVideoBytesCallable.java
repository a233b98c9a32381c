package com.renrirel.knownuggetssdk.views.chat;

import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Loads the whole video Uri into memory. An IOException returns null, which the continuation
 * treats as nothing to upload.
 */
class ChatViewVideoBytesCallable implements Callable<byte[]> {
    final ChatViewVideoCompressListener listener;

    ChatViewVideoBytesCallable(ChatViewVideoCompressListener listener) {
        this.listener = listener;
    }

    @Override
    public byte[] call() {
        try {
            return FileHelper.convertURIToByteArray(listener.chatView.getContext(), listener.uri);
        } catch (IOException e) {
            return null;
        }
    }
}
