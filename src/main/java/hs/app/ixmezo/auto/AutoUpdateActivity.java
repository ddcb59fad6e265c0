/*
 * Edits or deletes one stored repeat rule in the AUTO table. onCreate binds the views and
 * listeners, then loadEntry builds the repeat options, reads the rule named by the ID extra and
 * fills the form, and applyTheme styles it; applyTheme must follow loadEntry because it reads the
 * preferences object loadEntry creates. The type views change entryType and reload that type's
 * categories, and the repeat dialog sets repeatCode. Save validates the amount and writes every
 * field back through saveEntry, while delete removes the row; each sets RESULT_OK on success.
 */
package hs.app.ixmezo.auto;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.category.CategoryAdapter;
import hs.app.ixmezo.category.CategoryInsertActivity;
import hs.app.ixmezo.model.Category;
import hs.app.ixmezo.model.Pair;
import hs.app.ixmezo.model.Transaction;
import hs.app.ixmezo.pocket.PocketRepeatAdapter;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.NumberPadDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;

public class AutoUpdateActivity extends MainActivity2 {

    /**
     * Created in loadEntry; applyTheme reads the title color from it, so it stays null until
     * loadEntry has run.
     */
    private IxmeZoPrefs themeManager;
    /**
     * Built in loadEntry over the inherited database; findAuto and loadCategories go through it.
     */
    private MoneyDao autoEntryDao;
    private View backView;
    private TextView tipTextView;
    private TextView titleTextView;
    private View outView;
    private RadioButton outRadioButton;
    private View inView;
    private RadioButton inRadioButton;
    private View savingView;
    private RadioButton savingRadioButton;
    private View startDateView;
    private TextView repeatTextView;
    private TextView categoryTextView;
    private TextView moneyTextView;
    private EditText memoEditText;
    private TextView deleteTextView;
    private TextView saveTextView;
    private TextView labelTextView1;
    private TextView labelTextView2;
    private TextView labelTextView3;
    private TextView labelTextView4;
    private TextView labelTextView5;

    /**
     * Row id from the ID extra, -1 when absent; it is the only key used by both the update and the
     * delete.
     */
    private int entryId;
    /**
     * 0, 1 or 2 as mapped in updateTypeRadios; saved in string form as the type column and passed
     * as TYPE when a category is added.
     */
    private int entryType;
    /**
     * Repeat code in the form AutoReceiver decodes: 0 daily, weekday number times 100 for weekly,
     * 1 to 31 for a day of the month. It is loaded from the entry and changed only by the repeat
     * dialog.
     */
    private int repeatCode;

    /**
     * Labels paired with repeat codes, built once in loadEntry: 8 fixed options plus 31 monthly
     * ones, 39 in all.
     */
    private ArrayList<Pair> repeatOptions;
    /**
     * Categories of the current entryType, replaced on every loadCategories call and listed by
     * both category dialogs.
     */
    private ArrayList<Category> categories;

    /**
     * The code is carried in the Pair's count field, which the repeat dialog reads back into
     * repeatCode.
     */
    private void addRepeatOption(String key, int count) {
        Pair pair = new Pair();
        pair.setKey(key);
        pair.setCount(count);
        repeatOptions.add(pair);
    }

