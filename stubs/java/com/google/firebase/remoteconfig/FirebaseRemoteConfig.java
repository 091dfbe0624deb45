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
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings s) {
        settings = s;
        return Tasks.forResult(null);
    }

    /**
     * The settings, including the minimum fetch interval Firebase applies, are ignored here, and a
     * failure gives an IOException rather than a FirebaseRemoteConfigException.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        if (RemoteConfigServer.isFailing()) {
            return Tasks.forException(new IOException("Remote Config fetch failed: the service can't be reached"));
        }
        fetched = new HashMap<>(RemoteConfigServer.values());
        return activate();
    }

    /** True when activating changed the active values. */
    public synchronized Task<Boolean> activate() {
        boolean changed = fetched != null && !fetched.equals(active);
        if (fetched != null) {
            active.clear();
            active.putAll(fetched);
            fetched = null;
        }
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return getString(key).trim().toLowerCase(Locale.ROOT).matches("1|true|t|yes|y|on");
    }

    synchronized void clear() {
        active.clear();
        fetched = null;
        settings = null;
    }
}
