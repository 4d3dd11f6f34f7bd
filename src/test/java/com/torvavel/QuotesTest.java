/*
 * Checks the quote content and the parts under it: quotes from the server's file or a bundled
 * copy, which screen the database download reports to, the end of each screen's UIHandler thread,
 * the day count that sets how many quotes show, and an update written through to the database
 * file. shownQuote reads the text of the page the pager is laid out on. Tests that need the quotes
 * screen start the local server first and launch through the splash screen.
 */
package com.torvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.database.DailyDataBase;
import com.ralvetra.dailyapp.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class QuotesTest extends AppTestBase {

    /**
     * shownPage picks the child laid out at the pager's scroll position, so this is the quote on
     * screen and not only the current item.
     */
    private static String shownQuote(QuoteActivity quotes) {
        ViewPager pager = quotes.findViewById(R.id.viewPager);
        return ((TextView) shownPage(pager).findViewById(R.id.text_item)).getText().toString();
    }

    @Test
    public void splashButtonOpensQuotesFromTheServersFile() throws Exception {
        serve(new File("stubs/server"));
        QuoteActivity quotes = launchToQuotes().get();

        ViewPager pager = quotes.findViewById(R.id.viewPager);
        // Four quotes are shown and the pager opens on the last one, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Ralvetra Maharishi", ((TextView) quotes.findViewById(R.id.top_title)).getText().toString());
        // The date field shows today as an upper-case English month and day, for example "MAR 07".
        String today = new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(new Date()).toUpperCase(Locale.ENGLISH);
        assertEquals(today, ((TextView) quotes.findViewById(R.id.date)).getText().toString());
        assertEquals("Downloaded: Be still and know yourself.", shownQuote(quotes));
    }

    @Test
    public void bundledCopyWhenTheServerHasNoFile() throws Exception {
        // An empty directory makes every request answer 404, so the quotes come from the bundled
        // copy.
        serve(Files.createTempDirectory("empty").toFile());
        QuoteActivity quotes = launchToQuotes().get();

        assertEquals("Small steps still move you forward.", shownQuote(quotes));
    }

    @Test
    public void theDownloadReportsToTheLatestScreenThatAsked() throws Exception {
        serve(new File("stubs/server"));
        // The database file path is set before the first getInstance call that starts the
        // download.
        DailyApplication.getInstance().setDBFilePath("Ralvetra/dailypedia.db");
        Context context = RuntimeEnvironment.getApplication();
        List<String> told = new ArrayList<>();
        // Both calls pass their own callback; only the second, latest one may be told when the
        // download ends.
        DailyDataBase.getInstance(context, () -> told.add("destroyed screen"));
        DailyDataBase database = DailyDataBase.getInstance(context, () -> told.add("new screen"));
        // Right after the second call the file is still loading.
        assertFalse(database.isLoadDBFile());
        waitUntil(() -> !told.isEmpty());
        assertEquals(Arrays.asList("new screen"), told);
    }

    private static long handlerThreads() {
        // Counts live threads named UIHandler, one for each screen that has not been destroyed.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("UIHandler")).count();
    }

    @Test
    public void destroyedScreensEndTheirHandlerThreads() throws Exception {
        serve(new File("stubs/server"));
        long before = handlerThreads();
        ActivityController<QuoteActivity> quotes = launchToQuotes();
        ActivityController<FavoriteQuoteActivity> favourites = Robolectric.buildActivity(FavoriteQuoteActivity.class).setup();
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Four threads: the splash screen from the launch, the quotes screen, the favourites
        // screen and the second splash screen.
        assertEquals(before + 4, handlerThreads());
        favourites.pause().stop().destroy();
        quotes.pause().stop().destroy();
        splash.pause().stop().destroy();
        // Only the launch's Splash, finished but not yet destroyed here, keeps its thread.
        waitUntil(() -> handlerThreads() == before + 1);
    }

    @Test
    public void dayCountGrowsByOneOnALaterDay() {
        Context context = RuntimeEnvironment.getApplication();
        // With 12 records, the first count of the day gives 4 quotes to show.
        DailyApplication.getInstance().total_record = 12;
        CalculateUtility.getInstance().calculateNoOfDay(context, true);
        assertEquals(4, CalculateUtility.getInstance().noOfQuotes_to_show);

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A stored stamp of yesterday with count 4 makes the next count 5, and the new slot
        // quotes_index[4] holds 4.
        String stamp = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(yesterday.getTime());
        context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit()
                .putString("timeStamp_days", stamp + "|4").commit();
        CalculateUtility.getInstance().calculateNoOfDay(context, true);
        assertEquals(5, CalculateUtility.getInstance().noOfQuotes_to_show);
        assertEquals(4, DailyApplication.getInstance().quotes_index[4]);
    }

    @Test
    public void updateChangesARow() throws Exception {
        serve(new File("stubs/server"));
        QuoteActivity quotes = launchToQuotes().get();
        // The quotes screen is passed both as the context and as the callback.
        DailyDataBase database = DailyDataBase.getInstance(quotes, quotes);

        ContentValues values = new ContentValues();
        values.put("Item_txt", "Changed quote.");
        // One row, Item_ID 2, is expected to change.
        assertEquals(1, database.update("Pediadaily", values, "Item_ID = ?", new String[]{"2"}));

        // A separate read-only connection on getDbPath shows the change reached the file itself.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(DailyApplication.getInstance().getDbPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery("SELECT Item_txt FROM Pediadaily WHERE Item_ID = 2", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Changed quote.", cursor.getString(0));
        }
        db.close();
    }
}
