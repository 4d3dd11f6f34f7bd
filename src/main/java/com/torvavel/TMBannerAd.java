/*
 * Wraps one IronSource banner for a given container. The constructor creates the banner, registers
 * this object as its listener, initialises the SDK for banner ads with the application's banner id
 * and starts a load. displayAd then puts the banner into the container, asks for another load and
 * hides it, and onBannerAdLoaded shows it again once an ad arrives. The remaining callbacks only
 * log.
 */
package com.torvavel;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.BannerListener;

import java.util.Locale;

public class TMBannerAd implements BannerListener {
    private final String TAG = this.getClass().getName();
    /**
     * Created once per instance and reused by every displayAd call.
     */
    private final IronSourceBannerLayout adView;
    private final LinearLayout adContainer;
    private final FrameLayout.LayoutParams layoutParams;

    TMBannerAd(Activity activity, LinearLayout adContainer){
        this.adContainer = adContainer;
        DailyApplication dailyApplication = DailyApplication.getInstance();
        adView = IronSource.createBanner(activity, ISBannerSize.BANNER);
        adView.setBannerListener(this);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        IronSource.init(activity, dailyApplication.getBannerAdId(), IronSource.AD_UNIT.BANNER);
        IronSource.loadBanner(adView);
    }

    public IronSourceBannerLayout displayAd(){
        try {
            Log.d(TAG, "BannerAdId load to be displayAd");
            // Clearing the container first also detaches the banner if an earlier call added it,
            // since addView refuses a view that already has a parent.
            adContainer.removeAllViews();
            adContainer.addView(adView, 0, layoutParams);
            IronSource.loadBanner(adView);
            // Stays hidden until onBannerAdLoaded sets it back to VISIBLE, so an empty slot takes
            // no space.
            adView.setVisibility(View.GONE);
        } catch (Exception e){
            Log.e(TAG, "displayAd Exception: "+e);
            e.printStackTrace();
        }
        // Returned even when the steps above threw and were only logged.
        return adView;
    }

    @Override
    public void onBannerAdLoaded() {
        Log.i(TAG, "Banner AdLoaded");
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
        // Locale.ENGLISH keeps the error code's digits in ASCII whatever the device language.
        String error = String.format(Locale.ENGLISH, "Banner AdFailed  %d - %s",
                ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        Log.i(TAG, error);
    }

    @Override
    public void onBannerAdClicked() {
        Log.i(TAG, "Banner AdScreenPresented");
    }

    @Override
    public void onBannerAdScreenPresented() {
        Log.i(TAG, "Banner AdScreenPresented");
    }

    @Override
    public void onBannerAdScreenDismissed() {
        Log.i(TAG, "Banner AdScreenDismissed");
    }

    @Override
    public void onBannerAdLeftApplication() {
        Log.i(TAG, "Banner AdLeftApplication");
    }
}
