/* Stand-in for the IronSource mediation SDK (the real ad network can't be reached here): no ad ever fills, and failures reach the listeners on the main looper. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import java.lang.ref.WeakReference;

public final class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static InterstitialListener interstitialListener;
    private static String appKey;
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static synchronized void onResume(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    public static synchronized void onPause(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    /**
     * Only the key is kept, and no ad unit is initialised.
     */
    public static synchronized void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
    }

    public static void loadInterstitial() {
        interstitialFails(false);
    }

    /**
     * Always false, and showInterstitial only reports a show failure.
     */
    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        interstitialFails(true);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(final IronSourceBannerLayout banner) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (banner != null && banner.getBannerListener() != null) {
                    banner.getBannerListener().onBannerAdLoadFailed(noFill());
                }
            }
        });
    }

    /**
     * Only drops the listener, whereas the SDK also destroys the banner view.
     */
    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.setBannerListener(null);
    }

    public static synchronized void reset() {
        interstitialListener = null;
        appKey = null;
        resumed = new WeakReference<>(null);
    }

    private static void interstitialFails(final boolean show) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener;
                synchronized (IronSource.class) {
                    listener = interstitialListener;
                }
                if (listener != null && show) {
                    listener.onInterstitialAdShowFailed(noFill());
                } else if (listener != null) {
                    listener.onInterstitialAdLoadFailed(noFill());
                }
            }
        });
    }

    /** IronSource's ERROR_CODE_NO_ADS_TO_SHOW. */
    private static IronSourceError noFill() {
        return new IronSourceError(509, "No ads to show");
    }
}
