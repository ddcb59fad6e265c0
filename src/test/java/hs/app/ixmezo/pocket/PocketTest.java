/*
 * Drives the allowance screens and the payout alarm end to end under Robolectric. The tests seed
 * the POCKET table directly or through the add and edit screens, then check the list rows, the
 * month or week totals, the income rows booked in IN_OUT, the balance, the notification and the
 * re-armed alarm. Every screen is reached from the main screen, and the add and edit screens are
 * opened from the intents the list starts. The repeat column holds the schedule as these tests use
 * it: 0 is daily, a weekday number times 100 is weekly, and a plain day number is monthly.
 */
package hs.app.ixmezo.pocket;

import static hs.app.ixmezo.Screens.WEEKDAYS;
import static hs.app.ixmezo.Screens.alarm;
import static hs.app.ixmezo.Screens.alarms;
import static hs.app.ixmezo.Screens.at;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.count;
import static hs.app.ixmezo.Screens.enterMoney;
import static hs.app.ixmezo.Screens.idle;
import static hs.app.ixmezo.Screens.inAWeekAcrossTwoMonths;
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
import android.widget.EditText;
import android.widget.ListView;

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
import hs.app.ixmezo.db.MoneyRepository;

/** The allowance screens, reached from the main screen, and the daily payout. */
@RunWith(RobolectricTestRunner.class)
public class PocketTest {
    /**
     * The application context shared by the preferences, the database and the currency formatting
     * below.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final IxmeZoPrefs prefs = new IxmeZoPrefs(app);
    private final DatabaseManager db = new DatabaseManager(app);
    /**
     * Read once per test instance; the expected dates and counts below all derive from this
     * instant.
     */
    private final Calendar today = Calendar.getInstance();

