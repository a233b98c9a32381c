// Stand-in for Cloud Firestore's FirebaseFirestoreException: an error with a status code.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code { NOT_FOUND }

    public FirebaseFirestoreException(String message, Code code) {
        super(message + " (" + code + ")");
    }
}
