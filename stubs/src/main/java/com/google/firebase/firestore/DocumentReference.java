// Stand-in for Cloud Firestore's DocumentReference: reads, writes and watches one document in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import java.util.Arrays;

public class DocumentReference {
    final transient FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(firestore, path + "/" + name);
    }

    /**
     * Completes at once with the stored data, whereas the real call completes later, from the
     * cache or the server.
     */
    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.done(snapshot());
    }

    public Task<Void> set(Object data) {
        return new WriteBatch(firestore).set(this, data).commit();
    }

    public Task<Void> delete() {
        return new WriteBatch(firestore).delete(this).commit();
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.watch(this::snapshot, s -> Arrays.asList(s.exists(), s.getData()), listener);
    }

    DocumentSnapshot snapshot() {
        return new DocumentSnapshot(this, firestore.read(path));
    }
}
