/* Stand-in for Firebase Remote Config's client (the real service can't be reached here): fetches from RemoteConfigServer. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    /** Values the app reads (after activation). */
    private final Map<String, String> active = new HashMap<>();
    /** Values fetched but not yet activated; null when there is nothing new. */
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings s) {
        settings = s;
        return Tasks.forResult(null);
    }

    /** Fetches the server values and activates them; the result is true when the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        if (RemoteConfigServer.isFailing()) {
            return Tasks.forException(new IOException("Remote Config fetch failed: the service can't be reached"));
        }
        Map<String, String> server = new HashMap<>(RemoteConfigServer.values());
        synchronized (this) {
            fetched = server;
        }
        return activate();
    }

    /** Makes the last fetched values active; the result is true when that changed them. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return Tasks.forResult(changed);
    }

    /** The active value, or "" when the key is absent. */
    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    /** True for "1", "true", "t", "yes", "y" or "on" (any case); false otherwise or when absent. */
    public boolean getBoolean(String key) {
        String value = getString(key).trim().toLowerCase(Locale.ROOT);
        return value.equals("1") || value.equals("true") || value.equals("t")
                || value.equals("yes") || value.equals("y") || value.equals("on");
    }

    synchronized void clear() {
        active.clear();
        fetched = null;
        settings = new FirebaseRemoteConfigSettings.Builder().build();
    }
}
