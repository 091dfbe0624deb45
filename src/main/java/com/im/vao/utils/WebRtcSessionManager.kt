package com.im.vao.utils

import com.quickblox.videochat.webrtc.QBRTCSession

/**
 * Holds the call session between the screen that creates it and the call screen.
 */
object WebRtcSessionManager {
    private var session: QBRTCSession? = null

    fun getCurrentSession(): QBRTCSession? {
        return session
    }

    fun setCurrentSession(s: QBRTCSession?) {
        session = s
    }
}
