/*
 * Robolectric tests for the category list, add and edit screens, reached through the main screen
 * and settings. Entries are written straight into IN_OUT so that renames can be checked against
 * stored rows, and rows() reads the list through its adapter the way the screen draws it. After
 * each edit the test goes back to the list and checks that it refreshed. In these rows type 0 is
 * income, 1 expense, and 2 and 3 the two saving kinds.
 */
package hs.app.ixmezo.category;

import static hs.app.ixmezo.Screens.back;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.next;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.setting.SettingActivity;

/** The category list, add and edit screens, reached from the settings after the start. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shares the application context with the screens, so rows inserted here are the ones a rename
     * can reach.
     */
    private final DatabaseManager database = new DatabaseManager(app);

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Start, main screen, settings, and the settings' category row. */
    private static CategoryActivity list() {
        MainActivity main = mainScreen();
        click(main, R.id.mainSettingView);
        SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        click(setting, R.id.settingCategoryView);
        return open(CategoryActivity.class, shadowOf(setting).getNextStartedActivity());
    }

    /** The names the list shows, top to bottom, as its rows draw them. */
    private static List<String> rows(CategoryActivity list) {
        // Asks the adapter to build each row view and reads its text, so the names come back in
        // the adapter's order, position 0 first.
        ListView listView = list.findViewById(R.id.categoryListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            TextView row = listView.getAdapter().getView(i, null, listView).findViewById(R.id.itemOneTextView);
            names.add(row.getText().toString());
        }
        return names;
    }

    /** Taps the row with that name and opens the screen it starts. */
    private static <A extends Activity> A openRow(CategoryActivity list, String name, Class<A> type) {
        ListView listView = list.findViewById(R.id.categoryListView);
        // indexOf gives -1 for a name not in the list, which would pass an invalid position to the
        // click.
        int position = rows(list).indexOf(name);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        return next(list, type);
    }

    private void entry(int type, String category) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("money", "1000");
        values.put("category", category);
        database.insert("IN_OUT", values);
    }

    /**
     * Returns each matching row as "type:category" in id order; where is pasted into the SQL as
     * given, so "1" selects every row.
     */
    private List<String> entries(String where) {
        return values("SELECT type || ':' || category FROM IN_OUT WHERE " + where + " ORDER BY id");
    }

    @Test
    public void anAddedCategoryShowsInTheTabItWasAddedTo() {
        CategoryActivity list = list();
        // The expense tab opens first with its five default categories.
        assertEquals(Arrays.asList("교통비", "미용비", "식비", "의류비", "통신비"), rows(list));

        click(list, R.id.categoryInView);
        assertTrue(((RadioButton) list.findViewById(R.id.categoryInRadioButton)).isChecked());
        click(list, R.id.categoryFab);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The income tab sends TYPE 0 to the add screen.
        assertEquals(0, next.getIntExtra("TYPE", -1));
        CategoryInsertActivity insert = open(CategoryInsertActivity.class, next);
        type(insert, R.id.categoryInsertNameEditText, "부업");
        click(insert, R.id.categoryInsertSaveTextView);

        assertEquals(Activity.RESULT_OK, shadowOf(insert).getResultCode());
        back(list, insert);
        assertTrue(rows(list).contains("부업"));
        click(list, R.id.categoryOutView);
        // The new category shows only on the tab it was added to, not on the expense tab.
        assertFalse(rows(list).contains("부업"));
    }

    @Test
    public void anEmptyNameOrANameTheTypeHasIsRefused() {
        // TYPE 1 opens the add screen for expenses, where a blank name and then a name the expense
        // tab already holds are both refused.
        Intent intent = new Intent(app, CategoryInsertActivity.class).putExtra("TYPE", 1);
        CategoryInsertActivity insert = open(CategoryInsertActivity.class, intent);
        click(insert, R.id.categoryInsertSaveTextView);
        assertEquals("카테고리 이름을 입력해주세요.", message());
        press(R.id.HsDialogButton3);

        type(insert, R.id.categoryInsertNameEditText, "식비");
        click(insert, R.id.categoryInsertSaveTextView);
        assertEquals("같은 이름의 카테고리가 있습니다.", message());
        assertFalse(insert.isFinishing());
        // Both refusals leave the expense tab at its five categories.
        assertEquals(5, new MoneyDao(database).listCategoriesByType(1).size());
    }

    @Test
    public void renamingWithTheEntriesRenamesThoseOfTheSameType() {
        entry(1, "식비");
        entry(0, "식비");
        CategoryActivity list = list();
        CategoryUpdateActivity update = openRow(list, "식비", CategoryUpdateActivity.class);
        type(update, R.id.categoryInsertNameEditText, "외식");
        click(update, R.id.categoryInsertSaveTextView);
        // Button 2 renames the entries along with the category.
        press(R.id.HsDialogButton2);

        // Only the expense entry changes; the income entry with the same old name keeps it.
        assertEquals(Arrays.asList("1:외식", "0:식비"), entries("1"));
        back(list, update);
        assertEquals(Arrays.asList("교통비", "미용비", "외식", "의류비", "통신비"), rows(list));
    }

    @Test
    public void renamingASavingCategoryWithTheEntriesReachesSavingInAndOut() {
        entry(2, "적금");
        entry(3, "적금");
        CategoryActivity list = list();
        click(list, R.id.categorySavingView);
        CategoryUpdateActivity update = openRow(list, "적금", CategoryUpdateActivity.class);
        type(update, R.id.categoryInsertNameEditText, "청약");
        click(update, R.id.categoryInsertSaveTextView);
        press(R.id.HsDialogButton2);

        // On the saving tab the rename reaches entries of both type 2 and type 3.
        assertEquals(Arrays.asList("2:청약", "3:청약"), entries("1"));
    }

    @Test
    public void renamingAloneLeavesTheEntries() {
        entry(1, "식비");
        CategoryActivity list = list();
        CategoryUpdateActivity update = openRow(list, "식비", CategoryUpdateActivity.class);
        type(update, R.id.categoryInsertNameEditText, "외식");
        click(update, R.id.categoryInsertSaveTextView);
        // Button 3 renames the category and leaves the entries unchanged.
        press(R.id.HsDialogButton3);

        assertEquals(Arrays.asList("1:식비"), entries("1"));
        back(list, update);
        assertTrue(rows(list).contains("외식"));
    }

    @Test
    public void theOrderNumberMovesTheRow() {
        CategoryActivity list = list();
        CategoryUpdateActivity update = openRow(list, "통신비", CategoryUpdateActivity.class);
        // An unset order number shows as an empty field.
        assertEquals("", ((EditText) update.findViewById(R.id.categoryInsertCountEditText)).getText().toString());
        type(update, R.id.categoryInsertCountEditText, "1");
        click(update, R.id.categoryInsertSaveTextView);

        back(list, update);
        // Order 1 moves the row to the top while the others keep their earlier order, and
        // reopening the row shows the stored number.
        assertEquals(Arrays.asList("통신비", "교통비", "미용비", "식비", "의류비"), rows(list));
        update = openRow(list, "통신비", CategoryUpdateActivity.class);
        assertEquals("1", ((EditText) update.findViewById(R.id.categoryInsertCountEditText)).getText().toString());
    }

    @Test
    public void deleteAfterTheConfirmRemovesTheCategory() {
        CategoryActivity list = list();
        CategoryUpdateActivity update = openRow(list, "의류비", CategoryUpdateActivity.class);
        click(update, R.id.categoryInsertDeleteTextView);
        assertEquals("정말 삭제하시겠습니까?", message());
        // Button 2 cancels the delete and leaves the screen open; button 3 confirms it.
        press(R.id.HsDialogButton2);
        assertFalse(update.isFinishing());

        click(update, R.id.categoryInsertDeleteTextView);
        press(R.id.HsDialogButton3);
        back(list, update);
        assertEquals(Arrays.asList("교통비", "미용비", "식비", "통신비"), rows(list));
    }
}
