/* Stand-in for the QuickBlox SDK's QBSettings (the real SDK and its server can't be had here). */
package com.quickblox.core;

import android.content.Context;

/** Application credentials; the stand-in server refuses every call (401) until they are set. */
public final class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();

    private volatile String applicationId;
    private volatile String authKey;
    private volatile String authSecret;
    private volatile String accountKey;

    private QBSettings() {
    }

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    /** The context is not needed by the in-process server; only the credentials are kept. */
    public QBSettings init(Context context, String applicationId, String authKey, String authSecret) {
        this.applicationId = applicationId;
        this.authKey = authKey;
        this.authSecret = authSecret;
        return this;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    public String getAccountKey() {
        return accountKey;
    }

    /** True once init(...) was given a non-blank application id, auth key and auth secret. */
    public boolean isInitialized() {
        return !isBlank(applicationId) && !isBlank(authKey) && !isBlank(authSecret);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
