/* Stand-in for the QuickBlox SDK's QBRTCClient (the real SDK and its server can't be had here). */
package com.quickblox.videochat.webrtc;

import android.content.Context;

import com.quickblox.core.server.QBServer;
import com.quickblox.users.model.QBUser;

import java.util.List;

public final class QBRTCClient {
    private static final QBRTCClient INSTANCE = new QBRTCClient();

    public static QBRTCClient getInstance(Context context) {
        return INSTANCE;
    }

    /** A NEW session; the caller is the logged-in chat user. */
    public QBRTCSession createNewSessionWithOpponents(List<Integer> opponents, QBRTCTypes.QBConferenceType type) {
        QBUser caller = QBServer.get().chatUser();
        return new QBRTCSession(opponents, caller != null ? caller.getId() : null, type);
    }
}
