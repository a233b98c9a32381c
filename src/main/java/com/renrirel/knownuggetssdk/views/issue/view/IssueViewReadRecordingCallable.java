/*
 * Reads the file at the recorder's shared static output path into bytes, so that path must name
 * the finished recording.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import app.audio.AudioRecordDialog;

import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.File;
import java.util.concurrent.Callable;

class IssueViewReadRecordingCallable implements Callable<byte[]> {
    @Override
    public byte[] call() {
        return FileHelper.convertFileToByteArray(new File(AudioRecordDialog.outputPath));
    }
}
