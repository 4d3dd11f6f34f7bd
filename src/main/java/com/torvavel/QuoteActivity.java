/*
 * Shows the day's quotes as swipeable pages, with a slide menu, favorites, sharing, alarm and
 * music toggles, and banner ads. Lifecycle and click methods send numbered messages to
 * HandlerClass, which runs on a background HandlerThread made in onStart and moves view work to
 * the UI thread with runOnUiThread; codes 0 and 1 close and open the slide menu, 2 sets up ads, 3
 * stops music, 4 hides the share list, 5 re-enables the scrollbar, 6 rebuilds the menu, 7 writes
 * favorites and 8 starts music. onResume loads the image names and, once the database reports its
 * file loaded, populateQuotes builds the pager; each page change goes through UpdateFavImage on
 * the main looper to refresh the star and the date line. The handler, the touch listener and the
 * click methods all read and write isSlideMenuOpen, isShareMenuOpen, img_animation and
 * layout_scroll. mHandler must exist before onResume queues messages, which onStart guarantees by
 * running first.
 */
package com.torvavel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvavel.dbFileDownload.PopulateDataInterface;
import com.torvavel.morApps.DownloadAppsInfo;
import com.torvavel.morApps.FacebookClass;
import com.database.DailyDataBase;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

/**
 * Activity behind the quote screen; populateQuotes is its PopulateDataInterface entry point, and
 * the inherited fields (dailyApplication, selectedPage, img_animation, layout_scroll and others)
 * carry state between the handler, the adapter and the click methods.
 */
