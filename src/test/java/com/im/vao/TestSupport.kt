/*
 * Shared test helpers: reset gives each test fresh in-memory services and writes the remote-config
 * values into SessionConst, shared preferences and QBSettings, so a screen can be tested without
 * running the splash first. signUp and signIn create QuickBlox users. start drives an activity
 * through setup and drains the main looper, and nextStarted pops started Intents.
 */
package com.im.vao

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.RemoteConfigServer
import com.im.vao.activities.SessionConst
import com.im.vao.utils.SharedPrefsHelper
import com.ironsource.mediationsdk.IronSource
import com.quickblox.core.QBSettings
import com.quickblox.core.server.QBServer
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import java.time.Duration
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Common setup of the tests: fresh stand-in servers, remote-config values, users. */
object TestSupport {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    /** Fresh stand-ins and the remote-config values applied as the splash screen applies them. */
    fun reset(config: Map<String, String> = emptyMap()) {
        QBServer.get().reset()
        // Clearing the server map first makes values() reload the resource, with the overrides
        // then laid over it; resetting the server also clears the remote-config client.
        RemoteConfigServer.reset()
        RemoteConfigServer.values().putAll(config)
        FirebaseFirestore.reset()
        FirebaseAuth.reset()
        IronSource.reset()
        val values = RemoteConfigServer.values()
        // The !! throws if neither the resource nor the overrides has this key.
        SessionConst.QB_APP_ID = values["APPLICATION_ID"]!!
        SessionConst.QB_PUBLIC_CHAT_ID = values["KEY_PUBLIC_GROUP_ID"]!!
        // Only the exact text "true" counts, so "True" or "1" gives false here, though
        // FirebaseRemoteConfig's getBoolean would accept them.
        SessionConst.IS_FRIENDS_SERVICE_OUTER_BLOCK = values["IS_FRIENDS_SERVICE_OUTER_BLOCK"] == "true"
        SessionConst.firstCtaUrl = values["CTA_WEB_PAGE_URL"]!!
        SessionConst.corosalAdsList = emptyList()
        SessionConst.reportedUsersList.clear()
        SharedPrefsHelper.save("ADS_LEVEL", values["ADS_LEVEL"])
        QBSettings.getInstance().init(app, values["APPLICATION_ID"], values["AUTH_KEY"], values["AUTH_SECRET"])
    }

    /**
     * With 0 seconds this runs only the main-looper tasks already due, such as the ad failures the
     * IronSource class posts.
     */
    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Signs a user up in the QuickBlox stand-in; gender "0" male, "1" female. */
    fun signUp(name: String, gender: String = "1", vaos: String = "100", extra: Map<String, Any> = emptyMap()): QBUser {
        // In Kotlin's map plus the right side wins, so an extra "KEY_USER_AGE" to "30" replaces
        // the default "25".
        val custom = JSONObject(mapOf("GENDER" to gender, "FREE VAOS" to vaos, "KEY_USER_AGE" to "25") + extra)
        val user = QBUser("login-$name", DEFAULT_USER_PASSWORD).apply {
            fullName = name
            // The mask keeps the low 24 bits, so the number is never negative and is fixed per
            // name: "Me" hashes to 2488, giving "+912488".
            phone = "+91${name.hashCode().and(0xffffff)}"
            customData = custom.toString()
        }
        return QBUsers.signUp(user).perform().also { it.password = DEFAULT_USER_PASSWORD }
    }

    /** Signs a user up and saves it as the app's signed-in user, as LoginActivity does. */
    fun signIn(name: String = "Me", gender: String = "0", vaos: String = "100"): QBUser {
        val user = signUp(name, gender, vaos)
        SharedPrefsHelper.saveQbUser(user)
        SharedPrefsHelper.save("CURRENT_USER_UUID", user.login)
        SharedPrefsHelper.save("FREE_VAOS", vaos)
        return user
    }

    /**
     * setup() runs create, start, post-create, resume and visible; idle() then delivers work the
     * activity posted during them.
     */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
