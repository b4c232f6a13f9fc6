// Stand-in for the Firebase Realtime Database client's engine: one JSON tree kept in the file that
// the system property "firebase.database" names (in memory without it), written back whole on each
// write, plus the registered listeners, called later on the main thread as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class Repo {

    static final String PROPERTY = "firebase.database";
    private static final String TAG = "FirebaseDatabase";
    private static final Repo INSTANCE = new Repo();

    private boolean loaded;
    private String source;   // file in use, null = in memory only
    private String stamp;    // modification time and length of that file when last read or written
    private Object root;     // never changed in place: each write copies the maps along its path
    private final List<Registration> registrations = new ArrayList<>();

    static Repo get() {
        return INSTANCE;
    }

    synchronized Object root() {
        sync();
        return root;
    }

    synchronized void register(Registration r) {
        sync();
        registrations.add(r);
        post(() -> {
            if (r.active) {
                r.initial();
            }
        });
    }

    synchronized void unregister(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(query.path)
                    && (query.isDefault() || r.query.spec().equals(query.spec()))) {
                r.active = false;
                it.remove();
            }
        }
    }

    synchronized void setValue(String path, Object value) {
        sync();
        // A Map, List or bean passed to setValue makes normalize throw a DatabaseException here,
        // while the real client stores such values as child nodes.
        Object node = normalize(value);
        root = put(root, segments(path), 0, node);
        save();
        for (Registration r : registrations) {
            String q = r.query.path;
            if (isPrefix(path, q) || isPrefix(q, path)) {
                postUpdate(r);
            }
        }
    }

    // ---- the file ----

    /** Reads the file again when the property names another file, or the file changed outside. */
    private void sync() {
        String wanted = System.getProperty(PROPERTY);
        if (!loaded || !Objects.equals(wanted, source)) {
            // Switching to another file drops every listener without calling onCancelled, while
            // the real client ends a listener only through removeEventListener or onCancelled.
            for (Registration r : registrations) {
                r.active = false;
            }
            registrations.clear();
            loaded = true;
            source = wanted;
            root = read();
        } else if (source != null && !stampOf(new File(source)).equals(stamp)) {
            root = read();
            for (Registration r : registrations) {
                postUpdate(r);
            }
        }
    }

    private Object read() {
        if (source == null) {
            return null;
        }
        File file = new File(source);
        stamp = stampOf(file);
        if (!file.exists()) {
            return null;
        }
        try {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? null : normalize(new JSONObject(text));
        } catch (IOException | JSONException e) {
            throw new DatabaseException("Cannot read the database file " + source, e);
        }
    }

    private void save() {
        if (source == null) {
            return;
        }
        File file = new File(source);
        try {
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            String json = root == null ? "{}" : toJson(root).toString(2);
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Cannot write the database file " + source, e);
        }
        stamp = stampOf(file);
    }

    private static String stampOf(File file) {
        return file.exists() ? file.lastModified() + ":" + file.length() : "missing";
    }

    @SuppressWarnings("unchecked")
    private static JSONObject toJson(Object map) throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) map).entrySet()) {
            json.put(e.getKey(), e.getValue() instanceof Map ? toJson(e.getValue()) : e.getValue());
        }
        return json;
    }

    /** Turns written leaves and parsed JSON into the tree's form: LinkedHashMap / String / Number / Boolean, no empty maps. */
    static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number) {
            // Numbers are kept as given, so an Integer written or parsed here comes back from
            // getValue as an Integer, while the real client gives Long for whole numbers.
            return value;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        if (value instanceof JSONObject) {
            JSONObject json = (JSONObject) value;
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                putChild(out, key, normalize(json.opt(key)));
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                putChild(out, String.valueOf(i), normalize(array.opt(i)));
            }
        } else {
            throw new DatabaseException("Cannot store a value of type " + value.getClass().getName());
        }
        return out.isEmpty() ? null : out;
    }

    private static void putChild(Map<String, Object> map, String key, Object child) {
        if (child != null) {
            map.put(key, child);
        }
    }

    /** Copy of {@code node} with {@code value} at the path; the maps along the path are new. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) {
            return value;
        }
        if (!(node instanceof Map)) {
            if (value == null) {
                return node;
            }
            node = null;
        }
        Map<String, Object> copy = node == null
                ? new LinkedHashMap<>() : new LinkedHashMap<>((Map<String, Object>) node);
        Object child = put(copy.get(segs[i]), segs, i + 1, value);
        if (child == null) {
            copy.remove(segs[i]);
        } else {
            copy.put(segs[i], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    // ---- paths ----

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Appends a child path, dropping empty segments ("a//b/" is "a/b"). */
    static String join(String parent, String child) {
        StringBuilder sb = new StringBuilder(parent);
        for (String seg : child.split("/")) {
            if (!seg.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append('/');
                }
                sb.append(seg);
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    static Object nodeAt(Object node, String path) {
        for (String seg : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(seg);
        }
        return node;
    }

    static void validatePath(String path) {
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
        }
    }

    private static boolean isPrefix(String prefix, String path) {
        return prefix.isEmpty() || path.equals(prefix) || path.startsWith(prefix + "/");
    }

    // ---- listeners ----

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static void postUpdate(Registration r) {
        post(() -> {
            if (r.active) {
                r.update();
            }
        });
    }

    abstract static class Registration {
        final Query query;
        final Object listener;
        volatile boolean active = true;
        boolean primed;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /** First delivery, on the main thread. */
        abstract void initial();

        /** Delivery after a write that touched the query's path, on the main thread. */
        abstract void update();
    }

    static final class ValueRegistration extends Registration {
        private final boolean single;
        private Object last;

        ValueRegistration(Query query, ValueEventListener listener, boolean single) {
            super(query, listener);
            this.single = single;
        }

        @Override
        void initial() {
            DataSnapshot snapshot = query.snapshot(get().root());
            last = snapshot.getValue();
            primed = true;
            if (single) {
                get().unregister(query, listener);
                active = false;
            }
            ((ValueEventListener) listener).onDataChange(snapshot);
        }

        @Override
        void update() {
            if (!primed) {
                return; // the first delivery has not run yet and will show the current data
            }
            DataSnapshot snapshot = query.snapshot(get().root());
            Object now = snapshot.getValue();
            if (Objects.equals(now, last)) {
                return;
            }
            last = now;
            ((ValueEventListener) listener).onDataChange(snapshot);
        }
    }

    static final class ChildRegistration extends Registration {
        private LinkedHashMap<String, Object> seen;

        ChildRegistration(Query query, ChildEventListener listener) {
            super(query, listener);
        }

        private LinkedHashMap<String, Object> current() {
            return query.children(nodeAt(get().root(), query.path));
        }

        private DataSnapshot snapshot(String key, Object value) {
            return new DataSnapshot(new DatabaseReference(join(query.path, key)), value);
        }

        @Override
        void initial() {
            seen = current();
            primed = true;
            ChildEventListener l = (ChildEventListener) listener;
            String prev = null;
            for (Map.Entry<String, Object> e : seen.entrySet()) {
                if (!active) {
                    return;
                }
                l.onChildAdded(snapshot(e.getKey(), e.getValue()), prev);
                prev = e.getKey();
            }
        }

        @Override
        void update() {
            if (!primed) {
                return;
            }
            LinkedHashMap<String, Object> old = seen;
            LinkedHashMap<String, Object> now = current();
            seen = now;
            ChildEventListener l = (ChildEventListener) listener;
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    if (!active) {
                        return;
                    }
                    l.onChildRemoved(snapshot(e.getKey(), e.getValue()));
                }
            }
            String prev = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                if (!active) {
                    return;
                }
                Object before = old.get(e.getKey());
                DataSnapshot snapshot = snapshot(e.getKey(), e.getValue());
                if (before == null) {
                    l.onChildAdded(snapshot, prev);
                } else if (!before.equals(e.getValue())) {
                    // Each changed child gets onChildChanged and then onChildMoved right away, in
                    // query order among the additions, while the real client sends all removals,
                    // then all additions, then all moves, then all changes.
                    l.onChildChanged(snapshot, prev);
                    if (query.sortValueChanged(before, e.getValue()) && active) {
                        l.onChildMoved(snapshot, prev);
                    }
                }
                prev = e.getKey();
            }
        }
    }
}
