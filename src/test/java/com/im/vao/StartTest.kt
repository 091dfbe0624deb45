/*
 * Robolectric tests of the splash screen's start-up routing. Each test resets the in-memory
 * services with chosen remote-config values and launches SplashActivity through TestSupport. It
 * then checks the next started activity or service, whether the splash finishes, and what the
 * launch left behind: session flags, QuickBlox settings, shared preferences, a toast or an update
 * dialog. Anything set up before splash() that reset does not clear, such as shared preferences or
 * the shadowed network, carries into the launch.
 */
package com.im.vao

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.remoteconfig.RemoteConfigServer
import com.im.vao.activities.HomeActivity
import com.im.vao.activities.SessionConst
import com.im.vao.activities.SplashActivity
import com.im.vao.activities.TourActivity
import com.im.vao.services.LoginService
import com.im.vao.utils.AppContants
import com.im.vao.utils.SharedPrefsHelper
import com.quickblox.core.QBSettings
import com.quickblox.users.model.QBUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Resets with the given overrides before launching, so each launch sees only its own config;
     * the default Intent is a plain launch with no link data.
     */
    private fun splash(config: Map<String, String> = emptyMap(), intent: Intent = Intent(TestSupport.app, SplashActivity::class.java)): SplashActivity {
        TestSupport.reset(config)
        return TestSupport.start(SplashActivity::class.java, intent)
    }

    /**
     * Pops the next started activity from the shadow's queue and gives its class name, or null
     * when the splash started nothing.
     */
    private fun next(a: Activity) = TestSupport.nextStarted(a)?.component?.className

    @Test
    fun splashAppliesRemoteConfigRecordsReferralAndOpensTheTour() {
        // The FirebaseDynamicLinks stub hands the launch Intent's data back as the dynamic link,
        // so this Uri is what the splash reads as the incoming link.
        val link = Uri.parse("https://vao.page.link/?link=https%3A%2F%2Fvao.app%2Fref%3Fby%3D7")
        val s = splash(mapOf("WATCH_TO_EARN_ENABLED" to "false", "READ_ALL_CONTACTS_ENABLED" to "true", "ACCOUNT_KEY" to "acc-2"),
            Intent(Intent.ACTION_VIEW, link, TestSupport.app, SplashActivity::class.java))
        assertEquals(TourActivity::class.java.name, next(s))
        assertTrue(s.isFinishing)
        assertFalse(SessionConst.isWatchToEarnEnabled)
        assertTrue(SessionConst.isReadContactEnabled)
        assertEquals("acc-2", QBSettings.getInstance().accountKey)
        assertEquals("local-auth-secret", QBSettings.getInstance().authSecret)
        assertTrue(SharedPrefsHelper.get(AppContants.IS_REFFERAL, false))
    }

    @Test
    fun offlineShowsNoInternetAndStays() {
        val cm = TestSupport.app.getSystemService(ConnectivityManager::class.java)
        // With no active network the splash has to report that it is offline instead of routing
        // on.
        shadowOf(cm).setActiveNetworkInfo(null)
        val s = splash()
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        assertNull(next(s))
        assertFalse(s.isFinishing)
    }

    @Test
    fun savedUserStartsLoginServiceAndHome() {
        val me = TestSupport.signIn()
        val s = splash()
        assertEquals(HomeActivity::class.java.name, next(s))
        val service = shadowOf(s).nextStartedService
        assertEquals(LoginService::class.java.name, service.component?.className)
        assertEquals(me.id, (service.getSerializableExtra("qb_user") as QBUser).id)
        assertTrue(s.isFinishing)
    }

    @Test
    fun otherVersionAsksToUpdateForcedOpensStoreElseContinuesAndSavesFreeVaos() {
        // Both branches run in one test, and shared preferences survive splash()'s reset, so the
        // order matters. The forced update runs first, while FREE_VAOS is still unset and reads
        // back as the default "10"; the second pass then saves "42".
        for (force in listOf("true", "false")) {
            val s = splash(mapOf("REMOTE_APP_VERSION" to "2.3.0", "IS_FORCE_UPDATE" to force, "FREE_VAOS" to "42"))
            val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
            assertEquals("Please update your app to latest version", dialog.contentText)
            assertNull(next(s))
            dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
            TestSupport.idle()
            // Throws a NullPointerException if the confirm click started nothing.
            val started = TestSupport.nextStarted(s)!!
            if (force == "true") {
                assertEquals(Uri.parse(AppContants.APP_URL), started.data)
                assertFalse(s.isFinishing)
                assertEquals("10", SharedPrefsHelper.get("FREE_VAOS", "10"))
            } else {
                assertEquals(TourActivity::class.java.name, started.component?.className)
                assertTrue(s.isFinishing)
                assertEquals("42", SharedPrefsHelper.get("FREE_VAOS", ""))
            }
        }
    }

    @Test
    fun failedFetchShowsSomethingWentWrong() {
        // The test starts the activity without splash() because its reset would clear this failing
        // flag again.
        RemoteConfigServer.setFailing(true)
        val s = TestSupport.start(SplashActivity::class.java)
        assertEquals(s.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertNull(next(s))
    }
}
