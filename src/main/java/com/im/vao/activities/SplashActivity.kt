/*
 * Acts as the splash screen that plays an animation, notes whether the app was opened through a
 * dynamic link, and fetches remote config every time it resumes with a network connection. A
 * successful fetch copies values into SessionConst fields and SharedPrefsHelper, parses the
 * carousel and watch-list data, and checks the four credentials. Then it routes the user: a stored
 * user starts LoginService and HomeActivity, and anyone else goes to TourActivity. If the
 * installed version differs from the remote one, a dialog comes first. A failed fetch or no
 * connection only shows a toast, so the splash stays open.
 */
package com.im.vao.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import cn.pedant.SweetAlert.SweetAlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.im.vao.R
import com.im.vao.fragments.DialogCallBack
import com.im.vao.home_banner_corosal.CustomBannerAdsData
import com.im.vao.services.LoginService
import com.im.vao.util.NetworkConnectionChecker
import com.im.vao.utils.AppContants
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.Utility
import com.im.vao.utils.longToast
import org.json.JSONArray
import java.util.ArrayList

const val MEDIATION_ADS = "MEDIATION_ADS"
private const val SPLASH_DELAY = 1500

class SplashActivity : BaseActivity() {

    /**
     * Must be assigned in onCreate before startCheckAnimation runs, or the lateinit access throws.
     */
    private lateinit var animationView: LottieAnimationView
    /**
     * Filled in onCreate, which always runs before onResume, so the version comparison after the
     * fetch sees the real installed version.
     */
    var versionName: String = ""
    val gson = Gson()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        supportActionBar?.hide()

        fillVersion()
        Utility.printKeyHash(this)

        animationView = findViewById(R.id.av_from_code)

