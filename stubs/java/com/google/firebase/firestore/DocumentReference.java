/* Stand-in for Cloud Firestore's DocumentReference (the real database service can't be reached here). */
package com.google.firebase.firestore;

public class DocumentReference {
    private final String id;

    DocumentReference(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
