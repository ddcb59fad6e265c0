/*
 * Robolectric tests for AutoAlarmScheduler and the rescheduling done by AutoReceiver. Each test
 * stores a run time relative to the current clock in IxmeZoPrefs, calls a schedule method, and
 * reads back the one alarm in the shadow AlarmManager. Times are compared in whole minutes, so the
 * seconds between the test's clock read and the scheduler's own do not matter.
 */
package hs.app.ixmezo.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

import app.ixmezo.util.IxmeZoPrefs;

@RunWith(RobolectricTestRunner.class)
public class AutoAlarmSchedulerTest {

    /**
     * One day in minutes, added wherever the expected alarm is the next day's run.
     */
    private static final long DAY_MINUTES = 24 * 60;

    private final Context context = RuntimeEnvironment.getApplication();

    /** Saves the run time (AUTO_HOUR/AUTO_MINUTE) as now moved by the given hours; returns it in minutes. */
    private long setRunTime(int hours) {
        // Only the hour and minute are stored, but the returned count is that of the moved
        // instant: at 10:20, hours -1 stores 9:20 and returns today's 9:20 in minutes.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        prefs.setAutoHour(time.get(Calendar.HOUR_OF_DAY));
        prefs.setAutoMinute(time.get(Calendar.MINUTE));
        // Integer division by 60000 drops seconds and milliseconds, matching how onlyAlarmMinutes
        // reads the trigger time.
        return time.getTimeInMillis() / 60000;
    }

    /** The one alarm set, checked to wake the device for AutoReceiver; its time in minutes. */
    private long onlyAlarmMinutes() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // Exactly one alarm must exist, so a second schedule call has to replace the earlier alarm
        // rather than add another.
        assertEquals(1, alarms.size());
        ScheduledAlarm alarm = alarms.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AutoReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        return alarm.triggerAtTime / 60000;
    }

    @Test
    public void scheduleTodayArmsAutoReceiverAtTheRunTimeLaterToday() {
        long runTime = setRunTime(1);
        new AutoAlarmScheduler().scheduleToday(context);
        assertEquals(runTime, onlyAlarmMinutes());
    }

    @Test
    public void aChangedRunTimeAlreadyPastReplacesTheAlarmWithTomorrows() {
        setRunTime(1);
        new AutoAlarmScheduler().scheduleToday(context);
        // The run time moves to an hour ago after today's alarm was armed, so the second call must
        // replace it with tomorrow's time.
        long runTime = setRunTime(-1);
        new AutoAlarmScheduler().scheduleToday(context);
        assertEquals(runTime + DAY_MINUTES, onlyAlarmMinutes());
    }

    @Test
    public void theDailyRunSetsTomorrowsAlarmEvenBeforeTodaysTime() {
        long runTime = setRunTime(1);
        // A delivery to the receiver arms tomorrow's run even though today's run time is still an
        // hour ahead.
        new AutoReceiver().onReceive(context, new Intent(context, AutoReceiver.class));
        assertEquals(runTime + DAY_MINUTES, onlyAlarmMinutes());
    }

    @Test
    public void scheduleIfAbsentArmsWhenNothingIsSetAndLeavesASetAlarm() {
        long runTime = setRunTime(1);
        new AutoAlarmScheduler().scheduleIfAbsent(context);
        assertEquals(runTime, onlyAlarmMinutes());

        // After scheduleTomorrow, scheduleIfAbsent leaves the existing alarm alone, which the
        // next-day expectation shows.
        new AutoAlarmScheduler().scheduleTomorrow(context);
        new AutoAlarmScheduler().scheduleIfAbsent(context);
        assertEquals(runTime + DAY_MINUTES, onlyAlarmMinutes());
    }
}
