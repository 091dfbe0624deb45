/* Stand-in for the Facebook SDK's initialisation (the real SDK and Facebook's servers can't be reached here). */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    /** Remembers the application context; the SDK counts as initialised from then on. */
    public static synchronized void sdkInitialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }

    /** Forgets the initialisation; for tests. */
    public static synchronized void reset() {
        applicationContext = null;
    }
}
