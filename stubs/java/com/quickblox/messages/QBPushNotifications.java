/* Stand-in for the QuickBlox SDK's QBPushNotifications (the real SDK and its server can't be had here). */
package com.quickblox.messages;

import com.quickblox.core.Performer;
import com.quickblox.core.server.QBServer;
import com.quickblox.messages.model.QBEvent;

/** Push notification requests to the in-process server. */
public final class QBPushNotifications {
    private QBPushNotifications() {
    }

    /** Stores the event on the server (see QBServer.events()) and returns a copy. */
    public static Performer<QBEvent> createEvent(final QBEvent event) {
        return QBServer.request(server -> server.createEvent(event));
    }
}
