package com.im.vao.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.im.vao.R
import com.im.vao.db.QbUsersDbManager
import com.im.vao.services.CallService
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.WebRtcSessionManager
import com.quickblox.videochat.webrtc.QBRTCSession
import com.quickblox.videochat.webrtc.QBRTCTypes
import com.quickblox.videochat.webrtc.callbacks.QBRTCSessionStateCallback

/**
 * Both constants are private to this file and cannot be used outside it.
 */
private const val REQUEST_PERMISSION_SETTING = 545

private const val INCOME_CALL_FRAGMENT = "income_call_fragment"

private const val EXTRA_IS_INCOMING = "extra_is_incoming"

/**
 * Shows the current WebRTC session: an outgoing call is started here, an incoming one accepted.
 * Starting or accepting charges CALL_CHARGE VAOs. The screen closes when the session is closed.
 */
class CallActivity : BaseActivity() {
    private var session: QBRTCSession? = null
    private var isEnded = false

    private val sessionStateCallback = object : QBRTCSessionStateCallback {
        override fun onStateChanged(s: QBRTCSession?, state: QBRTCSession.QBRTCSessionState?) {
            if (state == QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_CLOSED) {
                endCall()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)

        val currentSession = WebRtcSessionManager.getCurrentSession()
        if (currentSession == null) {
            finish()
            return
        }
        session = currentSession
        val isIncoming = intent.getBooleanExtra(EXTRA_IS_INCOMING, false)

        // The other side: the caller for an incoming call, the first opponent for an outgoing one.
        val opponentId = if (isIncoming) currentSession.callerID else currentSession.opponents?.firstOrNull()
        findViewById<TextView>(R.id.callerNameTv).text =
            QbUsersDbManager.getUserFullName(opponentId) ?: "Call with user $opponentId"
        findViewById<TextView>(R.id.callTypeTv).text =
            if (currentSession.conferenceType == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO) "Video call"
            else "Audio call"
        findViewById<Button>(R.id.hangUpBtn).setOnClickListener { hangUp() }

        if (currentSession.state == QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_CLOSED) {
            endCall()
            return
        }
        currentSession.addSessionCallbacksListener(sessionStateCallback)

        // Reopening the screen for a call that is already running (or after recreation) only shows it.
        if (savedInstanceState == null && isCallToStart(currentSession, isIncoming)) {
            if (isIncoming) {
                currentSession.acceptCall(emptyMap())
            } else {
                currentSession.startCall(mapOf("name" to ownFullName()))
            }
            CallService.start(this)
            chargeCall()
        }
    }

    private fun isCallToStart(session: QBRTCSession, isIncoming: Boolean): Boolean {
        val state = session.state
        return if (isIncoming) {
            state == QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_NEW ||
                    state == QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_PENDING
        } else {
            state == QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_NEW
        }
    }

    private fun ownFullName(): String {
        return if (SharedPrefsHelper.hasQbUser()) SharedPrefsHelper.getQbUser().fullName ?: "" else ""
    }

    // A CALL_CHARGE that is missing or not a number counts as 5.
    private fun chargeCall() {
        val charge = SharedPrefsHelper.get("CALL_CHARGE", "5").toIntOrNull() ?: 5
        changeFreeVaos(-charge)
    }

    private fun hangUp() {
        val currentSession = session
        if (currentSession == null ||
            currentSession.state == QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_CLOSED
        ) {
            endCall()
            return
        }
        // The CLOSED state callback ends the screen.
        currentSession.hangUp(emptyMap())
    }

    private fun endCall() {
        if (isEnded) return
        isEnded = true
        session?.removeSessionCallbacksListener(sessionStateCallback)
        CallService.stop(this)
        // Only the session shown here is cleared; a newer call may already be current.
        if (WebRtcSessionManager.getCurrentSession() == session) {
            WebRtcSessionManager.setCurrentSession(null)
        }
        finish()
    }

    override fun onDestroy() {
        session?.removeSessionCallbacksListener(sessionStateCallback)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context, isIncoming: Boolean) {
            val intent = Intent(context, CallActivity::class.java)
            intent.putExtra(EXTRA_IS_INCOMING, isIncoming)
            // Callers may be a service or the application context.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
