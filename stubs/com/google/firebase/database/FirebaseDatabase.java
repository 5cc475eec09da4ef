// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database.FirebaseDatabase):
// one database held in memory for the life of the process, empty at start.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Path.ROOT);
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Path.ROOT.child(path));
    }
}
