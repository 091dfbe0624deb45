/* Stand-in for the QuickBlox SDK's SubscribeService (the real SDK and its server can't be had here). */
package com.quickblox.messages.services;

import android.content.Context;
import android.util.Log;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;

/**
 * Push subscription of this device for the signed-in user. Works in the background like the SDK's
 * service: the change happens on the main looper and failures are only logged.
 */
public final class SubscribeService {
    private static final String TAG = "SubscribeService";

    private SubscribeService() {
    }

    public static void subscribeToPushes(Context context, final boolean renew) {
        final QBServer server = QBServer.get();
        server.post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean subscribed = server.execute(s -> s.subscribe(renew));
                    if (!subscribed) {
                        Log.w(TAG, "Not subscribed to pushes: no user is signed in");
                    }
                } catch (QBResponseException e) {
                    Log.w(TAG, "Not subscribed to pushes: " + e.getMessage());
                }
            }
        });
    }

    public static void unSubscribeFromPushes(Context context) {
        final QBServer server = QBServer.get();
        server.post(new Runnable() {
            @Override
            public void run() {
                try {
                    server.execute(s -> {
                        s.unsubscribe();
                        return null;
                    });
                } catch (QBResponseException e) {
                    Log.w(TAG, "Not unsubscribed from pushes: " + e.getMessage());
                }
            }
        });
    }
}
