/* Stand-in for the IronSource mediation SDK (the real ad network can't be reached here): no ad ever fills, and failures reach the listeners on the main looper. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public final class IronSource {
    /** IronSource's ERROR_CODE_NO_ADS_TO_SHOW. */
    private static final int NO_FILL = 509;
    private static final String NO_FILL_MESSAGE = "No ads to show";

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static InterstitialListener interstitialListener;
    private static String appKey;
    private static final Set<AD_UNIT> initializedUnits = EnumSet.noneOf(AD_UNIT.class);
    private static WeakReference<Activity> resumedActivity = new WeakReference<>(null);

    private IronSource() {
    }

    public static synchronized void onResume(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    public static synchronized void onPause(Activity activity) {
        if (resumedActivity.get() == activity) {
            resumedActivity = new WeakReference<>(null);
        }
    }

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static synchronized void init(Activity activity, String key, AD_UNIT... units) {
        appKey = key;
        initializedUnits.addAll(Arrays.asList(units));
    }

    /** There is never an ad: the listener gets onInterstitialAdLoadFailed(509, "No ads to show"). */
    public static void loadInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener = currentInterstitialListener();
                if (listener != null) {
                    listener.onInterstitialAdLoadFailed(new IronSourceError(NO_FILL, NO_FILL_MESSAGE));
                }
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    /** Nothing is ever loaded, so showing fails: onInterstitialAdShowFailed(509, "No ads to show"). */
    public static void showInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                InterstitialListener listener = currentInterstitialListener();
                if (listener != null) {
                    listener.onInterstitialAdShowFailed(new IronSourceError(NO_FILL, NO_FILL_MESSAGE));
                }
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    /** There is never an ad: the banner's listener gets onBannerAdLoadFailed(509, "No ads to show") unless the banner was destroyed first. */
    public static void loadBanner(final IronSourceBannerLayout banner) {
        if (banner == null || banner.isDestroyed()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                BannerListener listener = banner.getBannerListener();
                if (!banner.isDestroyed() && listener != null) {
                    listener.onBannerAdLoadFailed(new IronSourceError(NO_FILL, NO_FILL_MESSAGE));
                }
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            banner.destroy();
        }
    }

    /** Forgets the listener, the init and the resumed activity; for tests. */
    public static synchronized void reset() {
        interstitialListener = null;
        appKey = null;
        initializedUnits.clear();
        resumedActivity = new WeakReference<>(null);
    }

    private static synchronized InterstitialListener currentInterstitialListener() {
        return interstitialListener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
