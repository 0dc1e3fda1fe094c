/*
 * Schedules a repeating wake-up alarm whose broadcast comes back to this receiver, which starts
 * WeatherService with the warning action. The PendingIntent's request code encodes both the hour
 * and the repeat. Scheduling again with the same pair replaces the earlier alarm, and a different
 * pair adds a second one.
 */
package com.dallavan.weather.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallavan.weather.services.WeatherService;
import com.dallavan.weather.util.AppPrefs;

import java.util.Calendar;

/**
 * Fires the daily warning check. The alarm is identified by its hour and repeat interval, so
 * cancelling needs the same two values it was scheduled with.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, WeatherService.class);
        serviceIntent.setAction(WeatherService.ACTION_NOTIFY_WARNING);
        // The receiver only hands off; the check itself runs in the service.
        context.startService(serviceIntent);
    }

    /**
     * First fires at the next hourOfDay:00, then every warning_time_repeat hours. The hour is
     * stored as alarm_time_of_day so a later cancel can find this alarm.
     */
    public static void scheduleWarningAlarm(Context context, int hourOfDay) {
        AppPrefs prefs = AppPrefs.getInstance();
        // Falls back to 24 hours when no repeat was saved.
        int repeatHours = prefs.getInt(AppPrefs.PREF_WARNING_TIME_REPEAT, 24);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past today moves to tomorrow: at 09:30, hour 8 first fires at 08:00 the
        // next day, and hour 10 fires at 10:00 today.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                repeatHours * AlarmManager.INTERVAL_HOUR, createPendingIntent(context, hourOfDay, repeatHours));
        prefs.setInt(AppPrefs.PREF_ALARM_TIME_OF_DAY, hourOfDay);
    }

    public static void cancelWarningAlarm(Context context, int hourOfDay, int repeatHours) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createPendingIntent(context, hourOfDay, repeatHours));
    }

    private static PendingIntent createPendingIntent(Context context, int hourOfDay, int repeatHours) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The request code is hour * 100 + repeat, so 7 and 24 give 724; FLAG_UPDATE_CURRENT keeps
        // one PendingIntent per code.
        return PendingIntent.getBroadcast(context, hourOfDay * 100 + repeatHours, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
