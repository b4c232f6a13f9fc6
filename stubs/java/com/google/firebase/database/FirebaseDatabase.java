// Stand-in for the Firebase Realtime Database client: the entry point. The data is a local JSON tree
// kept in the file named by the system property "firebase.database" (in memory when it is not set).
package com.google.firebase.database;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
