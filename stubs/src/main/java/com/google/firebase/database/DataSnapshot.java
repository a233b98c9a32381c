// Stand-in for Firebase Realtime Database's DataSnapshot: an immutable node of the in-memory tree, with
// its children in the order of the query that produced it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    final Object node;
    /** Child keys in query order. */
    final List<String> keys;

    DataSnapshot(DatabaseReference ref, Object node, List<String> keys) {
        this.ref = ref;
        this.node = node;
        this.keys = keys != null ? keys : node instanceof Map ? new ArrayList<>(Values.asNode(node).keySet()) : Collections.emptyList();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public String getKey() {
        return ref.getKey();
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return Values.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(node, valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), Values.childAt(node, path), null);
    }

    public boolean hasChild(String path) {
        return Values.childAt(node, path) != null;
    }

    public long getChildrenCount() {
        return keys.size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String k : keys) children.add(child(k));
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
