/* Stand-in for the QuickBlox SDK's QBRTCTypes (the real SDK and its server can't be had here). */
package com.quickblox.videochat.webrtc;

public final class QBRTCTypes {
    public enum QBConferenceType {
        QB_CONFERENCE_TYPE_VIDEO, QB_CONFERENCE_TYPE_AUDIO
    }
}
