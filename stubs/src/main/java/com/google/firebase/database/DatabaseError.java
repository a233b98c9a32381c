// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory database never fails, so
// nothing creates one yet; the class is here for the listeners' signatures.
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;
    private final String details;

    DatabaseError(int code, String message, String details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetails() {
        return details;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
