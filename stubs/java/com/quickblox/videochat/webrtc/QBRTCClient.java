/* Stand-in for the QuickBlox SDK's QBRTCClient (the real SDK and its server can't be had here). */
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

import java.util.List;

/** Creates call sessions; the caller is the logged-in chat user. */
public final class QBRTCClient {
    private static final QBRTCClient INSTANCE = new QBRTCClient();

    private QBRTCClient() {
    }

    /** One client per process; the in-process server needs no context. */
    public static QBRTCClient getInstance(Context context) {
        return INSTANCE;
    }

    /** A NEW session with those opponents, registered on the server. */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        QBServer server = QBServer.get();
        QBUser caller = server.chatUser();
        QBRTCSession session = new QBRTCSession(opponents, caller != null ? caller.getId() : null, type);
        server.addSession(session);
        return session;
    }
}
