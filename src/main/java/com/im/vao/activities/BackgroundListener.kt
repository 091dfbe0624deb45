package com.im.vao.activities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Registered on ProcessLifecycleOwner in App.onCreate, so events are app-wide.
 */
class BackgroundListener : LifecycleObserver {

    // Called when the app process moves to the background; nothing to do yet.
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    internal fun onBackground() {
    }
}
