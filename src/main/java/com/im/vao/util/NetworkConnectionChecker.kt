/*
 * Watches connectivity broadcasts for the application and gives the current connected state to
 * every registered listener. The receiver is registered on the first registerListener call and
 * this class never unregisters it. Each broadcast triggers a fresh isConnectedNow check instead of
 * reading the intent.
 */
package com.im.vao.util

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Reports connectivity changes to its listeners. A new listener is told the current state at once.
 */
class NetworkConnectionChecker(private val context: Application) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    /**
     * The copy-on-write set ignores duplicate listeners and lets the broadcast loop iterate while
     * listeners are being added.
     */
    private val listeners = CopyOnWriteArraySet<OnConnectivityChangedListener>()
    private var isReceiverRegistered = false

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val availableNow = isConnectedNow()
            for (listener in listeners) {
                listener.connectivityChanged(availableNow)
            }
        }
    }

    @Suppress("DEPRECATION")
    fun isConnectedNow(): Boolean {
        val networkInfo = connectivityManager.activeNetworkInfo
        // No active network gives false, and so does an active network that is still connecting.
        return networkInfo != null && networkInfo.isConnected
    }

    @Suppress("DEPRECATION")
    fun registerListener(listener: OnConnectivityChangedListener) {
        listeners.add(listener)
        if (!isReceiverRegistered) {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From Android 13 a runtime receiver must declare whether it is exported; here it
                // is not, so other apps cannot send to it.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                context.registerReceiver(receiver, filter)
            }
            isReceiverRegistered = true
        }
        listener.connectivityChanged(isConnectedNow())
    }

    interface OnConnectivityChangedListener {
        fun connectivityChanged(availableNow: Boolean)
    }
}
