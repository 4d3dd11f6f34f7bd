/*
 * Works out how many days of quotes the user has unlocked and turns that count into the quote
 * index array on DailyApplication. The count lives in shared preferences as yyyy.MM.dd|count.
 * readSharePre reads it and raises it by one when today is later than the stored day. Only when
 * that yields 0 does calculateNoOfDay derive a count from a start date three days back plus a
 * fixed month-length offset. The result lands in the public diffDays and noOfQuotes_to_show fields
 * and in DailyApplication.quotes_index, which the alarm receiver reads.
 */
package com.torvavel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CalculateUtility {
    private static CalculateUtility instance;
    private DailyApplication dailyApplication;
    //Tag
    private final String TAG = getClass().getName();
    public int noOfQuotes_to_show;
    private String currentTimeStamp;
    private SharedPreferences preferences;
    //Month
    private final int[] months_days = new int[]{31, DailyApplication.leapYear_noOfFeb, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Today's calendar fields as filled by calender(); month is zero-based, so January is 0.
     */
    public int year, month, day;
    /**
     * start_* hold the persisted start date, with start_month set to one more than the zero-based
     * month when first computed; diffDays is the day count, also read by the alarm receiver.
     */
    public int start_day, start_month, start_year, diffDays;
    private SharedPreferences.Editor editor;
    /**
     * Preference key whose value is today's stamp and the count joined by a pipe, in the form
     * yyyy.MM.dd|count.
     */
    private final String TIMESTAMP_DAYS = "timeStamp_days";
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.US);


    /**
     * Created lazily on first call and shared afterwards, so diffDays, start_* and preferences
     * carry over from one calculateNoOfDay call to the next.
     */
    public static CalculateUtility getInstance() {
        if (instance == null) {
            instance = new CalculateUtility();
        }
        return instance;
    }

    /**
     * Calculates the number of days and fills the quotes index
     *
     * @param context - Calling caller
     * @param isShare - true if the increased day count is saved
     */
    public void calculateNoOfDay(Context context, boolean isShare) {
        Calendar calendar_start, cal_today;
        try {
            dailyApplication = DailyApplication.getInstance();
            // readSharePre needs dailyApplication, which is set just above. It returns 0 on any
            // exception, and a 0 sends control into the date-based recomputation below.
            diffDays = readSharePre(context, isShare);
            if (diffDays == 0) {
                calender();
                calendar_start = Calendar.getInstance();
                cal_today = Calendar.getInstance();
                // The start is three days before today: day 10 gives prevDay 7, while day 2 gives
                // -1 and needs the wrap below.
                int prevDay = day - 3;
                printLog("prevDay", "" + prevDay);
                // This runs only the first time, since start_day stays 0 until it is read back
                // from preferences or set here; the start date is then persisted so later runs
                // reuse it.
                if (start_day == 0 && preferences != null) {
                    // initial time stamp
                    start_day = prevDay;
                    start_month = month + 1;
                    start_year = year;
                    if (start_year == 2013 && (start_month == 1) && prevDay <= 0) {
                        start_year = 2012;
                        start_month = 12;
                        start_day = months_days[month] + prevDay;
                    } else if (prevDay <= 0) {
                        // The day is folded into the current month's length, and start_month
                        // becomes month itself: on day 2 of a month whose entry is 30, prevDay -1
                        // gives start_day 29.
                        start_day = months_days[month] + prevDay;
                        start_month = month;
                    }
                    printLog("start_day,start_month,start_year ", start_day + ":" + start_month + ":" + start_year);
                    calendar_start.set(start_year, start_month, start_day);
                    editor = preferences.edit();
                    editor.putInt("start_day", start_day);
                    editor.putInt("start_month", start_month);
                    editor.putInt("start_year", start_year);
                    editor.apply();
                } else
                    calendar_start.set(start_year, start_month, start_day);

                printLog("day,month,year-: ", day + ":" + month + ":" + year);
                // set it as current year, month and day of month
                cal_today.set(year, month, day);
                // Get value in milliseconds
                int days_in_february = months_days[0];
                if (start_month == 2)
                    days_in_february = 29;
                // days_in_february takes months_days[0], which is 31, or 29 when start_month is 2.
                // Subtracting that many days from the start adds them to the difference, so a
                // start on today's date gives 31.
                double prev_date = calendar_start.getTimeInMillis() - (days_in_february * 86400000.99);
                double today_date = cal_today.getTimeInMillis();
                // calculate the number of days between two dates
                diffDays = (int) ((today_date - prev_date) / 86400000.0);
                // The count is saved before the clamp below, so a value under 1 is stored as is
                // while 7 is used for this run.
                saveData();
                if (diffDays < 1)
                    diffDays = 7;
                printLog("diffDays : ", "" + diffDays);

            }
            // With more days than records, every record is taken once, rotated by diffDays: 10
            // records and diffDays 13 give indexes 3 to 9, then 0 to 2. Otherwise the first
            // diffDays records are taken in order, so diffDays 4 gives 0, 1, 2, 3.
            if (diffDays > dailyApplication.total_record) {
                noOfQuotes_to_show = dailyApplication.total_record;
                dailyApplication.quotes_index = new int[noOfQuotes_to_show];
                for (int i = 0; i < noOfQuotes_to_show; i++) {
                    int pos = (diffDays + i) % dailyApplication.total_record;
                    dailyApplication.quotes_index[i] = pos;
                }
            } else {
                noOfQuotes_to_show = diffDays;
                dailyApplication.quotes_index = new int[noOfQuotes_to_show];
                for (int i = 0; i < noOfQuotes_to_show; i++) {
                    dailyApplication.quotes_index[i] = i;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "Exception Calculate Days: " + ex);
            ex.printStackTrace();
        }
    }

    private int readSharePre(Context context, boolean isShare) {
        try {
            Date date = new Date();
            String[] timeStamp_days, today_split;
            // A non-empty database name switches to the myPrefs file of the passed context;
            // otherwise the application's preferences are used.
            preferences = dailyApplication.getSharedPreferences();
            if (dailyApplication.getDataBaseName_db().length() > 0)
                preferences = context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
            currentTimeStamp = sdf.format(date.getTime());
            boolean isLoadableCurrentDay, isLoadableDiff_Days = false;
            today_split = currentTimeStamp.split("\\.");
            // Today's day string and zero-based month are published as one-element arrays on
            // DailyApplication on every call.
            dailyApplication.item_day = new String[1];
            dailyApplication.item_month = new int[1];
            dailyApplication.item_day[0] = today_split[2];
            dailyApplication.item_month[0] = Integer.parseInt(today_split[1]) - 1; // February is 1
            // With no stored value, the default "|" splits to an empty array because split drops
            // trailing empty strings; that empty array selects the first-run branch.
            String[] timeStamp = Objects.requireNonNull(preferences.getString(TIMESTAMP_DAYS, "|")).split("\\|"); // get the date from preference
            if (timeStamp.length == 0) {
                start_day = preferences.getInt("start_day", 0);
                start_month = preferences.getInt("start_month", 0);
                start_year = preferences.getInt("start_year", 0);
                // A first run with no saved start date begins the count at 4 and stores it under
                // today's stamp; otherwise the diffDays already held by the instance is returned.
                if (start_day == 0) {
                    diffDays = 4;
                    saveData();
                }
            } else {
                // timeStamp[0] is the saved day and timeStamp[1] the count. On a later day the
                // count rises by only one per call, however many days have passed. With isShare it
                // is saved under today's stamp; without it the raised value is returned but not
                // stored.
                diffDays = Integer.parseInt(timeStamp[1]);
                if (!currentTimeStamp.equals(timeStamp[0]) && isShare) {
                    timeStamp_days = timeStamp[0].split("\\.");
                    isLoadableCurrentDay = isIncreaseDay(today_split, timeStamp_days);
                    if (isLoadableCurrentDay) {
                        diffDays++;
                        saveData();
                    }
                } else if (!currentTimeStamp.equals(timeStamp[0]) && !isShare) {
                    timeStamp_days = timeStamp[0].split("\\.");
                    isLoadableDiff_Days = isIncreaseDay(today_split, timeStamp_days);
                    if (isLoadableDiff_Days) {
                        diffDays++;
                    }
                }
            }
            return diffDays;
        } catch (Exception e) {
            Log.e(TAG, "Exception saveData: " + e);
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Compares the year, month and day fields as numbers and returns false only when today falls
     * before the stored day. A stored December against a January of the next year gives true, and
     * equal days also give true.
     */
    private boolean isIncreaseDay(String[] todayStamp_splitter, String[] timeStamp_splitter) {
        boolean isDaysIncrease = true;
        if (Integer.parseInt(todayStamp_splitter[0]) < Integer.parseInt(timeStamp_splitter[0])) {
            isDaysIncrease = false;
        } else if (Integer.parseInt(todayStamp_splitter[1]) < Integer.parseInt(timeStamp_splitter[1])) {
            isDaysIncrease = Integer.parseInt(todayStamp_splitter[0]) > Integer.parseInt(timeStamp_splitter[0]);
        } else if (Integer.parseInt(todayStamp_splitter[2]) < Integer.parseInt(timeStamp_splitter[2])) {
            isDaysIncrease = Integer.parseInt(todayStamp_splitter[0]) > Integer.parseInt(timeStamp_splitter[0])
                    || Integer.parseInt(todayStamp_splitter[1]) > Integer.parseInt(timeStamp_splitter[1]);
        }
        return isDaysIncrease;
    }

    /**
     * Saves today's timestamp together with the day count
     */
    private void saveData() {
        // Nothing is written until readSharePre has set preferences.
        if (preferences != null) {
            editor = preferences.edit();
            editor.putString(TIMESTAMP_DAYS, currentTimeStamp + "|" + diffDays);
            editor.apply();
        }
    }

    /**
     * @param name  : tag name
     * @param value : message name
     */
    private void printLog(String name, String value) {
        Log.d(TAG, name + ": " + value);
    }
    /**
     * get the calender object
     */
    private void calender() {
        // set it to today's calendar
        Calendar calendar = Calendar.getInstance();
        // Store value on calendar
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is why start_month adds one when it is first set.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }
}
