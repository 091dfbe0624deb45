/* Stand-in for the Facebook SDK's initialisation (the real SDK and Facebook's servers can't be reached here). */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }
}
