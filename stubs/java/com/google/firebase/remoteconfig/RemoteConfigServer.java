/* Stand-in for the Firebase Remote Config backend (the real service can't be reached here): values come from the classpath resource /remote_config.json. */
package com.google.firebase.remoteconfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteConfigServer {
    private static final String RESOURCE = "/remote_config.json";

    private static Map<String, String> values;
    private static boolean failing;

    private RemoteConfigServer() {
    }

    /** The server's current values (a live map: tests may change entries). Loaded from /remote_config.json on first use. */
    public static synchronized Map<String, String> values() {
        if (values == null) {
            values = load();
        }
        return values;
    }

    /** While failing, every fetch fails as if the service could not be reached. */
    public static synchronized void setFailing(boolean fail) {
        failing = fail;
    }

    static synchronized boolean isFailing() {
        return failing;
    }

    /** Reloads the values from the data file, stops failing and forgets what the client had fetched and activated. */
    public static synchronized void reset() {
        values = null;
        failing = false;
        FirebaseRemoteConfig.getInstance().clear();
    }

    private static Map<String, String> load() {
        InputStream in = RemoteConfigServer.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException("Classpath resource " + RESOURCE + " is missing");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            Map<String, String> result = new LinkedHashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, json.getString(key));
            }
            return result;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read " + RESOURCE, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // the data is already read
            }
        }
    }
}
