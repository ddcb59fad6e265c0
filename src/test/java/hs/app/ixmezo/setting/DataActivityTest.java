package hs.app.ixmezo.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.IntroActivity;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;

/** Backups on the device, reached from the main screen through the settings. */
@RunWith(RobolectricTestRunner.class)
public class DataActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final IxmeZoPrefs prefs = new IxmeZoPrefs(app);

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The automatic backup was made today, so no resume starts one beside the test.
        Calendar today = Calendar.getInstance();
        prefs.setAutoBackupField(0, today.get(Calendar.YEAR));
        prefs.setAutoBackupField(1, today.get(Calendar.MONTH));
        prefs.setAutoBackupField(2, today.get(Calendar.DATE));
    }

    private void entry(String memo) {
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("money", "1000");
        values.put("memo", memo);
        new DatabaseManager(app).insert("IN_OUT", values);
    }

    private List<String> memos() {
        List<String> memos = new ArrayList<>();
        for (hs.app.ixmezo.model.AppSettings row : new MoneyDao(new DatabaseManager(app)).listInOut())
            memos.add(row.getPhone());
        return memos;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /** Clicks a view and builds the screen that the click started. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int id, Class<T> type) {
        click(from, id);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void back(Activity child, Activity parent) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    private static ListView list(Activity data) {
        return data.findViewById(R.id.sdcardListView);
    }

    /** Taps a row of the list and then an item of the menu beside it. */
    private static void rowMenu(Activity data, int row, int item) {
        ListView list = list(data);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    private static String rowName(Activity data, int row) {
        return ((File) list(data).getAdapter().getItem(row)).getName();
    }

    private File backupFolder() {
        return new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
    }

    private static MainActivity mainScreen() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
    }

    private static DataActivity deviceMode(SettingActivity settings) {
        DataActivity data = open(settings, R.id.settingDataView, DataActivity.class).get();
        click(data, R.id.dataSdCardView);
        return data;
    }

    @Test
    public void aDeviceBackupIsListedAndRestoresTheOldRowsOverAChangedDatabase() {
        entry("before");
        MainActivity main = mainScreen();
        SettingActivity settings = open(main, R.id.mainSettingView, SettingActivity.class).get();
        DataActivity data = deviceMode(settings);
        assertEquals(0, list(data).getCount());

        click(data, R.id.sdcardBackUpTextView);
        assertEquals("백업에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(data).getCount());
        String name = rowName(data, 0);
        assertTrue(name, name.startsWith(app.getString(R.string.app_name) + "_") && name.endsWith(".db"));
        assertTrue(new File(backupFolder(), name).isFile());

        entry("after");
        rowMenu(data, 0, R.id.popupRollbackTextView);
        click(ShadowDialog.getLatestDialog(), R.id.HsDialogButton3);
        assertEquals("복구에 성공 하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(data.isFinishing());
        back(data, settings);
        assertTrue(settings.isFinishing());
        back(settings, main);

        assertEquals(List.of("before"), memos());
    }

    @Test
    public void aBackupInTheOlderFolderIsListedButAFileThatIsNoDatabaseIsNotRestored() throws Exception {
        entry("kept");
        File older = new File(Environment.getExternalStorageDirectory(), "용돈 가계부");
        older.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(older, "broken.db"))) {
            out.write("not a database".getBytes("UTF-8"));
        }
        DataActivity data = deviceMode(Robolectric.buildActivity(SettingActivity.class).setup().get());
        assertEquals(1, list(data).getCount());
        assertEquals("broken.db", rowName(data, 0));

        rowMenu(data, 0, R.id.popupRollbackTextView);
        click(ShadowDialog.getLatestDialog(), R.id.HsDialogButton3);

        assertEquals("복구에 실패하였습니다. 개발자에게 문의해주세요.", ShadowToast.getTextOfLatestToast());
        assertFalse(data.isFinishing());
        assertEquals(List.of("kept"), memos());
        assertTrue(new File(older, "broken.db").exists());
    }

    @Test
    public void deleteRemovesTheBackupFile() {
        DataActivity data = deviceMode(Robolectric.buildActivity(SettingActivity.class).setup().get());
        click(data, R.id.sdcardBackUpTextView);
        File backup = new File(backupFolder(), rowName(data, 0));

        rowMenu(data, 0, R.id.popupDeleteTextView);
        click(ShadowDialog.getLatestDialog(), R.id.HsDialogButton3);

        assertEquals("삭제에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(backup.exists());
        click(data, R.id.dataSdCardView);
        assertEquals(0, list(data).getCount());
    }
}
