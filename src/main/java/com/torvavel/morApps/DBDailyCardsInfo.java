/*
 * Keeps more-apps data in its own SQLite file, with categories and apps in two tables. Rows come
 * in through the two addEntry overloads. readDataBase empties Utility's shared lists, refills the
 * category names in insertion order, and passes each app row through Utility.addApp, which skips
 * this app's own listing.
 */
package com.torvavel.morApps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Stores the more-apps categories and apps that DownloadAppsInfo fetched, and loads them back
 * into Utility's lists.
 */
public class DBDailyCardsInfo extends SQLiteOpenHelper {
    /**
     * Built from the application context, so the single helper does not keep a caller's activity
     * alive.
     */
    private static DBDailyCardsInfo instance;
    private final String packageName;

    private DBDailyCardsInfo(Context context) {
        // Schema version 1; onUpgrade is empty, so a higher version would keep the existing tables
        // as they are.
        super(context, "dailycards.db", null, 1);
        packageName = context.getPackageName();
    }

    public static synchronized DBDailyCardsInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DBDailyCardsInfo(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (_id integer primary key autoincrement, name text not null)");
        // cate_index is stored as text and read back with Integer.parseInt, so it must hold a
        // number.
        db.execSQL("CREATE TABLE apps (_id integer primary key autoincrement, cate_index text not null, "
                + "info text not null, icon blob)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }

    public void addEntry(String category) {
        ContentValues values = new ContentValues();
        values.put("name", category);
        getWritableDatabase().insert("categories", null, values);
    }

    /**
     * @param text "app name|package"
     */
    public void addEntry(String categoryIndex, String text, Bitmap icon) {
        ContentValues values = new ContentValues();
        values.put("cate_index", categoryIndex);
        values.put("info", text);
        if (icon != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect on the result.
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            values.put("icon", out.toByteArray());
        }
        getWritableDatabase().insert("apps", null, values);
    }

    /**
     * Loads what is stored into Utility's lists through addApp, as DownloadAppsInfo adds a
     * downloaded app.
     */
    public void readDataBase() {
        Utility utility = Utility.getInstance();
        // All lists are emptied first, so a repeated call does not add duplicates; mCateNoOfApps
        // is emptied here but not refilled.
        utility.mCateInfo.clear();
        utility.mCateNoOfApps.clear();
        utility.mAppsIcons.clear();
        utility.mAppsCateIndex.clear();
        utility.mAppsNames.clear();
        utility.mAppsPackage.clear();
        SQLiteDatabase db = getReadableDatabase();
        // Ordering by _id returns rows in insertion order, keeping category positions as they were
        // added.
        try (Cursor cur = db.query("categories", new String[]{"name"}, null, null, null, null, "_id")) {
            while (cur.moveToNext()) {
                utility.mCateInfo.add(cur.getString(0));
            }
        }
        try (Cursor cur = db.query("apps", new String[]{"cate_index", "info", "icon"}, null, null, null, null, "_id")) {
            while (cur.moveToNext()) {
                byte[] icon = cur.getBlob(2);
                // A null blob gives a null icon. addApp drops the row whose package contains this
                // app's own name and records its category in catToBelong instead.
                utility.addApp(Integer.parseInt(cur.getString(0)), cur.getString(1),
                        icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length), packageName);
            }
        }
    }
}
