// Stand-in for Firebase Realtime Database's MutableData: the value a transaction handler reads and
// replaces.
package com.google.firebase.database;

public class MutableData {
    private final String key;
    Object node;

    MutableData(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return Values.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.convert(node, valueType);
    }

    public void setValue(Object value) {
        node = Values.normalize(value, node);
    }

    @Override
    public String toString() {
        return "MutableData { key = " + key + ", value = " + getValue() + " }";
    }
}
