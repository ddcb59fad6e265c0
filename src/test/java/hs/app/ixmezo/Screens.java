package hs.app.ixmezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;

/** The test classes' shared steps: starting the app, opening and driving screens, and test data. */
public final class Screens {
    /** The PIN screen's digit keys, 0 to 9. */
    public static final int[] PIN_KEYS = {R.id.password0TextView, R.id.password1TextView, R.id.password2TextView,
            R.id.password3TextView, R.id.password4TextView, R.id.password5TextView, R.id.password6TextView,
            R.id.password7TextView, R.id.password8TextView, R.id.password9TextView};

    /** Calendar.DAY_OF_WEEK to the name the repeat rows show. */
    public static final String[] WEEKDAYS = {"", "일요일", "월요일", "화요일", "수요일", "목요일", "금요일", "토요일"};

    private Screens() {
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Launches IntroActivity as the launcher does. */
    public static IntroActivity intro() {
        return Robolectric.buildActivity(IntroActivity.class).setup().get();
    }

    /** Launches IntroActivity and returns what it started. */
    public static Intent start() {
        return shadowOf(intro()).getNextStartedActivity();
    }

    /** The main screen as IntroActivity opens it. */
    public static MainActivity mainScreen() {
        return open(MainActivity.class, start());
    }

    public static <A extends Activity> A open(Class<A> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Checks that the screen started next is of that type and opens it. */
    public static <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Asserts that the child finished and hands its result code, without data, to the screen that started it. */
    public static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), null);
    }

    /** Hands the child's result code and data to the screen that started it. */
    public static void backWithResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void click(Activity screen, int... ids) {
        for (int id : ids)
            screen.findViewById(id).performClick();
        idle();
    }

    public static void click(Dialog dialog, int... ids) {
        for (int id : ids)
            dialog.findViewById(id).performClick();
        idle();
    }

    public static void click(View... views) {
        for (View view : views)
            view.performClick();
        idle();
    }

    /** Clicks buttons of the latest dialog. */
    public static void press(int... ids) {
        click(ShadowDialog.getLatestDialog(), ids);
    }

    /** Taps a row of a list as the user does. */
    public static void pick(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Taps a row of the list and then an item of the menu beside it. */
    public static void pickMenu(ListView list, int row, int item) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    /** Types the amount on the number pad opened by the money field and confirms it. */
    public static void enterMoney(Activity screen, int moneyId, int... keys) {
        click(screen, moneyId);
        Dialog pad = ShadowDialog.getLatestDialog();
        click(pad, R.id.dialogNumberCTextView);
        click(pad, keys);
        click(pad, R.id.dialogNumberCheckTextView);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String message(Dialog dialog) {
        return text(dialog, R.id.HsDialogMessageTextView);
    }

    /** The latest dialog's message. */
    public static String message() {
        return message(ShadowDialog.getLatestDialog());
    }

    /** The three texts of an item_pocket row, joined by "|". */
    public static String pocketRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.itemPocket1TextView) + "|" + text(row, R.id.itemPocket2TextView) + "|" + text(row, R.id.itemPocket3TextView);
    }

    public static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    /** An IN_OUT row on that day, with its date fields as the insert screen writes them; returns its id. */
    public static long entry(int type, String category, String money, Calendar day) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("money", money);
        values.put("year", day.get(Calendar.YEAR));
        values.put("month", day.get(Calendar.MONTH));
        values.put("day", day.get(Calendar.DATE));
        values.put("date", Integer.parseInt(AppUtils.formatDateDigits(day)));
        values.put("category", category);
        return new DatabaseManager(app()).insert("IN_OUT", values);
    }

    /** The first column of the query's first row as a number, for COUNT queries. */
    public static int count(String sql, String... args) {
        Cursor cursor = new DatabaseManager(app()).query(sql, args);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    /** The query's first column, row by row. */
    public static List<String> values(String sql) {
        Cursor cursor = new DatabaseManager(app()).query(sql, null);
        List<String> got = new ArrayList<>();
        while (cursor.moveToNext())
            got.add(cursor.getString(0));
        cursor.close();
        return got;
    }

    /** The memos of the IN_OUT rows, in the order the data layer lists them. */
    public static List<String> memos() {
        List<String> memos = new ArrayList<>();
        for (hs.app.ixmezo.model.AppSettings row : new MoneyDao(new DatabaseManager(app())).listInOut())
            memos.add(row.getPhone());
        return memos;
    }

    /** FileProvider keeps the roots it first read, an earlier test's storage folder; this test's are read anew. */
    public static void freshFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Grants the account and storage permissions and mounts the external storage. */
    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    public static void lastAutoBackupDaysAgo(int days) {
        IxmeZoPrefs prefs = new IxmeZoPrefs(app());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -days);
        prefs.setAutoBackupField(0, day.get(Calendar.YEAR));
        prefs.setAutoBackupField(1, day.get(Calendar.MONTH));
        prefs.setAutoBackupField(2, day.get(Calendar.DATE));
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    /** The one alarm set for that receiver, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                assertNull(found);
                found = alarm;
            }
        return found;
    }

    /**
     * Runs the steps on the 1st of the nearest month, with weeks starting the day before, so this
     * week runs from the last day of one month to the 6th of the next. The date moves through the
     * default time zone, which Calendar reads, and is put back afterwards.
     */
    public static void inAWeekAcrossTwoMonths(Runnable steps) {
        Calendar first = Calendar.getInstance();
        int days = 1 - first.get(Calendar.DATE) + (first.get(Calendar.DATE) > 15 ? first.getActualMaximum(Calendar.DATE) : 0);
        first.add(Calendar.DATE, days);
        new IxmeZoPrefs(app()).setStartWeekday((first.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(System.currentTimeMillis()) + days * 86400000, "shifted"));
        try {
            steps.run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The time in seconds that many days from today at hour:minute:00. */
    public static long at(int daysAhead, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, daysAhead);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        return time.getTimeInMillis() / 1000;
    }
}
