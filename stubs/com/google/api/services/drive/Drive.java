// Small working replacement for the Google Drive v3 client (Google's server and tokens can't be
// had here). Files are kept on the device, one folder per signed-in account under the app's
// "drive" directory: "<id>" holds the content and "<id>.json" the metadata. list answers the
// query forms the app sends ("and"-joined name, mimeType or trashed comparisons and
// 'id' in parents) and the files(...) part of setFields; create, get, get content and delete
// work on those files. A missing file or a bad query fails with an IOException, as the server's
// error answers do.
package com.google.api.services.drive;

import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.IOUtils;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Unlike the real client, list never pages: every match comes back in one FileList with no
 * next-page token. Errors are plain IOExceptions rather than GoogleJsonResponseException, so a
 * caller that reads an HTTP status code from the error gets none here.
 */
public class Drive {
    private final java.io.File folder;
    private final JsonFactory jsonFactory;

    Drive(java.io.File folder, JsonFactory jsonFactory) {
        this.folder = folder;
        this.jsonFactory = jsonFactory;
    }

    public Files files() {
        return new Files();
    }

    private java.io.File folder() throws IOException {
        if (folder == null)
            throw new IOException("No account selected");
        if (!folder.isDirectory() && !folder.mkdirs())
            throw new IOException("Cannot open " + folder);
        return folder;
    }

    private java.io.File entry(String fileId, String suffix) throws IOException {
        java.io.File file = fileId != null && fileId.matches("[0-9a-f-]+")
                ? new java.io.File(folder(), fileId + ".json") : null;
        if (file == null || !file.isFile())
            throw new FileNotFoundException("File not found: " + fileId);
        return new java.io.File(folder(), fileId + suffix);
    }

    private File readMetadata(java.io.File json) throws IOException {
        return jsonFactory.fromInputStream(new FileInputStream(json), StandardCharsets.UTF_8, File.class);
    }

