/*
 * Checks the ad behaviour of the Splash screen and the quotes screen with Robolectric. The Splash
 * tests follow the interstitial from load to show and check that the quotes screen opens,
 * including when the user leaves mid-wait or the ad fails to show. The banner tests serve stub
 * files and compare a non-subscriber, who gets one visible banner in mainLayout, with a
 * subscriber, who gets none. The last test drives FullScreenAds directly.
 */
package com.torvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ralvetra.dailyapp.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppTestBase {

    private static void subscribe() {
        // Writes the subscription flag through a fresh editor with commit, so it is stored before
        // the screens under test read it.
        DailyApplication.getInstance().getSharedPreferences().edit().putBoolean("IsSubscriptionDone", true).commit();
    }

    @Test
    public void secondLaunchShowsTheInterstitialThenOpensQuotes() {
        ActivityController<Splash> first = Robolectric.buildActivity(Splash.class).setup();
        // After the first launch the stored counter is 2; 1 is only the fallback if the key were
        // missing.
        assertEquals(2, DailyApplication.getInstance().getSharedPreferences().getInt("isShowFulScreenAd", 1));
        first.pause().stop().destroy();

        // The second launch is the one expected to have an interstitial ready when the button
        // appears.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        View button = splash.findViewById(com.ralvetra.dailyapp.R.id.viewQuoteBtn);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        assertTrue(IronSource.isInterstitialReady());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Right after the tap, the button is hidden, the progress bar is gone and the ad has been
        // used.
        assertEquals(View.INVISIBLE, button.getVisibility());
        assertEquals(View.GONE, splash.findViewById(com.ralvetra.dailyapp.R.id.progressBar).getVisibility());
        assertFalse(IronSource.isInterstitialReady());
        runFor(1000);
        // Quotes open only after the ad flow, so time is advanced before reading the started
        // activity.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingWhileWaitingThenComingBackLetsTheButtonBeTappedAgain() {
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        waitForTheButtonAndTapIt(splash);
        // Leaving while the ad is awaited and then returning must cancel the wait: nothing starts,
        // and the window no longer blocks touches.
        controller.userLeaving().pause().stop().restart().start().resume();
        runFor(4000);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        assertEquals(0, splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void anAdThatIsReadyWhileWaitingButFailsToShowStillOpensQuotes() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitForTheButtonAndTapIt(splash);
        // The ad loads while the user waits; the SDK then reports it ready and fails to show it.
        IronSource.init(splash, "key", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();
        // Without the listener, the SDK's own callbacks stay out of the way; the test then calls
        // the screen's callbacks by hand in a fixed order.
        IronSource.removeInterstitialListener();
        shadowOf(Looper.getMainLooper()).idle();
        splash.onInterstitialAdReady();
        splash.onInterstitialAdShowFailed(new IronSourceError(509, "show failed"));
        runFor(4000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void bannerShowsInMainLayoutForNonSubscribers() throws Exception {
        serve(new File("stubs/server"));
        QuoteActivity quotes = launchToQuotes().get();
        LinearLayout mainLayout = quotes.findViewById(R.id.mainLayout);
        // A non-subscriber gets exactly one child in mainLayout, and it becomes visible.
        waitUntil(() -> mainLayout.getChildCount() == 1 && mainLayout.getChildAt(0).getVisibility() == View.VISIBLE);
    }

    @Test
    public void subscribersGetNoBanner() throws Exception {
        serve(new File("stubs/server"));
        subscribe();
        QuoteActivity quotes = launchToQuotes().get();
        // Waits so that a banner, if one were added, would have appeared before the count is
        // checked.
        runFor(1500);
        assertEquals(0, ((LinearLayout) quotes.findViewById(R.id.mainLayout)).getChildCount());
    }

    @Test
    public void fullScreenAdsLoadsAndShowsForNonSubscribersOnly() {
        // Initialised with a null activity, since only the loader and show logic are under test.
        IronSource.init(null, "key", IronSource.AD_UNIT.INTERSTITIAL);
        FullScreenAds ads = FullScreenAds.getInstance();
        ads.loadInterstitialAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(IronSource.isInterstitialReady());
        // The first showInterstitial call already uses the ready ad.
        ads.showInterstitial(false);
        assertFalse("shown on the call that reaches the count", IronSource.isInterstitialReady());

        subscribe();
        // Once subscribed, loading no longer makes an ad ready.
        ads.loadInterstitialAds();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(IronSource.isInterstitialReady());
    }
}
