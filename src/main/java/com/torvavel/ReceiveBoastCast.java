/*
 * Handles two broadcast actions: AlarmRepeat posts a notification with the day's quote text, and
 * Clicked, sent when that notification is tapped, opens either the store page or QuoteActivity.
 * The alarm path recomputes the day count through CalculateUtility and then uses it to index
 * DailyApplication.item_details. Any exception that escapes either path is swallowed by the outer
 * catch.
 */
package com.torvavel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.database.DailyDataBase;

/**
 * This class handles the alarm and notification click broadcasts
 */
public class ReceiveBoastCast extends BroadcastReceiver {
    /**
     * Called when the daily alarm fires or the user clicks on the notification
     *
     * @param context : class context
     * @param intent  : info of call activity
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DailyApplication mDailyApplication = DailyApplication.getInstance();
            if (intent.getAction() != null && intent.getAction().equals("AlarmRepeat")) {
                String item_details = "";
                try {
                    CalculateUtility mCalculateUtility = CalculateUtility.getInstance();
                    // Passing false raises the day count in memory without saving it, so the alarm
                    // leaves the stored count unchanged.
                    mCalculateUtility.calculateNoOfDay(context, false);
                    // open the database if no items are loaded yet
                    if (DailyApplication.item_details.size() == 0) {
                        DailyDataBase mDailyDataBase = DailyDataBase.getInstance(context, null);
                        mDailyDataBase.openDataBase();
                        int totalRecords = mDailyApplication.total_record;
                        int diffDays = mCalculateUtility.diffDays;
                        // The count is one-based, so diffDays 4 with 10 records picks item 3, and
                        // diffDays 14 wraps to item 3 as well. A diffDays of 0 gives -1, which get
                        // rejects, and the catch turns that into a toast.
                        item_details = DailyApplication.item_details.get((diffDays - 1) % totalRecords);
                        Log.d("onReceive", "item_details==0: " + item_details.length());
                    } else {
                        int totalRecords = mDailyApplication.total_record;
                        int diffDays = mCalculateUtility.diffDays;
                        item_details = DailyApplication.item_details.get((diffDays - 1) % totalRecords);
                        Log.d("onReceive", "item_details>0: " + item_details.length());
                    }

                } catch (Exception e) {
                    Toast.makeText(context, "onReceive: " + e, Toast.LENGTH_LONG).show();
                    Log.e("onReceive", "Exception onReceive(): " + e);
                    e.printStackTrace();
                }

                // This is reached even when the lookup above failed; the notification then has
                // no quote text.
                String CHANNEL_ID = "CHANNEL_ID";
                // Creating a channel that already exists with the same values performs no
                // operation, so this can run on every alarm.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "Notification",
                        NotificationManager.IMPORTANCE_DEFAULT);

                channel.setDescription("description");
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    // A tap on the notification comes back here as "Clicked".
                    PendingIntent clicked = PendingIntent.getBroadcast(context, 0,
                            new Intent(context, ReceiveBoastCast.class).setAction("Clicked"),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    // The id is fixed at 1, so each alarm replaces the previous notification;
                    // auto-cancel removes it once it is tapped.
                    notificationManager.notify(1, new Notification.Builder(context, CHANNEL_ID)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(item_details)
                            .setStyle(new Notification.BigTextStyle().bigText(item_details))
                            .setContentIntent(clicked)
                            .setAutoCancel(true)
                            .build());
                }

            } else if (intent.getAction() != null && intent.getAction().equals("Clicked")) {

                // The Clicked intent built above carries no extras, so a tap on that notification
                // takes the QuoteActivity branch; only a sender that sets launchplaystore to true
                // reaches the store.
                boolean isYesAction = false;
                Intent mIntent = null;
                if (intent.getExtras() != null) {
                    isYesAction = intent.getExtras().getBoolean("launchplaystore");
                }

                if (isYesAction) {
                    mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    mIntent = new Intent(context.getApplicationContext(), QuoteActivity.class);
                    // CLEAR_TOP reuses a QuoteActivity already in the task by removing the
                    // activities above it.
                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // Both intents carry FLAG_ACTIVITY_NEW_TASK because a receiver starts activities
                // from a non-activity context.
                context.startActivity(mIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
