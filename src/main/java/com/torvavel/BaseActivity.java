package com.torvavel;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torvavel.morApps.DownloadAppsInfo;
import com.torvavel.morApps.Utility;
import com.database.DailyDataBase;

/*BaseActivity use for base implementation */
public class BaseActivity extends AppCompatActivity {
    //Tag
    protected final String TAG = getClass().getName();
    // DailyApplication instance
    protected DailyApplication dailyApplication;
    // database object
    protected DailyDataBase database;
    // month name
    protected final String[] months = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
    // items load no of day
    protected int noOfQuotes_to_show;
    // Slide menu animation
    protected RelativeLayout img_animation;
    // Header Fonts Object
    protected Typeface tf_regulator, tf_italic, tf_bold;
    // selected page
    protected int selectedPage = -1;
    // Current image as string
    protected String[] masterImgArray;
    protected int masterImageLengthZeroPost, totalMasterImages;
    protected Animation rightSwipe;
    protected ScrollView layout_scroll;
    // slide menu
    public LinearLayout listIds;
    // alarm button
    protected ImageButton alarm_btn;
    // True if subscription done
    public boolean IsSubscriptionDone;
    // boolean when slide menu open
    public boolean isSlideMenuOpen = false;
    // boolean when share quotes images with other apps
    public boolean isShared = false;
    // Mute Button
    protected ImageButton volume_btn;
    private Utility mUtility;

    /**
     * onCreate(): Called whenever activity is created for first time
     * @param savedInstanceState :pass saved state of activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        dailyApplication = DailyApplication.getInstance();
        dailyApplication.setProgressBar(findViewById(R.id.progressBar));
        mUtility = Utility.getInstance();
        dailyApplication.setDataName();
        alarm_btn = findViewById(R.id.alarm_logo);
        volume_btn = findViewById(R.id.volume_logo);
        loadFontFile();
        listIds = findViewById(R.id.listIds);
        // make the window not touchable
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // startService returns null when no such service is found. The result is only logged.
        ComponentName componentName = startService(new Intent(this, DownloadAppsInfo.class));
        Log.d(TAG, "componentName: " + componentName);
    }

    /**
     * when activity starts
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so a load is requested each time.
        FullScreenAds.getInstance().loadInterstitialAds();
    }

    /**
     * Show slide menu to user
     */
    protected void slideMenuDisplay() {
        try {
            // The first call finds and fills the menu. Later calls only hide it, and only while
            // isSlideMenuOpen is false.
            if (img_animation == null) {
                img_animation = findViewById(R.id.anim_layout);

                try {
                    // If this read fails, IsSubscriptionDone keeps its earlier value, which is
                    // false unless it was set before.
                    IsSubscriptionDone = dailyApplication.getSharedPreferences().getBoolean("IsSubscriptionDone", false);
                } catch (Exception e) {
                    dailyApplication.displayToast(this, "IsSubscriptionDone: " + e, Toast.LENGTH_LONG);
                    e.printStackTrace();
                }
                // The list is cleared first so rebuilding it does not add its entries twice.
                listIds.removeAllViews();
                mUtility.listView( this, this,null, listIds);
            } else if (!isSlideMenuOpen) {
                if (layout_scroll != null)
                    layout_scroll.setVisibility(View.GONE);
                img_animation.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "slideMenuDisplay Exception: " + e);
            e.printStackTrace();
        }
    }

    /**
     * load font
     */
    private void  loadFontFile() {
        // All three faces share one typeface. If both attempts fail, the fields stay null.
        try {
           Typeface typeface= Typeface.createFromAsset(getAssets(), "myfont.ttf");
            tf_regulator = typeface;
            tf_italic = typeface;
            tf_bold = typeface;
        } catch (Exception e) {
            Log.e(TAG, "loadFont Exception: " + e);
            try {
                Typeface typeface= Typeface.createFromAsset(getAssets(), "myfont.ttf");
                tf_regulator = typeface;
                tf_italic = typeface;
                tf_bold = typeface;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * @param diff - No of quotes shown to user
     * @return Return quotes index
     */
    public int getQuotesPos(int diff) {
        // Wraps the count onto the record range, so 25 with 20 records gives 5. A total_record of
        // 0 throws ArithmeticException, and a negative diff gives a negative result.
        return diff % dailyApplication.total_record;
    }
}
