/*
 * Drives the entry list, the add and edit screens and the photo viewer through Robolectric,
 * starting from the main screen's buttons. Helpers seed IN_OUT and LIST_PHOTO rows directly, and
 * the tests read the database afterwards to check what the screens wrote. The list is read back as
 * text through its adapter, one string per row plus the four summary amounts, so totals can be
 * compared as worked sums. Result intents are kept and delivered by hand, which lets a test reopen
 * a screen or make the list reload.
 */
package hs.app.ixmezo.list;

import static hs.app.ixmezo.Screens.assertMoney;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.freshFileProviderRoots;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.pick;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.ixmezo.dialog.PhotoTabActivity;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.Screens;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.memo.MemoTest;

/** The entry list, the add and edit screens and the photo viewer, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EntriesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The test's own database and repository handles, used to seed rows and to read back what the
     * screens saved.
     */
    private final DatabaseManager database = new DatabaseManager(context);
    private final MoneyRepository money = new MoneyRepository(context);

    /** An IN_OUT row on the given day of this month, written the way the insert screen writes it. */
    private int entry(int type, int day, String category, String amount) {
        Calendar date = Calendar.getInstance();
        // Days 1 and 2 exist in every month, so setting the day on today's calendar stays in the
        // current month.
        date.set(Calendar.DATE, day);
        return (int) Screens.entry(type, category, amount, date);
    }

    private long photo(int entryId, String name) throws IOException {
        // Creates an empty file with that name under the files directory. The LIST_PHOTO row
        // stores only the name, with the entry id as linkid, and the returned row id lets tests
        // read that row's choice column later.
        new FileOutputStream(new File(context.getFilesDir(), name)).close();
        ContentValues values = new ContentValues();
        values.put("linkid", entryId);
        values.put("uripath", name);
        return database.insert("LIST_PHOTO", values);
    }

    private String column(String sql, Object arg) {
        // Binds the single argument as a string and returns null when no row matches, which the
        // edit test uses to show that a deleted entry is gone.
        Cursor cursor = database.query(sql, new String[]{String.valueOf(arg)});
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** The main screen as IntroActivity opens it, then one of its buttons. */
    private static Intent fromMainScreen(int button) {
        MainActivity main = mainScreen();
        click(main.findViewById(button));
        // The intent the button started is returned unopened, so the caller decides how to open
        // it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The list rows as shown: a date header, "category amount" for an entry, "label amount" for a subtotal. */
    private static List<String> rows(HsListActivity list) {
        ListView view = list.findViewById(R.id.listListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, and its kind is told by which part is
            // visible. A visible date header adds a fixed marker, a visible data part adds
            // category and amount, and anything else is read as a subtotal row.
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
        // The four summary amounts. The month test's numbers show them as income, expense, net
        // saving, and income minus the other two.
        return Arrays.asList(text(list, R.id.listTotalMoneyTextView1), text(list, R.id.listTotalMoneyTextView2),
                text(list, R.id.listTotalMoneyTextView3), text(list, R.id.listTotalMoneyTextView4));
    }

    @Test
    public void monthListShowsEachTabsRowsAndTotals() {
        // Types 0 to 3 on days 1 and 2: income of 50000, an expense of 12000, a type-2 saving of
        // 10000 and a type-3 saving of 3000.
        entry(0, 1, "월급", "50000");
        entry(1, 1, "식비", "12000");
        entry(2, 2, "적금", "10000");
        entry(3, 2, "적금", "3000");
        HsListActivity list = open(HsListActivity.class, fromMainScreen(R.id.mainListView));

        assertEquals("월 수입", text(list, R.id.listTotalTitleView1));
        // Day 2 is listed before day 1. Its subtotal is 3000 - 10000 = -7000, so type 2 counts
        // against the day and type 3 counts for it; day 1 gives 50000 - 12000 = 38000.
        assertEquals(Arrays.asList("날짜", "적금 ￦3,000", "적금 ￦10,000", "잔액 ￦-7,000",
                "날짜", "식비 ￦12,000", "월급 ￦50,000", "잔액 ￦38,000"), rows(list));
        // Totals: income 50000, expense 12000, saving 10000 - 3000 = 7000, and 50000 - 12000 -
        // 7000 = 31000 in the last slot.
        assertEquals(Arrays.asList("￦50,000", "￦12,000", "￦7,000", "￦31,000"), totals(list));

        click(list.findViewById(R.id.listOutView));
        assertEquals(Arrays.asList("날짜", "식비 ￦12,000", "지출합계 ￦12,000"), rows(list));
        // The totals follow the tab's rows. Only the expense counts here, so the last slot is 0 -
        // 12000.
        assertEquals(Arrays.asList("￦0", "￦12,000", "￦0", "￦-12,000"), totals(list));

        click(list.findViewById(R.id.listInView));
        assertEquals(Arrays.asList("날짜", "월급 ￦50,000", "수입합계 ￦50,000"), rows(list));

        click(list.findViewById(R.id.listSavingView));
        // The saving tab asks through a popup which savings to show, and choosing all lists both
        // type 2 and type 3 rows.
        View popup = shadowOf((Application) context).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.popupSavingAllTextView));
        // Here the saving subtotal is the positive net 7000, unlike the -7000 day subtotal on the
        // month tab.
        assertEquals(Arrays.asList("날짜", "적금 ￦3,000", "적금 ￦10,000", "저축합계 ￦7,000"), rows(list));
        assertEquals(Arrays.asList("￦0", "￦0", "￦7,000", "￦-7,000"), totals(list));
    }

    @Test
    public void addingAnExpenseWritesItAndMovesTheBalance() {
        InsertActivity insert = open(InsertActivity.class, fromMainScreen(R.id.mainInsertView));

        // No tab was clicked, and the pick below shows that the starting tab lists type-1
        // categories in MoneyDao's order. That is why the expected name at index 1 is read from
        // MoneyDao.
        click(insert.findViewById(R.id.insertCategoryTextView));
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 1);
        String category = new MoneyDao(database).listCategoriesByType(1).get(1).getName();
        assertEquals(category, text(insert, R.id.insertCategoryTextView));
        click(insert.findViewById(R.id.insertMoneyTextView));
        // Keys 1, 2, 00 and 0 build 12000, and the check key puts the amount on the screen.
        press(R.id.dialogNumber1TextView, R.id.dialogNumber2TextView,
                R.id.dialogNumber00TextView, R.id.dialogNumber0TextView, R.id.dialogNumberCheckTextView);
        ((EditText) insert.findViewById(R.id.insertMemoEditText)).setText("점심");
        click(insert.findViewById(R.id.insertSaveTextView));

        assertEquals("입력에 성공하였습니다.", message());
        // The bound 1 makes the WHERE clause true for every row, so the column helper can run an
        // unfiltered query; the highest id is the row just saved.
        int id = Integer.parseInt(column("SELECT MAX(id) FROM IN_OUT WHERE ?", 1));
        assertEquals("1", column("SELECT type FROM IN_OUT WHERE id = ?", id));
        assertEquals(category, column("SELECT category FROM IN_OUT WHERE id = ?", id));
        // The amount is stored as the plain text 12000, with no currency sign or grouping.
        assertEquals("12000", column("SELECT money FROM IN_OUT WHERE id = ?", id));
        assertEquals("점심", column("SELECT memo FROM IN_OUT WHERE id = ?", id));
        // Starting from zero, saving a 12000 expense leaves the balance at -12000.
        assertMoney("-12000", money.getBalance());

        // "다른입력" keeps the screen for the next entry, with the new balance shown.
        press(R.id.HsDialogButton2);
        assertFalse(insert.isFinishing());
        assertEquals("￦0", text(insert, R.id.insertMoneyTextView));
        assertEquals("￦-12,000", text(insert, R.id.insertBalanceTextView1));
    }

    @Test
    public void saveIsRefusedWithoutACategoryOrAnAmount() {
        // With every type 0 category deleted, the income tab has nothing to pick.
        database.delete("CATEGORY", "type = ?", new String[]{"0"});
        InsertActivity insert = open(InsertActivity.class, fromMainScreen(R.id.mainInsertView));

        click(insert.findViewById(R.id.insertInView));
        // Saving on the income tab with no category is refused with the no-category message.
        click(insert.findViewById(R.id.insertSaveTextView));
        assertEquals("카테고리가 없습니다. 카테고리를 추가해서 선택해주세요.", message());

        // The number pad always answers a number, so the test empties the amount itself.
        click(insert.findViewById(R.id.insertOutView));
        ((TextView) insert.findViewById(R.id.insertMoneyTextView)).setText("");
        click(insert.findViewById(R.id.insertSaveTextView));
        assertEquals("금액을 입력해주세요.", message());
        // Neither refusal wrote a row or moved the balance.
        assertEquals("0", column("SELECT COUNT(*) FROM IN_OUT WHERE ?", 1));
        assertMoney("0", money.getBalance());
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsAddedAndAPickWithNoFilePathIsNot() {
        freshFileProviderRoots();
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("camera", "Camera");
        // The camera activity answers ACTION_IMAGE_CAPTURE with the default category, which an
        // implicit intent passed to startActivity needs in order to resolve.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, takes);
        Robolectric.setupContentProvider(MemoTest.Gallery.class, "gallery");
        // The screen is built through an ActivityController instead of being opened, so that it
        // can be recreated later.
        ActivityController<InsertActivity> screen = Robolectric.buildActivity(InsertActivity.class, fromMainScreen(R.id.mainInsertView)).setup();
        click(screen.get().findViewById(R.id.insertPhotoTextView2));
        // The capture intent is kept, and its result is delivered only after recreation, so the
        // screen has to keep what the shot needs across being rebuilt.
        Intent shot = shadowOf(screen.get()).getNextStartedActivity();

        InsertActivity insert = screen.recreate().get();
        shadowOf(insert).receiveResult(shot, Activity.RESULT_OK, null);
        click(insert.findViewById(R.id.insertPhotoTextView1));
        // This gallery uri has no path parameter, so Gallery answers a null _data and the picture
        // is not added.
        shadowOf(insert).receiveResult(shadowOf(insert).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images")));

        ListView photos = insert.findViewById(R.id.insertListView);
        // After the camera photo is added and the gallery pick is left out, the row at position 1
        // shows its first slot and keeps its second hidden.
        View row = photos.getAdapter().getView(1, null, photos);
        assertEquals(View.VISIBLE, row.findViewById(R.id.itemInsertFrameLayout1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.itemInsertFrameLayout2).getVisibility());
    }

    @Test
    public void theCameraAsksForItsPermissionAfterTheGalleryWasAllowed() {
        InsertActivity insert = open(InsertActivity.class, fromMainScreen(R.id.mainInsertView));
        click(insert.findViewById(R.id.insertPhotoTextView1));
        // The gallery's permission notice is confirmed, and the storage permissions are then
        // granted as if the user had allowed them.
        press(R.id.HsDialogButton3);
        shadowOf((Application) context).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        click(insert.findViewById(R.id.insertPhotoTextView2));
        assertEquals("사진찍기를 사용하기 위해서는 저장공간, 카메라 관련 권한이 필요합니다.", message());
        press(R.id.HsDialogButton3);
        // Storage is already granted, so the request asks for CAMERA alone.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(insert).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void editingTheAmountAndDeletingMoveTheBalance() {
        int id = entry(1, 1, "식비", "12000");
        // The row is written directly, and the balance is moved to -12000 by hand to match it. The
        // -20000 and 0 checks later depend on the two agreeing.
        money.adjustBalance(1, "12000");
        HsListActivity list = open(HsListActivity.class, fromMainScreen(R.id.mainListView));
        // Position 0 is the date header, so position 1 is the entry. The edit intent it starts is
        // kept both to return the result and to reopen the screen.
        pick(list.findViewById(R.id.listListView), 1);
        Intent edit = shadowOf(list).getNextStartedActivity();
        UpdateActivity update = open(UpdateActivity.class, edit);
        assertEquals("식비", text(update, R.id.insertCategoryTextView));

        click(update.findViewById(R.id.insertMoneyTextView));
        // C clears the old 12000, then 2, 00 and 00 build 20000.
        press(R.id.dialogNumberCTextView, R.id.dialogNumber2TextView,
                R.id.dialogNumber00TextView, R.id.dialogNumber00TextView, R.id.dialogNumberCheckTextView);
        click(update.findViewById(R.id.insertSaveTextView));
        assertTrue(update.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
        assertEquals("20000", column("SELECT money FROM IN_OUT WHERE id = ?", id));
        // The old amount is taken back and the new one is applied: 0 - 20000 = -20000.
        assertMoney("-20000", money.getBalance());
        // Delivering the edit result makes the list reload, so its top balance and rows show the
        // new amount.
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("￦-20,000", text(list, R.id.listTopMoneyTextView1));
        assertEquals(Arrays.asList("날짜", "식비 ￦20,000", "잔액 ￦-20,000"), rows(list));

        // A second update screen from the same intent deletes the entry. Confirming the delete
        // returns the balance to 0 and removes the row, so the column helper returns null.
        UpdateActivity again = open(UpdateActivity.class, edit);
        click(again.findViewById(R.id.insertDeleteTextView));
        press(R.id.HsDialogButton3);
        assertTrue(again.isFinishing());
        assertEquals(null, column("SELECT id FROM IN_OUT WHERE id = ?", id));
        assertMoney("0", money.getBalance());
    }

    @Test
    public void removingAPhotoKeepsItsFileWhileAnotherEntryStillNamesIt() throws IOException {
        int edited = entry(1, 1, "식비", "1000");
        photo(edited, "shared.jpg");
        photo(edited, "own.jpg");
        // Two entries name shared.jpg, while only the edited entry names own.jpg.
        photo(entry(1, 1, "식비", "2000"), "shared.jpg");
        UpdateActivity update = open(UpdateActivity.class, new Intent(context, UpdateActivity.class).putExtra("ID", edited));

        ListView photos = update.findViewById(R.id.insertListView);
        // Each pass asks the adapter for a fresh row view, because removing a photo changes the
        // adapter's data. It then deletes the photo in the first slot and confirms; two passes
        // remove both photos.
        for (int i = 0; i < 2; i++) {
            click(photos.getAdapter().getView(1, null, photos).findViewById(R.id.itemInsertFrameLayout1));
            press(R.id.HsDialogButton3);
        }
        click(update.findViewById(R.id.insertSaveTextView));

        assertEquals("0", column("SELECT COUNT(*) FROM LIST_PHOTO WHERE linkid = ?", edited));
        // shared.jpg stays on disk because the other entry's LIST_PHOTO row still names it.
        // own.jpg had no other row, so its file is deleted.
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
        // The thumbnail on the entry row at position 1 opens the photo viewer.
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.itemListImageView));

        PhotoTabActivity viewer = open(PhotoTabActivity.class, shadowOf(list).getNextStartedActivity());
        // The counter shows the photo count and then the shown photo's position, so 2 - 1 is the
        // first of two.
        assertEquals("2 - 1", text(viewer, R.id.PhotoTabPhotoNumberTextView));
        click(viewer.findViewById(R.id.PhotoTabPhotoNextView));
        assertEquals("2 - 2", text(viewer, R.id.PhotoTabPhotoNumberTextView));
        click(viewer.findViewById(R.id.PhotoTabPhotoSelectButton));

        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // Selecting the shown photo writes choice 1 on it and -1 on the entry's other photo.
        assertEquals("-1", column("SELECT choice FROM LIST_PHOTO WHERE id = ?", first));
        assertEquals("1", column("SELECT choice FROM LIST_PHOTO WHERE id = ?", second));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewerShowsTheEntrysPhoto() throws Exception {
        // AsyncTasks run on the calling thread, so the viewer's image load finishes before the
        // asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        photo(entry(1, 1, "식비", "5000"), "p.png");
        // The empty file that photo created is overwritten with a real 40 by 30 PNG. Native
        // graphics mode lets it be encoded and decoded.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "p.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HsListActivity list = open(HsListActivity.class, fromMainScreen(R.id.mainListView));
        ListView rows = list.findViewById(R.id.listListView);
        click(rows.getAdapter().getView(1, null, rows).findViewById(R.id.itemListImageView));

        PhotoTabActivity viewer = open(PhotoTabActivity.class, shadowOf(list).getNextStartedActivity());
        ImageView photo = viewer.findViewById(R.id.fragPhotoImageView);
        assertEquals(View.VISIBLE, photo.getVisibility());
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // The shown bitmap keeps the file's 40 by 30 size.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }
}
