/*
 * Schedules one wake-up broadcast to PocketReceiver at the hour and minute stored in IxmeZoPrefs.
 * Every method builds the same PendingIntent (request code 0, explicit intent for PocketReceiver),
 * so they all act on a single alarm slot. ensureAlarm schedules only when no such PendingIntent
 * exists. scheduleNextAlarm cancels first and then targets today or tomorrow.
 * scheduleTomorrowAlarm always targets tomorrow.
 */
package hs.app.ixmezo.pocket;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.ixmezo.util.IxmeZoPrefs;

import java.util.Calendar;

public class PocketAlarmScheduler {

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent, so this does nothing when
     * no alarm has been registered.
     */
    private void cancelAlarm(Context context) {
        Intent intent = new Intent(context, PocketReceiver.class);
        PendingIntent existing = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (existing != null) {
            PendingIntent cancelIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, PocketReceiver.class), 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(cancelIntent);
            // Cancelling the PendingIntent as well as the alarm makes later FLAG_NO_CREATE
            // lookups, as in ensureAlarm, see no alarm.
            cancelIntent.cancel();
        }
    }

    public void ensureAlarm(Context context) {
        Intent intent = new Intent(context, PocketReceiver.class);
        // A non-null result means an equal PendingIntent is still live, so the existing alarm is
        // left alone.
        PendingIntent existing = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (existing == null) {
            scheduleNextAlarm(context);
        }
    }

    public void scheduleNextAlarm(Context context) {
        // Cancelling first also clears the PendingIntent, so the one created below is fresh.
        cancelAlarm(context);

        IxmeZoPrefs settings = new IxmeZoPrefs(context);

        Calendar today = Calendar.getInstance();

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DATE);

        Calendar alarmTime = Calendar.getInstance();

        alarmTime.set(Calendar.YEAR, year);
        alarmTime.set(Calendar.MONTH, month);
        alarmTime.set(Calendar.DATE, day);

        alarmTime.set(Calendar.HOUR_OF_DAY, settings.getPocketHour());
        alarmTime.set(Calendar.MINUTE, settings.getPocketMinute());
        alarmTime.set(Calendar.SECOND, 0);

        // If the chosen time has already passed today, the alarm moves to tomorrow. For example,
        // with a setting of 8:30, at 9:00 it fires tomorrow at 8:30, and at 7:00 it fires today.
        if (alarmTime.getTimeInMillis() < System.currentTimeMillis())
            alarmTime.add(Calendar.DAY_OF_MONTH, 1);

        long triggerAtMillis = alarmTime.getTimeInMillis();

        Intent intent = new Intent(context, PocketReceiver.class);

        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // From API 23 the exact-and-allow-while-idle call lets the alarm fire during Doze. From
        // API 19 plain set is inexact, so setExact is used. On older versions set is already
        // exact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }

    /**
     * This does not cancel first. Setting an alarm with an equal PendingIntent replaces any alarm
     * already registered for it.
     */
    public void scheduleTomorrowAlarm(Context context) {
        IxmeZoPrefs settings = new IxmeZoPrefs(context);

        Calendar today = Calendar.getInstance();

        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int day = today.get(Calendar.DATE);

        Calendar alarmTime = Calendar.getInstance();

        alarmTime.set(Calendar.YEAR, year);
        alarmTime.set(Calendar.MONTH, month);
        alarmTime.set(Calendar.DATE, day);

        alarmTime.set(Calendar.HOUR_OF_DAY, settings.getPocketHour());
        alarmTime.set(Calendar.MINUTE, settings.getPocketMinute());
        alarmTime.set(Calendar.SECOND, 0);
        // 무조건 내일 해당 시간으로 설정.
        alarmTime.add(Calendar.DAY_OF_MONTH, 1);

        // A setting of 8:30 called at 7:00 still gives tomorrow at 8:30, unlike scheduleNextAlarm.
        long triggerAtMillis = alarmTime.getTimeInMillis();

        Intent intent = new Intent(context, PocketReceiver.class);

        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, 0);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
