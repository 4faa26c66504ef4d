// Stand-in for Firebase Realtime Database, which no registry serves: it keeps one tree of
// values in memory for the app's process. See README.md, "Stand-ins".
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    /** The value at a "/"-parted path below a node, or null where nothing is stored. */
    static Object find(Object node, String path) {
        for (String key : path.split("/")) {
            if (key.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), find(value, path));
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The value as the given class: a stored number reads as Integer or int too. */
    public <T> T getValue(Class<T> type) {
        if (value instanceof Number && (type == Integer.class || type == int.class)) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        return type.cast(value);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) child.getKey()), child.getValue()));
            }
        }
        return children;
    }
}
