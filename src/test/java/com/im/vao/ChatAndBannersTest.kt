/*
 * Robolectric tests drive real activities for the public chat room, the online-users
 * call-to-action, the reported-user list, the home carousel banners and the CTA web page. The data
 * comes from the QBServer test backend and Firebase services set up by TestSupport. Each test
 * starts from TestSupport.reset, optionally with remote-config values, and signs a user in. It
 * then starts screens and clicks views. Finally it checks rendered rows, toasts and dialogs, or
 * the next intent an activity started, or what the server stored.
 */
package com.im.vao

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.im.vao.activities.*
import com.im.vao.adapters.ChatAdapter
import com.im.vao.home_banner_corosal.WebviewActivity
import com.im.vao.utils.SharedPrefsHelper
import com.quickblox.chat.QBRestChatService
import com.quickblox.chat.model.*
import com.quickblox.chat.request.QBMessageGetBuilder
import com.quickblox.core.server.QBServer
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatAndBannersTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Every room helper targets this one public chat id, so addRoom, post and history all touch
     * the same dialog.
     */
    private val room get() = SessionConst.QB_PUBLIC_CHAT_ID
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * After the click it drains pending work with TestSupport.idle, so its effects are visible to
     * the next assertion.
     */
    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick().also { TestSupport.idle() }
    private fun home() = TestSupport.start(HomeActivity::class.java)
    private fun next(a: Activity) = TestSupport.nextStarted(a)
    /**
     * Leaving this call out means the room does not exist on the server, which
     * missingRoomIsCreatedAsAPublicGroupAndJoined relies on.
     */
    private fun addRoom() = QBServer.get().addDialog(QBChatDialog().apply { dialogId = room; type = QBDialogType.PUBLIC_GROUP })
    /**
     * Posts straight to the server with no screen involved, which is how incoming messages from
     * other clients are simulated.
     */
    private fun post(sender: Int?, body: String) =
        QBServer.get().postMessage(room, QBChatMessage().also { it.body = body; it.senderId = sender })
    /**
     * Returns the stored bodies in the order the REST service gives them, which the join test
     * shows is oldest first.
     */
    private fun history(id: String = room) = QBRestChatService.getDialogMessages(QBChatDialog().apply { dialogId = id },
        QBMessageGetBuilder()).perform().map { it.body }
    /**
     * The user list travels under the opponentId extra; callers that leave it out pass an empty
     * list.
     */
    private fun chat(users: ArrayList<QBUser> = arrayListOf()) = TestSupport.start(ChatActivity::class.java,
        Intent(TestSupport.app, ChatActivity::class.java).putExtra("opponentId", users))
    private fun send(a: Activity, msg: String) { a.findViewById<EditText>(R.id.messageEt).setText(msg); click(a, R.id.sendIv) }
    /**
     * The row is scrolled to, then the list is measured and laid out at a fixed 2000 by 2000
     * pixels so that the holder at position i is bound. The !! fails the test if no holder exists
     * there.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        val size = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        rv.measure(size, size)
        rv.layout(0, 0, 2000, 2000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }
    private fun rv(a: Activity, id: Int = R.id.chatsRv) = a.findViewById<RecyclerView>(id)!!
    /**
     * The splash screen starts home here, so banners the splash parses from the given config reach
     * home. The !! fails the test if the splash starts nothing.
     */
    private fun homeViaSplash(config: Map<String, String> = emptyMap()): HomeActivity {
        TestSupport.reset(config)
        TestSupport.signIn()
        return TestSupport.start(HomeActivity::class.java, next(TestSupport.start(SplashActivity::class.java))!!)
    }

    @Test
    fun joinButtonOpensTheRoomWithItsHistoryAndSends() {
        val me = TestSupport.signIn("Me")
        addRoom()
        post(TestSupport.signUp("Ann").id, "hi")
        post(me.id, "hey")
        val home = home()
        click(home, R.id.joinLoveGrp)
        val chat = TestSupport.start(ChatActivity::class.java, next(home)!!)
        // Row 0 is the newer message, "hey" from me, and row 1 is Ann's older "hi". The name
        // column is the name, two tabs, then a gender letter.
        val (mine, ann) = row(rv(chat), 0) to row(rv(chat), 1)
        assertEquals(listOf("hey", "Me\t\tM", "hi", "Ann\t\tF"), listOf(text(mine, R.id.messageTv), text(mine, R.id.nameTv),
            text(ann, R.id.messageTv), text(ann, R.id.nameTv)))
        // Adapter position 0 sits lower on screen than position 1, so the newest message is drawn
        // at the bottom.
        assertTrue(mine.top > ann.top)
        assertEquals(listOf(R.drawable.shape_outgoing_bubble, R.drawable.shape_bg_incoming_bubble), listOf(mine, ann).map {
            shadowOf(it.findViewById<View>(R.id.chatChildItem).background).createdFromResId })
        send(chat, "hello")
        // A successful send clears the input field, and the new message takes adapter position 0.
        assertEquals("", chat.findViewById<EditText>(R.id.messageEt).text.toString())
        assertEquals("hello", text(row(rv(chat), 0), R.id.messageTv))
        // The server history is oldest first, the reverse of the adapter order: hi, hey, hello.
        assertEquals(listOf("hi", "hey", "hello"), history())
    }

    @Test
    fun missingRoomIsCreatedAsAPublicGroupAndJoined() {
        TestSupport.signIn()
        val chat = chat()
        send(chat, "first")
        // The room id is read back from the single message in the adapter instead of being
        // assumed.
        val sent = (rv(chat).adapter as ChatAdapter).allMessages.single()
        assertEquals(QBDialogType.PUBLIC_GROUP, QBRestChatService.getChatDialogById(sent.dialogId).perform().type)
        assertEquals(listOf("first"), history(sent.dialogId))
    }

    @Test
    fun blankTextIsRefusedAStrangersMessageIsToastedAndShownAndOnlyTheSenderPushes() {
        val me = TestSupport.signIn()
        val ann = TestSupport.signUp("Ann")
        addRoom()
        val chat = chat(arrayListOf(me, ann))
        // Two spaces count as blank: a toast appears and nothing reaches the server.
        send(chat, "  ")
        assertEquals("message should not be empty", toast())
        assertTrue(history().isEmpty())
        // Sender 999 was never signed up, so its row falls back to the name Private followed by
        // two tabs, a space and F.
        post(999, "psst")
        TestSupport.idle()
        assertEquals("New message received", toast())
        val row = row(rv(chat), 0)
        assertEquals("psst" to "Private\t\t F", text(row, R.id.messageTv) to text(row, R.id.nameTv))
        // Receiving a message creates no push events. The single push comes from this screen's own
        // send and goes to Ann only, not to the signed-in sender.
        assertTrue(QBServer.get().events().isEmpty())
        send(chat, "yo")
        val push = QBServer.get().events().single()
        assertEquals(listOf(ann.id) to "Got new message in Love Room", push.userIds to push.message)
    }

    @Test
    fun onlyTheOpenRoomHearsAMessageAndASenderWithoutGenderShowsM() {
        TestSupport.signIn()
        // Cy is created directly through QBUsers with only a full name, so it carries no gender
        // and the name column falls back to M.
        val cy = QBUsers.signUp(QBUser("login-Cy", DEFAULT_USER_PASSWORD).apply { fullName = "Cy" }).perform()
        addRoom()
        // A chat screen that was built and then destroyed must not react any more. The toast count
        // of one below shows that only the open screen heard the message.
        Robolectric.buildActivity(ChatActivity::class.java).setup().destroy()
        val chat = chat(arrayListOf(cy))
        ShadowToast.reset()
        post(cy.id, "psst")
        TestSupport.idle()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Cy\t\tM", text(row(rv(chat), 0), R.id.nameTv))
    }

    @Test
    fun failedChatLoginClosesTheRoom() {
        // The stored user's password no longer matches the server, so the chat login fails and the
        // screen is already finishing right after start.
        SharedPrefsHelper.saveQbUser(TestSupport.signIn().apply { password = "wrong" })
        assertTrue(chat().isFinishing)
    }

    /**
     * Resets with the given config, signs in holding the given VAO balance, and taps the CTA on
     * home.
     */
    private fun onlineCta(vaos: String, config: Map<String, String> = emptyMap()): HomeActivity {
        TestSupport.reset(config)
        TestSupport.signIn(vaos = vaos)
        return home().also { click(it, R.id.allFriendsTv) }
    }

    @Test
    fun onlineCtaWith150VaosListsTheOtherUsers() {
        val home = onlineCta("150")
        TestSupport.signUp("Ann")
        TestSupport.signUp("Bob")
        val rv = rv(TestSupport.start(AllUsersActivity::class.java, next(home)!!), R.id.list_select_users)
        // The list order is not part of the contract, so names are sorted before comparing.
        assertEquals(listOf("Ann", "Bob"), (0 until rv.adapter!!.itemCount).map { text(row(rv, it), R.id.opponents_name) }.sorted())
    }

    @Test
    fun onlineCtaNeeds150VaosWhileTheOuterBlockIsOn() {
        // With the outer block on by default, 149 VAOs is one short of 150, so only a Balance Low
        // dialog appears. With IS_FRIENDS_SERVICE_OUTER_BLOCK set to false, even 100 opens the
        // user list.
        val home = onlineCta("149")
        val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
        assertEquals("Balance Low", dialog.findViewById<TextView>(cn.pedant.SweetAlert.R.id.title_text).text.toString())
        assertNull(next(home))
        val open = next(onlineCta("100", mapOf("IS_FRIENDS_SERVICE_OUTER_BLOCK" to "false")))
        assertEquals(AllUsersActivity::class.java.name, open?.component?.className)
    }

    @Test
    fun reportedUserShowsTheDefaultPicture() {
        TestSupport.signIn()
        val pic = mapOf("KEY_PROFILE_IMAGE_URL" to "https://example.com/p.png")
        val bad = TestSupport.signUp("Bad", extra = pic)
        TestSupport.signUp("Good", extra = pic)
        // Both users have a picture URL, but Bad's phone number is filed in REPORTED_USER.
        FirebaseFirestore.getInstance().collection("REPORTED_USER").add(mapOf("phoneNumber" to bad.phone))
        val rv = rv(TestSupport.start(AllUsersActivity::class.java), R.id.list_select_users)
        val icons = (0..1).map { row(rv, it) }.associate { text(it, R.id.opponents_name) to it.findViewById<ImageView>(R.id.image_opponent_icon) }
        assertEquals(R.drawable.video_banner_image, shadowOf(icons["Bad"]!!.drawable).createdFromResId)
        val glideLoad = com.bumptech.glide.R.id.glide_custom_view_target_tag
        // A Glide target tag on the icon marks that a load was requested. Bad's icon has none and
        // keeps the default drawable, while Good's has one.
        assertEquals(false to true, (icons["Bad"]!!.getTag(glideLoad) != null) to (icons["Good"]!!.getTag(glideLoad) != null))
    }

    @Test
    fun splashBannersShowOnHomeAndATapOpensTheWebView() {
        val home = homeViaSplash()
        val banner = row(rv(home, R.id.customAdsRv), 0)
        // These texts come from the banner data the splash reads when the remote config is left at
        // its defaults.
        assertEquals("Earn free VAOs" to "Watch short videos and earn call credits",
            text(banner, R.id.titleTv) to text(banner, R.id.subTitleTv))
        banner.performClick()
        val web = next(home)!!
        assertEquals(WebviewActivity::class.java.name to "https://example.com/watch-to-earn",
            web.component?.className to web.getStringExtra(WebviewActivity.KEY_URL))
    }

    @Test
    fun bannerOutsideTheAppOpensTheBrowserAndABlankOneNothing() {
        // Banner B has isInAppOpen false, so it opens as ACTION_VIEW. Banner C's redirect is a
        // single space and counts as blank, so tapping it starts nothing.
        val home = homeViaSplash(mapOf("CONFIG_KEY_COROUSAL_FLASH_DATA" to
            """[{"title":"B","redirectUrl":"https://example.com/b","isInAppOpen":false},{"title":"C","redirectUrl":" "}]"""))
        val rv = rv(home, R.id.customAdsRv)
        row(rv, 0).performClick()
        val browser = next(home)!!
        assertEquals(Intent.ACTION_VIEW to "https://example.com/b", browser.action to browser.dataString)
        row(rv, 1).performClick()
        assertNull(next(home))
    }

    @Test
    fun oneBadBannerElementMeansNoBanners() {
        // The second element is a bare string, not an object, and that alone empties the whole
        // parsed list.
        TestSupport.reset(mapOf("CONFIG_KEY_COROUSAL_FLASH_DATA" to """[{"title":"A"},"oops"]"""))
        val splash = TestSupport.start(SplashActivity::class.java)
        assertTrue(splash.getCorousalFlashList(FirebaseRemoteConfig.getInstance()).isEmpty())
    }

    @Test
    fun ctaPageReadsPlayGameAndOpensInTheWebView() {
        // Setting CTA_WEB_PAGE_URL relabels the CTA as Play Game and points it at the web view
        // instead of the user list.
        TestSupport.reset(mapOf("CTA_WEB_PAGE_URL" to "https://example.com/game"))
        TestSupport.signIn()
        val home = home()
        assertEquals("Play Game", text(home.window.decorView, R.id.allFriendsTv))
        click(home, R.id.allFriendsTv)
        val web = TestSupport.start(WebviewActivity::class.java, next(home)!!)
        val view = web.findViewById<WebView>(R.id.webview)
        val page = shadowOf(view)
        assertEquals("https://example.com/game", page.lastLoadedUrl)
        assertTrue(view.settings.javaScriptEnabled && ShadowDialog.getLatestDialog().isShowing)
        // A true return means the web view client handles the link itself, loading it in the same
        // view rather than handing it to a browser.
        assertTrue(page.webViewClient.shouldOverrideUrlLoading(view, "https://example.com/next"))
        assertEquals("https://example.com/next", page.lastLoadedUrl)
        click(web, R.id.toolbar_back)
        assertTrue(web.isFinishing)
    }
}
