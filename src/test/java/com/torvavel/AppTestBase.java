package com.torvavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;


import androidx.viewpager.widget.ViewPager;

import com.database.DailyDataBase;
import com.ironsource.mediationsdk.IronSource;
import com.ralvetra.dailyapp.Splash;
import com.sun.net.httpserver.HttpServer;
import com.torvavel.morApps.DBDailyCardsInfo;
import com.torvavel.morApps.Utility;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as its host does: a fresh process state for each test, a local content server, and
 * a clock that moves while background threads and the main looper do their work.
 */
public abstract class AppTestBase {
    protected HttpServer server;

    @Before
    public void resetProcess() throws Exception {
        // The app's singletons live for the process; each test starts a new one.
        setStatic(DailyDataBase.class, "_dbHelper", null);
        setStatic(CalculateUtility.class, "instance", null);
        setStatic(Utility.class, "instance", null);
        setStatic(DBDailyCardsInfo.class, "instance", null);
        setStatic(HandlePhoneCall.class, "instance", null);
        setStatic(IronSource.class, "appKey", null);
        setStatic(IronSource.class, "interstitialListener", null);
        setStatic(IronSource.class, "interstitialReady", false);
        Field units = IronSource.class.getDeclaredField("units");
        units.setAccessible(true);
        ((EnumSet<?>) units.get(null)).clear();
        DailyApplication.item_details = new ArrayList<>();
        FullScreenAds.getInstance().resetAdInfo();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Serves files from dir at content.server and its moreapps folder at moreapps.server;
     * a missing file answers 404.
     */
    protected void serve(File dir) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(dir, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, file.isFile() ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("content.server", base);
        System.setProperty("moreapps.server", base + "moreapps/");
    }

    /**
     * Lets the clock run in small steps, with time for the other threads, until the condition holds.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Lets the clock run for the given time, in small steps, with time for the other threads.
     */
    public static void runFor(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The drawable resource that an image button shows.
     */
    public static int imageOf(android.app.Activity activity, int buttonId) {
        return shadowOf(((android.widget.ImageButton) activity.findViewById(buttonId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Taps the view and opens the screen that it starts, which must be of the given class.
     */
    public static <T extends android.app.Activity> T open(android.app.Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Taps the view that shows this text, as a user would.
     */
    public static void tap(android.app.Activity activity, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, found.size() > 0);
        found.get(0).performClick();
    }

    /**
     * The page that the pager shows: the one laid out where it has scrolled to.
     */
    public static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Waits for the splash screen's button and taps it.
     */
    public static void waitForTheButtonAndTapIt(Splash splash) {
        View button = splash.findViewById(com.ralvetra.dailyapp.R.id.viewQuoteBtn);
        waitUntil(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
    }

    /**
     * Starts the launcher activity, waits for its button, taps it and opens the screen it starts.
     */
    public static ActivityController<QuoteActivity> launchToQuotes() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralvetra.dailyapp");
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        waitForTheButtonAndTapIt(splash);
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<QuoteActivity> quotes = Robolectric.buildActivity(QuoteActivity.class, next).setup();
        waitUntil(() -> DailyApplication.item_details.size() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return quotes;
    }
}
