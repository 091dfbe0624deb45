/*
 * Robolectric tests cover the home navigation drawer and each screen it opens. They check the
 * drawer header and the intent every menu item starts. They also check the double-back exit and
 * the logout dialog with and without account deletion. The rest cover premium display, in-app pack
 * prices and crediting, the settings switches that gate push notifications, and the about screen.
 * Each test resets shared state, signs in through TestSupport and drives views or menu actions. It
 * then inspects the next started intent, toasts, dialogs, or what the QBServer test backend and
 * preferences hold.
 */
package com.im.vao

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.database.DatabaseUtils
import android.net.Uri
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.messaging.RemoteMessage
import com.im.vao.activities.AppInfoActivity
import com.im.vao.activities.HomeActivity
import com.im.vao.activities.InAppActivity
import com.im.vao.activities.SessionConst
import com.im.vao.activities.SettingsActivity
import com.im.vao.activities.TourActivity
import com.im.vao.db.DbHelper
import com.im.vao.db.QbUsersDbManager
import com.im.vao.fragments.CommonDialogFragment
import com.im.vao.services.fcm.PushListenerService
import com.im.vao.utils.AppContants
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.watch_earn.WatchListActivity
import com.quickblox.chat.QBChatService
import com.quickblox.core.server.QBServer
import com.quickblox.users.QBUsers
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import android.os.Bundle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    @Before
    fun setUp() = TestSupport.reset()

    private fun home(): HomeActivity = TestSupport.signIn().let { TestSupport.start(HomeActivity::class.java) }

    /**
     * First it drains intents already queued for the activity, so the one returned is caused by
     * act. One idle step then lets posted work run. A null result means act started nothing.
     */
    private fun started(a: Activity, act: () -> Unit): Intent? {
        while (TestSupport.nextStarted(a) != null) Unit
        act()
        TestSupport.idle(1)
        return TestSupport.nextStarted(a)
    }

    /**
     * Fires the menu item through the NavigationView's menu the way a tap would, and returns the
     * intent it starts.
     */
    private fun item(home: HomeActivity, id: Int) =
        started(home) { home.findViewById<NavigationView>(R.id.nv).menu.performIdentifierAction(id, 0) }

    /**
     * The drawer slide needs one idle step and then computeScroll to finish, followed by a full
     * idle, before isDrawerOpen reflects the result.
     */
    private fun settle(drawer: DrawerLayout) = TestSupport.idle(1).also { drawer.computeScroll() }.also { TestSupport.idle() }

    private fun Intent?.cls() = this?.component?.className

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun header(home: HomeActivity) = home.findViewById<NavigationView>(R.id.nv).getHeaderView(0)

    @Test
    fun drawerShowsTheRefreshedUserAndOpensEveryItem() {
        val home = home()
        assertEquals("Me", text(header(home), R.id.userName))
        // The signed-in user holds 100 VAOs and has no picture, so the header hides userPic.
        assertEquals("100 VAOs", text(header(home), R.id.totalVaosTv))
        assertEquals(View.GONE, header(home).findViewById<View>(R.id.userPic).visibility)
        val drawer = home.findViewById<DrawerLayout>(R.id.drawer_layout)
        // On home, toolbar_back opens the drawer; once any item is chosen and the drawer settles,
        // it is closed again.
        home.findViewById<View>(R.id.toolbar_back).performClick()
        settle(drawer)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(SettingsActivity::class.java.name, item(home, R.id.settings).cls())
        settle(drawer)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertEquals(AppContants.APP_URL, item(home, R.id.rates)?.dataString)
        val mail = item(home, R.id.feedback)!!
        assertEquals(Intent.ACTION_SENDTO to "mailto", mail.action to mail.data?.scheme)
        assertEquals(AppInfoActivity::class.java.name, item(home, R.id.aboutUs).cls())
        // Invite wraps the share intent in a chooser, so the text is read from EXTRA_INTENT. It is
        // the dynamic link domain followed by the share URL as an encoded link parameter.
        val share = item(home, R.id.invite)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(
            AppContants.DYNAMIC_LINK_DOMAIN + "/?link=" + Uri.encode(AppContants.SHARE_URL),
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
        assertEquals(InAppActivity::class.java.name, item(home, R.id.purchase).cls())
        assertEquals(WatchListActivity::class.java.name, item(home, R.id.watchEarn).cls())
        assertEquals(AppContants.MORE_APP_URL, started(home) { home.findViewById<View>(R.id.moreTv).performClick() }?.dataString)
        assertEquals(AppContants.MESSAGE_ME_APP_URL, started(home) { home.findViewById<View>(R.id.messageMeTv).performClick() }?.dataString)
        // The first back press only toasts. After two idle steps the second press still does not
        // exit, but a third press right after it does.
        home.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        TestSupport.idle(2)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun deleteAndLogoutDeletesTheUserPlainLogoutKeepsItBothEndTheSession() {
        // The same flow runs twice: okTv deletes the account on the server, while cancelTv logs
        // out and keeps it.
        for ((button, deleted) in listOf(R.id.okTv to true, R.id.cancelTv to false)) {
            val user = TestSupport.signIn("U$button")
            // A live chat login, a Firebase user and one locally stored user are set up so the
            // test can show that logout clears each of them.
            QBChatService.getInstance().login(user, object : QBEntityCallback<Void> {
                override fun onSuccess(r: Void?, b: Bundle?) {}
                override fun onError(e: QBResponseException?) {}
            })
            FirebaseAuth.getInstance().updateCurrentUser(FirebaseUser("uid", user.phone, null, user.fullName, null))
            QbUsersDbManager.saveAllUsers(arrayListOf(TestSupport.signUp("Other$button")), true)
            val home = TestSupport.start(HomeActivity::class.java)
            assertTrue(QBServer.get().isChatLoggedIn())
            item(home, R.id.logout)
            val dialog = ShadowDialog.getLatestDialog().window!!.decorView
            assertEquals("Logout", text(dialog, R.id.tvTitle))
            assertEquals("Please select if you want to delete your account Or just Logout", text(dialog, R.id.tvdesc))
            assertEquals("Delete & Logout" to "Logout", text(dialog, R.id.okTv) to text(dialog, R.id.cancelTv))
            val next = started(home) { dialog.findViewById<View>(button).performClick() }
            assertEquals(TourActivity::class.java.name, next.cls())
            // Only the Delete & Logout pass removes the user from the server. Both passes end the
            // chat session, drop the stored user, empty the users table, sign out of Firebase and
            // open the tour.
            assertEquals(deleted, QBServer.get().user(user.id) == null)
            assertFalse(QBServer.get().isChatLoggedIn())
            assertFalse(SharedPrefsHelper.hasQbUser())
            assertEquals(0L, DatabaseUtils.queryNumEntries(TestSupport.app.dbHelper.readableDatabase, DbHelper.TABLE_USERS))
            assertNull(FirebaseAuth.getInstance().currentUser)
            assertTrue(home.isFinishing)
        }
    }

    @Test
    fun aFailedDeletionSaysSoAndLetsGoOfTheScreen() {
        val home = home()
        // The account is deleted on the server beforehand, so Delete & Logout fails. The generic
        // error toast shows, the dialog closes, and home stays open.
        QBUsers.deleteUser(SharedPrefsHelper.getQbUser().id).perform()
        item(home, R.id.logout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.okTv).performClick()
        TestSupport.idle()
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(home.isFinishing)
    }

    @Test
    fun theLogoutDialogClosesWhenTheScreenIsRebuilt() {
        TestSupport.signIn()
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        item(screen.get(), R.id.logout)
        // Recreating the activity leaves no CommonDialogFragment in the new instance's fragment
        // manager.
        screen.recreate()
        TestSupport.idle()
        assertTrue(screen.get().supportFragmentManager.fragments.none { it is CommonDialogFragment })
    }

    @Test
    fun a999BalanceOnTheServerShowsPremiumOnResume() {
        val user = TestSupport.signIn()
        // Only the server copy changes, from "100" to "999". Starting home picks it up, shows
        // Premium(Free), and writes 999 to FREE_VAOS.
        QBUsers.updateUser(user.apply { customData = customData.replace("\"100\"", "\"999\"") }).perform()
        val home = TestSupport.start(HomeActivity::class.java)
        assertEquals("Premium(Free)", text(header(home), R.id.totalVaosTv))
        assertEquals("999", SharedPrefsHelper.get("FREE_VAOS", ""))
    }

    @Test
    fun purchaseShowsTheBundledPacksAndSaysPurchaseIsUnavailableWithoutAStore() {
        val intent = item(home(), R.id.purchase)!!
        val shop = TestSupport.start(InAppActivity::class.java, intent)
        val ids = listOf(R.id.firstVaoTv, R.id.secondVaoTv, R.id.thirdVaoTv, R.id.fourthVaoTv, R.id.sixthVaoTv)
        // With no pack data stored, the bundled prices show; the fifth label is not checked.
        assertEquals(listOf("₹10", "₹49", "₹99", "₹199", "₹499"), ids.map { text(shop.window.decorView, it) })
        shop.findViewById<View>(R.id.secondVaoLL).performClick()
        TestSupport.idle(1)
        assertEquals("Purchase is not available right now", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCompletedPurchaseCreditsItsPackFromTheAmountJsonPref() {
        val user = TestSupport.signIn()
        // Packs p1 to p5 cost i and grant 10i VAOs, so the third label reads ₹3. Completing p3
        // adds 30 to the signed-in 100, giving 130. That value is stored locally under FREE_VAOS
        // and on the server under the FREE VAOS custom data key.
        val packs = (1..5).joinToString(",") { "{\"coinId\":\"p$it\",\"CoinPrice\":$it,\"vaos\":${it * 10}}" }
        SharedPrefsHelper.save("AMOUNT_JSON", "{\"data\":[$packs]}")
        val shop = TestSupport.start(InAppActivity::class.java)
        assertEquals("₹3", text(shop.window.decorView, R.id.thirdVaoTv))
        shop.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase("{\"productId\":\"p3\",\"purchaseState\":1,\"purchaseToken\":\"t\"}", "sig"))
        )
        TestSupport.idle(1)
        assertEquals("130", SharedPrefsHelper.get("FREE_VAOS", ""))
        assertEquals("130", JSONObject(QBServer.get().user(user.id).customData).getString("FREE VAOS"))
    }

    @Test
    fun settingsStoresBothSwitchesInTheDefaultPreferences() {
        val settings = TestSupport.start(SettingsActivity::class.java, item(home(), R.id.settings)!!)
        val notification = settings.findViewById<SwitchCompat>(R.id.notificationSwitch)
        val dnd = settings.findViewById<SwitchCompat>(R.id.dndSwitch)
        // Notifications start on and do not-disturb starts off. Each click flips a switch and
        // saves it under pref_notification_key or pref_dnd_key.
        assertEquals(true to false, notification.isChecked to dnd.isChecked)
        notification.performClick()
        dnd.performClick()
        val prefs = PreferenceManager.getDefaultSharedPreferences(settings)
        assertEquals(false to true, prefs.getBoolean("pref_notification_key", true) to prefs.getBoolean("pref_dnd_key", false))
        settings.findViewById<View>(R.id.img_back).performClick()
        assertTrue(settings.isFinishing)
    }

    @Test
    fun thePushServiceNotifiesOnlyWhileTheNotificationSwitchIsOn() {
        TestSupport.signIn()
        val settings = TestSupport.start(SettingsActivity::class.java)
        val push = Robolectric.buildService(PushListenerService::class.java).create().get()
        val shown = shadowOf(settings.getSystemService(NotificationManager::class.java))
        val switch = settings.findViewById<View>(R.id.notificationSwitch)
        // With the switch off, a data message produces no notification. Turned back on, the
        // message text becomes the notification text.
        switch.performClick()
        push.onMessageReceived(RemoteMessage.Builder("to").addData("message", "Hi").build())
        assertEquals(0, shown.allNotifications.size)
        switch.performClick()
        push.onMessageReceived(RemoteMessage.Builder("to").addData("message", "Hi").build())
        assertEquals(listOf("Hi"), shown.allNotifications.map { it.extras.getString(Notification.EXTRA_TEXT) })
    }

    @Test
    fun aboutShowsTheVersionAndTheDisclaimerOrItsFallback() {
        val intent = item(home(), R.id.aboutUs)!!
        // A disclaimer that is a single space falls back to the built-in text. startsWith allows
        // more text to follow it.
        for ((disclaimer, shown) in listOf("Be kind" to "Be kind", " " to "We are because of our loving users")) {
            SessionConst.DISCLAIMER_TEXT = disclaimer
            val about = TestSupport.start(AppInfoActivity::class.java, intent)
            val root = about.window.decorView
            assertEquals("v2.2.3" to "About Us", text(root, R.id.text_app_version) to text(root, R.id.text_center))
            assertTrue(text(root, R.id.disclaimerTv).startsWith(shown))
            about.findViewById<View>(R.id.img_back).performClick()
            assertTrue(about.isFinishing)
        }
    }
}
