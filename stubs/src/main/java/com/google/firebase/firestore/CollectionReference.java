// Stand-in for Cloud Firestore's CollectionReference: a query over the documents directly under a path.
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference extends Query {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /** A new document with a random 20-character id, as Firestore makes them. */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return document(id.toString());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }
}
