/*
 * Drives the Excel export screen under Robolectric. Each test seeds IN_OUT rows with entry, opens
 * ExcelActivity by tapping the settings row, and taps save. It then checks the listed files, the
 * workbook read back with jxl, or the delete and mail actions of a row's popup menu. The list
 * adapter's items are File objects, so row and cells turn the screen and a sheet into plain values
 * for the assertions. Storage is granted before every test so the export can write under external
 * storage.
 */
package hs.app.ixmezo.setting;

import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.freshFileProviderRoots;
import static hs.app.ixmezo.Screens.grantStorage;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.pick;
import static hs.app.ixmezo.Screens.pickMenu;
import static hs.app.ixmezo.Screens.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import jxl.Sheet;
import jxl.Workbook;

/** The Excel export, opened from the settings. */
@RunWith(RobolectricTestRunner.class)
public class ExcelActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test; the storage grant lets the export write and list files outside the
     * app's private folder.
     */
    @Before
    public void setUp() {
        grantStorage();
        new IxmeZoPrefs(app).setAutoBackupOnOff(1);
    }

    /**
     * Inserts one IN_OUT row in 2024. The month is a zero-based Calendar month, so entry(2, 1, …)
     * is 1 March and lands on the sheet named "2024년 3월". The date column comes from the same
     * Calendar, so it agrees with year, month and day.
     */
    private void entry(int month, int day, int type, String money, String category, String memo) {
        Calendar date = Calendar.getInstance();
        date.set(2024, month, day);
        ContentValues values = new ContentValues();
        values.put("year", 2024);
        values.put("month", month);
        values.put("day", day);
        values.put("date", Integer.parseInt(AppUtils.formatDateDigits(date)));
        values.put("type", type);
        values.put("money", money);
        values.put("category", category);
        values.put("memo", memo);
        new DatabaseManager(app).insert("IN_OUT", values);
    }

    /**
     * Reaches the export screen as a user does: it taps the Excel row of a fresh SettingActivity
     * and builds the activity that tap started.
     */
    private static ExcelActivity excelScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, R.id.settingExcelView);
        return open(ExcelActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    private static ListView list(Activity excel) {
        return excel.findViewById(R.id.excelListView);
    }

    /**
     * The adapter holds File objects, so a row can be cast straight to the exported file.
     */
    private static File row(Activity excel, int row) {
        return (File) list(excel).getAdapter().getItem(row);
    }

    /**
     * The width comes from the row itself, so a totals row with four cells yields four strings,
     * not the header's five.
     */
    private static String[] cells(Sheet sheet, int row) {
        String[] cells = new String[sheet.getRow(row).length];
        for (int i = 0; i < cells.length; i++)
            cells[i] = sheet.getCell(i, row).getContents();
        return cells;
    }

    @Test
    public void theExportHasASheetPerMonthWithHeaderRowsAndTotals() throws Exception {
        // Two entries fall in March and three in April, so the export must write two sheets. Types
        // 0 to 3 show up as 수입, 지출, 저축 and "- 저축".
        entry(2, 1, 0, "50000", "급여", "월급");
        entry(2, 5, 1, "12000", "식비", "점심");
        entry(3, 2, 2, "20000", "저축", "적금");
        entry(3, 10, 3, "5000", "저축", "찾음");
        entry(3, 11, 1, "3000", "교통", "버스");
        ExcelActivity excel = excelScreen();
        // Nothing is listed before the first save, so the single row after it is the new export.
        assertEquals(0, list(excel).getCount());

        click(excel, R.id.excelSaveTextView);
        assertEquals("엑셀 파일이 생성 되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(excel).getCount());
        File file = row(excel, 0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/엑셀"), file.getParentFile());
        assertTrue(file.getName(), file.getName().endsWith(".xls"));

        Workbook workbook = Workbook.getWorkbook(file);
        assertArrayEquals(new String[] {"2024년 3월", "2024년 4월"}, workbook.getSheetNames());
        Sheet march = workbook.getSheet(0);
        assertArrayEquals(new String[] {"날짜", "타입", "카테고리", "금액", "내용"}, cells(march, 0));
        // Row 1 holds the 1 March income and row 2 the 5 March expense, so rows follow the date
        // order.
        assertArrayEquals(new String[] {"2024. 03. 05", "지출", "식비", "12,000", "점심"}, cells(march, 2));
        // After March's two entries one row is left blank, so the totals header is row 4 and its
        // values are row 5. The balance is 50,000 income − 12,000 expense − 0 saving = 38,000.
        assertArrayEquals(new String[] {"지출", "수입", "저축", "잔액"}, cells(march, 4));
        assertArrayEquals(new String[] {"12,000", "50,000", "0", "38,000"}, cells(march, 5));
        Sheet april = workbook.getSheet(1);
        assertArrayEquals(new String[] {"2024. 04. 10", "- 저축", "저축", "5,000", "찾음"}, cells(april, 2));
        // April has three entries, so its totals move down to row 6. Saving is 20,000 − 5,000
        // withdrawn = 15,000, and the balance is 0 − 3,000 − 15,000 = −18,000.
        assertArrayEquals(new String[] {"3,000", "0", "15,000", "-18,000"}, cells(april, 6));
        workbook.close();
    }

    @Test
    public void withNoEntriesNothingIsExported() {
        // No entries are seeded, so the export has nothing to write.
        ExcelActivity excel = excelScreen();
        click(excel, R.id.excelSaveTextView);
        assertEquals("생성할 내역이 하나도 없습니다.", message());
        assertEquals(0, list(excel).getCount());
    }

    @Test
    public void filesOfBothFoldersAreListedAndOneIsDeleted() throws Exception {
        // A second export folder with a fixed name is filled by hand, so the list must merge two
        // folders.
        File older = new File(Environment.getExternalStorageDirectory(), "용돈 가계부/엑셀");
        older.mkdirs();
        Files.write(new File(older, "old.xls").toPath(), new byte[] {1});
        entry(2, 1, 0, "50000", "급여", "월급");
        ExcelActivity excel = excelScreen();
        click(excel, R.id.excelSaveTextView);
        // The new export is listed first and the hand-made old.xls second.
        assertEquals(2, list(excel).getCount());
        assertEquals("old.xls", row(excel, 1).getName());
        File exported = row(excel, 0);

        // Row 0's popup menu chooses delete, and dialog button 3 confirms it.
        pickMenu(list(excel), 0, R.id.popupDeleteTextView);
        press(R.id.HsDialogButton3);

        assertEquals("삭제에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(exported.exists());
        assertEquals(1, list(excel).getCount());
        assertEquals("old.xls", row(excel, 0).getName());

        // After the first delete old.xls moves up to row 0, so the same row index now removes the
        // file in the other folder.
        pickMenu(list(excel), 0, R.id.popupDeleteTextView);
        press(R.id.HsDialogButton3);

        assertEquals("삭제에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(older, "old.xls").exists());
        assertEquals(0, list(excel).getCount());
    }

    @Test
    public void aFileIsMailedToTheChosenAccountAsAnAttachment() throws Exception {
        // Resets the file provider's roots so the attachment URI is built against this test's
        // external storage.
        freshFileProviderRoots();
        // One Google account is registered, so the account dialog has exactly one row to pick.
        shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        entry(2, 1, 0, "50000", "급여", "월급");
        ExcelActivity excel = excelScreen();
        click(excel, R.id.excelSaveTextView);
        File file = row(excel, 0);

        // In this screen the popupRollbackTextView item of the row menu starts the mail flow, and
        // the chosen account becomes the recipient.
        pickMenu(list(excel), 0, R.id.popupRollbackTextView);
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 0);

        Intent mail = shadowOf(excel).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The read grant lets the mail app open the attachment through the content URI.
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("hs.app.ixmezo.provider", attachment.getAuthority());
        // The provider's "external" root is the external storage folder.
        assertEquals("/external/" + app.getString(R.string.app_name) + "/엑셀/" + file.getName(), attachment.getPath());
    }
}
