/*
 * Drives the main screen under Robolectric, opened the way IntroActivity opens it, after writing
 * rows and preferences straight into the database and settings. The tests check the totals and
 * titles its rows show, the panda message, which screen and extras each cell starts, balance
 * editing through the number pad, the period type popup, the two-press back exit and the restart
 * after a settings reset. Shared helpers seed entries, click views and read the texts shown.
 */
package hs.app.ixmezo;

import static hs.app.ixmezo.Screens.assertMoney;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.entry;
import static hs.app.ixmezo.Screens.inAWeekAcrossTwoMonths;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.list.HsListActivity;
import hs.app.ixmezo.setting.SettingActivity;

/** The main screen, reached from IntroActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Used for the database, the preferences and string lookups.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Captured once per test; the expected dates and days are read from it.
     */
    private final Calendar today = Calendar.getInstance();

    @Test
    public void bothRowsShowThePeriodTotalsAndThePandaFollowsTheSpending() {
        // The balance shown, 25,000, is 50,000 − 20,000 − 5,000, so the 10,000 of type 2 is not
        // part of it.
        entry(0, "기타", "50000", today);
        entry(1, "기타", "20000", today);
        entry(2, "기타", "10000", today);
        entry(3, "기타", "5000", today);
        MainActivity main = mainScreen();

        assertEquals("이달의 수입", text(main, R.id.mainMonthInTitleTextView));
        assertEquals("￦50,000", text(main, R.id.mainMonthInMoneyTextView));
        assertEquals("￦20,000", text(main, R.id.mainMonthOutMoneyTextView));
        assertEquals("￦5,000", text(main, R.id.mainMonthSavingMoneyTextView));
        assertEquals("￦25,000", text(main, R.id.mainMonthBalanceMoneyTextView));
        assertEquals("오늘의 잔액", text(main, R.id.mainDayBalanceTitleTextView));
        assertEquals("￦25,000", text(main, R.id.mainDayBalanceMoneyTextView));
        // 20,000 spent of 50,000 income is 40%: the third mood and its message.
        assertEquals(app.getString(R.string.panda3), text(main, R.id.mainPandaTextView));
        // Adding entries leaves the stored balance at zero.
        assertEquals("￦0", text(main, R.id.mainBalanceMoneyTextView));
    }

    @Test
    public void littleOfTheBudgetSpentGivesTheHappyMessage() {
        // With this PANDA row of 100,000, the 4,000 spent below is 4% of it, and that is expected
        // to give the message asserted.
        ContentValues budget = new ContentValues();
        budget.put("type", 100);
        budget.put("money", "100000");
        new DatabaseManager(app).insert("PANDA", budget);
        entry(1, "기타", "4000", today);
        assertEquals("최고예요! 행복해요!", text(mainScreen(), R.id.mainPandaTextView));
    }

    @Test
    public void theMonthsAllowanceSumCountsAWeekdayOnThePeriodsLastDay() {
        Calendar last = Calendar.getInstance();
        // The last day of the current month, e.g. the 30th in a 30-day month.
        last.set(Calendar.DATE, last.getActualMaximum(Calendar.DATE));
        ContentValues pocket = new ContentValues();
        pocket.put("name", "간식");
        // The weekday number of that last day times 100, e.g. a Friday (6) gives 600.
        pocket.put("repeat", last.get(Calendar.DAY_OF_WEEK) * 100);
        pocket.put("money", "12000");
        new DatabaseManager(app).insert("POCKET", pocket);

        MainActivity main = mainScreen();
        assertEquals("용돈(월)", text(main, R.id.mainIxmeZoTitleTextView));
        // That weekday falls on the last day, then every 7 days back to the 1st, which gives
        // ceil(last / 7) days: in a 31-day month (31 + 6) / 7 = 5, so 5 × 12,000 = 60,000.
        int paydays = (last.get(Calendar.DATE) + 6) / 7;
        assertEquals(AppUtils.formatCurrency(app, String.valueOf(paydays * 12000)), text(main, R.id.mainIxmeZoTextView));
    }

    @Test
    public void theWeeksAllowanceSumCountsAMonthlyDayInAWeekRunningIntoTheNextMonth() {
        ContentValues pocket = new ContentValues();
        pocket.put("name", "용돈");
        pocket.put("repeat", 3);
        pocket.put("money", "7000");
        new DatabaseManager(app).insert("POCKET", pocket);
        // Switches the allowance sum to the week, which the title "용돈(주)" confirms.
        new IxmeZoPrefs(app).setPocketSumFlag(1);

        // In a week running from the last day of one month into the next, the monthly allowance is
        // expected to be counted exactly once, as 7,000.
        inAWeekAcrossTwoMonths(() -> {
            MainActivity main = mainScreen();
            assertEquals("용돈(주)", text(main, R.id.mainIxmeZoTitleTextView));
            assertEquals("￦7,000", text(main, R.id.mainIxmeZoTextView));
        });
    }

    @Test
    public void aCellOpensTheListWithItsKindAndTheRowsPeriod() {
        MainActivity main = mainScreen();
        // The previous arrow steps the month row back one month before its spending cell is
        // clicked.
        click(main, R.id.mainMonthPreView, R.id.mainMonthOutView);

        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(HsListActivity.class.getName(), list.getComponent().getClassName());
        // Calendar.add clamps the day, e.g. March 31 minus one month is the last day of February,
        // and the DAY extra must match that.
        assertEquals(lastMonth.get(Calendar.YEAR), list.getIntExtra("YEAR", -1));
        assertEquals(lastMonth.get(Calendar.MONTH), list.getIntExtra("MONTH", -1));
        assertEquals(lastMonth.get(Calendar.DATE), list.getIntExtra("DAY", -1));
        assertEquals(1, list.getIntExtra("LIST_FLAG", -1));
        assertEquals(0, list.getIntExtra("CAL_FLAG", -1));

        // The day row was not stepped, so it still sends today.
        click(main, R.id.mainDayInView);
        list = shadowOf(main).getNextStartedActivity();
        assertEquals(today.get(Calendar.DATE), list.getIntExtra("DAY", -1));
        assertEquals(2, list.getIntExtra("LIST_FLAG", -1));
        assertEquals(2, list.getIntExtra("CAL_FLAG", -1));
    }

    @Test
    public void theBalanceChangesThroughTheNumberPadAndAConfirm() {
        MainActivity main = mainScreen();
        click(main, R.id.mainBalanceMoneyView);
        // C clears the pad, then 1, 2, 3 and 00 type 12300, and the check key opens the confirm
        // dialog.
        click(ShadowDialog.getLatestDialog(), R.id.dialogNumberCTextView, R.id.dialogNumber1TextView,
                R.id.dialogNumber2TextView, R.id.dialogNumber3TextView, R.id.dialogNumber00TextView,
                R.id.dialogNumberCheckTextView);

        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("잔액을 변경하시겠습니까?", message(confirm));
        click(confirm, R.id.HsDialogButton3);
        // compareTo ignores scale, so a stored value such as 12300.00 still matches.
        assertMoney("12300", new MoneyRepository(app).getBalance());
        assertEquals("￦12,300", text(main, R.id.mainBalanceMoneyTextView));
    }

    @Test
    public void theTypePopupTurnsARowIntoYearsThatTheArrowsStep() {
        entry(0, "기타", "1000", today);
        MainActivity main = mainScreen();
        // Choosing item 0 in the popup stores type 3 and turns the month row into a year row.
        click(main, R.id.mainMonthTypeTextView);
        shadowOf((Application) app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupMainTypeTextView0).performClick();

        assertEquals(3, new IxmeZoPrefs(app).getMainMonthType());
        assertEquals("연별", text(main, R.id.mainMonthTypeTextView));
        assertEquals("올해의 수입", text(main, R.id.mainMonthInTitleTextView));
        assertEquals("" + today.get(Calendar.YEAR), text(main, R.id.mainMonthDateTextView));
        assertEquals("￦1,000", text(main, R.id.mainMonthInMoneyTextView));
        // The only entry is in the current year, so the next year shows ￦0.
        click(main, R.id.mainMonthNextView);
        assertEquals("" + (today.get(Calendar.YEAR) + 1), text(main, R.id.mainMonthDateTextView));
        assertEquals("￦0", text(main, R.id.mainMonthInMoneyTextView));
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity main = mainScreen();
        // The first press only shows the toast; the second one finishes the screen.
        main.onBackPressed();
        assertEquals("뒤로 버튼을 한번 더 누르면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aResetResultStartsTheAppOver() {
        MainActivity main = mainScreen();
        click(main, R.id.mainSettingView);
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // A result of RESULT_OK with reset set makes the main screen start IntroActivity and
        // finish itself.
        shadowOf(main).receiveResult(setting, Activity.RESULT_OK, new Intent().putExtra("reset", true));
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
