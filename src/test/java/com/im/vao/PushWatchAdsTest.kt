/*
 * Covers push notifications, the Watch and Earn screens and ad handling under Robolectric. push
 * builds PushListenerService, delivers one data message and reads back what NotificationManager
 * holds. The watch helpers lay out list rows, type links into the custom-video field and read the
 * YoutubeVideoData that each play passes to YoutubePlayerActivity. open brings an activity up to
 * resume and records every IronSource interstitial callback by name through a proxy listener. It
 * also keeps whatever view sat first in the banner container before the activity became visible.
 */
package com.im.vao

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import com.im.vao.activities.AllUsersActivity
import com.im.vao.activities.HomeActivity
import com.im.vao.activities.SettingsActivity
import com.im.vao.activities.SplashActivity
import com.im.vao.services.fcm.PushListenerService
import com.im.vao.utils.extractVideoId
import com.im.vao.watch_earn.WatchListActivity
import com.im.vao.watch_earn.YoutubePlayerActivity
import com.im.vao.watch_earn.YoutubeVideoData
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.sdk.InterstitialListener
import java.lang.reflect.Proxy
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PushWatchAdsTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * A getter, so every read fetches the shadow afresh.
     */
    private val notes get() = shadowOf(TestSupport.app.getSystemService(NotificationManager::class.java))
    /**
     * Returns every notification still posted, not only those from this message.
     */
    private fun push(msg: String): List<Notification> {
        // Only the data key "message" carries the text.
        Robolectric.buildService(PushListenerService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("x").addData("message", msg).build())
        return notes.allNotifications
    }
    private fun next(a: Activity) = TestSupport.nextStarted(a)
    private fun played(a: Activity): String {
        val intent = next(a)!!
        assertEquals(YoutubePlayerActivity::class.java.name, intent.component?.className)
        // The video id travels as a serializable YoutubeVideoData under EXTRA_VIDEO_DATA.
        return (intent.getSerializableExtra("EXTRA_VIDEO_DATA") as YoutubeVideoData).videoId
    }
    private fun row(rv: RecyclerView, i: Int): View {
        // Scrolling and then laying out at 1080×1920 binds the row at i, so its holder exists.
        rv.scrollToPosition(i)
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(1920, EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun play(a: Activity, link: String) {
        a.findViewById<EditText>(R.id.customVideoEt).setText(link)
        a.findViewById<View>(R.id.customPlayTv).performClick()
    }

    @Test
    fun pushForASavedUserPostsTheNotificationUntilCleared() {
        TestSupport.signIn()
        val note = push("Ann is waiting").single()
        assertEquals("VAO - Connecting Singles", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Ann is waiting", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity::class.java.name, shadowOf(note.contentIntent).savedIntent.component?.className)
        // clearNotification removes it, leaving nothing posted.
        PushListenerService.clearNotification()
        assertEquals(0, notes.size())
    }

    @Test
    fun noNotificationWithoutUserForABlankMessageOrWhenSwitchedOff() {
        // No user is signed in yet, so no notification is posted.
        assertTrue(push("hi").isEmpty())
        TestSupport.signIn()
        // A message of only whitespace counts as blank.
        assertTrue(push("  ").isEmpty())
        // One tap on the settings switch turns notifications off.
        TestSupport.start(SettingsActivity::class.java).findViewById<View>(R.id.notificationSwitch).performClick()
        assertTrue(push("hi").isEmpty())
    }

    @Test
    fun drawerOpensWatchAndEarnWhereRowsAndPastedLinksPlay() {
        TestSupport.signIn()
        // HomeActivity is started from the intent SplashActivity launched, as in a real launch.
        val home = TestSupport.start(HomeActivity::class.java, next(TestSupport.start(SplashActivity::class.java))!!)
        val menu = home.findViewById<NavigationView>(R.id.nv).menu
        // The Watch and Earn item must be visible and handled; performIdentifierAction returns
        // true only when it ran an action.
        assertTrue(menu.findItem(R.id.watchEarn).isVisible && menu.performIdentifierAction(R.id.watchEarn, 0))
        val watch = TestSupport.start(WatchListActivity::class.java, next(home)!!)
        row(watch.findViewById(R.id.youtubeRv), 0).findViewById<View>(R.id.clickCaptureFl).performClick()
        // The first row's click layer plays that row's video.
        assertEquals("dQw4w9WgXcQ", played(watch))
        // A short youtu.be link yields the id after the slash.
        play(watch, "https://youtu.be/jNQXAC9IVRw")
        assertEquals("jNQXAC9IVRw", played(watch))
        play(watch, "not a video")
        assertEquals("Please enter correct video url to play your video", ShadowToast.getTextOfLatestToast())
        // An invalid link shows the toast and starts nothing.
        assertNull(next(watch))
    }

    @Test
    fun aBannerRowFollowsEveryThirdRowWithBannersReusedInTurn() {
        // Seven videos, a to g.
        TestSupport.reset(mapOf("CONFIG_WATCH_LIST" to "a,b,c,d,e,f,g"))
        TestSupport.start(SplashActivity::class.java)
        val rv = TestSupport.start(WatchListActivity::class.java).findViewById<RecyclerView>(R.id.youtubeRv)
        val b1 = "Earn free VAOs"
        val rows = (0 until rv.adapter!!.itemCount).map { row(rv, it).findViewById<TextView>(R.id.titleTv)?.text ?: "V" }
        // Ten rows for seven videos. A banner sits at each nonzero multiple of 3 (3, 6, 9), and
        // the two banner texts take turns, so row 9 repeats row 3. Rows without titleTv count as
        // videos.
        assertEquals(listOf("V", "V", "V", b1, "V", "V", "Invite your friends", "V", "V", b1), rows.map { it.toString() })
    }

    @Test
    fun extractVideoIdReadsEachLinkFormAndRejectsOthers() {
        val id = "dQw4w9WgXcQ"
        // Covers a watch link with an extra query parameter, a short link, an embed path, a shorts
        // path on the m. host, and a bare id.
        listOf("https://www.youtube.com/watch?v=$id&t=9", "https://youtu.be/$id", "https://youtube.com/embed/$id",
            "https://m.youtube.com/shorts/$id", id).forEach { assertEquals(it, id, it.extractVideoId()) }
        // Any other host gives an empty string, not null.
        assertEquals("", "https://example.com/watch?v=$id".extractVideoId())
    }

    private fun open(cls: Class<out Activity>, calls: MutableList<String>): Pair<Activity, View?> {
        // The banner is read before visible() and idling, so it is the view added while creating
        // and resuming; by the time open returns, that view may already be removed.
        val ctl = Robolectric.buildActivity(cls).create().start().postCreate(null).resume()
        // The proxy records each method name and answers null. It is set after resume, so
        // callbacks before that are not seen.
        IronSource.setInterstitialListener(Proxy.newProxyInstance(javaClass.classLoader,
            arrayOf(InterstitialListener::class.java)) { _, m, _ -> calls.add(m.name); null } as InterstitialListener)
        val banner = ctl.get().findViewById<FrameLayout>(R.id.isBannerAd).getChildAt(0)
        ctl.visible()
        TestSupport.idle()
        return ctl.get() to banner
    }

    @Test
    fun withNoFillScreensOpenAndDropTheFailedBanner() {
        TestSupport.signIn()
        for (cls in listOf(AllUsersActivity::class.java, WatchListActivity::class.java, HomeActivity::class.java)) {
            val calls = mutableListOf<String>()
            val (activity, banner) = open(cls, calls)
            // A banner layout was added during start-up…
            assertTrue(cls.simpleName, banner is IronSourceBannerLayout)
            // …and is gone once its load has failed with no fill.
            assertEquals(0, activity.findViewById<FrameLayout>(R.id.isBannerAd).childCount)
            assertFalse(activity.isFinishing)
            // Only AllUsersActivity is checked for interstitials; its one callback is the load
            // failure.
            if (cls == AllUsersActivity::class.java) assertEquals(listOf("onInterstitialAdLoadFailed"), calls)
        }
    }

    @Test
    fun adsLevelZeroShowsNoBannerAndRequestsNoInterstitial() {
        TestSupport.reset(mapOf("ADS_LEVEL" to "0"))
        TestSupport.signIn()
        val calls = mutableListOf<String>()
        // With ADS_LEVEL 0, the banner container has no child at all.
        assertNull(open(AllUsersActivity::class.java, calls).second)
        // No interstitial callback at all means none was requested.
        assertTrue(calls.isEmpty())
    }
}
