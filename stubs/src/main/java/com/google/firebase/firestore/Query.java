// Stand-in for Cloud Firestore's Query: filters, ordering, a cursor and a limit, run over the
// in-memory documents of one collection with Firestore's rules (a filtered or ordered field must
// be present; range filters match values of the same type only; ties order by document id).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private static final Object MISSING = new Object();

    final FirebaseFirestore firestore;
    final String path;
    private final List<Object[]> filters = new ArrayList<>();   // {field, op, value}
    private final List<Object[]> orders = new ArrayList<>();    // {field, Direction}
    private long limit = -1;
    private DocumentSnapshot startAfter;

    Query(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    private Query with(Object[] filter, Object[] order) {
        Query q = new Query(firestore, path);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        q.startAfter = startAfter;
        if (filter != null) q.filters.add(filter);
        if (order != null) q.orders.add(order);
        return q;
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Object[]{field, "==", value}, null);
    }

    public Query whereLessThan(String field, Object value) {
        return with(new Object[]{field, "<", value}, null);
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return with(new Object[]{field, "<=", value}, null);
    }

    public Query whereGreaterThan(String field, Object value) {
        return with(new Object[]{field, ">", value}, null);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return with(new Object[]{field, ">=", value}, null);
    }

    public Query orderBy(String field, Direction direction) {
        return with(null, new Object[]{field, direction});
    }

    public Query limit(long limit) {
        Query q = with(null, null);
        q.limit = limit;
        return q;
    }

    public Query startAfter(DocumentSnapshot snapshot) {
        Query q = with(null, null);
        q.startAfter = snapshot;
        return q;
    }

    public Task<QuerySnapshot> get() {
        return FirebaseFirestore.done(run());
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return firestore.watch(this::run, QuerySnapshot::state, listener);
    }

    QuerySnapshot run() {
        List<QueryDocumentSnapshot> found = new ArrayList<>();
        synchronized (firestore) {
            String prefix = path + "/";
            for (Map.Entry<String, Map<String, Object>> e : firestore.docs.tailMap(prefix).entrySet()) {
                String key = e.getKey();
                if (!key.startsWith(prefix)) break;
                if (key.indexOf('/', prefix.length()) >= 0) continue;
                QueryDocumentSnapshot doc = new QueryDocumentSnapshot(new DocumentReference(firestore, key),
                        (Map<String, Object>) FirebaseFirestore.copy(e.getValue()));
                if (matches(doc)) found.add(doc);
            }
        }
        Comparator<DocumentSnapshot> order = order();
        found.sort(order);
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (QueryDocumentSnapshot doc : found) {
            if (startAfter != null && order.compare(doc, startAfter) <= 0) continue;
            // A limit of 0 gives an empty result and a negative one means no limit in this stub,
            // whereas the Firestore SDK throws for any limit that is not positive.
            if (limit >= 0 && result.size() >= limit) break;
            result.add(doc);
        }
        return new QuerySnapshot(result);
    }

    private boolean matches(DocumentSnapshot doc) {
        for (Object[] f : filters) {
            Object v = value(doc, (String) f[0]);
            if (v == MISSING) return false;
            Object want = FirebaseFirestore.copy(f[2]);
            if (rank(v) != rank(want)) return false;
            int c = compare(v, want);
            boolean ok;
            switch ((String) f[1]) {
                case "==": ok = c == 0; break;
                // A range filter against null matches no document in this stub, whereas the
                // Firestore SDK throws an IllegalArgumentException when such a query is built,
                // since null allows only equality filters.
                case "<": ok = want != null && c < 0; break;
                case "<=": ok = want != null && c <= 0; break;
                case ">": ok = want != null && c > 0; break;
                default: ok = want != null && c >= 0; break;
            }
            if (!ok) return false;
        }
        for (Object[] o : orders) if (value(doc, (String) o[0]) == MISSING) return false;
        return true;
    }

    private Comparator<DocumentSnapshot> order() {
        Direction last = Direction.ASCENDING;
        Comparator<DocumentSnapshot> cmp = (a, b) -> 0;
        for (Object[] o : orders) {
            String field = (String) o[0];
            Direction dir = (Direction) o[1];
            Comparator<DocumentSnapshot> byField = (a, b) -> compare(value(a, field), value(b, field));
            cmp = cmp.thenComparing(dir == Direction.DESCENDING ? byField.reversed() : byField);
            last = dir;
        }
        Comparator<DocumentSnapshot> byId = Comparator.comparing(DocumentSnapshot::getId);
        return cmp.thenComparing(last == Direction.DESCENDING ? byId.reversed() : byId);
    }

    private static Object value(DocumentSnapshot doc, String field) {
        Object v = doc.getData();
        for (String part : field.split("\\.")) {
            if (!(v instanceof Map) || !((Map<?, ?>) v).containsKey(part)) return MISSING;
            v = ((Map<?, ?>) v).get(part);
        }
        return v;
    }

    /** Firestore's order of value types. */
    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Timestamp) return 3;
        if (v instanceof String) return 4;
        if (v instanceof DocumentReference) return 5;
        if (v instanceof List) return 6;
        // Byte blobs, geo points and maps all rank last in this stub, after lists, whereas
        // Firestore orders blobs before references, geo points before arrays, and maps after
        // arrays.
        return 7;
    }

    private static int compare(Object a, Object b) {
        int r = Integer.compare(rank(a), rank(b));
        if (r != 0) return r;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Timestamp) return ((Timestamp) a).compareTo((Timestamp) b);
        if (a instanceof String) return ((String) a).compareTo((String) b);
        if (a instanceof DocumentReference) return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
        // Lists and last-rank values that are not equal compare by their toString text in this
        // stub, unlike Firestore, which compares arrays element by element and maps by their
        // entries.
        return a == null || a.equals(b) ? 0 : a.toString().compareTo(b.toString());
    }
}
