/*
 * Lets the user back up and restore the app's SQLite database, either through DriveActivity
 * (Google Drive) or as .db copies in an app folder on external storage, and edit the auto-backup
 * settings kept in IxmeZoPrefs. onCreate wires the views, builds two row popups and asks for
 * storage and account permissions; once they are granted, openDriveMode sets the folder name and
 * opens Drive mode. Drive work goes out as startActivityForResult calls whose request codes
 * onActivityResult maps back to toasts, list refreshes or finishing with RESULT_OK. Local work
 * runs in this class by copying files byte for byte. Each list row click stores its target in
 * selectedDriveFileId or selectedBackupFile, and the popup actions read it later.
 */
package hs.app.ixmezo.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import app.ixmezo.dialog.HsDialog;
import hs.app.ixmezo.setting.hsdrive.DriveActivity;
import hs.app.ixmezo.setting.hsdrive.DriveEntry;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataActivity extends MainActivity2 {

    private View backView;
    private TextView titleText;
    private TextView tipText;

    private View googleDriveView;
    private View sdCardView;
    private View thirdOptionView;

    private RadioButton googleDriveRadio;
    private RadioButton sdCardRadio;
    private RadioButton thirdOptionRadio;

    private View photoView;
    private TextView photoUpText;
    private TextView photoDownText;

    private TextView googleSignInText;

    private TextView backupTitleText;
    private ListView backupListView;

    private View settingView;
    private View onView;
    private View offView;
    private RadioButton onRadio;
    private RadioButton offRadio;
    private TextView repeatText;

    private PopupWindow driveMenuPopup;
    private PopupWindow sdCardMenuPopup;

    /**
     * Set in openDriveMode from the app_name string. It names the backup folder and the prefix of
     * each backup file, and stays null until openDriveMode runs.
     */
    private String appFolderName;

    private IxmeZoPrefs settingStore;

    /**
     * The choices for the repeat-period dialog, as decimal strings "1" through "60". The selection
     * handler parses them back with Integer.parseInt.
     */
    private ArrayList<String> repeatDays;

    /**
     * Written only by driveItemClickListener and read when the delete or restore confirmation
     * starts DriveActivity.
     */
    private String selectedDriveFileId;

    /**
     * Scratch array for the listFiles results in loadBackupFiles. After a call, it holds whatever
     * the last listing gave.
     */
    private File[] backupFiles;

    /**
     * Written only by backupItemClickListener. The SD popup's delete and restore actions read it.
     */
    private File selectedBackupFile;

    /**
     * A click keeps the row's getFileId() as selectedDriveFileId, while DriveAccountAdapter
     * labels the row with getFileName(). That kept id is what the delete and restore
     * confirmations send to DriveActivity as FILE_ID.
     */
    private AdapterView.OnItemClickListener driveItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            DriveEntry entry = (DriveEntry) adapterView.getItemAtPosition(i);
            selectedDriveFileId = entry.getFileId();

            // The x offset of the row's width and the y offset of minus its height put the popup
            // at the row's right edge, level with the row's top. For a 600×120 px row, it starts
            // 600 px right of the row's left edge and 120 px above the row's bottom.
            driveMenuPopup.showAsDropDown(view, view.getWidth(), (-view.getHeight()));
        }
    };

    /**
     * Used only while the list shows local backup files. It keeps the File row for the SD popup
     * and opens that popup at the same place the Drive menu uses.
     */
    private AdapterView.OnItemClickListener backupItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            selectedBackupFile = (File) adapterView.getItemAtPosition(i);

            sdCardMenuPopup.showAsDropDown(view, view.getWidth(), (-view.getHeight()));
        }
    };

    /**
     * The order matters here. settingStore must exist before applyTheme(), which reads the
     * theme colors from it. On API 23 and above, openDriveMode() runs only once every
     * permission is granted, either at the end of this method or later from
     * onRequestPermissionsResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data);

        backView = findViewById(R.id.dataBackView);
        titleText = (TextView)findViewById(R.id.dataTitleTextView);
        tipText = (TextView)findViewById(R.id.dataTipTextView);

        googleDriveView = findViewById(R.id.dataGoogleDriveView);
        sdCardView = findViewById(R.id.dataSdCardView);
        thirdOptionView = findViewById(R.id.dataRadioView3);
        googleDriveRadio = (RadioButton)findViewById(R.id.dataGoogleDriveRadioButton);
        sdCardRadio = (RadioButton)findViewById(R.id.dataSdCardRadioButton);
        thirdOptionRadio = (RadioButton)findViewById(R.id.dataRadioButton3);

        photoView = findViewById(R.id.dataPhotoView);
        photoUpText = (TextView)findViewById(R.id.dataPhotoUpTextView);
        photoDownText = (TextView)findViewById(R.id.dataPhotoDownTextView);

        googleSignInText = (TextView)findViewById(R.id.dataGoogleSignInView);

        backupTitleText = (TextView)findViewById(R.id.sdcardBackUpTextView);
        backupListView = (ListView)findViewById(R.id.sdcardListView);

        settingView = findViewById(R.id.dataSettingView);
        onView = findViewById(R.id.dataOnView);
        offView = findViewById(R.id.dataOffView);
        onRadio = (RadioButton)findViewById(R.id.dataOnRadioButton);
        offRadio = (RadioButton)findViewById(R.id.dataOffRadioButton);
        repeatText = (TextView)findViewById(R.id.dataRepeatTextView);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 14);
                startActivity(intent);
            }
        });

        googleDriveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMode(0);
            }
        });

        sdCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMode(1);
            }
        });

        thirdOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMode(2);
            }
        });

        photoUpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 5 asks for a photo upload. showActionConfirm turns it into DriveActivity
                // request code 4.
                showActionConfirm(5);
            }
        });

        photoDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showActionConfirm(6);
            }
        });

        // 구글 드라이브 계정 다시 선택
        googleSignInText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DriveActivity is started with RESET_FLAG so that the account can be chosen
                // again. It uses DRIVE_TYPE 3 and request code 0, so the result goes down the same
                // path as a plain list request and comes back to showDriveAccount.
                Intent intent = new Intent(context, DriveActivity.class);
                intent.putExtra("RESET_FLAG", true);
                intent.putExtra("DRIVE_TYPE", 3);
                startActivityForResult(intent, 0);
            }
        });

        // 백업하기 (구글 드라이브 또는 SD카드)
        backupTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Drive radio state picks the target. Drive backup goes through a confirmation
                // and DriveActivity. Otherwise the database is copied to local storage right away,
                // and the list is reloaded only when the copy worked.
                if(googleDriveRadio.isChecked()) {
                    showActionConfirm(0);
                } else {
                    boolean back = backupToSdCard();
                    String str = "백업에 실패하였습니다. 개발자에게 문의해주세요.";
                    if(back) {
                        loadBackupFiles();
                        str = "백업에 성공하였습니다.";
                    }
                    AppUtils.showToast(context, str);
                }
            }
        });

        // 자동백업 'on' 으로
        onView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored 0 means ON and 1 means OFF. refreshSettingState reads the same rule back
                // when it sets the radios.
                settingStore.setAutoBackupOnOff(0);
                refreshSettingState();
                AppUtils.showToast(context, "자동백업이 'ON'으로 변경되었습니다.");
            }
        });

        // 자동백업 'off' 으로
        offView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingStore.setAutoBackupOnOff(1);
                refreshSettingState();
                AppUtils.showToast(context, "자동백업이 'OFF'로 변경되었습니다.");
            }
        });

        // 반복기간
        repeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("반복기간");
                dialog.setAdapter(new TextItemAdapter(context, R.layout.item_one, repeatDays), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object obj) {
                        String day = (String)obj;
                        // The item is one of the repeatDays strings, so parseInt gives a value
                        // from 1 to 60.
                        settingStore.setAutoBackupRepeat(Integer.parseInt(day));
                        refreshSettingState();
                        AppUtils.showToast(context, "자동 백업 반복기간이 " + Integer.parseInt(day) + "일 반복으로 변경 되었습니다.");
                    }
                });
                dialog.show();
            }
        });

        DrivePopupView driveView = new DrivePopupView(context);
        // WRAP_CONTENT sizes each popup to its inflated menu. setOutsideTouchable together with a
        // background drawable lets a touch outside the popup close it.
        driveMenuPopup = new PopupWindow(driveView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        driveMenuPopup.setOutsideTouchable(true);
        driveMenuPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popup_bg));

        SdCardPopupView sdCardView = new SdCardPopupView(context);
        sdCardMenuPopup = new PopupWindow(sdCardView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        sdCardMenuPopup.setOutsideTouchable(true);
        sdCardMenuPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popup_bg));

        settingStore = new IxmeZoPrefs(context);

        applyTheme();

        googleDriveRadio.setChecked(true);
        sdCardRadio.setChecked(false);
        thirdOptionRadio.setChecked(false);

        repeatDays = new ArrayList<>();
        // The loop runs for x = 1 through 60, which makes 60 entries.
        for(int x = 1; 61 > x; x ++) {
            repeatDays.add(""+x);
        }

        // Below API 23, permissions are granted at install, so the code goes straight to
        // openDriveMode.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            String[] permissions =
                    AppUtils.filterDeniedPermissions(DataActivity.this,
                            new String[] {
                                    Manifest.permission.GET_ACCOUNTS,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            });
            if(permissions.length > 0){

                HsDialog dialog;
                HsDialog.ButtonListener listener;
                // A stored flag of 0 means the explanation has not been shown before. The flag is
                // set to 1 just before the system request, so later launches take the rationale
                // branch.
                if(settingStore.getDataPermission() == 0) {
                    dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage("데이터 백업 복구를 사용하기 위해서는 저장공간과, 주소록(구글 아이디) 관련 권한이 필요합니다.");
                    listener = new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
                            settingStore.setDataPermission(1);
                            AppUtils.checkAndRequestPermissions(DataActivity.this, 0, permissions);
                        }
                    };
                } else {
                    boolean isFail = false;
                    for(String permission : permissions) {
                        // Once the flag is 1, a false rationale result for any denied permission
                        // is taken to mean the system will no longer show the request. The user is
                        // then sent to the settings dialog instead.
                        if(!ActivityCompat.shouldShowRequestPermissionRationale(DataActivity.this, permission)) {
                            isFail = true;
                            break;
                        }
                    }
                    if(isFail) {
                        showPermissionDenied();
                        return;
                    } else {
                        dialog = new HsDialog(context);
                        dialog.setDialogTitle("알림");
                        dialog.setMessage("데이터 백업 복구를 사용하기 위해서는 저장공간과, 주소록(구글 아이디) 관련 권한이 필요합니다.");
                        listener = new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                                settingStore.setDataPermission(1);
                                AppUtils.checkAndRequestPermissions(DataActivity.this, 0, permissions);
                            }
                        };
                    }
                }
                // Only the confirm button is set, so the dialog's single action leads to the
                // system permission request with request code 0.
                dialog.setThirdButton("확인", listener);
                dialog.show();

                // Returning here leaves openDriveMode() to onRequestPermissionsResult with
                // request code 0.
                return;
            }
        }
        openDriveMode();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 for permissions is separate from request code 0 in onActivityResult. If
        // any permission is refused, the screen closes instead of opening Drive mode.
        if(requestCode == 0) {
            if(AppUtils.allGranted(grantResults)){
                openDriveMode();
            } else {
                finish();
            }
        }
    }

    public void openDriveMode() {
        // appFolderName has to be set before any local backup, listing or copy, because those
        // build their paths from it.
        appFolderName = getString(R.string.app_name);
        showMode(0);
    }

    // 0: 구글 드라이브, 1: SD카드, 2: 자동백업 설정
    private void showMode(int mode) {
        // Each mode checks only its own radio and shows only its own panels. Mode 0 asks
        // DriveActivity for the list, mode 1 reads local files, and mode 2 loads the stored
        // settings. Any other value changes nothing.
        if(mode == 0) {
            googleDriveRadio.setChecked(true);
            sdCardRadio.setChecked(false);
            thirdOptionRadio.setChecked(false);
            backupTitleText.setText("눌러서 구글 드라이브 백업");
            photoView.setVisibility(View.VISIBLE);
            backupListView.setVisibility(View.VISIBLE);
            backupTitleText.setVisibility(View.VISIBLE);
            googleSignInText.setVisibility(View.VISIBLE);
            settingView.setVisibility(View.GONE);
            requestDriveList();
        } else if(mode == 1) {
            googleDriveRadio.setChecked(false);
            sdCardRadio.setChecked(true);
            thirdOptionRadio.setChecked(false);
            backupTitleText.setText("눌러서 백업파일 생성");
            photoView.setVisibility(View.GONE);
            backupListView.setVisibility(View.VISIBLE);
            backupTitleText.setVisibility(View.VISIBLE);
            googleSignInText.setVisibility(View.GONE);
            settingView.setVisibility(View.GONE);
            loadBackupFiles();
        } else if(mode == 2) {
            googleDriveRadio.setChecked(false);
            sdCardRadio.setChecked(false);
            thirdOptionRadio.setChecked(true);
            photoView.setVisibility(View.GONE);
            backupListView.setVisibility(View.GONE);
            backupTitleText.setVisibility(View.GONE);
            googleSignInText.setVisibility(View.GONE);
            settingView.setVisibility(View.VISIBLE);
            refreshSettingState();
        }
    }

    /**
     * The intent comes from a RESULT_OK DriveActivity return and carries the account email and the
     * parcelled DriveEntry list.
     */
    private void showDriveAccount(Intent intent) {
        String email = intent.getStringExtra("DRIVE_EMAIL");
        ArrayList<DriveEntry> list = intent.getParcelableArrayListExtra("DRIVE_ARR");

        // The Drive adapter and its click listener are installed only when DRIVE_ARR is present.
        // Without it, the list keeps the adapter it already had.
        if(list != null) {
            backupListView.setOnItemClickListener(driveItemClickListener);
            DriveAccountAdapter adapter = new DriveAccountAdapter(context, R.layout.item_one, list);
            backupListView.setAdapter(adapter);
        }

        // A missing or empty email puts the connect prompt on the account button instead of an
        // address.
        if(email == null || email.equals("")) {
            googleSignInText.setText("구글 드라이브 연결");
        } else {
            googleSignInText.setText(email);
        }
    }

    private void applyTheme() {
        // Color.parseColor throws IllegalArgumentException when the stored color string cannot be
        // parsed, so the stored colors must be valid color strings.
        findViewById(R.id.dataTitleView).setBackgroundColor(Color.parseColor(settingStore.getTopColor()));
        AppUtils.applyTawonButtonBackground(DataActivity.this, findViewById(R.id.dataTipTextView));
        AppUtils.applyTawonButtonBackground(DataActivity.this, googleSignInText);
        AppUtils.applyTawonButtonBackground(DataActivity.this, findViewById(R.id.sdcardBackUpTextView));

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(settingStore.getAppColor()));
        backupListView.setDivider(colorDrawable);
        // The divider is 1 dp, turned into pixels for the screen's density.
        backupListView.setDividerHeight(AppUtils.dpToPx(context, 1.0F));

        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        googleDriveRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        sdCardRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        googleSignInText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        backupTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    private void requestDriveList() {
        // DRIVE_TYPE 3 asks for the account and backup list. Request code 0 sends the result to
        // showDriveAccount or to the connection-failure dialog.
        Intent i = new Intent(context, DriveActivity.class);
        i.putExtra("DRIVE_TYPE", 3);
        startActivityForResult(i, 0);
    }

    /**
     * Builds the local list from two folders: first the app folder, then a folder with a fixed
     * name. Each folder contributes only names ending in ".db". A folder that is missing gives a
     * null listing and adds nothing.
     */
    private void loadBackupFiles() {
        ArrayList<File> list = new ArrayList<>();

        try {
            backupFiles = new File(Environment.getExternalStorageDirectory()+ "/" + appFolderName).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".db");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }

        if(backupFiles != null) {
            // Each listing is added in reverse of the order listFiles returned. For example,
            // [a.db, b.db, c.db] becomes c.db, b.db, a.db.
            for(int x = backupFiles.length - 1; -1 < x; x --) {
                list.add(backupFiles[x]);
            }
        }

        try {
            backupFiles = new File(Environment.getExternalStorageDirectory()+ "/" + "용돈 가계부").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".db");
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }

        if(backupFiles != null) {
            for(int x = backupFiles.length - 1; -1 < x; x --) {
                list.add(backupFiles[x]);
            }
        }

        // The local adapter and listener replace the Drive ones, so row clicks now open the SD
        // popup with File items.
        BackupFileAdapter adapter = new BackupFileAdapter(context, R.layout.item_one, list);
        backupListView.setAdapter(adapter);
        backupListView.setOnItemClickListener(backupItemClickListener);
    }

    private void refreshSettingState() {
        // Any stored value other than 0 shows as OFF.
        if(settingStore.getAutoBackupOnOff() == 0) {
            onRadio.setChecked(true);
            offRadio.setChecked(false);
        } else {
            onRadio.setChecked(false);
            offRadio.setChecked(true);
        }

        repeatText.setText(settingStore.getAutoBackupRepeat() + "일 반복");
    }

    /**
     * The row resource passed to ArrayAdapter is never inflated by the superclass, because getView
     * builds its own ItemTextView rows.
     */
    private class DriveAccountAdapter extends ArrayAdapter<DriveEntry> {

        public DriveAccountAdapter(Context context, int textViewResourceId, List<DriveEntry> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemTextView view = null;
            // The cast depends on every recycled row in this list being an ItemTextView, which
            // both adapters are the only ones to create.
            if (convertView == null) {
                view = new ItemTextView(context);
            } else {
                view = (ItemTextView) convertView;
            }
            view.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
            // The text size is set again on every bind, so recycled rows also take on the level-2
            // size.
            view.setLabel(getItem(position).getFileName());
            return view;
        }
    }

    private class BackupFileAdapter extends ArrayAdapter<File> {

        public BackupFileAdapter(Context context, int textViewResourceId, List<File> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemTextView view = null;
            if (convertView == null) {
                view = new ItemTextView(context);
            } else {
                view = (ItemTextView) convertView;
            }
            view.getLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
            view.setLabel(getItem(position).getName());
            return view;
        }
    }


    /**
     * A LinearLayout that inflates item_one into itself, with attachToRoot set to true, and keeps
     * a handle on the single label.
     */
    private class ItemTextView extends LinearLayout {

        private TextView label;

        public ItemTextView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_one, this, true);

            label = (TextView)findViewById(R.id.itemOneTextView);
        }

        public TextView getLabel() {
            return label;
        }

        public void setLabel(String str) {
            label.setText(str);
        }
    }

    /**
     * Menu for a Drive backup row. Delete leads to confirmation code 4 and restore leads to code
     * 2. Both act on the selectedDriveFileId stored by the row click.
     */
    private class DrivePopupView extends LinearLayout {

        private TextView deleteText;
        private TextView rollbackText;


        public DrivePopupView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.popup_data, this, true);

            deleteText = (TextView) findViewById(R.id.popupDeleteTextView);
            rollbackText = (TextView) findViewById(R.id.popupRollbackTextView);

            deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(DataActivity.this.context, 3));
            rollbackText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(DataActivity.this.context, 3));

            AppUtils.applyWonButtonBackground(DataActivity.this.context, deleteText);
            AppUtils.applyWonButtonBackground(DataActivity.this.context, rollbackText);

            // 삭제
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup closes before the confirmation dialog opens, so it does not stay
                    // anchored behind the dialog.
                    driveMenuPopup.dismiss();
                    showActionConfirm(4);
                }
            });

            // 복구
            rollbackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    driveMenuPopup.dismiss();
                    showActionConfirm(2);
                }
            });
        }
    }

    /**
     * This is the menu for a local backup file. A successful restore returns RESULT_OK and
     * finishes. A successful delete calls openDriveMode(), which switches the screen back to
     * Drive mode.
     */
    private class SdCardPopupView extends LinearLayout {

        private TextView deleteText;
        private TextView rollbackText;


        public SdCardPopupView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.popup_data, this, true);

            deleteText = (TextView) findViewById(R.id.popupDeleteTextView);
            rollbackText = (TextView) findViewById(R.id.popupRollbackTextView);

            deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(DataActivity.this.context, 3));
            rollbackText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(DataActivity.this.context, 3));

            AppUtils.applyWonButtonBackground(DataActivity.this.context, deleteText);
            AppUtils.applyWonButtonBackground(DataActivity.this.context, rollbackText);

            // 삭제
            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sdCardMenuPopup.dismiss();

                    // getContext() is the activity context that was passed to this view.
                    HsDialog dialog = new HsDialog(getContext());
                    dialog.setDialogTitle("알림");
                    dialog.setMessage("삭제 하시겠습니까?");
                    dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {

                        }
                    });
                    dialog.setThirdButton("삭제", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
                            // After a successful delete, the code goes through openDriveMode
                            // instead of reloading the local list.
                            if(deleteBackupFile(selectedBackupFile)) {
                                AppUtils.showToast(getContext(), "삭제에 성공하였습니다.");
                                openDriveMode();
                            } else {
                                AppUtils.showToast(getContext(), "삭제에 실패하였습니다. 개발자에게 문의해주세요.");
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // 복구
            rollbackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sdCardMenuPopup.dismiss();

                    HsDialog dialog = new HsDialog(getContext());
                    dialog.setDialogTitle("알림");
                    dialog.setMessage("복구 하시겠습니까?");
                    dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {

                        }
                    });
                    dialog.setThirdButton("복구", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
                            if(restoreBackupFile(selectedBackupFile)) {
                                AppUtils.showToast(getContext(), "복구에 성공 하였습니다.");
                                // RESULT_OK tells the calling screen that the live database was
                                // replaced.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                AppUtils.showToast(getContext(), "복구에 실패하였습니다. 개발자에게 문의해주세요.");
                            }
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * The listed file is deleted in the folder it was listed from. A null file returns false
     * without touching storage.
     */
    private boolean deleteBackupFile(File file) {
        // File.delete returns false when nothing was removed, and the popup then shows the failure
        // toast.
        if(file == null) return false;

        return file.delete();
    }

    /**
     * This copies the database at database.getPath() to <external
     * storage>/<appFolderName>/<appFolderName>_<day>_<time>.db. The time is formatTimeCompact,
     * so 9:05:07 gives "0905_7". The day is formatDateCompact with its
     * spaces removed. It returns false if storage is not mounted or any step throws.
     */
    private boolean backupToSdCard() {

        // The source is the live database file. The copy's name comes from the current date and
        // time, so backups made at different times do not overwrite each other.
        String backupPath = database.getPath();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        Calendar aCalendar;
        String filename;

        try {
            aCalendar = Calendar.getInstance();
            String time = AppUtils.formatTimeCompact(aCalendar);
            String day = AppUtils.formatDateCompact(aCalendar).replace(" ", "");
            filename = appFolderName + "_"+day+"_"+time;
            File filePath = new File(backupPath);

            String state = Environment.getExternalStorageState();

            // The mount state is checked before any stream is opened. Unmounted storage returns
            // false without creating anything.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                return false;
            }

            fis = new FileInputStream(filePath);

            File dir = new File(Environment.getExternalStorageDirectory()+ "/" + appFolderName);

            // mkdir creates only the last directory level. A failure here shows up when
            // FileOutputStream throws, which goes to the catch block and returns false.
            if(!dir.exists()) {
                dir.mkdir();
            }

            String dirPath = dir.getPath();

            File outFile = new File(dirPath+"/"+filename+".db");
            fos = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int readcount = 0;
            // The stream is read in 1024-byte chunks, and only readcount bytes are written each
            // time. A 2500-byte file is written as 1024, 1024 and 452 bytes.
            while ((readcount = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, readcount);
            }
            fos.flush();

            // The finally block still runs before this true is returned, so both streams are
            // closed on success as well.
            return true;

        } catch (Exception e) {
            // 실패하면 false 반환
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * The candidate is opened read-only as an SQLite database before anything else. A file that is
     * not a database throws, is caught and returns false, and the live database at getPath()
     * is not overwritten. Only after that check is the file copied over the live database byte for
     * byte.
     */
    private boolean restoreBackupFile(File f) {

        if(f == null) return false;

        String backupPath = database.getPath();

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            // 올바른 데이터베이스 파일인지 먼저 확인
            SQLiteDatabase mCheckDB = null;
            String path = f.getPath();
            // Opening alone reads nothing; reading the header throws for a file that is no database,
            // and the handler that does nothing keeps such a file instead of deleting it.
            mCheckDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY, db -> { });
            // getVersion runs a query, which is what reads the file's header and makes the
            // validity check actually happen.
            mCheckDB.getVersion();

            if(mCheckDB == null) return false;

            // The check connection is closed before the copy, so it does not hold the candidate
            // file open while it is read.
            if(mCheckDB.isOpen()) {
                mCheckDB.close();
            } else {
                mCheckDB.close();
                return false;
            }

            fis = new FileInputStream(f);

            File destFull = new File(backupPath);
            // FileOutputStream truncates the existing live database file, and then the loop below
            // writes the backup's bytes over it.
            fos = new FileOutputStream(destFull);

            byte[] buffer = new byte[1024];
            int readcount = 0;
            while ((readcount = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, readcount);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            // 실패하면 false 반환
        } finally {
            try {
                if (fis != null) fis.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first, the Drive menu before the SD menu. It leaves the screen
        // only when neither popup is showing.
        if(driveMenuPopup.isShowing()) {
            driveMenuPopup.dismiss();
        } else if(sdCardMenuPopup.isShowing()) {
            sdCardMenuPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both popups are closed when the activity goes into the background, so they are not left
        // attached to a window that is no longer in front.
        if (driveMenuPopup.isShowing()) {
            driveMenuPopup.dismiss();
        }
        if (sdCardMenuPopup.isShowing()) {
            sdCardMenuPopup.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 0: 백업, 2: 복구, 4: 삭제, 5: 사진 업로드, 6: 사진 다운로드
    private void showActionConfirm(int code) {
        // An unlisted code leaves the message and button label empty.
        String actName = "";
        String message = "";

        if(code == 4) {
            actName = "삭제";
            message = "구글 드라이브 삭제를 하시려면 데이터가 사용됩니다. 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 삭제를 계속하시겠습니까?";
        } else if(code == 2) {
            actName = "복구";
            message = "구글 드라이브 복구를 하시려면 데이터가 사용됩니다. 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 복구를 계속하시겠습니까?";
        } else if(code == 1 || code == 0) {
            actName = "백업";
            message = "구글 드라이브 백업을 하시려면 데이터가 사용됩니다. 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 백업을 계속하시겠습니까?";
        } else if(code == 5) {
            actName = "업로드";
            message = "구글 드라이브에 사진을 업로드 하시려면 데이터가 사용됩니다. 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 계속하시겠습니까?";
        } else if(code == 6) {
            actName = "다운로드";
            message = "구글 드라이브에 사진을 다운로드 하시려면 데이터가 사용됩니다. 와이파이(Wi-Fi)에 연결한 상태에서 하시는걸 추천드립니다. 계속하시겠습니까?";
        }

        final String actName2 = actName;
        final int code2 = code;

        HsDialog dialog = new HsDialog(context);
        dialog.setDialogTitle("알림");
        dialog.setMessage(message);
        dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {
            }
        });
        dialog.setThirdButton(actName2, new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {
                Intent intent = new Intent(context, DriveActivity.class);
                intent.putExtra("DRIVE_TYPE", code2);
                // Only restore (2) and delete (4) act on one Drive file. Both are reached only
                // from the Drive popup, which opens after a row click has set selectedDriveFileId.
                if(code2 == 2 || code2 == 4) {
                    intent.putExtra("FILE_ID", selectedDriveFileId);
                }

                // Action codes map to request codes as follows: restore 2 to 3, backup 0 to 1,
                // delete 4 to 2, upload 5 to 4 and download 6 to 5. onActivityResult uses these
                // request codes.
                if(code2 == 2) {
                    startActivityForResult(intent, 3);
                } else if(code2 == 0) {
                    startActivityForResult(intent, 1);
                } else if(code2 == 4) {
                    startActivityForResult(intent, 2);
                } else if(code2 == 5) {
                    startActivityForResult(intent, 4);
                } else if(code2 == 6) {
                    startActivityForResult(intent, 5);
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String toastMsg;
        HsDialog dialog;
        // In every branch, result code 100 is the failure code, and RESULT_OK means success.
        if(requestCode == 0) {
            // 계정 및 백업 목록 가져오기
            if(resultCode == RESULT_OK){
                showDriveAccount(data);
            } else {
                // Only result 100 brings up the connection-failure dialog. Any other non-OK result
                // just resets the account button text.
                if(resultCode == 100) {
                    dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage("구글 드라이브 접속에 실패 하였습니다. 인터넷이나 와이파이(Wi-Fi) 연결을 확인하고, 구글 아이디가 맞는지 확인해주세요." +
                            " 그래도 연결이 실패하면 오른쪽 상단의 도움말을 눌러서 3. 구글 드라이브에 연결 실패! 해결 방법을 참고해주세요.");
                    dialog.setThirdButton("확인", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {

                        }
                    });
                    dialog.show();
                }
                googleSignInText.setText("구글 드라이브 연결");
            }
        } else if(requestCode == 1) {
            // 백업
            if(resultCode == RESULT_OK){
                // After a Drive backup or delete, the returned intent carries the updated list,
                // which is shown the same way as a list request.
                showDriveAccount(data);
            } else if(resultCode == 100) {
                toastMsg = "백업 실패! 개발자에게 문의해주세요.";
                AppUtils.showToast(context, toastMsg);
            }
        } else if(requestCode == 2) {
            // 삭제
            if(resultCode == RESULT_OK){
                showDriveAccount(data);
            } else if(resultCode == 100) {
                toastMsg = "삭제 실패! 개발자에게 문의해주세요.";
                AppUtils.showToast(context, toastMsg);
            }
        } else if(requestCode == 3) {
            // 복구
            if(resultCode == RESULT_OK){
                toastMsg = "복구에 성공하였습니다.";
                AppUtils.showToast(context, toastMsg);
                // A Drive restore ends the screen with RESULT_OK, as a local restore does.
                setResult(RESULT_OK);
                finish();
            } else if(resultCode == 100) {
                toastMsg = "복구 실패! 개발자에게 문의해주세요.";
                AppUtils.showToast(context, toastMsg);
            }
        } else if(requestCode == 4) {
            // 사진 업로드
            if(resultCode == RESULT_OK){
                toastMsg = "사진 업로드에 성공하였습니다.";
                AppUtils.showToast(context, toastMsg);
            } else if(resultCode == 100) {
                toastMsg = "사진 업로드 실패! 개발자에게 문의해주세요.";
                AppUtils.showToast(context, toastMsg);
            }
        } else if(requestCode == 5) {
            // 사진 다운로드
            if(resultCode == RESULT_OK){
                toastMsg = "사진 다운로드에 성공하였습니다.";
                AppUtils.showToast(context, toastMsg);
                // A successful photo download also ends the screen with RESULT_OK, while an upload
                // leaves the screen open.
                setResult(RESULT_OK);
                finish();
            } else if(resultCode == 100) {
                toastMsg = "사진 다운로드 실패! 개발자에게 문의해주세요.";
                AppUtils.showToast(context, toastMsg);
            }
        }
    }

    /**
     * Shown when the system will no longer show the permission request. Both buttons end with
     * finish(), because the screen cannot work without the permissions.
     */
    private void showPermissionDenied() {
        HsDialog dialog = new HsDialog(context);
        dialog.setDialogTitle("알림");
        dialog.setMessage("데이터 백업 복구를 사용하기 위해서는 저장공간, 주소록(구글 아이디) 권한이 필요합니다. 애플리케이션 관리자 설정에 가셔서 저장공간, 주소록(구글 아이디) 권한을 허용으로 변경해주세요.");
        dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {
                finish();
            }
        });
        dialog.setThirdButton("설정", new HsDialog.ButtonListener() {
            @Override
            public void onClick2() {
                try{
                    // The package URI opens this app's details page. If no activity handles that,
                    // the general app-management screen opens instead.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException e){
                    e.printStackTrace();
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
                // finish() runs after either settings screen is launched. When the user comes
                // back, the permission check starts over with a new launch of this screen.
                finish();
            }
        });
        dialog.show();
    }
}
