package com.torvavel;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

/**
 * This Activity used to pick alarm time
 */
public class AlarmActivity extends AppCompatActivity {
    //Tag
    private String TAG = getClass().getName();
    TimePicker timePicker;
    // DailyApplication instance
    private DailyApplication dailyApplication;
    /**
     * These fields are static, so their values outlive this screen and are shared by every
     * instance.
     */
    protected static String am_pm = "";
    public static boolean isDone;
    public static int hourOfDays = -1;
    /**
     * hourOfDay keeps the picker's 24-hour value (0-23). hourOfDays holds the 12-hour form once
     * the picker changes.
     */
    public static int hourOfDay = -1;
    public static int minutes = 0;
    private boolean isChangeTime;
    String[] arrayOfTime = new String[]{"8", "31", "AM"};
    /**
     * onCreate(): Called whenever activity is created for first time
     * @param savedInstanceState :pass saved state of activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.alarm_layout);
            dailyApplication = DailyApplication.getInstance();
            Button done_btn, cancel_btn;
            done_btn = findViewById(R.id.btn_Done);
            cancel_btn = findViewById(R.id.btn_cancel);

            done_btn.setText(R.string.done_btn);
            cancel_btn.setText(R.string.cancel_btn);
            timePicker = findViewById(R.id.timePicker1);
            Calendar calendar = Calendar.getInstance();
            // Calendar.HOUR runs 0-11, with both noon and midnight as 0.
            hourOfDays = calendar.get(Calendar.HOUR);
            minutes = calendar.get(Calendar.MINUTE);
            am_pm = calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
            /* Stored time is formatted like hour:minute:AM/PM */
            arrayOfTime = dailyApplication.getAlarmTime_str().split(":");
            // The saved hour is the 24-hour value that onDoneClick writes, which is what setHour
            // expects. A stored string without hour:minute throws here, and the catch below then
            // leaves the picker with no listener.
            timePicker.setHour(Integer.parseInt(arrayOfTime[0]));
            timePicker.setMinute(Integer.parseInt(arrayOfTime[1]));

            timePicker.setIs24HourView(false);
            timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
                String am_pm_local;
                AlarmActivity.hourOfDays = hourOfDay;
                AlarmActivity.hourOfDay = hourOfDay;
                AlarmActivity.minutes = minute;
                // Hours 13-23 become 1-11 PM and 12 stays 12 PM. Hours 0-11 are AM, so midnight
                // stays 0.
                if (hourOfDay > 12) {
                    hourOfDay -= 12;
                    am_pm_local = "PM";
                } else if (hourOfDay == 12) {
                    am_pm_local = "PM";
                } else {
                    am_pm_local = "AM";
                }
                AlarmActivity.am_pm = am_pm_local;
                AlarmActivity.hourOfDays = hourOfDay;
                // Without this flag, onDoneClick keeps the stored time.
                isChangeTime = true;
                Log.e(TAG, "Time: am_pm: " + AlarmActivity.am_pm);
                Log.e(TAG, hourOfDays + " Time: hourOfDay: " + hourOfDay);
                Log.e(TAG, minutes + " Time: minute: " + minute);
            });
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e);
        }
    }

    /**
     * onPause(): Called when activity will stop visible for user
     */
    @Override
    protected void onPause() {
        // Leaving the screen in any way closes it, so a time not yet confirmed with Done is
        // dropped.
        super.onPause();
        // finish current activity
        finish();
    }

    /**
     * resume App
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * onDestroy(): Called when activity destroyed or system kill your activity due to low memory
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This method perform action when click on cancel image and finish current activity
     *
     * @param view : ImageButton
     */
    public void onCancelClick(View view) {
        // check user already setup notification or not
        if (!dailyApplication.isNotification())
            dailyApplication.setNotification(false);
        isDone = false;
        finish();
    }

    /**
     * This method perform action when click on Done image, saves the changed notification time and enables notification
     *
     * @param view : ImageButton
     */
    public void onDoneClick(View view) {
        if (isChangeTime) {
            // The hour is the 24-hour value and minutes are not padded, so 14:05 is saved as
            // "14:5:PM".
            dailyApplication.setAlarmTime_str(hourOfDay + ":" + minutes + ":" + am_pm);
            isChangeTime = false;
        }

        // Notifications are enabled even when the time was not changed.
        dailyApplication.setNotification(true);
        isDone = true;
        // finish current activity
        finish();
    }
}
