/*
 * Shows the user's favorite quotes one per page in a ViewPager, with a slide-out menu, a banner
 * ad, background music and share, alarm and remove buttons. The application object's favorite list
 * holds item indexes, and each page index is mapped through it to the quote, category and story
 * text. Numbered messages run on a HandlerThread to open and close the menu, save favorites, start
 * or stop music and show the ad, and they send view changes back to the UI thread. onStart must
 * run before onResume, because onResume posts to the handler that onStart creates.
 */
package com.torvavel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torvavel.dbFileDownload.PopulateDataInterface;
import com.torvavel.morApps.FacebookClass;
import com.torvavel.morApps.Utility;
import com.database.DailyDataBase;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

public class FavoriteQuoteActivity extends AppCompatActivity implements PopulateDataInterface
{
    final String TAG = getClass().getName();

    private Typeface tfItalic;
    private Typeface tfBold;
    private Typeface tfRegulator;
    private DailyApplication dailyApplication;
    /**
     * Index of the page being shown, or -1 while no page has been chosen since the last rebuild;
     * AddFavorite removes this index from the favorite list.
     */
    private int selectedPage = -1;
    private ViewPager viewPager;
    private Animation rightSwipe;
    private ListView share_itemList;
    /**
     * True while the share list is out; a touch on a page or opening the slide menu hides it again
     * through message 4.
     */
    private boolean isShareMenuOpen;
    /**
     * When true, the next onResume keeps the current pages instead of reloading favorites and
     * rebuilding the pager, and then clears the flag. It is set before leaving to share or to the
     * alarm screen.
     */
    private boolean isShared = false;
    /**
     * Set on the handler thread by message 1 and cleared by the close paths. While it is true, the
     * favorite, alarm and volume buttons do nothing.
     */
    public boolean isSlideMenuOpen = false;
    private ScrollView layout_scroll;
    /**
     * Holds the slide menu container; onPause sets it to null so that the next slideMenuDisplay
     * call finds it and fills the menu list again.
     */
    private RelativeLayout img_animation;
    private OnTouchListener listenInstance;
    private DailyDataBase database;
    /**
     * Number of favorites, which is the pager's page count. It is refreshed from the favorite list
     * on every rebuild.
     */
    private int total_fav;
    private HandlerClass mHandler;
    private FacebookClass mFacebookClass;
    private ImageButton volume_btn;
    private ImageButton alarm_btn;
    /**
     * Marks that a favorite save is already queued or not needed, so onUserLeaveHint does not
     * queue a second write.
     */
    private boolean isFavWriteDone;
    /**
     * Length of the first master image name. A value above zero makes pages take their picture
     * from masterImgArray; otherwise the picture is looked up by the quote's category.
     */
    private int masterImageLengthZeroPost;
    private int totalMasterImages;
    /**
     * Master image entries from a comma-separated setting; each entry is parsed as an int resource
     * id when a page is built.
     */
    private String[] masterImgArray;
    private IronSourceBannerLayout adView;
    private Utility mUtility;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        // Field setup and the font load happen here, but the pages are built in onResume, after
        // the favorite list has been read.
        mUtility = Utility.getInstance();
        this.dailyApplication = DailyApplication.getInstance();
        this.dailyApplication.setDataName();
        this.alarm_btn = findViewById(R.id.alarm_logo);
        this.volume_btn = findViewById(R.id.volume_logo);
        loadFontFile();
    }

    /**
     * On the first call after creation or onPause it finds the menu and rebuilds its list; on
     * later calls it only hides the menu and its scroll view when the menu is closed.
     */
    protected void slideMenuDisplay() {
        try {
            if (img_animation == null) {
                img_animation = findViewById(R.id.anim_layout);
                // Slide menu list
                LinearLayout layout_linearList = findViewById(R.id.listIds);
                // Clearing the list before filling it keeps entries from doubling when the menu is
                // found again after onPause.
                layout_linearList.removeAllViews();
                mUtility.listView(this, null, this, layout_linearList);
            } else {
                if (!isSlideMenuOpen) {
                    layout_scroll = findViewById(R.id.layout_scroll);
                    img_animation.setVisibility(View.GONE);
                    layout_scroll.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "slideMenuDisplay Exception" + e);
            e.printStackTrace();
        }
    }

    /**
     * A single asset font serves as the italic, bold and regular typeface. One retry follows a
     * failure, and any second failure leaves the typefaces null.
     */
    private void loadFontFile() {
        try {
            tfRegulator = tfItalic = tfBold = Typeface.createFromAsset(getAssets(), "myfont.ttf");
        } catch (Exception e) {
            Log.e(TAG, "loadFont Exception: " + e);
            try {
                tfRegulator = tfItalic = tfBold = Typeface.createFromAsset(getAssets(), "myfont.ttf");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The handler thread is created once and reused across stop and start, until onDestroy.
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
            this.dailyApplication = DailyApplication.getInstance();
            // finish only asks for the activity to close, so the rest of this method still runs
            // with the same data.
            if (this.dailyApplication.getTop_title() == null || this.dailyApplication.getApp_icon() == 0)
                finish();
            // A setting such as "a,b,c" gives three entries, so totalMasterImages is 3 and pages
            // cycle through them by index.
            masterImgArray = this.dailyApplication.getMasterImgNames().split(",");
            totalMasterImages = masterImgArray.length;
            masterImageLengthZeroPost = masterImgArray[0].length();

            if (!isShared) {
                try {
                    // Quotes are loaded only when the shared item list is empty. If the database
                    // file is already there, the pages are built at once through populateQuotes.
                    if (DailyApplication.item_details.size() == 0) {
                        this.database = DailyDataBase.getInstance(this, this);
                        if (this.database.isLoadDBFile())
                            populateQuotes();
                    }
                    slideMenuDisplay();
                    // Favorites are read again on each full resume, so a removal made elsewhere
                    // changes the page count before the pager is rebuilt.
                    this.dailyApplication.readFavItems();
                    total_fav = this.dailyApplication.isFavItem.size();
                    initializedUIComponents(total_fav);
                } catch (Exception e) {
                    this.dailyApplication.displayToast(FavoriteQuoteActivity.this, "OnResume: " + e, Toast.LENGTH_SHORT);
                    Log.e(TAG, "Exception onResume(): " + e);
                    e.printStackTrace();
                }
            }
            isShared = false;
            if (this.dailyApplication.isMusicNeed())
                volume_btn.setImageResource(R.drawable.music_yes_logo);
            else
                volume_btn.setImageResource(R.drawable.music_no_logo);
            if (this.dailyApplication.isNotification())
                alarm_btn.setImageResource(R.drawable.alarm_yes_logo);
            else
                alarm_btn.setImageResource(R.drawable.alarm_no_logo);
            // A second after each resume, message 2 shows the banner, starts music and registers
            // the phone-call listener.
            mHandler.sendEmptyMessageDelayed(2, 1000);

            // A new listener is made on each resume; pages built after this point attach it to
            // their touch areas.
            listenInstance = new OnTouchListener();
            this.dailyApplication.setFBAppID(this.dailyApplication.getFBAppID());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SwitchIntDef")
    private static class HandlerClass extends Handler
    {
        private final WeakReference<FavoriteQuoteActivity> mDailyActivity;

        HandlerClass(Looper looper, FavoriteQuoteActivity homeActivity) {
            super(looper);
            mDailyActivity = new WeakReference<>(homeActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            FavoriteQuoteActivity mActivity = mDailyActivity.get();
            try {
                switch (msg.what) {
                    // Opens the slide menu: it loads the slide-in animation, makes sure the menu
                    // exists, starts the animation and shows the menu, then enables the scroll bar
                    // through message 51 after 250 ms.
                    case 1:
                        mActivity.rightSwipe = AnimationUtils.loadAnimation(mActivity, R.anim.left_to_right);
                        // A menu dropped in onPause is found and filled again, on the UI thread,
                        // before it is shown.
                        if (mActivity.img_animation == null)
                            mActivity.runOnUiThread(mActivity::slideMenuDisplay);
                        mActivity.layout_scroll = mActivity.findViewById(R.id.layout_scroll);
                        sendEmptyMessageDelayed(51, 250);
                        mActivity.runOnUiThread(() -> {
                            mActivity.img_animation.startAnimation(mActivity.rightSwipe);
                            mActivity.layout_scroll.setVisibility(View.VISIBLE);
                            mActivity.img_animation.setVisibility(View.VISIBLE);
                        });
                        mActivity.isSlideMenuOpen = true;
                        break;
                    // Closes the slide menu by hiding its scroll view and container;
                    // closeSlideMenu and the page touch listener send this 200 ms after they start
                    // the slide-out animation, so the animation can play first.
                    case 0:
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
                    case 51:
                        mActivity.layout_scroll = mActivity.findViewById(R.id.layout_scroll);
                        mActivity.runOnUiThread(() -> mActivity.layout_scroll.setVerticalScrollBarEnabled(true));
                        break;
                    // Saves the favorite list; onBackPressed and onUserLeaveHint queue this with a
                    // 1 ms delay so the write is off the UI thread.
                    case 5:
                        mActivity.dailyApplication = DailyApplication.getInstance();
                        mActivity.dailyApplication.writeFavItem();
                        break;
                    // Sent when the last favorite has been removed: it shows the favorites info
                    // through the application, then writes the now-empty list.
                    case 7:
                        mActivity.dailyApplication.displayFavInfo(true, mActivity, mActivity);
                        mActivity.dailyApplication = DailyApplication.getInstance();
                        mActivity.dailyApplication.writeFavItem();
                        break;
                    // The banner is created only once per activity and only when the subscription
                    // flag is false; with a subscription, an existing banner is only logged.
                    case 2:
                        mActivity.runOnUiThread(() -> {
                            SharedPreferences sharedPreferences = mActivity.dailyApplication.getSharedPreferences();
                            if (sharedPreferences.getBoolean("IsSubscriptionDone", false)) {
                                if (mActivity.adView != null)
                                    Log.d(mActivity.TAG, "BannerAdId destroy: " + mActivity.adView);
                            } else {
                                if (mActivity.adView == null) {
                                    mActivity.adView = new TMBannerAd(mActivity, mActivity.findViewById(R.id.mainLayout)).displayAd();
                                }
                            }
                        });
                        // Music starts 50 ms after the ad check, through message 8.
                        mActivity.mHandler.sendEmptyMessageDelayed(8, 50);
                        HandlePhoneCall.getInstance().registerListener(mActivity, mActivity);
                        break;
                    // Hides the share list after its slide-out animation and marks the share menu
                    // closed.
                    case 4:
                        if (mActivity.share_itemList != null) {
                            mActivity.isShareMenuOpen = false;
                            mActivity.runOnUiThread(() -> mActivity.share_itemList.setVisibility(View.GONE));
                        }
                        break;
                    case 6:
                        try {
                            mActivity.isFavWriteDone = true;
                            mActivity.isShared = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 8:
                        mActivity.dailyApplication.playMusic(mActivity, mActivity.volume_btn);
                        break;
                    case 3:
                        mActivity.dailyApplication.stopPlayer();
                        break;
                }
            } catch (Exception e) {
                Log.e(mActivity.TAG, "Exception: " + e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void populateQuotes() {
        runOnUiThread(() -> {
            if (this.database != null)
                this.database.openDataBase();
            initializedUIComponents(total_fav);
        });
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // An open menu stays visible through the pause. Either way the container reference is
        // dropped, so the next resume or menu use finds it again and rebuilds the menu.
        layout_scroll = findViewById(R.id.layout_scroll);
        if (!isSlideMenuOpen) {
            if (img_animation != null) {
                layout_scroll.setVisibility(View.GONE);
                img_animation.setVisibility(View.GONE);
            }
        }
        img_animation = null;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (adView != null)
                IronSource.destroyBanner(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.viewPager != null) {
            viewPager.destroyDrawingCache();
            viewPager.buildDrawingCache();
        }
        // Ends the handler thread once the messages already due, such as the save on back, have run.
        mHandler.getLooper().quitSafely();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            Log.d("FacebookSampleActivity", "Facebook session opened");
            this.mFacebookClass.callbackManager.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            Log.e(TAG, "Exception: OnActivityResult: " + e);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed()
    {
        // The flag stops onUserLeaveHint from queuing a second save; the save itself runs on the
        // handler thread.
        isFavWriteDone = true;
        mHandler.sendEmptyMessageDelayed(5, 1);
        FullScreenAds.getInstance().showInterstitial(false);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        // Queues a save only when none is pending, then stops music after 100 ms and unregisters
        // the phone listener. Resetting the flag at the end lets the next leave save again.
        if (!isFavWriteDone) {
            isFavWriteDone = true;
            mHandler.sendEmptyMessageDelayed(5, 1);
        }
        super.onUserLeaveHint();
        mHandler.sendEmptyMessageDelayed(3, 100);
        HandlePhoneCall.getInstance().UnRegisterListener(this);
        isFavWriteDone = false;
    }

    /**
     * Hides the share list first if it is open, then opens the slide menu through message 1 after
     * 10 ms.
     */
    public void onSlideMenu(View view) {
        if (isShareMenuOpen) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_to_left);
            mHandler.sendEmptyMessageDelayed(4, 200);
            share_itemList.startAnimation(animation);
        }
        mHandler.sendEmptyMessageDelayed(1, 10);
    }

    public void onClickShare(View view) {
        String share_text;
        // The shown page is mapped to the quote's index in the shared lists. For example, if the
        // favorites list is [4, 9], page 1 shares item 9.
        int selectedPosition = getPosition(selectedPage);
        dailyApplication = DailyApplication.getInstance();
        if (this.dailyApplication.isStory()) {
            // Story mode puts the master name, the category, a rule line, the story text and
            // another rule line in front of the quote.
            share_text = dailyApplication.getMasterName()
                + dailyApplication.item_cats.get(selectedPosition)
                + "\n --------------------------- \n"
                + dailyApplication.item_text.get(selectedPosition)
                + "\n -------------------- \n";
        } else
            share_text = (dailyApplication.isHasCategory() ? dailyApplication.item_cats.get(selectedPosition) + " says " : dailyApplication.getMasterName()) + ": ";
        
        // The quote goes in double quotes, followed by the store page for this app's package name.
        share_text += "\"" + DailyApplication.item_details.get(selectedPosition) + "\" \n "
        + "https://play.google.com/store/apps/details?id=" + getPackageName();
        
        isFavWriteDone = true;
        CommonUtility.getInstance().takeScreenShot(getWindow().getDecorView().getRootView(), this, share_text);
        // Returning from the share screen then skips the page rebuild in onResume, so the same
        // page stays shown.
        isShared = true;
    }

    /**
     * Removes the favorite shown on the current page. The count is taken before the removal, so a
     * value of 1 means the list is now empty.
     */
    public void AddFavorite(View view) {
        try {
            if(isSlideMenuOpen)
                return;
            total_fav = dailyApplication.isFavItem.size();
            // The page index is used as a list index here, so the removed entry is the one that
            // getPosition maps the current page to.
            dailyApplication.isFavItem.remove(this.selectedPage);
            if (total_fav == 1) {
                mHandler.sendEmptyMessageDelayed(7, 1);
            } else {
                int position = selectedPage;
                // Resetting to -1 lets getCount pick the last index again until the rebuild
                // reads back the shown page.
                selectedPage = -1;
                // Rebuilds the pages on the one before the removed page; for example, removing
                // page index 3 shows index 2. ViewPager moves a request for -1 up to page 0.
                initializedUIComponents(position-1);
                dailyApplication.displayToast(FavoriteQuoteActivity.this, "Quote removed from Favorites.", Toast.LENGTH_LONG);
            }
            FullScreenAds.getInstance().showInterstitial(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When reminders are on, a tap turns them off here. When they are off, the alarm screen opens,
     * and isShared keeps the pages when the user comes back.
     */
    public void onClickAlarm(View view) {
        if(isSlideMenuOpen)
            return;
        try {
            if (this.dailyApplication.isNotification()) {
                alarm_btn.setImageResource(R.drawable.alarm_no_logo);
                dailyApplication.setNotification(false);
            } else {
                isShared = true;
                isFavWriteDone = true;
                startActivity(new Intent(this, AlarmActivity.class));
            }
            FullScreenAds.getInstance().showInterstitial(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a page index into an index in the shared quote lists by reading the favorite list at
     * that page.
     */
    private int getPosition(int position) {
        return dailyApplication.isFavItem.get(position);
    }

    public void onClickVolume(View view) {
        if(isSlideMenuOpen)
            return;
        try {
            this.dailyApplication = DailyApplication.getInstance();
            // Whether a media player exists decides the toggle: none starts music, one stops it
            // through message 3 after 100 ms.
            if (this.dailyApplication.myMediaPlayer == null) {
                volume_btn.setImageResource(R.drawable.music_yes_logo);
                this.dailyApplication.setMusicNeed(true);
                this.dailyApplication.playMusic(FavoriteQuoteActivity.this, volume_btn);
            } else {
                volume_btn.setImageResource(R.drawable.music_no_logo);
                this.dailyApplication.setMusicNeed(false);
                mHandler.sendEmptyMessageDelayed(3, 100);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception onClickVolume: " + e);
            e.printStackTrace();
            this.dailyApplication.stopPlayer();
            e.printStackTrace();
        }
    }

    @SuppressLint("CutPasteId")
    private void initializedUIComponents(int defaultPage) {
        try {
            TextView date_view = findViewById(R.id.date);
            date_view.setTypeface(tfItalic);

            // Title of page
            TextView title = findViewById(R.id.top_title);
            title.setTypeface(tfRegulator);
            title.setText(R.string.my_favorites);
            
            // ViewPager
            total_fav = dailyApplication.isFavItem.size();
            ViewPager viewPager = findViewById(R.id.viewPager);
            final MyPagerAdapter pagerAdapter = new MyPagerAdapter();
            pagerAdapter.setContext(this);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(defaultPage);
            // setCurrentItem gives no page change when the pager is already on that page, so the
            // shown page is read back. The date view shows the 1-based page number.
            selectedPage = viewPager.getCurrentItem();
            date_view.setText(String.valueOf(selectedPage + 1));
            viewPager.destroyDrawingCache();
            pagerAdapter.notifyDataSetChanged();
            
            // Each swipe records the new page and updates the page number shown in the date view.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
                
                @Override
                public void onPageSelected(int position) {
                    selectedPage = position;
                    date_view.setText(String.valueOf(selectedPage + 1));
                }

                @Override
                public void onPageScrollStateChanged(int state) { }
            });
            // Image of page
            findViewById(R.id.image_atHome).setVisibility(View.GONE);
            findViewById(R.id.image_atFavorite).setVisibility(View.VISIBLE);
            
            // slide menu click events
            RelativeLayout toHome      = findViewById(R.id.layout_home);
            RelativeLayout layout_favorite = findViewById(R.id.layout_favtItem);
            RelativeLayout layout_rateApp  = findViewById(R.id.layout_rateApp);
            RelativeLayout layout_policy  = findViewById(R.id.layout_policy);
            
            // The home entry closes this activity, which returns to the screen below it.
            toHome.setOnClickListener(v -> {
                FullScreenAds.getInstance().showInterstitial(false);
                layout_scroll = findViewById(R.id.layout_scroll); 
                layout_scroll.setVerticalScrollBarEnabled(false);
                finish();
            });
            
            layout_favorite.setOnClickListener(v -> {
                FullScreenAds.getInstance().showInterstitial(false);
                closeSlideMenu();
            });

            layout_rateApp.setOnClickListener(v -> {
                FullScreenAds.getInstance().showInterstitial(false);
                closeSlideMenu();
                this.dailyApplication = DailyApplication.getInstance();
                this.dailyApplication.displayConfirmDialog(FavoriteQuoteActivity.this);
            });

            layout_policy.setOnClickListener(v -> {
                closeSlideMenu();
                startActivity(new Intent(FavoriteQuoteActivity.this, PrivacyPolicyActivity.class));
                // The privacy entry requests an interstitial with true only when the app shows no
                // ad at splash.
                FullScreenAds.getInstance().showInterstitial(!dailyApplication.isShowAdAtSplash());
            });

        } catch (Exception e) {
            dailyApplication.displayToast(FavoriteQuoteActivity.this, "initializedUICOmponents: " + e, Toast.LENGTH_SHORT);
            Log.e(TAG, "initializedUIC: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Starts the slide-out animation at once and hides the menu through message 0 after 200 ms. If
     * the views are missing, the catch path finds the menu again and retries the animation.
     */
    private void closeSlideMenu() {
        Animation animation = null;
        try {
            isSlideMenuOpen = false;
            animation = AnimationUtils.loadAnimation(FavoriteQuoteActivity.this, R.anim.right_to_left);
            img_animation.startAnimation(animation);
            mHandler.sendEmptyMessageDelayed(0, 200);
            layout_scroll.setVerticalScrollBarEnabled(false);
        } catch (Exception e) {
            Log.e(TAG, "closeSlideMenu Exception: " + e);
            layout_scroll = findViewById(R.id.layout_scroll);
            slideMenuDisplay();
            img_animation.startAnimation(animation);
            layout_scroll.setVerticalScrollBarEnabled(false);
            e.printStackTrace();
        }
    }

    /**
     * Inflates a fresh quote page per position; the view field only holds the page made last.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private final String LOG_TAG = getClass().getName();
        private Context mContext;
        private LayoutInflater inflater;
        private View view;

        @Override
        public int getCount() {
            // -1 means no page chosen yet. The first count query after a rebuild points
            // selectedPage at the last favorite, until the rebuild reads back the shown page.
            if(selectedPage == -1)
                selectedPage = total_fav-1;
            return total_fav;
        }
        
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
        
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
        
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The inflater is fetched only on the first page, while no page view exists yet; later
            // pages reuse it.
            try {
                if (this.view == null)
                    inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if(this.inflater != null)
                    this.view = this.inflater.inflate(R.layout.quote_view_layout, container, false);
                // All three tap areas share the activity's listener, so a tap on a page closes an
                // open menu.
                this.view.findViewById(R.id.layout_to_click).setOnTouchListener(listenInstance);
                this.view.findViewById(R.id.layout_toClick).setOnTouchListener(listenInstance);
                this.view.findViewById(R.id.layout_clickable).setOnTouchListener(listenInstance);
                
                FavoriteQuoteActivity.this.displayQuotes(this.view, position);
                
                ImageView master_image = view.findViewById(R.id.master_image);
    
                ImageView right = view.findViewById(R.id.arrow_right);
                right.setBackgroundResource(dailyApplication.getArrow_right_image());
                ImageView left = view.findViewById(R.id.arrow_left);
                left.setBackgroundResource(dailyApplication.getArrow_left_image());
    
                // The right arrow shows unless this is the last page or there is only one. For
                // three favorites, pages 0 and 1 show it and page 2 does not.
                if(total_fav != position+1 && total_fav != 1)
                    right.setVisibility(View.VISIBLE);
                else
                    right.setVisibility(View.INVISIBLE);
                // The left arrow is hidden on the first page or when there is only one page; it is
                // never made visible here.
                if(position == 0 || total_fav == 1)
                    left.setVisibility(View.INVISIBLE);
            
                System.gc();
    
                Bitmap master_image_bitmap;
                if (masterImageLengthZeroPost > 0) {
                    // The picture cycles through the master images by page. With 3 images, page 4
                    // uses entry 4 % 3 = 1.
                    master_image_bitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(masterImgArray[position % totalMasterImages]));
                } else {
                    // Otherwise the quote's category is looked up in the application's map, and
                    // the value found is parsed as a resource id.
                    master_image_bitmap = BitmapFactory.decodeResource(getResources(), Integer.parseInt(Objects.requireNonNull(dailyApplication.getHashMap().get(dailyApplication.item_cats.get(getPosition(position))))));
                }
    
                if (master_image_bitmap != null)
                    master_image.setImageBitmap(DailyApplication.getInstance().scaleBitmap(master_image_bitmap, FavoriteQuoteActivity.this));
    
                master_image.setScaleType(ImageView.ScaleType.FIT_XY);
                
                container.addView(view);
                
                return view;
            } catch (Exception e) {
                FavoriteQuoteActivity.this.dailyApplication.displayToast(FavoriteQuoteActivity.this, "instantiateItem: " + e, Toast.LENGTH_SHORT);
                Log.e(LOG_TAG, "Exception occured: " + e);
                e.printStackTrace();
            }
            // A page that fails to build is reported in a toast and the log, and null is returned
            // as its key.
            return null;
        }
        
        /**
         * No adapter state is saved, so the pages always come from the current favorites.
         */
        @Override public Parcelable saveState() { return null; }
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }
        
        public void setContext(Context ctx) {
            this.mContext = ctx;
        }
        
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Marking every page as changed makes notifyDataSetChanged rebuild all pages, which a
            // removal needs because positions shift.
            return POSITION_NONE;
        }
    }
    
    private class OnTouchListener implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent)
        {
            try {
                if (isSlideMenuOpen || isShareMenuOpen) {
                    isSlideMenuOpen = false;
                    Animation animation = AnimationUtils.loadAnimation(FavoriteQuoteActivity.this, R.anim.right_to_left);
                    if(isShareMenuOpen) {
                        mHandler.sendEmptyMessageDelayed(4, 200);
                        share_itemList.startAnimation(animation);
                    } else {
                        if (img_animation == null)
                            slideMenuDisplay();
                        if (layout_scroll == null)
                            layout_scroll = findViewById(R.id.layout_scroll);
                        img_animation.startAnimation(animation);
                        mHandler.sendEmptyMessageDelayed(0, 200);
                        layout_scroll.setVerticalScrollBarEnabled(false);
                    }
                    isShareMenuOpen = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "OnTouchListener Exception: " + e);
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Fills the quote text, then either a category label or, in story mode without categories, the
     * story title and text. For example, category "Wisdom" outside story mode shows "Wisdom
     * Says", with two spaces because the format adds one.
     */
    private void displayQuotes(View view, int position) {
        position = getPosition(position);
        TextView tv = view.findViewById(R.id.text_item);
        tv.setTypeface(tfBold);
        tv.setText(DailyApplication.item_details.get(position).trim());
        if (dailyApplication.isHasCategory())
            getTextObject(view, R.id.category_name).setText(String.format(Locale.ENGLISH, "%s %s", dailyApplication.item_cats.get(position), dailyApplication.isStory() ? "" : " Says"));
        else if(dailyApplication.isStory()) {
            view.findViewById(R.id.story_layout).setVisibility(View.VISIBLE);
            getTextObject(view, R.id.category_name).setText(dailyApplication.item_cats.get(position));
            getTextObject(view, R.id.item_text).setText(dailyApplication.item_text.get(position));
        }
    }

    /**
     * Gives the view the bold typeface and makes it visible, because these labels stay hidden
     * until a quote needs them.
     */
    private TextView getTextObject(View view, int id) {
        TextView tv = view.findViewById(id);
        tv.setTypeface(tfBold);
        tv.setVisibility(View.VISIBLE);
        return  tv;
    }
}
