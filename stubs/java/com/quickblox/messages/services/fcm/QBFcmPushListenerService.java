/* Stand-in for the QuickBlox SDK's QBFcmPushListenerService (the real SDK and its server can't be had here). */
package com.quickblox.messages.services.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quickblox.messages.services.SubscribeService;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class QBFcmPushListenerService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(@Nullable RemoteMessage remoteMessage) {
        if (remoteMessage == null) return;
        Map<Object, Object> data = new HashMap<>(remoteMessage.getData());
        sendPushMessage(data, remoteMessage.getFrom(), (String) data.get("message"));
    }

    /** Hook for subclasses. */
    protected void sendPushMessage(Map<Object, Object> data, String from, String message) {
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Renewing here records only a user id; unlike the SDK, no device token is registered.
        SubscribeService.subscribeToPushes(this, true);
    }
}
