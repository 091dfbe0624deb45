/* Stand-in for FirebaseUI Auth's AuthUI (the real FirebaseUI and Firebase Auth can't be reached here): the sign-in Intent opens PhoneSignInActivity. */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import java.util.List;

public class AuthUI {
    static final String EXTRA_THEME = "com.firebase.ui.auth.EXTRA_THEME";
    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /**
     * Ignores the context and only clears the in-memory FirebaseAuth user; FirebaseUI also signs
     * out of the identity providers and Smart Lock.
     */
    public Task<Void> signOut(Context c) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    public class SignInIntentBuilder {
        private int theme;
        private boolean smartLock = true;

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLock = enabled;
            return this;
        }

        /**
         * Beyond the empty check the configs are dropped, so build always opens the phone screen.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            if (configs.isEmpty()) {
                throw new IllegalArgumentException("Must supply at least one provider");
            }
            return this;
        }

        /** The app's context comes from ActivityThread (the real one takes it from FirebaseApp). */
        public Intent build() {
            try {
                Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                return new Intent(app, PhoneSignInActivity.class).putExtra(EXTRA_THEME, theme)
                        .putExtra("com.firebase.ui.auth.EXTRA_SMART_LOCK", smartLock);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No application context available", e);
            }
        }
    }

    public static class IdpConfig {
        public static class PhoneBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
