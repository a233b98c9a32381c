// Stand-in for Cloud Firestore's FieldValue: serverTimestamp() is a marker that becomes
// Timestamp.now() when the write is applied.
package com.google.firebase.firestore;

public final class FieldValue {
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();

    private FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }
}
