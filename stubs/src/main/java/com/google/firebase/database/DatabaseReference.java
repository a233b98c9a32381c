// Stand-in for Firebase Realtime Database's DatabaseReference: a path in one in-memory database.
// Writes apply at once and return completed Tasks; completion listeners are posted like events.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, Values.join(path, pathString));
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.substring(0, Math.max(0, path.lastIndexOf('/'))));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** A child with a new 20-character key: 8 characters of time, then 12 random ones (incremented within one ms). */
    public DatabaseReference push() {
        char[] id = new char[20];
        synchronized (lastRandom) {
            long now = Math.max(System.currentTimeMillis(), lastPushTime);
            if (now == lastPushTime) {
                int i = 11;
                while (i > 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
                lastRandom[i]++;
            } else {
                for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
            }
            lastPushTime = now;
            for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
            for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return child(new String(id));
    }

    public Task<Void> setValue(Object value) {
        return setValue(value, null);
    }

    public Task<Void> setValue(Object value, CompletionListener listener) {
        return write(Collections.singletonMap("", value), listener);
    }

    /** Priorities play no part in this stand-in's ordering, so only the value is written. */
    public Task<Void> setValue(Object value, Object priority) {
        return setValue(value, (CompletionListener) null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return updateChildren(update, null);
    }

    public Task<Void> updateChildren(Map<String, Object> update, CompletionListener listener) {
        return write(update, listener);
    }

    public Task<Void> removeValue() {
        return setValue(null, null);
    }

    private Task<Void> write(Map<String, Object> relative, CompletionListener listener) {
        Map<String, Object> updates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : relative.entrySet()) updates.put(Values.join(path, e.getKey()), e.getValue());
        db.write(updates);
        if (listener != null) FirebaseDatabase.post(() -> listener.onComplete(null, this));
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    /** Runs the handler once on the current value and writes its result unless it aborts. */
    public void runTransaction(Transaction.Handler handler) {
        // Firebase may retry doTransaction and first pass it a cached or null guess; here the
        // single call holds the database lock, so no other write comes between the read and the
        // write.
        Transaction.Result result;
        DataSnapshot after;
        synchronized (db) {
            result = handler.doTransaction(new MutableData(getKey(), db.nodeAt(path)));
            if (result.isSuccess()) db.write(Collections.singletonMap(path, result.data.node));
            after = new DataSnapshot(this, db.nodeAt(path), null);
        }
        FirebaseDatabase.post(() -> handler.onComplete(null, result.isSuccess(), after));
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect();
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    @Override
    public String toString() {
        return path.isEmpty() ? db.url : db.url + "/" + path;
    }
}
