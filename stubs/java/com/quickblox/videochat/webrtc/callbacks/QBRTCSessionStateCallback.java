/* Stand-in for the QuickBlox SDK's QBRTCSessionStateCallback (the real SDK and its server can't be had here). */
package com.quickblox.videochat.webrtc.callbacks;

import com.quickblox.videochat.webrtc.QBRTCSession;

public interface QBRTCSessionStateCallback {
    void onStateChanged(QBRTCSession session, QBRTCSession.QBRTCSessionState state);
}
