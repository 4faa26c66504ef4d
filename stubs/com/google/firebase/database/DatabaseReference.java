// Stand-in for Firebase Realtime Database, which no registry serves: it keeps one tree of
// values in memory for the app's process. See README.md, "Stand-ins".
package com.google.firebase.database;

import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(null, null, Double.NEGATIVE_INFINITY, Integer.MAX_VALUE);
        this.database = database;
        this.path = path;
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /** A path below this one, with its parts parted by "/". */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path.isEmpty() ? path : this.path + "/" + path);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    Object getValue() {
        return DataSnapshot.find(database.root, path);
    }

    /** Stores the value here, creating the nodes above it; null removes what is here. */
    public void setValue(Object value) {
        Map<String, Object> node = database.root;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new TreeMap<String, Object>();
                node.put(keys[i], next);
            }
            node = (Map<String, Object>) next;
        }
        if (value == null) node.remove(keys[keys.length - 1]);
        else node.put(keys[keys.length - 1], value);
    }

    public void runTransaction(Transaction.Handler handler) {
        Transaction.Result result = handler.doTransaction(new MutableData(getValue()));
        setValue(result.data.value);
        handler.onComplete(null, true, new DataSnapshot(this, getValue()));
    }
}
