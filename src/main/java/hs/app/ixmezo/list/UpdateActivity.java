/*
 * Edits or deletes one stored in/out record, chosen by the "ID" intent extra. loadRecord reads the
 * IN_OUT row and its LIST_PHOTO rows into the form and into photoPaths. The header widgets and
 * dialogs then change the type, date, category, amount and memo, while the picker and camera
 * append paths to photoPaths. refreshPhotoList packs photoPaths three to a row for the inner
 * PhotoAdapter, whose tap-to-remove edits the same list. Saving and deleting each run in one
 * database transaction that also undoes the loaded record's effect through MoneyRepository. Saving
 * then applies the edited values, and deleting does not.
 */
package hs.app.ixmezo.list;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.category.CategoryAdapter;
import hs.app.ixmezo.category.CategoryInsertActivity;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import app.ixmezo.dialog.DatePickerDialog;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.NumberPadDialog;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.model.Category;
import hs.app.ixmezo.model.Item;
import hs.app.ixmezo.model.Notes;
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

public class UpdateActivity extends MainActivity2 {

    private View backView;
    private TextView titleText;
    private TextView tipText;
    private ListView listView;
    //header
    private View outView;
    private View inView;
    private RadioButton outRadio;
    private RadioButton inRadio;
    private View savingInView;
    private RadioButton savingInRadio;
    private View savingOutView;
    private RadioButton savingOutRadio;
    private TextView dateText;
    private View balanceView1;
    private View balanceView2;
    private TextView categoryText;
    private TextView moneyText;
    private EditText memoEdit;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView photoText1;
    private TextView photoText2;
    //footer
    private View fabView;
    private TextView fabText1;
    private TextView deleteText;
    private TextView saveText;

    private MoneyDao moneyDao;
    private ImageLoader imageLoader;
    private IxmeZoPrefs preferences;
    private Calendar calendar;
    /**
     * The record as loaded. saveRecord and deleteRecord read its type (getWeekStart) and amount
     * (getOwnerName) from here to undo the old effect, so these values must not be overwritten
     * with the edits.
     */
    private AppSettings transaction;
    /**
     * Current type selection: 0 in, 1 out, 2 and 3 the saving types. Only selectType assigns it.
     */
    private int transactionType;
    /**
     * Absolute path of the file handed to the camera. It is reset to an empty string before each
     * attempt and restored from saved state when the screen is recreated.
     */
    private String tempPhotoPath;
    /**
     * The photos the record will have after saving. Entries loaded from the database are stored
     * labels, which saveRecord finds under getFilesDir. Entries added from the picker or camera
     * are absolute paths on shared storage.
     */
    private ArrayList<String> photoPaths;
    private ArrayList<Notes> rowItems;
    /**
     * LIST_PHOTO rows as they were at load time. saveRecord compares them with photoPaths to find
     * which links to remove.
     */
    private ArrayList<Item> photos;
    private PhotoAdapter imageAdapter;
    /**
     * Stays -1 when the intent carries no "ID" extra.
     */
    private int itemId;

