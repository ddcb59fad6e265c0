package hs.app.ixmezo.list;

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
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.ixmezo.dialog.PhotoTabActivity;
import app.ixmezo.util.AppUtils;
import hs.app.ixmezo.IntroActivity;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;

/** The entry list, the add and edit screens and the photo viewer, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseManager database = new DatabaseManager(context);
    private final MoneyRepository money = new MoneyRepository(context);

    /** An IN_OUT row on the given day of this month, written the way the insert screen writes it. */
    private int entry(int type, int day, String category, String amount) {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.DATE, day);
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", AppUtils.formatDateDigits(date));
        values.put("year", date.get(Calendar.YEAR));
        values.put("month", date.get(Calendar.MONTH));
        values.put("day", day);
        values.put("category", category);
        values.put("money", amount);
        return (int) database.insert("IN_OUT", values);
    }

    private long photo(int entryId, String name) throws IOException {
        new FileOutputStream(new File(context.getFilesDir(), name)).close();
        ContentValues values = new ContentValues();
        values.put("linkid", entryId);
        values.put("uripath", name);
        return database.insert("LIST_PHOTO", values);
    }

    private String column(String sql, Object arg) {
        Cursor cursor = database.query(sql, new String[]{String.valueOf(arg)});
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The main screen as IntroActivity opens it, then one of its buttons. */
    private static Intent fromMainScreen(int button) {
        IntroActivity intro = open(IntroActivity.class, null);
        MainActivity main = open(MainActivity.class, shadowOf(intro).getNextStartedActivity());
        click(main.findViewById(button));
        return shadowOf(main).getNextStartedActivity();
    }

    private static void click(View... views) {
        for (View view : views) view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int... ids) {
        for (int id : ids) click(dialog.findViewById(id));
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void assertMoney(String expected, BigDecimal actual) {
        assertEquals(0, new BigDecimal(expected).compareTo(actual));
    }

    /** The list rows as shown: a date header, "category amount" for an entry, "label amount" for a subtotal. */
    private static List<String> rows(HsListActivity list) {
        ListView view = list.findViewById(R.id.listListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            if (row.findViewById(R.id.itemListDateView).getVisibility() == View.VISIBLE)
                rows.add("날짜");
            else if (row.findViewById(R.id.itemListDataView).getVisibility() == View.VISIBLE)
                rows.add(text(row, R.id.itemListData1TextView) + " " + text(row, R.id.itemListData3TextView));
            else
                rows.add(text(row, R.id.itemListTotal1TextView) + " " + text(row, R.id.itemListTotal2TextView));
        }
        return rows;
    }

    private static List<String> totals(HsListActivity list) {
        return Arrays.asList(text(list, R.id.listTotalMoneyTextView1), text(list, R.id.listTotalMoneyTextView2),
                text(list, R.id.listTotalMoneyTextView3), text(list, R.id.listTotalMoneyTextView4));
    }

    @Test
    public void monthListShowsEachTabsRowsAndTotals() {
        entry(0, 1, "월급", "50000");
        entry(1, 1, "식비", "12000");
        entry(2, 2, "적금", "10000");
        entry(3, 2, "적금", "3000");
        HsListActivity list = open(HsListActivity.class, fromMainScreen(R.id.mainListView));

        assertEquals("월 수입", text(list, R.id.listTotalTitleView1));
        assertEquals(Arrays.asList("날짜", "적금 ￦3,000", "적금 ￦10,000", "잔액 ￦-7,000",
                "날짜", "식비 ￦12,000", "월급 ￦50,000", "잔액 ￦38,000"), rows(list));
        assertEquals(Arrays.asList("￦50,000", "￦12,000", "￦7,000", "￦31,000"), totals(list));

        click(list.findViewById(R.id.listOutView));
        assertEquals(Arrays.asList("날짜", "식비 ￦12,000", "지출합계 ￦12,000"), rows(list));
        assertEquals(Arrays.asList("￦0", "￦12,000", "￦0", "￦-12,000"), totals(list));

        click(list.findViewById(R.id.listInView));
        assertEquals(Arrays.asList("날짜", "월급 ￦50,000", "수입합계 ￦50,000"), rows(list));

        click(list.findViewById(R.id.listSavingView));
        View popup = shadowOf((Application) context).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.popupSavingAllTextView));
        assertEquals(Arrays.asList("날짜", "적금 ￦3,000", "적금 ￦10,000", "저축합계 ￦7,000"), rows(list));
        assertEquals(Arrays.asList("￦0", "￦0", "￦7,000", "￦-7,000"), totals(list));
    }

    @Test
    public void addingAnExpenseWritesItAndMovesTheBalance() {
        InsertActivity insert = open(InsertActivity.class, fromMainScreen(R.id.mainInsertView));

        click(insert.findViewById(R.id.insertCategoryTextView));
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 1);
        String category = new MoneyDao(database).listCategoriesByType(1).get(1).getName();
        assertEquals(category, text(insert, R.id.insertCategoryTextView));
        click(insert.findViewById(R.id.insertMoneyTextView));
        click(ShadowDialog.getLatestDialog(), R.id.dialogNumber1TextView, R.id.dialogNumber2TextView,
                R.id.dialogNumber00TextView, R.id.dialogNumber0TextView, R.id.dialogNumberCheckTextView);
        ((EditText) insert.findViewById(R.id.insertMemoEditText)).setText("점심");
        click(insert.findViewById(R.id.insertSaveTextView));

        assertEquals("입력에 성공하였습니다.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.HsDialogMessageTextView));
        int id = Integer.parseInt(column("SELECT MAX(id) FROM IN_OUT WHERE ?", 1));
        assertEquals("1", column("SELECT type FROM IN_OUT WHERE id = ?", id));
        assertEquals(category, column("SELECT category FROM IN_OUT WHERE id = ?", id));
        assertEquals("12000", column("SELECT money FROM IN_OUT WHERE id = ?", id));
        assertEquals("점심", column("SELECT memo FROM IN_OUT WHERE id = ?", id));
        assertMoney("-12000", money.getBalance());

        // "다른입력" keeps the screen for the next entry, with the new balance shown.
        click(ShadowDialog.getLatestDialog(), R.id.HsDialogButton2);
        assertFalse(insert.isFinishing());
        assertEquals("￦0", text(insert, R.id.insertMoneyTextView));
        assertEquals("￦-12,000", text(insert, R.id.insertBalanceTextView1));
    }

    @Test
    public void saveIsRefusedWithoutACategoryOrAnAmount() {
        database.delete("CATEGORY", "type = ?", new String[]{"0"});
        InsertActivity insert = open(InsertActivity.class, fromMainScreen(R.id.mainInsertView));

        click(insert.findViewById(R.id.insertInView));
        click(insert.findViewById(R.id.insertSaveTextView));
        assertEquals("카테고리가 없습니다. 카테고리를 추가해서 선택해주세요.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.HsDialogMessageTextView));

        // The number pad always answers a number, so the test empties the amount itself.
        click(insert.findViewById(R.id.insertOutView));
        ((TextView) insert.findViewById(R.id.insertMoneyTextView)).setText("");
        click(insert.findViewById(R.id.insertSaveTextView));
        assertEquals("금액을 입력해주세요.",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.HsDialogMessageTextView));
        assertEquals("0", column("SELECT COUNT(*) FROM IN_OUT WHERE ?", 1));
        assertMoney("0", money.getBalance());
    }

    @Test
    public void editingTheAmountAndDeletingMoveTheBalance() {
        int id = entry(1, 1, "식비", "12000");
        money.adjustBalance(1, "12000");
        HsListActivity list = open(HsListActivity.class, fromMainScreen(R.id.mainListView));
        clickRow((ListView) list.findViewById(R.id.listListView), 1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        UpdateActivity update = open(UpdateActivity.class, edit);
        assertEquals("식비", text(update, R.id.insertCategoryTextView));

        click(update.findViewById(R.id.insertMoneyTextView));
        click(ShadowDialog.getLatestDialog(), R.id.dialogNumberCTextView, R.id.dialogNumber2TextView,
                R.id.dialogNumber00TextView, R.id.dialogNumber00TextView, R.id.dialogNumberCheckTextView);
        click(update.findViewById(R.id.insertSaveTextView));
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals("20000", column("SELECT money FROM IN_OUT WHERE id = ?", id));
        assertMoney("-20000", money.getBalance());
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("￦-20,000", text(list, R.id.listTopMoneyTextView1));
        assertEquals(Arrays.asList("날짜", "식비 ￦20,000", "잔액 ￦-20,000"), rows(list));

        UpdateActivity again = open(UpdateActivity.class, edit);
        click(again.findViewById(R.id.insertDeleteTextView));
        click(ShadowDialog.getLatestDialog(), R.id.HsDialogButton3);
        assertTrue(again.isFinishing());
        assertEquals(null, column("SELECT id FROM IN_OUT WHERE id = ?", id));
        assertMoney("0", money.getBalance());
    }

    @Test
    public void removingAPhotoKeepsItsFileWhileAnotherEntryStillNamesIt() throws IOException {
        int edited = entry(1, 1, "식비", "1000");
        photo(edited, "shared.jpg");
        photo(edited, "own.jpg");
        photo(entry(1, 1, "식비", "2000"), "shared.jpg");
        UpdateActivity update = open(UpdateActivity.class, new Intent(context, UpdateActivity.class).putExtra("ID", edited));

        ListView photos = update.findViewById(R.id.insertListView);
        for (int i = 0; i < 2; i++) {
            click(photos.getAdapter().getView(1, null, photos).findViewById(R.id.itemInsertFrameLayout1));
            click(ShadowDialog.getLatestDialog(), R.id.HsDialogButton3);
        }
        click(update.findViewById(R.id.insertSaveTextView));

        assertEquals("0", column("SELECT COUNT(*) FROM LIST_PHOTO WHERE linkid = ?", edited));
        assertTrue(new File(context.getFilesDir(), "shared.jpg").exists());
        assertFalse(new File(context.getFilesDir(), "own.jpg").exists());
    }

    @Test
    public void viewerOpenedFromAThumbnailSavesTheShownPhotoAsTheMainOne() throws IOException {
        int id = entry(1, 1, "식비", "5000");
        long first = photo(id, "a.jpg");
        long second = photo(id, "b.jpg");
        HsListActivity list = open(HsListActivity.class, fromMainScreen(R.id.mainListView));
        ListView rows = list.findViewById(R.id.listListView);
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.itemListImageView));

        PhotoTabActivity viewer = open(PhotoTabActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("2 - 1", text(viewer, R.id.PhotoTabPhotoNumberTextView));
        click(viewer.findViewById(R.id.PhotoTabPhotoNextView));
        assertEquals("2 - 2", text(viewer, R.id.PhotoTabPhotoNumberTextView));
        click(viewer.findViewById(R.id.PhotoTabPhotoSelectButton));

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals("-1", column("SELECT choice FROM LIST_PHOTO WHERE id = ?", first));
        assertEquals("1", column("SELECT choice FROM LIST_PHOTO WHERE id = ?", second));
    }
}
