/*
 * Fetches numbered pairs of files, imgN.png and txtN.txt, from the more-apps server on a
 * background thread, and stores each pair as an app entry in DBDailyCardsInfo and Utility.
 * onCreate builds the thread, onStartCommand creates the Retrofit service and starts it, and the
 * thread's loop polls every two seconds, sending an image request whenever isDownloadingApps is
 * set. A decoded image chains into the text request for the same number, and a stored text
 * advances no_ofApps and sets the flag again, so pairs are fetched one after another. The loop
 * ends on an unsuccessful response, after repeated failures, or once onDestroy clears thread.
 */
package com.torvavel.morApps;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.torvavel.DailyApplication;
import com.torvavel.QuoteActivity;
import com.torvavel.dbFileDownload.ApiClient;
import com.torvavel.dbFileDownload.ApiInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadAppsInfo extends Service {

    private final String TAG=getClass().getSimpleName();
    private Utility mUtility;
    // thread, isDownloadingApps and FILE_DOWNLOAD_STATE are volatile: the callbacks and onDestroy
    // write them on the main thread while the download thread reads them.
    private volatile Thread thread;
    private ApiInterface apiService;
    private volatile boolean isDownloadingApps=true;
    private Toast toast;
    private Handler mHandler;
    private DBDailyCardsInfo mDBDailyCardsInfo;
    private DailyApplication dailyApplication;
    /**
     * Nothing in this class changes it, so every count and entry goes to the first category.
     */
    private int catePosition =0;
    /**
     * Number of the next pair to fetch: 1 on a fresh start, otherwise the count saved in
     * DailyApplication by the last stored text.
     */
    private int no_ofApps=1;
    public String folderName="/Android/data/dailypedia";
    public String notifyImage="notifyimg.png";
    /**
     * Counts failures in a row, shared by the image and text steps, and goes back to 0 after each
     * file that succeeds.
     */
    private int countTimeoutException;
    private final int STATE_FILE_DOWNLOADED_TXT=1, STATE_FILE_DOWNLOADED_IMAGE=2, STATE_FILE_DOWNLOADED_FAILED=3, STATE_FILE_DOWNLOADED_NO_FILE =4;
    /**
     * Starts at 0, which is neither NO_FILE nor FAILED, so the loop runs until a callback or the
     * thread check sets one of those.
     */
    private volatile int FILE_DOWNLOAD_STATE;
    /**
     * Set true only once a file has been fully handled; checked after the try block to choose
     * between moving on and retrying.
     */
    private boolean isFileDownloading=false;
    /**
     * Carries the decoded image from the image callback to the text callback, which stores both
     * together.
     */
    private Bitmap bitmap=null;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            mUtility = Utility.getInstance();
            // The thread is only built here; onStartCommand starts it.
            startDownLoadThread();
            mHandler = new Handler(Looper.getMainLooper());
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        try{
            // A thread that has already ended also reports not alive, and start() on it throws
            // IllegalThreadStateException, which the catch below logs, so a later start command
            // does not begin a second run.
            if (!thread.isAlive()){
                // Created before start() because the loop's first action is a request through
                // apiService.
                apiService = ApiClient.getMoreAppClient().create(ApiInterface.class);
                thread.start();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after killing it, which builds and
        // starts a fresh thread.
        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "DownloadAppInfo onDestroy called");
        // This is how onDestroy stops the loop: it notices the null at its next check after the
        // two-second sleep, and requests already sent can still complete.
        thread=null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startDownLoadThread(){
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mDBDailyCardsInfo= DBDailyCardsInfo.getInstance(DownloadAppsInfo.this);
                    mDBDailyCardsInfo.readDataBase();
                    dailyApplication = DailyApplication.getInstance();
                    int size = mUtility.mCateInfo.size();
                    if(size >0) Log.d(TAG, "DailyApps Total Category: "+size+", catName: "+mUtility.mCateInfo.get(catePosition));
                    Log.d(TAG, "DailyApps Total Category: "+size);
                    // A non-zero saved count means an earlier run stored apps, so numbering
                    // resumes there; a saved 5 makes the first request img5.png.
                    if(dailyApplication.getCateNoOfApp() !=0) {
                        no_ofApps = dailyApplication.getCateNoOfApp();
                        mUtility.mCateNoOfApps.add(catePosition, no_ofApps);//number of apps in this category
                    }
                    else {
                        // With no categories yet, a "Dailypedia" category is created in both the
                        // database and the list so that index catePosition exists.
                        if(size==0) {
                            mDBDailyCardsInfo.addEntry("Dailypedia");
                            mUtility.mCateInfo.add("Dailypedia");
                        }
                        mUtility.mCateNoOfApps.add(catePosition, 0);
                        no_ofApps =1;
                    }
                    isDownloadingApps = true;
                    countTimeoutException=0;
                    startDownloading();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void startDownloading(){
        while (STATE_FILE_DOWNLOADED_NO_FILE != FILE_DOWNLOAD_STATE && STATE_FILE_DOWNLOADED_FAILED != FILE_DOWNLOAD_STATE) {
            if (isDownloadingApps) {
                // Cleared before sending so later polls do not send duplicates while the request
                // is pending; the callbacks set it again when the next image is wanted.
                isDownloadingApps=false;
                Log.d(TAG, "DailyApps isDownloadingApps: " + no_ofApps);
                downLoadImgFile("img"+no_ofApps+".png");
            }
            sleep(2000);
            // Forcing NO_FILE makes the loop's condition fail on its next test.
            if(thread==null){
                isDownloadingApps=false;
                FILE_DOWNLOAD_STATE=STATE_FILE_DOWNLOADED_NO_FILE;
            }
        }
    }

    private void downLoadImgFile(String url){
        // Both are reset so a result left from the previous pair cannot count for this one.
        isFileDownloading = false;
        bitmap=null;

        Call<ResponseBody> call = apiService.downloadFileWithDynamicSync(url);
        call.enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any unsuccessful HTTP status goes to the else branch, which takes it as no more
                // files and ends the loop.
                if (response.isSuccessful()) {
                    Log.d(TAG, "Connected and has image file");
                    // The body is closed on every path, errors included.
                    try (ResponseBody responseBody = response.body()) {
                        if (responseBody != null) {
                            InputStream inputStream = responseBody.byteStream();
                            byte[] imageData = getBytes(inputStream);
                            // decodeByteArray returns null for data it cannot decode, which the
                            // check after the try block counts as a failure.
                            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                            inputStream.close();
                            isFileDownloading = true;
                            FILE_DOWNLOAD_STATE=STATE_FILE_DOWNLOADED_IMAGE;
                            countTimeoutException=0;
                            Log.d(TAG,"image file downloaded: "+no_ofApps);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Only a decoded image leads on to the text with the same number, e.g.
                    // img3.png then txt3.txt.
                    if(isFileDownloading && bitmap!=null) {
                        downLoadTxtFile("txt" + no_ofApps + ".txt");
                    }else {
                        // Setting the flag makes the loop request the same image on its next poll;
                        // with the counter at 1, 2 or 3 it retries, and at 4 the state becomes
                        // FAILED.
                        isDownloadingApps=true;
                        countTimeoutException++;
                        Log.d(TAG,"image file not downloaded retry count: "+countTimeoutException);
                        if(countTimeoutException > 3) {
                            countTimeoutException=0;
                            FILE_DOWNLOAD_STATE = STATE_FILE_DOWNLOADED_FAILED;
                        }
                    }
                } else {
                    isDownloadingApps=false;
                    FILE_DOWNLOAD_STATE=STATE_FILE_DOWNLOADED_NO_FILE;
                    Log.d(TAG, "Image file not found ");
                }
            }
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG,"image file onFailure retry count: "+countTimeoutException);
                isDownloadingApps=true;
                countTimeoutException++;
                if(countTimeoutException > 3) {
                    countTimeoutException=0;
                    FILE_DOWNLOAD_STATE = STATE_FILE_DOWNLOADED_FAILED;
                }
            }
        });
    }

    private void downLoadTxtFile(String url){
        isFileDownloading = false;
        Call<ResponseBody> call = apiService.downloadFileWithDynamicSync(url);//"txt1.txt"
        // Waits half a second before sending the text request.
        sleep(500);
        call.enqueue(new Callback<ResponseBody>() {
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "Connected and has text file");
                    // The body is closed on every path, errors included.
                    try (ResponseBody responseBody = response.body()) {
                        if (responseBody != null) {
                            InputStream inputStream = responseBody.byteStream();
                            // The text is UTF-8, so names outside ASCII read as written.
                            Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                            int ch;
                            StringBuilder sb = new StringBuilder();
                            while ((ch = reader.read()) != -1){
                                sb.append((char) ch);
                            }

                            String result = sb.toString();
                            mDBDailyCardsInfo.addEntry(catePosition +"",result,bitmap);
                            // Advancing and saving the number lets a restart resume at the next
                            // pair; after txt3.txt the count becomes 4 and the next poll asks for
                            // img4.png.
                            no_ofApps ++;
                            dailyApplication.setCateNoOfApp(no_ofApps);
                            // The category's count in mCateNoOfApps changes only when addApp
                            // returns true.
                            if(mUtility.addApp(catePosition, result, bitmap, getPackageName())) {
                                mUtility.mCateNoOfApps.set(catePosition, no_ofApps);
                            }

                            inputStream.close();
                            isDownloadingApps = true;
                            isFileDownloading = true;
                            Log.d(TAG,"txt file downloaded: "+no_ofApps);
                            FILE_DOWNLOAD_STATE=STATE_FILE_DOWNLOADED_TXT;
                            countTimeoutException=0;
                            // Refreshes a list that is on screen so the new app appears in it.
                            if(mUtility.adapter != null){
                                mUtility.adapter.notifyDataSetChanged();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Text failures are retried here directly, for the same number, instead of
                    // through the loop; isDownloadingApps stays false so no image request starts
                    // meanwhile.
                    if(!isFileDownloading && countTimeoutException<3) {
                        Log.d(TAG,"txt file not downloaded retry count: "+countTimeoutException);
                        isDownloadingApps=false;
                        downLoadTxtFile("txt" + no_ofApps + ".txt");
                        countTimeoutException++;
                    }else{
                        // The fourth failed try in a row, after three retries, ends the download.
                        if(countTimeoutException >= 3) {
                            FILE_DOWNLOAD_STATE=STATE_FILE_DOWNLOADED_FAILED;
                            Log.d(TAG,"txt file not downloaded retry count: "+countTimeoutException);
                        }
                        countTimeoutException=0;
                    }
                } else {
                    // No text file for this number ends the loop the same way a missing image
                    // does.
                    isDownloadingApps=false;
                    FILE_DOWNLOAD_STATE=STATE_FILE_DOWNLOADED_NO_FILE;
                    Log.d(TAG, "Texts file not found");
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG,"txt file onFailure retry count: "+countTimeoutException);
                isDownloadingApps=false;
                countTimeoutException++;
                // The counter rises before the test, so failures 1 to 3 retry and the fourth sets
                // FAILED.
                if(countTimeoutException < 4 ) {
                        downLoadTxtFile("txt" + no_ofApps + ".txt");
                }
                else{
                    Log.d(TAG,"txt file onFailure retry count: "+countTimeoutException);
                    FILE_DOWNLOAD_STATE = STATE_FILE_DOWNLOADED_FAILED;
                    countTimeoutException = 0;
                }
            }
        });
    }

    private void sleep(long millis){
        try {
            // An interrupt is only logged; the sleep ends early and the caller carries on.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.d(TAG, e+"");
        }
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks; a 2500-byte image takes reads of
     * 1024, 1024 and 452 bytes.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        byteBuffer.flush();
        return byteBuffer.toByteArray();
    }

    /**
     * Writes the bitmap as PNG to notifyimg.png in folderName under external storage, creating the
     * folder first; PNG is lossless, so the quality of 100 has no effect, and the stream is closed
     * in finally even after an error.
     */
    public void saveImage(Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory() + folderName, notifyImage);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the text before the first "|", trimmed, is "0"; "0|Name|pkg" gives true,
     * while text without "|" makes substring throw and yields false.
     */
    private boolean isShowNotification(String str){
        try{
            int ind = str.indexOf("|");
            String ln = str.substring(0, ind).trim(); //appName|packName|showNotification
            return ln.equals("0");
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Broadcasts the PROCESS_DailyAD action in the default category.
     */
    private void sendBroadCast(){
        Intent intent = new Intent();
        intent.setAction(QuoteActivity.UpdateAdReceiver.PROCESS_DailyAD);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    public void showToastMSG(final String msg){
        // Posting to the main looper lets the download thread show a toast, which needs a looper
        // thread; the y offset of 500 is in pixels.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0,500);
                toast.show();
            }
        });
    }
}
