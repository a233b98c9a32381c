// Stand-in for Firebase Storage's StorageReference: a bucket and an object path, backed by a local file.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;   // no leading or trailing slash; "" is the bucket root

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder p = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(part);
        }
        return new StorageReference(storage, bucket, p.toString());
    }

    public String getPath() {
        return "/" + path;
    }

    public FirebaseStorage getStorage() {
        return storage;
    }

    File file() {
        return new File(new File(FirebaseStorage.root(), bucket), path);
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes, null);
    }

    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        // The metadata is dropped in this stub, whereas Firebase Storage stores the content type
        // and custom fields with the uploaded object.
        return new UploadTask(this, bytes, null);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, null, uri);
    }

    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        // Metadata is dropped here too, as in the putBytes overload above.
        return new UploadTask(this, null, uri);
    }

    /** The stored file's file:// Uri; fails if nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File f = file();
        return f.isFile() ? Tasks.forResult(Uri.fromFile(f))
                : Tasks.forException(new FileNotFoundException("Object does not exist: " + this));
    }

    public Task<Void> delete() {
        File f = file();
        return f.isFile() && f.delete() ? Tasks.forResult(null)
                : Tasks.forException(new FileNotFoundException("Object does not exist: " + this));
    }

    android.content.Context context() {
        return storage.app.getApplicationContext();
    }

    @Override
    public String toString() {
        return "gs://" + bucket + "/" + path;
    }
}
