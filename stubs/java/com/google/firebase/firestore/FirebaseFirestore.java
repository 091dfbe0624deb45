/* Stand-in for Cloud Firestore (the real database service can't be reached here): collections are kept in memory. */
package com.google.firebase.firestore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    /** collection path -> (document id -> data), in insertion order. */
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.collections.clear();
        }
    }

    synchronized String addDocument(String path, Map<String, Object> data) {
        Map<String, Map<String, Object>> docs = collections.get(path);
        if (docs == null) {
            collections.put(path, docs = new LinkedHashMap<>());
        }
        // Ids are 20 hex characters, while Firestore's generated ids use letters of both cases and
        // digits.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        docs.put(id, data);
        return id;
    }

    synchronized List<DocumentSnapshot> documents(String path) {
        List<DocumentSnapshot> result = new ArrayList<>();
        Map<String, Map<String, Object>> docs = collections.get(path);
        if (docs != null) {
            // Documents come back in insertion order, whereas a Firestore query without orderBy
            // returns them by document id.
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                result.add(new DocumentSnapshot(e.getKey(), e.getValue()));
            }
        }
        return result;
    }

    /** A copy of a Map, or an object's getters (getX/isX -> "x") and their values. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (data instanceof Map) {
            map.putAll((Map<String, ?>) data);
            return map;
        }
        // Only getters are read, not public fields, which Firestore's class mapping also includes.
        for (Method m : data.getClass().getMethods()) {
            String name = m.getName();
            int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
            if (prefix == 0 || name.length() == prefix || m.getParameterTypes().length != 0 || m.getDeclaringClass() == Object.class) {
                continue;
            }
            try {
                map.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), m.invoke(data));
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Can't read " + name + " of " + data.getClass().getName(), e);
            }
        }
        return map;
    }
}
