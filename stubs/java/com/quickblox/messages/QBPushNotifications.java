/* Stand-in for the QuickBlox SDK's QBPushNotifications (the real SDK and its server can't be had here). */
package com.quickblox.messages;

import com.quickblox.core.Performer;
import com.quickblox.core.server.QBServer;
import com.quickblox.messages.model.QBEvent;

public final class QBPushNotifications {
    public static Performer<QBEvent> createEvent(QBEvent event) {
        return QBServer.request(server -> server.createEvent(event));
    }
}
