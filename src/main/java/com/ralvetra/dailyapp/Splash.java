/*
 * Shows a splash screen, copies a fixed set of app settings into the shared DailyApplication
 * instance, then reveals a button that leads to QuoteActivity, with an IronSource interstitial
 * possibly shown first. Control runs through a Handler on its own background thread. Message 0 is
 * posted 100 ms after onCreate; it stores the settings and schedules message 1 after 1800 ms,
 * which swaps the splash views for the button. Tapping the button schedules message 2, a 3500 ms
 * timeout that opens QuoteActivity. The ad callbacks either cancel that timeout and later send
 * message 3, or send message 2 at once; mProgressBar is the state the button, callbacks and
 * handler share.
 */
package com.ralvetra.dailyapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.torvavel.DailyApplication;
import com.torvavel.QuoteActivity;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Registers itself as the interstitial listener in initializeAdSdk, so the ad callbacks below
 * reach this instance until message 2 or 3 removes the listener.
 */
public class Splash extends AppCompatActivity implements InterstitialListener {
    private final String TAG = getClass().getSimpleName();
    /**
     * These values, through inApp_productId, are read by the handler's message 0 and copied into
     * DailyApplication; APP_KEY is also passed to IronSource.init.
     */
    private final String dataBaseName = "ramanadaily";
    private final String dbFilePath = "Ralvetra/dailypedia.db";
    // important keys
    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";

