// Stand-in for the Firebase Realtime Database client: the error handed to onCancelled()
// (never raised here: the local database has no permissions or network to fail on).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
