// Stand-in for Firebase Realtime Database's FirebaseDatabase: one in-memory tree per database URL
// (taken from the FirebaseApp's options), with the listeners registered on it. Writes apply at once;
// listener and completion callbacks are posted to the main looper, as the real SDK raises them there.
// ".info/connected" reads true.
//
// Input for a run: the system property "knownuggets.db" names a JSON file whose content is the
// starting root of every database. If its top level has the key "databases" (an object of database
// URL -> root), each database starts from its own entry instead. Integral JSON numbers become Long.
// Tests call resetForTests() to start again from empty (or re-read) trees.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.firebase.FirebaseApp;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class FirebaseDatabase {
    static final String DEFAULT_URL = "https://default-rtdb.firebaseio.com";
    private static final Object INFO = Values.normalize(
            Collections.singletonMap(".info", Collections.singletonMap("connected", true)), null);
    private static final Map<String, FirebaseDatabase> DATABASES = new HashMap<>();
    /** Runs listener callbacks: on the main looper when there is one, else at once (plain JVM tests). */
    static Executor callbacks = r -> {
        Looper main = Looper.getMainLooper();
        if (main == null) r.run();
        else new Handler(main).post(r);
    };

    final String url;
    private Object root;
    private final List<Query.Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(String url) {
        this.url = url;
        String file = System.getProperty("knownuggets.db");
        if (file == null) return;
        try (Reader in = Files.newBufferedReader(Paths.get(file))) {
            Object json = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create().fromJson(in, Object.class);
            if (json instanceof Map && ((Map<?, ?>) json).containsKey("databases")) json = ((Map<?, ?>) ((Map<?, ?>) json).get("databases")).get(url);
            root = Values.normalize(json, null);
        } catch (IOException e) {
            throw new DatabaseException("Could not read " + file, e);
        }
    }

    public static FirebaseDatabase getInstance() {
        for (FirebaseApp app : FirebaseApp.getApps(null)) {
            if (app.getName().equals(FirebaseApp.DEFAULT_APP_NAME)) return getInstance(app);
        }
        return forUrl(DEFAULT_URL);
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        String url = app.getOptions().getDatabaseUrl();
        return forUrl(url == null ? DEFAULT_URL : url);
    }

    public static FirebaseDatabase getInstance(FirebaseApp app, String url) {
        return forUrl(url);
    }

    static synchronized FirebaseDatabase forUrl(String url) {
        return DATABASES.computeIfAbsent(url.endsWith("/") ? url.substring(0, url.length() - 1) : url, FirebaseDatabase::new);
    }

    /** Drops every tree and listener; the next getInstance starts from the input file again. */
    public static synchronized void resetForTests() {
        DATABASES.clear();
    }

    static void post(Runnable r) {
        callbacks.execute(r);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Values.join("", path));
    }

    public void setPersistenceEnabled(boolean enabled) {
    }

    synchronized Object nodeAt(String path) {
        return Values.childAt(path.startsWith(".info") ? INFO : root, path);
    }

    /** Applies the values (absolute path -> value, null removes) as one write, then raises the events it causes. */
    synchronized void write(Map<String, Object> updates) {
        for (Map.Entry<String, Object> e : updates.entrySet()) {
            Object value = Values.normalize(e.getValue(), nodeAt(e.getKey()));
            root = Values.setAt(root, Values.segments(e.getKey()), 0, value);
        }
        for (Query.Registration r : new ArrayList<>(registrations)) {
            for (String path : updates.keySet()) {
                if (Values.related(path, r.query.path)) {
                    r.update();
                    break;
                }
            }
        }
    }

    synchronized void register(Query.Registration r) {
        registrations.add(r);
        r.update();
    }

    synchronized void unregister(Query query, Object listener, boolean forChildren) {
        for (Query.Registration r : new ArrayList<>(registrations)) {
            if (r.forChildren == forChildren && r.listener.equals(listener) && r.query.path.equals(query.path) && (query.isDefault() || r.query.spec().equals(query.spec()))) {
                r.active = false;
                registrations.remove(r);
            }
        }
    }
}
