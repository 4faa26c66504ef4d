// Stand-in for Firebase Realtime Database, which no registry serves: it keeps one tree of
// values in memory for the app's process. See README.md, "Stand-ins".
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    /** The tree: a node is a map of its children by key, in key order; a leaf is its value. */
    final Map<String, Object> root = new TreeMap<>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
