// Stand-in for Cloud Firestore's FirebaseFirestore: one in-memory document store per FirebaseApp.
// Documents live in a map keyed by their full path; snapshot listeners run on the main looper
// and fire whenever their result changes.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

public class FirebaseFirestore {
    private static final Map<String, FirebaseFirestore> INSTANCES = new HashMap<>();

    /** Document path -> document data. */
    final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final List<Runnable> watchers = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), k -> new FirebaseFirestore());
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    synchronized Map<String, Object> read(String path) {
        Map<String, Object> data = docs.get(path);
        return data == null ? null : (Map<String, Object>) copy(data);
    }

    /** Registers a listener that gets the snapshot now and again each time its state changes. */
    <T> ListenerRegistration watch(Supplier<T> snapshot, Function<T, Object> state, EventListener<T> listener) {
        Object[] last = {new Object()};
        boolean[] removed = {false};
        Runnable check = () -> {
            if (removed[0]) return;
            T snap = snapshot.get();
            Object now = state.apply(snap);
            if (!now.equals(last[0])) {
                last[0] = now;
                listener.onEvent(snap, null);
            }
        };
        watchers.add(check);
        main.post(check);
        return () -> {
            removed[0] = true;
            watchers.remove(check);
        };
    }

    void changed() {
        for (Runnable check : watchers) main.post(check);
    }

    /** Deep copy of a stored or written value; server timestamps resolve, whole numbers become Long. */
    static Object copy(Object v) {
        // Resolves to the client clock as the write is copied, so snapshots show a time at once;
        // real Firestore sets the commit time on the server, and local snapshots read the pending
        // field as null by default.
        if (v == FieldValue.SERVER_TIMESTAMP) return Timestamp.now();
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return m;
        }
        if (v instanceof Collection) {
            List<Object> l = new ArrayList<>();
            for (Object o : (Collection<?>) v) l.add(copy(o));
            return l;
        }
        return v;
    }

    static <T> Task<T> done(T value) {
        TaskCompletionSource<T> tcs = new TaskCompletionSource<>();
        tcs.setResult(value);
        return tcs.getTask();
    }

    static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> tcs = new TaskCompletionSource<>();
        tcs.setException(e);
        return tcs.getTask();
    }
}
