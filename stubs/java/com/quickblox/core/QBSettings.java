/* Stand-in for the QuickBlox SDK's QBSettings (the real SDK and its server can't be had here). */
package com.quickblox.core;

import android.content.Context;

public final class QBSettings {
    private static final QBSettings INSTANCE = new QBSettings();
    private String applicationId;
    private String authKey;
    private String authSecret;
    private String accountKey;

    public static QBSettings getInstance() {
        return INSTANCE;
    }

    public QBSettings init(Context context, String applicationId, String authKey, String authSecret) {
        this.applicationId = applicationId;
        this.authKey = authKey;
        this.authSecret = authSecret;
        return this;
    }

    public void setAccountKey(String accountKey) { this.accountKey = accountKey; }
    public String getApplicationId() { return applicationId; }
    public String getAuthKey() { return authKey; }
    public String getAuthSecret() { return authSecret; }
    public String getAccountKey() { return accountKey; }

    // The stand-in server answers 401 to every call until this holds.
    public boolean isInitialized() {
        return !isBlank(applicationId) && !isBlank(authKey) && !isBlank(authSecret);
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
