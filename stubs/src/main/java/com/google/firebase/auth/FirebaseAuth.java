// Stand-in for Firebase Auth's FirebaseAuth: a local sign-in state per FirebaseApp; nothing is sent
// anywhere. The signed-in uid starts from the system property "knownuggets.auth.uid" (if set);
// signInWithCustomToken signs in the token's user (the "uid" claim of a JWT-like a.b.c token,
// otherwise the token itself). Auth-state listeners are called on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;

public class FirebaseAuth {
    private static final Map<String, FirebaseAuth> INSTANCES = new HashMap<>();

    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
        // Firebase Auth restores a signed-in user persisted on the device; here the starting user
        // comes from this system property alone.
        String uid = System.getProperty("knownuggets.auth.uid");
        if (uid != null && !uid.isEmpty()) currentUser = new FirebaseUser(uid);
    }

    public static FirebaseAuth getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), k -> new FirebaseAuth());
    }

    /** Drops every sign-in state and listener (tests start again signed out). */
    public static synchronized void resetForTests() {
        INSTANCES.clear();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        TaskCompletionSource<AuthResult> tcs = new TaskCompletionSource<>();
        String uid = uidOf(token);
        if (uid == null || uid.isEmpty()) {
            tcs.setException(new IllegalArgumentException("The custom token names no user"));
            return tcs.getTask();
        }
        FirebaseUser user = new FirebaseUser(uid);
        currentUser = user;
        notifyListeners();
        tcs.setResult(() -> user);
        return tcs.getTask();
    }

    public void signOut() {
        if (currentUser == null) return;
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener l : listeners) {
            main.post(() -> {
                if (listeners.contains(l)) l.onAuthStateChanged(this);
            });
        }
    }

    static String uidOf(String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.", -1);
        // The signature part is never checked, where Firebase Auth has its server verify the
        // custom token.
        if (parts.length != 3) return token;
        try {
            String json = new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING),
                    StandardCharsets.UTF_8);
            // A payload without a "uid" claim gives null, so sign-in fails; a payload that does
            // not decode makes the whole token the uid.
            return new JSONObject(json).optString("uid", null);
        } catch (Exception e) {
            return token;
        }
    }
}
