/*
 * Fetches a SCORM zip over HTTP into a file and extracts it into that file's folder, each call on
 * a new background thread. downloadFile runs download then unzip and reports through
 * ScormFileDownloadEvent on the EventBus, plus listener callbacks posted to the main thread
 * through one shared Handler; unpackZip only extracts an existing file and reports only to its
 * listener. Download percents are posted only when they change and stay below 100, with one 100
 * after the stream closes; a failed download skips extraction. The zip file stays on disk after
 * extraction.
 */
package com.renrirel.knownuggetssdk.utils.scorm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renrirel.knownuggetssdk.bus.events.ScormFileDownloadEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Downloads a SCORM package (a zip) and unpacks it next to itself, so that its launch file can be
 * opened from local storage.
 */
public class ScormHelper {

    /**
     * Every callback is delivered on the main thread through mainHandler.
     */
    public interface ScormDownloadListener {
        void onScormDownloadProgress(int progress);

        void onExtractingProgress(int progress);

        void onDownloadFailed();

        void onDownloadCompleted();
    }

    /**
     * One Handler on the main looper serves every worker thread, so listener code may touch views.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Downloads url to savePath on a background thread, then unpacks it into the same folder.
     * Progress goes out as ScormFileDownloadEvent (with the url): download percent, isFailed on
     * failure, and extractProgress 100 once the package is unpacked. A context that is a
     * ScormDownloadListener also gets the download callbacks on the main thread; context may be
     * null.
     */
    public static void downloadFile(final String url, final String savePath, Context context) {
        // Only a context that implements the listener gets callbacks, and the thread holds it
        // until it ends.
        final ScormDownloadListener listener = context instanceof ScormDownloadListener ? (ScormDownloadListener) context : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File zipFile = new File(savePath);
                try {
                    // A network error, a non-2xx status or a write error all land in the catch
                    // below, and unzip is skipped.
                    download(url, zipFile, listener);
                } catch (IOException e) {
                    e.printStackTrace();
                    // The failure event carries progress 0 with isFailed set; a listener also gets
                    // onDownloadFailed.
                    ScormFileDownloadEvent event = new ScormFileDownloadEvent(0, url);
                    event.setFailed(true);
                    EventBus.getDefault().post(event);
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadFailed();
                            }
                        });
                    }
                    return;
                }
                try {
                    // Extraction here reports only on the EventBus; the listener already got
                    // onDownloadCompleted from download before this starts.
                    unzip(zipFile, null);
                    // Success sends download 100 and extract 100 in one event.
                    ScormFileDownloadEvent event = new ScormFileDownloadEvent(100, url);
                    event.setExtractProgress(100);
                    EventBus.getDefault().post(event);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An extraction failure sends the same failed event as a download failure, and
                    // no listener callback.
                    ScormFileDownloadEvent event = new ScormFileDownloadEvent(0, url);
                    event.setFailed(true);
                    EventBus.getDefault().post(event);
                }
            }
        }).start();
    }

    /**
     * Unpacks the zip into its own folder on a background thread, reporting the percentage of
     * entries done through listener.onExtractingProgress on the main thread; 100 means done.
     */
    public static void unpackZip(final String zipPath, final ScormDownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Extraction errors reuse onDownloadFailed; on success the last
                    // onExtractingProgress is 100.
                    unzip(new File(zipPath), listener);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadFailed();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    private static void download(String url, File zipFile, final ScormDownloadListener listener) throws IOException {
        // The folder must exist before FileOutputStream can create the file in it.
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Integer division keeps only 2xx: 204 / 100 is 2 and passes, while 404 or a redirect
            // that was not followed fails.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("Download failed with HTTP " + connection.getResponseCode());
            }
            // -1 when the server sends no length; then no percents are posted and only the final
            // 100 arrives.
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zipFile)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // The product is computed in long so large files do not overflow;
                        // 3,500,000 of 10,000,000 bytes gives 35.
                        final int progress = (int) (done * 100 / total);
                        // 100 is held back here so it is sent once, after the stream closes, and
                        // each lower percent is sent at most once.
                        if (progress != lastProgress && progress < 100) {
                            lastProgress = progress;
                            EventBus.getDefault().post(new ScormFileDownloadEvent(progress, url));
                            if (listener != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onScormDownloadProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        } finally {
            // Runs on failure too; a partly written zip file is left in place.
            connection.disconnect();
        }
        // Reached only when the whole body was written; the listener gets 100 and then
        // onDownloadCompleted.
        EventBus.getDefault().post(new ScormFileDownloadEvent(100, url));
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onScormDownloadProgress(100);
                    listener.onDownloadCompleted();
                }
            });
        }
    }

    private static void unzip(File zipFile, final ScormDownloadListener listener) throws IOException {
        File targetDir = zipFile.getParentFile();
        // The trailing separator stops a sibling such as /data/pkg2 from passing as inside
        // /data/pkg; an entry "../x" resolves to /data/x and fails the prefix test.
        String targetPath = targetDir.getCanonicalPath() + File.separator;
        try (ZipFile zip = new ZipFile(zipFile)) {
            int count = zip.size();
            int index = 0;
            int lastProgress = -1;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entry names are resolved against the package folder, so nested paths land in
                // subfolders.
                File out = new File(targetDir, entry.getName());
                // An entry naming a path outside the package folder is skipped.
                if (out.getCanonicalPath().startsWith(targetPath)) {
                    // Directory entries just create the folder; file entries also create missing
                    // parents, since a zip need not list folders before their files.
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        File parent = out.getParentFile();
                        if (parent != null && !parent.exists()) {
                            parent.mkdirs();
                        }
                        // A file already present with the same name is overwritten.
                        try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                            byte[] buffer = new byte[8192];
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                os.write(buffer, 0, read);
                            }
                        }
                    }
                }
                // Skipped entries still count, so progress reaches 100 after the last entry.
                index++;
                // With 7 entries, the third gives 3 * 100 / 7 = 42 and the seventh gives 100; with
                // more than 100 entries several share a percent and only changes are posted.
                final int progress = count > 0 ? index * 100 / count : 100;
                if (listener != null && progress != lastProgress) {
                    lastProgress = progress;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onExtractingProgress(progress);
                        }
                    });
                }
            }
            // An empty zip never enters the loop, so 100 is posted here to still mark completion.
            if (count == 0 && listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onExtractingProgress(100);
                    }
                });
            }
        }
    }
}
