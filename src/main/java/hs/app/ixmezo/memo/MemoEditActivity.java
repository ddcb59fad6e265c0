/*
 * Lets the user create or edit a dated memo with attached photos, and delete a memo. onCreate
 * binds the views and wires the listeners, then calls initData, which reads the mode and memo id
 * from the intent and, when editing, loads the memo and its photo labels into photoPaths.
 * photoPaths is the shared working list: the gallery result adds picked file paths, the adapter's
 * delete removes entries, and refreshPhotoList regroups it into rows of three for the ListView. On
 * save, insertMemo or updateMemo writes the memo row and PHOTO rows and copies new photos into app
 * storage inside one database transaction, while deleteMemo removes the memo and its PHOTO rows.
 */
package hs.app.ixmezo.memo;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import app.ixmezo.dialog.DatePickerDialog;
import app.ixmezo.dialog.HsDialog;
import hs.app.ixmezo.model.Notes;
import hs.app.ixmezo.model.Slot;
import hs.app.ixmezo.model.Style;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.BitmapUtils;
import app.ixmezo.util.ImageInsertItem;
import app.ixmezo.util.ImageLoader;
import app.ixmezo.util.IxmeZoPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * database and context are not declared here; they come from MainActivity2, and initData and the
 * save and delete methods use them directly.
 */
public class MemoEditActivity extends MainActivity2{



    /**
     * Closes the screen without saving anything.
     */
    private View backView;

    /**
     * deleteView is shown only in edit mode, and saveView is shown in both modes.
     */
    private TextView deleteView, saveView;
    // 날짜, 사진추가, 메모내용입력
    private TextView dateView, photoView;
    /**
     * Its text becomes the memo body, and saving is refused while it is empty.
     */
    private EditText memoEdit;
    /**
     * titleView shows the mode heading, and tipView opens the tip screen.
     */
    private TextView titleView, tipView;

    /**
     * Its header holds the date, photo and memo views, and its rows show the photos three per row.
     */
    private ListView listView;

    // 메모에 연결되어 있던 기존 사진들
    private ArrayList<Slot> memoPhotos;

    // 날짜 선택
    private Calendar calendar;

    // 이미지 경로를 한 행에 최대 3개씩 담은 Notes 객체들
    private ArrayList<Notes> photoGroups;
    // 선택된 이미지 경로들
    private ArrayList<String> photoPaths;

    // 어댑터
    private PhotoAdapter photoAdapter;

    // 이미지 로더
    private ImageLoader imageLoader;

    /**
     * A value of 1 means a new memo. Any other value, including the default 0 when the extra is
     * missing, means editing memoId.
     */
    private int mode;
    /**
     * Used to load, update and delete the memo in edit mode.
     */
    private int memoId;

    // DB
    private MoneyDao moneyDao;
    /**
     * Created in initData. The photo click handler builds its own instances rather than using this
     * one.
     */
    private IxmeZoPrefs settings;

