/* Stand-in for FirebaseUI Auth's AuthUI (the real FirebaseUI and Firebase Auth can't be reached here): the sign-in Intent opens PhoneSignInActivity. */
package com.firebase.ui.auth;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    static final String PHONE_PROVIDER = "phone";
    static final String EXTRA_THEME = "com.firebase.ui.auth.EXTRA_THEME";
    static final String EXTRA_SMART_LOCK = "com.firebase.ui.auth.EXTRA_SMART_LOCK";
    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.EXTRA_PROVIDERS";

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Signs the current user out of Firebase Auth. */
    public Task<Void> signOut(Context c) {
        FirebaseAuth.getInstance().signOut();
        return Tasks.forResult(null);
    }

    /** The running application, as the real FirebaseUI takes it from FirebaseApp. */
    private static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof Context) {
                return (Context) app;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application context available", e);
        }
        throw new IllegalStateException("No application context available");
    }

    public class SignInIntentBuilder {
        private int theme;
        private boolean smartLockEnabled = true;
        private final ArrayList<String> providers = new ArrayList<>();

        SignInIntentBuilder() {
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            this.smartLockEnabled = enabled;
            return this;
        }

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            providers.clear();
            for (IdpConfig config : configs) {
                if (providers.contains(config.getProviderId())) {
                    throw new IllegalArgumentException("Each provider can only be set once: " + config.getProviderId());
                }
                providers.add(config.getProviderId());
            }
            return this;
        }

        public Intent build() {
            return new Intent(applicationContext(), PhoneSignInActivity.class)
                    .putExtra(EXTRA_THEME, theme)
                    .putExtra(EXTRA_SMART_LOCK, smartLockEnabled)
                    .putStringArrayListExtra(EXTRA_PROVIDERS, new ArrayList<>(providers));
        }
    }

    public static class IdpConfig {
        private final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }

        public static class PhoneBuilder {
            public PhoneBuilder() {
            }

            public IdpConfig build() {
                return new IdpConfig(PHONE_PROVIDER);
            }
        }
    }
}
