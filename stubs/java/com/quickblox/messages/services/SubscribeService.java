/* Stand-in for the QuickBlox SDK's SubscribeService (the real SDK and its server can't be had here). */
package com.quickblox.messages.services;

import android.content.Context;
import android.util.Log;

import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.QBServer;

public final class SubscribeService {
    public static void subscribeToPushes(Context context, boolean renew) {
        run(QBServer::subscribe);
    }

    public static void unSubscribeFromPushes(Context context) {
        run(QBServer::unsubscribe);
    }

    // Like the SDK's service: works in the background (on the main looper) and only logs failures.
    private static void run(QBServer.Call<Void> call) {
        QBServer server = QBServer.get();
        server.post(() -> {
            try {
                server.execute(call);
            } catch (QBResponseException e) {
                Log.w("SubscribeService", e.getMessage());
            }
        });
    }
}
