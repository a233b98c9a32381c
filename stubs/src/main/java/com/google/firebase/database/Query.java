// Stand-in for Firebase Realtime Database's Query: ordering (by key, child or value), range filters,
// limits and listeners over the in-memory tree. Values order as in the real one: null, false, true,
// numbers, strings, objects, ties by key. A query without orderBy orders and filters by key.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

public class Query {
    private static final int BY_KEY = 1, BY_CHILD = 2, BY_VALUE = 3;
    final FirebaseDatabase db;
    final String path;
    private int orderBy;
    private String orderChild;
    private boolean hasStart, startAfter, hasEnd, limitFirst;
    private Object start, end;
    private int limit;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public com.google.firebase.database.core.Path getPath() {
        return new com.google.firebase.database.core.Path(path);
    }

    /**
     * Each builder call copies every setting into a new query and then changes it, so a second
     * orderBy, limit or start or end bound quietly replaces the first, where Firebase throws for
     * these.
     */
    private Query with(Consumer<Query> change) {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.hasStart = hasStart;
        q.startAfter = startAfter;
        q.start = start;
        q.hasEnd = hasEnd;
        q.end = end;
        q.limit = limit;
        q.limitFirst = limitFirst;
        change.accept(q);
        // As the real one: ordered by key, a bound must be a key (startAt(null) is refused).
        if (q.orderBy == BY_KEY && (q.hasStart && !(q.start instanceof String) || q.hasEnd && !(q.end instanceof String)))
            throw new IllegalArgumentException("ordered by key, a bound must be a key");
        return q;
    }

    public Query orderByChild(String child) {
        return with(q -> {
            q.orderBy = BY_CHILD;
            q.orderChild = child;
        });
    }

    public Query orderByKey() {
        return with(q -> q.orderBy = BY_KEY);
    }

    public Query orderByValue() {
        return with(q -> q.orderBy = BY_VALUE);
    }

    /**
     * Zero or a negative n is stored and then treated by eval as no limit, where Firebase throws
     * for a limit that is not positive.
     */
    public Query limitToFirst(int n) {
        return with(q -> {
            q.limit = n;
            q.limitFirst = true;
        });
    }

    public Query limitToLast(int n) {
        return with(q -> {
            q.limit = n;
            q.limitFirst = false;
        });
    }

    private Query from(Object value, boolean after) {
        return with(q -> {
            q.hasStart = true;
            q.start = value;
            q.startAfter = after;
        });
    }

    private Query to(Object value) {
        return with(q -> {
            q.hasEnd = true;
            q.end = value;
        });
    }

    public Query startAt(String value) {
        return from(value, false);
    }

    public Query startAt(double value) {
        return from(value, false);
    }

    public Query startAt(boolean value) {
        return from(value, false);
    }

    public Query startAfter(String value) {
        return from(value, true);
    }

    public Query startAfter(double value) {
        return from(value, true);
    }

    public Query startAfter(boolean value) {
        return from(value, true);
    }

    public Query endAt(String value) {
        return to(value);
    }

    public Query endAt(double value) {
        return to(value);
    }

    public Query endAt(boolean value) {
        return to(value);
    }

    public Query equalTo(String value) {
        return from(value, false).to(value);
    }

    public Query equalTo(double value) {
        return from(value, false).to(value);
    }

    public Query equalTo(boolean value) {
        return from(value, false).to(value);
    }

