/*
 * Tests the device backup list reached through the settings. The tests make a backup file and
 * restore it over later changes, refuse to restore a file that is not a database, and delete a
 * backup. Each test seeds IN_OUT with a marked memo and reads the memos back to tell which
 * database is live. Files are listed from the app-named folder on external storage and from an
 * older folder, and the list adapter's items are the File objects themselves.
 */
package hs.app.ixmezo.setting;

import static hs.app.ixmezo.Screens.backWithResult;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.grantStorage;
import static hs.app.ixmezo.Screens.lastAutoBackupDaysAgo;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.memos;
import static hs.app.ixmezo.Screens.next;
import static hs.app.ixmezo.Screens.pickMenu;
import static hs.app.ixmezo.Screens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;

/** Backups on the device, reached from the main screen through the settings. */
@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Grants storage access so the screen can read and write external storage.
        grantStorage();
        // The automatic backup was made today, so no resume starts one beside the test.
        lastAutoBackupDaysAgo(0);
    }

    /**
     * Inserts one income row whose memo shows which database state is live.
     */
    private void entry(String memo) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("money", "1000");
        values.put("memo", memo);
        new DatabaseManager(app).insert("IN_OUT", values);
    }

    private static ListView list(Activity data) {
        return data.findViewById(R.id.sdcardListView);
    }

    private static String rowName(Activity data, int row) {
        return ((File) list(data).getAdapter().getItem(row)).getName();
    }

    /**
     * Backups made by the screen go into a folder named after the app on external storage.
     */
    private File backupFolder() {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    }

    /**
     * Opens the data screen from the settings and switches it to the device list, which this click
     * fills.
     */
    private static DataActivity deviceMode(SettingActivity settings) {
        click(settings, R.id.settingDataView);
        DataActivity data = next(settings, DataActivity.class);
        click(data, R.id.dataSdCardView);
        return data;
    }

    @Test
    public void aDeviceBackupIsListedAndRestoresTheOldRowsOverAChangedDatabase() {
        entry("before");
        MainActivity main = mainScreen();
        click(main, R.id.mainSettingView);
        SettingActivity settings = next(main, SettingActivity.class);
        DataActivity data = deviceMode(settings);
        // No backups exist yet.
        assertEquals(0, list(data).getCount());

        click(data, R.id.sdcardBackUpTextView);
        assertEquals("백업에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(data).getCount());
        String name = rowName(data, 0);
        // The name is the app name, an underscore and a .db suffix; the name itself is the failure
        // message.
        assertTrue(name, name.startsWith(app.getString(R.string.app_name) + "_") && name.endsWith(".db"));
        assertTrue(new File(backupFolder(), name).isFile());

        // Changes the live database after the backup, so the restore has something to undo.
        entry("after");
        // Row 0's popup menu offers the restore, and button 3 confirms it.
        pickMenu(list(data), 0, R.id.popupRollbackTextView);
        press(R.id.HsDialogButton3);
        assertEquals("복구에 성공 하였습니다.", ShadowToast.getTextOfLatestToast());
        // A successful restore ends the data screen, and results pass back through the settings to
        // the main screen.
        assertTrue(data.isFinishing());
        backWithResult(settings, data);
        assertTrue(settings.isFinishing());
        backWithResult(main, settings);

        // Only the row from before the backup remains.
        assertEquals(List.of("before"), memos());
    }

    @Test
    public void aBackupInTheOlderFolderIsListedButAFileThatIsNoDatabaseIsNotRestored() throws Exception {
        entry("kept");
        // A folder with this older name is also scanned for backups.
        File older = new File(Environment.getExternalStorageDirectory(), "용돈 가계부");
        older.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(older, "broken.db"))) {
            out.write("not a database".getBytes("UTF-8"));
        }
        // Here the settings screen is built on its own, without the main screen.
        DataActivity data = deviceMode(Robolectric.buildActivity(SettingActivity.class).setup().get());
        assertEquals(1, list(data).getCount());
        assertEquals("broken.db", rowName(data, 0));

        pickMenu(list(data), 0, R.id.popupRollbackTextView);
        press(R.id.HsDialogButton3);

        assertEquals("복구에 실패하였습니다. 개발자에게 문의해주세요.", ShadowToast.getTextOfLatestToast());
        // A failed restore keeps the screen open, leaves the database as it was and keeps the
        // file.
        assertFalse(data.isFinishing());
        assertEquals(List.of("kept"), memos());
        assertTrue(new File(older, "broken.db").exists());
    }

    @Test
    public void deleteRemovesTheBackupFile() {
        DataActivity data = deviceMode(Robolectric.buildActivity(SettingActivity.class).setup().get());
        click(data, R.id.sdcardBackUpTextView);
        File backup = new File(backupFolder(), rowName(data, 0));

        pickMenu(list(data), 0, R.id.popupDeleteTextView);
        press(R.id.HsDialogButton3);

        assertEquals("삭제에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(backup.exists());
        // Clicking the device view again reloads the list from storage.
        click(data, R.id.dataSdCardView);
        assertEquals(0, list(data).getCount());
    }
}
