package com.torvavel.morApps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvavel.BaseActivity;
import com.torvavel.FavoriteQuoteActivity;

import java.util.ArrayList;

/**
 * The more-apps lists that DownloadAppsInfo fills, and the slide menu's category rows.
 */
public class Utility {
    private static Utility instance;
    public final ArrayList<String> mCateInfo = new ArrayList<>();
    public final ArrayList<Integer> mCateNoOfApps = new ArrayList<>();
    public final ArrayList<Bitmap> mAppsIcons = new ArrayList<>();
    public final ArrayList<Integer> mAppsCateIndex = new ArrayList<>();
    public final ArrayList<String> mAppsNames = new ArrayList<>();
    public final ArrayList<String> mAppsPackage = new ArrayList<>();
    public int catToBelong;
    public MoreAppsAdapter adapter;

    public static Utility getInstance() {
        if (instance == null) {
            instance = new Utility();
        }
        return instance;
    }

    /**
     * Adds an "appName|packName" listing, with packName being everything after the first '|'.
     * For "Foo | com.x.foo" this gives appName "Foo" and packName "com.x.foo". This app's own
     * listing is not added and only marks catToBelong.
     *
     * @return whether the listing was added
     */
    public boolean addApp(int category, String info, Bitmap icon, String ownPackage) {
        String packName = info.substring(info.indexOf("|") + 1).trim();
        if (packName.contains(ownPackage)) {
            catToBelong = category - 1;
            return false;
        }
        mAppsIcons.add(icon);
        mAppsCateIndex.add(category);
        mAppsNames.add(info.substring(0, info.indexOf("|")).trim());
        mAppsPackage.add(packName);
        return true;
    }

    /**
     * @return the indexes of that category's apps in the lists
     */
    public ArrayList<Integer> getAppIndexes(int category) {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < mAppsCateIndex.size(); i++) {
            if (mAppsCateIndex.get(i) == category) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * Adds a row per category to the slide menu; a row opens MoreAppsActivity.
     */
    public void listView(Activity activity, BaseActivity baseActivity, FavoriteQuoteActivity favoriteActivity,
                         LinearLayout listIds) {
        for (int i = 0; i < mCateInfo.size(); i++) {
            final int position = i;
            final String cateName = mCateInfo.get(i);
            TextView row = new TextView(activity);
            row.setText(cateName);
            row.setTextColor(Color.WHITE);
            row.setPadding(32 * 3, 32, 32, 32);
            row.setOnClickListener(v -> {
                Intent intent = new Intent(activity, MoreAppsActivity.class);
                intent.putExtra("appCateName", cateName);
                intent.putExtra("Cateposition", position);
                activity.startActivity(intent);
            });
            listIds.addView(row);
        }
    }
}
