/* Stand-in for Cloud Firestore's CollectionReference (the real database service can't be reached here). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /** Adds a document with a generated id; data is a Map or an object read through its getters. */
    public Task<DocumentReference> add(Object data) {
        Map<String, Object> map;
        try {
            map = DataConverter.toMap(data);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new DocumentReference(firestore.addDocument(path, map)));
    }

    /** All documents of the collection, oldest first. */
    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(firestore.documents(path)));
    }
}
