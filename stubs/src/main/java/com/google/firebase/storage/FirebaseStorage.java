// Stand-in for Firebase Storage's FirebaseStorage: objects are files in a local folder, named by
// the system property "knownuggets.storage.dir" (default: <java.io.tmpdir>/knownuggets-storage),
// one sub-folder per bucket.
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    final FirebaseApp app;
    private long maxUploadRetryTimeMillis = 600000;

    private FirebaseStorage(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseStorage getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseStorage getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), k -> new FirebaseStorage(app));
    }

    static File root() {
        return new File(System.getProperty("knownuggets.storage.dir",
                System.getProperty("java.io.tmpdir") + "/knownuggets-storage"));
    }

    /** Takes "gs://bucket/path", or a file:// download URL that this stand-in handed out. */
    public StorageReference getReferenceFromUrl(String url) {
        String rest;
        if (url.startsWith("gs://")) {
            rest = url.substring(5);
        } else if (url.startsWith("file:") && url.contains(root().getAbsolutePath() + "/")) {
            rest = url.substring(url.indexOf(root().getAbsolutePath() + "/") + root().getAbsolutePath().length() + 1);
        } else {
            throw new IllegalArgumentException("Not a storage URL: " + url);
        }
        int slash = rest.indexOf('/');
        String bucket = slash < 0 ? rest : rest.substring(0, slash);
        return new StorageReference(this, bucket, "").child(slash < 0 ? "" : rest.substring(slash + 1));
    }

    /**
     * The value is kept but nothing in this stub reads it, since uploads never retry; in Firebase
     * Storage it bounds how long a failed upload keeps retrying.
     */
    public void setMaxUploadRetryTimeMillis(long maxUploadRetryTimeMillis) {
        this.maxUploadRetryTimeMillis = maxUploadRetryTimeMillis;
    }
}
