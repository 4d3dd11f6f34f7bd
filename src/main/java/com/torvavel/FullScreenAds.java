/*
 * Shows IronSource interstitial ads to users without a subscription, counting calls to decide when
 * to show one.
 */
package com.torvavel;

import com.ironsource.mediationsdk.IronSource;

public class FullScreenAds {

    private static final FullScreenAds ourInstance = new FullScreenAds();

    private static final int mWhenToShowInterstitialAd = 1;
    private final String TAG = getClass().getName();


    /**
     * Counts showInterstitial calls since the last ad shown. With a threshold of 1, any call shows
     * an ad once one is ready; while none is ready, the count keeps rising.
     */
    private int mCountNoClick = 0;

    public static FullScreenAds getInstance() {
        return ourInstance;
    }

    private FullScreenAds() {
    }

    public void showInterstitial(boolean isAlwaysLanded) {
        DailyApplication mDailyApplication = DailyApplication.getInstance();
        // Subscribed users, per the IsSubscriptionDone preference, never see or load ads.
        if (mDailyApplication.getSharedPreferences().getBoolean("IsSubscriptionDone", false)) {
            return;
        }
        mCountNoClick++;
        if ((isAlwaysLanded || mCountNoClick >= mWhenToShowInterstitialAd) && IronSource.isInterstitialReady()) {
            IronSource.showInterstitial();
            resetAdInfo();
        }
    }

    public void resetAdInfo() {
        mCountNoClick = 0;
    }

    public void loadInterstitialAds() {
        if (!DailyApplication.getInstance().getSharedPreferences().getBoolean("IsSubscriptionDone", false)) {
            IronSource.loadInterstitial();
        }
    }
}
