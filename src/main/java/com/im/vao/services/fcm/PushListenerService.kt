/*
 * Turns incoming Firebase push messages, received through the QuickBlox listener base class, into
 * local notifications. onMessageReceived first runs the base handling. It then acts only when a
 * stored user exists and the notification preference is on, passing the payload's "message" text
 * to generateLocalNotification. The companion keeps the NotificationManager from the last build so
 * that clearNotification can cancel everything; before any notification is generated that field is
 * null and clearing does nothing. Every generated notification uses the same ID, so each one
 * replaces the one before.
 */
package com.im.vao.services.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.preference.PreferenceManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.im.vao.App
import com.im.vao.R
import com.im.vao.activities.SplashActivity
import com.im.vao.utils.SharedPrefsHelper
import com.quickblox.messages.services.fcm.QBFcmPushListenerService

class PushListenerService : QBFcmPushListenerService() {

    private var mHandler: Handler? = null
    private val TAG = PushListenerService::class.java.simpleName

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        super.onMessageReceived(remoteMessage)
        /**
         * When a user is logged in and notifications are enabled,
         * shows a local notification for a non-blank message.
         */
        if (SharedPrefsHelper.hasQbUser()) {
            val qbUser = SharedPrefsHelper.getQbUser()
            Log.d(TAG, "App has logged user" + qbUser.id)
            val sharedPref = PreferenceManager.getDefaultSharedPreferences(this)
            val dndMode = sharedPref.getBoolean(getString(R.string.pref_dnd_key), getString(R.string.pref_dnd_default).toBoolean())
            // The default comes from a string resource parsed with toBoolean, so any value other
            // than "true" (ignoring case) reads as false.
            val notificationEnabled = sharedPref.getBoolean(getString(R.string.pref_notification_key), getString(R.string.pref_notification_default).toBoolean())

            if (notificationEnabled) {
                // Safe calls turn a null message, a missing data map or an absent "message" key
                // into null, which the check below treats the same as blank text.
                val message = remoteMessage?.data?.get("message")
                /* When description of notification isn't blank. */
                if (message?.isNotBlank() == true) {
                    generateLocalNotification(message)
                }
            }

        }
    }


    /**
     * Adds verbose logging of the sender and text after the base class handles the send.
     */
    override fun sendPushMessage(data: MutableMap<Any, Any>, from: String?, message: String?) {
        super.sendPushMessage(data, from, message)
        Log.v(TAG, "From: $from")
        Log.v(TAG, "Message: $message")
    }

    /**
     * Token handling stays with the base class; this override only logs the new token.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.e(TAG, "onNewToken = $token")
    }

    companion object {
        val ANDROID_CHANNEL_ID = "VAO"
        val ANDROID_CHANNEL_NAME = "VAO"
        /**
         * Shared across calls and reassigned on each generateLocalNotification, so
         * clearNotification can only cancel once a notification has been built.
         */
        var notificationManager: NotificationManager? = null

        /* Cancels all shown notifications. */
        fun clearNotification() {
            Log.v("PushListenr", "Clearing all notification")
            if (notificationManager != null) {
                notificationManager?.cancelAll()
            }
        }

        /* Builds and shows a local notification. */
        fun generateLocalNotification(manualPushMessage: String = "") {
            val intent = Intent(App.getInstance(), SplashActivity::class.java)
            // Request code 0 and an intent without extras mean every notification opens the splash
            // screen the same way; FLAG_IMMUTABLE keeps other apps from altering the intent.
            val pi = PendingIntent.getActivity(App.getInstance(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
            val nb = NotificationCompat.Builder(App.getInstance())
            notificationManager = App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            /* Setting Title. */
            val notificationTitle = if (manualPushMessage.isBlank()) {
                App.getInstance().getString(R.string.notification_title)
            } else {
                "VAO - Connecting Singles"
            }

            /* Setting Text */
            val notificationTextMessage = if (manualPushMessage.isBlank()) {
                // The empty string fills the text resource's format argument.
                App.getInstance().getString(R.string.notification_text, "")
            } else {
                manualPushMessage
            }

            val style = NotificationCompat.BigTextStyle()
            style.setBigContentTitle(notificationTitle)


            /* Checking if android version >= O */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
                val notificationChannel = NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, importance)
                notificationChannel.description = "YOUR_NOTIFICATION_CHANNEL_DISCRIPTION";
                notificationChannel.enableLights(true);
                notificationChannel.enableVibration(true);
                nb.setChannelId(ANDROID_CHANNEL_ID)
                notificationManager!!.createNotificationChannel(notificationChannel)
            }

            // Uses the ringtone sound rather than the notification sound, set explicitly after the
            // defaults below.
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            // DEFAULT_ALL turns on every default: sound, vibration and lights.
            nb.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("VAO Call")
                .setContentTitle(notificationTitle)
                .setContentText(notificationTextMessage)
                .setContentIntent(pi)
                .setContentInfo("Info")
                .setStyle(style)
                .addAction(R.drawable.ic_call_grey,
                    if(manualPushMessage.isBlank()) "Answer Call" else "Get Mingle", pi)
                .setSound(defaultSoundUri)

            nb.setLargeIcon(BitmapFactory.decodeResource(App.getInstance().getResources(), R.mipmap.ic_launcher))
            // The fixed ID 101 makes a new notification replace any earlier one still shown.
            notificationManager?.notify(101, nb.build())

        }
    }
}
