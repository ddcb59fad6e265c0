/*
 * Provides the screen for adding, editing and deleting one row of the PURPOSE table, which holds a
 * name and a money amount. onCreate binds the views and click listeners, builds a MoneyDao over
 * the database field from MainActivity2, then calls loadPurpose, which reads EDIT_TYPE and ID from
 * the launching intent to pick add or edit mode and fill the form, and then applyStyles. The
 * amount is shown through AppUtils.formatCurrency and turned back into plain text with
 * stripFormatting before it is stored or handed to the number pad. Save and delete each run inside
 * a database transaction; on success they set RESULT_OK and close the screen so the caller can
 * reload.
 */
package hs.app.ixmezo.purpose;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.NumberPadDialog;
import hs.app.ixmezo.model.Detail;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

public class PurposeEditActivity extends MainActivity2 {

    private MoneyDao purposeRepository;
    private IxmeZoPrefs themeSettings;
    /**
     * Row id of the purpose being edited, read from the ID extra in edit mode only; in add mode it
     * keeps its default of 0 and is never used.
     */
    private int purposeId;
    /**
     * Zero means add mode and any other value means edit mode; it is set by loadPurpose and later
     * chooses the tip code and whether save inserts or updates.
     */
    private int editType;
    private TextView titleView;
    private TextView tipView;
    private View backView;
    private EditText nameEdit;
    private TextView moneyView;
    private TextView saveView;
    private TextView deleteView;
    private TextView captionView1;
    private TextView captionView2;

