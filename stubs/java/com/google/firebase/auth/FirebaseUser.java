/* Stand-in for Firebase Auth's FirebaseUser (the real Auth service can't be reached here). */
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {
    private final String uid, phoneNumber, email, displayName;
    private final Uri photoUrl;

    /**
     * Public here, whereas in Firebase Auth FirebaseUser is abstract and cannot be built directly.
     */
    public FirebaseUser(String uid, String phoneNumber, String email, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