    /**
     * Returns true only when the photo's label is absent from photoPaths,
     * meaning the user removed it in this screen. An empty photoPaths makes every stored photo
     * count as removed.
     */
    private boolean isRemovedPhoto(Slot photo) {
        boolean removed = false;

        for (int i = 0; i < photoPaths.size(); i++) {
            // A match means the photo is still kept, so the method returns false at once.
            if (photo.getLabel().equals(photoPaths.get(i))) {
                return removed;
            }
        }
        removed = true;
        return removed;
    }
    /**
     * Reads colours and text sizes from settings, so it must run after initData has created
     * settings.
     */
    private void applyStyle() {
        // 상단부 배경색
        findViewById(R.id.memoInsertTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));
        // 버튼 모양
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.memoInsertTipTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.memoInsertDeleteTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.memoInsertSaveTextView));
        // 글씨크기
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        // 날짜, 사진추가, 메모내용입력
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        photoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        memoEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        // 저장 버튼
        saveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }
    /**
     * Must run after the view lookups in onCreate, because it writes into dateView, titleView,
     * memoEdit and the list. It fills photoPaths and the calendar, and in edit mode it also fills
     * memoPhotos.
     */
    private void initData() {
        moneyDao = new MoneyDao(database);
        settings = new IxmeZoPrefs(context);

        imageLoader = new ImageLoader();
        // Created empty in both modes. In edit mode it is then seeded with stored labels, so
        // seeded entries are bare file names while entries later added from the gallery are full
        // paths.
        photoPaths = new ArrayList<String>();

        // 인텐드에서 데이터 가져오기 (메모 입력/메모 수정 모드값과 메모 id값)
        Intent intent = getIntent();
        mode = intent.getIntExtra("MEMO_FLAG", 0);
        memoId = intent.getIntExtra("MEMO_ID", -1);     // -1은 없는 id 약속
        // 날짜 데이터 초기화
        calendar = Calendar.getInstance();

        // 모드에 따라 View 조절 (1: 추가, 그 외: 수정)
        if (mode == 1) {
            dateView.setClickable(true);
            titleView.setText("\uba54\ubaa8 \uc785\ub825");
            // Delete is hidden for a new memo because there is no row to remove yet.
            deleteView.setVisibility(View.GONE);
            saveView.setVisibility(View.VISIBLE);
            // intent에서 날짜를 받아오도록 또는 현재 날짜를 setTime (년, 월, 일)
            int year = intent.getIntExtra("YEAR", calendar.get(Calendar.YEAR));
            int month = intent.getIntExtra("MONTH", calendar.get( Calendar.MONTH));
            int day = intent.getIntExtra("DAY", calendar.get( Calendar.DATE));

            // Only the date fields change, and the time of day keeps the current clock value.
            calendar.set(year, month, day);

        } else {
            dateView.setClickable(true);
            titleView.setText("\uba54\ubaa8 \uc218\uc815");
            deleteView.setVisibility(View.VISIBLE);
            saveView.setVisibility(View.VISIBLE);
            // 메모 id를 기반으로 메모 데이터(+날짜)를 가져온다.
            Style style = moneyDao.findMemo(memoId);
            // 년, 월, 일
            calendar.set(style.getColor(), style.getSize(), style.getWeight());
            // 데이터 설정하기
            memoEdit.setText(style.getTitle());
            // 메모에 연결된 사진 가져오기
            memoPhotos = moneyDao.listPhotosForLink(style.getRank());
            for (int i = 0; i < memoPhotos.size(); i++) {
                photoPaths.add(memoPhotos.get(i).getLabel());
            }
        }

        // Built once here so edit mode shows the stored photos right away.
        refreshPhotoList();
        dateView.setText(AppUtils.formatDateWithWeekday(calendar));
    }
    /**
     * Both deletes share one transaction, so the memo and its PHOTO rows go together or not at
     * all. endTransaction in finally commits only if setTransactionSuccessful was reached. Photo
     * files in app storage are not touched.
     */
    private boolean deleteMemo() {
        boolean deleted = false;
        try {
            database.beginTransaction();
            // 메모 삭제
            database.delete("MEMO", "id = ?", new String[] { "" + memoId});
            // 사진 삭제(linkid와 memoId같으면)
            database.delete("PHOTO", "linkid = ?", new String[] { "" + memoId});
            database.setTransactionSuccessful();
            deleted = true;
        } catch (Exception e) {
            deleted = false;
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return deleted;
    }
    // 메모 (DB 입력+이미지 복사)
    private boolean insertMemo() {        boolean result = false;

        try {
            database.beginTransaction();

            // Set early and reset to false in the catch, so it stays true only when no exception
            // escapes the block.
            result = true;
            String date;
            // 메모 테이블에 입력
            ContentValues cv = new ContentValues();
            cv.put("memo", memoEdit.getText().toString());

            cv.put("year", calendar.get( Calendar.YEAR));
            cv.put("month", calendar.get( Calendar.MONTH));
            cv.put("day", calendar.get( Calendar.DATE));

            date = AppUtils.formatDateDigits(calendar);
            cv.put("date", date);

            // newid is the row id returned by insert and becomes the linkid of each PHOTO row.
            long newid = database.insert( "MEMO", cv);

            // 새 메모 id에 연결된 기존 사진 데이터 삭제
            database.delete("PHOTO", "linkid = ?", new String[] { "" + newid});
            if (photoPaths.size() > 0) {
                for (int j = 0; j < photoPaths.size(); j++) {
                    File imgFile = new File(photoPaths.get(j));
                    if (imgFile.exists()) {
                        // Only the bare name is kept. For example, a picked /sdcard/DCIM/a.jpg is
                        // stored as uripath a.jpg and copied to getFilesDir()/a.jpg.
                        String lastPath = imgFile.getName();
                        // 사진 테이블에 입력
                        cv.clear();
                        cv.put("linkid", newid);
                        cv.put("uripath", lastPath);
                        database.insert( "PHOTO", cv);
                        // 내부 저장소에 없으면 사진 복사
                        File newfile = new File(getFilesDir(), lastPath);
                        // A file of the same name already in app storage is reused, not
                        // overwritten, so memos whose photos share a name share one copy.
                        if (!newfile.exists() ) {
                            FileInputStream fis = null;
                            FileOutputStream fos = null;
                            try {
                                fis = new FileInputStream(imgFile.getAbsoluteFile());
                                fos = openFileOutput(lastPath, MODE_PRIVATE);
                                // Copies in 1024-byte chunks. An IOException here removes the
                                // partial copy and rolls back the transaction.
                                byte[] buf = new byte[1024];
                                int read = 0;
                                while((read=fis.read(buf)) != -1) {
                                    fos.write(buf, 0, read);
                                }
                                fos.flush();

                            } catch (IOException e) {
                                deleteFile(lastPath);
                                throw e;
                            } finally {
                                // Closing in finally releases both streams even when the copy
                                // fails. A failing close is itself an IOException, which also ends
                                // in a rollback and false.
                                if (fos != null)
                                    fos.close();
                                if (fis != null)
                                    fis.close();
                            }
                        }

                    } else {
                        // 원본 사진 파일이 없는 경우
                        throw new Exception();
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Packs photoPaths into Notes rows of up to three, filling title, body and tag in that order,
     * then replaces the adapter. With five paths, n runs 1, 2, 3 and the row is added; it then
     * resets to 1 and reaches 2, and the final check adds that partial row, giving two rows.
     */
    private void refreshPhotoList() {
        // 사진 경로를 한 행에 3개씩 묶기
        photoGroups = new ArrayList<Notes>();
        int i = 0;
        int n = 0;

        Notes photos = new Notes();
        for (i = 0; i< photoPaths.size(); i++){
            // n is the slot being filled in the current row, from 1 to 3. It is 0 only before the
            // first path.
            if (n == 0) {   // 초기화
                photos = new Notes();
                n++;
            } else {
                if (n == 3) {
                    photos = new Notes();
                    n = 1;
                } else {
                    n++;
                }
            }
            if (n == 1) {
                photos.setTitle(photoPaths.get(i));
            }
            else if (n == 2) {
                photos.setBody(photoPaths.get(i));
            }
            else if (n == 3) {
                photos.setTag(photoPaths.get(i));
            }
            if (n == 3) {
                photoGroups.add(photos);
            }

        }
        // 3개가 안 되는 마지막 객체도 photoGroups에 입력해야함
        if (photoPaths.size() > 0 && n != 3) {
            photoGroups.add(photos);
        }
        // Pending image loads are cancelled before the adapter is replaced, since the rows they
        // target are about to be rebuilt.
        imageLoader.cancelAll();
        photoAdapter = new PhotoAdapter(context, R.layout.item_insert_image, photoGroups);
        listView.setAdapter(photoAdapter);
    }
    /**
     * Updates the memo row in place, adds PHOTO rows and copies for newly picked paths, then
     * removes the PHOTO rows, and any files no longer used, for stored photos the user dropped,
     * all in one transaction. It reads memoPhotos, which only edit-mode initData fills, so it is
     * called only when mode is not 1.
     */
    private boolean updateMemo() {        boolean result = false;
        try {
            database.beginTransaction();
            result = true;
            String date;
            // 메모 테이블에 업데이트
            ContentValues cv = new ContentValues();
            cv.put("memo", memoEdit.getText().toString());
            cv.put("year", calendar.get( Calendar.YEAR));
            cv.put("month", calendar.get( Calendar.MONTH));
            cv.put("day", calendar.get( Calendar.DATE));
            date = AppUtils.formatDateDigits(calendar);
            cv.put("date", date);

            // Updated by memoId, with the same zero-based month as insertMemo.
            database.update("MEMO", cv, "id = ?", new String[] { "" + memoId});

            if (photoPaths.size() > 0) {
                for (int j = 0; j < photoPaths.size(); j++) {
                    // 내부 저장소에 없는 사진만 새로 추가
                    File inFile = new File(getFilesDir(), photoPaths.get(j));
                    if (!inFile.exists()) {
                        File imgFile = new File(photoPaths.get(j));
                        // Unlike insertMemo, a picked path whose file no longer exists is passed
                        // over here without failing the save.
                        if (imgFile.exists()) {
                            String lastPath = imgFile.getName();
                            // 사진 테이블에 입력
                            cv.clear();
                            // New rows are linked by memoId.
                            cv.put("linkid", memoId);
                            cv.put("uripath", lastPath);
                            database.insert("PHOTO", cv);
                            // 내부 저장소에 없으면 사진 복사
                            File newfile = new File(getFilesDir(), lastPath);
                            if (!newfile.exists()) {
                                FileInputStream fis = null;
                                FileOutputStream fos = null;
                                try {
                                    fis = new FileInputStream(imgFile.getAbsoluteFile());
                                    fos = openFileOutput(lastPath, MODE_PRIVATE);
                                    byte[] buf = new byte[1024];
                                    int read = 0;
                                    while ((read = fis.read(buf)) != -1) {
                                        fos.write(buf, 0, read);
                                    }
                                    fos.flush();
                                } catch (IOException e) {
                                    // A partial copy is removed and the save rolls back.
                                    deleteFile(lastPath);
                                    throw e;
                                } finally {
                                    if (fos != null)
                                        fos.close();
                                    if (fis != null)
                                        fis.close();
                                }
                            }
                        }
                    }
                }
            }
            // 삭제할 사진 리스트 처리하기.
            for (int k = 0; k < memoPhotos.size(); k++) {
                Slot dpath = memoPhotos.get(k);
                // 기존 리스트에 있지만 photoPaths에 없는 사진만 삭제한다.
                if (isRemovedPhoto(dpath)) {
                    // 사진 테이블에서 삭제하고,
                    database.delete( "PHOTO", "id = ?", new String[] { "" + dpath.getId()});

                    // ...사진을 사용하는 다른 메모가 없으면 파일 삭제
                    ArrayList<Slot> fPhotos = moneyDao.findPhotosByUri(dpath.getLabel());

                    // The file is deleted only when no PHOTO row of any memo still names it, since
                    // files are shared by name.
                    if (fPhotos.size() < 1) {
                        File imgFile = new File(getFilesDir(), dpath.getLabel());
                        if (imgFile.exists()) {
                            deleteFile(dpath.getLabel());
                        }
                    }
                }
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
        return result;
    }
    // 권한 다이얼로그
    private void showPermissionDialog() {
        HsDialog mDialog = new HsDialog(context);
        mDialog.setDialogTitle("\uc54c\ub9bc");
        mDialog.setMessage("\uc0ac\uc9c4\ucd94\uac00\ub97c \uc0ac\uc6a9\ud558\uae30 \uc704\ud574\uc11c\ub294 \uc800\uc7a5\uacf5\uac04 \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4. \uc5b4\ud50c\ub9ac\ucf00\uc774\uc158 \uad00\ub9ac\uc790 \uc124\uc815\uc5d0 \uac00\uc154\uc11c \uc800\uc7a5\uacf5\uac04 \uad8c\ud55c\uc744 \ud5c8\uc6a9\uc73c\ub85c \ubcc0\uacbd\ud574\uc8fc\uc138\uc694.");
        mDialog.setSecondButton("\ub2eb\uae30", new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        mDialog.setThirdButton("\uc124\uc815", new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                    // Used when the device has no app details screen: it opens the general
                    // application list.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                finish();
            }
        });
        mDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick changes nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 0 is the gallery pick, started either from the photo view or from the
        // permission result.
        if (requestCode == 0) {

            Uri _uri = data.getData();

            // 이미지를 하나 이상 선택한 경우
            if(data.getClipData() != null) {
                ClipData clip = data.getClipData();

                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    String path = BitmapUtils.getPathFromUri(context, uri);

                    // A picture whose file path cannot be resolved is skipped.
                    if (path != null) {
                        photoPaths.add(path);
                    }
                }
            }

            // 이미지를 한장만 선택한 경우
            else if(_uri != null){
                // A null from getPathFromUri, a picture with no file path, is not added.
                String path = BitmapUtils.getPathFromUri(context, _uri);
                if (path != null) {
                    photoPaths.add(path);
                }
            }

            // Rebuilt even when no path was added, so the list stays in step with photoPaths.
            refreshPhotoList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_insert);

        backView = findViewById(R.id.memoInsertBackView);

        titleView = (TextView)findViewById(R.id.memoInsertTitleTextView);
        tipView = (TextView)findViewById(R.id.memoInsertTipTextView);
        listView = (ListView) findViewById(R.id.memoInsertListView);
        // The header is inflated with no parent and added to the list, so the date, photo and memo
        // views scroll with the photos. They must be found on headerView rather than on the
        // activity.
        View headerView = getLayoutInflater().inflate(R.layout.header_insert_memo, null, false);
        listView.addHeaderView(headerView);

        dateView = (TextView)headerView.findViewById(R.id.memoInsertDateTextView);
        photoView = (TextView)headerView.findViewById(R.id.memoInsertPhotoTextView);
        memoEdit = (EditText)headerView.findViewById(R.id.memoInsertMemoEditText);

        deleteView = (TextView)findViewById(R.id.memoInsertDeleteTextView);
        saveView = (TextView)findViewById(R.id.memoInsertSaveTextView);


        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final DatePickerDialog dialog = new DatePickerDialog(context);
                dialog.setSelectedDate(calendar);
                dialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int day) {
                        // Only the calendar and the label change here; nothing is saved until the
                        // save button is pressed.
                        calendar.set(year, month, day);
                        dateView.setText(AppUtils.formatDateWithWeekday(calendar));
                    }
                });
                dialog.show();
            }
        });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, TipActivity.class);
                // New-memo mode passes 17, and edit mode passes 18.
                intent.putExtra("TIP_CODE", (mode == 1) ? 17 : 18);         // 코드값이 필요
                startActivity(intent);
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 저장공간 권한이 없으면 먼저 권한을 요청

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    IxmeZoPrefs settings = new IxmeZoPrefs(context);
                    // Holds whichever of the two storage permissions are not yet granted. An empty
                    // array lets the picker open.
                    String[] needPermissions = AppUtils.filterDeniedPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (needPermissions.length > 0) {
                        // 처음 권한을 요청하는 경우
                        if (settings.getDataPermission() == 0) {
                            HsDialog mDialog = new HsDialog(context);
                            mDialog.setDialogTitle("\uc54c\ub9bc");
                            mDialog.setMessage("\uc0ac\uc9c4 \ucd94\uac00\ub97c \uc0ac\uc6a9\ud558\uae30 \uc704\ud574\uc11c\ub294 \uc800\uc7a5\uacf5\uac04 \uad00\ub828 \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.");
                            mDialog.setThirdButton("\ud655\uc778", new HsDialog.ButtonListener() {
                                @Override
                                public void onClick2() {
                                    IxmeZoPrefs settings2 = new IxmeZoPrefs(context);
                                    settings2.setDataPermission(1);
                                    AppUtils.checkAndRequestPermissions(MemoEditActivity.this, 0, needPermissions);
                                }
                            });
                            mDialog.show();
                        } else {
                            boolean permissionDenied = false;
                            for (String permission : needPermissions) {
                                // After the first request, a false rationale for any permission is
                                // taken to mean further requests would not be shown, so the user
                                // is sent to settings instead.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(MemoEditActivity.this, permission)) {
                                    permissionDenied = true;
                                }
                            }
                            // 다시 묻지 않도록 거부된 권한이 있으면 설정 화면으로 안내
                            if (permissionDenied == true) {
                                showPermissionDialog();
                            } else {
                                // 다시 권한 요청
                                HsDialog mDialog = new HsDialog(context);
                                mDialog.setDialogTitle("\uc54c\ub9bc");
                                mDialog.setMessage("\uc0ac\uc9c4 \ucd94\uac00\ub97c \uc0ac\uc6a9\ud558\uae30 \uc704\ud574\uc11c\ub294 \uc800\uc7a5\uacf5\uac04 \uad00\ub828 \uad8c\ud55c\uc774 \ud544\uc694\ud569\ub2c8\ub2e4.");
                                mDialog.setThirdButton("\ud655\uc778", new HsDialog.ButtonListener() {
                                    @Override
                                    public void onClick2() {
                                        IxmeZoPrefs settings = new IxmeZoPrefs(MemoEditActivity.this);
                                        settings.setDataPermission(1);
                                        AppUtils.checkAndRequestPermissions(MemoEditActivity.this, 0, needPermissions);
                                    }
                                });
                                mDialog.show();
                            }
                        }
                        // The picker is not opened here. onRequestPermissionsResult opens it after
                        // a grant.
                        return;
                    }
                }
                // This direct picker sets no multiple-selection extra, unlike the one opened after
                // a permission grant.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 0);
            }
        });

        /*
         * 삭제버튼 눌렀을때 동작
         */
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HsDialog mDialog = new HsDialog(context);
                mDialog.setDialogTitle("\uc54c\ub9bc");
                mDialog.setMessage("\uba54\ubaa8\ub97c \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
                mDialog.setSecondButton("\ucde8\uc18c", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });
                mDialog.setThirdButton("\uc0ad\uc81c", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        // On success the caller gets RESULT_OK and the screen closes. On failure
                        // the screen stays open.
                        if (deleteMemo() == true) {
                            AppUtils.showToast(context, "\uc0ad\uc81c\uc5d0 \uc131\uacf5\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showToast(context, "\uc0ad\uc81c\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. \uac1c\ubc1c\uc790\uc5d0\uac8c \ubb38\uc758\ud574\uc8fc\uc138\uc694.");
                        }
                    }
                });
                mDialog.show();
            }
        });

        /*
         * 저장버튼 눌렀을때 동작
         */
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only an exactly empty memo is refused; whitespace alone passes.
                if (memoEdit.getText().toString().equals("")) {
                    HsDialog mDialog = new HsDialog(context);
                    mDialog.setDialogTitle("\uc54c\ub9bc");
                    mDialog.setMessage("\uba54\ubaa8 \ub0b4\uc6a9\uc744 \uc785\ub825\ud574\uc8fc\uc138\uc694.");
                    mDialog.setThirdButton("\ub2eb\uae30", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {

                        }
                    });
                    mDialog.show();
                    return;
                }

                // 입력 모드
                if (mode == 1) {
                    if (insertMemo() == true) {
                        AppUtils.showToast(context, "\uba54\ubaa8 \uc785\ub825\uc5d0 \uc131\uacf5\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AppUtils.showToast(context, "\uba54\ubaa8 \uc785\ub825\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. \uac1c\ubc1c\uc790\uc5d0\uac8c \ubb38\uc758\ud574\uc8fc\uc138\uc694.");
                    }

                    // 수정 모드
                } else {
                    if (updateMemo() == true) {
                        AppUtils.showToast(context, "\uba54\ubaa8 \uc218\uc815\uc5d0 \uc131\uacf5\ud558\uc600\uc2b5\ub2c8\ub2e4.");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AppUtils.showToast(context, "\uba54\ubaa8 \uc218\uc815\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4. \uac1c\ubc1c\uc790\uc5d0\uac8c \ubb38\uc758\ud574\uc8fc\uc138\uc694.");
                    }
                }
            }
        });

        // Must follow the view lookups above; applyStyle in turn needs the settings
        // created here.
        initData();
        applyStyle();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the image work started by the adapter once the screen is gone.
        imageLoader.cancelAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Uses the same code 0 as the request made from the photo view.
        if (requestCode == 0) {
            if (AppUtils.allGranted(grantResults)) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Multiple selection is offered from Android 4.3, where EXTRA_ALLOW_MULTIPLE
                // exists, and onActivityResult reads the resulting clip data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                // The chooser wraps the pick intent, and its result returns to onActivityResult
                // with code 0.
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 0);
            } else {
                AppUtils.showToast(this,"\uad8c\ud55c\uc774 \uc5c6\uc5b4\uc11c \uc0ac\uc9c4\uc744 \ucd94\uac00\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
            }
        }
    }

    // 사진 목록 어댑터
    private class PhotoAdapter extends ArrayAdapter<Notes>{

        /**
         * Rows come from photoGroups, where each Notes holds up to three paths in title, body and
         * tag.
         */
        public PhotoAdapter(Context context, int resource, List<Notes> objects) {
            super(context, resource, objects);
        }

        /*
         * 선택 이미지 삭제 메소드
         */
        private void removePhoto(String imgPath) {
            // Removes the first entry equal to imgPath and rebuilds the list, which replaces this
            // adapter. The loop stops right after because the list has changed under it. A
            // duplicated path loses one copy per call.
            String filename;
            for (int i = 0; i < photoPaths.size(); i++) {
                filename = photoPaths.get(i);
                if (filename.equals(imgPath)) {
                    photoPaths.remove(filename);
                    photoPaths.trimToSize();
                    refreshPhotoList();
                    break;
                }
            }
        }

        /**
         * The path is removed only from photoPaths. The database and app storage change only on
         * save.
         */
        private void confirmDeletePhoto(final String path) {
            HsDialog mDialog = new HsDialog(context);
            mDialog.setDialogTitle("\uc54c\ub9bc");
            mDialog.setMessage("\uc0ac\uc9c4\uc744 \uc0ad\uc81c\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
            mDialog.setSecondButton("\ucde8\uc18c", new HsDialog.ButtonListener() {
                @Override
                public void onClick2() {

                }
            });
            mDialog.setThirdButton("\uc0ad\uc81c", new HsDialog.ButtonListener() {
                @Override
                public void onClick2() {
                    removePhoto(path);
                }
            });
            mDialog.show();
        }

        @Override
        public View getView(int position, View cv, ViewGroup parent) {
            ImageInsertItem item;
            // A recycled row view is reused as an ImageInsertItem; otherwise a new one is built.
            if (cv == null) {
                item = new ImageInsertItem(context);
            } else {
                item = (ImageInsertItem) cv;
            }

            final Notes box = getItem(position);

            View fv1 = item.getFv1();
            final ImageView iv1 = item.getIv1();
            ProgressBar pb1 = item.getPb1();

            View fv2 = item.getFv2();
            final ImageView iv2 = item.getIv2();
            ProgressBar pb2 = item.getPb2();

            View fv3 = item.getFv3();
            final ImageView iv3 = item.getIv3();
            ProgressBar pb3 = item.getPb3();

            // Depends on the total photo count, not on the row: 1 photo gives 1, 2 photos give 3,
            // and 3 or more give 5. The value is passed to every load.
            int outHeight = 1;

            if (photoPaths.size() == 1) {
                outHeight = 1;
            } else if (photoPaths.size() == 2) {
                outHeight = 3;
            } else if (photoPaths.size() > 2) {
                outHeight = 5;
            }

            if (!box.getTitle().equals("")) {
                fv1.setVisibility(View.VISIBLE);
                // Tag 1 marks a cell that holds a photo, and tag 0 marks an empty one.
                iv1.setTag(1);
                imageLoader.load(context, box.getTitle(), iv1, pb1, true, outHeight);
            } else {
                iv1.setTag(0);
                // Empty cells in the first row are GONE, so a lone row takes no room for missing
                // photos. In later rows they are INVISIBLE and keep their space, so the columns
                // stay aligned with the full rows above.
                if (position < 1) {
                    fv1.setVisibility(View.GONE);
                    iv1.setVisibility(View.GONE);
                    pb1.setVisibility(View.GONE);
                } else {
                    fv1.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    pb1.setVisibility(View.INVISIBLE);
                }
            }

            if (!box.getBody().equals("")) {
                fv2.setVisibility(View.VISIBLE);
                iv2.setTag(1);
                imageLoader.load(context, box.getBody(), iv2, pb2, true, outHeight);
            } else {
                iv2.setTag(0);
                if (position < 1) {
                    fv2.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);
                    pb2.setVisibility(View.GONE);
                } else {
                    fv2.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    pb2.setVisibility(View.INVISIBLE);
                }
            }

            if (!box.getTag().equals("")) {
                fv3.setVisibility(View.VISIBLE);
                iv3.setTag(1);
                imageLoader.load(context, box.getTag(), iv3, pb3, true, outHeight);
            } else {
                if (position < 1) {
                    iv3.setTag(0);
                    fv3.setVisibility(View.GONE);
                    iv3.setVisibility(View.GONE);
                    pb3.setVisibility(View.GONE);
                } else {
                    iv3.setTag(0);
                    fv3.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    pb3.setVisibility(View.INVISIBLE);
                }


            }

            // 사진을 누르면 삭제 확인
            fv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // box is the Notes captured for this position, so each frame asks to delete
                    // its own path, and an empty cell ignores the tap.
                    if (!box.getTitle().equals("")) {
                        confirmDeletePhoto(box.getTitle());
                    }
                }
            });
            fv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!box.getBody().equals("")) {
                        confirmDeletePhoto(box.getBody());
                    }
                }
            });
            fv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!box.getTag().equals("")) {
                        confirmDeletePhoto(box.getTag());
                    }
                }
            });

            // The item view itself is returned, so it comes back as cv when the row is recycled.
            return item;
        }
    } }
