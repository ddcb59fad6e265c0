/*
 * Robolectric tests for the recurring-entry screens and the daily run. Rows are written straight
 * into the AUTO table, and the list screen is reached through the main screen and settings. The
 * tests check the per-tab lists and monthly projections, changing the run time, adding an entry
 * whose start month is past, the alarm-driven run, and editing or deleting an entry. In these rows
 * type 0 is income, 1 is expense and 2 is saving. Repeat 0 shows as daily, a day number as that
 * day of each month, and a weekday times 100 as that weekday.
 */
package hs.app.ixmezo.auto;

import static hs.app.ixmezo.Screens.WEEKDAYS;
import static hs.app.ixmezo.Screens.alarm;
import static hs.app.ixmezo.Screens.alarms;
import static hs.app.ixmezo.Screens.at;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.count;
import static hs.app.ixmezo.Screens.enterMoney;
import static hs.app.ixmezo.Screens.idle;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.next;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.pick;
import static hs.app.ixmezo.Screens.pocketRow;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.IntroActivity;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.setting.SettingActivity;

/** The recurring entry screens, reached from the settings, and the daily run. */
@RunWith(RobolectricTestRunner.class)
public class AutoTest {
    /**
     * All helpers share the application context, so rows written through db are the ones the
     * screens and receiver read; today is taken once when the test object is built.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final IxmeZoPrefs prefs = new IxmeZoPrefs(app);
    private final DatabaseManager db = new DatabaseManager(app);
    private final Calendar today = Calendar.getInstance();

    /**
     * Writes the row without going through a screen; the first row a test inserts is the one later
     * matched as autoid 1.
     */
    private void auto(int type, int repeat, String category, String memo, String money) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("repeat", repeat);
        values.put("category", category);
        values.put("memo", memo);
        values.put("money", money);
        db.insert("AUTO", values);
    }

    /**
     * Follows the user's path: main screen, settings button, then the recurring-entry row.
     */
    private AutoActivity autoScreen() {
        MainActivity main = mainScreen();
        click(main, R.id.mainSettingView);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.settingAutoView);
        return next(settings, AutoActivity.class);
    }

    @Test
    public void eachTabListsItsEntriesAndProjectsTheMonthsTotal() {
        // The weekday of the month's last day, so that day has to be counted too.
        Calendar last = Calendar.getInstance();
        last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
        int weekday = last.get(Calendar.DAY_OF_WEEK);
        // Counts how often the last day's weekday occurs in the month as (days + 6) / 7: with 30
        // days the last day's weekday falls on the 2nd, 9th, 16th, 23rd and 30th, and 36 / 7 gives
        // 5.
        int runs = (last.get(Calendar.DATE) + 6) / 7;
        auto(1, 0, "식비", "점심", "1000");
        // Calendar.DAY_OF_WEEK runs 1 to 7, so this repeat is 100 to 700 and shows as that
        // weekday's name.
        auto(1, weekday * 100, "교통비", "버스", "3000");
        auto(1, 15, "통신비", "전화", "5000");
        auto(0, 25, "급여", "월급", "200000");
        AutoActivity screen = autoScreen();

        ListView list = screen.findViewById(R.id.autoListView);
        assertEquals("지출 반복 합계", text(screen, R.id.autoTypeTitleTextView));
        // The expense tab opens first and lists only the three expense rows; the income row waits
        // for the other tab.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("통신비|15일|￦5,000", pocketRow(list, 0));
        assertEquals("교통비|" + WEEKDAYS[weekday] + "|￦3,000", pocketRow(list, 1));
        assertEquals("식비|매일|￦1,000", pocketRow(list, 2));
        // The projection is the daily amount times the days in the month, plus the weekly amount
        // times its runs, plus the monthly amount once: a 31-day month whose last weekday occurs 5
        // times gives 31000 + 15000 + 5000 = 51000.
        assertEquals(AppUtils.formatCurrency(app, "" + (last.get(Calendar.DATE) * 1000 + runs * 3000 + 5000)),
                text(screen, R.id.autoTotalTextView));

        click(screen, R.id.autoInView);
        assertTrue(((RadioButton) screen.findViewById(R.id.autoInRadioButton)).isChecked());
        assertEquals("수입 반복 합계", text(screen, R.id.autoTypeTitleTextView));
        assertEquals("급여|25일|￦200,000", pocketRow(list, 0));
        assertEquals("￦200,000", text(screen, R.id.autoTotalTextView));
    }

    @Test
    public void aNewRunTimeIsSavedShownAndReArmsTheAlarm() {
        prefs.setAutoHour(9);
        prefs.setAutoMinute(30);
        AutoActivity screen = autoScreen();
        assertEquals("오전 09:30", text(screen, R.id.autoTimeTextView));

        click(screen, R.id.autoTimeTextView);
        // Tapping the AM/PM toggle and confirming turns 9:30 into 21:30, which is saved, shown and
        // followed by a toast.
        click(ShadowDialog.getLatestDialog(), R.id.dialogTimeAmPmTextView, R.id.dialogTimeCheckTextView);
        assertEquals(21, prefs.getAutoHour());
        assertEquals("오후 09:30", text(screen, R.id.autoTimeTextView));
        assertEquals("반복 입력시간이 변경되었습니다.", ShadowToast.getTextOfLatestToast());
        long tonight = at(0, 21, 30);
        // at gives seconds, as the multiplication by 1000 against the millisecond clock shows; the
        // alarm is tonight's 21:30 if that is still ahead, otherwise tomorrow's.
        assertEquals(tonight * 1000 > System.currentTimeMillis() ? tonight : at(1, 21, 30), alarm(AutoReceiver.class).triggerAtTime / 1000);
    }

    @Test
    public void aMonthlyEntryStartedTwoMonthsBackBooksItsThreeRunsAndMovesTheBalance() {
        prefs.setAutoHour(0);
        prefs.setAutoMinute(0);
        AutoActivity list = autoScreen();
        click(list, R.id.autoFab);
        // peek leaves the intent queued for next(), and the same intent is later passed to
        // receiveResult as the request that returned.
        Intent adding = shadowOf(list).peekNextStartedActivity();
        assertEquals(1, adding.getIntExtra("TYPE", -1));
        AutoInsertActivity add = next(list, AutoInsertActivity.class);
        String category = new MoneyDao(db).listCategoriesByType(1).get(0).getName();
        assertEquals(category, text(add, R.id.autoInsertCategoryTextView));

        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, -2);
        click(add, R.id.autoInsertStartDateTextView);
        Dialog months = ShadowDialog.getLatestDialog();
        // When two months back falls in last year (a January or February run), the month dialog
        // has to step back a year before a month is tapped.
        if (start.get(Calendar.YEAR) < today.get(Calendar.YEAR)) click(months, R.id.dialogMonthPreView);
        // Calendar.MONTH is 0-based, so it indexes the twelve month cells directly.
        click(months, new int[]{R.id.dialogMonth1TextView, R.id.dialogMonth2TextView, R.id.dialogMonth3TextView,
                R.id.dialogMonth4TextView, R.id.dialogMonth5TextView, R.id.dialogMonth6TextView, R.id.dialogMonth7TextView,
                R.id.dialogMonth8TextView, R.id.dialogMonth9TextView, R.id.dialogMonth10TextView,
                R.id.dialogMonth11TextView, R.id.dialogMonth12TextView}[start.get(Calendar.MONTH)]);
        assertEquals(AppUtils.formatYearMonth(start), text(add, R.id.autoInsertStartDateTextView));
        ((EditText) add.findViewById(R.id.autoInsertMemoEditText)).setText("월세");
        enterMoney(add, R.id.autoInsertMoneyTextView, R.id.dialogNumber5TextView, R.id.dialogNumber0TextView, R.id.dialogNumber0TextView,
                R.id.dialogNumber0TextView);
        click(add, R.id.autoInsertSaveTextView);

        // The default schedule is the 1st: the start month, the next and this one are due.
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals("저장에 성공 하였습니다. 그리고 지난 고정지출이 3건 입력 되었습니다.", message(done));
        // The stored row has repeat 1, the default first-of-month schedule, alongside the entered
        // amount and memo.
        assertEquals(1, count("SELECT COUNT(*) FROM AUTO WHERE type = 1 AND repeat = 1 AND money = '5000' AND memo = '월세'"));
        // Each pass checks one booking on day 1 and then moves start a month ahead, covering the
        // start month, the next and the current one; the month column holds the 0-based
        // Calendar.MONTH.
        for (int i = 0; i < 3; i++, start.add(Calendar.MONTH, 1))
            assertEquals(1, count("SELECT COUNT(*) FROM IN_OUT WHERE type = 1 AND autoid = 1 AND money = '5000' AND memo = '월세'"
                    + " AND category = ? AND year = ? AND month = ? AND day = 1", category,
                    "" + start.get(Calendar.YEAR), "" + start.get(Calendar.MONTH)));
        // Three expense runs of 5000 with nothing else booked leave the balance at -15000.
        assertEquals(new BigDecimal(-15000), new MoneyRepository(app).getBalance());

        click(done, R.id.HsDialogButton3);
        assertTrue(add.isFinishing());
        shadowOf(list).receiveResult(adding, Activity.RESULT_OK, null);
        // After the add screen returns RESULT_OK, the list shows 5000, since a monthly entry runs
        // once in the current month.
        assertEquals("￦5,000", text(list, R.id.autoTotalTextView));
    }

    @Test
    public void theDailyRunBooksEachEntryDueOnceMovesBalanceAndSavingAndNotifies() {
        // The expense entry is set to a day other than today, so the run must skip it.
        int otherDay = today.get(Calendar.DATE) == 1 ? 2 : 1;
        auto(0, 0, "용돈", "하루", "1000");
        auto(2, 0, "적금", "저축", "2000");
        auto(1, otherDay, "식비", "다른 날", "500");
        mainScreen();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The alarm fires twice with the same checks, so a second run on the same day must not
        // book the entries again.
        for (int run = 0; run < 2; run++) {
            alarms().fireAlarm(alarm(AutoReceiver.class));
            idle();

            assertEquals(1, count("SELECT COUNT(*) FROM IN_OUT WHERE type = 0 AND autoid = 1 AND money = '1000' AND date = ?",
                    AppUtils.formatDateDigits(today)));
            assertEquals(1, count("SELECT COUNT(*) FROM IN_OUT WHERE type = 2 AND autoid = 2 AND category = '적금'"));
            // Only the daily income and daily saving are booked; the expense on another day is
            // not.
            assertEquals(2, count("SELECT COUNT(*) FROM IN_OUT"));
            MoneyRepository money = new MoneyRepository(app);
            // Saving is taken out of the balance: 1000 income minus 2000 saving gives -1000, while
            // the saving total grows by 2000.
            assertEquals(new BigDecimal(-1000), money.getBalance());
            assertEquals(new BigDecimal(2000), money.getSavingMoney());
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            // One notification stays posted after each firing, and its text still counts the two
            // bookings.
            assertEquals(1, posted.size());
            assertEquals(" 반복입력이 총 2 건 입력 되었습니다.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(IntroActivity.class.getName(),
                    shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
            // Each run re-arms the alarm for tomorrow at the stored hour and minute.
            assertEquals(at(1, prefs.getAutoHour(), prefs.getAutoMinute()), alarm(AutoReceiver.class).triggerAtTime / 1000);
        }
    }

    @Test
    public void anEntryIsEditedAndDeletedFromItsRow() {
        auto(1, 15, "식비", "점심", "5000");
        AutoActivity list = autoScreen();
        pick(list.findViewById(R.id.autoListView), 0);
        Intent edit = shadowOf(list).getNextStartedActivity();
        AutoUpdateActivity update = open(AutoUpdateActivity.class, edit);
        assertEquals("반복 수정", text(update, R.id.autoInsertTitleTextView));
        // The edit screen hides the start-month row that the add screen uses.
        assertEquals(View.GONE, update.findViewById(R.id.autoInsertStartDateView).getVisibility());
        assertTrue(((RadioButton) update.findViewById(R.id.autoInsertOutRadioButton)).isChecked());
        assertEquals("매월 15일", text(update, R.id.autoInsertRepeatTextView));
        assertEquals("식비", text(update, R.id.autoInsertCategoryTextView));
        assertEquals("￦5,000", text(update, R.id.autoInsertMoneyTextView));
        assertEquals("점심", ((EditText) update.findViewById(R.id.autoInsertMemoEditText)).getText().toString());

        // Switching the entry to income replaces its category with the first income category.
        click(update, R.id.autoInsertInView);
        String category = new MoneyDao(db).listCategoriesByType(0).get(0).getName();
        assertEquals(category, text(update, R.id.autoInsertCategoryTextView));
        click(update, R.id.autoInsertRepeatTextView);
        // The first option in the repeat dialog sets repeat 0, which the stored row then shows.
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 0);
        ((EditText) update.findViewById(R.id.autoInsertMemoEditText)).setText("용돈");
        click(update, R.id.autoInsertSaveTextView);
        assertEquals("입력에 수정하였습니다.", message(ShadowDialog.getLatestDialog()));
        assertEquals(1, count("SELECT COUNT(*) FROM AUTO WHERE type = 0 AND repeat = 0 AND money = '5000' AND memo = '용돈' AND category = ?", category));

        // The edit screen is opened again from the same intent to test the delete path.
        update = open(AutoUpdateActivity.class, edit);
        click(update, R.id.autoInsertDeleteTextView);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("정말 삭제하시겠습니까?", message(ask));
        click(ask, R.id.HsDialogButton3);
        assertEquals(0, count("SELECT COUNT(*) FROM AUTO"));
        assertTrue(update.isFinishing());
        // Deleting finishes with RESULT_OK, the result the list screen acts on when the add screen
        // returns.
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
    }
}
