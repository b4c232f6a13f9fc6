// Stand-in for Firebase Remote Config: defaults set by the app, overridden by the values that
// fetchAndActivate() reads from the flat JSON object in the file named by the system property
// "firebase.remoteconfig". Without that property or file there is nothing to fetch: the Task fails.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public class FirebaseRemoteConfig {

    static final String PROPERTY = "firebase.remoteconfig";
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();
    private String activatedFrom; // the file the activated values came from

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    // Each fetch reads the file, so there is no fetch interval to keep.
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        Map<String, String> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : defaultsMap.entrySet()) {
            if (e.getValue() != null) {
                copy.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        defaults = copy;
        return Tasks.forResult(null);
    }

    /** Reads the config file and activates its values; the result tells whether they changed. */
    public synchronized Task<Boolean> fetchAndActivate() {
        String path = System.getProperty(PROPERTY);
        if (path == null || !new File(path).isFile()) {
            return Tasks.forException(new IOException("No remote config to fetch here"
                    + (path == null ? "" : ": " + path + " not found")));
        }
        Map<String, String> fetched = new HashMap<>();
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            JSONObject json = new JSONObject(text);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = json.get(key);
                if (value != JSONObject.NULL) {
                    fetched.put(key, String.valueOf(value));
                }
            }
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
        boolean changed = !fetched.equals(currentActivated());
        activated = fetched;
        activatedFrom = path;
        return Tasks.forResult(changed);
    }

    /** The activated value, else the default, else "". */
    public synchronized String getString(String key) {
        String value = currentActivated().get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    /** Values activated from another file than the one named now belong to an earlier setup. */
    private Map<String, String> currentActivated() {
        if (!Objects.equals(activatedFrom, System.getProperty(PROPERTY))) {
            activated = new HashMap<>();
            activatedFrom = null;
        }
        return activated;
    }
}
