/* Stand-in for the Firebase Remote Config backend (the real service can't be reached here): values come from the classpath resource /remote_config.json. */
package com.google.firebase.remoteconfig;

import org.json.JSONException;
import org.json.JSONObject;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

public final class RemoteConfigServer {
    private static Map<String, String> values;
    private static boolean failing;

    /** Live map, loaded on first use; tests may change entries. */
    public static synchronized Map<String, String> values() {
        if (values == null) {
            Map<String, String> map = new LinkedHashMap<>();
            InputStream in = RemoteConfigServer.class.getResourceAsStream("/remote_config.json");
            try (Scanner s = new Scanner(in, "UTF-8")) {
                JSONObject json = new JSONObject(s.useDelimiter("\\A").next());
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, json.getString(key));
                }
                values = map;
            } catch (JSONException | RuntimeException e) {
                throw new IllegalStateException("Can't read classpath resource /remote_config.json", e);
            }
        }
        return values;
    }

    public static synchronized void setFailing(boolean fail) {
        failing = fail;
    }

    static synchronized boolean isFailing() {
        return failing;
    }

    public static synchronized void reset() {
        values = null;
        failing = false;
        FirebaseRemoteConfig.getInstance().clear();
    }
}
