/*
 * Robolectric tests that drive the app's share features and check what leaves the app: the
 * image-share chooser built from the quote and favorites screens, the clipboard copy, the WhatsApp
 * send, and the plain-text share that is followed by an interstitial ad. The app-level tests reuse
 * the launch and tap helpers of AppTestBase. The last three tests call CommonUtility directly from
 * a bare PrivacyPolicyActivity. Static state is shared across calls, both
 * DailyApplication.item_details and the ad SDK's fields, so each test sets up what it reads.
 */
package com.torvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {
    private static final String LINK = "https://play.google.com/store/apps/details?id=com.ralvetra.dailyapp";

    private static Intent sharedIntent(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share With", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.ralvetra.dailyapp.provider/share/shareImaged.jpeg", stream.toString());
        // Checks the image file itself. File.length gives 0 for a missing file, so a length above
        // zero shows the screen image was actually written, not just that the URI was built.
        File image = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FilShare/shareImaged.jpeg");
        assertTrue(image.length() > 0);
        return send;
    }

    @Test
    public void shareButtonsSendTheScreenAndTheQuote() throws Exception {
        serve(new File("stubs/server"));
        ActivityController<QuoteActivity> controller = launchToQuotes();
        QuoteActivity quotes = controller.get();
        // The expected quote is read before the tap; the share must carry entry 3 of item_details.
        String quote = DailyApplication.item_details.get(3);
        tap(quotes, "Share");
        // The quote screen closes the quote with "\"\n " followed by the link, so a quote Q gives
        // Ralvetra Maharishi says: "Q", a newline, a space, then LINK.
        assertEquals("Ralvetra Maharishi says: \"" + quote + "\"\n " + LINK,
                sharedIntent(quotes).getStringExtra(Intent.EXTRA_TEXT));
        PagerAdapter pages = ((ViewPager) quotes.findViewById(R.id.viewPager)).getAdapter();
        // The lifecycle cycle plus idling the main looper runs any work posted on restart.
        // assertSame then requires the pager to keep the very same adapter object rather than a
        // rebuilt one.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pages, ((ViewPager) quotes.findViewById(R.id.viewPager)).getAdapter());

        quotes.findViewById(R.id.start_logo).performClick();
        FavoriteQuoteActivity favorites = open(quotes, R.id.layout_favtItem, FavoriteQuoteActivity.class);
        tap(favorites, "Share");
        // Favorites puts a space between the closing quote and the newline ("\" \n "), unlike the
        // quote screen, so both formats are pinned exactly.
        assertEquals("Ralvetra Maharishi says: \"" + quote + "\" \n " + LINK,
                sharedIntent(favorites).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyToClipboardHoldsTheText() {
        Activity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        DailyApplication app = DailyApplication.getInstance();
        CommonUtility.getInstance().copyToClipboard(activity, "A quote", app);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A quote", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast must match the app's mCopyClipboard field, whatever that message holds.
        assertEquals(app.mCopyClipboard, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppNeedsOneOfItsPackages() {
        Activity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        DailyApplication app = DailyApplication.getInstance();
        // With neither WhatsApp package installed, the call only toasts and starts no activity, so
        // the next started activity is null.
        CommonUtility.getInstance().whatsApp(activity, 7, app);
        assertEquals("Sorry, WhatsApp is not installed in your phone!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // Only the business package is installed, which shows it alone is enough and that the send
        // is aimed at it.
        PackageInfo business = new PackageInfo();
        business.packageName = "com.whatsapp.w4b";
        shadowOf(activity.getPackageManager()).installPackage(business);
        CommonUtility.getInstance().whatsApp(activity, 7, app);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp.w4b", sent.getPackage());
    }

    @Test
    public void shareOnOthersSendsTheTextThenAsksForAnAd() {
        Activity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The ad must be ready before sharing. Load posts its ready flag to the main looper, hence
        // the idle after it.
        IronSource.init(activity, "key", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();

        CommonUtility.getInstance().ShareOnOthers(activity, "A quote", DailyApplication.getInstance());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("A quote", sent.getStringExtra(Intent.EXTRA_TEXT));
        // showInterstitial clears the ready flag at once, so false here means ShareOnOthers asked
        // for the ad.
        assertFalse("the ad was shown", IronSource.isInterstitialReady());
    }
}
