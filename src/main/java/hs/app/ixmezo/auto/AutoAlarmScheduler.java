package hs.app.ixmezo.auto;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.ixmezo.util.IxmeZoPrefs;

import java.util.Calendar;

/**
 * Sets the daily alarm that fires AutoReceiver at AUTO_HOUR:AUTO_MINUTE, the same way
 * PocketAlarmScheduler does for PocketReceiver: request code 0 and the same intent, so a new
 * alarm replaces the previous one.
 */
public class AutoAlarmScheduler {

    private void cancelAlarm(Context context) {
        Intent intent = new Intent(context, AutoReceiver.class);
        PendingIntent existing = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (existing != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(existing);
            existing.cancel();
        }
    }

    private void setAlarm(Context context, boolean tomorrow) {
        IxmeZoPrefs settings = new IxmeZoPrefs(context);

        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, settings.getAutoHour());
        alarmTime.set(Calendar.MINUTE, settings.getAutoMinute());
        alarmTime.set(Calendar.SECOND, 0);

        // A time already past today moves to tomorrow.
        if (tomorrow || alarmTime.getTimeInMillis() < System.currentTimeMillis())
            alarmTime.add(Calendar.DAY_OF_MONTH, 1);

        long triggerAtMillis = alarmTime.getTimeInMillis();

        Intent intent = new Intent(context, AutoReceiver.class);
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }

    /**
     * Schedules only when no alarm is set, so an alarm already set is left alone.
     */
    public void scheduleIfAbsent(Context context) {
        Intent intent = new Intent(context, AutoReceiver.class);
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null)
            scheduleToday(context);
    }

    /**
     * Replaces the alarm with today's run time, or tomorrow's when that time has passed.
     */
    public void scheduleToday(Context context) {
        cancelAlarm(context);
        setAlarm(context, false);
    }

    /**
     * Always uses tomorrow; AutoReceiver calls this after a run.
     */
    public void scheduleTomorrow(Context context) {
        setAlarm(context, true);
    }
}
