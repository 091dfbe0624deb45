/*
 * Drives HomeActivity and its call flow under Robolectric, using the QuickBlox, Firebase and
 * remote-config classes the tests reach through TestSupport and QBServer. Each test starts from
 * TestSupport.reset and signs up the other users it needs. It then calls home, which signs in the
 * current user with a VAO balance, grants permissions, opens the home screen and, if asked, runs
 * LoginService by hand. The private helpers turn each click into idled main-looper work and read
 * the next started activity or service intent. The assertions therefore check which screen, call
 * session, push event or stored balance each action produced. The row helpers lay out the user
 * list so that every row is bound before its texts are read.
 */
package com.im.vao

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.database.DatabaseUtils
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.pedant.SweetAlert.SweetAlertDialog
import com.google.android.material.R.id.snackbar_action
import com.google.android.material.R.id.snackbar_text
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.RemoteConfigServer
import com.im.vao.activities.CallActivity
import com.im.vao.activities.HomeActivity
import com.im.vao.activities.InAppActivity
import com.im.vao.activities.PermissionsActivity
import com.im.vao.fragments.AvailableUsersFragment
import com.im.vao.services.CallService
import com.im.vao.services.LoginService
import com.im.vao.utils.PERMISSIONS
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.WebRtcSessionManager
import com.im.vao.utils.getCircleColor
import com.im.vao.utils.getColorCircleDrawable
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import com.quickblox.core.QBSettings
import com.quickblox.core.server.QBServer
import com.quickblox.videochat.webrtc.QBRTCSession.QBRTCSessionState.QB_RTC_SESSION_CLOSED
import com.quickblox.videochat.webrtc.QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO
import com.quickblox.videochat.webrtc.QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * One day in milliseconds, used to place last-request times and a date of birth relative to
     * now.
     */
    private val day = 86400000L
    /**
     * The video swipe button, the default call trigger; it calls a listed user that matches the
     * current filter, not a chosen row, as genderFilterPicksThatGender shows.
     */
    private val vid = R.id.vid_call_swipe_bt

    /**
     * Runs before every test, so each test builds its own users from TestSupport.reset's starting
     * point.
     */
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun usersListShowsTheOtherUsers() {
        TestSupport.signUp("Ann", extra = mapOf("KEY_USER_BIO" to "Hi", "KEY_USER_LOOKING_FOR" to JSONArray(listOf("Chat", "Fun"))))
        TestSupport.signUp("Bob", "0", "999")
        // With login = false, LoginService is never run, yet the list still loads.
        val home = home(login = false)
        assertEquals(setOf("Ann", "Bob"), names(home).toSet())
        // texts reads online, VAOs, age, bio, looking-for and gender in that order. Ann's bio and
        // JSON array show as "Hi" and "Chat, Fun", and with signUp's defaults her row reads 100
        // VAOs, 25 Years and F.
        assertEquals(listOf("Online", "100 VAOs", "25 Years", "Hi", "Chat, Fun", "F"), texts(row(home, "Ann")))
        // Bob's gender "0" shows as M and his 999 balance as Premium. The bio and looking-for
        // fields he lacks read NA.
        assertEquals(listOf("Online", "Premium", "25 Years", "NA", "NA", "M"), texts(row(home, "Bob")))
        // Three stored users: Ann, Bob and the signed-in Me, who is kept locally but left out of
        // the list.
        assertEquals(3L, DatabaseUtils.queryNumEntries(TestSupport.app.dbHelper.readableDatabase, "users"))
        // Only the sentence shape is checked; the two counts may be any digits.
        assertTrue(home.text(R.id.girlsOnlineTv).matches(Regex("\\d+ girls and \\d+ boys are online waiting for your call")))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.placeHolderIv).visibility)
        assertEquals("Online", home.text(R.id.allFriendsTv))
    }

    @Test
    fun onlineWithin24HoursAndAgeFromDob() {
        val ann = TestSupport.signUp("Ann")
        // An empty KEY_USER_AGE makes the age come from DOB. 7305 days is 20 × 365.25, so the row
        // shows 20 Years.
        val bob = TestSupport.signUp("Bob", "0", extra = mapOf("KEY_USER_AGE" to "", "DOB" to Date().time - 7305 * day))
        // Ann's last request is one minute inside 24 hours and Bob's is one minute outside, so the
        // Online/Away cut falls between them.
        QBServer.get().setLastRequestAt(ann.id, Date(Date().time - day + 60000))
        QBServer.get().setLastRequestAt(bob.id, Date(Date().time - day - 60000))
        val home = home(login = false)
        assertEquals("Online", texts(row(home, "Ann"))[0])
        // slice picks the online text and the age out of the six texts.
        assertEquals(listOf("Away", "20 Years"), texts(row(home, "Bob")).slice(listOf(0, 2)))
    }

    @Test
    fun aUserWithoutCustomDataOrPhoneIsListedCalledAndReported() {
        // Cy is made straight through QBUsers, so he has no custom data and no phone number.
        val cy = QBUsers.signUp(QBUser("login-Cy", DEFAULT_USER_PASSWORD).apply { fullName = "Cy" }).perform()
        val home = home("150")
        val row = row(home, "Cy")
        // With no age, the age view is hidden, and the missing gender falls back to M.
        assertEquals(listOf(View.GONE, "M"), listOf(row.findViewById<View>(R.id.ageTv).visibility, row.text(R.id.genderTv)))
        row.findViewById<View>(R.id.start_video_call).performClick()
        TestSupport.idle()
        // The video button on Cy's row opens a session whose only opponent is Cy.
        assertEquals(listOf(cy.id), WebRtcSessionManager.getCurrentSession()!!.opponents)
        // onReportClicked is called directly on the single AvailableUsersFragment.
        home.supportFragmentManager.fragments.filterIsInstance<AvailableUsersFragment>().single().onReportClicked(cy)
        val report = FirebaseFirestore.getInstance().collection("REPORTED_USER").get().result!!.documents.single()
        // The report holds just the full name and a null phone number, since Cy has none.
        assertEquals(mapOf("fullName" to "Cy", "phoneNumber" to null), report.data)
    }

    @Test
    fun circlesKeepTheirOwnColors() {
        // The assertion fails if the call for index 1 recolours the drawable returned for index 0,
        // so the two calls must not share one mutable drawable.
        val first = getColorCircleDrawable(0) as GradientDrawable
        getColorCircleDrawable(1)
        assertEquals(getCircleColor(0), first.color!!.defaultColor)
    }

    @Test
    fun genderFilterPicksThatGender() {
        val bob = TestSupport.signUp("Bob", "0")
        val ann = TestSupport.signUp("Ann", "1")
        // A balance of 50 is enough for the girl filter, which refuses 49 in
        // vaoGatesShowTheirDialogs.
        val home = home("50")
        click(home, R.id.filterGirlIv)
        // The checked mark shows that the filter took effect.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.filterGirlCheckedIv).visibility)
        call(home, vid)
        // Ann has gender "1", so the girl filter routes the swipe call to her alone.
        assertEquals(listOf(ann.id), WebRtcSessionManager.getCurrentSession()!!.opponents)
        // Switching to the male filter sends the next call to Bob, whose gender is "0".
        click(home, R.id.filterMaleIv)
        call(home, vid)
        assertEquals(listOf(bob.id), WebRtcSessionManager.getCurrentSession()!!.opponents)
    }

    @Test
    fun vaoGatesShowTheirDialogs() {
        TestSupport.signUp("Ann")
        // Each triple holds a balance, the control clicked and the expected dialog title: 4 VAOs
        // on the video swipe, 49 on the girl filter, and 149 on Ann's row video button, which the
        // id 0 marks.
        for ((vaos, id, title) in listOf(Triple("4", vid, "Low Balance"), Triple("49", R.id.filterGirlIv, "Go For Big"), Triple("149", 0, "Balance Low"))) {
            val home = home(vaos, "Me$vaos")
            if (id == 0) rowClick(home, R.id.start_video_call) else click(home, id)
            val dialog = ShadowDialog.getLatestDialog() as SweetAlertDialog
            assertEquals(title, dialog.titleText)
            // The girl filter stays unchecked, so a refused gate does not apply it.
            assertEquals(View.GONE, home.findViewById<View>(R.id.filterGirlCheckedIv).visibility)
            // Confirming each dialog must start InAppActivity.
            dialog.findViewById<View>(cn.pedant.SweetAlert.R.id.confirm_button).performClick()
            assertEquals(InAppActivity::class.java.name, TestSupport.nextStarted(home)?.component?.className)
        }
    }

    @Test
    fun callsAskPermissionsLogInToChatAndRing() {
        val ann = TestSupport.signUp("Ann")
        // Permissions are not granted and LoginService is not run, so the first call must go
        // through PermissionsActivity and chat login.
        val home = home("150", login = false, granted = false)
        val ask = call(home, vid)!!
        assertEquals(PermissionsActivity::class.java.name, ask.component?.className)
        // The intent HomeActivity started is handed to PermissionsActivity, so it runs with the
        // same extras.
        val screen = TestSupport.start(PermissionsActivity::class.java, ask)
        assertEquals(listOf(CAMERA, RECORD_AUDIO), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(TestSupport.app).grantPermissions(*PERMISSIONS)
        // Grants are set on the shadow before the callback, so the activity's own check sees them.
        // Request code 0 and two results of 0 (PERMISSION_GRANTED) mean both permissions were
        // given.
        screen.onRequestPermissionsResult(0, PERMISSIONS, intArrayOf(0, 0))
        // RESULT_OK tells HomeActivity that the permissions were given.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Drains the started-service queue, so runLogin below can only find a LoginService started
        // after this point.
        services()
        click(home, vid)
        // Without a chat login, the call is refused with the retry toast. The click must also
        // start LoginService again, or runLogin would find none and throw.
        assertEquals(home.getString(R.string.login_chat_retry), ShadowToast.getTextOfLatestToast())
        runLogin()
        assertTrue(QBServer.get().isChatLoggedIn)
        assertEquals(CallActivity::class.java.name, call(home, vid)?.component?.className)
        assertEquals(listOf(ann.id), WebRtcSessionManager.getCurrentSession()!!.opponents)
        // The last server event is the push that told Ann about the call.
        val push = QBServer.get().events().last()
        assertEquals("Me is calling you" to listOf(ann.id), push.message to push.userIds)
        // The audio button on Ann's row opens CallActivity again, this time with an audio session.
        rowClick(home, R.id.start_audio_call)
        assertEquals(CallActivity::class.java.name, TestSupport.nextStarted(home)?.component?.className)
        assertEquals(QB_CONFERENCE_TYPE_AUDIO, WebRtcSessionManager.getCurrentSession()!!.conferenceType)
    }

    @Test
    fun callScreenChargesTheCallAndHangsUp() {
        TestSupport.signUp("Ann")
        val home = home("150")
        // CallActivity is started from the swipe's intent and picks up the session that
        // WebRtcSessionManager holds.
        val screen = TestSupport.start(CallActivity::class.java, call(home, vid)!!)
        val session = WebRtcSessionManager.getCurrentSession()!!
        assertEquals(listOf("Ann", "Video call"), listOf(screen.text(R.id.callerNameTv), screen.text(R.id.callTypeTv)))
        assertEquals(QB_CONFERENCE_TYPE_VIDEO, session.conferenceType)
        // CallService must be among the services started so far.
        assertTrue(CallService::class.java.name in services().map { it.component?.className })
        // Starting the call takes 5 from the balance of 150, both in prefs and in the server-side
        // custom data. The server key has a space where the prefs key has an underscore.
        assertEquals("145", SharedPrefsHelper.get("FREE_VAOS", ""))
        assertEquals("145", JSONObject(QBServer.get().user(SharedPrefsHelper.getQbUser().id).customData)["FREE VAOS"])
        // Hanging up closes the session. assertEnded then checks the finished screen, the cleared
        // session and the stopped CallService.
        click(screen, R.id.hangUpBtn)
        assertEquals(QB_RTC_SESSION_CLOSED, session.state)
        assertEnded(screen)
    }

    @Test
    fun unansweredCallClosesAfterTheAnswerTime() {
        TestSupport.signUp("Ann")
        // A balance of 5 still allows the audio swipe call, which nobody answers.
        val screen = TestSupport.start(CallActivity::class.java, call(home("5"), R.id.aud_call_swipe_bt)!!)
        // After 59 idle steps the call screen is still open, and two more end it, so the answer
        // limit lies after the 59th step and by the 61st.
        TestSupport.idle(59)
        assertFalse(screen.isFinishing)
        TestSupport.idle(2)
        assertEnded(screen)
    }

    @Test
    fun ongoingCallReopensTheCallScreen() {
        // Reports CallService as running before HomeActivity starts.
        val running = ActivityManager.RunningServiceInfo().apply { service = ComponentName(TestSupport.app, CallService::class.java) }
        shadowOf(TestSupport.app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        // Seeing the running service, HomeActivity reopens CallActivity at once.
        assertEquals(CallActivity::class.java.name, TestSupport.nextStarted(home())?.component?.className)
    }

    @Test
    fun loadErrorShowsSnackbarWhoseRetryLoads() {
        TestSupport.signUp("Ann")
        TestSupport.signIn()
        // A null application id and null keys make the user load fail.
        QBSettings.getInstance().init(TestSupport.app, null, null, null)
        val home = TestSupport.start(HomeActivity::class.java)
        click(home, vid)
        // A swipe during the failed load is refused with the please-wait toast.
        assertEquals(home.getString(R.string.dlg_please_wait), ShadowToast.getTextOfLatestToast())
        // The snackbar text must begin with the load error; anything after it is not checked.
        assertTrue(home.text(snackbar_text).startsWith(home.getString(R.string.loading_users_error)))
        val v = RemoteConfigServer.values()
        // Restoring the keys from RemoteConfigServer lets the snackbar's retry succeed.
        QBSettings.getInstance().init(TestSupport.app, v["APPLICATION_ID"], v["AUTH_KEY"], v["AUTH_SECRET"])
        click(home, snackbar_action)
        // Only Ann is listed; the signed-in user stays out.
        assertEquals(listOf("Ann"), names(home))
    }

    /**
     * Signs in as name with the given balance and grants PERMISSIONS unless granted is false. It
     * then starts HomeActivity and, when login is true, runs LoginService so chat is logged in
     * before the test acts.
     */
    private fun home(vaos: String = "100", name: String = "Me", login: Boolean = true, granted: Boolean = true): HomeActivity {
        TestSupport.signIn(name, vaos = vaos)
        if (granted) shadowOf(TestSupport.app).grantPermissions(*PERMISSIONS)
        return TestSupport.start(HomeActivity::class.java).also { if (login) runLogin() }
    }

    /**
     * Pops queued started-service intents until the shadow returns null. Each call empties the
     * queue, so a second call sees only services started in between.
     */
    private fun services() = generateSequence { shadowOf(TestSupport.app).nextStartedService }.toList()

    private fun runLogin() {
        // last throws if no LoginService intent is queued, so callers must leave one unconsumed.
        val intent = services().last { it.component?.className == LoginService::class.java.name }
        // Robolectric only records started services, so the service is built and given its intent
        // here, with flags 0 and start id 1.
        Robolectric.buildService(LoginService::class.java, intent).create().startCommand(0, 1)
        TestSupport.idle()
    }

    /**
     * Idles after the click, so posted work and callbacks finish before any assertion.
     */
    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    /**
     * Returns the next activity intent the click started, or null when it started none.
     */
    private fun call(a: Activity, id: Int) = click(a, id).let { TestSupport.nextStarted(a) }

    private fun rows(a: Activity): List<View> {
        val rv = a.findViewById<RecyclerView>(R.id.list_select_users)
        // A 1080×5000 layout is tall enough to bind every row. A row left unbound would make the
        // !! below throw.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(5000, EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun names(a: Activity) = rows(a).map { it.text(R.id.opponents_name) }

    /**
     * first throws if no row carries that name.
     */
    private fun row(a: Activity, name: String) = rows(a).first { it.text(R.id.opponents_name) == name }

    /**
     * Always clicks inside Ann's row.
     */
    private fun rowClick(a: Activity, id: Int) {
        row(a, "Ann").findViewById<View>(id).performClick()
        TestSupport.idle()
    }

    /**
     * The order matches the row assertions: online, VAOs, age, bio, looking-for, gender.
     */
    private fun texts(row: View) = listOf(R.id.onlineTv, R.id.usersVaoTv, R.id.ageTv, R.id.bioTv, R.id.lookingForArTv, R.id.genderTv).map { row.text(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A call has ended when the screen is finishing, no session remains and the next stopped
     * service is CallService.
     */
    private fun assertEnded(screen: Activity) {
        assertTrue(screen.isFinishing)
        assertNull(WebRtcSessionManager.getCurrentSession())
        assertEquals(CallService::class.java.name, shadowOf(screen).nextStoppedService?.component?.className)
    }
}
