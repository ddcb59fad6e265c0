/*
 * Collects one money record (a type, a date, a category, an amount, a memo and any number of
 * photos) and writes it to the database inside one transaction, together with its photo links and
 * a balance adjustment. The form lives in a list header, and the list rows below it show the
 * chosen photos three to a row; refreshPhotoList rebuilds those rows whenever photoPaths changes.
 * Photos arrive through onActivityResult from the gallery picker (request 1) or the camera
 * (request 2), each behind runtime permission dialogs, and request 0 returns from the category-add
 * screen. setInOutType stores the type and also resets the category text and the balances, so any
 * caller that copies in a category must set it afterwards.
 */
package hs.app.ixmezo.list;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InsertActivity extends MainActivity2 {
    private View backView;
    private TextView titleTextView, tipTextView;
    private ListView listView;
    private View outView, inView, savingInView, savingOutView, balanceView2, fabView;
    private RadioButton outRadioButton, inRadioButton, savingInRadioButton, savingOutRadioButton;
    private TextView fabTextView1, dateTextView, balanceTextView1, balanceTextView2, categoryTextView, moneyTextView, photoTextView1, photoTextView2, deleteTextView, saveTextView;
    private TextView textView1, textView2, textView3, textView4;
    private EditText memoEditText;
    private PhotoAdapter photoAdapter;
    private IxmeZoPrefs settings;
    private ImageLoader imageLoader;
    private MoneyDao moneyDao;

    /**
     * Paths of the photos picked for this record, in the order they were added. refreshPhotoList
     * groups them into rows, and saveRecord copies and links each one. The same path can be added
     * twice, and removePhoto drops only the first match.
     */
    private ArrayList<String> photoPaths;
    /**
     * Rows for the photo list: each Notes holds up to three paths in its title, body and tag. It
     * is rebuilt from photoPaths by refreshPhotoList and is not edited directly.
     */
    private ArrayList<Notes> photoItems;
    /**
     * Date the record is saved under. It starts from the intent's YEAR, MONTH and DAY and
     * afterwards changes only through the date picker. Its month is a Calendar month, so it counts
     * from 0.
     */
    private Calendar date;
    /**
     * Record kind. inView and outView set 0 and 1, and the two saving views set 2 and 3. It picks
     * the category list, decides whether the saving balance row shows, and chooses which
     * MoneyRepository method saveRecord calls.
     */
    private int type;
    /**
     * Absolute path of the file the camera was told to write to. launchCamera sets it, the saved
     * instance state carries it across recreation, and it is appended to photoPaths when request 2
     * returns OK.
     */
    private String cameraImagePath;
    /**
     * Used here only to read the two balances for display; saveRecord makes its own
     * MoneyRepository for the adjustment.
     */
    private MoneyRepository balanceCalculator;

    /**
     * Builds the form. The listeners are attached first, then loadIntentData fills the state and
     * applyTextSizes styles the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert);
        backView = findViewById(R.id.insertBackView);
        titleTextView = (TextView) findViewById(R.id.insertTitleTextView);
        tipTextView = (TextView) findViewById(R.id.insertTipTextView);
        listView = (ListView) findViewById(R.id.insertListView);

        // Most form widgets are looked up in this header and not in the activity layout. The
        // header is added before refreshPhotoList sets an adapter, which older platform versions
        // require.
        View header = getLayoutInflater().inflate(R.layout.header_insert, null, false);
        listView.addHeaderView(header);

        outView = header.findViewById(R.id.insertOutView);
        inView = header.findViewById(R.id.insertInView);
        outRadioButton = (RadioButton) header.findViewById(R.id.insertOutRadioButton);
        inRadioButton = (RadioButton) header.findViewById(R.id.insertInRadioButton);

        savingInView = header.findViewById(R.id.insertSavingInView);
        savingInRadioButton = (RadioButton) header.findViewById(R.id.insertSavingInRadioButton);
        savingOutView = header.findViewById(R.id.insertSavingOutView);
        savingOutRadioButton = (RadioButton) header.findViewById(R.id.insertSavingOutRadioButton);

        dateTextView = (TextView) header.findViewById(R.id.insertDateTextView);
        balanceTextView1 = (TextView) header.findViewById(R.id.insertBalanceTextView1);

        balanceView2 = header.findViewById(R.id.insertBalanceView2);
        balanceTextView2 = (TextView) header.findViewById(R.id.insertBalanceTextView2);

        categoryTextView = (TextView) header.findViewById(R.id.insertCategoryTextView);
        moneyTextView = (TextView) header.findViewById(R.id.insertMoneyTextView);
        memoEditText = (EditText) header.findViewById(R.id.insertMemoEditText);

        textView1 = (TextView) header.findViewById(R.id.insertTextView1);
        textView2 = (TextView) header.findViewById(R.id.insertTextView2);
        textView3 = (TextView) header.findViewById(R.id.insertTextView3);
        textView4 = (TextView) header.findViewById(R.id.insertTextView4);

        photoTextView1 = (TextView) header.findViewById(R.id.insertPhotoTextView1);
        photoTextView2 = (TextView) header.findViewById(R.id.insertPhotoTextView2);

        fabView = findViewById(R.id.insertFabView);
        fabTextView1 = (TextView) findViewById(R.id.insertFabTextView1);
        deleteTextView = (TextView) findViewById(R.id.insertDeleteTextView);
        saveTextView = (TextView) findViewById(R.id.insertSaveTextView);

        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        tipTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 1);
                startActivity(intent);
            }
        });

        // The four kind views map to types 1, 0, 2 and 3; HistoryAdapter reads the same numbers
        // back to pick a colour.
        outView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setInOutType(1);
            }
        });
        inView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setInOutType(0);
            }
        });
        savingInView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setInOutType(2);
            }
        });

        savingOutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setInOutType(3);
            }
        });

        // The picker starts at the current date and writes the chosen day straight into the shared
        // date field, so saveRecord sees it with no further step.
        dateTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DatePickerDialog dialog = new DatePickerDialog(context);
                dialog.setSelectedDate(date);
                dialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(int year, int month, int dayOfMonth) {
                        date.set(year, month, dayOfMonth);
                        dateTextView.setText(AppUtils.formatDateWithWeekday(date));
                    }
                });
                dialog.show();
            }
        });

        // Lists the categories for the current type. The add button opens the category-add screen
        // under request code 0, and an OK result from it resets the text through
        // updateCategoryText.
        categoryTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("카테고리");
                dialog.setSecondButton("추가", new HsDialog.ButtonListener() {
                    public void onClick2() {
                        Intent intent = new Intent(context, CategoryInsertActivity.class);
                        intent.putExtra("TYPE", type);
                        startActivityForResult(intent, 0);
                    }
                });
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    public void onClick2() {
                    }
                });

                // Type 3 has no category list of its own and reuses that of type 2;
                // updateCategoryText applies the same mapping.
                ArrayList<Category> categories;
                if (type == 3)
                    categories = moneyDao.listCategoriesByType(2);
                else
                    categories = moneyDao.listCategoriesByType(type);

                // Picking an item only sets the displayed name; saveRecord stores that text as the
                // category.
                dialog.setAdapter(new CategoryAdapter(context, R.layout.item_one, categories), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object object) {
                        Category category = (Category) object;
                        categoryTextView.setText(category.getName());
                    }
                });
                dialog.show();
            }
        });

        // The pad starts from the current amount with its formatting stripped, and its result is
        // formatted back for display. saveRecord strips the formatting again before storing.
        moneyTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                NumberPadDialog dialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String value) {
                        moneyTextView.setText(AppUtils.formatCurrency(context, value));
                    }
                }, AppUtils.stripFormatting(context, moneyTextView.getText().toString()));
                dialog.show();
            }
        });

        // Gallery button. From Android 6.0 on, storage permissions that are not yet granted lead
        // to a dialog instead of the picker. A later grant reopens the picker from
        // onRequestPermissionsResult under request code 0.
        photoTextView1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    IxmeZoPrefs sp = new IxmeZoPrefs(context);

                    // perms keeps only the permissions not yet granted, so an empty array lets the
                    // picker open at once.
                    String[] perms = AppUtils.filterDeniedPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});

                    if (perms.length > 0) {
                        HsDialog dialog;

                        // A stored 0 means no confirm button has set this flag yet. The confirm
                        // handlers set it to 1 before requesting, which lets the else branch tell
                        // a first request from a repeat.
                        if (sp.getDataPermission() == 0) {
                            dialog = new HsDialog(context);
                            dialog.setDialogTitle("알림");
                            dialog.setMessage("사진 추가를 사용하기 위해서는 저장공간 관련 권한이 필요합니다.");

                            dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
                                public void onClick2() {
                                    new IxmeZoPrefs(context).setDataPermission(1);

                                    AppUtils.checkAndRequestPermissions(InsertActivity.this, 0, perms);
                                }
                            });
                        } else {
                            // After an earlier request, shouldShowRequestPermissionRationale
                            // returns false once the user has chosen not to be asked again. Any
                            // such permission sends the user to system settings instead of to
                            // another request.
                            boolean isPermanentlyDeniedPermission = false;

                            for (int i = 0; i < perms.length; i++) {
                                String perm = perms[i];

                                if (!ActivityCompat.shouldShowRequestPermissionRationale(InsertActivity.this, perm)) {
                                    isPermanentlyDeniedPermission = true;
                                }
                            }

                            if (isPermanentlyDeniedPermission) {
                                showNoticeDialog("사진 불러오기를 사용하기 위해서는 저장공간 권한이 필요합니다. 어플리케이션 관리자 설정에 가셔서 저장공간 권한을 허용으로 변경해주세요.");
                            } else {
                                dialog = new HsDialog(context);
                                dialog.setDialogTitle("알림");
                                dialog.setMessage("사진 불러오기를 사용하기 위해서는 저장공간 관련 권한이 필요합니다.");
                                dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
                                    public void onClick2() {
                                        new IxmeZoPrefs(InsertActivity.this).setDataPermission(1);
                                        AppUtils.checkAndRequestPermissions(InsertActivity.this, 0, perms);
                                    }
                                });
                                dialog.show();
                            }

                            // Each branch above shows its own dialog, so this return skips both
                            // the shared dialog.show() below and the picker.
                            return;
                        }

                        dialog.show();

                        return;
                    }
                }

                // Picks from the external images collection. EXTRA_ALLOW_MULTIPLE, honoured from
                // API 18 on, lets onActivityResult receive several images through ClipData.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }

                startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
            }
        });

        photoTextView2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Camera button. It follows the same flow as the gallery but adds CAMERA and hands
                // its dialogs to showPermissionDialog with code 2. When everything is granted, or
                // below Android 6.0, it opens the camera directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    IxmeZoPrefs sp = new IxmeZoPrefs(context);

                    String[] perms = AppUtils.filterDeniedPermissions(context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});

                    if (perms.length > 0) {
                        // Request code 2 is used for the camera permissions, and code 0 for the
                        // gallery ones. The gallery asks for storage only, so the camera keeps its
                        // own record of having asked.
                        if (sp.getDataPermission() == 0 || sp.getCameraPermission() == 0) {
                            showPermissionDialog(perms, "사진찍기를 사용하기 위해서는 저장공간, 카메라 관련 권한이 필요합니다.", 2);
                        } else {
                            boolean isPermanentlyDeniedPermission = false;

                            for (int i = 0; i < perms.length; i++) {
                                String perm = perms[i];

                                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, perm)) {
                                    isPermanentlyDeniedPermission = true;
                                }
                            }

                            if (isPermanentlyDeniedPermission) {
                                showNoticeDialog("사진찍기를 사용하기 위해서는 저장공간, 카메라 권한이 필요합니다. 어플리케이션 관리자 설정에 가셔서 저장공간, 카메라 권한을 허용으로 변경해주세요.");
                            } else {
                                showPermissionDialog(perms, "사진찍기를 사용하기 위해서는 저장공간, 카메라 관련 권한이 필요합니다.", 2);
                            }

                            return;
                        }
                    } else {
                        // Nothing is left to request, so no dialog is shown.
                        launchCamera();
                    }
                } else {
                    launchCamera();
                }
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // validateInput returns "" when the form passes. Otherwise its message is shown
                // and nothing is written.
                String err = validateInput();

                if (!err.equals("")) {
                    HsDialog dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage(validateInput());

                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        public void onClick2() {
                        }
                    });

                    dialog.show();

                    return;
                }

                // The result is marked OK as soon as one record is stored, so the caller gets OK
                // whether the user adds more records or leaves with back.
                if (saveRecord()) {
                    setResult(Activity.RESULT_OK);

                    HsDialog dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage("입력에 성공하였습니다.");

                    // Clears only the amount and the memo; the type, date, category and photoPaths
                    // stay. The balances are read again so they include the record just saved.
                    dialog.setSecondButton("다른입력", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
                            moneyTextView.setText(AppUtils.formatCurrency(context, "0"));
                            memoEditText.setText("");

                            showBalances();
                        }
                    });

                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        public void onClick2() {
                            finish();
                        }
                    });

                    dialog.show();
                } else {
                    AppUtils.showToast(context, "입력에 실패하였습니다.");
                }
            }
        });

        // Reads past entries off the main thread and offers them as templates for the form.
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadHistoryTask task = new LoadHistoryTask();
                task.execute(0);
            }
        });

        // Hides the floating button while the list is dragged or flung and shows it again when
        // scrolling goes idle.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    fabView.setVisibility(View.GONE);
                } else {
                    fabView.setVisibility(View.VISIBLE);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // loadIntentData must come first: it creates settings, which applyTextSizes reads, and the
        // imageLoader, which onDestroy cancels.
        loadIntentData();
        applyTextSizes();

        // The camera's file path outlives the screen being recreated while the camera is open.
        if (savedInstanceState != null) {
            cameraImagePath = savedInstanceState.getString("CAMERA_PATH");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when it is null or empty; onCreate reads it back only when a saved state
        // exists.
        outState.putString("CAMERA_PATH", cameraImagePath);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the loader's pending work, as refreshPhotoList also does before each rebuild.
        imageLoader.cancelAll();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 0, the gallery's storage request, is acted on here. If every
        // permission was granted, the picker opens as if the button had been tapped again;
        // otherwise a toast explains that no photo can be added.
        if (requestCode == 0) {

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

    /**
     * Explains why the permissions are needed. On confirm it records that the app has asked (the
     * data flag, plus the camera flag when code is 2) and then requests with that code. The camera
     * and gallery handlers test these flags to tell a first request from a repeat.
     */
    private void showPermissionDialog(final String[] perms, String message, final int code) {
        HsDialog dialog = new HsDialog(context);
        dialog.setDialogTitle("알림");
        dialog.setMessage(message);

        dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
            public void onClick2() {
                new IxmeZoPrefs(context).setDataPermission(1);
                if (code == 2) {
                    new IxmeZoPrefs(context).setCameraPermission(1);
                }

                AppUtils.checkAndRequestPermissions((Activity) context, code, perms);
            }
        });

        dialog.show();
    }

    /**
     * Shown when a permission can no longer be requested from inside the app. Its settings button
     * opens this app's details page and then closes this screen.
     */
    private void showNoticeDialog(String message) {
        HsDialog dialog = new HsDialog(context);
        dialog.setDialogTitle("알림");
        dialog.setMessage(message);

        dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
            public void onClick2() {
            }
        });

        dialog.setThirdButton("설정", new HsDialog.ButtonListener() {
            public void onClick2() {
                Intent intent = null;
                try {
                    intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    // Used when no activity handles the app details page.
                    intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }

                finish();
            }
        });

        dialog.show();
    }

    /**
     * Sets up state that the listeners and later methods rely on, so the order matters.
     * balanceCalculator and moneyDao must exist before setInOutType, which reads categories and
     * ends in showBalances. photoPaths and imageLoader must exist before refreshPhotoList.
     */
    private void loadIntentData() {
        deleteTextView.setVisibility(View.GONE);

        titleTextView.setText("입력");
        settings = new IxmeZoPrefs(context);

        imageLoader = new ImageLoader();

        photoPaths = new ArrayList<>();

        date = Calendar.getInstance();

        balanceCalculator = new MoneyRepository(context);

        Intent intent = getIntent();

        // Without a TYPE extra the form starts as type 1, and setInOutType turns any value other
        // than 0, 2 or 3 into 1.
        type = intent.getIntExtra("TYPE", 1);

        // Each absent part falls back to today's value, so a caller can pass only some of them.
        // MONTH must be a Calendar month, counting from 0.
        int year = intent.getIntExtra("YEAR", date.get(Calendar.YEAR));
        int month = intent.getIntExtra("MONTH", date.get(Calendar.MONTH));
        int day = intent.getIntExtra("DAY", date.get(Calendar.DATE));
        date.set(year, month, day);

        // database comes from MainActivity2 and is shared with saveRecord, which writes through it
        // directly.
        moneyDao = new MoneyDao(database);

        dateTextView.setText(AppUtils.formatDateWithWeekday(date));
        moneyTextView.setText(AppUtils.formatCurrency(context, "0"));

        setInOutType(type);

        refreshPhotoList();
    }

    /**
     * Shows one row of up to three photos per Notes item. Tapping a filled slot asks for
     * confirmation before removing that photo.
     */
    private class PhotoAdapter extends ArrayAdapter<Notes> {
        public PhotoAdapter(Context context, int resource, List<Notes> objects) {
            super(context, resource, objects);
        }

        /**
         * Removes the first entry equal to photoPath and rebuilds every row, since removing one
         * photo shifts all later photos into new slots.
         */
        private void removePhoto(String photoPath) {
            for (int i = 0; i < photoPaths.size(); i++) {
                String path = photoPaths.get(i);

                if (path.equals(photoPath)) {
                    photoPaths.remove(path);
                    photoPaths.trimToSize();

                    refreshPhotoList();

                    break;
                }
            }
        }

        private void confirmDeletePhoto(final String photoPath) {
            HsDialog dialog = new HsDialog(context);
            dialog.setDialogTitle("알림");
            dialog.setMessage("사진을 삭제하시겠습니까?");

            dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                public void onClick2() {
                }
            });

            dialog.setThirdButton("삭제", new HsDialog.ButtonListener() {
                public void onClick2() {
                    removePhoto(photoPath);
                }
            });

            dialog.show();
        }

        /**
         * Reuses an ImageInsertItem when the list passes one back. The three slots are filled from
         * the title, body and tag paths, and an empty string marks an empty slot.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ImageInsertItem v = null;

            if (convertView == null) {
                v = new ImageInsertItem(context);
            } else {
                v = (ImageInsertItem) convertView;
            }

            final Notes item = getItem(position);

            View iv1Frame = v.getFv1();
            ImageView iv1 = v.getIv1();
            ProgressBar pb1 = v.getPb1();

            View iv2Frame = v.getFv2();
            ImageView iv2 = v.getIv2();
            ProgressBar pb2 = v.getPb2();

            View iv3Frame = v.getFv3();
            ImageView iv3 = v.getIv3();
            ProgressBar pb3 = v.getPb3();

            // col depends on the total photo count, not on this row: 1 photo gives 1, 2 photos
            // give 3, and 3 or more give 5. It is passed as the last argument of imageLoader.load.
            int col = 1;

            if (photoPaths.size() == 1) {
                col = 1;
            } else if (photoPaths.size() == 2) {
                col = 3;
            } else if (photoPaths.size() > 2) {
                col = 5;
            }

            if (!item.getTitle().equals("")) {
                iv1Frame.setVisibility(View.VISIBLE);

                iv1.setTag(1);

                imageLoader.load(context, item.getTitle(), iv1, pb1, true, col);
            } else {
                iv1.setTag(0);

                // In the first row an empty slot is GONE and gives up its space. In later rows it
                // is INVISIBLE and keeps its space, so the slots of a short last row stay where
                // they would be in a full row.
                if (position < 1) {
                    iv1Frame.setVisibility(View.GONE);
                    iv1.setVisibility(View.GONE);
                    pb1.setVisibility(View.GONE);
                } else {
                    iv1Frame.setVisibility(View.INVISIBLE);
                    iv1.setVisibility(View.INVISIBLE);
                    pb1.setVisibility(View.INVISIBLE);
                }
            }

            if (!item.getBody().equals("")) {
                iv2Frame.setVisibility(View.VISIBLE);

                iv2.setTag(1);

                imageLoader.load(context, item.getBody(), iv2, pb2, true, col);
            } else {
                iv2.setTag(0);

                if (position < 1) {
                    iv2Frame.setVisibility(View.GONE);
                    iv2.setVisibility(View.GONE);
                    pb2.setVisibility(View.GONE);
                } else {
                    iv2Frame.setVisibility(View.INVISIBLE);
                    iv2.setVisibility(View.INVISIBLE);
                    pb2.setVisibility(View.INVISIBLE);
                }
            }

            if (!item.getTag().equals("")) {
                iv3Frame.setVisibility(View.VISIBLE);

                iv3.setTag(1);

                imageLoader.load(context, item.getTag(), iv3, pb3, true, col);
            } else {
                if (position < 1) {
                    iv3.setTag(0);

                    iv3Frame.setVisibility(View.GONE);
                    iv3.setVisibility(View.GONE);
                    pb3.setVisibility(View.GONE);
                } else {
                    iv3.setTag(0);

                    iv3Frame.setVisibility(View.INVISIBLE);
                    iv3.setVisibility(View.INVISIBLE);
                    pb3.setVisibility(View.INVISIBLE);
                }
            }

            // The listeners are set again on every bind because a recycled view may have held
            // another row's paths; item is captured for this call.
            iv1Frame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!item.getTitle().equals("")) {
                        confirmDeletePhoto(item.getTitle());
                    }
                }
            });

            iv2Frame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!item.getBody().equals("")) {
                        confirmDeletePhoto(item.getBody());
                    }
                }
            });

            iv3Frame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (!item.getTag().equals("")) {
                        confirmDeletePhoto(item.getTag());
                    }
                }
            });

            return v;
        }
    }

    // Groups the selected photo paths into rows of three for the list.
    private void refreshPhotoList() {
        // Trace for four paths p0 to p3. p0, p1 and p2 fill title, body and tag, and the row is
        // added when photoIndex reaches 3. p3 resets photoIndex to 1 in a new Notes, and that
        // leftover row is added after the loop. The result is two rows, the second holding only a
        // title.
        photoItems = new ArrayList<>();
        Notes item = new Notes();

        int photoIndex = 0;

        for (int i = 0; i < photoPaths.size(); i++) {
            if (photoIndex == 0) {
                item = new Notes();
                photoIndex = 1;
            } else if (photoIndex == 3) {
                photoIndex = 1;
                item = new Notes();
            } else {
                photoIndex++;
            }

            if (photoIndex == 1) {
                item.setTitle(photoPaths.get(i));
            } else if (photoIndex == 2) {
                item.setBody(photoPaths.get(i));
            } else if (photoIndex == 3) {
                item.setTag(photoPaths.get(i));
            }

            if (photoIndex == 3) {
                photoItems.add(item);
            }
        }

        // With no paths nothing is added, so the list shows only the header. When the count is a
        // multiple of three, the last row was already added inside the loop and is not added
        // twice.
        if (photoPaths.size() > 0) {
            if(photoIndex != 3) {
                photoItems.add(item);
            }
        }

        // Cancels pending loads before a new adapter replaces the old rows.
        imageLoader.cancelAll();

        photoAdapter = new PhotoAdapter(context, R.layout.item_insert_image, photoItems);
        listView.setAdapter(photoAdapter);
    }

    /**
     * Row view for the history dialog, inflated from item_insert_list and holding three text
     * views.
     */
    private class ItemView extends LinearLayout {
        private TextView titleTextView, subTextView, amountTextView;

        public ItemView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_insert_list, this, true);

            titleTextView = (TextView) findViewById(R.id.itemInsertListTextView1);
            subTextView = (TextView) findViewById(R.id.itemInsertListTextView2);
            amountTextView = (TextView) findViewById(R.id.itemInsertListTextView3);
        }

        public TextView getTitleTextView() {
            return titleTextView;
        }

        public TextView getSubTextView() {
            return subTextView;
        }

        public TextView getAmountTextView() {
            return amountTextView;
        }
    }

    /**
     * Loads entries from moneyDao.listTopMemos in the background, then shows them in a dialog back
     * on the main thread. The execute argument is not read.
     */
    private class LoadHistoryTask extends AsyncTask<Integer, Integer, ArrayList<AppSettings>> {
        @Override
        protected ArrayList<AppSettings> doInBackground(Integer... strings) {
            return moneyDao.listTopMemos();
        }

        @Override
        protected void onPostExecute(ArrayList<AppSettings> items) {
            super.onPostExecute(items);

            // A null or empty result shows a toast instead of the dialog.
            if(items != null && items.size() > 0) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("내역 목록");
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    public void onClick2() {
                    }
                });
                dialog.setAdapter(new HistoryAdapter(context, R.layout.item_insert_list, items), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object object) {
                        AppSettings item = (AppSettings) object;

                        // setInOutType runs first because it resets the category text, so the
                        // copied category, amount and memo set after it stay. getWeekStart is used
                        // as the type, getEmail as the category, getOwnerName as the amount and
                        // getPhone as the memo.
                        setInOutType(item.getWeekStart());

                        categoryTextView.setText(item.getEmail());
                        moneyTextView.setText(AppUtils.formatCurrency(context, item.getOwnerName()));
                        memoEditText.setText(item.getPhone());

                        AppUtils.showToast(context, "내역을 복사하였습니다.");
                    }
                });
                dialog.show();
            } else {
                AppUtils.showToast(context, "불러올 내역 목록이 없습니다.");
            }
        }
    }

    /**
     * Lists entries with their category and memo text and an amount coloured by type.
     */
    private class HistoryAdapter extends ArrayAdapter<AppSettings> {
        public HistoryAdapter(Context context, int resid, List<AppSettings> items) {
            super(context, resid, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView view;

            if (convertView == null) {
                view = new ItemView(getContext());
            } else {
                view = (ItemView) convertView;
            }

            AppSettings item = getItem(position);

            TextView titleTextView = view.getTitleTextView();
            TextView subTextView = view.getSubTextView();
            TextView amountTextView = view.getAmountTextView();
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            subTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

            titleTextView.setText(item.getEmail());
            subTextView.setText(item.getPhone());

            // The colour follows the type. Types 0, 2 and 3 have their own colours, and any other
            // value, 1 included, uses the out colour.
            int textColorId = R.color.out;
            if (item.getWeekStart() == 0) {
                textColorId = R.color.in;
            } else if (item.getWeekStart() == 2) {
                textColorId = R.color.savingIn;
            } else if (item.getWeekStart() == 3) {
                textColorId = R.color.savingOut;
            }

            amountTextView.setTextColor(ContextCompat.getColor(getContext(), textColorId));
            amountTextView.setText(AppUtils.formatCurrency(getContext(), item.getOwnerName()));

            return view;
        }
    }

    /**
     * Checks exactly one kind button, shows the saving balance row only for types 2 and 3, and
     * stores the type. Any value other than 0, 2 or 3 is stored as 1.
     */
    private void setInOutType(int type) {
        if (type == 0) {
            outRadioButton.setChecked(false);
            inRadioButton.setChecked(true);
            savingInRadioButton.setChecked(false);
            savingOutRadioButton.setChecked(false);

            balanceView2.setVisibility(View.GONE);

            this.type = 0;
        } else if (type == 2) {
            outRadioButton.setChecked(false);
            inRadioButton.setChecked(false);
            savingInRadioButton.setChecked(true);
            savingOutRadioButton.setChecked(false);

            balanceView2.setVisibility(View.VISIBLE);

            this.type = 2;
        } else if (type == 3) {
            outRadioButton.setChecked(false);
            inRadioButton.setChecked(false);
            savingInRadioButton.setChecked(false);
            savingOutRadioButton.setChecked(true);

            balanceView2.setVisibility(View.VISIBLE);

            this.type = 3;
        } else {
            outRadioButton.setChecked(true);
            inRadioButton.setChecked(false);
            savingInRadioButton.setChecked(false);
            savingOutRadioButton.setChecked(false);

            balanceView2.setVisibility(View.GONE);

            this.type = 1;
        }

        // Resets the category text for the type passed in, so changing the kind discards a
        // category picked earlier; the balances are read again afterwards.
        updateCategoryText(type);
        showBalances();
    }

    /**
     * Shows the first category of the given type, with 3 mapped to 2, or "" when there is none. An
     * empty category is the first thing validateInput rejects.
     */
    private void updateCategoryText(int type) {
        int searchType = type;

        if (searchType == 3) {
            searchType = 2;
        }

        ArrayList<Category> categories = moneyDao.listCategoriesByType(searchType);

        if (categories.size() > 0) {
            Category category = categories.get(0);
            categoryTextView.setText(category.getName());
        } else {
            categoryTextView.setText("");
        }
    }

    /**
     * Reads the current balance and saving balance and shows them formatted.
     */
    private void showBalances() {
        // Both balances come from MoneyRepository and are shown through formatCurrency from their
        // plain string form.
        BigDecimal balance = balanceCalculator.getBalance();
        balanceTextView1.setText(AppUtils.formatCurrency(context, balance.toString()));

        BigDecimal savingBalance = balanceCalculator.getSavingMoney();
        balanceTextView2.setText(AppUtils.formatCurrency(context, savingBalance.toString()));
    }

    /**
     * Starts the camera under request code 2, with a new empty file in Pictures/<app name> on
     * external storage as its output. Nothing starts if no camera app resolves the intent or if
     * the file cannot be created.
     */
    private void launchCamera() {
        // Cleared first so that a failed start does not leave the previous photo's path behind.
        cameraImagePath = "";

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;

            try {
                Calendar cal = Calendar.getInstance();
                // The name prefix comes from the current date and time. createTempFile adds a
                // unique suffix before .jpg, so two shots in the same second get different files.
                String imageFileName = AppUtils.formatDateCompact(cal) + "_" + AppUtils.formatTimeCompact(cal);

                // Each level is created separately because mkdir makes only the last directory of
                // a path, so Pictures must exist before the app folder is made.
                File f = new File(Environment.getExternalStorageDirectory() + "/Pictures");

                if (!f.exists()) {
                    f.mkdir();
                }

                f = new File(Environment.getExternalStorageDirectory() + "/Pictures/" + getString(R.string.app_name));

                if (!f.exists()) {
                    f.mkdir();
                }

                photoFile = File.createTempFile(imageFileName, ".jpg", f);
                cameraImagePath = photoFile.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (photoFile != null) {
                // The file is shared with the camera app through a content URI from FileProvider.
                // The authority given here has to match the provider the app declares.
                Uri photoURI = FileProvider.getUriForFile(context, "hs.app.ixmezo.provider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Any result other than OK is ignored, for all three request codes.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request 0 returns from the category-add screen, and the text resets to the first
        // category of the current type.
        if (requestCode == 0) {
            updateCategoryText(type);
        } else if (requestCode == 1) {
            final Uri selectedImageUri = imageReturnedIntent.getData();
            ClipData cd = imageReturnedIntent.getClipData();

            // With multiple selection the images arrive in ClipData; otherwise the single URI is
            // in getData. ClipData is checked first because a picker may fill both.
            if (cd != null) {
                for (int i = 0; i < cd.getItemCount(); i++) {
                    ClipData.Item item = cd.getItemAt(i);
                    Uri returnUri = item.getUri();
                    String path = BitmapUtils.getPathFromUri(context, returnUri);

                    // A picture whose file path cannot be resolved is skipped.
                    if (path != null) {
                        photoPaths.add(path);
                    }
                }
            } else if(selectedImageUri != null) {
                String path = BitmapUtils.getPathFromUri(context, selectedImageUri);

                if (path != null) {
                    photoPaths.add(path);
                }
            }

            refreshPhotoList();
        } else if (requestCode == 2) {
            // Adds the path set in launchCamera, or the one restored in onCreate after recreation,
            // as it is.
            photoPaths.add(cameraImagePath);
            refreshPhotoList();
        }
    }

    /**
     * Applies the saved title colour and the button backgrounds, then the text sizes: level 1 for
     * the title, 3 for the tip, 4 for the floating button's label and 2 for every form element. It
     * reads settings, so it runs after loadIntentData.
     */
    private void applyTextSizes() {
        findViewById(R.id.insertTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));

        AppUtils.applyWonButtonBackground(context, fabView);
        AppUtils.applyTawonButtonBackground(context, findViewById(R.id.insertTipTextView));
        AppUtils.applyTawonButtonBackground(context, findViewById(R.id.insertDeleteTextView));
        AppUtils.applyTawonButtonBackground(context, findViewById(R.id.insertSaveTextView));

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        fabTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        outRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        inRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        savingInRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        savingOutRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        moneyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        memoEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        photoTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        photoTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        saveTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        textView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        textView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        textView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * Writes the record, its photo links, the photo copies and the balance change inside one
     * transaction. It returns true only after all of these steps have completed.
     */
    private boolean saveRecord() {
        boolean retVal = false;

        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            // Every value comes from the form as displayed. The category is stored as its text and
            // the amount with its formatting stripped. The date is stored as one formatDateDigits
            // string and also as year, month and day, where month counts from 0.
            values.put("type", type);
            values.put("date", AppUtils.formatDateDigits(date));
            values.put("year", date.get(Calendar.YEAR));
            values.put("month", date.get(Calendar.MONTH));
            values.put("day", date.get(Calendar.DATE));
            values.put("category", categoryTextView.getText().toString());
            values.put("money", AppUtils.stripFormatting(context, moneyTextView.getText().toString()));
            values.put("memo", memoEditText.getText().toString());
            // The returned id links the photo rows below to this record.
            long id = database.insert("IN_OUT", values);

            // Clears any photo rows already linked to the new id before this record's rows are
            // added, so the id ends up linked only to the paths in photoPaths.
            database.delete("LIST_PHOTO", "linkid = ?", new String[]{"" + id});

            if (photoPaths.size() > 0) {
                for (int i = 0; i < photoPaths.size(); i++) {
                    String photoPath = photoPaths.get(i);

                    File src = new File(photoPath);

                    // A photo whose file no longer exists throws. That skips the remaining steps,
                    // including the balance update and the setTransactionSuccessful() call, and the method
                    // returns false.
                    if (!src.exists()) {
                        throw new Exception();
                    }

                    // Only the file name is stored, not its folder; the copy below puts the file
                    // under that same name in getFilesDir().
                    String fileName = src.getName();

                    values.clear();
                    values.put("linkid", id);
                    values.put("uripath", fileName);

                    database.insert("LIST_PHOTO", values);

                    // A file of that name already in internal storage is kept and not overwritten.
                    File destFile = new File(this.getFilesDir(), fileName);

                    // Copy the photo into the app's private storage if not already there
                    if (!destFile.exists()) {

                        FileInputStream inputStream = null;
                        FileOutputStream outputStream = null;

                        try {
                            inputStream = new FileInputStream(src.getAbsoluteFile());
                            outputStream = openFileOutput(fileName, Context.MODE_PRIVATE);

                            // Copies in 1 KB chunks. read returns -1 at end of file, and each pass
                            // writes only the bytes actually read.
                            byte[] buffer = new byte[1024];
                            int read;

                            while ((read = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, read);
                            }

                            outputStream.flush();
                        } catch (IOException e) {
                            // A partial copy is removed and the save rolls back.
                            deleteFile(fileName);
                            throw e;
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }

                            if (inputStream != null) {
                                inputStream.close();
                            }
                        }
                    }
                }
            }

            // The amount passed on is stripped of formatting in the same way as the stored money
            // value, so the balance change matches the saved row.
            MoneyRepository balanceCalculator = new MoneyRepository(context);

            // Types 2 and 3, saving in and saving out, go through adjustSaving. Types 0 and 1
            // go through adjustBalance.
            if (type > 1) {
                balanceCalculator.adjustSaving(type, AppUtils.stripFormatting(context, moneyTextView.getText().toString()));
            } else {
                balanceCalculator.adjustBalance(type, AppUtils.stripFormatting(context, moneyTextView.getText().toString()));
            }

            // This is reached only when every step above completed. An exception skips both this
            // call and setting the true result, while endTransaction() in finally runs either way.
            database.setTransactionSuccessful();
            retVal = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return retVal;
    }

    /**
     * Validates the form. It returns "" when the form can be saved,
     * otherwise the message for the first failing check. An empty category is checked before an
     * empty amount.
     */
    private String validateInput() {
        String err = "";

        if (categoryTextView.getText().toString().equals("")) {
            err = "카테고리가 없습니다. 카테고리를 추가해서 선택해주세요.";
        } else if (moneyTextView.getText().toString().equals("")) {
            err = "금액을 입력해주세요.";
        }

        return err;
    }
}
