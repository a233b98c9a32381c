// Stand-in for Cloud Firestore's WriteBatch: staged writes applied together on commit, or not at all
// (an update of a missing document fails the whole batch with NOT_FOUND).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WriteBatch {
    private final FirebaseFirestore firestore;
    private final List<Object[]> ops = new ArrayList<>();   // {kind, path, data}

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference ref, Object data) {
        ops.add(new Object[]{"set", ref.getPath(), toMap(data)});
        return this;
    }

    public WriteBatch set(DocumentReference ref, Object data, SetOptions options) {
        ops.add(new Object[]{options.merge ? "merge" : "set", ref.getPath(), toMap(data)});
        return this;
    }

    public WriteBatch update(DocumentReference ref, Map<String, Object> data) {
        ops.add(new Object[]{"update", ref.getPath(), new LinkedHashMap<>(data)});
        return this;
    }

    /**
     * Package-private in this stub, whereas Firestore's WriteBatch.delete is public.
     */
    WriteBatch delete(DocumentReference ref) {
        ops.add(new Object[]{"delete", ref.getPath(), null});
        return this;
    }

    /**
     * A batch can be committed again in this stub, replaying every staged write, whereas
     * Firestore's WriteBatch throws an IllegalStateException on any use after commit().
     */
    public Task<Void> commit() {
        synchronized (firestore) {
            Map<String, Map<String, Object>> staged = new LinkedHashMap<>();
            for (Object[] op : ops) {
                String path = (String) op[1];
                Map<String, Object> data = (Map<String, Object>) op[2];
                Map<String, Object> doc = staged.containsKey(path) ? staged.get(path) : firestore.read(path);
                switch ((String) op[0]) {
                    case "set":
                        doc = (Map<String, Object>) FirebaseFirestore.copy(data);
                        break;
                    case "merge":
                        doc = doc == null ? new LinkedHashMap<>() : doc;
                        merge(doc, data);
                        break;
                    case "update":
                        if (doc == null) {
                            return FirebaseFirestore.failed(new FirebaseFirestoreException(
                                    "No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
                        }
                        for (Map.Entry<String, Object> e : data.entrySet()) putPath(doc, e.getKey(), e.getValue());
                        break;
                    default:
                        doc = null;
                }
                staged.put(path, doc);
            }
            for (Map.Entry<String, Map<String, Object>> e : staged.entrySet()) {
                if (e.getValue() == null) firestore.docs.remove(e.getKey());
                else firestore.docs.put(e.getKey(), e.getValue());
            }
        }
        firestore.changed();
        return FirebaseFirestore.done(null);
    }

    private static Map<String, Object> toMap(Object data) {
        if (data instanceof Map) return (Map<String, Object>) data;
        Gson gson = new Gson();
        // Gson reads all JSON numbers back as Double, so an integer field of an object written
        // with set comes back as a double, unlike Firestore, which stores it as an integer and
        // reads it as a Long.
        return gson.fromJson(gson.toJsonTree(data), Map.class);
    }

    private static void merge(Map<String, Object> doc, Map<String, Object> data) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object old = doc.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map) {
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            } else {
                doc.put(e.getKey(), FirebaseFirestore.copy(e.getValue()));
            }
        }
    }

    /** Sets a dotted field path, making the nested maps on the way. */
    private static void putPath(Map<String, Object> doc, String field, Object value) {
        String[] parts = field.split("\\.");
        Map<String, Object> m = doc;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = m.get(parts[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                m.put(parts[i], next);
            }
            m = (Map<String, Object>) next;
        }
        m.put(parts[parts.length - 1], FirebaseFirestore.copy(value));
    }
}