    private static void write(InputStream in, java.io.File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            IOUtils.copy(in, out);
        } finally {
            out.close();
        }
    }

    private static IOException invalidQuery(String q) {
        return new IOException("Invalid Value: q=" + q);
    }

    /** Splits a query into words, operators and quoted values; a value keeps its leading quote. */
    private static java.util.List<String> tokenize(String q) throws IOException {
        java.util.List<String> tokens = new ArrayList<>();
        int i = 0;
        while (i < q.length()) {
            char c = q.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '\'') {
                StringBuilder value = new StringBuilder("'");
                for (i++; i < q.length() && q.charAt(i) != '\''; i++) {
                    // A backslash takes the next character as it is (\' and \\).
                    if (q.charAt(i) == '\\')
                        i++;
                    if (i < q.length())
                        value.append(q.charAt(i));
                }
                if (i >= q.length())
                    throw invalidQuery(q);
                i++;
                tokens.add(value.toString());
            } else if (c == '=') {
                tokens.add("=");
                i++;
            } else if (q.startsWith("!=", i)) {
                tokens.add("!=");
                i += 2;
            } else if (Character.isLetter(c)) {
                int start = i;
                while (i < q.length() && Character.isLetter(q.charAt(i)))
                    i++;
                tokens.add(q.substring(start, i));
            } else {
                throw invalidQuery(q);
            }
        }
        return tokens;
    }

    private static boolean matches(java.util.List<String> tokens, String q, File file) throws IOException {
        if (tokens.size() % 4 == 0 && !tokens.isEmpty())
            throw invalidQuery(q);
        boolean result = true;
        for (int i = 0; i < tokens.size(); i += 4) {
            // Only comparisons joined by "and" pass, so a query the real service accepts with or,
            // not, parentheses, contains or another field throws here instead.
            if (i + 3 > tokens.size() || (i > 0 && !tokens.get(i - 1).equalsIgnoreCase("and")))
                throw invalidQuery(q);
            String left = tokens.get(i);
            String op = tokens.get(i + 1);
            String right = tokens.get(i + 2);
            if (op.equals("in") && right.equals("parents") && left.startsWith("'")) {
                result &= file.getParents() != null && file.getParents().contains(left.substring(1));
            } else if (op.equals("=") || op.equals("!=")) {
                String value;
                if (left.equals("name"))
                    value = "'" + file.getName();
                else if (left.equals("mimeType"))
                    value = "'" + file.getMimeType();
                else if (left.equals("trashed"))
                    value = String.valueOf(Boolean.TRUE.equals(file.getTrashed()));
                else
                    throw invalidQuery(q);
                result &= value.equals(right) == op.equals("=");
            } else {
                throw invalidQuery(q);
            }
        }
        return result;
    }

    /** Keeps only the keys named in the files(...) part of a fields mask. */
    private static File select(File file, String fields) {
        int start = fields == null ? -1 : fields.indexOf("files(");
        if (start < 0)
            return file;
        File part = new File();
        for (String key : fields.substring(start + 6, fields.indexOf(')', start)).split(",")) {
            Object value = file.get(key.trim());
            if (value != null)
                part.set(key.trim(), value);
        }
        return part;
    }

    public class Files {
        public List list() {
            return new List();
        }

        public Create create(File content, AbstractInputStreamContent mediaContent) {
            return new Create(content, mediaContent);
        }

        public Get get(String fileId) {
            return new Get(fileId);
        }

        public Delete delete(String fileId) {
            return new Delete(fileId);
        }

        public class List {
            private String q;
            private String fields;

            public List setQ(String q) {
                this.q = q;
                return this;
            }

            /**
             * The spaces value is ignored and every stored file is searched, where the real
             * service limits the search to the spaces named.
             */
            public List setSpaces(String spaces) {
                return this;
            }

            public List setFields(String fields) {
                this.fields = fields;
                return this;
            }

            public FileList execute() throws IOException {
                java.util.List<String> tokens = tokenize(q == null ? "" : q);
                java.util.List<File> files = new ArrayList<>();
                for (java.io.File json : folder().listFiles()) {
                    if (!json.getName().endsWith(".json"))
                        continue;
                    File file = readMetadata(json);
                    if (matches(tokens, q, file))
                        files.add(select(file, fields));
                }
                return new FileList().setFiles(files);
            }
        }

        public class Create {
            private final File metadata;
            private final AbstractInputStreamContent mediaContent;

            Create(File metadata, AbstractInputStreamContent mediaContent) {
                this.metadata = metadata;
                this.mediaContent = mediaContent;
            }

            public File execute() throws IOException {
                File file = jsonFactory.fromString(jsonFactory.toString(metadata), File.class);
                // Ids are random UUIDs, unlike the ids the real service assigns, and entry only
                // finds ids made of hex digits and dashes, so an id in the real service's form
                // always gives FileNotFoundException.
                file.setId(UUID.randomUUID().toString());
                if (file.getParents() == null)
                    file.setParents(Collections.singletonList("root"));

                write(mediaContent.getInputStream(), new java.io.File(folder(), file.getId()));
                // The metadata is written last and renamed into place, so a listing never sees
                // a file whose content is not all there.
                java.io.File temp = new java.io.File(folder(), file.getId() + ".tmp");
                write(new ByteArrayInputStream(jsonFactory.toString(file).getBytes(StandardCharsets.UTF_8)), temp);
                if (!temp.renameTo(new java.io.File(folder(), file.getId() + ".json")))
                    throw new IOException("Cannot store " + file.getId());
                return file;
            }
        }

        public class Get {
            private final String fileId;

            Get(String fileId) {
                this.fileId = fileId;
            }

            public File execute() throws IOException {
                return readMetadata(entry(fileId, ".json"));
            }

            public InputStream executeMediaAsInputStream() throws IOException {
                return new FileInputStream(entry(fileId, ""));
            }
        }

        public class Delete {
            private final String fileId;

            Delete(String fileId) {
                this.fileId = fileId;
            }

            public Void execute() throws IOException {
                entry(fileId, "").delete();
                new java.io.File(folder(), fileId + ".json").delete();
                return null;
            }
        }
    }

    public static final class Builder {
        private final JsonFactory jsonFactory;
        private final HttpRequestInitializer httpRequestInitializer;

        /**
         * The transport is ignored, since nothing goes over the network.
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
            this.jsonFactory = jsonFactory;
            this.httpRequestInitializer = httpRequestInitializer;
        }

        /**
         * The name is dropped.
         */
        public Builder setApplicationName(String applicationName) {
            return this;
        }

        /** The folder is the signed-in account's, taken from the credential. */
        public Drive build() {
            // The initializer must be a GoogleAccountCredential or this cast throws
            // ClassCastException; the real builder takes any HttpRequestInitializer.
            GoogleAccountCredential credential = (GoogleAccountCredential) httpRequestInitializer;
            String account = credential.getSelectedAccountName();
            java.io.File root = credential.getContext().getDir("drive", Context.MODE_PRIVATE);
            return new Drive(account == null ? null : new java.io.File(root, account), jsonFactory);
        }
    }
}
