/*
 * Exercises the favourites feature end to end under Robolectric. Each test serves stubs/server
 * locally, launches through the splash screen to the quotes screen, then stars quotes and checks
 * the star image, the toasts, the in-memory list isFavItem, the favourites screen and the favItems
 * file. The base class's @Before resets the process singletons before this class's @Before opens
 * the quotes screen, so no test sees another's favourites. With the stub data the quotes screen
 * opens on page index 3, which is why starring the shown quote stores 3.
 */
package com.torvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest extends AppTestBase {
    /**
     * Kept beside the activity so a test can drive its lifecycle, as favouriteSurvivesARestart
     * does with pause.
     */
    private ActivityController<QuoteActivity> controller;
    private QuoteActivity quotes;

    @Before
    public void openQuotes() throws Exception {
        // serve sets the content.server and moreapps.server properties, so it has to run before
        // the launch.
        serve(new File("stubs/server"));
        controller = launchToQuotes();
        quotes = controller.get();
    }

    /**
     * Reads which drawable the star button shows; the tests expect favorites_selected or
     * favorites_unselected.
     */
    private static int starImage(android.app.Activity activity) {
        return imageOf(activity, R.id.start_logo);
    }

    /**
     * open asserts that the tap started FavoriteQuoteActivity before it builds that screen from
     * the intent.
     */
    private FavoriteQuoteActivity openFavorites() {
        return open(quotes, R.id.layout_favtItem, FavoriteQuoteActivity.class);
    }

    /** Stars today's quote and the ones on the given pages. */
    private void starTodayAndPages(int... pages) {
        // The first click stars the page the screen opened on (index 3), before any page change.
        quotes.findViewById(R.id.start_logo).performClick();
        for (int page : pages) {
            ((ViewPager) quotes.findViewById(R.id.viewPager)).setCurrentItem(page);
            // Idling lets the page change settle, so the next click stars the newly shown quote
            // and not the previous one.
            shadowOf(Looper.getMainLooper()).idle();
            quotes.findViewById(R.id.start_logo).performClick();
        }
    }

    @Test
    public void starAddsAndRemovesTheShownQuote() {
        assertEquals(R.drawable.favorites_unselected, starImage(quotes));
        quotes.findViewById(R.id.start_logo).performClick();
        assertEquals("Quote added to Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_selected, starImage(quotes));
        // The list holds page indexes, so starring the opening page stores exactly [3].
        assertEquals(Arrays.asList(3), DailyApplication.getInstance().isFavItem);

        ViewPager pager = quotes.findViewById(R.id.viewPager);
        // Page 2 was never starred, so the star has to switch back to unselected when it is shown.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.favorites_unselected, starImage(quotes));
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the star on the already starred page 3 toggles it off.
        quotes.findViewById(R.id.start_logo).performClick();
        assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.favorites_unselected, starImage(quotes));
    }

    @Test
    public void favouriteSurvivesARestart() throws Exception {
        quotes.findViewById(R.id.start_logo).performClick();
        // Pausing and running the clock for 200 ms gives the save time to reach the file before
        // memory is wiped.
        controller.pause();
        runFor(200);

        // A new process: nothing in memory, the file is read again.
        DailyApplication app = DailyApplication.getInstance();
        // Clearing favLoaded and the list forces the next launch to read the favourites from the
        // file instead of reusing memory.
        Field favLoaded = DailyApplication.class.getDeclaredField("favLoaded");
        favLoaded.setAccessible(true);
        favLoaded.set(app, false);
        app.isFavItem.clear();
        resetProcess();
        quotes = launchToQuotes().get();
        assertEquals(Arrays.asList(3), app.isFavItem);
        assertEquals(R.drawable.favorites_selected, starImage(quotes));
    }

    @Test
    public void favouritesRowTellsThereAreNoneYet() {
        // With nothing starred, the row shows an info dialog and starts no screen.
        quotes.findViewById(R.id.layout_favtItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString()
                .contains("Tap the star on a quote"));
        assertEquals(null, shadowOf(quotes).getNextStartedActivity());
    }

    @Test
    public void favouritesScreenShowsFavouritesNotYetWritten() {
        // Stars index 3 and then index 1; nothing pauses the screen, so the favourites screen must
        // take them from memory.
        starTodayAndPages(1);

        FavoriteQuoteActivity favorites = openFavorites();
        ViewPager pager = favorites.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("My Favorites", ((TextView) favorites.findViewById(R.id.top_title)).getText().toString());
        // The date field shows the number "2" here, and the shown page holds the quote at index 1,
        // the one starred last.
        assertEquals("2", ((TextView) favorites.findViewById(R.id.date)).getText().toString());
        assertEquals(DailyApplication.item_details.get(1),
                ((TextView) shownPage(pager).findViewById(R.id.text_item)).getText().toString());
    }

    @Test
    public void favouritesScreenRemovesUntilNoneAndCloses() {
        // Stars indexes 3, 0 and 1, giving the favourites screen three pages.
        starTodayAndPages(0, 1);
        FavoriteQuoteActivity favorites = openFavorites();
        ViewPager pager = favorites.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        // Removing page 2 of 3 reopens on page 1, and the star then acts on that page.
        favorites.findViewById(R.id.start_logo).performClick();
        assertEquals("Quote removed from Favorites.", ShadowToast.getTextOfLatestToast());
        // Three pages drop to two, the pager goes back to position 0 and the number reads 1.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1", ((TextView) favorites.findViewById(R.id.date)).getText().toString());
        assertEquals(R.drawable.favorites_selected, starImage(favorites));
        favorites.findViewById(R.id.start_logo).performClick();
        // Unstarring the page at position 0 leaves only index 1.
        assertEquals(Arrays.asList(1), DailyApplication.getInstance().isFavItem);

        favorites.findViewById(R.id.start_logo).performClick();
        // The dialog is awaited with the clock running rather than after one idle, because it may
        // come after background work.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing the dialog is what finishes the favourites screen.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(favorites.isFinishing());
        assertTrue(DailyApplication.getInstance().isFavItem.isEmpty());
    }

    @Test
    public void favouritesMenuOpensAfterReturningFromTheAlarmScreen() {
        quotes.findViewById(R.id.start_logo).performClick();
        // Built without an intent; it still has one favourite from the star click above.
        ActivityController<FavoriteQuoteActivity> screen = Robolectric.buildActivity(FavoriteQuoteActivity.class).setup();
        FavoriteQuoteActivity favorites = screen.get();
        favorites.findViewById(R.id.alarm_logo).performClick();
        assertEquals(AlarmActivity.class.getName(), shadowOf(favorites).getNextStartedActivity().getComponent().getClassName());
        // The full stop-and-restart cycle stands in for coming back from the alarm screen; the
        // menu must still open fully afterwards.
        screen.pause().stop().restart().start().resume();
        tap(favorites, "Menu");
        waitUntil(() -> favorites.findViewById(R.id.anim_layout).getVisibility() == View.VISIBLE
                && favorites.findViewById(R.id.layout_scroll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void homeRowReturnsAndBackSavesTheFavourites() throws Exception {
        quotes.findViewById(R.id.start_logo).performClick();
        FavoriteQuoteActivity favorites = openFavorites();
        // The home row finishes the favourites screen instead of starting another.
        favorites.findViewById(R.id.layout_home).performClick();
        assertTrue(favorites.isFinishing());

        favorites = openFavorites();
        favorites.onBackPressed();
        // Running the clock lets the save caused by the back press reach the file.
        runFor(200);
        File saved = new File(favorites.getFilesDir(), "favItems");
        // One favourite, index 3, is written as one line.
        assertEquals("3\n", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
    }
}
