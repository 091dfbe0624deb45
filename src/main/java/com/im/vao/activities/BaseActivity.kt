package com.im.vao.activities

import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import cn.pedant.SweetAlert.SweetAlertDialog
import com.im.vao.App
import com.im.vao.R
import com.im.vao.utils.SharedPrefsHelper
import com.im.vao.utils.Utility
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener
import com.quickblox.core.QBEntityCallback
import com.quickblox.core.QBSettings
import com.quickblox.core.exception.QBResponseException
import com.quickblox.users.QBUsers
import com.quickblox.users.model.QBUser
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.max

/**
 * The FREE_VAOS value of a premium account; it is never charged.
 */
private const val PREMIUM_VAOS = "999"

/**
 * Common base of the app's screens: the progress dialog, the QuickBlox credentials and the
 * IronSource banner and interstitial ads.
 */
open class BaseActivity : AppCompatActivity() {
    private var progressDialog: SweetAlertDialog? = null
    private var mIronSourceBannerLayout: IronSourceBannerLayout? = null

    override fun onResume() {
        super.onResume()
        App.getInstance().setIsActivityRunning(this)
    }

    override fun onPause() {
        super.onPause()
        App.getInstance().setIsActivityRunning(null)
        // The banner is destroyed on every pause, so screens set it up again in onResume.
        mIronSourceBannerLayout?.let { IronSource.destroyBanner(it) }
    }

    /**
     * The dialog is built once and reused; later calls only swap the title and show it again.
     */
    fun showProgressDialog(msg: String? = null) {
        if (progressDialog == null) {
            progressDialog = Utility.showProgressDialog(this)
        }
        progressDialog!!.setTitleText(msg ?: getString(R.string.dlg_please_wait))
        if (!isFinishing && !progressDialog!!.isShowing) {
            progressDialog!!.show()
        }
    }

    fun hideProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    fun initCredentials() {
        QBSettings.getInstance().init(
            applicationContext,
            SessionConst.QB_APP_ID,
            SessionConst.QB_AUTH_KEY,
            SessionConst.QB_AUTH_SECRET
        )
        QBSettings.getInstance().accountKey = SessionConst.QB_ACCOUNT_KEY
    }

    fun setUpBannerFbAds() {
        if (Utility.isAdsNotToShow()) return

        setUpBanner90FbAds()
    }

    fun setUpBanner90FbAds() {
        if (Utility.isAdsNotToShow() || isFinishing) return

        loadIsBannerAd()
    }

    fun loadNativeAd(lytId: Int) {
        setUpBanner90FbAds()
    }

    fun setUpInterStitialFbAds() {
        if (!Utility.isAdsNotToShow() && App.getInstance().isISInterstitialSafeToRequest) {
            IronSource.loadInterstitial()
        }
    }

    /**
     * Adds delta (negative for a charge) to the FREE_VAOS preference and to "FREE VAOS" in the
     * saved user's custom data on the server; the user the server returns is saved again. Counts
     * never drop below 0, and the premium value "999" is never charged.
     */
    protected fun changeFreeVaos(delta: Int) {
        val current = SharedPrefsHelper.get("FREE_VAOS", "10")
        if (delta < 0 && current == PREMIUM_VAOS) return
        SharedPrefsHelper.save("FREE_VAOS", max(0, (current.toIntOrNull() ?: 0) + delta).toString())

        if (!SharedPrefsHelper.hasQbUser()) return
        val user = SharedPrefsHelper.getQbUser()
        val customData = try {
            JSONObject(user.customData ?: "")
        } catch (e: JSONException) {
            JSONObject()
        }
        val userVaos = customData.optString("FREE VAOS")
        if (delta < 0 && userVaos == PREMIUM_VAOS) return
        val base = userVaos.toIntOrNull() ?: current.toIntOrNull() ?: 0
        customData.put("FREE VAOS", max(0, base + delta).toString())
        user.customData = customData.toString()
        updateSavedUser(user)
    }

    /**
     * Sends the saved user's changed fields to the server and saves the user it returns
     * (saveQbUser keeps the stored password, which the server never returns).
     */
    protected fun updateSavedUser(user: QBUser) {
        QBUsers.updateUser(user).performAsync(object : QBEntityCallback<QBUser> {
            override fun onSuccess(result: QBUser?, params: Bundle?) {
                result?.let { SharedPrefsHelper.saveQbUser(it) }
            }

            override fun onError(e: QBResponseException?) {
                Utility.recordHandledException(e ?: IllegalStateException("updateUser failed"))
            }
        })
    }

    private fun loadIsBannerAd() {
        if (Utility.isAdsNotToShow()) return

        // A banner left from an earlier load (destroyed on pause) is taken out before the new one.
        mIronSourceBannerLayout?.let { (it.parent as? ViewGroup)?.removeView(it) }
        mIronSourceBannerLayout = IronSource.createBanner(this, ISBannerSize.BANNER)
        // A layout without this container gets a banner that is loaded but not attached.
        val bannerContainer = findViewById<FrameLayout>(R.id.isBannerAd)
        bannerContainer?.addView(mIronSourceBannerLayout, 0)

        mIronSourceBannerLayout?.bannerListener = object : BannerListener {
            override fun onBannerAdLoaded() {
                Log.e("<><>", "onBannerAdLoaded ")
                Utility.logAnalyticEvent("MEDIATION_BANNER_LOADED")
            }

            override fun onBannerAdLoadFailed(error: IronSourceError) {
                // View changes must run on the main thread.
                runOnUiThread {
                    findViewById<FrameLayout>(R.id.isBannerAd)?.removeAllViews()
                }
                Log.e("<><>", "onBannerAdLoadFailed ${error.errorMessage}${error.errorCode}")
                Utility.logAnalyticEvent("MEDIATION_BANNER_FAILED")
                Utility.recordHandledException(IllegalStateException("DUMMY_" + error.errorMessage + "--" + error.errorCode))
            }

            override fun onBannerAdClicked() {
                Utility.logAnalyticEvent("MEDIATION_BANNER_CLICKED")
            }

            override fun onBannerAdScreenPresented() {
                Log.e("<><>", "onBannerAdScreenPresented ")
            }

            override fun onBannerAdScreenDismissed() {
                Log.e("<><>", "onBannerAdScreenDismissed ")
            }

            override fun onBannerAdLeftApplication() {
                Log.e("<><>", "onBannerAdLeftApplication ")
            }
        }

        IronSource.loadBanner(mIronSourceBannerLayout)
    }
}
