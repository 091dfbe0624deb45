/* Stand-in for the QuickBlox SDK's QBRTCConfig (the real SDK and its server can't be had here). */
package com.quickblox.videochat.webrtc;

import com.quickblox.core.server.QBServer;

/** Call settings; kept in QBServer so that QBServer.reset() restores the defaults. */
public final class QBRTCConfig {
    private QBRTCConfig() {
    }

    /** How long (seconds) a started call rings before it closes unanswered. */
    public static void setAnswerTimeInterval(long seconds) {
        QBServer.get().setAnswerTimeIntervalSeconds(seconds);
    }

    /** Default 60 seconds. */
    public static long getAnswerTimeInterval() {
        return QBServer.get().answerTimeIntervalSeconds();
    }
}
