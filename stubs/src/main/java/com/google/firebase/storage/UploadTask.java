// Stand-in for Firebase Storage's UploadTask: writes bytes (or a Uri's content) to the reference's
// local file on the main looper, reports one progress event, then succeeds; cancel() before that
// stops it.
package com.google.firebase.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private final StorageReference ref;
    private final byte[] bytes;
    private final Uri uri;

    UploadTask(StorageReference ref, byte[] bytes, Uri uri) {
        this.ref = ref;
        this.bytes = bytes;
        this.uri = uri;
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    private void run() {
        if (cancelRequested || isComplete()) return;
        try {
            byte[] data = bytes != null ? bytes : read(uri);
            File f = ref.file();
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(data);
            }
            TaskSnapshot snapshot = new TaskSnapshot(data.length, data.length);
            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) l.onProgress(snapshot);
            source.trySetResult(snapshot);
        } catch (IOException | RuntimeException e) {
            // A failure reaches listeners as the raw IOException or RuntimeException in this stub,
            // whereas Firebase Storage fails its tasks with a StorageException.
            source.trySetException(e);
        }
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = uri.getScheme() == null || "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : ref.context().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            return in.readAllBytes();
        }
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
