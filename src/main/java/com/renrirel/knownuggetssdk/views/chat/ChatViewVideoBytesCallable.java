package com.renrirel.knownuggetssdk.views.chat;

import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Loads the whole compressed output file into memory. A failed read returns null, which the
 * continuation then skips as an empty result.
 */
class ChatViewVideoBytesCallable implements Callable<byte[]> {
    final ChatViewVideoCompressListener listener;
    final String outputFilePath;

    ChatViewVideoBytesCallable(ChatViewVideoCompressListener listener, String outputFilePath) {
        this.listener = listener;
        this.outputFilePath = outputFilePath;
    }

    @Override
    public byte[] call() {
        return FileHelper.convertFileToByteArray(new File(outputFilePath));
    }
}
