// Stand-in for the Firebase Realtime Database client: a sorted and filtered view of the children
// at a location, with the listener calls of the real client (served by the local Repo).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    static final int ORDER_DEFAULT = 0;
    static final int ORDER_KEY = 1;
    static final int ORDER_CHILD = 2;

    final String path;
    final int orderBy;
    final String orderChild;
    final boolean hasStart;
    final Object start;
    final boolean hasEnd;
    final Object end;

    Query(String path) {
        this(path, ORDER_DEFAULT, null, false, null, false, null);
    }

    private Query(String path, int orderBy, String orderChild,
                  boolean hasStart, Object start, boolean hasEnd, Object end) {
        this.path = path;
        this.orderBy = orderBy;
        this.orderChild = orderChild;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
    }

    public Query orderByKey() {
        // A second orderBy call here, whether orderByKey or orderByChild, replaces the first one,
        // while the real client throws IllegalArgumentException when orderBy calls are combined.
        return new Query(path, ORDER_KEY, null, hasStart, start, hasEnd, end);
    }

    public Query orderByChild(String childPath) {
        if (childPath == null) {
            throw new NullPointerException("Key can't be null");
        }
        Repo.validatePath(childPath);
        return new Query(path, ORDER_CHILD, Repo.join("", childPath), hasStart, start, hasEnd, end);
    }

    /**
     * Only String bounds exist in this stub, while the real client also takes double and boolean
     * bounds for startAt, endAt and equalTo.
     */
    public Query startAt(String value) {
        // Calling startAt or equalTo a second time replaces the earlier lower bound here, while
        // the real client throws IllegalArgumentException in that case, and does the same for a
        // repeated endAt.
        return new Query(path, orderBy, orderChild, true, value, hasEnd, end);
    }

    public Query endAt(String value) {
        return new Query(path, orderBy, orderChild, hasStart, start, true, value);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, orderChild, true, value, true, value);
    }

    public void keepSynced(boolean keepSynced) {
        // All data is local here: nothing to keep in sync.
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.get().register(new Repo.ValueRegistration(this, listener, true));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.get().register(new Repo.ValueRegistration(this, listener, false));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.get().register(new Repo.ChildRegistration(this, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.get().unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.get().unregister(this, listener);
    }

    // ---- evaluation against the local tree ----

    boolean isDefault() {
        return orderBy == ORDER_DEFAULT && !hasStart && !hasEnd;
    }

    String spec() {
        return path + "|" + orderBy + "|" + orderChild + "|" + hasStart + "|" + start + "|" + hasEnd + "|" + end;
    }

    /** The snapshot this query gives for the tree {@code root}. */
    DataSnapshot snapshot(Object root) {
        Object node = Repo.nodeAt(root, path);
        if (isDefault()) {
            return new DataSnapshot(getRef(), node);
        }
        Map<String, Object> kids = children(node);
        return new DataSnapshot(getRef(), kids.isEmpty() ? null : kids);
    }

    /** The children of {@code node} that pass the filter, in this query's order. */
    @SuppressWarnings("unchecked")
    LinkedHashMap<String, Object> children(Object node) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        if (!(node instanceof Map)) {
            return out;
        }
        List<Map.Entry<String, Object>> list = new ArrayList<>(((Map<String, Object>) node).entrySet());
        list.sort((a, b) -> {
            if (orderBy == ORDER_CHILD) {
                int c = compareValues(sortValue(a.getValue()), sortValue(b.getValue()));
                if (c != 0) {
                    return c;
                }
            }
            return compareKeys(a.getKey(), b.getKey());
        });
        for (Map.Entry<String, Object> e : list) {
            if (matches(e.getKey(), e.getValue())) {
                out.put(e.getKey(), e.getValue());
            }
        }
        return out;
    }

    /** True when a changed child may have changed its place in this query's order. */
    boolean sortValueChanged(Object before, Object after) {
        return orderBy == ORDER_CHILD && !Objects.equals(sortValue(before), sortValue(after));
    }

    private Object sortValue(Object child) {
        return Repo.nodeAt(child, orderChild);
    }

    private boolean matches(String key, Object value) {
        if (orderBy == ORDER_CHILD) {
            Object v = sortValue(value);
            return (!hasStart || compareValues(v, start) >= 0) && (!hasEnd || compareValues(v, end) <= 0);
        }
        return (!hasStart || compareKeys(key, String.valueOf(start)) >= 0)
                && (!hasEnd || compareKeys(key, String.valueOf(end)) <= 0);
    }

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Order of child values: missing, false, true, numbers, strings, objects. */
    static int compareValues(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (ra == 3) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        return 5;
    }
}
