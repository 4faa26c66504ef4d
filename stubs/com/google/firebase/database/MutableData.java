// Stand-in for Firebase Realtime Database, which no registry serves: it keeps one tree of
// values in memory for the app's process. See README.md, "Stand-ins".
package com.google.firebase.database;

public class MutableData {
    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
