/*
 * Application subclass that sets up process-wide services at launch and keeps itself reachable
 * through a static getter. onCreate publishes the instance, builds the DbHelper, starts Firebase,
 * Facebook and analytics, then registers itself for activity lifecycle callbacks, so every
 * activity's create, pause and resume pass through here. Each created activity sets the IronSource
 * interstitial listener and initializes IronSource, and the listener's callbacks maintain
 * isISInterstitialSafeToRequest. getInstance must not be called before onCreate has run.
 */
package com.im.vao

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.im.vao.activities.BackgroundListener
import com.im.vao.db.DbHelper
import com.im.vao.utils.Utility
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.InterstitialListener

const val DEFAULT_USER_PASSWORD = "quickblox"

class App : Application(), Application.ActivityLifecycleCallbacks {
    lateinit var mFirebaseAnalytics: FirebaseAnalytics
    /**
     * True while a new interstitial may be requested: the listener clears it once an ad is ready
     * and about to be shown, and sets it again when loading fails, showing fails or the ad is
     * closed.
     */
    var isISInterstitialSafeToRequest = true

    /**
     * The getter is synchronized on this App and the setter is private, so onCreate holds the only
     * assignment; reading it before onCreate throws because the property is lateinit.
     */
    @get:Synchronized
    lateinit var dbHelper: DbHelper
        private set

    /**
     * Written only through setIsActivityRunning; holds whichever activity was last passed in, or
     * null.
     */
    private var isActivityRunning: Activity? = null

    val TAG = App::class.java.canonicalName

    /**
     * Fires for every activity in the app because onCreate registers this object as the lifecycle
     * callback, so IronSource hears about each pause and each resume.
     */
    override fun onActivityPaused(activity: Activity) {
        //--Activity is paused, let IronSource know
        IronSource.onPause(activity);
    }

    override fun onActivityResumed(activity: Activity) {
        //  Activity is resumed, let IronSource know
        IronSource.onResume(activity);

    }

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    /**
     * Runs on each activity creation, so the IronSource listener is set and init is called once
     * per created activity, not once per process.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        initializeAudienceNetwork(activity)
    }


    /**
     * Writes through the singleton from getInstance rather than through this; both are the same
     * object once onCreate has run.
     */
    fun setIsActivityRunning(activity: Activity?) {
        getInstance().isActivityRunning = activity
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first because getInstance and the SDK initialization calls below use it; any
        // getInstance call before this line throws an uninitialized lateinit error.
        instance = this
        dbHelper = DbHelper(this)
        FirebaseApp.initializeApp(instance)
        FacebookSdk.sdkInitialize(instance)

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // From here the lifecycle overrides above receive events, including the IronSource setup
        // in onActivityCreated.
        registerActivityLifecycleCallbacks(this)

        /**
         * Code is set to detect app in background
         */
        ProcessLifecycleOwner.get().lifecycle.addObserver(BackgroundListener())
    }

    /**
     * Sets up the IronSource interstitial listener and initializes the SDK
     */
    private fun initializeAudienceNetwork(activity: Activity) {
        // A new listener replaces the one set by any earlier activity; every callback writes the
        // same isISInterstitialSafeToRequest field of this App.
        IronSource.setInterstitialListener(object : InterstitialListener {
            override fun onInterstitialAdReady() {
                // Blocks new requests while the ready ad is shown at once; onInterstitialAdClosed
                // or onInterstitialAdShowFailed opens them again.
                isISInterstitialSafeToRequest = false
                IronSource.showInterstitial()
                Utility.logAnalyticEvent("MEDIATION_INTERSTITIAL_READY")
            }

            override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
                isISInterstitialSafeToRequest = true
                // error may be null; the null-safe reads then print "null" instead of throwing.
                Log.e("<><>", "onInterstitialAdLoadFailed ${error?.errorMessage}${error?.errorCode}")
                Utility.logAnalyticEvent("MEDIATION_INTERSTITIAL_FAILED")
                // The error is not thrown; its message and code go into an IllegalStateException
                // recorded as handled, so message M with code C gives the text DUMMY_M--C.
                Utility.recordHandledException(
                    IllegalStateException(
                        "DUMMY_${error?.errorMessage}--${error?.errorCode}"
                    )
                )
            }

            override fun onInterstitialAdOpened() {
                Log.e("<><>", "onInterstitialAdOpened")
            }

            override fun onInterstitialAdClosed() {
                isISInterstitialSafeToRequest = true
            }

            override fun onInterstitialAdShowSucceeded() {
                Log.e("<><>", "onInterstitialAdShowSucceeded")
                Utility.logAnalyticEvent("MEDIATION_INTERSTITIAL_SHOW_SUCCESS")
            }

            override fun onInterstitialAdShowFailed(error: IronSourceError?) {
                isISInterstitialSafeToRequest = true
                Log.e("<><>", "onInterstitialAdShowFailed ${error?.errorMessage}${error?.errorCode}")
                Utility.logAnalyticEvent("MEDIATION_INTERSTITIAL_SHOW_FAILED")
                Utility.recordHandledException(
                    IllegalStateException(
                        "DUMMY_${error?.errorMessage}--${error?.errorCode}"
                    )
                )
            }

            override fun onInterstitialAdClicked() {
                Utility.logAnalyticEvent("MEDIATION_INTERSTITIAL_CLICKED")
            }
        })

        // Initializes the banner and interstitial ad units with the activity passed to
        // onActivityCreated.
        IronSource.init(
            activity,
            "YOUR_IRONSOURCE_APP_KEY",
            IronSource.AD_UNIT.BANNER,
            IronSource.AD_UNIT.INTERSTITIAL
        )

    }

    companion object {
        private lateinit var instance: App

        /**
         * Synchronized on the companion object; it only returns the field that onCreate sets.
         */
        @Synchronized
        fun getInstance(): App {
            return instance
        }
    }
}
