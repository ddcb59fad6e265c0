/*
 * Edit screen for one existing row of the POCKET table, chosen by the "ID" intent extra. onCreate
 * binds views and wires click listeners, then loadPocket fills the fields and the repeat options,
 * and applyStyle runs last. Repeat choices are stored as integer codes: 0 for daily, 100 to 700
 * for weekly Sunday to Saturday, and 1 to 31 for a day of the month. Save validates, updates the
 * row in a transaction and returns RESULT_OK. Delete asks for confirmation before removing the
 * row.
 */
package hs.app.ixmezo.pocket;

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
import hs.app.ixmezo.model.Pair;
import hs.app.ixmezo.model.Reminder;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;

public class PocketUpdateActivity extends MainActivity2 {
    private IxmeZoPrefs settings;
    private MoneyDao pocketDao;

    private View backView;
    private TextView tipView, titleView, repeatView, moneyView, deleteView, saveView;
    private TextView labelOne, labelTwo, labelThree;
    private EditText nameInput;

    /**
     * Repeat options built in loadPocket. The same list instance is handed to the selection
     * dialog's adapter.
     */
    private ArrayList<Pair> repeatItems;

    /**
     * pocketId defaults to -1 when the extra is missing. repeatValue holds the currently selected
     * repeat code that savePocket writes.
     */
    private int pocketId, repeatValue;

    /**
     * The key is the label shown in the list, and the count is the repeat code stored in the
     * database.
     */
    private void addRepeatItem(String key, int repeat) {
        Pair pair = new Pair();
        pair.setKey(key);
        pair.setCount(repeat);

        repeatItems.add(pair);
    }

    /**
     * endTransaction in finally commits only if setTransactionSuccessful was reached. Any
     * exception rolls back and returns false. If no row matches the id, it still returns true,
     * because the number of deleted rows is not checked.
     */
    private boolean deletePocket() {
        try {
            database.beginTransaction();

            database.delete("POCKET", "id = ?", new String[] { pocketId + "" });

            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();

            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    // Returns an error message for missing input, or an empty string when the input is valid.
    private String validateInput() {
        // Only an exactly empty string counts as missing, so a name made of spaces passes. The
        // name is checked before the amount, so when both are empty the name message is returned.
        if (nameInput.getText().toString().equals(""))
            return "용돈이름을 입력해주세요.";

        if (moneyView.getText().toString().equals(""))
            return "금액을 입력해주세요.";

        return "";
    }

    /**
     * This reads settings, which loadPocket creates, so it must run after loadPocket.
     */
    private void applyStyle() {
        // This local variable (the title bar container) shadows the titleView field. That is why
        // the field is reached through this.titleView below.
        View titleView = findViewById(R.id.pocketInsertTitleView);
        titleView.setBackgroundColor(Color.parseColor(settings.getTopColor()));

        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.pocketInsertTipTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.pocketInsertDeleteTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.pocketInsertSaveTextView));

        // The title uses size level 1, the tip button level 3, and every other label, input and
        // button level 2.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        labelOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelThree.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        repeatView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        saveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    private void loadPocket() {
        settings = new IxmeZoPrefs(context);

        pocketDao = new MoneyDao(database);

        saveView.setText("수정");
        titleView.setText("용돈 수정");

        // The list is rebuilt on each load, so options never duplicate.
        repeatItems = new ArrayList<Pair>();

        // The weekly codes are multiples of 100, so they cannot collide with the monthly codes 1
        // to 31 or with 0 for daily.
        addRepeatItem("매일", 0);
        addRepeatItem("매주일요일", 100);
        addRepeatItem("매주월요일", 200);
        addRepeatItem("매주화요일", 300);
        addRepeatItem("매주수요일", 400);
        addRepeatItem("매주목요일", 500);
        addRepeatItem("매주금요일", 600);
        addRepeatItem("매주토요일", 700);

        // The loop runs i from 1 to 31 and adds one monthly option per day, each using the day
        // number as its code.
        for (int i = 1; i < 32; i++)
            addRepeatItem("매월 " + i + "일", i);

        pocketId = getIntent().getIntExtra("ID", -1);

        // The Reminder's title fills the name field, its note fills the amount, and its ordinal
        // becomes the repeat code.
        Reminder pocket = pocketDao.findPocket(pocketId);

        nameInput.setText(pocket.getTitle());
        // The amount is shown formatted. stripFormatting reverses this before saving or before
        // seeding the number pad.
        moneyView.setText(AppUtils.formatCurrency(context, pocket.getNote()));
        repeatValue = pocket.getOrdinal();

        // A linear search for the stored code picks the label; for example, ordinal 300 matches
        // the fourth option, the Tuesday entry. If nothing matches, repeatView keeps its layout
        // text while repeatValue still holds the stored code.
        for (int index = 0 ; index < repeatItems.size() ; index++) {
            Pair item = repeatItems.get(index);
            if (item.getCount() == pocket.getOrdinal()) {
                repeatView.setText(item.getKey());
                break;
            }
        }
    }

