/* Stand-in for Firebase Auth (the real Auth service can't be reached here): the signed-in user is kept in memory. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null when signed out. */
    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Makes the given user the signed-in user (used by the stand-in sign-in screen). */
    public Task<Void> updateCurrentUser(FirebaseUser user) {
        if (user == null) {
            return Tasks.forException(new IllegalArgumentException("user must not be null"));
        }
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Signs out; for tests. */
    public static void reset() {
        INSTANCE.signOut();
    }
}
