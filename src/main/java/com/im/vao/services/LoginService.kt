/*
 * Keeps the app's user logged in to the QuickBlox chat service. start passes the user in the
 * intent; onStartCommand logs in unless the chat is already logged in or a login is running, and a
 * successful login subscribes the device to pushes. logout ends the chat session if one is open
 * and stops the service.
 */
package com.im.vao.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import com.im.vao.DEFAULT_USER_PASSWORD
import com.quickblox.chat.QBChatService
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.messages.services.SubscribeService
import com.quickblox.users.model.QBUser

private const val EXTRA_QB_USER = "qb_user"

/**
 * Logs the given user into the chat service (calls need it) and subscribes to pushes once logged
 * in.
 */
class LoginService : Service() {

    private val TAG = LoginService::class.java.simpleName
    private var isLoggingIn = false

    override fun onBind(intent: Intent?): IBinder? = null

    @Suppress("DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, a missing extra or an extra that is not a QBUser leads to no login.
        val qbUser = intent?.getSerializableExtra(EXTRA_QB_USER) as? QBUser
        if (qbUser != null) {
            loginToChat(qbUser)
        }
        // If the process is killed, the system restarts the service with the last intent, so the
        // login is tried again with the same user.
        return START_REDELIVER_INTENT
    }

    private fun loginToChat(qbUser: QBUser) {
        val chatService = QBChatService.getInstance()
        if (chatService.isLoggedIn || isLoggingIn) {
            return
        }
        // Users are created with the default password, and users read back from the server carry
        // none.
        if (qbUser.password.isNullOrEmpty()) {
            qbUser.password = DEFAULT_USER_PASSWORD
        }
        // isLoggingIn blocks a second login while the first is pending; both callbacks clear it,
        // so a later start can retry after a failure.
        isLoggingIn = true
        chatService.login(qbUser, object : QBEntityCallback<Void> {
            override fun onSuccess(result: Void?, params: Bundle?) {
                isLoggingIn = false
                Log.d(TAG, "Chat login done for ${qbUser.id}")
                SubscribeService.subscribeToPushes(this@LoginService, false)
            }

            override fun onError(e: QBResponseException?) {
                isLoggingIn = false
                Log.e(TAG, "Chat login failed: ${e?.message}")
            }
        })
    }

    companion object {
        fun start(context: Context, qbUser: QBUser) {
            val intent = Intent(context, LoginService::class.java)
            intent.putExtra(EXTRA_QB_USER, qbUser)
            context.startService(intent)
        }

        /**
         * The chat logout runs asynchronously, so the service may stop before it finishes;
         * stopService runs even when the chat was not logged in.
         */
        fun logout(context: Context) {
            val chatService = QBChatService.getInstance()
            if (chatService.isLoggedIn) {
                chatService.logout(object : QBEntityCallback<Void> {
                    override fun onSuccess(result: Void?, params: Bundle?) {
                        Log.d("LoginService", "Chat logout done")
                    }

                    override fun onError(e: QBResponseException?) {
                        Log.e("LoginService", "Chat logout failed: ${e?.message}")
                    }
                })
            }
            context.stopService(Intent(context, LoginService::class.java))
        }
    }
}