    /**
     * Shown when a needed permission can no longer be requested from inside the app. "Close" does
     * nothing. "Settings" opens this app's details page, falls back to the general application
     * list if no activity handles that, and finishes this screen in both cases.
     */
    private void showSettingsDialog(String message) {
        HsDialog dialog = new HsDialog(context);
        dialog.setDialogTitle("알림");
        dialog.setMessage(message);
        dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {

            }
        });
        dialog.setThirdButton("설정", new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }

                finish();
            }
        });
        dialog.show();
    }

    /**
     * Explains why the permissions are needed, then requests them when confirmed. It records that
     * storage has been asked for, and for request code 2 that the camera has too, so the next tap
     * in the camera handler can take the rationale branch instead of the first-time one.
     */
    private void requestPermissionsWithDialog(final String[] permissions, String message, final int requestCode) {
        HsDialog dialog = new HsDialog(context);
        dialog.setDialogTitle("알림");
        dialog.setMessage(message);
        dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {
                IxmeZoPrefs permissionPrefs = new IxmeZoPrefs(context);
                permissionPrefs.setDataPermission(1);
                if (requestCode == 2)
                    permissionPrefs.setCameraPermission(1);

                AppUtils.checkAndRequestPermissions((Activity) context, requestCode, permissions);
            }
        });
        dialog.show();
    }

    //photo
    private boolean isRemovedPhoto(Item photo) {
        // Returns false as soon as the photo's label equals any entry in photoPaths, and true only
        // when none does. With an empty photoPaths every loaded photo counts as removed.
        boolean removed = false;
        for (int i = 0; i < photoPaths.size(); i++) {
            String path = photoPaths.get(i);
            if (photo.getLabel().equals(path)) {
                return removed;
            }
        }
        removed = true;
        return removed;
    }

    //category
    private void updateCategoryText(int type) {//category select
        // Saving-out (3) shares the category list of saving-in (2), as the category picker does.
        // Taking the first category means each type switch, and each return from adding a
        // category, replaces the chosen category.
        if (type == 3)//saving out to in
            type = 2;
        ArrayList<Category> categories = moneyDao.listCategoriesByType(type);
        // With no category of this type the text is cleared, and validateInput then blocks saving
        // until one is added.
        if (categories.size() > 0)
            categoryText.setText(categories.get(0).getName());
        else
            categoryText.setText("");
    }

    /**
     * Any value other than 0, 2 or 3 selects out: selectType(7) checks outRadio and sets
     * transactionType to 1. The call to updateCategoryText at the end also resets the category
     * text.
     */
    private void selectType(int type) {
        if (type == 0) {
            outRadio.setChecked(false);
            inRadio.setChecked(true);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(false);
            transactionType = 0;
        } else if (type == 2) {
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingInRadio.setChecked(true);
            savingOutRadio.setChecked(false);
            transactionType = 2;
        } else if (type == 3) {
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(true);
            transactionType = 3;
        } else {
            outRadio.setChecked(true);
            inRadio.setChecked(false);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(false);
            transactionType = 1;
        }
        updateCategoryText(type);
    }

    /**
     * Removes the record and all its photo links, then undoes its effect using the type and amount
     * it was loaded with. Any exception returns false. Because setTransactionSuccessful is then
     * skipped, endTransaction rolls back every step. Stored photo files in private storage are not
     * touched here.
     */
    private boolean deleteRecord() {
        try {
            database.beginTransaction();

            database.delete("IN_OUT", "id = ?", new String[]{itemId + ""});
            database.delete("LIST_PHOTO", "linkid = ?", new String[]{itemId + ""});

            MoneyRepository repository = new MoneyRepository(context);
            // Stored types above 1 are saving types and reverse through adjustSavingReverse; in and
            // out reverse through adjustBalanceReverse.
            if (transaction.getWeekStart() > 1){
                repository.adjustSavingReverse(transaction.getWeekStart(), transaction.getOwnerName());
            } else
                repository.adjustBalanceReverse(transaction.getWeekStart(), transaction.getOwnerName());

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Returns an empty string when the input is acceptable, otherwise the first failing message.
     * The category is checked before the amount, so with both missing only the category message is
     * given.
     */
    private String validateInput() {
        String message = "";

        if (categoryText.getText().toString().equals("")) {
            message = "카테고리가 없습니다. 카테고리를 추가해서 선택해주세요.";
        } else if (moneyText.getText().toString().equals("")) {
            message = "금액을 입력해주세요.";
        }

        return message;
    }

    /**
     * Text sizes come from four levels: level 1 for the title, 3 for the tip button, 4 for the
     * floating text and 2 for everything else.
     */
    private void applyStyle() {
        findViewById(R.id.insertTitleView).setBackgroundColor(Color.parseColor(preferences.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.insertTipTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.insertDeleteTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.insertSaveTextView));

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        fabText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        outRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        inRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        savingInRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        savingOutRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        moneyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        memoEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        saveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * Edit mode hides the two balance views and the floating view, and relabels both the title and
     * the save button.
     */
    private void loadRecord() {//load data
        balanceView1.setVisibility(View.GONE);
        balanceView2.setVisibility(View.GONE);
        fabView.setVisibility(View.GONE);
        titleText.setText("수정");
        saveText.setText("수정");

        itemId = getIntent().getIntExtra("ID", -1);

        // These objects are created here and nowhere else, so every handler and applyStyle depends
        // on loadRecord having run first.
        preferences = new IxmeZoPrefs(context);
        imageLoader = new ImageLoader();
        photoPaths = new ArrayList<>();
        calendar = Calendar.getInstance();
        moneyDao = new MoneyDao(database);
        transaction = moneyDao.findInOut(itemId);
        // Calendar.set(int, int, int) fills year, month and day-of-month in that order from these
        // three getters. The time fields keep the current time from getInstance.
        calendar.set(transaction.getStartMonth(), transaction.getStartYear(), transaction.getHour());
        dateText.setText(AppUtils.formatDateWithWeekday(calendar));
        // The stored amount is shown in currency format. The money dialog and saveRecord strip
        // that format back off with stripFormatting.
        moneyText.setText(AppUtils.formatCurrency(context, transaction.getOwnerName()));
        selectType(transaction.getWeekStart());
        // This line must follow selectType, which overwrites categoryText with the first category
        // of the type. Otherwise the stored category would be replaced.
        categoryText.setText(transaction.getEmail());
        memoEdit.setText(transaction.getPhone());

        // photoPaths starts as a copy of the stored labels, one per LIST_PHOTO row, in the order
        // the DAO returns them.
        photos = moneyDao.listListPhotosByLink(itemId);
        for (int i = 0; i < photos.size(); i++) {
            Item photo = photos.get(i);
            photoPaths.add(photo.getLabel());
        }

        refreshPhotoList();
    }

    //photo
    private void refreshPhotoList() {
        // Packs photoPaths into rows of three, filling title, body and tag in turn. A row is added
        // when its third slot fills, and a partly filled last row is added after the loop. With
        // five paths, count runs 1, 2, 3 (row one added), then 1, 2, so the second row holds two
        // paths and is added by the check below. With three paths count ends at 3 and no extra row
        // is added. With none, there are no rows.
        rowItems = new ArrayList<>();

        Notes rowItem = new Notes();
        int count = 0;
        for (int i = 0; i < photoPaths.size(); i++) {
            if (count == 0) {
                rowItem = new Notes();
                count = 1;
            } else if (count == 3) {
                rowItem = new Notes();
                count = 1;
            } else {
                count = count + 1;
            }

            if (count == 1)
                rowItem.setTitle(photoPaths.get(i));
            else if (count == 2)
                rowItem.setBody(photoPaths.get(i));
            else if (count == 3)
                rowItem.setTag(photoPaths.get(i));

            if (count == 3)
                rowItems.add(rowItem);

        }

        if (photoPaths.size() > 0 && count != 3)
            rowItems.add(rowItem);

        // Pending loads for the old adapter's views are cancelled before those views are replaced.
        imageLoader.cancelAll();
        imageAdapter = new PhotoAdapter(context, R.layout.item_insert_image, rowItems);
        listView.setAdapter(imageAdapter);
    }

    /**
     * Creates a uniquely named temporary file under Pictures/<app name> on external storage,
     * prefixed with the compact date and time, and asks the camera to write into it. If no camera
     * activity resolves, or the directory or file cannot be made, photoFile stays null and nothing
     * is started. tempPhotoPath is then left empty.
     */
    private void takePhoto() {
        tempPhotoPath = "";

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                Calendar calendar = Calendar.getInstance();
                String date = AppUtils.formatDateCompact(calendar) + "_" + AppUtils.formatTimeCompact(calendar);

                File camera = new File(Environment.getExternalStorageDirectory() + "/Pictures");
                if (!camera.exists())
                    camera.mkdir();

                File directory = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + getString(R.string.app_name));
                if (!directory.exists())
                    directory.mkdir();

                photoFile = File.createTempFile(date, ".jpg", directory);
                tempPhotoPath = photoFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (photoFile != null) {
                // The authority string must match the FileProvider declared for this app, or
                // getUriForFile throws.
                Uri photoUri = FileProvider.getUriForFile(context, "hs.app.ixmezo.provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Request code 2 makes onActivityResult append tempPhotoPath to photoPaths.
                startActivityForResult(intent, 2);
            }
        }
    }

    private boolean saveRecord() {
        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("type", transactionType);
            // The month is Calendar.MONTH, which counts from zero, so March is stored as 2.
            values.put("date", AppUtils.formatDateDigits(calendar));
            values.put("year", calendar.get(Calendar.YEAR));
            values.put("month", calendar.get(Calendar.MONTH));
            values.put("day", calendar.get(Calendar.DATE));
            values.put("category", categoryText.getText().toString());
            // The amount is stored without display formatting, the same value later passed to the
            // repository.
            values.put("money", AppUtils.stripFormatting(context, moneyText.getText().toString()));
            values.put("memo", memoEdit.getText().toString());

            database.update("IN_OUT", values, "id = ?", new String[]{itemId + ""});

            // An entry whose name already exists under getFilesDir counts as already stored and is
            // skipped. Any other entry is read as an absolute path. If that file exists, a
            // LIST_PHOTO row is inserted with only its file name, for example /sdcard/DCIM/a.jpg
            // is linked as "a.jpg". The file is copied into private storage under that name unless
            // a file of that name is already there.
            if (photoPaths.size() > 0) {
                for (int i = 0; i < photoPaths.size(); i++) {
                    if (!new File(getFilesDir(), photoPaths.get(i)).exists()) {
                        File photo = new File(photoPaths.get(i));
                        if (photo.exists()) {
                            String photoPath = photo.getName();

                            values.clear();
                            values.put("linkid", itemId);
                            values.put("uripath", photoPath);
                            database.insert("LIST_PHOTO", values);

                            if (!new File(getFilesDir(), photoPath).exists()) {//copy to private storage
                                FileInputStream fis = null;
                                FileOutputStream fos = null;
                                // An IOException while copying removes the partial copy and, like
                                // an exception thrown by close(), rolls the whole save back.
                                try {
                                    fis = new FileInputStream(photo.getAbsoluteFile());
                                    fos = openFileOutput(photoPath, MODE_PRIVATE);
                                    // The copy runs in 1024-byte chunks until read returns -1.
                                    byte[] buffer = new byte[1024];
                                    int count;
                                    while ((count = fis.read(buffer)) != -1)
                                        fos.write(buffer, 0, count);
                                    fos.flush();
                                } catch (IOException e) {
                                    deleteFile(photoPath);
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

            // For each loaded photo no longer in photoPaths, its link row is deleted and the
            // remaining links with the same label are counted. The stored file is deleted only
            // when no record links it any more. If two records link "a.jpg", removing it from one
            // keeps the file for the other.
            for (int i = 0; i < photos.size(); i++) {
                Item photo = photos.get(i);
                if (isRemovedPhoto(photo)) {
                    database.delete("LIST_PHOTO", "id = ?", new String[]{photo.getId() + ""});
                    Cursor links = database.query("SELECT id FROM LIST_PHOTO WHERE uripath = ?", new String[]{photo.getLabel()});
                    int linkCount = links.getCount();
                    links.close();
                    if (linkCount < 1)
                        if (new File(getFilesDir(), photo.getLabel()).exists())
                            deleteFile(photo.getLabel());
                }
            }
            // The old effect is undone with the loaded type and amount, then the edited type and
            // amount are applied. Changing an out record to a saving-in of 3000 calls
            // adjustBalanceReverse(1, stored amount) and then adjustSaving(2, "3000"). Any
            // exception rolls the whole save back as in deleteRecord.
            MoneyRepository repository = new MoneyRepository(context);
            if (transaction.getWeekStart() > 1){
                repository.adjustSavingReverse(transaction.getWeekStart(), transaction.getOwnerName());
            } else
                repository.adjustBalanceReverse(transaction.getWeekStart(), transaction.getOwnerName());
            if (transactionType > 1)
                repository.adjustSaving(transactionType, AppUtils.stripFormatting(context, moneyText.getText().toString()));
            else
                repository.adjustBalance(transactionType, AppUtils.stripFormatting(context, moneyText.getText().toString()));

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                updateCategoryText(transactionType);
            } else if (requestCode == 1) {
                Uri singleImageUri = data.getData();
                // Multiple selection arrives as ClipData and is checked first. A single picture
                // arrives through getData.
                ClipData multipleImageUri = data.getClipData();
                if (multipleImageUri != null) {
                    for (int i = 0; i < multipleImageUri.getItemCount(); i++) {
                        Uri imageUri = multipleImageUri.getItemAt(i).getUri();
                        String path = BitmapUtils.getPathFromUri(context, imageUri);
                        // A picture whose file path cannot be resolved is skipped.
                        if (path != null)
                            photoPaths.add(path);
                    }
                } else if (singleImageUri != null) {
                    String path = BitmapUtils.getPathFromUri(context, singleImageUri);
                    if (path != null)
                        photoPaths.add(path);
                }

                refreshPhotoList();
            } else if (requestCode == 2) {
                // tempPhotoPath here may be the value restored in onCreate if the screen was
                // recreated while the camera was open.
                photoPaths.add(tempPhotoPath);

                refreshPhotoList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert);

        backView = findViewById(R.id.insertBackView);
        titleText = findViewById(R.id.insertTitleTextView);
        tipText = findViewById(R.id.insertTipTextView);
        listView = findViewById(R.id.insertListView);

        // The form is a header of the photo list, so the fields scroll together with the photo
        // rows. It is added before loadRecord sets the adapter.
        View header = getLayoutInflater().inflate(R.layout.header_insert, null, false);
        listView.addHeaderView(header);
        outView = header.findViewById(R.id.insertOutView);
        inView = header.findViewById(R.id.insertInView);
        outRadio = header.findViewById(R.id.insertOutRadioButton);
        inRadio = header.findViewById(R.id.insertInRadioButton);
        savingInView = header.findViewById(R.id.insertSavingInView);
        savingInRadio = header.findViewById(R.id.insertSavingInRadioButton);
        savingOutView = header.findViewById(R.id.insertSavingOutView);
        savingOutRadio = header.findViewById(R.id.insertSavingOutRadioButton);
        dateText = header.findViewById(R.id.insertDateTextView);
        balanceView1 = header.findViewById(R.id.insertBalanceView1);
        balanceView2 = header.findViewById(R.id.insertBalanceView2);
        categoryText = header.findViewById(R.id.insertCategoryTextView);
        moneyText = header.findViewById(R.id.insertMoneyTextView);
        memoEdit = header.findViewById(R.id.insertMemoEditText);
        textView1 = header.findViewById(R.id.insertTextView1);
        textView2 = header.findViewById(R.id.insertTextView2);
        textView3 = header.findViewById(R.id.insertTextView3);
        textView4 = header.findViewById(R.id.insertTextView4);
        photoText1 = header.findViewById(R.id.insertPhotoTextView1);
        photoText2 = header.findViewById(R.id.insertPhotoTextView2);
        fabView = findViewById(R.id.insertFabView);
        fabText1 = findViewById(R.id.insertFabTextView1);
        deleteText = findViewById(R.id.insertDeleteTextView);
        saveText = findViewById(R.id.insertSaveTextView);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 2);
                startActivity(intent);
            }
        });
        outView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(1);
            }
        });
        inView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(0);
            }
        });
        savingInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(2);
            }
        });
        savingOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(3);
            }
        });
        // Only year, month and day change here. The time fields keep the values the calendar
        // already has.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dialog = new DatePickerDialog(context);
                dialog.setSelectedDate(calendar);
                dialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int date) {
                        calendar.set(year, month, date);
                        dateText.setText(AppUtils.formatDateWithWeekday(calendar));
                    }
                });
                dialog.show();
            }
        });
        // Lists the categories of the current type (3 mapped to 2) and sets the text from the
        // tapped one. "Add" passes transactionType unmapped to CategoryInsertActivity under
        // request code 0, whose result reselects the first category of the type.
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("카테고리");
                dialog.setSecondButton("추가", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        Intent intent = new Intent(context, CategoryInsertActivity.class);
                        intent.putExtra("TYPE", transactionType);
                        startActivityForResult(intent, 0);
                    }
                });
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });
                int type = transactionType;
                if (type == 3)//saving out to in
                    type = 2;
                ArrayList<Category> categories = moneyDao.listCategoriesByType(type);
                dialog.setAdapter(new CategoryAdapter(context, R.layout.item_one, categories), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        Category category = (Category) item;
                        categoryText.setText(category.getName());
                    }
                });
                dialog.show();
            }
        });
        // The number pad starts from the current amount without formatting, and its result is
        // formatted again for display.
        moneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPadDialog dialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        moneyText.setText(AppUtils.formatCurrency(context, result));
                    }
                }, AppUtils.stripFormatting(context, moneyText.getText().toString()));
                dialog.show();
            }
        });
        // From API 23 on, filterDeniedPermissions leaves only the storage permissions not yet
        // granted. If all are granted, the picker opens directly. The first time, the app explains
        // and requests. Later, if any denied permission no longer shows a rationale, the settings
        // dialog is shown instead. Otherwise it explains again and requests. Request code 0 is
        // answered in onRequestPermissionsResult, which opens the picker.
        photoText1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    IxmeZoPrefs prefs = new IxmeZoPrefs(context);
                    final String[] permissions = AppUtils.filterDeniedPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});

                    if (permissions.length > 0) {
                        HsDialog dialog;
                        if (prefs.getDataPermission() == 0) {//first
                            dialog = new HsDialog(context);
                            dialog.setDialogTitle("알림");
                            dialog.setMessage("사진 추가를 사용하기 위해서는 저장공간 관련 권한이 필요합니다.");
                            dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
                                @Override
                                public void onClick2() {
                                    IxmeZoPrefs permissionPrefs = new IxmeZoPrefs(context);
                                    permissionPrefs.setDataPermission(1);

                                    AppUtils.checkAndRequestPermissions(UpdateActivity.this, 0, permissions);
                                }
                            });
                        } else {
                            boolean permission = false;
                            for (String permissionRequest : permissions) {
                                // shouldShowRequestPermissionRationale returns false for a
                                // permission the user has refused with "don't ask again". Then
                                // requesting again would show nothing, so the settings page is the
                                // only way forward.
                                if (!ActivityCompat.shouldShowRequestPermissionRationale(UpdateActivity.this, permissionRequest))
                                    permission = true;
                            }
                            if (permission) {
                                showSettingsDialog("사진 불러오기를 사용하기 위해서는 저장공간 권한이 필요합니다. 어플리케이션 관리자 설정에 가셔서 저장공간 권한을 허용으로 변경해주세요.");
                                return;
                            }

                            dialog = new HsDialog(context);
                            dialog.setDialogTitle("알림");
                            dialog.setMessage("사진 불러오기를 사용하기 위해서는 저장공간 관련 권한이 필요합니다.");
                            dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
                                @Override
                                public void onClick2() {
                                    IxmeZoPrefs permissionPrefs = new IxmeZoPrefs(UpdateActivity.this);
                                    permissionPrefs.setDataPermission(1);

                                    AppUtils.checkAndRequestPermissions(UpdateActivity.this, 0, permissions);
                                }
                            });
                        }
                        dialog.show();

                        return;
                    }
                }

                // Multiple selection is only offered from API 18. The result comes back under
                // request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            }
        });
        photoText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    IxmeZoPrefs prefs = new IxmeZoPrefs(context);
                    final String[] permissions = AppUtils.filterDeniedPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});

                    if (permissions.length > 0) {
                        // Same rationale check as the picker, but the request itself goes through
                        // requestPermissionsWithDialog. The picker asks for storage only, so the
                        // camera keeps its own record of having asked.
                        if (prefs.getDataPermission() != 0 && prefs.getCameraPermission() != 0) {//not first
                            boolean permission = false;
                            for (String permissionRequest : permissions) {
                                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissionRequest))
                                    permission = true;
                            }
                            if (permission) {
                                showSettingsDialog("사진찍기를 사용하기 위해서는 저장공간, 카메라 권한이 필요합니다. 어플리케이션 관리자 설정에 가셔서 저장공간, 카메라 권한을 허용으로 변경해주세요.");
                                return;
                            }
                        }

                        // Request code 2 marks the camera as asked in
                        // requestPermissionsWithDialog. The request result itself does not start
                        // the camera, so the user taps again once permissions are granted.
                        requestPermissionsWithDialog(permissions, "사진찍기를 사용하기 위해서는 저장공간, 카메라 관련 권한이 필요합니다.", 2);
                        return;
                    }
                }

                takePhoto();
            }
        });
        // Asks for confirmation first. On success the caller gets RESULT_OK and the screen closes.
        // On failure a toast is shown and the screen stays open.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("알림");
                dialog.setMessage("정말 삭제하시겠습니까?");
                dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });
                dialog.setThirdButton("삭제", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        if (deleteRecord()) {
                            AppUtils.showToast(context, "삭제에 성공하였습니다.");
                            setResult(RESULT_OK);
                            finish();
                        } else
                            AppUtils.showToast(context, "삭제에 실패하였습니다.");
                    }
                });
                dialog.show();
            }
        });
        // Validation runs before any database work. Only a successful save returns RESULT_OK and
        // closes the screen.
        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput().equals("")) {
                    if (saveRecord()) {
                        AppUtils.showToast(context, "수정에 성공하였습니다.");
                        setResult(RESULT_OK);
                        finish();
                    } else
                        AppUtils.showToast(context, "수정에 실패하였습니다.");
                } else {
                    HsDialog dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage(validateInput());
                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {

                        }
                    });
                    dialog.show();
                }
            }
        });

        // loadRecord creates preferences, which applyStyle reads, so this order is
        // required.
        loadRecord();
        applyStyle();

        // The camera's file path outlives the screen being recreated while the camera is open.
        if (savedInstanceState != null)
            tempPhotoPath = savedInstanceState.getString("CAMERA_PATH");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CAMERA_PATH", tempPhotoPath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // loadRecord creates imageLoader in onCreate, so it exists by the time the activity is
        // destroyed.
        imageLoader.cancelAll();//cancel all loading
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {//photo
            if (AppUtils.allGranted(grantResults)) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            } else {
                AppUtils.showToast(this, "권한이 없어서 사진을 추가할 수 없습니다.");
            }
        }
    }

    //adapter
    private class PhotoAdapter extends ArrayAdapter<Notes> {

        /**
         * The layout id is passed on to ArrayAdapter, but getView never inflates it. Each row is
         * an ImageInsertItem built in code.
         */
        public PhotoAdapter(Context context, int textViewResourceId, List<Notes> notes) {
            super(context, textViewResourceId, notes);
        }

        /**
         * Removes only the first entry equal to the path, so a picture added twice needs two taps.
         * Then the list is rebuilt. The database and files change only when saveRecord runs.
         */
        private void removePhoto(String photoPath) {
            for (int j = 0; j < photoPaths.size(); j++) {
                String photo = photoPaths.get(j);
                if (photo.equals(photoPath)) {
                    photoPaths.remove(photo);
                    photoPaths.trimToSize();
                    refreshPhotoList();
                    return;
                }
            }
        }

        private void confirmRemovePhoto(final String photoPath) {
            HsDialog dialog = new HsDialog(context);
            dialog.setDialogTitle("알림");
            dialog.setMessage("사진을 삭제하시겠습니까?");
            dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                @Override
                public void onClick2() {

                }
            });
            dialog.setThirdButton("삭제", new HsDialog.ButtonListener() {
                @Override
                public void onClick2() {
                    removePhoto(photoPath);
                }
            });
            dialog.show();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageInsertItem imageInsertItem;
            if (convertView == null) {
                imageInsertItem = new ImageInsertItem(context);
            } else
                imageInsertItem = (ImageInsertItem) convertView;

            final Notes rowItem = getItem(position);

            View fv1 = imageInsertItem.getFv1();
            ImageView iv1 = imageInsertItem.getIv1();
            ProgressBar pb1 = imageInsertItem.getPb1();
            View fv2 = imageInsertItem.getFv2();
            ImageView iv2 = imageInsertItem.getIv2();
            ProgressBar pb2 = imageInsertItem.getPb2();
            View fv3 = imageInsertItem.getFv3();
            ImageView iv3 = imageInsertItem.getIv3();
            ProgressBar pb3 = imageInsertItem.getPb3();

            // loader size value depends on how many photos are shown
            int size = 1;
            // One photo gives size 1, two give 3, and three or more give 5. With no photos there
            // are no rows, so the default is never used.
            if (photoPaths.size() == 1) {
                size = 1;
            } else if (photoPaths.size() == 2) {
                size = 3;
            } else if (photoPaths.size() > 2) {
                size = 5;
            }

            // A filled slot gets tag 1 and starts a load. An empty slot gets tag 0. In the first
            // row an empty slot is GONE, which happens only with fewer than three photos in total.
            // In later rows it is INVISIBLE, so it keeps its space in the row.
            if (!rowItem.getTitle().equals("")) {
                fv1.setVisibility(View.VISIBLE);

                iv1.setTag(1);
                imageLoader.load(context, rowItem.getTitle(), iv1, pb1, true, size);
            } else {
                iv1.setTag(0);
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

            if (!rowItem.getBody().equals("")) {
                fv2.setVisibility(View.VISIBLE);

                iv2.setTag(1);
                imageLoader.load(context, rowItem.getBody(), iv2, pb2, true, size);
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

            if (!rowItem.getTag().equals("")) {
                fv3.setVisibility(View.VISIBLE);

                iv3.setTag(1);
                imageLoader.load(context, rowItem.getTag(), iv3, pb3, true, size);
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

            // The listeners are set on every bind, so a recycled row always removes the path of
            // the row it currently shows. Empty slots ignore taps.
            fv1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!rowItem.getTitle().equals(""))
                        confirmRemovePhoto(rowItem.getTitle());
                }
            });
            fv2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!rowItem.getBody().equals(""))
                        confirmRemovePhoto(rowItem.getBody());
                }
            });
            fv3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!rowItem.getTag().equals(""))
                        confirmRemovePhoto(rowItem.getTag());
                }
            });

            return imageInsertItem;
        }
    }
}
