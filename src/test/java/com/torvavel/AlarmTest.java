/*
 * Checks the daily alarm from the quotes screen, using stub files served before each test. The
 * time picker's Done saves the time and turns notifications on, which schedules a daily repeating
 * alarm aimed at ReceiveBoastCast; tapping the alarm icon again cancels it. Firing the alarm posts
 * a notification whose tap opens the quotes screen, and the same intent with the launchplaystore
 * extra opens the store page instead.
 */
package com.torvavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppTestBase {
    private ActivityController<QuoteActivity> controller;
    private QuoteActivity quotes;
    private AlarmManager alarmManager;

    @Before
    public void openQuotes() throws Exception {
        serve(new File("stubs/server"));
        controller = launchToQuotes();
        quotes = controller.get();
        alarmManager = (AlarmManager) quotes.getSystemService(Context.ALARM_SERVICE);
    }

    private int alarmIcon() {
        return imageOf(quotes, R.id.alarm_logo);
    }

    private AlarmActivity openAlarmScreen() {
        return open(quotes, R.id.alarm_logo, AlarmActivity.class);
    }

    /**
     * The picker starts at 8:31, the stored default; moving the hour to 14 and tapping Done closes
     * the screen, and the quotes screen is paused and resumed before the caller checks it.
     */
    private void setTime() {
        AlarmActivity alarm = openAlarmScreen();
        TimePicker picker = alarm.findViewById(R.id.timePicker1);
        assertEquals(8, (int) picker.getHour());
        assertEquals(31, (int) picker.getMinute());
        picker.setHour(14);
        tap(alarm, "Done");
        assertTrue(alarm.isFinishing());
        controller.pause().resume();
    }

    @Test
    public void alarmScreenSavesTheTimeAndTurnsNotificationsOn() {
        AlarmActivity alarm = openAlarmScreen();
        tap(alarm, "Cancel");
        assertTrue(alarm.isFinishing());
        // Cancel closes the screen without turning notifications on.
        assertEquals(false, DailyApplication.getInstance().isNotification());

        setTime();
        // Saved in the "hour:minute:AM/PM" form, which setNotification parses as hour 14 and
        // minute 31.
        assertEquals("14:31:PM", DailyApplication.getInstance().getAlarmTime_str());
        assertTrue(DailyApplication.getInstance().isNotification());
        assertEquals(R.drawable.alarm_yes_logo, alarmIcon());
    }

    @Test
    public void dailyAlarmIsSetAtTheTimeAndCancelledByTheButton() {
        setTime();
        ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(alarmManager).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.getTriggerAtMs());
        assertEquals(14, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(31, at.get(Calendar.MINUTE));
        // The scheduled intent carries the same action and receiver that setNotification builds.
        Intent fired = shadowOf(scheduled.operation).getSavedIntent();
        assertEquals("AlarmRepeat", fired.getAction());
        assertEquals(ReceiveBoastCast.class.getName(), fired.getComponent().getClassName());

        // A second tap on the alarm icon turns notifications off, clearing the icon, the scheduled
        // alarm and the stored flag together.
        quotes.findViewById(R.id.alarm_logo).performClick();
        assertEquals(R.drawable.alarm_no_logo, alarmIcon());
        assertEquals(null, shadowOf(alarmManager).getNextScheduledAlarm());
        assertEquals(false, DailyApplication.getInstance().isNotification());
    }

    @Test
    public void alarmPostsTodaysQuoteAndItsTapOpensTheQuotes() throws Exception {
        DailyApplication.getInstance().setNotification(true);
        // Sends the scheduled PendingIntent directly instead of waiting for its time.
        shadowOf(alarmManager).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager notifications = (NotificationManager) quotes.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(DailyApplication.item_details.get(3), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(DailyApplication.getInstance()).getNextStartedActivity();
        assertEquals(QuoteActivity.class.getName(), opened.getComponent().getClassName());
        // NEW_TASK is needed to start an activity from outside one, and CLEAR_TOP reuses an
        // existing quotes screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());

        // The notification's own intent, with launchplaystore added, sends the receiver to the
        // app's store page instead.
        Intent store = shadowOf(notification.contentIntent).getSavedIntent().putExtra("launchplaystore", true);
        new ReceiveBoastCast().onReceive(DailyApplication.getInstance(), store);
        assertEquals("market://details?id=com.ralvetra.dailyapp",
                shadowOf(DailyApplication.getInstance()).getNextStartedActivity().getDataString());
    }
}
