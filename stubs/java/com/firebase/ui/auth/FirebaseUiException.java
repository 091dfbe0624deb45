/* Stand-in for FirebaseUI Auth's FirebaseUiException (the real FirebaseUI and Firebase Auth can't be reached here). */
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {
    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
