/* Stand-in for the QuickBlox SDK's QBRTCConfig (the real SDK and its server can't be had here). */
package com.quickblox.videochat.webrtc;

public final class QBRTCConfig {
    private static long answerTimeInterval = 60;

    // Seconds a call rings unanswered; QBServer.reset() sets 60 again.
    public static void setAnswerTimeInterval(long seconds) {
        answerTimeInterval = seconds;
    }

    public static long getAnswerTimeInterval() {
        return answerTimeInterval;
    }
}
