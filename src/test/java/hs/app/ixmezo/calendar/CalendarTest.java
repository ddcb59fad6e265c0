/*
 * Robolectric tests for the month and year calendar screens opened from the main screen. Entries
 * and memos are written straight into IN_OUT and MEMO with year, 0-based month, day and an integer
 * date, and the month grid is then read cell by cell through each cell's date tag. The tests check
 * per-day figures, memo marks, period totals, holiday colouring, the day popup's intents, and the
 * year screen's result steering the month screen. In these rows type 0 is income, 1 expense, 2
 * saving put in and 3 saving taken out.
 */
package hs.app.ixmezo.calendar;

import static hs.app.ixmezo.Screens.back;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.next;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

import app.ixmezo.util.AppUtils;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.list.HsListActivity;
import hs.app.ixmezo.memo.MemoActivity;
import hs.app.ixmezo.memo.MemoEditActivity;

/** The month and year views, opened from the main screen's calendar button. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    /**
     * The fields are fixed when the test object is built; month is 0-based like Calendar.MONTH.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final Calendar today = Calendar.getInstance();
    private final int year = today.get(Calendar.YEAR);
    private final int month = today.get(Calendar.MONTH);

    /**
     * Fills year, month and day and the date column as formatDateDigits of the same day parsed to
     * an int, so each row can be matched by its parts or by the date.
     */
    private void insert(String table, int y, int m, int d, ContentValues values) {
        Calendar date = Calendar.getInstance();
        date.set(y, m, d);
        values.put("year", y);
        values.put("month", m);
        values.put("day", d);
        values.put("date", Integer.parseInt(AppUtils.formatDateDigits(date)));
        new DatabaseManager(app).insert(table, values);
    }

    private void entry(int y, int m, int d, int type, String money) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("money", money);
        values.put("category", "기타");
        insert("IN_OUT", y, m, d, values);
    }

    private String money(String amount) {
        return AppUtils.formatCurrency(app, amount);
    }

    private static MonthActivity monthScreen() {
        MainActivity main = mainScreen();
        click(main.findViewById(R.id.mainCalendarView));
        return open(MonthActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /**
     * Searches the six week rows for a CalendarItemView whose tag equals {y, m, d} with m 0-based,
     * and throws an AssertionError naming the date when none matches.
     */
    private static CalendarItemView cell(MonthActivity screen, int y, int m, int d) {
        int[] rows = {R.id.month1View, R.id.month2View, R.id.month3View, R.id.month4View, R.id.month5View, R.id.month6View};
        for (int row : rows) {
            ViewGroup group = screen.findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof CalendarItemView && Arrays.equals((Integer[]) child.getTag(), new Integer[]{y, m, d}))
                    return (CalendarItemView) child;
            }
        }
        throw new AssertionError("no cell for " + y + "." + m + "." + d);
    }

    /**
     * Returns the four figures a cell shows below its day number, in tv2 to tv5 order.
     */
    private static String[] figures(CalendarItemView cell) {
        return new String[]{cell.getTv2().getText().toString(), cell.getTv3().getText().toString(),
                cell.getTv4().getText().toString(), cell.getTv5().getText().toString()};
    }

    @Test
    public void theMonthShowsEachDaysFiguresInItsCellTheMemoMarkAndThePeriodTotals() {
        entry(year, month, 1, 0, "12000");
        entry(year, month, 1, 1, "3000");
        entry(year, month, 2, 2, "5000");
        entry(year, month, 2, 3, "1000");
        Calendar before = Calendar.getInstance();
        before.set(year, month, 1);
        before.add(Calendar.DATE, -1);
        // The last day of the previous month, across the year in January, must stay out of this
        // month's totals and show only after paging back.
        entry(before.get(Calendar.YEAR), before.get(Calendar.MONTH), before.get(Calendar.DATE), 0, "999");
        ContentValues memo = new ContentValues();
        memo.put("memo", "장보기");
        insert("MEMO", year, month, 2, memo);

        MonthActivity screen = monthScreen();
        assertEquals(AppUtils.formatYearMonth(today), text(screen, R.id.monthDateTextView));
        CalendarItemView first = cell(screen, year, month, 1);
        CalendarItemView second = cell(screen, year, month, 2);
        assertEquals("1", first.getTv1().getText().toString());
        // The fourth figure is the day's income minus expense minus net saving: 12000 - 3000 gives
        // 9000, and a figure with no entries is an empty string.
        assertEquals(Arrays.asList("12,000", "3,000", "", "9,000"), Arrays.asList(figures(first)));
        // A saving of 5000 in and 1000 out shows as 4000, and the day's figure is -4000.
        assertEquals(Arrays.asList("", "", "4,000", "-4,000"), Arrays.asList(figures(second)));
        assertEquals(View.GONE, first.getMemoIv().getVisibility());
        assertEquals(View.VISIBLE, second.getMemoIv().getVisibility());
        assertEquals(money("12000"), text(screen, R.id.monthTotalInTextView));
        assertEquals(money("3000"), text(screen, R.id.monthTotalOutTextView));
        assertEquals(money("4000"), text(screen, R.id.monthTotalSavingTextView));
        // The period balance follows the same rule: 12000 - 3000 - 4000 = 5000.
        assertEquals(money("5000"), text(screen, R.id.monthTotalBalanceTextView));

        click(screen.findViewById(R.id.monthPreView));
        assertEquals(AppUtils.formatYearMonth(before), text(screen, R.id.monthDateTextView));
        assertEquals(money("999"), text(screen, R.id.monthTotalInTextView));
    }

    @Test
    public void aRegisteredDateIsRedOnAWeekday() {
        MonthActivity screen = monthScreen();
        click(screen.findViewById(R.id.monthYearView));
        Intent yearIntent = shadowOf(screen).getNextStartedActivity();
        Intent december2024 = new Intent().putExtra("YEAR", 2024).putExtra("MONTH", Calendar.DECEMBER).putExtra("DAY", 1);
        // The year screen's answer is fed straight into the month screen without opening the year
        // screen; MONTH uses the Calendar constant, so December is 11.
        shadowOf(screen).receiveResult(yearIntent, Activity.RESULT_OK, december2024);

        assertEquals("2024. 12", text(screen, R.id.monthDateTextView));
        // Christmas 2024 is a Wednesday, the day before a plain Tuesday.
        assertEquals(ContextCompat.getColor(app, R.color.red), cell(screen, 2024, 11, 25).getTv1().getCurrentTextColor());
        // The day before, a plain weekday, keeps black text.
        assertEquals(ContextCompat.getColor(app, R.color.black), cell(screen, 2024, 11, 24).getTv1().getCurrentTextColor());
    }

    @Test
    public void aDaysPopupOpensThatDaysListOrMemos() {
        MonthActivity screen = monthScreen();
        // Tapping a day opens a popup whose list item starts the list screen with that date and
        // CAL_FLAG 2.
        click(cell(screen, year, month, 1));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(R.id.popupCalListTextView));

        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(HsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Arrays.asList(year, month, 1, 2), Arrays.asList(list.getIntExtra("YEAR", -1),
                list.getIntExtra("MONTH", -1), list.getIntExtra("DAY", -1), list.getIntExtra("CAL_FLAG", -1)));

        // The popup captured from the first tap is read again, so the second day's tap has to
        // reuse that window.
        click(cell(screen, year, month, 2));
        click(popup.getContentView().findViewById(R.id.popupCalMemoTextView));
        Intent memos = shadowOf(screen).getNextStartedActivity();
        assertEquals(MemoActivity.class.getName(), memos.getComponent().getClassName());
        assertEquals(2, memos.getIntExtra("DAY", -1));
        // The memo item sends the tapped day and MEMO_FLAG 2.
        assertEquals(2, memos.getIntExtra("MEMO_FLAG", -1));
    }

    @Test
    public void aMemoWrittenFromADaysPopupMarksThatDayBackOnTheCalendar() {
        MonthActivity screen = monthScreen();
        // Day 10 starts with no memo; after one is saved and both screens are closed back to the
        // month, the mark must appear, so the month screen refreshes on return.
        click(cell(screen, year, month, 10));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popupCalMemoTextView));
        MemoActivity memos = next(screen, MemoActivity.class);
        MemoEditActivity edit = next(memos, MemoEditActivity.class);
        ((EditText) edit.findViewById(R.id.memoInsertMemoEditText)).setText("장보기");
        click(edit.findViewById(R.id.memoInsertSaveTextView));
        back(memos, edit);
        click(memos.findViewById(R.id.memoBackView));
        back(screen, memos);

        assertEquals(View.VISIBLE, cell(screen, year, month, 10).getMemoIv().getVisibility());
    }

    @Test
    public void theYearShowsEachMonthsFiguresAndAMonthTapReturnsToThatMonth() {
        entry(year, Calendar.MARCH, 10, 0, "20000");
        entry(year, Calendar.MARCH, 11, 1, "5000");
        entry(year, Calendar.NOVEMBER, 5, 2, "7000");
        MonthActivity screen = monthScreen();
        click(screen.findViewById(R.id.monthYearView));
        Intent yearIntent = shadowOf(screen).getNextStartedActivity();
        YearActivity yearScreen = open(YearActivity.class, yearIntent);

        assertEquals("" + year, text(yearScreen, R.id.yearDateTextView));
        assertEquals("3월", text(yearScreen, R.id.year3TextView));
        View march = yearScreen.findViewById(R.id.year3View);
        assertEquals(money("20000"), text(march, R.id.itemYear1TextView));
        // March's fourth figure is the month's income minus expense: 20000 - 5000 = 15000.
        assertEquals(money("15000"), text(march, R.id.itemYear4TextView));
        View november = yearScreen.findViewById(R.id.year11View);
        assertEquals(money("7000"), text(november, R.id.itemYear3TextView));
        assertEquals(money("20000"), text(yearScreen, R.id.yearTotalMoneyTextView1));
        assertEquals(money("5000"), text(yearScreen, R.id.yearTotalMoneyTextView2));
        assertEquals(money("7000"), text(yearScreen, R.id.yearTotalMoneyTextView3));
        // The year balance also takes saving out: 20000 - 5000 - 7000 = 8000.
        assertEquals(money("8000"), text(yearScreen, R.id.yearTotalMoneyTextView4));

        // Tapping a month finishes the year screen with that year and 0-based month; fed back, the
        // month screen shows "year. 03", the month counted from 1 and padded to two digits.
        click(march);
        assertTrue(yearScreen.isFinishing());
        Intent answer = shadowOf(yearScreen).getResultIntent();
        assertEquals(year, answer.getIntExtra("YEAR", -1));
        assertEquals(Calendar.MARCH, answer.getIntExtra("MONTH", -1));
        shadowOf(screen).receiveResult(yearIntent, shadowOf(yearScreen).getResultCode(), answer);
        assertEquals(year + ". 03", text(screen, R.id.monthDateTextView));
        assertEquals("20,000", cell(screen, year, Calendar.MARCH, 10).getTv2().getText().toString());
    }
}
