/* Stand-in for Cloud Firestore's DocumentSnapshot (the real database service can't be reached here). */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    /** A copy: changing it doesn't change the stored document. */
    public Map<String, Object> getData() {
        return new HashMap<>(data);
    }
}
