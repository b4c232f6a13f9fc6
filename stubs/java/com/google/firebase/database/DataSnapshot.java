// Stand-in for the Firebase Realtime Database client: an immutable copy of the data at a location.
package com.google.firebase.database;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object node; // Map / String / Number / Boolean, or null when missing

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path); // checks the path as the real client does
        return new DataSnapshot(child, Repo.nodeAt(node, Repo.join("", path)));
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
}
