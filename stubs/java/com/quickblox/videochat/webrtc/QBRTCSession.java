/* Stand-in for the QuickBlox SDK's QBRTCSession (the real SDK and its server can't be had here). */
package com.quickblox.videochat.webrtc;

import com.quickblox.core.server.QBServer;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionStateCallback;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.quickblox.videochat.webrtc.QBRTCSession.QBRTCSessionState.*;

public class QBRTCSession {
    /**
     * Four states only, where the SDK's enum also has in-between states such as connecting and
     * going-to-close.
     */
    public enum QBRTCSessionState {
        QB_RTC_SESSION_NEW, QB_RTC_SESSION_PENDING, QB_RTC_SESSION_CONNECTED, QB_RTC_SESSION_CLOSED
    }

    private final String sessionId = UUID.randomUUID().toString();
    private final List<Integer> opponents;
    private final Integer callerId;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private final CopyOnWriteArrayList<QBRTCSessionStateCallback> listeners = new CopyOnWriteArrayList<>();
    private QBRTCSessionState state = QB_RTC_SESSION_NEW;

    QBRTCSession(List<Integer> opponents, Integer callerId, QBRTCTypes.QBConferenceType conferenceType) {
        this.opponents = new ArrayList<>(opponents);
        this.callerId = callerId;
        this.conferenceType = conferenceType;
    }

    public String getSessionID() { return sessionId; }
    public List<Integer> getOpponents() { return opponents; }
    public Integer getCallerID() { return callerId; }
    public QBRTCTypes.QBConferenceType getConferenceType() { return conferenceType; }
    public synchronized QBRTCSessionState getState() { return state; }

    // Closes the call if it still rings after QBRTCConfig's answer time.
    public void startCall(Map<String, String> userInfo) {
        // This only changes state and schedules the timeout, whereas the SDK's startCall also
        // sends the call to the opponents and sets up WebRTC connections.
        if (moveTo(QB_RTC_SESSION_PENDING, QB_RTC_SESSION_NEW)) {
            QBServer.get().postDelayed(() -> moveTo(QB_RTC_SESSION_CLOSED, QB_RTC_SESSION_PENDING),
                    QBRTCConfig.getAnswerTimeInterval() * 1000L);
        }
    }

    public void acceptCall(Map<String, String> userInfo) {
        moveTo(QB_RTC_SESSION_CONNECTED, QB_RTC_SESSION_PENDING);
    }

    public void rejectCall(Map<String, String> userInfo) {
        moveTo(QB_RTC_SESSION_CLOSED, QB_RTC_SESSION_NEW, QB_RTC_SESSION_PENDING);
    }

    public void hangUp(Map<String, String> userInfo) {
        moveTo(QB_RTC_SESSION_CLOSED, QB_RTC_SESSION_NEW, QB_RTC_SESSION_PENDING, QB_RTC_SESSION_CONNECTED);
    }

    public void addSessionCallbacksListener(QBRTCSessionStateCallback listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeSessionCallbacksListener(QBRTCSessionStateCallback listener) {
        listeners.remove(listener);
    }

    // Moves to the state when in one of the given ones; listeners hear of it on the main looper.
    private boolean moveTo(QBRTCSessionState to, QBRTCSessionState... from) {
        synchronized (this) {
            if (!Arrays.asList(from).contains(state)) return false;
            state = to;
        }
        QBServer.get().post(() -> {
            for (QBRTCSessionStateCallback listener : listeners) listener.onStateChanged(this, to);
        });
        return true;
    }
}