    /**
     * Uses the same transaction pattern as deletePocket and updates the name, unformatted money
     * and repeat columns of the row with pocketId.
     */
    private boolean savePocket() {
        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("name", nameInput.getText().toString());
            values.put("money", AppUtils.stripFormatting(context, moneyView.getText().toString()));
            values.put("repeat", repeatValue);

            database.update("POCKET", values, "id = ?", new String[] { pocketId + "" });

            database.setTransactionSuccessful();
        } catch (Exception exception) {
            exception.printStackTrace();

            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_insert);

        backView = findViewById(R.id.pocketInsertBackView);

        tipView = (TextView) findViewById(R.id.pocketInsertTipTextView);
        titleView = (TextView) findViewById(R.id.pocketInsertTitleTextView);
        nameInput = (EditText) findViewById(R.id.pocketInsertNameEditText);
        repeatView = (TextView) findViewById(R.id.pocketInsertRepeatTextView);
        moneyView = (TextView) findViewById(R.id.pocketInsertMoneyTextView);
        deleteView = (TextView) findViewById(R.id.pocketInsertDeleteTextView);
        saveView = (TextView) findViewById(R.id.pocketInsertSaveTextView);

        labelOne = (TextView) findViewById(R.id.pocketInsertTextView1);
        labelTwo = (TextView) findViewById(R.id.pocketInsertTextView2);
        labelThree = (TextView) findViewById(R.id.pocketInsertTextView3);

        // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PocketUpdateActivity.this.finish();
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PocketUpdateActivity.this.context, TipActivity.class);
                intent.putExtra("TIP_CODE", 13);

                PocketUpdateActivity.this.startActivity(intent);
            }
        });

        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HsDialog itemDialog = new HsDialog(PocketUpdateActivity.this.context);
                itemDialog.setDialogTitle("입력일");
                itemDialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                    }
                });

                // Choosing an option changes only the label and repeatValue. Nothing is written
                // until save is pressed.
                itemDialog.setAdapter(new PocketRepeatAdapter(PocketUpdateActivity.this.context, R.layout.item_one, repeatItems), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        Pair pair = (Pair) item;

                        repeatView.setText(pair.getKey());
                        repeatValue = pair.getCount();
                    }
                });

                itemDialog.show();
            }
        });

        moneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pad starts from the current amount without formatting, and its result is
                // formatted again for display.
                NumberPadDialog numberPadDialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String value) {
                        moneyView.setText(AppUtils.formatCurrency(PocketUpdateActivity.this.context, value));
                    }
                }, AppUtils.stripFormatting(context, moneyView.getText().toString()));

                numberPadDialog.show();
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HsDialog alertDialog = new HsDialog(PocketUpdateActivity.this.context);
                alertDialog.setDialogTitle("알림");
                alertDialog.setMessage("정말 삭제하시겠습니까?");

                alertDialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                    }
                });

                // Only this button deletes. On success the screen returns RESULT_OK and closes; on
                // failure it stays open after the toast.
                alertDialog.setThirdButton("삭제", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        if (deletePocket()) {
                            AppUtils.showToast(PocketUpdateActivity.this.context, "삭제에 성공하였습니다.");

                            PocketUpdateActivity.this.setResult(RESULT_OK);
                            PocketUpdateActivity.this.finish();
                        } else {
                            AppUtils.showToast(PocketUpdateActivity.this.context, "삭제에 실패하였습니다.");
                        }
                    }
                });

                alertDialog.show();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String message = validateInput();

                // A non-empty message means validation failed, so the message is shown and nothing
                // is saved.
                if (! message.equals("")) {
                    HsDialog alertDialog = new HsDialog(PocketUpdateActivity.this.context);
                    alertDialog.setDialogTitle("알림");
                    alertDialog.setMessage(validateInput());
                    alertDialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
                        }
                    });

                    alertDialog.show();
                } else {
                    if (savePocket()) {
                        // The result is set right away, but the screen closes only when the
                        // dialog's close button is pressed.
                        setResult(RESULT_OK);

                        HsDialog alertDialog = new HsDialog(PocketUpdateActivity.this.context);
                        alertDialog.setDialogTitle("알림");
                        alertDialog.setMessage("입력에 수정하였습니다.");
                        alertDialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                                PocketUpdateActivity.this.finish();
                            }
                        });

                        alertDialog.show();
                    }
                }
            }
        });

        // loadPocket must come before applyStyle because it creates settings, which applyStyle
        // reads.
        loadPocket();

        applyStyle();
    }
}
