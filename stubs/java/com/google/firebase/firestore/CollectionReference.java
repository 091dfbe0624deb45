/* Stand-in for Cloud Firestore's CollectionReference (the real database service can't be reached here). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CollectionReference {
    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * The task is complete on return, while Firestore's add task waits for the write.
     */
    public Task<DocumentReference> add(Object data) {
        try {
            return Tasks.forResult(new DocumentReference(firestore.addDocument(path, FirebaseFirestore.toMap(data))));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(firestore.documents(path)));
    }
}
