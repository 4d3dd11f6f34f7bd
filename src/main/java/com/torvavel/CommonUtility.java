/*
 * Helpers that pass the current quote to other apps through ACTION_SEND intents, copy it to the
 * clipboard, or render a view to an image file and share that file through a FileProvider URI.
 * takeScreenShot writes the file and then calls shareScreenShot, and ShareOnOthers follows each
 * text share with a chance to show an interstitial ad. Most failures end in toasts or logged stack
 * traces instead of reaching the caller.
 */
package com.torvavel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtility {
    private static CommonUtility instance;
    final String TAG = getClass().getName();

    /**
     * Created lazily and shared afterwards; the class keeps no state besides its tag.
     */
    public static CommonUtility getInstance() {
        if (instance == null) {
            instance = new CommonUtility();
        }
        return instance;
    }


    /**
     * Share with other people on Whatsapp
     */
    public void whatsApp(Activity activity, int tips_id, DailyApplication dailyApplication) {
        // tips_id goes in as an int extra under EXTRA_TEXT, with an image type.
        Intent whatsappIntent = new Intent();
        whatsappIntent.setAction(Intent.ACTION_SEND);
        whatsappIntent.putExtra(Intent.EXTRA_TEXT, tips_id);
        whatsappIntent.setType("image/*");
        // Targets the consumer WhatsApp package when it is installed and the business package
        // otherwise. With neither installed, a toast is shown instead of starting anything, and a
        // failed start shows the same toast.
        boolean whatsApp = DailyApplication.isAppInstalled(activity, "com.whatsapp");
        whatsappIntent.setPackage(whatsApp ? "com.whatsapp" : "com.whatsapp.w4b");
        try {
            if (!whatsApp && !DailyApplication.isAppInstalled(activity, "com.whatsapp.w4b")) {
                dailyApplication.displayToast(activity, "Sorry, WhatsApp is not installed in your phone!", Toast.LENGTH_SHORT);
            } else
                activity.startActivity(whatsappIntent);
        } catch (Exception ex) {
            dailyApplication.displayToast(activity, "Sorry, WhatsApp is not installed in your phone!", Toast.LENGTH_SHORT);
            ex.printStackTrace();
        }
    }


    /**
     * if icon copied, it copy the text into clipboard
     *
     * @param content :tips_str
     */
    public void copyToClipboard(Activity mActivity, String content, DailyApplication dailyApplication) {
        ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", content);
        // The text is copied only when the clipboard service is available, yet the confirmation
        // toast is shown either way.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
        dailyApplication.displayToast(mActivity, dailyApplication.mCopyClipboard, Toast.LENGTH_SHORT);
    }

    /**
     * share with other apps
     *
     * @param mActivity
     * @param tips_str
     */
    public void ShareOnOthers(Activity mActivity, String tips_str, DailyApplication dailyApplication) {
        // No chooser is used, so the system picks the target or asks. An exception from
        // startActivity is only logged, and the interstitial check after the block still runs.
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, tips_str);
            mActivity.startActivity(shareIntent);
        } catch (Exception ex) {
            Log.e(TAG, "ShareOnOthers Exception: " + ex);
            ex.printStackTrace();
        }
        // Ads
        FullScreenAds.getInstance().showInterstitial(false);
    }

    /**
     * @param v           layout
     * @param m_activity : current activity
     * @param shareText  :  text shared with the image
     */
    public void takeScreenShot(View v, Activity m_activity, String shareText) {
        try {
            // Images go to a FilShare folder under the app's external Pictures directory, which is
            // created on first use.
            File file = new File(m_activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "FilShare");
            if (!file.exists()) {
                file.mkdir();
            }
            Log.e(TAG, "ShareOnOthers path: " + file.getPath());
            // The file name is fixed, so each share overwrites the previous image.
            String file_path = file + "/" + "shareImaged" + ".jpeg";
            // The view is rendered through its drawing cache, which is copied into a new bitmap
            // while the cache is still enabled.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            v.setDrawingCacheEnabled(false);

            File imageFile = new File(file_path);
            Log.e(TAG, "ShareOnOthers path imageFile: " + imageFile.getPath());
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 90;
            // The data is written as PNG despite the .jpeg name; PNG is lossless, so the quality
            // of 90 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            shareScreenShot(imageFile, m_activity, shareText);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param imageFile  create image
     * @param m_activity : current activity
     * @param shareText  :  text shared with the image
     */
    private void shareScreenShot(File imageFile, Activity m_activity, String shareText) {
        Log.e(TAG, "ShareOnOthers path shareScreenShot imageFile: " + imageFile.getPath());
        // The authority is the package name plus .provider. getUriForFile throws
        // IllegalArgumentException when no provider with that authority is configured for this
        // path, and that exception is not caught here.
        Uri uri = FileProvider.getUriForFile(m_activity, m_activity.getPackageName() + ".provider", imageFile);
        Log.e(TAG, "ShareOnOthers path shareScreenShot uri: " + uri.getPath());
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            // A chooser lets the user pick the target; when no app can take the intent, a toast
            // appears.
            m_activity.startActivity(Intent.createChooser(shareIntent, "Share With"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(m_activity, "No App Available", Toast.LENGTH_SHORT).show();
        }
    }

}
