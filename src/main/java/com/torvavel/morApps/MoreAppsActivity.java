/*
 * Lists the apps of one category, chosen by the "Cateposition" extra, showing names and icons from
 * Utility newest first, and opens the store page of a tapped app. An empty header and footer are
 * added, so list positions are one more than app rows, and onItemClick undoes that shift along
 * with the reversed order.
 */
package com.torvavel.morApps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvavel.DailyApplication;
import com.torvavel.R;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {

    private final String TAG=this.getClass().getName();
    private ListView listView;
    private MoreAppsAdapter cardArrayAdapter;
    private Utility mUtility;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appslistview);

        listView = findViewById(R.id.card_listView);
        TextView appCateName = findViewById(R.id.appCateName);
        try {
            // The header takes list position 0, so the first app row is position 1.
            listView.addHeaderView(new View(this));
            listView.addFooterView(new View(this));
            mUtility = Utility.getInstance();
            String cateName = getIntent().getStringExtra("appCateName");
            appCateName.setText(cateName);

            int pos = getIntent().getIntExtra("Cateposition", 0);
            // Indexes into Utility's name, icon and package lists, which are read with the same
            // index.
            ArrayList<Integer> appIndexes = mUtility.getAppIndexes(pos);
            cardArrayAdapter = new MoreAppsAdapter(getApplicationContext(), R.layout.list_more_apps);
            int count = appIndexes.size();
            // newest apps first
            for(int i = 0; i < count; i++){
                // count-1-i reverses the order; with three apps, row 0 shows the app at appIndexes
                // index 2.
                MoreAppsView item = new MoreAppsView(mUtility.mAppsNames.get(appIndexes.get(count - 1 - i)), mUtility.mAppsIcons.get(appIndexes.get(count - 1 - i)));
                cardArrayAdapter.add(item);
            }
            listView.setAdapter(cardArrayAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Maps a tapped position back to its entry: with count 3, position 1 gives
                    // index 3-1-0 = 2, the app shown in the first row.
                    String packName = mUtility.mAppsPackage.get(appIndexes.get(count - 1 - (pos - 1)));
                    // The market: scheme opens the package's page in a store app on the device.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName)));
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception: "+e);
        }
    }

    private void displayAd(){
        DailyApplication dailyApplication = DailyApplication.getInstance();
        int length = dailyApplication.getBannerAdId().length();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DailyApplication dailyApplication = DailyApplication.getInstance();
        final boolean isSubscribed = dailyApplication.getSharedPreferences().getBoolean("IsSubscriptionDone", false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Takes a View so it matches the signature android:onClick needs in a layout.
     */
    public void onBackPress(View view){
        finish();
    }
}
