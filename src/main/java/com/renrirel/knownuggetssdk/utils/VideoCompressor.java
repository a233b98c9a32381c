/*
 * Compresses a video file on a background thread with SiliCompressor and reports the outcome
 * through a listener. The caller sets the context and listener with setCompressorListener and then
 * executes the task with the source path and the output location as the two string parameters. The
 * background step reads the first frame to get the dimensions, halves them, swaps them for rotated
 * videos and compresses at a fixed bitrate. The path that SiliCompressor returns goes to
 * onPostExecute, which treats any non-null path as success and null as failure.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;

import com.iceteck.silicompressorr.SiliCompressor;

import java.lang.ref.WeakReference;

/**
 * The parameters are input strings, with no progress type and a string result that is the
 * compressed file path or null.
 */
public class VideoCompressor extends AsyncTask<String, Void, String> {

    private static final String TAG = "VideoCompressor";
    /**
     * The context is held weakly so that a running task does not keep it alive. If it has been
     * collected, get() returns null.
     */
    private WeakReference<Context> contextWeakReference;
    private VideoCompressorListener compressorListener;

    public interface VideoCompressorListener {
        void onCompressionProgress();
        void onCompressionPostExecuteSuccess(String compressedUrl);
        void onCompressionPostExecuteFailure();
        void onCompressionPreExecute();
    }

    /**
     * Runs on the AsyncTask worker thread, so onCompressionProgress is also called off the main
     * thread, and only once, before the work starts.
     */
    @Override
    protected String doInBackground(String... strings) {

        if(compressorListener != null) {
            compressorListener.onCompressionProgress();
        }
        
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // strings[0] is the source video path. It is used here to read metadata and again as
            // the compression input.
            mediaMetadataRetriever.setDataSource(strings[0]);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime();
            int compressedHeight;
            int compressedWidth;

            // For any rotation other than "0" or "180", width and height are swapped. A 1920x1080 frame
            // gives 960 wide by 540 high at "0" or "180", and 540 wide by 960 high otherwise.
            String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // The rotation metadata is compared as a string. If a video has no rotation entry, the
            // null value makes equals throw, and the catch below turns that into a failure.
            if (rotation.equals("0") || rotation.equals("180")){
                compressedHeight = bitmap.getHeight()/2;
                compressedWidth = bitmap.getWidth()/2;
            } else {
                compressedHeight = bitmap.getWidth()/2;
                compressedWidth = bitmap.getHeight()/2;
            }

            // The target bitrate is fixed at 500,000 bits per second, whatever the source quality
            // is.
            int requiredBitRate = 500000;

            // strings[1] is the destination passed to SiliCompressor, and its returned path
            // becomes the task result. If setCompressorListener was never called, the weak
            // reference is null, the resulting exception is caught, and the task reports failure.
            return SiliCompressor.with(contextWeakReference.get()).compressVideo(strings[0], strings[1], compressedWidth, compressedHeight, requiredBitRate);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The retriever is released on every path, including after a successful return, so its
            // native resources are freed.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(compressorListener != null) {
            compressorListener.onCompressionPreExecute();
        }

        Log.d(TAG, "Start video compression");
    }

    @Override
    protected void onPostExecute(String compressedUrl) {
        super.onPostExecute(compressedUrl);

        if(compressedUrl != null) {
            if(compressorListener != null) {
                compressorListener.onCompressionPostExecuteSuccess(compressedUrl);
            }

            Log.d(TAG, "Compression successfully!");
        } else {
            if(compressorListener != null) {
                compressorListener.onCompressionPostExecuteFailure();
            }
            Log.d(TAG, "Compression failed!");
        }
    }

    public VideoCompressorListener getCompressorListener() {
        return compressorListener;
    }

    /**
     * Must be called before execute. It sets the listener and also the context that SiliCompressor
     * needs.
     */
    public void setCompressorListener(Context context, VideoCompressorListener compressorListener) {
        contextWeakReference = new WeakReference<>(context);
        this.compressorListener = compressorListener;
    }
}
