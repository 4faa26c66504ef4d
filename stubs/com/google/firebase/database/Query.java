// Stand-in for Firebase Realtime Database, which no registry serves: it keeps one tree of
// values in memory for the app's process. See README.md, "Stand-ins".
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private final DatabaseReference ref;
    private final String orderBy;
    private final double start;
    private final int last;

    Query(DatabaseReference ref, String orderBy, double start, int last) {
        this.ref = ref;
        this.orderBy = orderBy;
        this.start = start;
        this.last = last;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Query orderByChild(String key) {
        return new Query(getRef(), key, start, last);
    }

    /** Keeps the children whose number under the ordering key is at least the given one. */
    public Query startAt(double value) {
        return new Query(getRef(), orderBy, value, last);
    }

    public Query limitToLast(int limit) {
        return new Query(getRef(), orderBy, start, limit);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(getRef(), select(getRef().getValue())));
    }

    /** The children kept, in ascending order of their value under the ordering key. */
    private Object select(Object value) {
        if (orderBy == null || !(value instanceof Map)) return value;
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
            Object key = DataSnapshot.find(child.getValue(), orderBy);
            if (key instanceof Number && ((Number) key).doubleValue() >= start) kept.add(child);
        }
        kept.sort(Comparator.comparingDouble(
                child -> ((Number) DataSnapshot.find(child.getValue(), orderBy)).doubleValue()));
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : kept.subList(Math.max(0, kept.size() - last), kept.size())) {
            result.put(child.getKey(), child.getValue());
        }
        return result;
    }
}
