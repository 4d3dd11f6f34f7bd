/*
 * Checks the quotes screen's slide-out menu: opening it by tapping the "Menu" text, closing it by
 * a touch on the quote or by the home row, and the rate and privacy rows. openMenu and
 * assertMenuClosed pair the isSlideMenuOpen flag with the visibility of the two animated layouts,
 * waiting with the clock running because the layouts change only as the animation proceeds. Each
 * test starts from the quotes screen opened through the splash screen against the local server.
 */
package com.torvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torvavel.morApps.DownloadAppsInfo;
import com.torvavel.morApps.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends AppTestBase {
    private ActivityController<QuoteActivity> controller;
    private QuoteActivity quotes;

    @Before
    public void openQuotes() throws Exception {
        serve(new File("stubs/server"));
        controller = launchToQuotes();
        quotes = controller.get();
    }

    private void openMenu() {
        // tap finds the view by its visible text, as a user would, rather than by id.
        tap(quotes, "Menu");
        waitUntil(() -> quotes.findViewById(R.id.anim_layout).getVisibility() == View.VISIBLE
                && quotes.findViewById(R.id.layout_scroll).getVisibility() == View.VISIBLE);
        // The flag is checked only after both layouts show, so it must agree with what is on
        // screen.
        assertTrue(quotes.isSlideMenuOpen);
    }

    private void assertMenuClosed() {
        // The flag is expected to drop at once, while the layouts may hide only after the
        // animation.
        assertFalse(quotes.isSlideMenuOpen);
        waitUntil(() -> quotes.findViewById(R.id.anim_layout).getVisibility() == View.GONE
                && quotes.findViewById(R.id.layout_scroll).getVisibility() == View.GONE);
    }

    @Test
    public void menuOpensAndATouchOnTheQuoteOrHomeClosesIt() {
        openMenu();
        View quoteArea = shownPage(quotes.findViewById(R.id.viewPager)).findViewById(R.id.layout_toClick);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) on the shown page's quote area is enough to close the
        // menu.
        quoteArea.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertMenuClosed();

        openMenu();
        quotes.findViewById(R.id.layout_home).performClick();
        assertMenuClosed();
    }

    @Test
    public void menuOpensRightAfterTheScreenComesBack() {
        // The more-apps service adds its category to the menu.
        ServiceController<DownloadAppsInfo> service = Robolectric.buildService(DownloadAppsInfo.class).create().startCommand(0, 1);
        waitUntil(() -> !Utility.getInstance().mCateInfo.isEmpty());
        openMenu();
        assertEquals(1, quotes.listIds.getChildCount());
        quotes.findViewById(R.id.layout_home).performClick();
        assertMenuClosed();

        // A pause and resume must not leave the menu unable to open again.
        controller.pause().resume();
        openMenu();
        // The service is destroyed at the end so its work stops with the test.
        service.destroy();
    }

    @Test
    public void rateRowAsksAndYesOpensTheStorePage() {
        quotes.findViewById(R.id.layout_rateApp).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's message text is checked exactly, app name included.
        assertEquals("Rate Ralvetra Maharishi Daily now on Google Play Store.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Yes starts an ACTION_VIEW on the store's market URI for the app's package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(quotes).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ralvetra.dailyapp", store.getDataString());

        quotes.findViewById(R.id.layout_rateApp).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No only closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(quotes).getNextStartedActivity());
    }

    @Test
    public void policyRowOpensThePolicyText() {
        PrivacyPolicyActivity policy = open(quotes, R.id.layout_policy, PrivacyPolicyActivity.class);
        // The policy screen's content root is a ScrollView whose first child holds the
        // privacy_policy string.
        ScrollView content = (ScrollView) ((android.view.ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy), ((TextView) content.getChildAt(0)).getText().toString());
    }
}
