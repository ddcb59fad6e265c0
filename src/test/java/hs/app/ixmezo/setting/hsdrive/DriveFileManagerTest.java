/*
 * Exercises DriveFileManager end to end: each test builds a manager for an account email, uploads
 * bytes with typed metadata, then reads them back by listing, finding, downloading or deleting.
 * Every manager call returns a Task, and the result and done helpers poll it to completion before
 * any assertion. The MIME type works as the file's kind ("hspocket/db", "hspocket/photo"), and
 * listing and searching filter on it. No state is kept between tests apart from the application
 * context. Files stay with the account email that uploaded them.
 */
package hs.app.ixmezo.setting.hsdrive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.content.Context;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/** DriveFileManager on the Drive replacement, built the way DriveActivity and MainActivity2 build it. */
@RunWith(RobolectricTestRunner.class)
public class DriveFileManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call returns a new manager whose credential carries only the drive.file scope and the
     * given email as a "com.google" account. Two managers built for the same email must therefore
     * see the same files.
     */
    private DriveFileManager signedIn(String email) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(new Account(email, "com.google"));
        Drive drive = new Drive.Builder(new NetHttpTransport(), GsonFactory.getDefaultInstance(), credential)
                .setApplicationName("test").build();
        return new DriveFileManager(drive);
    }

    /** Waits for a task run on the manager's pool (Tasks.await refuses the main thread). */
    private static <T> Task<T> done(Task<T> task) throws InterruptedException {
        // Polls every 5 ms with no timeout, so a task that never completes hangs the test rather
        // than failing it.
        while (!task.isComplete())
            Thread.sleep(5);
        return task;
    }

    private static <T> T result(Task<T> task) throws Exception {
        done(task);
        // A failed task rethrows its own exception, so the test fails with the Drive error itself.
        // Tests that expect a failure call done instead and check isSuccessful.
        if (!task.isSuccessful())
            throw task.getException();
        return task.getResult();
    }

    /**
     * Every upload goes under "root" with a fixed description. The returned string is the file id
     * that uploadFile reports, which the tests later pass to download and delete.
     */
    private static String upload(DriveFileManager manager, String mime, String name, String content) throws Exception {
        File metadata = new File();
        metadata.setParents(Collections.singletonList("root"));
        metadata.setMimeType(mime);
        metadata.setName(name);
        metadata.setDescription("20240501");
        return result(manager.uploadFile(metadata, content.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void uploadedBackupIsListedByItsTypeAndDownloadsWithItsName() throws Exception {
        DriveFileManager manager = signedIn("a@example.com");
        String id = upload(manager, "hspocket/db", "가계부_20240501.db", "database bytes");
        upload(manager, "hspocket/photo", "photo1", "photo bytes");

        // Only the "hspocket/db" upload may be listed; the photo uploaded alongside it must be
        // filtered out by type.
        List<File> backups = result(manager.listFilesByMimeType("hspocket/db"));
        assertEquals(1, backups.size());
        assertEquals(id, backups.get(0).getId());
        assertEquals("가계부_20240501.db", backups.get(0).getName());

        // The download pairs the stored name with the stored bytes, so both halves are checked
        // against what was uploaded.
        Pair<String, byte[]> download = result(manager.downloadFile(id));
        assertEquals("가계부_20240501.db", download.first);
        assertArrayEquals("database bytes".getBytes(StandardCharsets.UTF_8), download.second);
    }

    @Test
    public void findFilesMatchesTypeAndNameWithQuotesAndBackslashes() throws Exception {
        DriveFileManager manager = signedIn("a@example.com");
        String id = upload(manager, "hspocket/photo", "O'Brien\\1", "x");
        // "O" is the name cut off at the quote. The search must match only the whole name, so
        // found has exactly one file.
        upload(manager, "hspocket/photo", "O", "y");

        List<File> found = result(manager.findFiles("hspocket/photo", "O'Brien\\1"));
        assertEquals(1, found.size());
        assertEquals(id, found.get(0).getId());
        // The same name under another type finds nothing, so type and name must both match.
        assertTrue(result(manager.findFiles("hspocket/db", "O'Brien\\1")).isEmpty());
    }

    @Test
    public void deletedFileIsGoneAndASecondDeleteFails() throws Exception {
        DriveFileManager manager = signedIn("a@example.com");
        String id = upload(manager, "hspocket/db", "old.db", "old");

        result(manager.deleteFile(id));
        assertTrue(result(manager.listFilesByMimeType("hspocket/db")).isEmpty());
        // A download of a deleted id still completes, but with null bytes. A second delete, in
        // contrast, yields a failed task.
        assertNull(result(manager.downloadFile(id)).second);
        assertFalse(done(manager.deleteFile(id)).isSuccessful());
    }

    @Test
    public void filesStayWithTheirAccount() throws Exception {
        upload(signedIn("a@example.com"), "hspocket/db", "a.db", "a");

        // A fresh manager for the same email sees the upload, while one for another email sees an
        // empty list.
        assertEquals(1, result(signedIn("a@example.com").listFilesByMimeType("hspocket/db")).size());
        assertTrue(result(signedIn("b@example.com").listFilesByMimeType("hspocket/db")).isEmpty());
    }
}
