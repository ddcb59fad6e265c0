/*
 * Tests Google Drive from the data screen: signing in, listing, backing up, restoring and deleting
 * Drive backups, moving photos up and down, and the automatic backup on resume. Every Drive action
 * starts a DriveActivity, which drive runs by idling the main looper and sleeping until the
 * activity finishes. On the way it answers any sign-in request with the given account and then
 * hands the result back to the data screen. Row actions always act on row 0 of the list and
 * confirm with dialog button 3. Tests check results through the list rows, toasts, the memos
 * stored in IN_OUT and the files on the device.
 */
package hs.app.ixmezo.setting.hsdrive;

import static hs.app.ixmezo.Screens.backWithResult;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.grantStorage;
import static hs.app.ixmezo.Screens.idle;
import static hs.app.ixmezo.Screens.lastAutoBackupDaysAgo;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.memos;
import static hs.app.ixmezo.Screens.next;
import static hs.app.ixmezo.Screens.pick;
import static hs.app.ixmezo.Screens.pickMenu;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.text;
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
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.setting.DataActivity;
import hs.app.ixmezo.setting.SettingActivity;

/** Google Drive in the data screen: DriveActivity on the sign-in stand-in and the Drive replacement. */
@RunWith(RobolectricTestRunner.class)
public class DriveActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final IxmeZoPrefs prefs = new IxmeZoPrefs(app);

    @Before
    public void setUp() {
        grantStorage();
        // The automatic backup was made today, so no resume starts one beside the test.
        lastAutoBackupDaysAgo(0);
    }

    /**
     * Taps a row and builds the screen that tap started, fully set up.
     */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        click(from, id);
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Runs the DriveActivity that the data screen started last until it finishes, choosing the
     * account on the sign-in screen if it asks, and hands its result back.
     */
    private static void drive(Activity data, String account) throws InterruptedException {
        DriveActivity drive = next(data, DriveActivity.class);
        // The work runs off the main thread, so the loop idles the looper and sleeps 5 ms between
        // rounds. That gives up to 2000 rounds, about ten seconds of sleep, before the assertion
        // fails.
        for (int i = 0; i < 2000 && !drive.isFinishing(); i++) {
            idle();
            ShadowActivity.IntentForResult signIn = shadowOf(drive).getNextStartedActivityForResult();
            // A sign-in request is answered with the given account name; a null account puts a
            // null name in the reply.
            if (signIn != null)
                shadowOf(drive).receiveResult(signIn.intent, Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
            Thread.sleep(5);
        }
        assertTrue(drive.isFinishing());
        backWithResult(data, drive);
    }

    private static DataActivity signedIn(SettingActivity settings) throws InterruptedException {
        DataActivity data = open(settings, R.id.settingDataView, DataActivity.class);
        drive(data, "a@example.com");
        return data;
    }

    private static String account(Activity data) {
        return text(data, R.id.dataGoogleSignInView);
    }

    private static List<String> rows(Activity data) {
        ListView list = data.findViewById(R.id.sdcardListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            rows.add(text(list.getAdapter().getView(i, null, list), R.id.itemOneTextView));
        return rows;
    }

    private static void backUp(Activity data) throws InterruptedException {
        click(data, R.id.sdcardBackUpTextView);
        press(R.id.HsDialogButton3);
        // A backup needs no account choice since one is already signed in.
        drive(data, null);
    }

    private static void rowMenu(Activity data, int item) {
        // Always acts on the first row, then confirms the dialog.
        pickMenu(data.findViewById(R.id.sdcardListView), 0, item);
        press(R.id.HsDialogButton3);
    }

    /**
     * Only the memo is set, which is all memos() reads back.
     */
    private void entry(String memo) {
        ContentValues values = new ContentValues();
        values.put("memo", memo);
        new DatabaseManager(app).insert("IN_OUT", values);
    }

    @Test
    public void signingInListsTheAccountsBackupsAndAnotherAccountHasItsOwn() throws Exception {
        DataActivity data = signedIn(Robolectric.buildActivity(SettingActivity.class).setup().get());
        assertEquals("a@example.com", account(data));
        // A newly signed-in account starts with no backups.
        assertEquals(0, rows(data).size());

        backUp(data);
        assertEquals(1, rows(data).size());
        String name = rows(data).get(0);
        assertTrue(name, name.startsWith(app.getString(R.string.app_name) + "_") && name.endsWith(".db"));

        click(data, R.id.dataGoogleSignInView);
        drive(data, "b@example.com");
        assertEquals("b@example.com", account(data));
        assertEquals(0, rows(data).size());

        // Switching to the SD card and back to Drive keeps the account last chosen.
        click(data, R.id.dataSdCardView);
        click(data, R.id.dataGoogleDriveView);
        drive(data, null);
        assertEquals("b@example.com", account(data));
    }

    @Test
    public void aDriveBackupRestoresTheOldRowsOverAChangedDatabase() throws Exception {
        entry("before");
        MainActivity main = mainScreen();
        SettingActivity settings = open(main, R.id.mainSettingView, SettingActivity.class);
        DataActivity data = signedIn(settings);
        backUp(data);
        // The row added after the backup must vanish once the backup is restored.
        entry("after");

        rowMenu(data, R.id.popupRollbackTextView);
        drive(data, null);
        assertEquals("복구에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(data.isFinishing());
        // The results are passed up through settings to the main screen, which reopens the
        // database before memos reads it.
        backWithResult(settings, data);
        backWithResult(main, settings);

        assertEquals(List.of("before"), memos());
    }

    @Test
    public void aDriveFileThatIsNoDatabaseIsNotCopiedOverTheDatabase() throws Exception {
        entry("kept");
        DataActivity data = signedIn(Robolectric.buildActivity(SettingActivity.class).setup().get());
        // Uploads a three-byte file straight to Drive under the backup MIME type, so it is listed
        // like a backup while holding no database.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(app, Collections.singleton("drive.file"));
        credential.setSelectedAccount(new Account("a@example.com", "com.google"));
        Task<String> upload = new DriveFileManager(new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential).build())
                .uploadFile(new com.google.api.services.drive.model.File().setMimeType("hspocket/db").setName("broken.db"), new byte[] {1, 2, 3});
        // The upload runs on its own; the loop waits for it before the list is refreshed.
        while (!upload.isComplete())
            Thread.sleep(5);
        click(data, R.id.dataGoogleDriveView);
        drive(data, null);
        assertEquals(List.of("broken.db"), rows(data));

        rowMenu(data, R.id.popupRollbackTextView);
        drive(data, null);
        assertEquals("복구 실패! 개발자에게 문의해주세요.", ShadowToast.getTextOfLatestToast());
        // The screen stays open after a failed restore, so no result reaches the main screen.
        assertFalse(data.isFinishing());
        new DatabaseManager(app).reopen(); // as the main screen does after a restore

        assertEquals(List.of("kept"), memos());
    }

    @Test
    public void deleteRemovesTheBackupFromDrive() throws Exception {
        DataActivity data = signedIn(Robolectric.buildActivity(SettingActivity.class).setup().get());
        backUp(data);
        // Two backups are made so one row must remain after the delete.
        backUp(data);
        assertEquals(2, rows(data).size());

        rowMenu(data, R.id.popupDeleteTextView);
        drive(data, null);

        assertEquals(1, rows(data).size());
    }

    @Test
    public void photosGoUpToDriveAndComeBackDown() throws Exception {
        byte[] photo = {1, 2, 3, 4};
        Files.write(new File(app.getFilesDir(), "photo1.jpg").toPath(), photo);
        ContentValues values = new ContentValues();
        values.put("uripath", "photo1.jpg");
        new DatabaseManager(app).insert("PHOTO", values);
        DataActivity data = signedIn(Robolectric.buildActivity(SettingActivity.class).setup().get());

        click(data, R.id.dataPhotoUpTextView);
        press(R.id.HsDialogButton3);
        drive(data, null);
        assertEquals("사진 업로드에 성공하였습니다.", ShadowToast.getTextOfLatestToast());

        // The local copy is removed, so the download alone must bring the same four bytes back.
        assertTrue(new File(app.getFilesDir(), "photo1.jpg").delete());
        click(data, R.id.dataPhotoDownTextView);
        press(R.id.HsDialogButton3);
        drive(data, null);
        assertEquals("사진 다운로드에 성공하였습니다.", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(photo, Files.readAllBytes(new File(app.getFilesDir(), "photo1.jpg").toPath()));
        assertTrue(data.isFinishing());
    }

    @Test
    public void aPhotoWhoseFileIsMissingEndsTheUploadWithAFailure() throws Exception {
        ContentValues values = new ContentValues();
        // The row names a file that was never written, so the upload cannot read it.
        values.put("uripath", "gone.jpg");
        new DatabaseManager(app).insert("PHOTO", values);
        DataActivity data = signedIn(Robolectric.buildActivity(SettingActivity.class).setup().get());

        click(data, R.id.dataPhotoUpTextView);
        press(R.id.HsDialogButton3);
        drive(data, null);

        assertEquals("사진 업로드 실패! 개발자에게 문의해주세요.", ShadowToast.getTextOfLatestToast());
    }

    /** Resumes the screen and waits for the backup check that the resume starts on its own thread. */
    private static void resume(ActivityController<DataActivity> data) throws InterruptedException {
        // Threads are noted before the resume so that only the ones it starts are waited for. The
        // "Thread-" prefix is the name the platform gives an unnamed Thread, and each join waits
        // at most ten seconds.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        data.pause().resume();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread) && thread.getName().startsWith("Thread-"))
                thread.join(10000);
    }

    private String[] autoBackups() {
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name));
        // Automatic copies carry "_자동_" in their names. list returns null when the folder does not
        // exist, so an empty array is returned instead.
        String[] names = folder.list((dir, name) -> name.contains("_자동_"));
        return names == null ? new String[0] : names;
    }

    /** The automatic backup: a copy on the device and, with an account signed in, one on Drive. */
    @Test
    public void theAutomaticBackupRunsOnResumeWhenItIsOnAndDueAndNotBefore() throws Exception {
        ActivityController<DataActivity> controller = Robolectric.buildActivity(DataActivity.class,
                new Intent(app, DataActivity.class)).setup();
        DataActivity data = controller.get();
        drive(data, "a@example.com");
        // Turns the automatic backup off. The last backup is then set 30 days back, so only the
        // off switch can stop one from being made.
        click(data, R.id.dataRadioView3);
        click(data, R.id.dataOffView);
        lastAutoBackupDaysAgo(30);
        resume(controller);
        assertEquals(0, autoBackups().length);

        click(data, R.id.dataOnView);
        click(data, R.id.dataRepeatTextView);
        // Position 2 is "3일 반복", a three-day interval.
        pick(ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView), 2);
        assertEquals("3일 반복", text(data, R.id.dataRepeatTextView));
        assertTrue(((RadioButton) data.findViewById(R.id.dataOnRadioButton)).isChecked());

        // Two days since the last backup is under the three-day interval, so the resume makes no
        // copy; at three days it does.
        lastAutoBackupDaysAgo(2);
        resume(controller);
        assertEquals(0, autoBackups().length);

        lastAutoBackupDaysAgo(3);
        resume(controller);
        assertEquals(1, autoBackups().length);
        // Field 2 of the automatic backup setting records today's day of the month once a copy is
        // made.
        assertEquals(Calendar.getInstance().get(Calendar.DATE), prefs.getAutoBackupField(2));
        // The upload runs on its own; the list is asked again until it is there.
        for (int i = 0; i < 20 && rows(data).isEmpty(); i++) {
            click(data, R.id.dataGoogleDriveView);
            drive(data, null);
        }
        assertEquals(1, rows(data).size());
        // The Drive copy carries the same "_자동_" mark as the copy on the device.
        assertTrue(rows(data).get(0).contains("_자동_"));
    }
}
