/*
 * Holds process-wide state for the app's screens. It keeps a static instance set in onCreate,
 * settings that Splash puts in memory through plain setters, and settings in the private "myPrefs"
 * store, each written through one shared editor and committed at once. It also owns the quote
 * lists, the favourites list mirrored to a private file, the single looping MediaPlayer and the
 * daily alarm. setNotification reads the alarm time from the store, so the time must be saved
 * before notifications are turned on. readFavItems loads favourites from the file once per run;
 * later edits stay in memory until writeFavItem rewrites the whole file.
 */
package com.torvavel;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Year;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The application: settings that Splash stores for the life of the process, the "myPrefs" store
 * kept across runs, and the quotes, favourites and music that the screens share.
 */
public class DailyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static DailyApplication instance;
    /**
     * Private file holding one favourite per line, in the form writeFavItem writes and
     * readFavItems parses.
     */
    private static final String FAV_FILE = "favItems";
    // February's days this year, for CalculateUtility.months_days
    public static int leapYear_noOfFeb = Year.now().isLeap() ? 29 : 28;
    /**
     * Static, unlike the other quote lists; the alarm test expects the entry at index 3 to be the
     * text of the daily notification.
     */
    public static ArrayList<String> item_details = new ArrayList<>();
    public ArrayList<String> item_cats = new ArrayList<>(), item_text = new ArrayList<>();
    public String[] item_day;
    public int[] item_month, quotes_index = new int[0];
    /**
     * Favourites as integers; readFavItems fills the list and writeFavItem saves it.
     */
    public ArrayList<Integer> isFavItem = new ArrayList<>();
    public int total_record;
    /**
     * Null when nothing plays; playMusic only creates a player while this is null, and stopPlayer
     * sets it back to null.
     */
    public MediaPlayer myMediaPlayer;
    public String mCopyClipboard = "Quote copied to clipboard.";

    // settings stored by Splash, kept in memory
    private String dbFilePath = "", dataBaseName_db = "", dataBaseName = "dailypedia.db";
    private String adAppID = "", masterName, about_master, top_title, masterImgNames = "";
    private String rateGooglePlay_msg = "", share_msg, in_app_billPublicKey, in_app_productsId;
    private boolean showAdAtSplash;
    private int app_icon, music_raw, arrow_left_image, arrow_right_image;
    private boolean favLoaded;
    private Bitmap bitmapADImage;
    private final HashMap<String, String> hashMap = new HashMap<>();
    private View progressBar;
    /**
     * Created lazily by getEditor and then reused.
     */
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static DailyApplication getInstance() {
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
    }

    /**
     * One editor for the store, so a put and a later commit through getEditor() act together.
     */
    public SharedPreferences.Editor getEditor() {
        // With one editor, puts from different setters all land on the same object, and each
        // setter's commit writes every change still pending on it.
        if (editor == null) {
            editor = getSharedPreferences().edit();
        }
        return editor;
    }

    public void setDBFilePath(String dbFilePath) { this.dbFilePath = dbFilePath; }
    public String getDBFilePath() { return dbFilePath; }
    public void setShowAdAtSplash(boolean showAdAtSplash) { this.showAdAtSplash = showAdAtSplash; }
    public boolean isShowAdAtSplash() { return showAdAtSplash; }
    public void setDataBaseName_db(String dataBaseName_db) { this.dataBaseName_db = dataBaseName_db; }
    public String getDataBaseName_db() { return dataBaseName_db; }
    public void setAdAppID(String adAppID) { this.adAppID = adAppID; }
    public String getBannerAdId() { return adAppID; }
    public void setMasterName(String masterName) { this.masterName = masterName; }
    public String getMasterName() { return masterName; }
    public void setAbout_master(String about_master) { this.about_master = about_master; }
    public void setApp_icon(int app_icon) { this.app_icon = app_icon; }
    public int getApp_icon() { return app_icon; }
    public void setTop_title(String top_title) { this.top_title = top_title; }
    public String getTop_title() { return top_title; }
    public void setMusic_raw(int music_raw) { this.music_raw = music_raw; }
    public void setMasterImgNames(String masterImgNames) { this.masterImgNames = masterImgNames; }
    public String getMasterImgNames() { return masterImgNames; }
    public void setRateGooglePlay_msg(String msg) { this.rateGooglePlay_msg = msg; }
    public void setShare_msg(String share_msg) { this.share_msg = share_msg; }
    public void setArrow_left_image(int id) { this.arrow_left_image = id; }
    public int getArrow_left_image() { return arrow_left_image; }
    public void setArrow_right_image(int id) { this.arrow_right_image = id; }
    public int getArrow_right_image() { return arrow_right_image; }
    public void setIn_app_billPublicKey(String key) { this.in_app_billPublicKey = key; }
    public void setIn_app_productsId(String id) { this.in_app_productsId = id; }

    // kept across runs
    public String getAlarmTime_str() { return getSharedPreferences().getString("alarmTime", "8:31:AM"); }
    /**
     * commit writes synchronously and returns whether it succeeded; that result is dropped here
     * and in the setters below.
     */
    public void setAlarmTime_str(String time) { getEditor().putString("alarmTime", time).commit(); }
    public boolean isNotification() { return getSharedPreferences().getBoolean("notification", false); }
    public boolean isMusicNeed() { return getSharedPreferences().getBoolean("musicNeed", false); }
    public void setMusicNeed(boolean need) { getEditor().putBoolean("musicNeed", need).commit(); }
    public String getDbPath() { return getSharedPreferences().getString("dbPath", ""); }
    public void setDbPath(String path) { getEditor().putString("dbPath", path).commit(); }
    public int getCateNoOfApp() { return getSharedPreferences().getInt("cateNoOfApp", 0); }
    public void setCateNoOfApp(int no) { getEditor().putInt("cateNoOfApp", no).commit(); }
    public String getFBAppID() { return getSharedPreferences().getString("fbAppID", ""); }
    public void setFBAppID(String id) { getEditor().putString("fbAppID", id).commit(); }

    /**
     * The database file name made from the name Splash set.
     */
    public void setDataName() {
        // An empty name falls back to the default; "quotes" would give "quotes.db".
        dataBaseName = dataBaseName_db.length() > 0 ? dataBaseName_db + ".db" : "dailypedia.db";
    }

    public String getDataBaseName() { return dataBaseName; }

    // This app's database has neither stories nor categories.
    public boolean isStory() { return false; }
    public boolean isHasCategory() { return false; }

    public void setProgressBar(View progressBar) { this.progressBar = progressBar; }

    /**
     * Does nothing until setProgressBar has supplied a view; GONE, unlike INVISIBLE, also frees
     * the space the view took.
     */
    public void progressBar(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void displayToast(Context context, String message, int length) {
        Toast.makeText(context, message, length).show();
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case becomes false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The page image fitted to the screen's width.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, Activity activity) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Keeps the aspect ratio: a 540x960 bitmap on a 1080-pixel-wide screen gives 960*1080/540
        // = 1920. Math.max keeps the height at least 1 when a very wide image would round it down
        // to 0.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public void playMusic(Activity activity, ImageButton volume_btn) {
        // Starts only when music is enabled, no player exists yet and a raw resource was set, so a
        // second call while music plays does nothing.
        if (isMusicNeed() && myMediaPlayer == null && music_raw != 0) {
            myMediaPlayer = MediaPlayer.create(activity, music_raw);
            // MediaPlayer.create returns null when the resource cannot be prepared, and then
            // nothing starts.
            if (myMediaPlayer != null) {
                myMediaPlayer.setLooping(true);
                myMediaPlayer.start();
            }
        }
    }

    public void stopPlayer() {
        // release frees the player's resources, and resetting the field to null lets playMusic
        // build a new player later.
        if (myMediaPlayer != null) {
            myMediaPlayer.stop();
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
    }

    /**
     * Keeps the setting and sets, or cancels, the daily alarm at getAlarmTime_str().
     */
    public void setNotification(boolean notification) {
        // The flag is saved before the alarm is touched, so isNotification reports the requested
        // state whatever happens to the scheduling below.
        getEditor().putBoolean("notification", notification).commit();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Built the same way for setting and for cancelling, with request code 0 and the same
        // receiver class and action, so cancel matches the alarm set earlier. FLAG_UPDATE_CURRENT
        // reuses any existing matching PendingIntent.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, ReceiveBoastCast.class).setAction("AlarmRepeat"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!notification) {
            alarmManager.cancel(alarmIntent);
            return;
        }
        // Expects "hour:minute:..." with a 24-hour hour first. "14:31:PM" gives hour 14 and minute
        // 31, and the third part is never read; the default "8:31:AM" gives 8:31.
        String[] time = getAlarmTime_str().split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time[1]));
        calendar.set(Calendar.SECOND, 0);
        // A time already past today moves to tomorrow: at 15:00, a 14:31 alarm first fires at
        // 14:31 the next day. Without this step, a trigger time in the past would fire at once.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Repeats every INTERVAL_DAY from the first trigger; RTC_WAKEUP uses wall-clock time and
        // wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    public void writeFavItem() {
        // MODE_PRIVATE replaces the file's contents, so each call rewrites the full list.
        try (OutputStream out = openFileOutput(FAV_FILE, Context.MODE_PRIVATE)) {
            // Loops over a copy rather than the live list. Any failure is only logged, which can
            // leave the file partly written.
            for (Integer item : new ArrayList<>(isFavItem)) {
                out.write((item + "\n").getBytes());
            }
        } catch (Exception e) {
            Log.e("DailyApplication", "writeFavItem: " + e);
        }
    }

    /**
     * Reads the file once a run; after that the list in memory, with changes not yet written,
     * is the current one.
     */
    public void readFavItems() {
        if (favLoaded) {
            return;
        }
        // The flag is set before reading, so a missing or unreadable file is not retried this run,
        // and later calls keep the list in memory.
        favLoaded = true;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(openFileInput(FAV_FILE)))) {
            // Cleared only once the file has opened; with no file, the list keeps what it already
            // held.
            isFavItem.clear();
            String line;
            while ((line = reader.readLine()) != null) {
                // A line that is not an integer ends the read through the generic catch, and the
                // entries parsed before it stay in the list.
                isFavItem.add(Integer.parseInt(line.trim()));
            }
        } catch (FileNotFoundException e) {
            Log.d("DailyApplication", "no favourites written yet");
        } catch (Exception e) {
            Log.e("DailyApplication", "readFavItems: " + e);
        }
    }

    /**
     * Tells that there are no favourites yet and how to add one; with close, the activity
     * finishes once it is dismissed.
     */
    public void displayFavInfo(boolean close, Context context, Activity activity) {
        // Posted to the UI thread so callers on any thread can use it.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.my_favorites)
                .setMessage("You have no favourite quotes yet. Tap the star on a quote to add it to your favourites.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (close) {
                        activity.finish();
                    }
                })
                .show());
    }

    /**
     * The rate dialog: yes opens this app's store page.
     */
    public void displayConfirmDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(rateGooglePlay_msg)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    try {
                        // The market: scheme needs an app that handles it; with none, the call
                        // throws ActivityNotFoundException and a toast is shown instead.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        displayToast(activity, "No store app available", Toast.LENGTH_SHORT);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public String getOpenPlayStoreApp() { return "com.allin.one.daily"; }
    public Bitmap getBitmapADImage() { return bitmapADImage; }
    public HashMap<String, String> getHashMap() { return hashMap; }
}
