/*
 * Provides a form that creates a category: the user picks a type and enters a name, and Save
 * validates the input and inserts a row into the CATEGORY table. The starting type comes from the
 * TYPE intent extra. selectType keeps the radio buttons and selectedType in step. validateInput
 * and insertCategory both read selectedType, so the duplicate check and the inserted row use the
 * same type. On a successful insert the screen shows a toast, sets RESULT_OK and finishes, which
 * makes the category list reload.
 */
package hs.app.ixmezo.category;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.model.Category;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;

public class CategoryInsertActivity extends MainActivity2 {

    private View backView;
    private TextView titleTextView;
    private TextView tipTextView;
    private View outView;
    private View inView;
    private View savingView;
    private RadioButton outRadioButton;
    private RadioButton inRadioButton;
    private RadioButton savingRadioButton;
    private EditText nameEditText;
    private View countView;
    private EditText countEditText;
    private TextView deleteView;
    private TextView saveView;
    private TextView nameLabelView;
    private TextView countLabelView;

    private MoneyDao moneyDao;
    private IxmeZoPrefs themeSettings;
    /**
     * Type code for the new row: 0 for in, 1 for out and 2 for saving, following the row handlers;
     * only selectType writes it.
     */
    private int selectedType;

    /**
     * Besides opening the DAO and the preferences, this hides the delete button and the count
     * field, so this form leaves only the type and the name to edit.
     */
    private void initData() {
        moneyDao = new MoneyDao(database);
        themeSettings = new IxmeZoPrefs(context);

        // DELETEBTN
        deleteView.setVisibility(View.GONE);

        // COUNTVIEW
        countView.setVisibility(View.GONE);

        // SELECT TYPE
        Intent intent = getIntent();
        // A missing TYPE extra defaults to 1 (out), and selectType also maps any value other than
        // 0 or 2 to out.
        selectType(intent.getIntExtra("TYPE", 1));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_insert);

        backView = findViewById(R.id.categoryInsertBackView);
        titleTextView = (TextView) findViewById(R.id.categoryInsertTitleTextView);
        tipTextView = (TextView) findViewById(R.id.categoryInsertTipTextView);
        outView = findViewById(R.id.categoryInsertOutView);
        inView = findViewById(R.id.categoryInsertInView);
        savingView = findViewById(R.id.categoryInsertSavingView);
        outRadioButton = (RadioButton) findViewById(R.id.categoryInsertOutRadioButton);
        inRadioButton = (RadioButton) findViewById(R.id.categoryInsertInRadioButton);
        savingRadioButton = (RadioButton) findViewById(R.id.categoryInsertSavingRadioButton);
        nameEditText = (EditText) findViewById(R.id.categoryInsertNameEditText);
        countView = findViewById(R.id.categoryInsertCountView);
        countEditText = (EditText) findViewById(R.id.categoryInsertCountEditText);
        deleteView = (TextView) findViewById(R.id.categoryInsertDeleteTextView);
        saveView = (TextView) findViewById(R.id.categoryInsertSaveTextView);
        nameLabelView = (TextView) findViewById(R.id.categoryInsertTextView1);
        countLabelView = (TextView) findViewById(R.id.categoryInsertTextView2);

        // EVENT
        // BACK
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // TIP
        tipTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,
                        TipActivity.class);
                // Passed to TipActivity under TIP_CODE; the list screen passes 8.
                intent.putExtra("TIP_CODE", 9);
                startActivity(intent);
            }
        });

        // OUT
        outView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(1);
            }
        });

        // IN
        inView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(0);
            }
        });

        // SAVING
        savingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectType(2);
            }
        });

        // SAVE
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty string means the input passed; any other value is the message to show.
                String check = validateInput();
                if (!check.equals("")) {
                    HsDialog dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage(validateInput());
                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {

                        }
                    });
                    dialog.show();
                    // Returning here keeps the form open with its contents, so the user can
                    // correct the name and save again.
                    return;
                }

                // If insertCategory returns false, it has already printed the exception, and the
                // screen stays open with no message and no result set.
                if (insertCategory()) {
                    AppUtils.showToast(context,
                            "카테고리 입력에 성공하였습니다.");
                    // RESULT_OK is what makes the category list reload its current type after this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        // initData must run after the views are bound, because selectType checks radio buttons,
        // and before applyStyle, which reads the themeSettings that initData creates.
        initData();
        applyStyle();
    }

    //////////////////////////////////////////////////////////////
    // FUNCTION
    //////////////////////////////////////////////////////////////
    private void applyStyle() {
        // Only the title bar takes a preference color on this screen; the tip, delete and save
        // buttons get their background from AppUtils instead.
        findViewById(R.id.categoryInsertTitleView).setBackgroundColor(
                Color.parseColor(themeSettings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this,
                findViewById(R.id.categoryInsertTipTextView));
        // The delete button is styled here even though initData has already hidden it.
        AppUtils.applyTawonButtonBackground(this,
                findViewById(R.id.categoryInsertDeleteTextView));
        AppUtils.applyTawonButtonBackground(this,
                findViewById(R.id.categoryInsertSaveTextView));


        // Size level 1 goes to the title, level 3 to the tip, and level 2 to every other label,
        // field and button.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,3));
        outRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        inRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        savingRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        nameLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        countLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        countEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        saveView.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
    }

    /**
     * Returns an empty string when the name is acceptable, otherwise the first message that
     * applies. An empty name is rejected before the database is queried; after that, any existing
     * category of the selected type with an identical name is rejected. The comparison uses exact
     * String.equals, so names that differ only in case or surrounding spaces count as different,
     * and the same name is allowed under another type.
     */
    private String validateInput() {
        // CHECK NAME
        if (nameEditText.getText().toString().equals("")) {
            return "카테고리 이름을 입력해주세요.";
        }

        ArrayList<Category> category = moneyDao
                .listCategoriesByType(selectedType);
        // For example, with selectedType 1 and an out category named X already stored, entering X
        // returns the duplicate message, while choosing type 0 and entering X passes.
        for (int i = 0; i < category.size(); i++) {
            if (category.get(i).getName()
                    .equals(nameEditText.getText().toString())) {
                return "같은 이름의 카테고리가 있습니다.";
            }
        }

        return "";
    }

    /**
     * Inserts one row with the columns type and category inside a transaction; it returns false
     * only when something throws, after printing the stack trace, and true otherwise.
     */
    private boolean insertCategory() {
        try {
            database.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("type", selectedType);
            values.put("category", nameEditText.getText().toString());
            database.insert("CATEGORY", values);
            // Success is marked only after the insert call returns, so an exception skips this
            // line and the finally block ends the transaction without it.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the normal path and the exception path, including before the false
            // return, so the transaction is ended on every exit.
            database.endTransaction();
        }

        return true;
    }

    /**
     * Unlike the list screen's version, this loads nothing; it only checks one radio button and
     * stores the code, mapping any value other than 0 or 2 to 1.
     */
    private void selectType(int type) {
        if (type == 0) {
            outRadioButton.setChecked(false);
            inRadioButton.setChecked(true);
            savingRadioButton.setChecked(false);

            selectedType = 0;
        } else if (type == 2) {
            outRadioButton.setChecked(false);
            inRadioButton.setChecked(false);
            savingRadioButton.setChecked(true);

            selectedType = 2;
        } else {
            outRadioButton.setChecked(true);
            inRadioButton.setChecked(false);
            savingRadioButton.setChecked(false);

            selectedType = 1;
        }
    }
}