    private final String MasterName = "Ralvetra Maharishi says";
    private final String top_title = "Ralvetra Maharishi";
    private final String about_master =
            "Make Ralvetra Maharishi Sadguru's teachings as part of your daily life. Get potion of bliss!";
    private final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    private final String rate_googlePlay_msg = "Rate Ralvetra Maharishi Daily now on Google Play Store.";
    private final String share_msg = "Share Ralvetra Maharishi Daily with your fellow devotees!";
    private final int[] masterImageArray = {R.drawable.daily1, R.drawable.daily2, R.drawable.daily3,
            R.drawable.daily4};
    private final int app_icon = R.drawable.launch_icon;
    private final int ringtone_file = R.raw.export;
    // in purchase important keys
    private final String inApp_productId = "make_ad_free_ralvetra";
    /**
     * Only forwarded to DailyApplication; whether this screen loads an ad depends on
     * IsSubscriptionDone and the launch counter instead.
     */
    private final boolean isShowAdAtSplash = true;
    DailyApplication dailyApplication;
    /**
     * Read once in onCreate from shared preferences; while true, this screen neither loads nor
     * shows an interstitial.
     */
    private boolean IsSubscriptionDone;
    /**
     * Set when the next screen is being opened or the activity is destroyed; in this class it is
     * read only to build displayToast text.
     */
    private boolean isNextActivityCalled;
    private ProgressBar mProgressBar = null;
    /**
     * Runs on its own HandlerThread, so handleMessage executes off the UI thread.
     */
    private HandlerClass mHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        dailyApplication = DailyApplication.getInstance();
        IsSubscriptionDone = dailyApplication.getSharedPreferences().
                getBoolean("IsSubscriptionDone", false);
        // The field starts null for each new instance, so each Splash gets its own thread, which
        // onDestroy ends.
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("UIHandler");
            handlerThread.start();
            mHandler = new HandlerClass(handlerThread.getLooper(), Splash.this);
        }

        // The splash timer starts before the ad SDK is set up, so both proceed side by side.
        mHandler.sendEmptyMessageDelayed(0, 100L);
        initializeAdSdk();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        displayToast("onUserLeaveHint");
        // Because mProgressBar becomes null here, an ad that finishes loading while the user is
        // away is not shown by onInterstitialAdReady.
        cancelProgressBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // IronSource expects the activity's resume and pause to be forwarded; onPause below makes
        // the matching call.
        IronSource.onResume(this);
    }

    /*
     * This method is used to pause the IronSource SDK
     */
    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
    }

    /**
     * Back is ignored, so this screen is left only through the button, the ad flow or the user
     * navigating away.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    /**
     * Starts the 3500 ms fallback and the waiting state, then shows the ad at once if it is
     * already loaded; otherwise onInterstitialAdReady can still show it if it loads before the
     * timeout fires.
     */
    public void onViewQuote(View view) {
        mHandler.sendEmptyMessageDelayed(2, 3500L);
        progressBar();

        if (IronSource.isInterstitialReady() && !IsSubscriptionDone) {
            IronSource.showInterstitial();
        }
    }

    /**
     * A non-null mProgressBar marks "user is waiting for the next screen", which
     * onInterstitialAdReady checks before showing an ad.
     */
    private void progressBar() {
        // If the layout has no progressBar view, the NullPointerException is caught, touches stay
        // enabled and mProgressBar stays null, so a late ad is not shown.
        try {
            mProgressBar = findViewById(R.id.progressBar);
            mProgressBar.setVisibility(View.VISIBLE);
            // Blocks further taps, each of which would queue another message 2.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            Log.e("", "exception :" + e);
            e.printStackTrace();
        }
    }

    /**
     * Also removes the pending message 2, so a user who leaves the app or sees the ad is not moved
     * on by the timeout, and lets touches through again, so the button can be tapped once more.
     */
    private void cancelProgressBar() {
        try {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
                mProgressBar = null;
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            mHandler.removeMessages(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops later work that depends on this flag from treating the activity as still waiting.
        isNextActivityCalled = true;
        // Ends the handler thread once the messages already due have run.
        mHandler.getLooper().quitSafely();
    }

    private void initializeAdSdk() {
        // Fetched only to be logged.
        String advertiserId = IronSource.getAdvertiserId(this);
        Log.i(TAG, "initializeAdSdk " + advertiserId);
        IronSource.setInterstitialListener(this);
        // the full-screen ad is only loaded from the second launch on
        int iShowFSAd = dailyApplication.getSharedPreferences().getInt("isShowFulScreenAd", 1);
        // With no stored value the count is 1, so the first launch only stores 2; from the next
        // launch on the count is 2 and, unless subscribed, the ad is loaded. A subscribed user
        // still has the count raised, but never past 2.
        if (!IsSubscriptionDone && iShowFSAd > 1) {
            Log.i(TAG, "didInitialise iShowFSAd:" + iShowFSAd);
            IronSource.loadInterstitial();

            IronSource.init(this, APP_KEY, IronSource.AD_UNIT.INTERSTITIAL);
            IronSource.loadInterstitial();
        } else {
            if (iShowFSAd < 2) {
                // The counter stops at 2, so after that this write no longer happens.
                dailyApplication.getEditor().putInt("isShowFulScreenAd", iShowFSAd + 1);
                dailyApplication.getEditor().commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    /**
     * Invoked when Interstitial Ad is ready to be shown after load function was called.
     */
    @Override
    public void onInterstitialAdReady() {
        Log.i(TAG, "onInterstitialAdReady");
        // If the ad loads before the tap, nothing happens here and onViewQuote shows it.
        // cancelProgressBar runs first so the 3500 ms timeout cannot open QuoteActivity over the
        // ad.
        if (!IsSubscriptionDone && mProgressBar != null &&
                IronSource.isInterstitialReady()) {
            cancelProgressBar();
            IronSource.showInterstitial();
        }
    }

    private void displayToast(String message) {
    }

    /**
     * Invoked when the Interstitial Ad fails to load.
     */
    @Override
    public void onInterstitialAdLoadFailed(IronSourceError error) {
        String s = String.format(Locale.ENGLISH, "onInterstitialAdLoadFailed  %d - %s",
                error.getErrorCode(), error.getErrorMessage());
        Log.i(TAG, s);
    }

    /**
     * Invoked when the Interstitial Ad Unit is opened
     */
    @Override
    public void onInterstitialAdOpened() {
        Log.i(TAG, "onInterstitialAdOpened");
        displayToast("onInterstitialAdOpened");
        // Once the ad is open the timeout is gone, so leaving this screen depends on
        // onInterstitialAdClosed sending message 3.
        findViewById(R.id.viewQuoteBtn).setVisibility(View.INVISIBLE);
        cancelProgressBar();
    }

    /**
     * Invoked when the Interstitial Ad Unit is closed
     */
    @Override
    public void onInterstitialAdClosed() {
        Log.i(TAG, "onInterstitialAdClosed");
        isNextActivityCalled = true;
        // Message 3 opens QuoteActivity after 800 ms; it differs from message 2 only in not
        // setting isNextActivityCalled, which the line above has already set.
        mHandler.sendEmptyMessageDelayed(3, 800L);
        displayToast("onInterstitialAdClosed " + isNextActivityCalled);
    }

    @Override
    public void onInterstitialAdShowSucceeded() {
        Log.i(TAG, "onInterstitialAdShowSucceeded");
    }

    /**
     * Invoked when the ad fails to show.
     *
     * @param error - An object which represents the reason of showInterstitial failure.
     */
    @Override
    public void onInterstitialAdShowFailed(IronSourceError error) {
        String s = String.format(Locale.ENGLISH, "onInterstitialAdShowFailed  %d - %s",
                error.getErrorCode(), error.getErrorMessage());
        Log.i(TAG, s);
        // No ad shows, so the next screen opens now; the timeout may already have been removed.
        mHandler.removeMessages(2);
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Invoked when end user clicked on the interstitial ad
     */
    @Override
    public void onInterstitialAdClicked() {

    }

    /**
     * Static and holding only a WeakReference, so delayed messages do not keep a destroyed Splash
     * in memory; if it has been collected, the message is dropped.
     */
    static private class HandlerClass extends Handler {
        private final WeakReference<Splash> mSplash;

        HandlerClass(Looper looper, Splash splash) {
            super(looper);
            mSplash = new WeakReference<>(splash);
        }

        @Override
        public void handleMessage(Message msg) {
            Splash splash = mSplash.get();
            if (splash == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    try {
                        StringBuilder stringBuilder = new StringBuilder();

                        // For four images this builds "d1,d2,d3,d4," where each d is a resource id
                        // in decimal, with a trailing comma after the last one.
                        for (int i = 0; i < splash.masterImageArray.length; i++) {
                            stringBuilder.append(splash.masterImageArray[i]);
                            stringBuilder.append(",");
                        }
                        DailyApplication dailyApplication = DailyApplication.getInstance();
                        dailyApplication.setDBFilePath(splash.dbFilePath);
                        dailyApplication.setShowAdAtSplash(splash.isShowAdAtSplash);
                        dailyApplication.setDataBaseName_db(splash.dataBaseName);
                        dailyApplication.setAdAppID(splash.APP_KEY);
                        dailyApplication.setMasterName(splash.MasterName);
                        dailyApplication.setAbout_master(splash.about_master);
                        dailyApplication.setApp_icon(splash.app_icon);
                        dailyApplication.setTop_title(splash.top_title);
                        dailyApplication.setMusic_raw(splash.ringtone_file);
                        dailyApplication.setMasterImgNames(stringBuilder.toString());
                        dailyApplication.setRateGooglePlay_msg(splash.rate_googlePlay_msg);
                        dailyApplication.setShare_msg(splash.share_msg);
                        dailyApplication.setArrow_left_image(R.drawable.arrow_left);
                        dailyApplication.setArrow_right_image(R.drawable.arrow_right);
                        // in-app billing module
                        dailyApplication.setIn_app_billPublicKey(splash.base64EncodedPublicKey);
                        dailyApplication.setIn_app_productsId(splash.inApp_productId);
                    } catch (Exception e) {
                        Log.e("", "exception :" + e);
                        e.printStackTrace();
                    }
                    // Scheduled outside the try, so the button still appears 1800 ms later even if
                    // storing a setting throws.
                    splash.mHandler.sendEmptyMessageDelayed(1, 1800L);
                    break;
                case 1:
                    // handleMessage runs on the background thread, so view changes are posted to
                    // the UI thread.
                    splash.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            splash.findViewById(R.id.splash_first).setVisibility(View.GONE);
                            splash.findViewById(R.id.splash_logo).setVisibility(View.GONE);
                            splash.findViewById(R.id.viewQuoteBtn).setVisibility(View.VISIBLE);

                        }
                    });
                    break;
                case 2:
                    // Removing the listener first keeps later ad callbacks from reaching this
                    // finishing activity.
                    IronSource.removeInterstitialListener();
                    splash.displayToast("Load Next Screen: " + splash.isNextActivityCalled);
                    splash.isNextActivityCalled = true;
                    Intent intent = new Intent(splash, QuoteActivity.class);
                    // If QuoteActivity is already in the task, the activities above it are cleared
                    // instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    splash.startActivity(intent);
                    // Finishing removes the splash, so Back from QuoteActivity does not return
                    // here.
                    splash.finish();
                    break;
                case 3:
                    IronSource.removeInterstitialListener();
                    Intent intent1 = new Intent(splash, QuoteActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    splash.startActivity(intent1);
                    splash.finish();
                    break;
                default:
                    break;
            }
        }
    }
}