    /**
     * Inserts an allowance row straight into POCKET, bypassing the add screen; the amount is
     * stored as text.
     */
    private void pocket(String name, int repeat, String money) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("repeat", repeat);
        values.put("money", money);
        db.insert("POCKET", values);
    }

    /**
     * Opens the allowance list the way a user does: a click on the main screen starts
     * PocketActivity, and that started screen is returned.
     */
    private PocketActivity pocketScreen() {
        MainActivity main = mainScreen();
        click(main, R.id.mainIxmeZoView);
        return next(main, PocketActivity.class);
    }

    /**
     * Formats with the app's own currency formatter, so the expected total is the same string the
     * total view shows, e.g. for 46000.
     */
    private String won(long amount) {
        return AppUtils.formatCurrency(app, String.valueOf(amount));
    }

    @Test
    public void theListShowsEachAllowanceAndSumsItsPaydaysInTheWeekOrTheMonth() {
        // The weekday of the month's last day, so that day has to be counted too.
        Calendar last = Calendar.getInstance();
        // Moves to the last day of the current month, so its weekday falls on that day and on
        // every seventh day before it.
        last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
        int weekday = last.get(Calendar.DAY_OF_WEEK);
        // Counts how often that weekday occurs in the month: a 31-day month has days 31, 24, 17,
        // 10 and 3, giving (31 + 6) / 7 = 5, and a 28-day month gives (28 + 6) / 7 = 4.
        int paydays = (last.get(Calendar.DATE) + 6) / 7;
        pocket("용돈", 0, "1000");
        // A weekly allowance is stored as weekday times 100, e.g. 300 for Calendar.TUESDAY.
        pocket("간식", weekday * 100, "3000");
        PocketActivity screen = pocketScreen();

        ListView list = screen.findViewById(R.id.pocketListView);
        assertEquals(2, list.getAdapter().getCount());
        // The weekly row comes first; pocketRow gives name, schedule and amount joined by bars.
        assertEquals("간식|" + WEEKDAYS[weekday] + "|￦3,000", pocketRow(list, 0));
        assertEquals("용돈|매일|￦1,000", pocketRow(list, 1));
        // Default month total: every day pays 1000 and each of the weekday's dates pays 3000, so a
        // 31-day month gives 31000 + 15000 = 46000.
        assertEquals(won(last.get(Calendar.DATE) * 1000L + paydays * 3000L), text(screen, R.id.pocketTotalTextView));

        // Switching to the week view stores flag 1 in the preferences and sets RESULT_OK on the
        // screen.
        click(screen, R.id.pocketWeekdayView);
        assertEquals(1, prefs.getPocketSumFlag());
        // A week holds seven daily payouts and one weekly one: 7 × 1000 + 3000 = 10,000.
        assertEquals("￦10,000", text(screen, R.id.pocketTotalTextView));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void theWeekSumCountsTheMonthlyDaysOfAWeekRunningIntoTheNextMonth() {
        // Two monthly allowances, paid on the 3rd and on the 10th.
        pocket("용돈", 3, "7000");
        pocket("월급", 10, "5000");
        inAWeekAcrossTwoMonths(() -> {
            PocketActivity screen = pocketScreen();
            click(screen, R.id.pocketWeekdayView);
            // Only the single 7000 payout fits this sum, so within that week the 3rd of the month
            // is counted and the 10th is not.
            assertEquals("￦7,000", text(screen, R.id.pocketTotalTextView));
        });
    }

    @Test
    public void addingADailyAndAMonthlyAllowanceBooksThePayoutsAlreadyDueAsIncome() {
        // A payout time of 00:00 means each day of the month up to and including today has already
        // reached its payout time.
        prefs.setPocketHour(0);
        prefs.setPocketMinute(0);
        PocketActivity list = pocketScreen();
        int day = today.get(Calendar.DATE);

        click(list, R.id.pocketFab);
        // peek leaves the intent queued, so next() can still open the add screen, and the same
        // intent is handed back as a result later.
        Intent adding = shadowOf(list).peekNextStartedActivity();
        PocketInsertActivity add = next(list, PocketInsertActivity.class);
        ((EditText) add.findViewById(R.id.pocketInsertNameEditText)).setText("용돈");
        click(add, R.id.pocketInsertRepeatTextView);
        // The first entry of the repeat picker is the daily schedule.
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 0);
        assertEquals("매일", text(add, R.id.pocketInsertRepeatTextView));
        // Keys 1, 0, 0, 0 on the number pad enter 1000.
        enterMoney(add, R.id.pocketInsertMoneyTextView, R.id.dialogNumber1TextView, R.id.dialogNumber0TextView,
                R.id.dialogNumber0TextView, R.id.dialogNumber0TextView);
        click(add, R.id.pocketInsertSaveTextView);
        // From the 1st at 00:00 every day up to today is due.
        Dialog done = ShadowDialog.getLatestDialog();
        // The day of the month is the count of daily payouts since the 1st, e.g. 12 entries on the
        // 12th.
        assertEquals("입력에 성공하였습니다. 그리고 용돈이 " + day + "건 입력 되었습니다.", message(done));
        click(done, R.id.HsDialogButton3);
        assertTrue(add.isFinishing());
        // Each due payout is booked as income (type 0) with category and memo equal to the
        // allowance name, tied to pocket id 1.
        assertEquals(day, count("SELECT COUNT(*) FROM IN_OUT WHERE type = 0 AND category = '용돈' AND memo = '용돈' AND money = '1000' AND pocketid = 1"));
        // Distinct days equal the row count, so no day is booked twice.
        assertEquals(day, count("SELECT COUNT(DISTINCT day) FROM IN_OUT WHERE month = ? AND pocketid = 1", "" + today.get(Calendar.MONTH)));

        // The new screen's default schedule is the 1st of each month: this month's is due.
        click(list, R.id.pocketFab);
        add = next(list, PocketInsertActivity.class);
        ((EditText) add.findViewById(R.id.pocketInsertNameEditText)).setText("월급");
        enterMoney(add, R.id.pocketInsertMoneyTextView, R.id.dialogNumber5TextView, R.id.dialogNumber0TextView,
                R.id.dialogNumber0TextView, R.id.dialogNumber0TextView);
        click(add, R.id.pocketInsertSaveTextView);
        assertEquals("입력에 성공하였습니다. 그리고 용돈이 1건 입력 되었습니다.", message(ShadowDialog.getLatestDialog()));
        // For the monthly allowance only the 1st's payout is due, booked once on day 1 under
        // pocket id 2.
        assertEquals(1, count("SELECT COUNT(*) FROM IN_OUT WHERE day = 1 AND money = '5000' AND memo = '월급' AND pocketid = 2"));
        // The balance sums both: on the 12th, 12 × 1000 + 5000 = 17000.
        assertEquals(new BigDecimal(day * 1000 + 5000), new MoneyRepository(app).getBalance());

        // Returning RESULT_OK for the original add intent makes the list reload and show both
        // allowances.
        shadowOf(list).receiveResult(adding, Activity.RESULT_OK, null);
        assertEquals(2, ((ListView) list.findViewById(R.id.pocketListView)).getAdapter().getCount());
        // Month total: 1000 for each day of the month plus the single 5000 monthly payout.
        assertEquals(won(today.getActualMaximum(Calendar.DATE) * 1000L + 5000), text(list, R.id.pocketTotalTextView));
    }

    @Test
    public void aNewPayoutTimeIsSavedShownAndReArmsTheAlarm() {
        prefs.setPocketHour(9);
        prefs.setPocketMinute(30);
        PocketActivity screen = pocketScreen();
        // 9:30 is shown in twelve-hour form with its morning marker.
        assertEquals("오전 09:30", text(screen, R.id.pocketTimeTextView));

        click(screen, R.id.pocketTimeTextView);
        // Toggling AM/PM in the time dialog and confirming turns 09:30 into 21:30 and keeps the
        // minutes.
        click(ShadowDialog.getLatestDialog(), R.id.dialogTimeAmPmTextView, R.id.dialogTimeCheckTextView);
        assertEquals(21, prefs.getPocketHour());
        assertEquals(30, prefs.getPocketMinute());
        assertEquals("오후 09:30", text(screen, R.id.pocketTimeTextView));
        assertEquals("용돈 입력시간이 변경되었습니다.", ShadowToast.getTextOfLatestToast());
        // at() works in seconds; if 21:30 has already passed today, the alarm is expected for
        // tomorrow instead.
        long tonight = at(0, 21, 30);
        assertEquals(tonight * 1000 > System.currentTimeMillis() ? tonight : at(1, 21, 30), alarm(PocketReceiver.class).triggerAtTime / 1000);
    }

    @Test
    public void anAllowanceIsEditedAndDeletedFromItsRow() {
        // Repeat 15 is a monthly allowance on the 15th.
        pocket("용돈", 15, "5000");
        PocketActivity list = pocketScreen();
        ListView rows = list.findViewById(R.id.pocketListView);
        assertEquals("용돈|15일|￦5,000", pocketRow(rows, 0));

        pick(rows, 0);
        // get, unlike peek, takes the edit intent off the queue; it is then reused to open the
        // update screen twice.
        Intent edit = shadowOf(list).getNextStartedActivity();
        PocketUpdateActivity update = open(PocketUpdateActivity.class, edit);
        assertEquals("용돈 수정", text(update, R.id.pocketInsertTitleTextView));
        assertEquals("용돈", ((EditText) update.findViewById(R.id.pocketInsertNameEditText)).getText().toString());
        assertEquals("매월 15일", text(update, R.id.pocketInsertRepeatTextView));
        assertEquals("￦5,000", text(update, R.id.pocketInsertMoneyTextView));

        ((EditText) update.findViewById(R.id.pocketInsertNameEditText)).setText("간식");
        click(update, R.id.pocketInsertRepeatTextView);
        // The third picker entry stores 200, weekday 2 times 100, in place of the monthly value.
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 2);
        click(update, R.id.pocketInsertSaveTextView);
        assertEquals("입력에 수정하였습니다.", message(ShadowDialog.getLatestDialog()));
        assertEquals(1, count("SELECT COUNT(*) FROM POCKET WHERE name = '간식' AND repeat = 200 AND money = '5000'"));

        // A fresh update screen opened from the same intent does the delete, not the one that
        // saved.
        update = open(PocketUpdateActivity.class, edit);
        click(update, R.id.pocketInsertDeleteTextView);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("정말 삭제하시겠습니까?", message(ask));
        // Confirming removes the only POCKET row and ends the screen with RESULT_OK so the list
        // can reload.
        click(ask, R.id.HsDialogButton3);
        assertEquals(0, count("SELECT COUNT(*) FROM POCKET"));
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
    }

    @Test
    public void thePayoutBooksEachAllowanceDueTodayOnceNotifiesAndSetsTomorrowsAlarm() {
        // DAY_OF_WEEK runs from 1 to 7, and % 7 + 1 gives tomorrow's weekday, e.g. 7 (Saturday)
        // becomes 1 (Sunday), so the weekly allowance is never due today.
        int otherWeekday = today.get(Calendar.DAY_OF_WEEK) % 7 + 1;
        pocket("용돈", 0, "1000");
        // A monthly allowance on today's date is due today.
        pocket("월급", today.get(Calendar.DATE), "5000");
        pocket("간식", otherWeekday * 100, "3000");
        // With 23:59 as the payout time, the next alarm is expected tomorrow at the same minute.
        prefs.setPocketHour(23);
        prefs.setPocketMinute(59);
        mainScreen();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Firing the alarm twice checks that a second run on the same day books nothing more and
        // posts no second notification.
        for (int run = 0; run < 2; run++) {
            alarms().fireAlarm(alarm(PocketReceiver.class));
            idle();

            assertEquals(2, count("SELECT COUNT(*) FROM IN_OUT WHERE type = 0 AND category = '용돈' AND date = ?",
                    AppUtils.formatDateDigits(today)));
            // Due today are the daily 1000 and the monthly 5000, 6000 in all.
            assertEquals(new BigDecimal(6000), new MoneyRepository(app).getBalance());
            List<Notification> posted = shadowOf(manager).getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals(app.getString(R.string.pocketChannelId), posted.get(0).getChannelId());
            assertEquals(" 용돈이 총 2 건 ￦6,000 입력 되었습니다.",
                    posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // Tapping the notification opens IntroActivity.
            assertEquals(IntroActivity.class.getName(),
                    shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
            // After each run the alarm is set for 23:59 tomorrow.
            assertEquals(at(1, 23, 59), alarm(PocketReceiver.class).triggerAtTime / 1000);
        }
    }
}