public class QuoteActivity extends BaseActivity implements
        PopulateDataInterface {
    private ViewPager viewPager;
    /**
     * tmpPosition starts one past the last page index and is reset in initializedUIComponents;
     * showRemainingQuotes counts net swipes toward older pages and is subtracted from diffDays to
     * build the date text.
     */
    private int tmpPosition = CalculateUtility.getInstance().noOfQuotes_to_show, showRemainingQuotes;
    private TextView tx_view;
    /**
     * Holds the master image most recently decoded in instantiateItem; it is scaled before it is
     * shown.
     */
    Bitmap bm;
    /**
     * isFavActivityCalled is set when the favorites screen opens, so the next onPause skips
     * writing favorites and onUserLeaveHint leaves the music playing; onPause clears it again.
     */
    private boolean isShareMenuOpen, isFavActivityCalled;
    private FacebookClass mFacebookClass;
    /**
     * Created once by message 2 while its value is null; opening favorites destroys it and sets it
     * back to null, so the next message 2 builds a new banner.
     */
    private IronSourceBannerLayout adView;//For Ironsource ad start
    private ListView share_itemList;
    /**
     * Created in onStart on a background looper; every numbered message in this class goes through
     * it.
     */
    public HandlerClass mHandler;
    /**
     * Registered on each onResume and unregistered on each onPause, so at most one registration is
     * live while the screen is in front.
     */
    private UpdateAdReceiver mUpdateAdReceiver;
    /**
     * Replaced on every onResume; each page picks up the current instance when instantiateItem
     * attaches it.
     */
    private OnTouchListener listenInstance;

    /**
     * Holds the activity only weakly, so delayed messages still queued after the activity is gone
     * do not keep it in memory; once it has been collected, handleMessage drops the message.
     */
    private static class HandlerClass extends Handler {
        private final WeakReference<QuoteActivity> mDailyActivity;

        HandlerClass(Looper looper, QuoteActivity mActivity) {
            super(looper);
            //Creating weak reference of  activity
            mDailyActivity = new WeakReference<>(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            final QuoteActivity mActivity = mDailyActivity.get();
            if (mActivity != null) {
                try {

                    // Runs on the HandlerThread, so each case that touches views wraps that work
                    // in runOnUiThread, while flag changes take effect at once on this thread.
                    switch (msg.what) {
                        // Sent 200 ms after a right_to_left animation starts, so the menu views
                        // are hidden only after the slide-out has played; the menu is rebuilt
                        // first if img_animation was cleared.
                        case 0:// if slide menu is open then close it
                            mActivity.isSlideMenuOpen = false;
                            if (mActivity.img_animation == null)
                                mActivity.runOnUiThread(mActivity::slideMenuDisplay);

                            mActivity.layout_scroll = mActivity.findViewById(R.id.layout_scroll);
                            mActivity.runOnUiThread(() -> {
                                mActivity.layout_scroll.setVisibility(View.GONE);
                                if (mActivity.img_animation != null)
                                    mActivity.img_animation.setVisibility(View.GONE);
                            });
                            break;
                        case 1:// if slide menu is closed then open it
                            // The menu is rebuilt when its view is missing or its list has no
                            // children; both runnables are posted to the main thread in order, so
                            // slideMenuDisplay has set img_animation before the animation runnable
                            // reads it.
                            mActivity.rightSwipe = AnimationUtils.loadAnimation(mActivity,
                                    R.anim.left_to_right);
                            if (mActivity.img_animation == null || mActivity.listIds.getChildCount() == 0) {
                                mActivity.img_animation = null;
                                mActivity.runOnUiThread(mActivity::slideMenuDisplay);
                            }
                            mActivity.layout_scroll = mActivity.findViewById(R.id.layout_scroll);
                            // The scrollbar is disabled while the menu slides in, and message 5
                            // turns it back on 250 ms later.
                            mActivity.mHandler.sendEmptyMessageDelayed(5, 250);

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.img_animation.startAnimation(mActivity.rightSwipe);
                                    mActivity.layout_scroll.setVerticalScrollBarEnabled(false);

                                    mActivity.img_animation.setVisibility(View.VISIBLE);
                                    mActivity.layout_scroll.setVisibility(View.VISIBLE);
                                }
                            });

                            // Set here on the handler thread, before the UI runnable above has
                            // run.
                            mActivity.isSlideMenuOpen = true;
                            break;

                        case 2:
                            // Init the actual ad.
                            mActivity.runOnUiThread(() -> {
                                // With the default of -1, -1 % 3 is -1 in Java, so the image ad is
                                // skipped; a stored count of 3 or 6 gives 0 and shows it, provided
                                // the promoted app is not installed.
                                int adCount = mActivity.dailyApplication.getSharedPreferences().getInt("isShowDailypediaAllInOneAD", -1);
                                if (!DailyApplication.isAppInstalled(mActivity, mActivity.dailyApplication.getOpenPlayStoreApp()) &&
                                        adCount % 3 == 0) {
                                    LinearLayout layout = mActivity.findViewById(R.id.mainLayout);
                                    ImageView imageView = new ImageView(mActivity);
                                    Bitmap adImage = mActivity.dailyApplication.getBitmapADImage();
                                    if (adImage != null) {
                                        imageView.setImageBitmap(mActivity.dailyApplication.scaleBitmap(adImage, mActivity));
                                        layout.addView(imageView);
                                        // The click listener goes on the whole main layout, so a
                                        // tap anywhere on it opens the store page of the promoted
                                        // app's package.
                                        layout.setOnClickListener(view -> {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse("market://details?id=" + mActivity.dailyApplication.getOpenPlayStoreApp()));
                                            mActivity.startActivity(i);
                                        });
                                    }

                                } else if (!mActivity.dailyApplication.getSharedPreferences().getBoolean("IsSubscriptionDone", false)) {
                                    // The null check keeps one banner per activity instance;
                                    // repeated message 2 calls reuse it.
                                    if (mActivity.adView == null) {
                                        TMBannerAd bannerAd = new TMBannerAd(mActivity, mActivity.findViewById(R.id.mainLayout));
                                        mActivity.adView = bannerAd.displayAd();
                                    }
                                } else {
                                    // Subscribed users get no banner; a banner made earlier is
                                    // only hidden, not destroyed.
                                    if (mActivity.adView != null) {
                                        mActivity.adView.destroyDrawingCache();
                                        mActivity.adView.setVisibility(View.GONE);
                                    }
                                }
                            });

                            // Because onResume and the ad receiver both send message 2, music
                            // start (message 8) and phone-call listener registration run again on
                            // every such message.
                            mActivity.mHandler.sendEmptyMessageDelayed(8, 1);
                            HandlePhoneCall.getInstance().registerListener(mActivity, mActivity);
                            break;

                        // Sent after a delay from onBackPressed, onUserLeaveHint and
                        // onClickVolume, so the stop runs on this thread after those callbacks
                        // return.
                        case 3: //Stop Music
                            mActivity.dailyApplication.stopPlayer();
                            break;

                        // Sent 200 ms after the share list starts its slide-out animation; the
                        // flag is cleared here and the list is hidden on the UI thread.
                        case 4: //animation ends
                            if (mActivity.share_itemList != null) {
                                mActivity.isShareMenuOpen = false;
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.share_itemList.setVisibility(View.GONE);
                                    }
                                });

                            }

                            break;

                        // Pairs with message 1, which disables the scrollbar for the 250 ms of the
                        // menu animation.
                        case 5: // enable scroller after some time
                            mActivity.layout_scroll = mActivity.findViewById(R.id.layout_scroll);
                            mActivity.runOnUiThread(() -> mActivity.layout_scroll.setVerticalScrollBarEnabled(true));
                            break;

                        // Sent 500 ms after onResume so the slide menu is rebuilt after message 2
                        // (sent for 450 ms) has set up the ad.
                        case 6:
                            try {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.slideMenuDisplay();
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        // Sent from onPause unless the favorites screen is being opened; the
                        // application singleton is fetched again before writing.
                        case 7: // write into fav file
                            mActivity.dailyApplication = DailyApplication.getInstance();
                            mActivity.dailyApplication.writeFavItem();
                            break;

                        // volume_btn is passed so the player can reflect its state on the button.
                        case 8: //play music when activity is opened first time
                            mActivity.dailyApplication.playMusic(mActivity, mActivity.volume_btn);
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.d(mActivity.TAG, "Exception: " + e);
                    e.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again after every onStop. The null check keeps one handler thread for the
        // life of this activity; onDestroy ends it.
        if (mHandler == null) {
            HandlerThread mHandlerThread = new HandlerThread("UIHandler");
            mHandlerThread.start();
            mHandler = new HandlerClass(mHandlerThread.getLooper(), this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Each resume registers a new receiver, matched by the unregister call in onPause.
            registerAdReceiver();
            dailyApplication = DailyApplication.getInstance();
            if (dailyApplication.getTop_title() == null
                    || dailyApplication.getApp_icon() == 0) {
                finish();
            }
            // Names are comma-separated resource ids; for "a,b,c" totalMasterImages is 3 and page
            // 4 uses index 4 % 3 = 1. When the first entry has length zero, pages look up their
            // image by category instead.
            masterImgArray = dailyApplication.getMasterImgNames().split(",");
            totalMasterImages = masterImgArray.length;
            masterImageLengthZeroPost = masterImgArray[0].length();

            // isShared is set by sharing and by opening the alarm screen, so returning from those
            // skips reloading the quotes; it is cleared again just below.
            if (!isShared) {
                try {
                    showRemainingQuotes = 0;

                    // Called on the main thread, runOnUiThread runs the block at once, so the
                    // database check and populateQuotes finish before the handler messages below
                    // are queued.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            database = DailyDataBase.getInstance(QuoteActivity.this, QuoteActivity.this);
                            if (database.isLoadDBFile()) {
                                populateQuotes();
                            }
                        }
                    });
                } catch (Exception e) {

                    dailyApplication.displayToast(this, "OnResume isShared: " + e, Toast.LENGTH_LONG);
                    Log.e(TAG, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }

            isShared = false;
            // The icons are set from the stored preferences on each resume, so they match changes
            // made on other screens.
            if (dailyApplication.isMusicNeed()) {

                volume_btn.setImageResource(R.drawable.music_yes_logo);
            } else {

                volume_btn.setImageResource(R.drawable.music_no_logo);
            }

            if (dailyApplication.isNotification()) {

                alarm_btn.setImageResource(R.drawable.alarm_yes_logo);
            } else {

                alarm_btn.setImageResource(R.drawable.alarm_no_logo);
            }

            // Both delays count from now: message 2 (ads) runs at 450 ms and message 6 (menu
            // rebuild) at 500 ms.
            mHandler.sendEmptyMessageDelayed(6, 500);
            mHandler.sendEmptyMessageDelayed(2, 450);
            listenInstance = new OnTouchListener();

            dailyApplication.setFBAppID(dailyApplication.getFBAppID());
        } catch (Exception e) {
            dailyApplication.displayToast(this, "OnResume Exception: " + e, Toast.LENGTH_LONG);
            e.printStackTrace();
        }

    }

    @Override
    public void populateQuotes() {
        // Re-enables touch input on the window before the quote pages are built.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        runOnUiThread(() -> {
            if (database != null)
                database.openDataBase();

            // noOfQuotes_to_show must be computed before initializedUIComponents, because the
            // adapter's page count and the starting page both come from it.
            CalculateUtility.getInstance().calculateNoOfDay(this, true);
            noOfQuotes_to_show = CalculateUtility.getInstance().noOfQuotes_to_show;
            initializedUIComponents();
            dailyApplication.readFavItems();
        });
    }

    /**
     * register a receiver that refreshes the ad when notified
     */
    private void registerAdReceiver() {
        try {
            IntentFilter filter = new IntentFilter(
                    UpdateAdReceiver.PROCESS_DailyAD);
            // The filter needs both the action and the default category to match the broadcast
            // that refreshes the ad.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            mUpdateAdReceiver = new UpdateAdReceiver();
            registerReceiver(mUpdateAdReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class UpdateAdReceiver extends BroadcastReceiver {
        public static final String PROCESS_DailyAD = "com.dailyactivity,dailypedia.intent.action.PROCESS_RESPONSE";

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reruns the ad setup of message 2 after 10 ms on the handler thread.
            mHandler.sendEmptyMessageDelayed(2, 10);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            layout_scroll = findViewById(R.id.layout_scroll);

            // Hides the menu views when the menu is closed; clearing img_animation makes the next
            // open (message 1) or touch rebuild the menu.
            if (!isSlideMenuOpen && img_animation != null) {
                layout_scroll.setVisibility(View.GONE);
                img_animation.setVisibility(View.GONE);
            }
            img_animation = null;

            // Skipped when the favorites screen was just opened; the flag is then reset so later
            // pauses write favorites again.
            if (!isFavActivityCalled) {
                mHandler.sendEmptyMessageDelayed(7, 10);
            }
            isFavActivityCalled = false;
        } catch (Exception e) {
            Log.e(TAG, "onPause Exception: " + e);
            e.printStackTrace();
        }

        // Placed outside the try so the receiver is unregistered even when the steps above throw.
        if (mUpdateAdReceiver != null)
            unregisterReceiver(mUpdateAdReceiver);
    }

    @Override
    public void onDestroy() {
        // The banner is destroyed through the IronSource library so its resources are released
        // along with the activity.
        if (adView != null) {
            Log.d(TAG, "Destroying in onDestroy");

            // Destroy and release the ad memory
            adView.destroyDrawingCache();
            IronSource.destroyBanner(adView);
        }
        super.onDestroy();

        try {
            Log.d(TAG, "Destroying helper.");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally so the phone-call listener is removed even if logging throws.
            HandlePhoneCall.getInstance().UnRegisterListener(this);
        }

        if (viewPager != null) {
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }
        try {

            // Stops the service that downloads information about other apps when the screen goes
            // away.
            stopService(new Intent(this, DownloadAppsInfo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Reset interstitial Ad
        FullScreenAds.getInstance().resetAdInfo();
        // Ends the handler thread after the music stop that back queues 300 ms ahead has run.
        mHandler.postDelayed(mHandler.getLooper()::quitSafely, 300);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            Log.d("FacebookSampleActivity", "Facebook session opened");
            // callbackManager handles the callbacks of all fb activity
            mFacebookClass.callbackManager.onActivityResult(
                    requestCode, resultCode, data);

        } catch (Exception e) {
            Log.e(TAG, "Exception: OnActivityResult: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Music stops 300 ms later on the handler thread; onDestroy keeps that thread alive long
        // enough for this message to run.
        mHandler.sendEmptyMessageDelayed(3, 300);
        super.onBackPressed();
        HandlePhoneCall.getInstance().UnRegisterListener(this);
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // When the favorites screen is the reason for leaving, music keeps playing.
        if (!isFavActivityCalled)
            mHandler.sendEmptyMessageDelayed(3, 300);

        HandlePhoneCall.getInstance().UnRegisterListener(this);
    }

    // show side menu list
    public void onSlideMenu(View v) {
        // An open share list slides out and is hidden by message 4 after 200 ms before the slide
        // menu opens.
        if (isShareMenuOpen) {
            Animation leftSwipe = AnimationUtils.loadAnimation(this,
                    R.anim.right_to_left);

            mHandler.sendEmptyMessageDelayed(4, 200);
            share_itemList.startAnimation(leftSwipe);
        }
        // handle delay of menu opening or closing and also it will solve ANR
        mHandler.sendEmptyMessageDelayed(1, 10);
    }

    public void onClickShare(View v) {
        // The share text is built from the quote behind the selected page, mapped through
        // quotes_index and getQuotesPos.
        int quotes_position = getQuotesPos(dailyApplication.quotes_index[selectedPage]);
        dailyApplication = DailyApplication.getInstance();
        String msg = "", first_line = "";
        // Story items share the master name, category and full text between dashed lines; other
        // items start with "<category> says " or the master name, followed by ": ".
        if (dailyApplication.isStory()) {
            msg = dailyApplication.getMasterName()
                    + dailyApplication.item_cats.get(quotes_position)
                    + "\n --------------------------- \n"
                    + dailyApplication.item_text.get(quotes_position)
                    + "\n -------------------- \n";
        } else {
            if (dailyApplication.isHasCategory())
                first_line = dailyApplication.item_cats.get(quotes_position) + " says ";
            else
                first_line = dailyApplication.getMasterName();
            msg = first_line + ": ";
        }
        // The quote detail is wrapped in double quotes and followed by a store link built from
        // this app's package name.
        msg += "\"" + DailyApplication.item_details.get(quotes_position)
                + "\"\n https://play.google.com/store/apps/details?id="
                + getPackageName();
        // The text goes with a screenshot of the whole window; isShared then stops the next
        // onResume from reloading the quotes.
        CommonUtility.getInstance().takeScreenShot(getWindow().getDecorView().getRootView(), this, msg);

        isShared = true;
    }

    // adding favorites
    public void AddFavorite(View v) {
        // Favorite changes are ignored while the slide menu is open.
        if (!isSlideMenuOpen) {
            try {

                int quotes_position = getQuotesPos(dailyApplication.quotes_index[selectedPage]);

                if (dailyApplication.isFavItem
                        .contains(quotes_position)) {
                    // Boxing with Integer.valueOf picks remove(Object), so on a list the entry
                    // equal to the position is removed rather than the entry at that index.
                    dailyApplication.isFavItem
                            .remove(Integer.valueOf(quotes_position));
                    dailyApplication.displayToast(this, "Quote removed from Favorites.",
                            Toast.LENGTH_LONG);
                } else {
                    dailyApplication.isFavItem
                            .add(quotes_position);
                    dailyApplication.displayToast(this, "Quote added to Favorites.",
                            Toast.LENGTH_LONG);
                }

                // The star is drawn from membership after the toggle: filled when the quote is now
                // a favorite.
                favImage.setImageResource(!dailyApplication.isFavItem
                        .contains(quotes_position) ? R.drawable.favorites_unselected
                        : R.drawable.favorites_selected);
            } catch (Exception e) {

                e.printStackTrace();
            }
            FullScreenAds.getInstance().showInterstitial(false);
        }
    }

    // enable and disable alarm manager
    public void onClickAlarm(View v) {
        if (!isSlideMenuOpen) {
            try {
                // Turning alarms on goes through AlarmActivity, with isShared set so returning
                // does not reload quotes; turning them off happens here at once.
                if (!dailyApplication.isNotification()) {

                    isShared = true;
                    Intent intent = new Intent(this, AlarmActivity.class);
                    startActivity(intent);


                } else {

                    alarm_btn.setImageResource(R.drawable.alarm_no_logo);
                    dailyApplication.setNotification(false);
                }
                FullScreenAds.getInstance().showInterstitial(false);

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }

    // enable and disable music
    public void onClickVolume(View v) {
        if (!isSlideMenuOpen) {
            try {

                dailyApplication = DailyApplication.getInstance();
                // The toggle is decided by whether a player exists, not by the stored music flag.
                if (dailyApplication.myMediaPlayer == null) {

                    volume_btn.setImageResource(R.drawable.music_yes_logo);
                    dailyApplication.setMusicNeed(true);
                    dailyApplication.playMusic(this, volume_btn);
                } else {

                    volume_btn.setImageResource(R.drawable.music_no_logo);
                    dailyApplication.setMusicNeed(false);
                    // The stop is sent to the handler thread after 100 ms, while the icon and flag
                    // change at once.
                    mHandler.sendEmptyMessageDelayed(3, 100);
                }

            } catch (Exception e) {

                Log.e(TAG, "Exception onClickVolume: " + e);
                e.printStackTrace();
                // On failure the player is stopped, leaving music off.
                dailyApplication.stopPlayer();
                e.printStackTrace();
            }
            FullScreenAds.getInstance().showInterstitial(false);
        }
    }

    private ImageButton favImage;

    // initialize UI components
    private void initializedUIComponents() {

        try {
            // Reset one past the last index, matching the field's starting value, so the first
            // settled swipe compares against it.
            tmpPosition = noOfQuotes_to_show;
            favImage = findViewById(R.id.start_logo);
            tx_view = findViewById(R.id.date);
            TextView tx_title = findViewById(R.id.top_title);

            // set typeface for UI objects
            tx_view.setTypeface(tf_italic);
            tx_title.setTypeface(tf_regulator);

            tx_title.setText(dailyApplication.getTop_title());
            if (viewPager == null)
                viewPager = findViewById(R.id.viewPager);
            MyPagerAdapter pagerAdapter = new MyPagerAdapter();
            pagerAdapter.setContext(QuoteActivity.this);
            viewPager.setAdapter(pagerAdapter);
            // ViewPager clamps an index at or beyond the count to count - 1, so with 5 quotes the
            // pager opens on page 4, the newest.
            viewPager.setCurrentItem(noOfQuotes_to_show);

            viewPager.destroyDrawingCache();
            if (dailyApplication.quotes_index.length > 0)
                updateFavImage.sendEmptyMessage(selectedPage * 100);

            viewPager
                    .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        // Records the last scroll state, so onPageSelected can tell a swipe that
                        // settles from a programmatic jump, which arrives while the state is idle.
                        int viewState = ViewPager.SCROLL_STATE_IDLE;

                        @Override
                        public void onPageScrolled(int position, float positionOffset,
                                                   int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            selectedPage = position;
                            // Only a swipe that settles onto a page moves the counter. Moving to
                            // a lower position adds one, moving to a higher one subtracts one,
                            // and landing on the same page changes nothing.
                            if (viewState == ViewPager.SCROLL_STATE_SETTLING) {
                                viewState = ViewPager.SCROLL_STATE_IDLE;

                                // With 5 quotes and tmpPosition 5, a swipe to page 3 makes the
                                // counter 1; a swipe back to page 4 brings it to 0.
                                if (position < tmpPosition)
                                    showRemainingQuotes++;
                                else if (tmpPosition != position)
                                    showRemainingQuotes--;
                                tmpPosition = position;

                            }
                            // The star and date are refreshed on every selection, whether or not
                            // the counter changed.
                            updateFavImage.sendEmptyMessage(selectedPage * 100);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                            viewState = state;
                        }
                    });

            RelativeLayout home = findViewById(R.id.layout_home);
            home.setOnClickListener(v -> {
                FullScreenAds.getInstance().showInterstitial(false);
                closeSlideMenu();
            });

            RelativeLayout favtItem = findViewById(R.id.layout_favtItem);
            favtItem.setOnClickListener(v -> {
                isSlideMenuOpen = false;
                // With no favorites, the menu closes and an info message is shown instead of the
                // favorites screen.
                if (dailyApplication.isFavItem.size() == 0) {
                    closeSlideMenu();
                    dailyApplication.displayFavInfo(false, this, QuoteActivity.this);
                } else {

                    // The banner is destroyed and set to null before leaving, so message 2 builds
                    // a new one on return; isFavActivityCalled keeps onPause from writing
                    // favorites and onUserLeaveHint from stopping music.
                    IronSource.onPause(QuoteActivity.this);
                    if (adView != null) {
                        adView.removeBannerListener();
                        IronSource.destroyBanner(adView);
                    }
                    adView = null;
                    isFavActivityCalled = true;

                    // Favorites are reloaded before the favorites screen starts.
                    dailyApplication.readFavItems();
                    Intent act_favourite = new Intent(this,
                            FavoriteQuoteActivity.class);
                    startActivity(act_favourite);
                    // The interstitial is requested only when the app is not set to show its ad at
                    // the splash screen.
                    FullScreenAds.getInstance().showInterstitial(!dailyApplication.isShowAdAtSplash());
                }

            });

            RelativeLayout rate_app = findViewById(R.id.layout_rateApp);
            rate_app.setOnClickListener(v -> {
                // Closes the menu before showing the rating dialog.
                closeSlideMenu();
                dailyApplication = DailyApplication.getInstance();
                dailyApplication.displayConfirmDialog(this);
                FullScreenAds.getInstance().showInterstitial(false);
            });


            RelativeLayout policy = findViewById(R.id.layout_policy);
            policy.setOnClickListener(v -> {
                closeSlideMenu();
                // The policy screen opens under the same interstitial rule as the favorites
                // screen.
                Intent policyIntent = new Intent(this, PrivacyPolicyActivity.class);
                startActivity(policyIntent);
                FullScreenAds.getInstance().showInterstitial(!dailyApplication.isShowAdAtSplash());
            });


        } catch (Exception e) {

            dailyApplication.displayToast(this, "initializedUICOmponents: " + e, Toast.LENGTH_SHORT);
            Log.e(TAG, "Excet initializedUI: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Bound to the main looper, so its view updates are made on the UI thread.
     */
    private UpdateFavImage updateFavImage = new UpdateFavImage(Looper.getMainLooper());

    /**
     * Update UI Thread for displaying Favorite Image
     */
    private class UpdateFavImage extends Handler {
        UpdateFavImage(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // msg.what / 100 recovers the page index; the star is filled when that quote's
                // position is in the favorites.
                favImage.setImageResource(!dailyApplication.isFavItem
                        .contains(getQuotesPos(dailyApplication.quotes_index[msg.what / 100])) ? R.drawable.favorites_unselected
                        : R.drawable.favorites_selected);

                // The last page shows the stored month and day; any other page shows diffDays
                // minus showRemainingQuotes, so with diffDays 10 and two settled swipes back it
                // shows 8.
                tx_view.setText(((selectedPage + 1 == noOfQuotes_to_show) ? ""
                        + months[dailyApplication.item_month[0]] + " "
                        + dailyApplication.item_day[0] : ""
                        + (CalculateUtility.getInstance().diffDays - showRemainingQuotes)));
            } catch (Exception e) {

                Log.e(TAG, "updateFavImage Exception: " + e);
                e.printStackTrace();
            }
        }
    }

    /**
     * close slide menu list
     */
    private void closeSlideMenu() {
        Animation leftSwipe = null;
        try {
            isSlideMenuOpen = false;
            leftSwipe = AnimationUtils.loadAnimation(this,
                    R.anim.right_to_left);
            // The slide-out animation plays first; message 0 hides the views 200 ms later, after
            // it ends.
            img_animation.startAnimation(leftSwipe);

            mHandler.sendEmptyMessageDelayed(0, 200);

        } catch (Exception e) {
            // On failure, such as a missing img_animation, the menu is rebuilt and animated on
            // this thread instead of through the handler.
            layout_scroll = findViewById(R.id.layout_scroll);
            slideMenuDisplay();
            img_animation.startAnimation(leftSwipe);
            layout_scroll.setVerticalScrollBarEnabled(false);
            Log.e(TAG, "closeSlideMenu Exception:" + e);
            e.printStackTrace();
        }
    }

    private class MyPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private View v;
        private Context mContext;
        private final String LOG_TAG = this.getClass().getName();

        @Override
        public int getCount() {
            // selectedPage is -1 until the count is first read, and is then set to the last index,
            // the page the pager opens on.
            if (selectedPage == -1) {

                selectedPage = noOfQuotes_to_show - 1;
            }
            return noOfQuotes_to_show;
        }

        public void setContext(Context mC) {
            mContext = mC;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            try {
                // The inflater is fetched only while no page has been inflated; v then keeps the
                // most recently built page.
                if (v == null) {
                    inflater = (LayoutInflater) mContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                v = inflater.inflate(R.layout.quote_view_layout,
                        container, false);
                //set Listener to the top header layout
                v.findViewById(R.id.layout_to_click).setOnTouchListener(listenInstance);
                v.findViewById(R.id.layout_toClick).setOnTouchListener(listenInstance);
                v.findViewById(R.id.layout_clickable).setOnTouchListener(listenInstance);

                displayQuotes(v, position);

                // append images
                ImageView image = v.findViewById(R.id.master_image);
                ImageView arrow_rightImg = v.findViewById(R.id.arrow_right);
                arrow_rightImg.setBackgroundResource(dailyApplication
                        .getArrow_right_image());

                ImageView arrow_leftImg = v.findViewById(R.id.arrow_left);
                arrow_leftImg.setBackgroundResource(dailyApplication
                        .getArrow_left_image());

                // The last page has no right arrow and, as the opening page, sets the star and
                // date.
                if (noOfQuotes_to_show == position + 1) {
                    arrow_rightImg.setVisibility(View.INVISIBLE);
                    // Sets the star and the date for the selected page, as the page listener does.
                    updateFavImage.sendEmptyMessage(selectedPage * 100);
                } else {
                    arrow_rightImg.setVisibility(View.VISIBLE);
                }
                if (position == 0) {
                    arrow_leftImg.setVisibility(View.INVISIBLE);
                }
                System.gc();

                // With a master image list, images cycle by position modulo the list length;
                // otherwise the image id is looked up by the quote's category, and a missing entry
                // throws, which the catch turns into a toast and a null page.
                if (masterImageLengthZeroPost > 0)
                    bm = BitmapFactory
                            .decodeResource(
                                    getResources(),
                                    Integer.parseInt(masterImgArray[position
                                            % totalMasterImages]));
                else {
                    bm = BitmapFactory.decodeResource(getResources(),
                            Integer.parseInt(Objects.requireNonNull(dailyApplication.getHashMap().get(
                                    (dailyApplication.item_cats
                                            .get(getQuotesPos(dailyApplication.quotes_index[position])))))));
                }

                if (bm != null)
                    image.setImageBitmap(DailyApplication.getInstance()
                            .scaleBitmap(bm, QuoteActivity.this));


                image.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(v);

                return v;

            } catch (Exception e) {

                dailyApplication.displayToast(QuoteActivity.this, "Instantiate Item: " + e, Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, "Exception occured: " + e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its own view, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state across recreation; restoreState has
            // nothing to read.
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and rebuild every page on a data change.
            return POSITION_NONE;
        }
    }

    /**
     * set objects of TextView to use the regular typeface
     *
     * @param view take View object
     * @param id   id of the TextView
     * @return TextView
     */
    private TextView getTextObject(View view, int id) {
        // Besides applying the regular typeface, this makes the view visible, so callers need not
        // show it themselves.
        TextView txt = view.findViewById(id);
        txt.setTypeface(tf_regulator);
        txt.setVisibility(View.VISIBLE);
        return txt;
    }

    /**
     * display Quotes
     *
     * @param v        takes View object
     * @param position takes integer value to get quotes from the master array
     */

    private void displayQuotes(View v, int position) {
        // display quotes
        int quoteItem = getQuotesPos(dailyApplication.quotes_index[position]);
        // quoteItem is the data position behind this page, found through quotes_index and
        // getQuotesPos; the quote text is trimmed before display.
        TextView textView = v.findViewById(R.id.text_item);
        textView.setTypeface(tf_bold);
        textView.setText(DailyApplication.item_details.get(quoteItem).trim());

        // With categories, the line reads the category followed by " Says", or the bare category
        // for stories; with no category, a story shows its layout with the category and full text.
        if (dailyApplication.isHasCategory()) {
            getTextObject(v, R.id.category_name).setText(
                    String.format(Locale.ENGLISH, "%s %s",
                            dailyApplication.item_cats.get(quoteItem),
                            dailyApplication.isStory() ? "" : " Says"));

        } else if (dailyApplication.isStory()) {
            v.findViewById(R.id.story_layout).setVisibility(View.VISIBLE);
            getTextObject(v, R.id.category_name).setText(
                    dailyApplication.item_cats.get(quoteItem));
            getTextObject(v, R.id.item_text).setText(
                    dailyApplication.item_text.get(quoteItem));
        }

    }

    /**
     * Closes the open slide menu or share menu when the quote area is touched.
     */
    private class OnTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Touches only do something while a menu is open; otherwise the touch passes straight
            // through.
            if (isSlideMenuOpen || isShareMenuOpen) {

                try {

                    isSlideMenuOpen = false;
                    Animation leftSwipe = AnimationUtils.loadAnimation(
                            QuoteActivity.this, R.anim.right_to_left);
                    // An open share list takes priority: it slides out and message 4 hides it;
                    // otherwise the slide menu is rebuilt if needed, slid out and hidden by
                    // message 0.
                    if (isShareMenuOpen) {

                        mHandler.sendEmptyMessageDelayed(4, 200);
                        share_itemList.startAnimation(leftSwipe);
                    } else {
                        layout_scroll = findViewById(R.id.layout_scroll);
                        if (img_animation == null) {
                            slideMenuDisplay();
                        }
                        img_animation.startAnimation(leftSwipe);
                        layout_scroll.setVerticalScrollBarEnabled(false);
                        mHandler.sendEmptyMessageDelayed(0, 200);

                    }
                    isShareMenuOpen = false;
                } catch (Exception e) {

                    Log.e(TAG, "OnTouchListener Exception: " + e);
                    e.printStackTrace();
                }
            }
            // Returning false leaves the touch unconsumed, so the page still receives its swipe.
            return false;
        }

    }
}
