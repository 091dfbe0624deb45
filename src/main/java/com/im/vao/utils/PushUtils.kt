/*
 * Sends a push event through QuickBlox to a list of user ids; the request runs asynchronously and
 * its outcome is only logged, so callers get no result.
 */
package com.im.vao.utils

import android.os.Bundle
import android.util.Log
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.messages.QBPushNotifications
import com.quickblox.messages.model.QBEvent
import com.quickblox.messages.model.QBNotificationType

private const val TAG = "PushUtils"

/**
 * Sends a push notification with the text to every recipient id.
 */
fun sendPushMessage(recipients: ArrayList<Int>, text: String) {
    val event = QBEvent()
    event.setUserIds(recipients)
    event.setMessage(text)
    // The PUSH type has the server deliver the event as a push notification to the recipients'
    // subscribed devices.
    event.setNotificationType(QBNotificationType.PUSH)
    QBPushNotifications.createEvent(event).performAsync(object : QBEntityCallback<QBEvent> {
        override fun onSuccess(result: QBEvent?, params: Bundle?) {
            Log.d(TAG, "Push sent to $recipients")
        }

        override fun onError(e: QBResponseException?) {
            Log.e(TAG, "Push failed: ${e?.message}")
        }
    })
}
