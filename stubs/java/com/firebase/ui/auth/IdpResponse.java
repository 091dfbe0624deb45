/* Stand-in for FirebaseUI Auth's IdpResponse (the real FirebaseUI and Firebase Auth can't be reached here): the sign-in result carried in the result Intent. */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_ERROR = "com.firebase.ui.auth.EXTRA_ERROR";
    private final FirebaseUiException error;

    IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** Null when there is no result data (the user backed out). */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : new IdpResponse((FirebaseUiException) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** Null on success. */
    public FirebaseUiException getError() {
        return error;
    }
}