        startCheckAnimation()
        setUpFirebaseDeepLink()
    }

    private fun startCheckAnimation() {
        animationView.playAnimation()
    }

    /**
     * Runs on every resume, not once, so returning to this screen while online fetches the config
     * again and repeats the routing.
     */
    override fun onResume() {
        super.onResume()
        val conn = NetworkConnectionChecker(getApplication());
        if (conn.isConnectedNow()) {
            Utility.saveDeviceDetails(this)
            getRemoteConfig()
        } else {
            // The splash stays on screen and is not retried until the next resume.
            longToast("No internet connection")
        }
    }


    private fun fillVersion() {
        versionName = packageManager.getPackageInfo(packageName, 0).versionName
        Log.v("SplashActivity", "versionName:---->" + versionName)
    }

    /**
     * Only a found link sets the referral flag; no link leaves any earlier stored value untouched.
     */
    private fun setUpFirebaseDeepLink() {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(
                this
            ) { pendingDynamicLinkData: PendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                if (pendingDynamicLinkData.link != null) {
                    SharedPrefsHelper.save(AppContants.IS_REFFERAL, true)
                } else {
                    Log.d("SplashActivity", "getDynamicLink: no link found")
                }
            }
            .addOnFailureListener(
                this
            ) {
                Log.w(
                    "SplashActivity",
                    "getDynamicLink:onFailure",
                    it
                )
            }
    }


    /**
     * Parses the carousel config as a JSON array and maps each element through Gson. For example,
     * a two-object array gives two CustomBannerAdsData. If any element or the array itself fails
     * to parse, the whole result is an empty list, not the items parsed so far.
     */
    fun getCorousalFlashList(mFirebaseRemoteConfig: FirebaseRemoteConfig): List<CustomBannerAdsData> {
        try {
            val corousalFlashDataList = ArrayList<CustomBannerAdsData>()
            val corousalFlashArray =
                JSONArray(mFirebaseRemoteConfig.getString("CONFIG_KEY_COROUSAL_FLASH_DATA"))
            for (idx in 0 until corousalFlashArray.length()) {
                corousalFlashDataList.add(
                    gson.fromJson(
                        corousalFlashArray.get(idx).toString(),
                        CustomBannerAdsData::class.java
                    )
                )
            }
            return corousalFlashDataList
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ArrayList<CustomBannerAdsData>()
    }


    /**
     * Splits on commas with no trimming, so "a,b, c" becomes ["a", "b", " c"], with the space kept
     * on the third entry.
     */
    private fun fetchWatchList(mFirebaseRemoteConfig: FirebaseRemoteConfig) {
        try {
            val watch_list = mFirebaseRemoteConfig.getString("CONFIG_WATCH_LIST")
            val watchlist_arr = watch_list.split(",")
            SessionConst.watchList = watchlist_arr
        } catch (e:Exception) {e.printStackTrace()}

    }

    /**
     * Order matters here: all SessionConst credentials must be set before checkCredentials reads
     * them, and routing happens only inside the completion listener, after the fetch finishes.
     */
    private fun getRemoteConfig() {
        Utility.logAnalyticEvent("GET_REMOTE_CONFIG_CALLED", null)
        val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        val remoteConfigSettings = FirebaseRemoteConfigSettings.Builder().build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(remoteConfigSettings)

        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    mFirebaseRemoteConfig.activate()
                    SessionConst.DISCLAIMER_TEXT=mFirebaseRemoteConfig.getString("DISCLAIMER_DATA")
                    SessionConst.QB_PUBLIC_CHAT_ID= mFirebaseRemoteConfig.getString("KEY_PUBLIC_GROUP_ID")
                    SharedPrefsHelper.save(
                        "ADS_LEVEL",
                        mFirebaseRemoteConfig.getString("ADS_LEVEL")
                    )
                    SharedPrefsHelper.save("IS_FORCE_UPDATE",mFirebaseRemoteConfig.getBoolean("IS_FORCE_UPDATE"))
                    SharedPrefsHelper.save("REMOTE_APP_VERSION", mFirebaseRemoteConfig.getString("REMOTE_APP_VERSION"))
                    SessionConst.INAPP_NEW_LIB_ENABLED =mFirebaseRemoteConfig.getBoolean("INAPP_NEW_LIB_ENABLED")
                    SessionConst.IS_FRIENDS_SERVICE_OUTER_BLOCK=mFirebaseRemoteConfig.getBoolean("IS_FRIENDS_SERVICE_OUTER_BLOCK")

                    // Returns an empty list on any parse failure, so the carousel holds either
                    // every item or none.
                    SessionConst.corosalAdsList=getCorousalFlashList(mFirebaseRemoteConfig)
                    fetchWatchList(mFirebaseRemoteConfig)
                    SharedPrefsHelper.save("AMOUNT_JSON",mFirebaseRemoteConfig.getString(
                        "AMOUNT_JSON"))
                    SharedPrefsHelper.save("DEFAULT_REDIRECT_ID", mFirebaseRemoteConfig.getString("DEFAULT_REDIRECT_ID"))
                    SharedPrefsHelper.save("CALL_CHARGE", mFirebaseRemoteConfig.getString("CALL_CHARGE"))

                    SessionConst.QB_APP_ID=mFirebaseRemoteConfig.getString("APPLICATION_ID")
                    SessionConst.QB_AUTH_SECRET=mFirebaseRemoteConfig.getString("AUTH_SECRET")
                    SessionConst.QB_AUTH_KEY=mFirebaseRemoteConfig.getString("AUTH_KEY")
                    SessionConst.QB_ACCOUNT_KEY=mFirebaseRemoteConfig.getString("ACCOUNT_KEY")
                    SharedPrefsHelper.save("APPLICATION_ID",mFirebaseRemoteConfig.getString("APPLICATION_ID"))
                    SharedPrefsHelper.save("AUTH_SECRET",mFirebaseRemoteConfig.getString("AUTH_SECRET"))
                    SharedPrefsHelper.save("AUTH_KEY",mFirebaseRemoteConfig.getString("AUTH_KEY"))
                    SharedPrefsHelper.save("ACCOUNT_KEY",mFirebaseRemoteConfig.getString("ACCOUNT_KEY"))
                    SharedPrefsHelper.save("KEY_PUBLIC_GROUP_ID",mFirebaseRemoteConfig.getString(
                        "KEY_PUBLIC_GROUP_ID"))

                    SessionConst.isWatchToEarnEnabled=mFirebaseRemoteConfig.getBoolean("WATCH_TO_EARN_ENABLED")
                    SessionConst.firstCtaUrl = mFirebaseRemoteConfig.getString("CTA_WEB_PAGE_URL")

                    SessionConst.isReadContactEnabled =mFirebaseRemoteConfig.getBoolean("READ_ALL_CONTACTS_ENABLED")
                    // Shows a toast on missing values but does not stop the routing below.
                    checkCredentials()
                    if(SessionConst.QB_APP_ID.isBlank()){
                        this@SplashActivity.finish()
                    }
                    // Any difference counts, not only an older local version. For example,
                    // installed "1.2" against remote "1.3 " (trimmed to "1.3") shows the dialog,
                    // and "1.3" against "1.3" routes straight on. The isFinishing check skips the
                    // dialog once finish has been called.
                    if(!isFinishing && versionName!= mFirebaseRemoteConfig.getString("REMOTE_APP_VERSION").trim()){
                        Utility.showDialog(this@SplashActivity,"Message","Please update your app to latest version",object :
                            DialogCallBack(){
                            override fun okPressed() {
                                // A forced update opens the app page and does not finish the
                                // splash, so the user cannot continue past it.
                                if(mFirebaseRemoteConfig.getBoolean("IS_FORCE_UPDATE")){
                                    val intent = Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(AppContants.APP_URL)
                                    )
                                    startActivity(intent)
                                }
                                else {
                                    // Without a forced update the dialog just continues the normal
                                    // routing after OK.
                                    if(SharedPrefsHelper.hasQbUser()){
                                        LoginService.start(this@SplashActivity, SharedPrefsHelper.getQbUser())
                                        HomeActivity.start(this@SplashActivity)
                                    }
                                    else{
                                        // Only this dialog path stores FREE_VAOS before the tour;
                                        // the direct route below does not.
                                        SharedPrefsHelper.save("FREE_VAOS",mFirebaseRemoteConfig.getString(
                                            "FREE_VAOS"))
                                        TourActivity.start(this@SplashActivity)
                                    }
                                    finish()
                                }
                            }
                        },SweetAlertDialog.ERROR_TYPE)
                    }
                    else{
                        // A stored user means login starts in the background and HomeActivity
                        // opens; otherwise the tour opens.
                        if(SharedPrefsHelper.hasQbUser()){
                            LoginService.start(this@SplashActivity, SharedPrefsHelper.getQbUser())
                            HomeActivity.start(this@SplashActivity)
                        }
                        else{
                            TourActivity.start(this@SplashActivity)
                        }
                        finish()
                    }

                } else {
                    longToast(R.string.something_went_wrong)
                }
            }
    }

    /**
     * Calls initCredentials only when all four values are non-empty; if any one is empty, only the
     * toast appears.
     */
    fun checkCredentials() {
        if(SessionConst.QB_APP_ID.isNotEmpty() &&
            SessionConst.QB_AUTH_KEY.isNotEmpty() &&
            SessionConst.QB_AUTH_SECRET.isNotEmpty() &&
            SessionConst.QB_ACCOUNT_KEY.isNotEmpty()){
            initCredentials()
        }
        else{
            longToast(R.string.something_went_wrong)
        }
    }


    companion object {
        /**
         * Lets other screens return to the splash, which then runs the full config fetch and
         * routing again.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SplashActivity::class.java))
        }
    }

}
