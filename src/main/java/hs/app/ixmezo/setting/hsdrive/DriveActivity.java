/*
 * Runs one Google Drive job behind a progress dialog and hands the outcome back to the activity
 * that started it. The job is one of: backing up or restoring the SQLite database, deleting a
 * backup, listing backups, or uploading or downloading photo files. onCreate reads the job type
 * and file id from the intent and signs in, reusing the last account unless a reset is requested.
 * connectDrive then builds a Drive client, and startByType dispatches on the type. All work runs
 * in Play services Task callbacks, and the shared fields totalPercent, progressPercent, doneCount
 * and percentPerItem carry progress between them. Successful jobs, and several failed ones, end in
 * loadBackupList, and totalPercent alone then decides whether the caller gets RESULT_OK or 100.
 */
package hs.app.ixmezo.setting.hsdrive;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.model.Item;
import hs.app.ixmezo.model.Triple;
import hs.app.ixmezo.model.Slot;
import app.ixmezo.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DriveActivity extends AppCompatActivity {

    /**
     * Both are created in readIntent. The DAO supplies the photo names for uploadPhotos, and the
     * helper supplies the database file path for backup and restore.
     */
    private DatabaseManager dbHelper;
    private MoneyDao recordDao;
    private String appName;

    private int driveType;             // 0:백업, 2:백업복원, 3:구글계정로그인 4:백업삭제 5:사진동기화 6:모두받기

    /**
     * Set only in connectDrive, so any job method that uses it must run after sign-in has
     * completed.
     */
    private DriveFileManager driveService;

    /**
     * Copied from the signed-in account and returned as DRIVE_EMAIL by finishWithResult.
     */
    private String accountEmail;
    /**
     * Counts finished photo items across asynchronous callbacks. A photo job finishes once this
     * reaches the item count: uidList.size() for uploads, totalCount for downloads.
     */
    private int doneCount;
    private int totalCount;
    /**
     * Remote id from the FILE_ID extra, used only by the delete and restore jobs.
     */
    private String fileId;

    /**
     * Decides the result code in finishWithResult, where anything below 100 means failure.
     * Non-photo jobs start it at 100 and their failures set it to 0, while photo jobs start at 0
     * and raise it through addProgress.
     */
    private float totalPercent;
    /**
     * Grows together with totalPercent but only drives what the bar and label display.
     */
    private float progressPercent;
    /**
     * Share of 100 that each photo adds on completion, computed from the number of photos.
     */
    private float percentPerItem;

    private View progressView;
    private TextView progressText;
    private View percentView;
    private TextView progressBar;
    private TextView percentText;

    /**
     * Rebuilt by every call to loadBackupList and returned as DRIVE_ARR.
     */
    private ArrayList<DriveEntry> fileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is shown as a dialog that touches outside it cannot close, so it ends only
        // through setResult and finish.
        setContentView(R.layout.dialog_progress_drive);
        setFinishOnTouchOutside(false);

        progressView = findViewById(R.id.dialogProgressDriveView);
        progressText = findViewById(R.id.dialogProgressDriveTextView);
        percentView = findViewById(R.id.dialogProgressDrivePercentView);
        progressBar = findViewById(R.id.dialogProgressDriveMagdeTextView);
        percentText = findViewById(R.id.dialogProgressDrivePercentTextView);

        // The views must be looked up first, because readIntent hides percentView and then starts
        // sign-in.
        readIntent();
        afterInit();
    }

    /**
     * Leaving this empty disables the back key, so the job cannot be interrupted and the caller
     * always receives one of the coded results.
     */
    @Override
    public void onBackPressed() {
        // Event BACK Action => 사용안함.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Despite its name, this also creates the database objects and starts the sign-in flow that
     * leads to the job.
     */
    private void readIntent () {
        this.dbHelper = new DatabaseManager(this);
        this.recordDao = new MoneyDao(dbHelper);

        this.appName = getString(R.string.app_name);

        Intent intent = getIntent();

        // A missing extra gives -1, which matches no branch in startByType, so no job starts.
        this.driveType = intent.getIntExtra("DRIVE_TYPE", -1);
        this.fileId = intent.getStringExtra("FILE_ID");

        // The percentage row is hidden by default and shown only for the two photo jobs in
        // startByType.
        this.percentView.setVisibility(View.GONE);

        this.requestSignIn();
    }

    private void afterInit() {

    }

    /**
     * Both totals grow by the same amount. The bar's width is 0 with progressPercent as its layout
     * weight, so its share of the row follows the percentage relative to the row's other weights.
     */
    private void addProgress(float addPercent) {
        this.totalPercent = this.totalPercent + addPercent;
        this.progressPercent = this.progressPercent + addPercent;

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams  (0, LinearLayout.LayoutParams.MATCH_PARENT, this.progressPercent);
        progressBar.setLayoutParams(linearParams);

        // Rounded-up item shares can push the sum slightly past 100, so the label is capped. Below
        // that the cast truncates, and 99.9 shows as "99%".
        if (progressPercent >= 100) {
            percentText.setText("100%");
        } else {
            percentText.setText((int)progressPercent + "%");
        }
    }

    /**
     * Every job starts with totalPercent at 100, so only an explicit failure lowers the result.
     * The two photo jobs reset it to 0 so that it must be earned through addProgress.
     */
    private void startByType() {
        this.totalPercent = 100;

        if (this.driveType == 0) {
            backupDatabase();
        } else if (driveType == 2) {
            restoreDatabase();
        } else if (driveType == 3) {
            this.totalPercent = 100;
            loadBackupList();
        } else if (driveType == 4) {
            deleteRemoteFile();
        } else if (driveType == 5) {
            this.progressPercent = 0;
            this.totalPercent = 0;
            this.percentPerItem = 0;
            this.percentView.setVisibility(View.VISIBLE);
            uploadPhotos();
        } else if (driveType == 6) {
            this.progressPercent = 0;
            this.totalPercent = 0;
            this.percentPerItem = 0;
            this.percentView.setVisibility(View.VISIBLE);
            downloadPhotos();
        }
    }


    /**
     * RESET_FLAG forces a fresh account choice even when an account is already signed in.
     */
    private void requestSignIn() {
        boolean resetFlag = getIntent().getBooleanExtra("RESET_FLAG", false);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        // Without a cached account, or when a reset is asked for, the client signs out first. The
        // picker intent is launched only after the sign-out Task completes, and onComplete runs
        // whether that succeeded or failed.
        if (account == null || resetFlag == true) {
            GoogleSignInOptions.Builder googleSignInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
            googleSignInOptionsBuilder.requestEmail();
            googleSignInOptionsBuilder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"));

            final GoogleSignInClient signInClient = GoogleSignIn.getClient(this, googleSignInOptionsBuilder.build());
            Task<Void> signOutTask = signInClient.signOut();

            signOutTask.addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Request code 0 is the one onActivityResult checks for.
                    startActivityForResult(signInClient.getSignInIntent(), 0);
                }
            });
        } else {
            connectDrive(account);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On success the account Task leads to connectDrive. On failure a toast is shown and the
        // activity finishes without setting a result.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
                getAccountTask.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount o) {
                        connectDrive(o);
                    }
                });

                getAccountTask.addOnFailureListener(new OnFailureListener() {
                    @Override public void onFailure(Exception e) {
                        AppUtils.showToast(DriveActivity.this, "구글 드라이브를 로그인 하는 중에 문제가 발생했습니다. 개발자에게 메일을 보내주세요.");
                        finish();
                        overridePendingTransition(0, 0);
                    }
                });
            } else {
                // Sign-in cancelled
                setResult(RESULT_CANCELED);
                // Cancelling the picker returns RESULT_CANCELED, which is different from the 100
                // that failed jobs return.
                finish();
                overridePendingTransition(0,0);
            }
        }
    }

    /**
     * The credential requests the same Drive file scope that sign-in asked for and is bound to the
     * chosen account. The Drive client uses the app name as its application name.
     */
    private void connectDrive(GoogleSignInAccount signedInAccount) {
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
        credential.setSelectedAccount(signedInAccount.getAccount());
        Drive googleDriveService = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential).setApplicationName(getString(R.string.app_name)).build();

        driveService = new DriveFileManager(googleDriveService);
        this.accountEmail = signedInAccount.getEmail();

        // This must come last, because every job uses driveService and some return accountEmail.
        startByType();
    }

    /**
     * Lists every remote file with the backup MIME type set by backupDatabase. The list is then
     * returned to the caller, so every job's normal path ends here.
     */
    private void loadBackupList() {
        // A fresh list on each call keeps entries from repeating when this runs after another job.
        this.fileList = new ArrayList<DriveEntry>();

        Task<List<com.google.api.services.drive.model.File>> queryTask = driveService.listFilesByMimeType("hspocket/db");
        queryTask.addOnSuccessListener(new OnSuccessListener<List<com.google.api.services.drive.model.File>>() {
            @Override
            public void onSuccess(List<com.google.api.services.drive.model.File> files) {
                // Each remote file becomes one DriveEntry holding its name and id, in the order
                // the query returned them.
                if (files.size() > 0) {
                    for (int i = 0; i < files.size(); i++) {
                        DriveEntry entry = new DriveEntry();
                        entry.setFileName(files.get(i).getName());
                        entry.setFileId(files.get(i).getId());

                        DriveActivity.this.fileList.add(entry);
                    }
                }
            }
        });
        // This finishes the activity whether the query succeeded or not. The result code depends
        // only on totalPercent, which a failed query for the list alone (type 3) sets to 0.
        queryTask.addOnCompleteListener(new OnCompleteListener<List<com.google.api.services.drive.model.File>>() {
            @Override public void onComplete(Task<List<com.google.api.services.drive.model.File>> task) {
                // 작업이 완료된 처리.
                if (!task.isSuccessful() && driveType == 3)
                    totalPercent = 0;

                finishWithResult();
            }
        });

    }

    /**
     * A successful delete reloads the list, so the caller receives the remaining backups. A failed
     * delete answers 100 with no list and no email.
     */
    private void deleteRemoteFile() {
        Task<Void> deleteTask = driveService.deleteFile(this.fileId);
        deleteTask.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    loadBackupList();
                } else {
                    Intent intent = new Intent();
                    setResult(100, intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Reads the whole database file into memory in 1 KB chunks and uploads it to the Drive root
     * with the backup MIME type. The upload's name is built from the app name and the current date
     * and time, for example appName_<date>_<time>.db, and the date is also stored as the
     * description.
     */
    private void backupDatabase() {
        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;

        try {
            Calendar calendar = Calendar.getInstance();
            String dateString = AppUtils.formatDateCompact(calendar);
            String timeString = AppUtils.formatTimeCompact(calendar);

            String fileName = this.appName + "_" + dateString + "_" + timeString + ".db";

            // DB File 읽기.
            String curDBName = this.dbHelper.getPath();
            File inFile = new File(curDBName);
            fis = new FileInputStream(inFile);

            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int size;
            while ((size = fis.read(buf)) != -1){
                baos.write(buf, 0, size);
            }
            baos.flush();

            // 구값 설정.
            com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
            fileMetadata.setParents(Collections.singletonList("root"));
            // loadBackupList finds backups only through this MIME type, so it must match the one
            // queried there.
            fileMetadata.setMimeType("hspocket/db");
            fileMetadata.setName(fileName);
            fileMetadata.setDescription(dateString);

            byte[] bytes = baos.toByteArray();
            // The bytes are already copied, so closing the streams in finally right after this
            // call does not affect the upload.
            Task<String> uploadTask = driveService.uploadFile(fileMetadata, bytes);
            uploadTask.addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (task.isSuccessful()) {
                        // After a successful upload the list is reloaded. totalPercent is still
                        // 100, so the result is RESULT_OK unless the list query fails.
                        loadBackupList();
                    } else {
                        Intent intent = new Intent();
                        setResult(100, intent);
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is uploaded, so the caller gets the failure answer.
            setResult(100, new Intent());
            finish();
            overridePendingTransition(0, 0);

        } finally {
            // Runs on every path, including after an exception, and closes whichever streams were
            // opened.
            try {
                if (baos != null) {
                    baos.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Downloads the backup named by fileId, writes it to a temporary file under an app-named
     * folder in external storage, and checks it there. Only then does it copy it over the live
     * database file. The temporary file is deleted in finally on every path.
     */
    private void restoreDatabase() {
        Task<Pair<String, byte[]>> getTask = driveService.downloadFile(this.fileId);
        getTask.addOnSuccessListener(new OnSuccessListener<Pair<String, byte[]>>() {
            @Override
            public void onSuccess(Pair<String, byte[]> writeData) {
                ByteArrayInputStream bais = null;
                FileInputStream fis = null;
                FileOutputStream fos = null;
                FileOutputStream fos2 = null;

                File tmpDB = null;

                try {
                    bais = new ByteArrayInputStream(writeData.second);

                    // 저장할 디렉토리 없을때 만들기.
                    String dirPath = Environment.getExternalStorageDirectory() + "/" + appName;
                    File dirFile = new File(dirPath);
                    if (dirFile.exists() == false) {
                        // mkdir creates only the last folder level and its result is not checked.
                        // A failure here surfaces later when the output stream cannot be opened,
                        // and that sets totalPercent to 0.
                        dirFile.mkdir();
                    }

                    // 파일 복사
                    tmpDB = new File(Environment.getExternalStorageDirectory() + "/" + appName + "/" + getString(R.string.tempFile) + ".db");
                    fos2 = new FileOutputStream(tmpDB);
                    byte[] buf = new byte[1024];
                    int size;
                    while ((size = bais.read(buf)) != -1){
                        fos2.write(buf, 0, size);
                    }
                    fos2.flush();

                    // 테이터 베이스 테스트.
                    try {
                        // Reading the version from the temp copy fails with an exception unless it
                        // is a readable SQLite database (opening alone reads nothing). In that case
                        // the live database below is never overwritten.
                        SQLiteDatabase chkDB = SQLiteDatabase.openDatabase(tmpDB.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                        chkDB.getVersion();
                        if (chkDB != null) {
                            if (!chkDB.isOpen())
                                throw new Exception();
                        } else {
                            throw new Exception();
                        }

                        chkDB.close();

                        // 테이터 베이스 저장.
                        fis = new FileInputStream(tmpDB.getPath());
                        // The live database file at dbHelper's path is overwritten byte for byte.
                        // An exception partway through the copy also sets totalPercent to 0.
                        File curDB = new File(dbHelper.getPath());
                        fos = new FileOutputStream(curDB);

                        buf = new byte[1024];
                        while ((size = fis.read(buf)) != -1){
                            fos.write(buf, 0, size);
                        }
                        fos.flush();

                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed restore makes finishWithResult answer 100.
                        totalPercent = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    totalPercent = 0;

                } finally {
                    try {
                        if (bais != null) {
                            bais.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }
                        if (fos2 != null) {
                            fos2.close();
                        }
                        // The temporary copy is removed whether or not the restore succeeded.
                        if (tmpDB != null) {
                            tmpDB.delete();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        getTask.addOnCompleteListener(new OnCompleteListener<Pair<String, byte[]>>() {
            @Override
            public void onComplete(Task<Pair<String, byte[]>> task) {
                // On success the activity ends through loadBackupList with a fresh list, with code
                // 100 if the restore itself failed above. On failure it returns result code 100.
                if (task.isSuccessful()) {
                    // This runs after the success listener's file work. A restore failure recorded
                    // there still reaches the caller, as 100, through finishWithResult.
                    loadBackupList();
                } else {
                    Intent intent = new Intent();
                    setResult(100, intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Uploads every local photo that the database refers to and that has no remote copy yet. The
     * items are counted in doneCount until all have reported, and then loadBackupList ends the
     * job.
     */
    private void uploadPhotos() {
        final ArrayList<String> uidList = new ArrayList<String>();

        // Load uid of photos
        ArrayList<Slot> slotList = this.recordDao.listPhotos();
        for (Slot slot : slotList) {
            uidList.add(slot.getLabel());
        }

        ArrayList<Item> itemList = this.recordDao.listListPhotos();
        for (Item item : itemList) {
            uidList.add(item.getLabel());
        }

        ArrayList<Triple> tripleList = this.recordDao.listActivePandas();
        for (Triple triple : tripleList) {
            uidList.add(triple.getFirst());
        }

        // With no photos there is nothing to wait for. addProgress(100) alone makes the result
        // RESULT_OK.
        if (uidList.size() > 0) {
            for (String uid : uidList) {

                this.doneCount = 0;
                // 퍼센트 계산.
                BigDecimal perReal = new BigDecimal(uidList.size());
                // Each item gets 1/n rounded up at 4 decimals, times 100. For 3 photos that is
                // 0.3334 × 100 = 33.34, and three successes reach 100.02, which passes the 100
                // check. For 7 photos it is 14.29 each, 100.03 in total.
                BigDecimal perCount = BigDecimal.ONE.divide(perReal, 4, BigDecimal.ROUND_UP).multiply(new BigDecimal("100"));
                this.percentPerItem = perCount.floatValue();

                // Looks for an existing remote photo with the photo MIME type and this name. A
                // match counts as done with progress, and no match triggers an upload.
                Task<List<com.google.api.services.drive.model.File>> queryTask = driveService.findFiles("hspocket/photo", uid);
                queryTask.addOnSuccessListener(new OnSuccessListener<List<com.google.api.services.drive.model.File>>() {
                    @Override
                    public void onSuccess(List<com.google.api.services.drive.model.File> files) {
                        FileInputStream fis = null;
                        ByteArrayOutputStream baos = null;

                        try {
                            if (files.size() > 0) {
                                doneCount++;
                                addProgress(percentPerItem);
                                if (doneCount >= uidList.size()) {
                                    loadBackupList();
                                }
                            } else {
                                String createDate = AppUtils.formatDateCompact(Calendar.getInstance());

                                // The local file is read from the app's internal files directory
                                // under the same name, and that name is also used for the remote
                                // file.
                                File file = new File(getFilesDir(), uid);
                                fis = new FileInputStream(file);

                                baos = new ByteArrayOutputStream();
                                byte[] buf = new byte[1024];
                                int size;
                                while ((size = fis.read(buf)) != -1){
                                    baos.write(buf, 0, size);
                                }
                                baos.flush();

                                // 구값 설정.
                                com.google.api.services.drive.model.File fileMetadata = new com.google.api.services.drive.model.File();
                                fileMetadata.setParents(Collections.singletonList("root"));
                                fileMetadata.setMimeType("hspocket/photo");
                                fileMetadata.setName(uid);
                                fileMetadata.setDescription(createDate);

                                byte[] bytes = baos.toByteArray();
                                Task<String> saveTask = driveService.uploadFile(fileMetadata, bytes);
                                saveTask.addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(Task<String> task) {
                                        // Every finished upload is counted, but only successful
                                        // ones add progress. One failed upload leaves totalPercent
                                        // short of 100, and the job answers 100.
                                        doneCount++;
                                        if (task.isSuccessful())
                                            addProgress(percentPerItem);
                                        if (doneCount >= uidList.size()) {
                                            loadBackupList();
                                        }
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A photo that cannot be read is counted without progress, so the
                            // sync still finishes and answers 100.
                            doneCount++;
                            if (doneCount >= uidList.size()) {
                                loadBackupList();
                            }

                        } finally {
                            try {
                                if (baos != null)
                                    baos.close();
                                if (fis != null)
                                    fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // A failed query is still counted, without progress, so that one error does not
                // stop the sync from finishing and the result is 100.
                queryTask.addOnFailureListener(new OnFailureListener() {
                    @Override public void onFailure(Exception e) {
                        doneCount++;
                        if (doneCount >= uidList.size()) {
                            loadBackupList();
                        }
                    }
                });
            }
        } else {
            addProgress(100);
            loadBackupList();
        }
    }

    /**
     * Lists every remote photo, downloads each one into internal storage, and finishes once all
     * downloads have completed.
     */
    private void downloadPhotos() {

        Task<List<com.google.api.services.drive.model.File>> allTask = driveService.listFilesByMimeType("hspocket/photo");
        allTask.addOnSuccessListener(new OnSuccessListener<List<com.google.api.services.drive.model.File>>() {
            @Override
            public void onSuccess(List<com.google.api.services.drive.model.File> files) {
                if (files.size() > 0) {
                    // totalCount is fixed before any download starts, so the completion check in
                    // downloadFile compares against the full count.
                    totalCount = files.size();
                    doneCount = 0;

                    // 퍼센트 계산.
                    BigDecimal perReal = new BigDecimal(totalCount);
                    // Same per-item share as in uploadPhotos, based on the number of remote
                    // photos.
                    BigDecimal perCount = BigDecimal.ONE.divide(perReal, 4, BigDecimal.ROUND_UP).multiply(new BigDecimal("100"));
                    percentPerItem = perCount.floatValue();

                    for (int i = 0; i < files.size(); i++) {
                        String fileId = files.get(i).getId();
                        downloadFile(fileId);
                    }

                } else {
                    // No remote photos means an immediate 100 percent and RESULT_OK.
                    addProgress(100);
                    loadBackupList();
                }
            }
        });
        // totalPercent is still 0 here, so a failed query ends with 100.
        allTask.addOnFailureListener(new OnFailureListener() {
            @Override public void onFailure(Exception e) {
                loadBackupList();
            }
        });

    }

    /**
     * Saves one downloaded photo under the first value of the returned pair, as a file name in
     * internal storage, and counts it toward the download job.
     */
    private void downloadFile(String fileId) {
        Task<Pair<String, byte[]>> downloadTask = driveService.downloadFile(fileId);
        downloadTask.addOnSuccessListener(new OnSuccessListener<Pair<String, byte[]>>() {
            @Override
            public void onSuccess(Pair<String, byte[]> writeData) {
                ByteArrayInputStream bais = null;
                FileOutputStream fos = null;

                try {
                    File localfile = new File(getFilesDir(), writeData.first);
                    // Any writeData.first that would resolve outside getFilesDir(), such as one
                    // containing "../", is dropped before a file is opened.
                    if (!isInsideDirectory(getFilesDir(), localfile)) {
                        return;
                    }
                    //일단 같은이름으로 존재하는 파일인지 확인합니다.. 이경우는 무시
                    if(localfile.exists()) {
                        return;
                    } else {
                        bais = new ByteArrayInputStream(writeData.second);
                        fos = new FileOutputStream(localfile);

                        byte[] buf = new byte[1024];
                        int size;
                        while ((size = bais.read(buf)) != -1){
                            fos.write(buf, 0, size);
                        }
                        fos.flush();
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    try {
                        if(bais != null) {
                            bais.close();
                        }
                        if(fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        downloadTask.addOnCompleteListener(new OnCompleteListener<Pair<String, byte[]>>() {
            @Override
            public void onComplete(Task<Pair<String, byte[]>> task) {
                // This runs for failed downloads too, and progress is added either way. The type 6
                // result therefore reflects that every download finished, not that every one
                // succeeded.
                doneCount++;
                addProgress(percentPerItem);

                // The last completion triggers the list reload that finishes the activity.
                if (doneCount >= totalCount) {
                    loadBackupList();
                }
            }
        });

    }


    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix check. Appending
     * the separator rejects a sibling such as files2/x when the directory is files, and also
     * rejects the directory itself.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String basePath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath + File.separator);
    }

    /**
     * Returns the signed-in email and the backup list from the last loadBackupList call together
     * with the result code.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("DRIVE_EMAIL", this.accountEmail);
        intent.putParcelableArrayListExtra("DRIVE_ARR", this.fileList);

        int resCode = RESULT_OK;
        // Types 0, 2, 3 and 4 start totalPercent at 100; a failed restore or list query sets it
        // back to 0. Types 5 and 6 start at 0 and only get there through addProgress, so an
        // unfinished photo sync returns 100 instead of RESULT_OK.
        if (totalPercent < 100) {
            resCode = 100;
        }
        // The result code is 100 whenever totalPercent ended below 100, for example after a photo
        // sync with any unfinished item.
        setResult(resCode, intent);
        finish();
        overridePendingTransition(0, 0);
    }

}
