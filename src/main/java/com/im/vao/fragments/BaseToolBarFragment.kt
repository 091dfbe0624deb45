/*
 * Base fragment that inflates a layout chosen by the subclass, makes the activity's toolbar the
 * support action bar, and offers helpers for a blocking progress dialog, permission checks, an
 * error snackbar and an IronSource banner ad. onCreateView calls initActionBar before returning
 * the view, so the activity must already hold the toolbar. A banner is created and loaded into the
 * fragment's own view only when a subclass calls one of the banner entry points, and onPause
 * destroys it, so the banner must be requested again after each resume. Messages sent through
 * mainHandler are dropped once the fragment is detached.
 */
package com.im.vao.fragments

import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.im.vao.R
import com.im.vao.utils.Utility
import com.im.vao.utils.showErrorSnackbar
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.BannerListener

import java.lang.ref.WeakReference

abstract class BaseToolBarFragment() : Fragment() {
    protected lateinit var toolbar: Toolbar
    protected lateinit var actionBar: ActionBar
    /**
     * Built with the no-argument Handler constructor when the fragment object is created, so it
     * uses the looper of the thread that constructs the fragment.
     */
    protected var mainHandler: Handler = FragmentLifeCycleHandler(this)
    private var progressDialog: ProgressDialog? = null
    private var mIronSourceBannerLayout: IronSourceBannerLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Turns on options-menu callbacks so subclasses can add toolbar items.
        setHasOptionsMenu(true)
        super.onCreate(savedInstanceState)
    }

    /**
     * Layout resource inflated in onCreateView; without an R.id.isBannerAd FrameLayout the banner
     * is still created and loaded but never added to the screen.
     */
    internal abstract fun getFragmentLayout(): Int

    /**
     * The weak reference lets pending messages outlive the fragment without holding it, and a
     * message is handled only while the fragment is added and has an activity; otherwise it is
     * silently dropped.
     */
    class FragmentLifeCycleHandler(fragment: Fragment) : Handler() {
        private val fragmentRef = WeakReference<Fragment>(fragment)
        override fun dispatchMessage(msg: Message) {
            val fragment: Fragment = fragmentRef.get() ?: return
            if (fragment.isAdded && fragment.activity != null) {
                return super.dispatchMessage(msg)
            }
        }
    }

    /**
     * One dialog is reused: the first call creates it non-cancelable with back consumed, and every
     * call only swaps the message and shows it again.
     */
    internal fun showProgressDialog(messageId: Int) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog(context)
            progressDialog?.isIndeterminate = true
            progressDialog!!.setCancelable(false)
            progressDialog!!.setCanceledOnTouchOutside(false)
            progressDialog!!.setOnKeyListener(KeyEventListener())
        }
        progressDialog!!.setMessage(getString(messageId))
        progressDialog!!.show()
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    internal fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    /**
     * True when any permission is denied, meaning a request is needed, for example CAMERA granted
     * and RECORD_AUDIO denied gives true.
     */
    protected fun checkPermissions(permissions: Array<String>): Boolean {
        return permissions.any { checkPermission(it) }
    }

    // True when the permission has not been granted.
    private fun checkPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context!!,
            permission
        ) == PackageManager.PERMISSION_DENIED
    }

    inner class KeyEventListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Consumes only the back key so it cannot close the dialog, and other keys pass
            // through.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    protected fun showErrorSnackbar(
        resId: Int, e: Exception,
        clickListener: View.OnClickListener
    ) {
        // The !! throws if the fragment has no activity, and the snackbar always offers
        // R.string.dlg_retry as its action.
        val rootView = this.activity!!.window.decorView
            .findViewById<View>(android.R.id.content)
        if (rootView != null) {
            showErrorSnackbar(rootView, resId, e, R.string.dlg_retry, clickListener)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(getFragmentLayout(), container, false)
        initActionBar()
        return view
    }

    private fun initActionBar() {
        // The toolbar is looked up in the activity's layout, not the fragment's, so the !! throws
        // if toolbar_call is missing and the cast throws if the activity is not an
        // AppCompatActivity.
        toolbar =
            activity?.findViewById<Toolbar>(R.id.toolbar_call)!!
        (activity!! as AppCompatActivity).setSupportActionBar(toolbar)
        actionBar = (activity!! as AppCompatActivity).delegate.supportActionBar!!
    }

    /**
     * Set false after a banner loads and back to true after a failure, a dismissed ad screen or
     * leaving the app.
     */
    private var isISBannerSafeToRequest = true

    fun setUpBannerFbAds() {
        // Returns early when ads are turned off or the fragment has no context, before touching
        // the view.
        if (Utility.isAdsNotToShow() || context == null) return

        setUpBanner90FbAds()

    }

    fun setUpBanner90FbAds() {
        if (Utility.isAdsNotToShow() || context == null || activity == null) return

        loadIsBannerAd()
    }

    override fun onPause() {
        super.onPause()
        // Destroys the banner on every pause while the field keeps the old layout until the next
        // load replaces it.
        mIronSourceBannerLayout?.let { IronSource.destroyBanner(it) }


    }

    fun loadNativeAd(lytId: Int) {
        setUpBanner90FbAds()
    }


    /**
     * Each call creates a new banner layout and inserts it at index 0 of the container, and the
     * listener is attached before loadBanner so no callback is missed.
     */
    private fun loadIsBannerAd() {
        if (Utility.isAdsNotToShow()) return

        mIronSourceBannerLayout = IronSource.createBanner(
            activity,
            ISBannerSize.BANNER
        )
        val  bannerContainer  = requireView().findViewById<FrameLayout>(R.id.isBannerAd)
        bannerContainer?.addView(mIronSourceBannerLayout,0)


        mIronSourceBannerLayout?.bannerListener = object : BannerListener {
            override fun onBannerAdLoaded() {
                Log.e("<><>", "onBannerAdLoaded ")
                Utility.logAnalyticEvent("MEDIATION_BANNER_LOADED")
                isISBannerSafeToRequest = false
            }

            override fun onBannerAdLoadFailed(error: IronSourceError) {
                // Views may only be changed on the UI thread, and requireView throws if the
                // fragment's view is gone by then.
                activity?.runOnUiThread {

                    requireView().findViewById<FrameLayout>(R.id.isBannerAd)?.removeAllViews()
                }

                Log.e("<><>", "onInterstitialAdShowFailed ${error.errorMessage}${error.errorCode}")
                isISBannerSafeToRequest = true
                Utility.logAnalyticEvent("MEDIATION_BANNER_FAILED")
                // Reports the failure message and code as a handled exception.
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
                isISBannerSafeToRequest = true
            }

            override fun onBannerAdLeftApplication() {
                Log.e("<><>", "onBannerAdLeftApplication ")
                isISBannerSafeToRequest = true
            }
        }

        IronSource.loadBanner(mIronSourceBannerLayout)
    }


}
