/*
 * Runs the home screen: a navigation drawer, a toolbar, and an AvailableUsersFragment placed in
 * the fragment container. On every resume it reloads the current user by the UUID saved in
 * SharedPrefsHelper, stores it, shows its free VAO count in the drawer header, and writes the
 * device details into the user's custom data when they differ. Drawer items open other screens or
 * links. The logout item offers to delete the account first, and both choices end in logout, which
 * clears local data, signs out and opens the tour screen. updateNavHeader must cache the header in
 * onCreate before refreshUser's callback writes into it.
 */
package com.im.vao.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.net.toUri
import androidx.drawerlayout.widget.DrawerLayout
import com.bumptech.glide.Glide
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.im.vao.R
import com.im.vao.db.QbUsersDbManager
import com.im.vao.fragments.AvailableUsersFragment
import com.im.vao.services.LoginService
import com.im.vao.util.deleteCurrentUser
import com.im.vao.util.loadUsersByLogin
import com.im.vao.util.signOut
import com.im.vao.utils.AppContants
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.Utility
import com.im.vao.utils.addFragment
import com.im.vao.utils.longToast
import com.im.vao.watch_earn.WatchListActivity
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.exception.QBResponseException
import com.quickblox.messages.services.SubscribeService
import com.quickblox.users.model.QBUser
import org.json.JSONObject

class HomeActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in onCreate and used both as the drawer listener and in onOptionsItemSelected, which
     * dereferences it with !!.
     */
    private var mActionToggle: ActionBarDrawerToggle? = null
    private var navigationView: NavigationView? = null
    private var drawerLayout: DrawerLayout? = null
    /**
     * Drawer header view, cached by updateNavHeader and written by refreshUser's success callback;
     * null until onCreate has run.
     */
    private var header: View? = null
    private lateinit var currentFragment: AvailableUsersFragment
    /**
     * Set to 1 for 1500 ms after a first back press; a second press inside that window exits.
     */
    private var backpress = 0
    /**
     * Filled by setUsers, without the signed-in user.
     */
    var usersList = ArrayList<QBUser>()
    private val INACTIVE_USER_DAYS = 1814400000
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        drawerLayout = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nv)

        // Links the drawer's open and close state to the toolbar toggle; syncState makes the
        // indicator match the drawer's current state.
        mActionToggle = ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.Close)
        drawerLayout?.addDrawerListener(mActionToggle!!)
        mActionToggle?.isDrawerIndicatorEnabled = true
        mActionToggle?.syncState()
        // toolbar_back gets the chat_option icon here and opens the drawer from onClick.
        val toolbarBack: ImageView = findViewById(R.id.toolbar_back)
        toolbarBack.visibility = View.VISIBLE
        toolbarBack.setImageResource(R.drawable.chat_option)
        toolbarBack.setOnClickListener(this)
        findViewById<TextView>(R.id.moreTv).setOnClickListener(this)
        setUpNavigationDrawer()
        // The Watch & Earn item is visible only when SessionConst.isWatchToEarnEnabled is set.
        navigationView?.menu?.findItem(R.id.watchEarn)?.isVisible = SessionConst.isWatchToEarnEnabled
        currentFragment = AvailableUsersFragment.newInstance()
        addFragment(
            supportFragmentManager, R.id.fragment_container, currentFragment,
            currentFragment.javaClass.simpleName
        )
        // Caches the header view that refreshUser later writes the VAO count into.
        updateNavHeader()
        findViewById<TextView>(R.id.toolBar_Title).text = resources.getString(R.string.app_name)
        Utility.logAnalyticEvent(TAG, null)
        findViewById<TextView>(R.id.messageMeTv)?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // An exception thrown while starting the request is ignored, so the banner ad is still set
        // up on each resume.
        try {
            refreshUser()
        }catch (e:Exception){

        }
        setUpBanner90FbAds()
    }

    private fun refreshUser() {
        // The saved UUID is used as the login, with an empty string when none is stored.
        loadUsersByLogin(
            SharedPrefsHelper.get("CURRENT_USER_UUID", ""),
            object : QBEntityCallback<QBUser> {
                override fun onSuccess(user: QBUser?, args: Bundle?) {
                    // customData must be JSON holding a "FREE VAOS" key, because JSONObject.get
                    // throws when the key is absent.
                    val json = JSONObject(user!!.customData)
                    val freeVao = json["FREE VAOS"].toString()
                    SharedPrefsHelper.saveQbUser(user)
                    SharedPrefsHelper.save("FREE_VAOS", freeVao)
                    // The value "999" shows "Premium(Free)", and any other value such as "5" shows
                    // "5 VAOs".
                    if (freeVao == "999")
                        header!!.findViewById<TextView>(R.id.totalVaosTv).text = "Premium(Free)"
                    else
                        header!!.findViewById<TextView>(R.id.totalVaosTv).text = "$freeVao VAOs"
                    // Runs after saveQbUser, so the device check reads the user that was just
                    // loaded.
                    upadteUserCustomObject()
                }

                // On failure the header keeps whatever count it showed before.
                override fun onError(error: QBResponseException?) {
                    longToast(R.string.something_went_wrong)
                }
            }
        )

    }

    /**
     * Keeps the device details that the splash screen saved in the user's custom data on the
     * server; nothing is sent when they are already there.
     */
    private fun upadteUserCustomObject() {
        val user = SharedPrefsHelper.getQbUser()
        // A null custom data string is treated as an empty object, so the other keys are kept when
        // the device fields are added.
        val customData = JSONObject(user.customData ?: "{}")
        val model = SharedPrefsHelper.get("DEVICE_MODEL", "")
        val os = SharedPrefsHelper.get("DEVICE_OS", "")
        // If the model and OS already match the stored values, the method returns before any
        // request is made.
        if (customData.optString("DEVICE_MODEL") == model && customData.optString("DEVICE_OS") == os) return
        user.customData = customData.put("DEVICE_MODEL", model).put("DEVICE_OS", os).toString()
        updateSavedUser(user)
    }

    private fun updateNavHeader() {
        try {
            // Uses the first header of the drawer and returns when it has none.
            header = navigationView?.getHeaderView(0)
            if(header == null) return
            header!!.findViewById<TextView>(R.id.userName).text = SharedPrefsHelper.getQbUser().fullName
            val profilePicUrl = Utility.getUsersCustomData(
                SharedPrefsHelper.getQbUser().customData,
                "KEY_PROFILE_IMAGE_URL"
            )
            // A blank URL hides the picture; otherwise Glide loads the URL into it.
            if (profilePicUrl.toString().isBlank())
                header!!.findViewById<ImageView>(R.id.userPic).visibility = View.GONE
            else
                Glide.with(this)
                    .load(profilePicUrl.toString())
                    .into(header!!.findViewById<ImageView>(R.id.userPic))

        } catch (e: Exception) {
            // On any failure the exception is recorded and the header may stay partly filled.
            Utility.recordHandledException(e)
        }
    }

    private fun setUpNavigationDrawer() {
        navigationView?.setNavigationItemSelectedListener(object :
            NavigationView.OnNavigationItemSelectedListener {
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                // Each handled branch falls through to closeDrawers below.
                when (item.itemId) {
                    R.id.settings -> {
                        val intent = Intent(this@HomeActivity, SettingsActivity::class.java)
                        startActivity(intent)
                    }
                    // These items do nothing but close the drawer; onPrepareOptionsMenu also hides
                    // them.
                    R.id.allUsersData, R.id.pushToFirebase -> {
                    }
                    R.id.logout -> {
                        // Prepares the interstitial ad before the logout dialog is shown.
                        setUpInterStitialFbAds()
                        Utility.showDeleteDialog(
                            activity = this@HomeActivity, title = "Logout",
                            msg = "Please select if you want to delete your account Or just Logout",
                            listener = object : Utility.OkCancelListener {
                                // The account is deleted on the server first, and logout runs only
                                // if that succeeds. On error the progress dialog is hidden and the
                                // user stays signed in.
                                override fun okClick() {
                                    showProgressDialog("Please wait")
                                    val currentUserId = SharedPrefsHelper.getQbUser().id
                                    deleteCurrentUser(
                                        currentUserId,
                                        object : QBEntityCallback<Void> {
                                            override fun onSuccess(result: Void?, params: Bundle?) {
                                                logout()
                                            }

                                            override fun onError(error: QBResponseException?) {
                                                hideProgressDialog()
                                                longToast(getString(R.string.something_went_wrong))
                                            }
                                        }
                                    )
                                }

                                // Logs out without deleting the account.
                                override fun onCancelClick() {
                                    showProgressDialog("Please wait")
                                    logout()
                                }
                            }, alertNo = 3, okText = "Delete & Logout", cancelText = "Logout"
                        )
                    }
                    R.id.rates -> {
                        val rateIntent = Intent(Intent.ACTION_VIEW, AppContants.APP_URL.toUri())
                        startActivity(rateIntent)
                    }
                    R.id.feedback -> {
                        Utility.sendEmail(this@HomeActivity)
                    }
                    R.id.aboutUs -> {
                        AppInfoActivity.start(this@HomeActivity)
                    }
                    R.id.invite -> {
                        // Rebuilding the URI yields an equivalent Uri, which is handed to
                        // generateDeepLink.
                        val shareUrlLink = AppContants.SHARE_URL.toUri().buildUpon().build()
                        Utility.generateDeepLink(this@HomeActivity, shareUrlLink)
                    }
                    R.id.purchase -> {
                        InAppActivity.start(this@HomeActivity)
                    }
                    R.id.watchEarn -> WatchListActivity.start(this@HomeActivity)
                    // Unhandled items leave the drawer open
                    else -> return true
                }
                drawerLayout?.closeDrawers()
                return true
            }
        })
    }

    override fun onClick(v: View?) {
        // A null view, or any id not listed, does nothing.
        when (v?.id) {
            R.id.toolbar_back -> {
                drawerLayout?.openDrawer(Gravity.START)
            }
            R.id.moreTv -> {
                val intent = Intent(Intent.ACTION_VIEW, AppContants.MORE_APP_URL.toUri())
                startActivity(intent)
            }
            R.id.messageMeTv -> {
                val intent = Intent(Intent.ACTION_VIEW, AppContants.MESSAGE_ME_APP_URL.toUri())
                startActivity(intent)
            }
            R.id.activity_login_tv -> {

            }
        }
    }

    /**
     * The analytics event reads CURRENT_USER_UUID before removeAllUserData clears the preferences,
     * so the call order matters. Push unsubscription and the LoginService logout run before the
     * local data is wiped.
     */
    fun logout() {
        try {
            val bundle = Bundle()
            bundle.putString(
                "LOGOUT",
                SharedPrefsHelper.get("CURRENT_USER_UUID", "")
            )
            Utility.logAnalyticEvent("LOGOUT", bundle)
            SubscribeService.unSubscribeFromPushes(this)//unsubscribe service on logout
            LoginService.logout(this)
            removeAllUserData()
            AuthUI.getInstance().signOut(this)
                .addOnCompleteListener(OnCompleteListener {
                    if (it.isComplete) {
                        hideProgressDialog()
                        startLoginActivity()
                    }
                })
        } catch (e: Exception) {
            // If any step throws, the exception is recorded and the user is still sent to the tour
            // screen.
            Utility.recordHandledException(e)
            hideProgressDialog()
            startLoginActivity()
            finish()
        }
    }

    /**
     * Clears the preferences, the local users database and the signOut helper's session, in that
     * order.
     */
    private fun removeAllUserData() {
        SharedPrefsHelper.clearAllData()
        QbUsersDbManager.clearDB()
        signOut()
    }

    /**
     * finish keeps the back button from returning to this screen after logout.
     */
    private fun startLoginActivity() {
        TourActivity.start(this)
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toggle consumes taps on the drawer indicator; everything else goes to the
        // superclass.
        return if (mActionToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val usersDataItem = menu.findItem(R.id.allUsersData)
        val pushToFirebaseItem = menu.findItem(R.id.pushToFirebase)
        // Both items are hidden only when the menu contains both of them; returning true keeps the
        // menu shown.
        if (usersDataItem != null && pushToFirebaseItem != null) {
            usersDataItem.isVisible = false
            pushToFirebaseItem.isVisible = false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            data.getBooleanExtra("isRetryCall", false)
        }
    }

    override fun onBackPressed() {
        // With a press at 0 s and another at 1 s, the app exits. If the second press comes at 2 s,
        // the flag has already been reset, so the toast shows again.
        if (backpress == 1) {
            super.onBackPressed()
        } else {
            longToast(resources.getString(R.string.press_back_button_to_exit))
            backpress = 1
            // Handler() posts to the current thread's looper, which is the main thread here.
            Handler().postDelayed({ backpress = 0 }, 1500)
        }
    }

    companion object {
        /**
         * Also used as the analytics event name in onCreate.
         */
        var TAG: String? = HomeActivity::class.java.canonicalName
        fun start(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Replaces usersList with result, minus the saved user.
     */
    fun setUsers(result: ArrayList<QBUser>) {
        usersList.clear()
        // Removes the first element equal to the saved user from the caller's list itself, before
        // copying.
        result.remove(SharedPrefsHelper.getQbUser())
        usersList.addAll(result)
    }
}
