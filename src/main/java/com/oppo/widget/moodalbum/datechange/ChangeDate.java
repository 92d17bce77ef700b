/*
 * Schedules a one-shot broadcast of ACTION_DAY_CHANGED at the next local midnight, and cancels it.
 * A single lazily built instance holds the PendingIntent; cancelDayChangeAlarm builds the same one
 * when this instance has set none, so it also reaches an alarm set before the process restarted.
 */
package com.oppo.widget.moodalbum.datechange;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.Calendar;

public class ChangeDate {

    private static final String TAG = "ChangeDate";
    private static final boolean DEBUG = false;
    public static final String OPPO_CALENDAR_DATE_CHANGED_ACTION = "android.intent.action.OPPO_CALENDAR_DATE_CHANGED_ACTION";
    public static final String ACTION_DAY_CHANGED = "com.oppo.launcher.action.DAY_CHANGED";

    private PendingIntent mSender = null;

    private static ChangeDate sInstance;

    public static ChangeDate getInstance() {
        if (sInstance == null) {
            sInstance = new ChangeDate();
        }
        return sInstance;
    }

    public void setDayChangeAlarm(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(OPPO_CALENDAR_DATE_CHANGED_ACTION);
        filter.addAction(ACTION_DAY_CHANGED);
        Intent intent = new Intent(ACTION_DAY_CHANGED);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // setting again replaces the pending alarm instead of adding a second one.
        mSender = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // Fire at the next midnight
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // Moving one day ahead and then zeroing every time field gives the coming midnight: called
        // at 23:10, the alarm is due at 00:00, fifty minutes later.
        c.add(Calendar.DAY_OF_YEAR, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        try{
            long triggerAtTime = c.getTimeInMillis();
            // RTC does not wake the device; the alarm fires once, and the widget's receiver sets
            // it again for the following midnight at each day change.
            am.set(AlarmManager.RTC, triggerAtTime, mSender);
        }catch(IllegalArgumentException e){
            Log.e(TAG,"setDayChangeAlarm " + e);
        }
    }

    public void cancelDayChangeAlarm(Context context) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        if (mSender == null) {
            mSender = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_DAY_CHANGED),
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        am.cancel(mSender);
    }
}
