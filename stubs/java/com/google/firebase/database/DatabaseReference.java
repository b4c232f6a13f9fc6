// Stand-in for the Firebase Realtime Database client: a location in the local JSON tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) {
            throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        }
        Repo.validatePath(pathString);
        return new DatabaseReference(Repo.join(path, pathString));
    }

    /** The last segment of the path, null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /** Writes a String, Number or Boolean here (the app writes Strings); null removes the node. */
    public Task<Void> setValue(Object value) {
        Repo.get().setValue(path, value);
        return Tasks.forResult(null);
    }
}
