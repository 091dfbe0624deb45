/* Stand-in for FirebaseUI Auth's IdpResponse (the real FirebaseUI and Firebase Auth can't be reached here): the sign-in result carried in the result Intent. */
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    static final String EXTRA_RESPONSE = "com.firebase.ui.auth.EXTRA_IDP_RESPONSE";
    static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.EXTRA_ERROR_CODE";
    static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.EXTRA_ERROR_MESSAGE";

    private final FirebaseUiException error;

    IdpResponse(FirebaseUiException error) {
        this.error = error;
    }

    /** The response in a sign-in result Intent, or null when there is none (e.g. the user backed out). */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.getBooleanExtra(EXTRA_RESPONSE, false)) {
            return null;
        }
        if (data.hasExtra(EXTRA_ERROR_CODE)) {
            return new IdpResponse(new FirebaseUiException(
                    data.getIntExtra(EXTRA_ERROR_CODE, 0), data.getStringExtra(EXTRA_ERROR_MESSAGE)));
        }
        return new IdpResponse(null);
    }

    /** Null on success. */
    public FirebaseUiException getError() {
        return error;
    }

    Intent toIntent() {
        Intent data = new Intent().putExtra(EXTRA_RESPONSE, true);
        if (error != null) {
            data.putExtra(EXTRA_ERROR_CODE, error.getErrorCode());
            data.putExtra(EXTRA_ERROR_MESSAGE, error.getMessage());
        }
        return data;
    }
}
