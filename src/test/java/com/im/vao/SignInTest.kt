/*
 * Walks the sign-in path from the tour screens through ChooseLoginActivity and phone sign-in to
 * LoginActivity. LoginActivity signs the user up or in on the QuickBlox server and hands off to
 * HomeActivity. choosePhone keeps the phone sign-in intent so its result can be fed back, and
 * login fills in and submits the name, age and gender form. assertSignedIn then checks the
 * hand-off: HomeActivity comes next, LoginService starts with the saved user, and the form
 * finishes. It returns the server's copy of the user for field checks.
 */
package com.im.vao

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.firebase.ui.auth.PhoneSignInActivity
import com.im.vao.activities.ChooseLoginActivity
import com.im.vao.activities.HomeActivity
import com.im.vao.activities.LoginActivity
import com.im.vao.activities.TourActivity
import com.im.vao.services.LoginService
import com.im.vao.utils.SharedPrefsHelper
import com.quickblox.core.request.QBPagedRequestBuilder
import com.quickblox.core.server.QBServer
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * The class name of the next started activity, or null when none was started.
     */
    private fun next(a: Activity) = TestSupport.nextStarted(a)?.component?.className

    private fun choosePhone(): Pair<ChooseLoginActivity, Intent> {
        val choose = TestSupport.start(ChooseLoginActivity::class.java)
        choose.findViewById<View>(R.id.phoneLogin).performClick()
        TestSupport.idle()
        // The returned intent is the request whose result choose expects back.
        return choose to TestSupport.nextStarted(choose)!!
    }

    private fun login(name: String, age: String, female: Boolean = false): LoginActivity {
        val login = TestSupport.start(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.nameEt).setText(name)
        login.findViewById<EditText>(R.id.ageEt).setText(age)
        // The female radio is clicked only when asked; otherwise the form's own default stands.
        if (female) login.findViewById<RadioButton>(R.id.femaleRb).performClick()
        login.findViewById<View>(R.id.loginBtn).performClick()
        TestSupport.idle(1)
        return login
    }

    private fun assertSignedIn(login: LoginActivity): QBUser {
        assertEquals(HomeActivity::class.java.name, next(login))
        val service = shadowOf(login).nextStartedService
        assertEquals(LoginService::class.java.name, service.component?.className)
        val saved = SharedPrefsHelper.getQbUser()
        // The service receives, under the qb_user extra, the same user id that was saved in prefs.
        assertEquals(saved.id, (service.getSerializableExtra("qb_user") as QBUser).id)
        assertTrue(login.isFinishing)
        return QBServer.get().user(saved.id)
    }

    @Test
    fun tourShowsThreePagesAndOpensLoginFromTheLastOne() {
        val tour = TestSupport.start(TourActivity::class.java)
        val pager = tour.findViewById<ViewPager>(R.id.activity_login_image_viewpager)
        val indicator = tour.findViewById<RadioGroup>(R.id.activity_login_indicator_rg)
        val loginTv = tour.findViewById<TextView>(R.id.activity_login_tv)
        assertEquals(3, pager.adapter!!.count)
        assertEquals(3, indicator.childCount)
        val pages = mutableMapOf<String, Int>()
        // Pages are visited out of order, going back as well, to check that the indicator and the
        // login text follow every change.
        for (i in listOf(1, 2, 1, 0, 2)) {
            pager.currentItem = i
            TestSupport.idle()
            // Radio ids equal page indexes, so the checked id is the page shown.
            assertEquals(i, indicator.checkedRadioButtonId)
            // The login text shows only on the last page.
            assertEquals(if (i == 2) View.VISIBLE else View.INVISIBLE, loginTv.visibility)
            // Every attached page is read, not just the current one, so after all visits the map
            // holds each title with the image resource it was drawn from.
            for (c in 0 until pager.childCount) pager.getChildAt(c).let {
                pages[it.findViewById<TextView>(R.id.tourTitleTv).text.toString()] =
                    shadowOf(it.findViewById<ImageView>(R.id.tourImageIv).drawable).createdFromResId
            }
        }
        // Each title must pair with its own image.
        assertEquals(mapOf(tour.getString(R.string.tour_title_1) to R.drawable.video_tutorial,
            tour.getString(R.string.tour_title_2) to R.drawable.audio_tutorial,
            tour.getString(R.string.tour_title_3) to R.drawable.screenshare_tutorial), pages)
        loginTv.performClick()
        // The tap opens ChooseLoginActivity and finishes the tour.
        assertEquals(ChooseLoginActivity::class.java.name, next(tour))
        assertTrue(tour.isFinishing)
    }

    @Test
    fun tourTapWaitsForTheListenerToReportANetwork() {
        val cm = shadowOf(TestSupport.app.getSystemService(ConnectivityManager::class.java))
        // Saved so the same network can be restored below.
        val network = TestSupport.app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With null, the device reports no active network.
        cm.setActiveNetworkInfo(null)
        val tour = TestSupport.start(TourActivity::class.java)
        val loginTv = tour.findViewById<TextView>(R.id.activity_login_tv)
        loginTv.performClick()
        // The tap is refused with a toast and starts nothing.
        assertEquals(tour.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertNull(next(tour))
        cm.setActiveNetworkInfo(network)
        // The tour learns of the restored network from this broadcast before the next tap.
        TestSupport.app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        TestSupport.idle()
        loginTv.performClick()
        assertEquals(ChooseLoginActivity::class.java.name, next(tour))
    }

    @Test
    fun phoneSignInSavesTheProfileAndSignsUpIntoHome() {
        val (choose, signIn) = choosePhone()
        val phone = TestSupport.start(PhoneSignInActivity::class.java, signIn)
        // The number is typed with spaces and is later saved as +919876543210.
        phone.findViewById<EditText>(PhoneSignInActivity.PHONE_INPUT_ID).setText("+91 98765 43210")
        phone.findViewById<View>(PhoneSignInActivity.VERIFY_BUTTON_ID).performClick()
        TestSupport.idle()
        // The sign-in screen's result intent is delivered back to choose as the answer to signIn.
        assertEquals(Activity.RESULT_OK, shadowOf(phone).resultCode)
        shadowOf(choose).receiveResult(signIn, Activity.RESULT_OK, shadowOf(phone).resultIntent)
        TestSupport.idle()
        assertEquals("+919876543210", SharedPrefsHelper.get("CURRENT_USER_MOBILE", ""))
        assertEquals(LoginActivity::class.java.name, next(choose))
        val user = assertSignedIn(login("Asha", "24", female = true))
        // The login is "phone-" followed by the number's digits without the plus sign.
        assertEquals("phone-919876543210", user.login)
        assertEquals("Asha", user.fullName)
        assertEquals("+919876543210", user.phone)
        val data = JSONObject(user.customData)
        // Female is stored as "1", and a new account starts with 10 free VAOs.
        assertEquals(listOf("1", "24", "10"), listOf("GENDER", "KEY_USER_AGE", "FREE VAOS").map { data.getString(it) })
    }

    @Test
    fun cancelledPhoneSignInStaysOnChooseLogin() {
        val (choose, signIn) = choosePhone()
        // A cancel with no data leaves choose open and saves no UUID.
        shadowOf(choose).receiveResult(signIn, Activity.RESULT_CANCELED, null)
        TestSupport.idle()
        assertNull(next(choose))
        assertFalse(choose.isFinishing)
        assertEquals("", SharedPrefsHelper.get("CURRENT_USER_UUID", ""))
    }

    @Test
    fun takenLoginSignsInTheExistingUser() {
        val existing = TestSupport.signUp("Ravi", vaos = "55")
        // Using the existing login as the UUID makes the sign-up collide with Ravi's account.
        SharedPrefsHelper.save("CURRENT_USER_UUID", existing.login)
        // The collision signs in as Ravi, and his 55 VAOs reach prefs instead of the new-user 10.
        val user = assertSignedIn(login("Ravi", "30"))
        assertEquals(existing.id, user.id)
        assertEquals("55", SharedPrefsHelper.get("FREE_VAOS", ""))
    }

    @Test
    fun emptyNameOrAgeIsRefused() {
        // A UUID is present, so only the empty field can cause the refusal.
        SharedPrefsHelper.save("CURRENT_USER_UUID", "phone-1")
        for ((name, age) in listOf("" to "24", "Asha" to "")) {
            val login = login(name, age)
            assertEquals(login.getString(R.string.name_age_required), ShadowToast.getTextOfLatestToast())
            assertNull(next(login))
            assertFalse(login.isFinishing)
        }
        // Neither attempt created a user on the server.
        assertTrue(QBUsers.getUsers(QBPagedRequestBuilder()).perform().isEmpty())
    }
}