    /**
     * Empty here: there is no local cache to keep in sync.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /**
     * Completes at once with the in-memory result, where Firebase reads from the server.
     */
    public Task<DataSnapshot> get() {
        return Tasks.forResult(eval());
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(new Registration(this, listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        // The snapshot is taken now but delivered later through the callback executor, so a write
        // made in between is not in it.
        DataSnapshot snapshot = eval();
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(new Registration(this, listener, true));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(this, listener, true);
    }

    String spec() {
        return orderBy + "|" + orderChild + "|" + (hasStart ? start + "|" + startAfter : "") + "|" + (hasEnd ? end : "") + "|" + limit + limitFirst;
    }

    boolean isDefault() {
        return orderBy == 0 && !hasStart && !hasEnd && limit == 0;
    }

    /** The query's current result: the matching children in query order. */
    DataSnapshot eval() {
        Object node = db.nodeAt(path);
        if (!(node instanceof Map) || isDefault()) return new DataSnapshot(getRef(), node, null);
        TreeMap<String, Object> map = Values.asNode(node);
        List<String> keys = new ArrayList<>(map.keySet());
        if (orderBy == BY_CHILD || orderBy == BY_VALUE) {
            keys.sort((a, b) -> {
                int c = Values.compare(index(map.get(a)), index(map.get(b)));
                return c != 0 ? c : Values.KEYS.compare(a, b);
            });
        }
        keys.removeIf(k -> {
            if (hasStart) {
                int c = compareToBound(k, map.get(k), start);
                if (c < 0 || (c == 0 && startAfter)) return true;
            }
            return hasEnd && compareToBound(k, map.get(k), end) > 0;
        });
        if (limit > 0 && keys.size() > limit) keys = limitFirst ? keys.subList(0, limit) : keys.subList(keys.size() - limit, keys.size());
        TreeMap<String, Object> result = new TreeMap<>(Values.KEYS);
        for (String k : keys) result.put(k, map.get(k));
        return new DataSnapshot(getRef(), result.isEmpty() ? null : result, new ArrayList<>(keys));
    }

    private Object index(Object child) {
        return orderBy == BY_VALUE ? child : Values.childAt(child, orderChild);
    }

    private int compareToBound(String key, Object child, Object bound) {
        if (orderBy == BY_CHILD || orderBy == BY_VALUE) return Values.compare(index(child), bound);
        // With no orderBy, numeric and boolean bounds are compared as key text, so startAt(5)
        // compares keys against the string "5.0", where Firebase without orderBy filters by
        // priority instead.
        return Values.KEYS.compare(key, String.valueOf(bound));
    }

    /** One listener on one query; it remembers the last result to tell what changed. */
    static final class Registration {
        final Query query;
        final Object listener;
        final boolean forChildren;
        volatile boolean active = true;
        private DataSnapshot last;

        Registration(Query query, Object listener, boolean forChildren) {
            this.query = query;
            this.listener = listener;
            this.forChildren = forChildren;
        }

        /** Recomputes the result and posts the events that lead from the last result to it. */
        void update() {
            DataSnapshot before = last, now = query.eval();
            last = now;
            List<Runnable> events = new ArrayList<>();
            if (!forChildren) {
                if (before == null || !Objects.equals(before.node, now.node)) events.add(() -> ((ValueEventListener) listener).onDataChange(now));
            } else {
                ChildEventListener l = (ChildEventListener) listener;
                List<String> oldKeys = before == null ? new ArrayList<>() : before.keys;
                Set<String> oldSet = new HashSet<>(oldKeys), newSet = new HashSet<>(now.keys);
                List<String> oldKept = new ArrayList<>(oldKeys), newKept = new ArrayList<>(now.keys);
                oldKept.retainAll(newSet);
                newKept.retainAll(oldSet);
                List<Runnable> moves = new ArrayList<>(), changes = new ArrayList<>();
                for (String k : oldKeys) if (!newSet.contains(k)) events.add(() -> l.onChildRemoved(before.child(k)));
                for (int i = 0; i < now.keys.size(); i++) {
                    String k = now.keys.get(i), prev = i == 0 ? null : now.keys.get(i - 1);
                    if (!oldSet.contains(k)) {
                        events.add(() -> l.onChildAdded(now.child(k), prev));
                    } else if (!Objects.equals(before.child(k).node, now.child(k).node)) {
                        int o = oldKept.indexOf(k), n = newKept.indexOf(k);
                        if (!Objects.equals(o == 0 ? null : oldKept.get(o - 1), n == 0 ? null : newKept.get(n - 1))) moves.add(() -> l.onChildMoved(now.child(k), prev));
                        changes.add(() -> l.onChildChanged(now.child(k), prev));
                    }
                }
                events.addAll(moves);
                events.addAll(changes);
            }
            if (!events.isEmpty()) FirebaseDatabase.post(() -> {
                for (Runnable e : events) if (active) e.run();
            });
        }
    }
}