    /**
     * Deletes the PURPOSE row whose id equals purposeId and returns false when any exception is
     * thrown. endTransaction sits in finally so the transaction is closed on both paths, and
     * setTransactionSuccessful is reached only when the delete did not throw.
     */
    private boolean deletePurpose() {

        try {
            database.beginTransaction();

            // The int id is turned into text with + "" because the where arguments are strings
            // bound to the ? placeholder.
            database.delete("PURPOSE", "id = ?", new String[]{purposeId + ""});

            database.setTransactionSuccessful();

        } catch(Exception e) {

            e.printStackTrace();
            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Inserts a new PURPOSE row from the form, using the same transaction and true/false pattern
     * as deletePurpose.
     */
    private boolean insertPurpose() {
        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("name", nameEdit.getText().toString());
            // The amount is stored in the unformatted form from stripFormatting, the same form the
            // number pad receives, not the formatted display text.
            values.put("money", AppUtils.stripFormatting(context, moneyView.getText().toString()));

            database.insert("PURPOSE", values);

            database.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    // Returns an error message, or an empty string when the input is valid.
    private String validateInput() {

        // No trimming is done, so a name made only of spaces passes this check.
        if(nameEdit.getText().toString().equals("")) {
            return "목표 이름을 입력해주세요.";
        }

        // moneyView is only ever filled through formatCurrency, so this check fails only if that
        // call produced an empty string.
        if(moneyView.getText().toString().equals("")) {
            return "금액을 입력해주세요.";
        }

        return "";
    }

    /**
     * Needs themeSettings and every view field to be assigned first, which is why onCreate calls
     * it last. The title bar colour comes from the stored top colour string through
     * Color.parseColor, which throws on text it cannot parse; the title uses size level 1, the tip
     * level 3 and all other views level 2.
     */
    private void applyStyles() {

        findViewById(R.id.purposeInsertTitleView).setBackgroundColor(Color.parseColor(themeSettings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, tipView);
        AppUtils.applyTawonButtonBackground(this, deleteView);
        AppUtils.applyTawonButtonBackground(this, saveView);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        saveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        captionView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        captionView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * Must run before the user can tap save or tip, because both read editType, which is set only
     * here.
     */
    private void loadPurpose() {

        Intent intent = getIntent();

        editType = intent.getIntExtra("EDIT_TYPE", 0);

        // Edit type 0 adds a new purpose; any other value edits an existing one.
        if(editType == 0) {

            // The delete button is hidden in add mode because there is no stored row yet.
            deleteView.setVisibility(View.GONE);
            titleView.setText("목표 추가");
            saveView.setText("저장");
            nameEdit.setText("");
            // A new purpose starts with the formatted form of "0", so the amount check in
            // validateInput passes unless formatCurrency returns an empty string.
            moneyView.setText(AppUtils.formatCurrency(context, "0"));
        }
        else {
            deleteView.setVisibility(View.VISIBLE);
            titleView.setText("목표 수정");
            saveView.setText("수정");

            // -1 is the fallback when the ID extra is absent and is treated as the error case
            // below.
            purposeId = intent.getIntExtra("ID", -1);

            if(purposeId == -1) {
                AppUtils.showToast(

                        context,

                        "목표 정보를 가져올 수 없습니다. 개발자에게 메일을 보내주세요."
                );

                finish();
            }

            Detail purpose = purposeRepository.findPurpose(purposeId);

            nameEdit.setText(purpose.getName());
            // The stored amount comes from the Detail's getDescription and is formatted again for
            // display.
            moneyView.setText(AppUtils.formatCurrency(context, purpose.getDescription()));
        }
    }

    /**
     * Rewrites the name and amount of the row with id purposeId, using the same transaction
     * pattern as insertPurpose.
     */
    private boolean updatePurpose() {

        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("name", nameEdit.getText().toString());
            values.put("money", AppUtils.stripFormatting(context, moneyView.getText().toString()));

            database.update("PURPOSE", values, "id = ?", new String[]{purposeId + ""});

            database.setTransactionSuccessful();

        } catch(Exception e) {

            e.printStackTrace();
            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purpose_insert);

        backView = findViewById(R.id.purposeInsertBackView);
        titleView = (TextView) findViewById(R.id.purposeInsertTitleTextView);
        tipView = (TextView) findViewById(R.id.purposeInsertTipTextView);
        nameEdit = (EditText) findViewById(R.id.purposeInsertNameEditText);
        moneyView = (TextView) findViewById(R.id.purposeInsertMoneyTextView);
        captionView1 = (TextView) findViewById(R.id.purposeInsertTextView1);
        captionView2 = (TextView) findViewById(R.id.purposeInsertTextView2);
        deleteView = (TextView) findViewById(R.id.purposeInsertDeleteTextView);
        saveView = (TextView) findViewById(R.id.purposeInsertSaveTextView);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, TipActivity.class);

                // Tip code 29 is sent in add mode and 30 in edit mode; editType is read at click
                // time, after loadPurpose has set it.
                intent.putExtra("TIP_CODE", editType == 0 ? 29 : 30);
                startActivity(intent);
            }
        });

        moneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pad opens on the current amount without formatting, and its result is
                // formatted again before it is shown.
                new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String result) {
                        moneyView.setText(AppUtils.formatCurrency(context, result));
                    }
                }, AppUtils.stripFormatting(context, moneyView.getText().toString())).show();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deleting asks for confirmation first; the cancel button's listener is empty, so
                // it only closes the dialog.
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("알림");
                dialog.setMessage("목표를 삭제 하시겠습니까?");
                dialog.setFirstButton("취소", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });
                dialog.setSecondButton("삭제", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                        // On success the screen closes with RESULT_OK; on failure it stays open so
                        // the user can retry.
                        if(deletePurpose()) {
                            AppUtils.showToast(context, "삭제에 성공하였습니다.");

                            setResult(RESULT_OK);
                            finish();
                        }
                        else {
                            AppUtils.showToast(context, "삭제에 실패하였습니다.");
                        }
                    }
                });
                dialog.show();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty message means the input is valid; any other text is shown in a dialog
                // and nothing is saved.
                String validationMessage = validateInput();

                if(!validationMessage.equals("")) {

                    HsDialog dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage(validationMessage);
                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {

                        }
                    });
                    dialog.show();
                }
                else {
                    if(editType == 0) {

                        if(insertPurpose()) {
                            AppUtils.showToast(context, "입력에 성공하였습니다.");

                            setResult(RESULT_OK);
                            finish();
                        }
                        else {
                            AppUtils.showToast(context, "입력에 실패하였습니다.");
                        }
                    } else {
                        if(updatePurpose()) {
                            AppUtils.showToast(context, "수정에 성공하였습니다.");

                            setResult(RESULT_OK);
                            finish();
                        }
                        else {
                            AppUtils.showToast(context, "수정에 실패하였습니다.");
                        }
                    }
                }
            }
        });

        // The DAO and prefs are created after the listeners are attached but before loadPurpose
        // and applyStyles, which both dereference them; the listeners only run on later clicks.
        purposeRepository = new MoneyDao(database);
        themeSettings = new IxmeZoPrefs(context);

        loadPurpose();

        applyStyles();
    }


}
