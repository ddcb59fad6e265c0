/*
 * Drives the saving goal screens under Robolectric. The tests seed PURPOSE rows and balances
 * directly, then work the list, the add and edit screen, the number pad and the confirm dialogs.
 * The list opens from the main screen, and both the add button and a row tap start
 * PurposeEditActivity, told apart by its EDIT_TYPE extra: 0 for adding and 1 for editing. Buying a
 * goal that savings cover marks it bought, books two IN_OUT entries and takes its price out of
 * savings, and cancelling undoes all three. The checks read both the drawn row views and the
 * tables through SQL.
 */
package hs.app.ixmezo.purpose;

import static hs.app.ixmezo.Screens.assertMoney;
import static hs.app.ixmezo.Screens.back;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.text;
import static hs.app.ixmezo.Screens.values;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.ixmezo.util.AppUtils;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyRepository;

/** The saving goals, reached from the main screen's goal button after the start. */
@RunWith(RobolectricTestRunner.class)
public class PurposeTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final DatabaseManager database = new DatabaseManager(app);
    /**
     * Reads and sets the balance and the savings that the goal screens show and change.
     */
    private final MoneyRepository money = new MoneyRepository(app);

    /**
     * Opens the goal list from the main screen's goal view, through the intent that click started.
     */
    private static PurposeActivity goals() {
        MainActivity main = mainScreen();
        click(main, R.id.mainPurposeView);
        return open(PurposeActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The rows the list draws, top to bottom. */
    private static List<View> rows(PurposeActivity goals) {
        // Each row is built fresh by the adapter with no recycled view, so it reflects the data at
        // call time; call again after any change.
        ListView listView = goals.findViewById(R.id.purposeListView);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++)
            rows.add(listView.getAdapter().getView(i, null, listView));
        return rows;
    }

    /**
     * Finds a row by the goal name in its first text view; the AssertionError fails the test when
     * no row carries that name.
     */
    private static View row(PurposeActivity goals, String name) {
        for (View row : rows(goals))
            if (text(row, R.id.itemPurposeDataTextView1).equals(name))
                return row;
        throw new AssertionError("no row " + name);
    }

    /**
     * Takes the started intent off the queue and checks that it targets the edit screen in the
     * expected mode; -1 marks a missing EDIT_TYPE.
     */
    private static PurposeEditActivity openEdit(PurposeActivity goals, int editType) {
        Intent next = shadowOf(goals).getNextStartedActivity();
        assertEquals(PurposeEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(editType, next.getIntExtra("EDIT_TYPE", -1));
        return open(PurposeEditActivity.class, next);
    }

    private static PurposeEditActivity openRow(PurposeActivity goals, int position) {
        ListView listView = goals.findViewById(R.id.purposeListView);
        // The row position doubles as the item id of the click.
        listView.performItemClick(rows(goals).get(position), position, position);
        return openEdit(goals, 1);
    }

    /**
     * Inserts a goal directly with the amount stored as text; in a fresh table the first goal gets
     * id 1.
     */
    private void goal(String name, String amount) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("money", amount);
        database.insert("PURPOSE", values);
    }

    @Test
    public void aGoalIsAddedThroughTheNumberPadAndAnEmptyNameIsRefused() {
        PurposeActivity goals = goals();
        click(goals, R.id.purposeFab);
        PurposeEditActivity edit = openEdit(goals, 0);
        click(edit, R.id.purposeInsertSaveTextView);
        // An empty name stops the save and shows this message, and button 3 closes it.
        assertEquals("목표 이름을 입력해주세요.", message());
        press(R.id.HsDialogButton3);

        ((EditText) edit.findViewById(R.id.purposeInsertNameEditText)).setText("노트북");
        click(edit, R.id.purposeInsertMoneyTextView);
        // C clears the pad, then 1, 5, 00, 00 enter 150000, and the check key confirms it.
        press(R.id.dialogNumberCTextView, R.id.dialogNumber1TextView, R.id.dialogNumber5TextView,
                R.id.dialogNumber00TextView, R.id.dialogNumber00TextView, R.id.dialogNumberCheckTextView);
        click(edit, R.id.purposeInsertSaveTextView);

        // A new goal is stored with purposeflag 0, the not-yet-bought state.
        assertEquals(Arrays.asList("노트북|150000|0"), values("SELECT name || '|' || money || '|' || purposeflag FROM PURPOSE"));
        // Returns from the edit screen to the list so the list shows the new goal.
        back(goals, edit);
        assertEquals("￦150,000", text(row(goals, "노트북"), R.id.itemPurposeDataTextView5));
        assertEquals("목표 합계", text(goals, R.id.purposeTotalTitleTextView));
        // The total of the open goals, here only the 150,000.
        assertEquals("￦150,000", text(goals, R.id.purposeTotalMoneyTextView));
    }

    @Test
    public void aGoalIsEdited() {
        goal("노트북", "150000");
        PurposeActivity goals = goals();
        // Tapping the first row opens the edit screen in mode 1, filled from that goal.
        PurposeEditActivity edit = openRow(goals, 0);
        assertEquals("노트북", text(edit, R.id.purposeInsertNameEditText));
        assertEquals("￦150,000", text(edit, R.id.purposeInsertMoneyTextView));
        ((EditText) edit.findViewById(R.id.purposeInsertNameEditText)).setText("태블릿");
        click(edit, R.id.purposeInsertSaveTextView);

        back(goals, edit);
        assertEquals(1, rows(goals).size());
        assertEquals("태블릿", text(rows(goals).get(0), R.id.itemPurposeDataTextView1));
        // The edit updates the row in place and keeps its amount.
        assertEquals(Arrays.asList("태블릿|150000"), values("SELECT name || '|' || money FROM PURPOSE"));
    }

    @Test
    public void aGoalIsDeletedAfterTheConfirm() {
        goal("노트북", "150000");
        PurposeActivity goals = goals();
        PurposeEditActivity edit = openRow(goals, 0);
        click(edit, R.id.purposeInsertDeleteTextView);
        assertEquals("목표를 삭제 하시겠습니까?", message());
        // In this dialog button 2 confirms the deletion.
        press(R.id.HsDialogButton2);

        back(goals, edit);
        assertEquals(0, rows(goals).size());
        assertEquals(0, values("SELECT id FROM PURPOSE").size());
        // With no goals left the total reads ￦0.
        assertEquals("￦0", text(goals, R.id.purposeTotalMoneyTextView));
    }

    @Test
    public void aGoalAtFullSavingsIsBoughtWithTwoEntriesAndTheMoneyMoved() {
        money.setBalance("50000");
        money.setSavingMoney("100000");
        goal("노트북", "80000");
        goal("자동차", "300000");
        PurposeActivity goals = goals();
        assertEquals("￦100,000", text(goals, R.id.purposeSavingMoneyTextView));
        // Total of both goals: 80,000 + 300,000.
        assertEquals("￦380,000", text(goals, R.id.purposeTotalMoneyTextView));
        View car = row(goals, "자동차");
        // Progress is savings over the goal amount: 100000 / 300000 shows as 33%.
        assertEquals("33%", text(car, R.id.itemPurposeDataTextView4));
        // The buy button stays hidden while savings do not cover the goal.
        assertEquals(View.GONE, car.findViewById(R.id.itemPurposeDataTextView2).getVisibility());
        View laptop = row(goals, "노트북");
        // Savings of 100,000 cover 80,000, so it shows 100% and the buy button appears.
        assertEquals("100%", text(laptop, R.id.itemPurposeDataTextView4));
        assertEquals(View.VISIBLE, laptop.findViewById(R.id.itemPurposeDataTextView2).getVisibility());

        click(laptop.findViewById(R.id.itemPurposeDataTextView2));
        assertEquals("나의 목표를 구매 하시겠습니까?", message());
        press(R.id.HsDialogButton2);

        assertEquals(Arrays.asList("1"), values("SELECT purposeflag FROM PURPOSE WHERE name = '노트북'"));
        // Buying books two entries of the goal's price, type 3 and then type 1, with category 목표,
        // the goal name as memo and purposeid 1.
        assertEquals(Arrays.asList("3|목표|80000|노트북|1", "1|목표|80000|노트북|1"),
                values("SELECT type || '|' || category || '|' || money || '|' || memo || '|' || purposeid FROM IN_OUT ORDER BY id"));
        // Savings drop by the price, 100000 - 80000 = 20000, while the balance stays at 50000.
        assertMoney("20000", money.getSavingMoney());
        assertMoney("50000", money.getBalance());
        assertEquals("￦20,000", text(goals, R.id.purposeSavingMoneyTextView));
        // The bought goal leaves the open list, so only the other goal remains.
        assertEquals(1, rows(goals).size());

        // The second radio view lists bought goals: the total title changes, each row's fourth
        // text shows the day of purchase, and the add button is hidden.
        click(goals, R.id.purposeRadioView2);
        assertEquals("완료 합계", text(goals, R.id.purposeTotalTitleTextView));
        assertEquals(AppUtils.formatDateWithWeekday(Calendar.getInstance()),
                text(row(goals, "노트북"), R.id.itemPurposeDataTextView4));
        assertEquals(View.GONE, goals.findViewById(R.id.purposeFab).getVisibility());
    }

    @Test
    public void cancellingABoughtGoalRestoresItsEntriesAndMoney() {
        money.setBalance("50000");
        money.setSavingMoney("100000");
        goal("노트북", "80000");
        PurposeActivity goals = goals();
        // Buys the goal first, as in the test above, then switches to the bought list.
        click(row(goals, "노트북").findViewById(R.id.itemPurposeDataTextView2));
        press(R.id.HsDialogButton2);
        click(goals, R.id.purposeRadioView2);

        // In a bought row the third text view is the cancel button.
        click(row(goals, "노트북").findViewById(R.id.itemPurposeDataTextView3));
        assertEquals("완료 목표를 취소 하시겠습니까?", message());
        press(R.id.HsDialogButton2);

        assertEquals(Arrays.asList("0"), values("SELECT purposeflag FROM PURPOSE"));
        // Cancelling deletes both IN_OUT entries instead of booking reversing ones.
        assertEquals(0, values("SELECT id FROM IN_OUT").size());
        // Savings get the 80000 back: 20000 + 80000 = 100000.
        assertMoney("100000", money.getSavingMoney());
        assertMoney("50000", money.getBalance());
        assertEquals(0, rows(goals).size());
        click(goals, R.id.purposeRadioView1);
        // Back on the open list the goal shows 100% again, since the savings still cover it.
        assertEquals("100%", text(row(goals, "노트북"), R.id.itemPurposeDataTextView4));
    }
}
