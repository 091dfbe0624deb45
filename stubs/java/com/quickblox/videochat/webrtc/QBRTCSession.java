/* Stand-in for the QuickBlox SDK's QBRTCSession (the real SDK and its server can't be had here). */
package com.quickblox.videochat.webrtc;

import com.quickblox.core.server.QBServer;
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionStateCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A call: NEW, then PENDING (ringing) after startCall, CONNECTED after acceptCall, CLOSED after
 * hangUp/rejectCall or when nobody answers within QBRTCConfig's answer time. Other calls are
 * ignored. Listeners get every change on the main looper.
 */
public class QBRTCSession {

    public enum QBRTCSessionState {
        QB_RTC_SESSION_NEW, QB_RTC_SESSION_PENDING, QB_RTC_SESSION_CONNECTED, QB_RTC_SESSION_CLOSED
    }

    private final String sessionId = UUID.randomUUID().toString();
    private final List<Integer> opponents;
    private final Integer callerId;
    private final QBRTCTypes.QBConferenceType conferenceType;
    private final List<QBRTCSessionStateCallback> listeners = new CopyOnWriteArrayList<QBRTCSessionStateCallback>();
    private QBRTCSessionState state = QBRTCSessionState.QB_RTC_SESSION_NEW;

    QBRTCSession(List<Integer> opponents, Integer callerId, QBRTCTypes.QBConferenceType conferenceType) {
        this.opponents = opponents == null ? Collections.<Integer>emptyList()
                : Collections.unmodifiableList(new ArrayList<Integer>(opponents));
        this.callerId = callerId;
        this.conferenceType = conferenceType;
    }

    public String getSessionID() {
        return sessionId;
    }

    public List<Integer> getOpponents() {
        return opponents;
    }

    public Integer getCallerID() {
        return callerId;
    }

    public QBRTCTypes.QBConferenceType getConferenceType() {
        return conferenceType;
    }

    public synchronized QBRTCSessionState getState() {
        return state;
    }

    /** Rings the opponents; closes the call if it is still ringing after the answer time. */
    public void startCall(Map<String, String> userInfo) {
        if (moveTo(EnumSet.of(QBRTCSessionState.QB_RTC_SESSION_NEW), QBRTCSessionState.QB_RTC_SESSION_PENDING)) {
            long answerMillis = QBRTCConfig.getAnswerTimeInterval() * 1000L;
            QBServer.get().postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveTo(EnumSet.of(QBRTCSessionState.QB_RTC_SESSION_PENDING), QBRTCSessionState.QB_RTC_SESSION_CLOSED);
                }
            }, answerMillis);
        }
    }

    public void acceptCall(Map<String, String> userInfo) {
        moveTo(EnumSet.of(QBRTCSessionState.QB_RTC_SESSION_PENDING), QBRTCSessionState.QB_RTC_SESSION_CONNECTED);
    }

    public void rejectCall(Map<String, String> userInfo) {
        moveTo(EnumSet.of(QBRTCSessionState.QB_RTC_SESSION_NEW, QBRTCSessionState.QB_RTC_SESSION_PENDING),
                QBRTCSessionState.QB_RTC_SESSION_CLOSED);
    }

    public void hangUp(Map<String, String> userInfo) {
        moveTo(EnumSet.complementOf(EnumSet.of(QBRTCSessionState.QB_RTC_SESSION_CLOSED)),
                QBRTCSessionState.QB_RTC_SESSION_CLOSED);
    }

    public void addSessionCallbacksListener(QBRTCSessionStateCallback listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionCallbacksListener(QBRTCSessionStateCallback listener) {
        listeners.remove(listener);
    }

    private boolean moveTo(Set<QBRTCSessionState> from, final QBRTCSessionState to) {
        synchronized (this) {
            if (!from.contains(state)) {
                return false;
            }
            state = to;
        }
        QBServer.get().post(new Runnable() {
            @Override
            public void run() {
                for (QBRTCSessionStateCallback listener : listeners) {
                    listener.onStateChanged(QBRTCSession.this, to);
                }
            }
        });
        return true;
    }
}
