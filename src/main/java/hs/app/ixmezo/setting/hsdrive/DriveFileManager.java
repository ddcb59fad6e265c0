/*
 * Runs Google Drive file calls (create, delete, list and download) off the calling thread and
 * returns each as a Task, so callers attach listeners for the result. All calls from one instance
 * share a pool of five threads and the Drive client passed in. An IOException in upload, delete or
 * the list calls fails its Task. downloadFile catches every exception itself and completes
 * normally with null bytes. The list queries embed the mime type and name after escaping them for
 * single-quoted query strings.
 */
package hs.app.ixmezo.setting.hsdrive;

import androidx.core.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.http.ByteArrayContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DriveFileManager {
    /**
     * At most five requests run at once per instance; further calls wait in the pool's queue.
     */
    private final Executor executor = Executors.newFixedThreadPool(5);
    private final Drive driveService;

    public DriveFileManager(Drive driveService) {
        this.driveService = driveService;
    }

    // Escapes a value for use inside a single-quoted Drive query string
    private static String escapeQueryValue(String value) {
        if (value == null)
            return null;
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again; "it's" becomes "it\'s". A null passes through and shows up as the
        // text "null" when concatenated into the query.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public Task<String> uploadFile(final File file, final byte [] data) {
        return Tasks.call(executor, new Callable<String>() {
            @Override
            public String call() throws IOException{
                ByteArrayContent content = new ByteArrayContent(null, data);
                // No content type is given for the bytes; the Task's result is the id Drive
                // assigns to the new file.
                return driveService.files().create(file, content).execute().getId();
            }
        });
    }

    public Task<Void> deleteFile(final String fileId) {
        return Tasks.call(executor, new Callable<Void>() {
            @Override
            public Void call() throws IOException {
                driveService.files().delete(fileId).execute();
                // Callable<Void> still has to return something, so it returns null.
                return null;
            }
        });
    }

    public Task<List<File>> findFiles(final String fileMime, final String fileName) {
        return Tasks.call(executor, new Callable<List<File>>() {
            @Override
            public List<File> call() throws IOException {
                // Both conditions must hold, so only files with this exact mime type and name
                // match. The search stays in the user's drive space and fetches only id and name.
                FileList result = driveService.files().list()
                        .setQ("mimeType='" + escapeQueryValue(fileMime) + "' AND name = '" + escapeQueryValue(fileName) + "'")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                List<File> files = new ArrayList<>();
                // Copies the files into a new list; when nothing matches, the caller gets an empty
                // list.
                for (File file : result.getFiles())
                    files.add(file);
                return files;
            }
        });
    }

    public Task<List<File>> listFilesByMimeType(final String mime) {
        return Tasks.call(executor, new Callable<List<File>>() {
            @Override
            public List<File> call() throws IOException {
                FileList result = driveService.files().list()
                        .setQ("mimeType='" + escapeQueryValue(mime) + "'")
                        .setSpaces("drive")
                        .setFields("nextPageToken, files(id, name)")
                        .execute();
                List<File> files = new ArrayList<>();
                for (File file : result.getFiles())
                    files.add(file);
                return files;
            }
        });
    }

    public Task<Pair<String, byte[]>> downloadFile(final String fileId) {
        return Tasks.call(executor, new Callable<Pair<String, byte[]>>() {
            @Override
            public Pair<String, byte[]> call() {
                ByteArrayOutputStream baos = null;
                InputStream in = null;
                String name = null;
                try {
                    // Makes two requests: one for metadata to get the name, and a second that
                    // streams the file's content.
                    name = driveService.files().get(fileId).execute().getName();
                    in = driveService.files().get(fileId).executeMediaAsInputStream();
                    baos = new ByteArrayOutputStream();

                    byte[] buff = new byte[1024];
                    int read = -1;

                    // Copies the stream in 1024-byte chunks until read returns -1 at end of
                    // stream.
                    while ((read = in.read(buff)) != -1) {
                        baos.write(buff, 0, read);
                    }
                    baos.flush();
                    return Pair.create(name, baos.toByteArray());
                } catch (Exception ex) {
                    // Any failure is printed and swallowed, so the Task still succeeds. Its result
                    // has null bytes, and also a null name if the metadata request failed, so
                    // callers must check the second value.
                    ex.printStackTrace();
                } finally {
                    // Runs on success and on failure alike. Closing a ByteArrayOutputStream has no
                    // effect; only the Drive input stream needs closing.
                    try {
                        if (in != null) in.close();
                        if (baos != null) baos.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                return Pair.create(name, null);
            }
        });
    }
}
