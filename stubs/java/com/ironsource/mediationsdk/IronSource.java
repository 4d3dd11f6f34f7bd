/*
 * Keeps ad state in static fields and reports interstitial and banner events by posting to the
 * main looper, so callers must idle it to see them.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.util.EnumSet;

/**
 * Stand-in for the ad SDK, which is not rebuilt here: no network, no real ads. init records the
 * key and units; an interstitial loaded after init is ready, and showing it opens and closes it;
 * a banner loads at once. Like the SDK, it reports later, on the main thread.
 */
public class IronSource {
    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL, OFFERWALL, BANNER }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final EnumSet<AD_UNIT> units = EnumSet.noneOf(AD_UNIT.class);
    private static String appKey;
    private static InterstitialListener interstitialListener;
    private static boolean interstitialReady;

    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
        for (AD_UNIT unit : adUnits) {
            units.add(unit);
        }
    }

    /**
     * Ignores the context and gives a fixed value, unlike the SDK, which looks up the device's
     * advertising ID.
     */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void removeInterstitialListener() {
        interstitialListener = null;
    }

    public static void loadInterstitial() {
        if (appKey == null || !units.contains(AD_UNIT.INTERSTITIAL)) {
            return;
        }
        mainHandler.post(() -> {
            interstitialReady = true;
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            return;
        }
        interstitialReady = false;
        mainHandler.post(() -> {
            InterstitialListener listener = interstitialListener;
            if (listener != null) {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                listener.onInterstitialAdClosed();
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        mainHandler.post(() -> {
            BannerListener listener = banner.getBannerListener();
            if (listener != null) {
                listener.onBannerAdLoaded();
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.removeBannerListener();
    }

    public static void onResume(Activity activity) { }

    public static void onPause(Activity activity) { }
}
