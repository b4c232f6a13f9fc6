// Stand-in for the Firebase Realtime Database client: an immutable copy of the data at a location.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node;     // Map / String / Number / Boolean, or null when missing
    private final boolean ordered; // true when the map already is in a query's order

    DataSnapshot(DatabaseReference ref, Object node, boolean ordered) {
        this.ref = ref;
        this.node = node;
        this.ordered = ordered;
    }

    public DataSnapshot child(String path) {
        if (path == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        Repo.validatePath(path);
        return new DataSnapshot(ref.child(path), Repo.nodeAt(node, Repo.join("", path)), false);
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The data as String, Long/Integer/Double, Boolean, Map or List, or null when missing. */
    public Object getValue() {
        return ValueMapper.toJava(node);
    }

    /** The data converted to {@code valueType}: a leaf type, Map, or a bean filled by property name. */
    public <T> T getValue(Class<T> valueType) {
        return ValueMapper.convert(node, valueType);
    }

    /** The children, in the query's order for a query result, else in key order. */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (node instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) node;
            List<String> keys = new ArrayList<>(map.keySet());
            if (!ordered) {
                keys.sort(Query::compareKeys);
            }
            for (String key : keys) {
                out.add(new DataSnapshot(new DatabaseReference(Repo.join(ref.path, key)), map.get(key), false));
            }
        }
        return out;
    }
}