    /**
     * Removes the AUTO row whose id is entryId inside a transaction; it returns false only when an
     * exception is thrown.
     */
    private boolean deleteEntry() {
        try {
            database.beginTransaction();
            database.delete("AUTO", "id = ?", new String[]{entryId + ""});
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * 입력값 검사, 문제가 없으면 빈 문자열
     */
    private String validateInput() {
        // Only the amount is checked; an empty memo or category passes.
        if (moneyTextView.getText().toString().equals("")) {
            return "금액을 입력해주세요.";
        }
        return "";
    }

    /**
     * Replaces the list for entryType and resets the shown category to the first name, or to empty
     * text when the type has none, so switching type never keeps a category of another type.
     */
    private void loadCategories() {
        categories = autoEntryDao.listCategoriesByType(entryType);
        if (categories.size() > 0) {
            categoryTextView.setText(categories.get(0).getName());
        } else {
            categoryTextView.setText("");
        }
    }

    /**
     * Size level 1 goes to the title, 3 to the tip and 2 to every other label, radio button and
     * field.
     */
    private void applyTheme() {

        // 제목 배경색
        findViewById(R.id.autoInsertTitleView).setBackgroundColor(Color.parseColor(themeManager.getTopColor()));
        // xml의 배경 drawable 직접 색상 변경
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.autoInsertTipTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.autoInsertDeleteTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.autoInsertSaveTextView));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        outRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        inRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        savingRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        repeatTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        moneyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        memoEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        saveTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * Must run after the views are bound, since it writes into them, and before applyTheme.
     */
    private void loadEntry() {

        themeManager = new IxmeZoPrefs(context);
        autoEntryDao = new MoneyDao(database);

        startDateView.setVisibility(View.GONE);
        // The insert layout is reused in edit mode: the start-date row is hidden and the button
        // and title texts are replaced.
        saveTextView.setText("수정");
        titleTextView.setText("반복 수정");

        repeatOptions = new ArrayList<>();
        addRepeatOption("매일", 0);
        addRepeatOption("매주일요일", 100);
        addRepeatOption("매주월요일", 200);
        addRepeatOption("매주화요일", 300);
        addRepeatOption("매주수요일", 400);
        addRepeatOption("매주목요일", 500);
        addRepeatOption("매주금요일", 600);
        addRepeatOption("매주토요일", 700);
        // i runs from 1 to 31, so each monthly code equals its day: the 15th has code 15.
        for (int i = 1; i < 32; i++) {
            addRepeatOption("매월 " + i + "일", i);
        }

        entryId = getIntent().getIntExtra("ID", -1);
        // The entry's getters map as in AutoReceiver: getPocketId() is the type, getMemo() the
        // amount, getCategoryId() the repeat code, getDate() the category and getAmount() the
        // memo.
        Transaction entry = autoEntryDao.findAuto(entryId);
        entryType = entry.getPocketId();
        updateTypeRadios();
        moneyTextView.setText(AppUtils.formatCurrency(context, entry.getMemo()));
        repeatCode = entry.getCategoryId();
        // Linear search for the label with the stored code; when none matches, repeatTextView
        // keeps its layout text while repeatCode still holds the stored value, which saveEntry
        // writes back unchanged.
        for (int i = 0; i < repeatOptions.size(); i++) {
            Pair pair = repeatOptions.get(i);
            if (pair.getCount() == entry.getCategoryId()) {
                repeatTextView.setText(pair.getKey());
                break;
            }
        }
        // Must come after updateTypeRadios, whose loadCategories reset this text to the type's
        // first category; in the other order the default would replace the saved category.
        categoryTextView.setText(entry.getDate());
        memoEditText.setText(entry.getAmount());
    }

    private void updateTypeRadios() {
        // Any other value leaves the radio buttons as they are, yet categories are still reloaded
        // for it.
        switch (entryType) {
            case 0: // 수입
                outRadioButton.setChecked(false);
                inRadioButton.setChecked(true);
                savingRadioButton.setChecked(false);
                break;
            case 1: // 지출
                outRadioButton.setChecked(true);
                inRadioButton.setChecked(false);
                savingRadioButton.setChecked(false);
                break;
            case 2:
                outRadioButton.setChecked(false);
                inRadioButton.setChecked(false);
                savingRadioButton.setChecked(true);
                break;
        }
        loadCategories();
    }

    /**
     * 변경한 반복 정보를 update
     */
    private boolean saveEntry() {

        try {
            database.beginTransaction();

            // 업데이트 입력
            ContentValues contentValues = new ContentValues();
            // Every editable column is rewritten from the form, not only changed ones: the amount
            // loses its display formatting, repeat takes repeatCode, and category is whatever text
            // the view shows.
            contentValues.put("type", entryType + "");
            contentValues.put("money", AppUtils.stripFormatting(context, moneyTextView.getText().toString()));
            contentValues.put("repeat", repeatCode);
            contentValues.put("category", categoryTextView.getText().toString());
            contentValues.put("memo", memoEditText.getText().toString());
            database.update("AUTO", contentValues, "id = ?", new String[]{entryId + ""});

            database.setTransactionSuccessful();

        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Request code 0 comes from a category dialog's add button. On RESULT_OK the list is reloaded,
     * which also resets the shown category, and the dialog is reopened so the new category can be
     * picked; its add button again uses request 0, so adding can repeat.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                loadCategories();
                //  리스트 다이얼로그
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("카테고리");
                dialog.setSecondButton("추가", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        Intent intent = new Intent(context, CategoryInsertActivity.class);
                        intent.putExtra("TYPE", entryType);
                        startActivityForResult(intent, 0);
                    }
                });

                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });

                dialog.setAdapter(new CategoryAdapter(context, R.layout.item_one, categories), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        Category category = (Category) item;
                        categoryTextView.setText(category.getName());
                    }
                });

                dialog.show();


            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_insert);

        backView = findViewById(R.id.autoInsertBackView);
        tipTextView = findViewById(R.id.autoInsertTipTextView);
        titleTextView = findViewById(R.id.autoInsertTitleTextView);
        outView = findViewById(R.id.autoInsertOutView);
        outRadioButton = findViewById(R.id.autoInsertOutRadioButton);
        inView = findViewById(R.id.autoInsertInView);
        inRadioButton = findViewById(R.id.autoInsertInRadioButton);
        savingView = findViewById(R.id.autoInsertSavingView);
        savingRadioButton = findViewById(R.id.autoInsertSavingRadioButton);
        startDateView = findViewById(R.id.autoInsertStartDateView);
        repeatTextView = findViewById(R.id.autoInsertRepeatTextView);
        categoryTextView = findViewById(R.id.autoInsertCategoryTextView);
        moneyTextView = findViewById(R.id.autoInsertMoneyTextView);
        memoEditText = findViewById(R.id.autoInsertMemoEditText);
        deleteTextView = findViewById(R.id.autoInsertDeleteTextView);
        saveTextView = findViewById(R.id.autoInsertSaveTextView);
        labelTextView1 = findViewById(R.id.autoInsertTextView1);
        labelTextView2 = findViewById(R.id.autoInsertTextView2);
        labelTextView3 = findViewById(R.id.autoInsertTextView3);
        labelTextView4 = findViewById(R.id.autoInsertTextView4);
        labelTextView5 = findViewById(R.id.autoInsertTextView5);


        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 24);
                startActivity(intent);
            }
        });

        // Each type view sets the code and refreshes radios and categories: 1 for the out view, 0
        // for in and 2 for saving.
        outView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entryType = 1;
                updateTypeRadios();
            }
        });

        inView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entryType = 0;
                updateTypeRadios();
            }
        });

        savingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entryType = 2;
                updateTypeRadios();
            }
        });

        repeatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("입력일");

                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });

                // Picking a label sets both the visible text and repeatCode; closing without a
                // pick keeps the previous code.
                dialog.setAdapter(new PocketRepeatAdapter(context, R.layout.item_one, repeatOptions), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        Pair pair = (Pair) item;
                        repeatTextView.setText(pair.getKey());
                        repeatCode = pair.getCount();
                    }
                });

                dialog.show();
            }
        });

        // Lists the categories as last loaded for entryType; a pick changes only the visible text,
        // which saveEntry stores as the category.
        categoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //  리스트 다이얼로그
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("카테고리");
                dialog.setSecondButton("추가", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        Intent intent = new Intent(context, CategoryInsertActivity.class);
                        intent.putExtra("TYPE", entryType);
                        startActivityForResult(intent, 0);
                    }
                });

                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });

                dialog.setAdapter(new CategoryAdapter(context, R.layout.item_one, categories), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        Category category = (Category) item;
                        categoryTextView.setText(category.getName());
                    }
                });

                dialog.show();
            }
        });

        moneyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pad starts from the unformatted current amount and its result is formatted
                // again for display; saveEntry strips the formatting before writing.
                NumberPadDialog dialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String value) {
                        moneyTextView.setText(AppUtils.formatCurrency(context, value));
                    }
                }, AppUtils.stripFormatting(context, moneyTextView.getText().toString()));
                dialog.show();
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {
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
                        // Only a successful delete sets RESULT_OK and closes the screen; on
                        // failure it stays open after the toast.
                        if (deleteEntry()) {
                            AppUtils.showToast(context, "삭제에 성공하였습니다.");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showToast(context, "삭제에 실패하였습니다.");
                        }
                    }
                });

                dialog.show();
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // validateInput() runs a second time to get the message. It returns the same text
                // as long as moneyTextView has not changed.
                if (!validateInput().equals("")) {
                    HsDialog dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage(validateInput());
                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {

                        }
                    });

                    dialog.show();
                } else {
                    // RESULT_OK is set at once, but the activity finishes only when the
                    // confirmation dialog's close button is pressed.
                    if (saveEntry()) {
                        setResult(RESULT_OK);
                        HsDialog dialog = new HsDialog(context);
                        dialog.setDialogTitle("알림");
                        dialog.setMessage("입력에 수정하였습니다.");
                        dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                                finish();
                            }
                        });

                        dialog.show();
                    }
                }

            }
        });

        // 초기화
        loadEntry();

        // 테마적용
        applyTheme();

    }
}
