/*
 * Robolectric tests that drive the app's custom dialogs the way a user would. Most tests build a
 * dialog on the bare activity from setUp, show it through show(), tap its views with the Screens
 * helpers, and collect what the dialog's listener reports in got, which is then compared with the
 * expected values. The insert-screen and pocket-screen tests instead start from MainActivity and
 * reach the dialog through the real screen, so they check how that screen wires the dialog and
 * what it stores.
 */
package app.ixmezo.dialog;

import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.enterMoney;
import static hs.app.ixmezo.Screens.idle;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.next;
import static hs.app.ixmezo.Screens.pick;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.list.InsertActivity;
import hs.app.ixmezo.pocket.PocketActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private AppCompatActivity activity;
    /**
     * Records every value a listener reports, in order. JUnit 4 makes a new test instance for each
     * test method, so each test starts with an empty list.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * Runs idle() after show() so posted UI work has finished before any assertion reads the
     * views. It returns the same dialog with its own type so a call can be chained.
     */
    private <D extends Dialog> D show(D dialog) {
        dialog.show();
        idle();
        return dialog;
    }

    @Test
    public void hsDialogShowsTitleMessageAndOnlyTheButtonsGivenAndReportsTheClick() {
        // Only the second and third buttons are given. The test expects the first button and the
        // list to stay GONE, only the tapped button's callback to run, and the dialog to close
        // afterwards.
        HsDialog dialog = new HsDialog(activity);
        dialog.setDialogTitle("알림");
        dialog.setMessage("삭제할까요?");
        dialog.setSecondButton("취소", () -> got.add("cancel"));
        dialog.setThirdButton("삭제", () -> got.add("delete"));
        show(dialog);

        assertEquals("알림", text(dialog, R.id.HsDialogTitleTextView));
        assertEquals("삭제할까요?", text(dialog, R.id.HsDialogMessageTextView));
        assertEquals(View.GONE, dialog.findViewById(R.id.HsDialogButton1).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.HsDialogListView).getVisibility());
        click(dialog, R.id.HsDialogButton3);
        assertEquals(Arrays.asList("delete"), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hsDialogListReportsThePickedItem() {
        HsDialog dialog = new HsDialog(activity);
        // With an adapter set, the message view is expected to be GONE. Picking position 1 hands
        // that item, "연별", to got::add.
        dialog.setAdapter(new ArrayAdapter<>(activity, R.layout.item_one, R.id.itemOneTextView,
                Arrays.asList("전체", "연별", "월별")), got::add);
        show(dialog);

        assertEquals(View.GONE, dialog.findViewById(R.id.HsDialogMessageTextView).getVisibility());
        pick(dialog.findViewById(R.id.HsDialogListView), 1);
        assertEquals(Arrays.asList("연별"), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void numberPadComputes12Plus30AndReturnsThePlainNumber() {
        NumberPadDialog dialog = show(new NumberPadDialog(activity, got::add, "0"));
        // The keys read 1 2 + 3 0 =, so 12 + 30 shows as ￦42. The check key then reports the plain
        // "42", without the sign or grouping.
        click(dialog, R.id.dialogNumber1TextView, R.id.dialogNumber2TextView, R.id.dialogNumberPlusTextView,
                R.id.dialogNumber3TextView, R.id.dialogNumber0TextView, R.id.dialogNumberResultTextView);
        assertEquals("￦42", text(dialog, R.id.dialogNumberTextView));
        click(dialog, R.id.dialogNumberCheckTextView);
        assertEquals(Arrays.asList("42"), got);
    }

    @Test
    public void numberPadMinusFirstStartsANegativeNumberAndBackspaceAndClearEdit() {
        NumberPadDialog dialog = show(new NumberPadDialog(activity, got::add, "1,500"));
        assertEquals("￦1,500", text(dialog, R.id.dialogNumberTextView));
        // C clears the starting 1,500. A minus pressed first begins the number -5. After ×, 4 7 is
        // typed and B removes the 7, so = computes -5 × 4 and the check key reports "-20".
        click(dialog, R.id.dialogNumberCTextView, R.id.dialogNumberMinuseTextView, R.id.dialogNumber5TextView,
                R.id.dialogNumberMultiTextView, R.id.dialogNumber4TextView, R.id.dialogNumber7TextView,
                R.id.dialogNumberBTextView, R.id.dialogNumberResultTextView, R.id.dialogNumberCheckTextView);
        assertEquals(Arrays.asList("-20"), got);
    }

    @Test
    public void numberPadOnTheInsertScreenSubtractsFromAZeroResult() {
        MainActivity main = mainScreen();
        click(main, R.id.mainInsertView);
        InsertActivity insert = next(main, InsertActivity.class);
        // The keys 5 − 5 − 3 = are expected to leave ￦-3. 5 − 5 gives 0, and 0 − 3 gives -3.
        enterMoney(insert, R.id.insertMoneyTextView, R.id.dialogNumber5TextView, R.id.dialogNumberMinuseTextView,
                R.id.dialogNumber5TextView, R.id.dialogNumberMinuseTextView, R.id.dialogNumber3TextView,
                R.id.dialogNumberResultTextView);
        assertEquals("￦-3", text(insert, R.id.insertMoneyTextView));
    }

    /**
     * Looks through the six week rows for the first cell whose tag is the Integer day. It returns
     * null when no cell matches, so a caller that then reads the cell fails with a
     * NullPointerException.
     */
    private View dayCell(Dialog dialog, int day) {
        int[] rows = {R.id.dialogDate1View, R.id.dialogDate2View, R.id.dialogDate3View,
                R.id.dialogDate4View, R.id.dialogDate5View, R.id.dialogDate6View};
        for (int row : rows) {
            ViewGroup group = dialog.findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++) {
                View cell = group.getChildAt(i);
                if (Integer.valueOf(day).equals(cell.getTag())) return cell;
            }
        }
        return null;
    }

    @Test
    public void datePickerMarksTheSelectedDayAndReturnsTheTappedDayOfTheShownMonth() {
        DatePickerDialog dialog = new DatePickerDialog(activity);
        Calendar january = Calendar.getInstance();
        january.set(2024, Calendar.JANUARY, 15);
        dialog.setSelectedDate(january);
        dialog.setOnDateSelectedListener((y, m, d) -> got.addAll(Arrays.asList(y, m, d)));
        show(dialog);

        assertEquals("2024. 01", text(dialog, R.id.dialogDateTextView));
        TextView day15 = dayCell(dialog, 15).findViewById(R.id.itemDialogCalTextView);
        // Only the selected day is expected to have a background. Day 16 has none.
        assertNotNull(day15.getBackground());
        assertNull(((TextView) dayCell(dialog, 16).findViewById(R.id.itemDialogCalTextView)).getBackground());

        click(dialog, R.id.dialogDatePreView);
        assertEquals("2023. 12", text(dialog, R.id.dialogDateTextView));
        // After moving back to December, day 15 is not marked, because the selection belongs to
        // January 2024.
        assertNull(((TextView) dayCell(dialog, 15).findViewById(R.id.itemDialogCalTextView)).getBackground());
        dayCell(dialog, 31).performClick();
        // Months are reported 0-based, so December 31, 2023 arrives as 2023, 11, 31, and the
        // dialog closes.
        assertEquals(Arrays.asList(2023, 11, 31), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void monthPickerReturnsTheTappedMonthOfTheShownYear() {
        MonthPickerDialog dialog = new MonthPickerDialog(activity);
        Calendar march = Calendar.getInstance();
        march.set(2024, Calendar.MARCH, 20);
        dialog.setSelectedDate(march);
        dialog.setOnMonthSelectedListener((y, m, d) -> got.addAll(Arrays.asList(y, m, d)));
        show(dialog);

        click(dialog, R.id.dialogMonthNextView);
        assertEquals("2025", text(dialog, R.id.dialogMonthTextView));
        click(dialog, R.id.dialogMonth5TextView);
        // The fifth month cell, May, is reported 0-based as 4, with day 1, in the year shown after
        // moving forward, 2025.
        assertEquals(Arrays.asList(2025, 4, 1), got);
    }

    @Test
    public void yearPickerShowsTwelveYearsAroundTheDateAndReturnsThePickedYear() {
        MonthPickerDialog2 dialog = new MonthPickerDialog2(activity);
        Calendar march = Calendar.getInstance();
        march.set(2024, Calendar.MARCH, 20);
        dialog.setInitialDate(march);
        dialog.setOnMonthSelectedListener((y, m, d) -> got.addAll(Arrays.asList(y, m, d)));
        show(dialog);

        // For 2024 the page spans 2018 to 2029, and 2024 sits in the seventh cell. The next button
        // moves the page by twelve years.
        assertEquals("2018 ~ 2029", text(dialog, R.id.dialogMonthTextView));
        assertEquals("2024", text(dialog, R.id.dialogMonth7TextView));
        click(dialog, R.id.dialogMonthNextView);
        assertEquals("2030 ~ 2041", text(dialog, R.id.dialogMonthTextView));
        click(dialog, R.id.dialogMonth1TextView);
        // The first cell of the 2030 page gives year 2030. The month stays the initial March (2)
        // and the day is reported as 1.
        assertEquals(Arrays.asList(2030, 2, 1), got);
    }

    @Test
    public void timePickerAmPmToggleTurnsNineThirtyInto2130() {
        TimePickerDialog dialog = new TimePickerDialog(activity);
        dialog.setInitialTime(9, 30);
        dialog.setOnTimeSetListener((h, m) -> got.addAll(Arrays.asList(h, m)));
        show(dialog);

        assertEquals("오전", text(dialog, R.id.dialogTimeAmPmTextView));
        click(dialog, R.id.dialogTimeAmPmTextView);
        assertEquals("오후", text(dialog, R.id.dialogTimeAmPmTextView));
        // The toggle changes only the AM/PM label. The hour still shows 9, but the check key
        // reports 21.
        assertEquals("9", text(dialog, R.id.dialogTimeHourTextView));
        click(dialog, R.id.dialogTimeCheckTextView);
        assertEquals(Arrays.asList(21, 30), got);
    }

    @Test
    public void timePickerKeypadTypesTheHourUnderPmAndTheMinute() {
        TimePickerDialog dialog = new TimePickerDialog(activity);
        // 14:05 opens as 2 PM. The hour typed on the keypad keeps that PM, so 5 is reported as 17.
        dialog.setInitialTime(14, 5);
        dialog.setOnTimeSetListener((h, m) -> got.addAll(Arrays.asList(h, m)));
        show(dialog);

        View keypad = dialog.findViewById(R.id.dialogTimeKebodeView);
        assertEquals(View.GONE, keypad.getVisibility());
        click(dialog, R.id.dialogTimeHourTextView);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        // "2" then 5 would be 25, over 12, so the hour restarts at 5.
        click(dialog, R.id.dialogTimeTextView5, R.id.dialogTimeMinuteTextView,
                R.id.dialogTimeTextViewB, R.id.dialogTimeTextView4, R.id.dialogTimeTextView5, R.id.dialogTimeTextViewR);
        assertEquals(View.GONE, keypad.getVisibility());
        assertEquals("45", text(dialog, R.id.dialogTimeMinuteTextView));
        click(dialog, R.id.dialogTimeCheckTextView);
        assertEquals(Arrays.asList(17, 45), got);
    }

    @Test
    public void timePickerOnThePocketScreenTakesA12TypedUnderAmAsMidnightAndUnderPmAsNoon() {
        IxmeZoPrefs prefs = new IxmeZoPrefs(activity);
        prefs.setPocketHour(9);
        prefs.setPocketMinute(5);
        MainActivity main = mainScreen();
        click(main, R.id.mainIxmeZoView);
        PocketActivity pocket = next(main, PocketActivity.class);
        // Opens the hour keypad, types 1 then 2, and confirms.
        int[] type12 = {R.id.dialogTimeHourTextView, R.id.dialogTimeTextView1, R.id.dialogTimeTextView2,
                R.id.dialogTimeCheckTextView};

        click(pocket, R.id.pocketTimeTextView);
        // The time starts at 9:05 AM, so 12 typed under AM is stored as hour 0.
        press(type12);
        assertEquals(0, prefs.getPocketHour());
        click(pocket, R.id.pocketTimeTextView);
        // The pocket time is now hour 0, an AM time, so the toggle switches to PM. The same 12 is
        // then stored as 12 and shown as "오후 12:05".
        press(R.id.dialogTimeAmPmTextView);
        press(type12);
        assertEquals(12, prefs.getPocketHour());
        assertEquals("오후 12:05", text(pocket, R.id.pocketTimeTextView));
    }

    @Test
    public void colorDialogReturnsTheTappedPaletteColor() {
        ColorDialog dialog = new ColorDialog(activity);
        dialog.setColorListener(got::add);
        show(dialog);

        // Palette position 7 is reported as its colour string, and the dialog closes.
        pick(dialog.findViewById(R.id.dialogColorGridView), 7);
        assertEquals(Arrays.asList("#ffea3556"), got);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void searchDialogReturnsPeriodCategoryFromTheDatabaseAndMemo() {
        // The category names come from the database. This takes the first category of type 1 so
        // the expected value matches whatever default rows the database holds.
        String firstExpense = new MoneyDao(new DatabaseManager(activity)).listCategoriesByType(1).get(0).getName();
        SearchDialog dialog = new SearchDialog(activity);
        dialog.setListener((period, category, memo) -> got.addAll(Arrays.asList(period, category, memo)));
        show(dialog);
        // The period starts on "월별".
        assertEquals("월별", text(dialog, R.id.hsDialogSearchDateTextView));

        click(dialog, R.id.hsDialogSearchDateTextView);
        // The period picker opens as a separate dialog, reached through
        // ShadowDialog.getLatestDialog(). Its position 1 sets the label to "연별", which the
        // listener reports as period 3.
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 1);
        assertEquals("연별", text(dialog, R.id.hsDialogSearchDateTextView));

        click(dialog, R.id.hsDialogSearchCategoryTextView);
        // Position 2 of the category list is expected to be the first type-1 category. Position 1
        // is direct input, as the next test shows.
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 2);
        ((EditText) dialog.findViewById(R.id.hsDialogSearchMemoEditText)).setText("점심");
        click(dialog, R.id.hsDialogSearchButton2);
        // The listener receives the period, the category and the memo, in that order.
        assertEquals(Arrays.asList(3, firstExpense, "점심"), got);
    }

    @Test
    public void searchDialogTypedCategoryIsSentWhenDirectInputIsPicked() {
        SearchDialog dialog = new SearchDialog(activity);
        // The category name set before showing is not what is reported. Once direct input is
        // picked, the typed text is sent instead.
        dialog.setCategoryName("식비");
        dialog.setListener((period, category, memo) -> got.addAll(Arrays.asList(period, category, memo)));
        show(dialog);

        click(dialog, R.id.hsDialogSearchCategoryTextView);
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 1);
        EditText typed = dialog.findViewById(R.id.hsDialogSearchCategoryEditText);
        assertEquals(View.VISIBLE, typed.getVisibility());
        typed.setText("커피");
        click(dialog, R.id.hsDialogSearchButton2);
        // The period was not changed, so it is reported as 0, and the empty memo as "".
        assertEquals(Arrays.asList(0, "커피", ""), got);
        assertFalse(dialog.isShowing());
    }
}
