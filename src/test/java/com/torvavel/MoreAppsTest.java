/*
 * Tests the more-apps download: the DownloadAppsInfo service fetches listings from the moreapps
 * folder of the local server into the lists of Utility, and records the number of the next file to
 * ask for, readable through getCateNoOfApp. The tests check the stored names, packages and icons,
 * a second run reaching the same number without changing the category list, a truncated text file
 * that ends the download thread, and the menu row that opens MoreAppsActivity and from there the
 * store.
 */
package com.torvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvavel.morApps.DownloadAppsInfo;
import com.torvavel.morApps.MoreAppsActivity;
import com.torvavel.morApps.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsTest extends AppTestBase {

    @Before
    public void serveTheListings() throws Exception {
        serve(new File("stubs/server"));
    }

    /** Runs the download service until it has asked for the file after the last one it stored. */
    private static void runService(int nextNumber) {
        ServiceController<DownloadAppsInfo> service = Robolectric.buildService(DownloadAppsInfo.class).create().startCommand(0, 1);
        waitUntil(() -> DailyApplication.getInstance().getCateNoOfApp() == nextNumber);
        runFor(3000);
        service.destroy();
    }

    @Test
    public void serviceStoresEachListingAndGoesOnFromThereNextRun() {
        // With the stub listings the service stops at next number 4.
        runService(4);
        Utility utility = Utility.getInstance();
        assertEquals(Arrays.asList("Dailypedia"), utility.mCateInfo);
        assertEquals(Arrays.asList("Morning Prayers", "Daily Verses"), utility.mAppsNames);
        assertEquals(Arrays.asList("com.example.morningprayers", "com.example.dailyverses"), utility.mAppsPackage);
        // The second icon is checked by its width of 48 pixels.
        assertEquals(48, utility.mAppsIcons.get(1).getWidth());
        assertEquals(-1, utility.catToBelong);

        // After clearing only the names, a second run must refill them without adding a second
        // copy of the category.
        utility.mAppsNames.clear();
        runService(4);
        assertEquals(Arrays.asList("Dailypedia"), utility.mCateInfo);
        assertEquals(Arrays.asList("Morning Prayers", "Daily Verses"), utility.mAppsNames);
        // Both apps are filed under category index 0.
        assertEquals(Arrays.asList(0, 0), utility.mAppsCateIndex);
    }

    @Test
    public void aTextFileThatKeepsBreakingOffEndsTheDownload() throws Exception {
        // Each answer promises more text than it sends before the connection ends.
        server.createContext("/moreapps/txt1.txt", exchange -> {
            // The header promises 100 bytes but only 5 are sent, so every read of this file breaks
            // off.
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write("Daily".getBytes());
            exchange.close();
        });
        ServiceController<DownloadAppsInfo> service = Robolectric.buildService(DownloadAppsInfo.class).create().startCommand(0, 1);
        // The download thread is private, so it is read by reflection; the test passes once that
        // thread ends, within the 30 seconds waitUntil allows.
        Field thread = DownloadAppsInfo.class.getDeclaredField("thread");
        thread.setAccessible(true);
        Thread download = (Thread) thread.get(service.get());
        waitUntil(() -> !download.isAlive());
    }

    @Test
    public void menuRowOpensTheCategoryNewestFirstAndATapOpensTheStore() {
        runService(4);
        QuoteActivity quotes = launchToQuotes().get();
        tap(quotes, "Menu");
        LinearLayout listIds = quotes.findViewById(R.id.listIds);
        // The category row appears only after the menu fills listIds, so its count is awaited.
        waitUntil(() -> listIds.getChildCount() == 1);
        assertEquals("Dailypedia", ((TextView) listIds.getChildAt(0)).getText().toString());
        listIds.getChildAt(0).performClick();
        Intent open = shadowOf(quotes).getNextStartedActivity();
        assertEquals(MoreAppsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Dailypedia", open.getStringExtra("appCateName"));
        // The row passes its name and position 0 as extras to MoreAppsActivity.
        assertEquals(0, open.getIntExtra("Cateposition", -1));

        MoreAppsActivity moreApps = Robolectric.buildActivity(MoreAppsActivity.class, open).setup().get();
        assertEquals("Dailypedia", ((TextView) moreApps.findViewById(R.id.appCateName)).getText().toString());
        ListView list = moreApps.findViewById(R.id.card_listView);
        assertEquals(4, list.getCount());
        // Row 1 holds Daily Verses, listed ahead of Morning Prayers although the service stored it
        // second.
        TextView first = list.getAdapter().getView(1, null, list).findViewById(R.id.app_name);
        assertEquals("Daily Verses", first.getText().toString());
        // Clicking row 2 opens the store page of Morning Prayers.
        shadowOf(list).performItemClick(2);
        assertEquals("market://details?id=com.example.morningprayers",
                shadowOf(moreApps).getNextStartedActivity().getDataString());

        tap(moreApps, "Back");
        assertTrue(moreApps.isFinishing());
    }
}
