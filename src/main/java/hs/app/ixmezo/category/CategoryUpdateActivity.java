/*
 * Edits one stored category: on create it loads the row whose id arrives in the "ID" intent extra,
 * fills the type radio buttons, name and count fields, and styles the screen. Tapping the three
 * type views switches the selected type through setType, which keeps categoryType and the radio
 * buttons in step. Save validates the name, then writes the CATEGORY row in a transaction, and
 * when only the name changed within the same type it offers to rename matching IN_OUT rows too.
 * Delete asks for confirmation and removes the CATEGORY row. A successful save or delete sets
 * RESULT_OK and closes the screen.
 */
package hs.app.ixmezo.category;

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
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.HsDialog.ButtonListener;
import hs.app.ixmezo.model.Category;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;

public class CategoryUpdateActivity extends MainActivity2 {

	/**
	 * Id of the edited CATEGORY row, used as the WHERE argument for both update and delete.
	 */
	private int categoryId;

	/**
	 * Currently selected type, always 0, 1 or 2 once setType has run; written to the "type" column
	 * on save and used for the duplicate-name check.
	 */
	private int categoryType;

	private IxmeZoPrefs themeSettings;

	private MoneyDao categoryManager;

	/**
	 * Row as loaded before any edits; its name and sort order decide the duplicate check and which
	 * IN_OUT rows get renamed.
	 */
	private Category originalCategory;

	/******************************************************************************************/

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
	private EditText countEditText;
	private TextView deleteTextView;
	private TextView saveTextView;
	private TextView categoryLabelOne;
	private TextView categoryLabelTwo;

	/******************************************************************************************/

	private void setType(int type) {
		if (type == 0) {
			outRadioButton.setChecked(false);
			inRadioButton.setChecked(true);
			savingRadioButton.setChecked(false);
			categoryType = 0;
		} else if (type == 2) {
			outRadioButton.setChecked(false);
			inRadioButton.setChecked(false);
			savingRadioButton.setChecked(true);
			categoryType = 2;
		} else {
			outRadioButton.setChecked(true);
			inRadioButton.setChecked(false);
			savingRadioButton.setChecked(false);
			categoryType = 1;
		}
	}

	/**
	 * Writes type, name and optional count to the CATEGORY row, and when updateInOut is above zero
	 * also renames the original name in IN_OUT rows inside the same transaction; returns false on
	 * any exception.
	 */
	private boolean updateCategory(int updateInOut) {
		try {
			database.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("type", categoryType);
			values.put("category", nameEditText.getText().toString());

			// An empty count field leaves the stored count untouched instead of writing an empty
			// value.
			if (!countEditText.getText().toString().equals(""))
				values.put("count", countEditText.getText().toString());
			else
				;

			database.update("CATEGORY", values,
					"id = ?", new String[] { categoryId + "" });

			// "내역수정"을 클릭했다면
			if (updateInOut > 0) {
				// Clearing the same ContentValues means only the category column is written to
				// IN_OUT.
				values.clear();
				values.put("category", nameEditText.getText().toString());

				// An original sort order above 1 matches every IN_OUT row whose type is above 1;
				// otherwise only rows of the same type match, e.g. sort order 0 renames rows with
				// type "0" and the old name.
				if (originalCategory.getSortOrder() > 1) {
					database.update("IN_OUT", values, "type > ? AND category = ?", new String[] {"1", originalCategory.getName() + ""});
				} else {
					database.update("IN_OUT", values, "type = ? AND category = ?", new String[] {originalCategory.getSortOrder() + "", originalCategory.getName() + ""});
				}
			} else
				;

			// Without this mark endTransaction rolls back, so the CATEGORY and IN_OUT changes are
			// kept or dropped together.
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
	 * Removes only the CATEGORY row; IN_OUT rows that carry this category name are not touched
	 * here. Returns false if the delete throws.
	 */
	private boolean deleteCategory() {
		try {
			database.beginTransaction();

			database.delete(
					"CATEGORY",
					"id = ?", new String[] { categoryId + "" });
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
	 * Returns an empty string when the input is acceptable, otherwise the message to show. The
	 * name must be non-empty, and if it differs from the original name it must not match any
	 * category of the currently selected type.
	 */
	private String validateInput() {
		if (nameEditText.getText().toString().equals("")) {
			return "카테고리 이름을 입력해주세요.";
		} else
			;

		// Only categories of the selected type are listed, so the same name may exist under a
		// different type.
		ArrayList<Category> categories = categoryManager.listCategoriesByType(categoryType);

		int length = categories.size();
		for (int index = 0; index < length; index++) {
			// When the name is unchanged nothing is ever returned from the loop, so keeping the
			// old name never counts as a duplicate, even after switching type.
			if (!originalCategory.getName().equals(nameEditText.getText().toString())) {
				if (categories.get(index).getName().equals(nameEditText.getText().toString())) {
					return "같은 이름의 카테고리가 있습니다.";
				} else
					;
			} else
				;
		}

		return "";
	}

	/**
	 * Colors the title bar from the theme's top color and sizes text by level: 1 for the title, 3
	 * for the tip, 2 for every other label, field and button.
	 */
	private void applyStyle() {
		findViewById(R.id.categoryInsertTitleView).setBackgroundColor(Color.parseColor(themeSettings.getTopColor()));
		AppUtils.applyTawonButtonBackground(this, findViewById(R.id.categoryInsertTipTextView));
		AppUtils.applyTawonButtonBackground(this, findViewById(R.id.categoryInsertDeleteTextView));
		AppUtils.applyTawonButtonBackground(this, findViewById(R.id.categoryInsertSaveTextView));

		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
		tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		outRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		inRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		savingRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		categoryLabelOne.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		categoryLabelTwo.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		countEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		deleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		saveTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
	}

	/******************************************************************************************/

	private void loadCategory() {
		categoryManager = new MoneyDao(database);
		themeSettings = new IxmeZoPrefs(context);

		saveTextView.setText("수정");

		titleTextView.setText("카테고리 수정");
		// A missing "ID" extra falls back to id 1.
		categoryId = getIntent().getIntExtra("ID", 1);
		originalCategory = categoryManager.findCategory(categoryId);

		// The stored sort order drives setType, so a value other than 0, 1 or 2 is shown, and
		// later saved, as type 1.
		setType(originalCategory.getSortOrder());
		nameEditText.setText(originalCategory.getName());

		// A color value of 1000 leaves the count field empty; any other value is shown as its
		// decimal text.
		if (originalCategory.getColor() != 1000)
			countEditText.setText(originalCategory.getColor() + "");
		else
			;
	}

	/******************************************************************************************/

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
		countEditText = (EditText) findViewById(R.id.categoryInsertCountEditText);
		deleteTextView = (TextView) findViewById(R.id.categoryInsertDeleteTextView);
		saveTextView = (TextView) findViewById(R.id.categoryInsertSaveTextView);
		categoryLabelOne = (TextView) findViewById(R.id.categoryInsertTextView1);
		categoryLabelTwo = (TextView) findViewById(R.id.categoryInsertTextView2);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryUpdateActivity.this.finish();
			}
		});

		tipTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TipActivity.class);
				intent.putExtra("TIP_CODE", 10);
				startActivity(intent);
			}
		});

		outView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setType(1);
			}
		});

		inView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setType(0);
			}
		});

		savingView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setType(2);
			}
		});

		deleteTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HsDialog dialog = new HsDialog(context);
				dialog.setDialogTitle("알림");
				dialog.setMessage("정말 삭제하시겠습니까?");
				dialog.setSecondButton("취소", new ButtonListener() {

					@Override
					public void onClick2() {

					}
				});
				dialog.setThirdButton("삭제", new ButtonListener() {

					@Override
					public void onClick2() {
						// The result is set and the screen closed only on success; on failure it
						// stays open and only a toast appears.
						if (deleteCategory()) {
							AppUtils.showToast(context, "삭제에 성공하였습니다.");
							setResult(RESULT_OK);
							CategoryUpdateActivity.this.finish();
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
				// validateInput is called a second time to get the message text, and returns the
				// same text while the fields and stored categories are unchanged.
				if (!validateInput().equals("")) {
					HsDialog dialog = new HsDialog(context);
					dialog.setDialogTitle("알림");
					dialog.setMessage(validateInput());
					dialog.setThirdButton("닫기", new ButtonListener() {

						@Override
						public void onClick2() {

						}
					});
					dialog.show();
				} else {
					// The rename dialog appears only when the type is unchanged and the name
					// changed; a type change or an unchanged name saves directly without touching
					// IN_OUT.
					if (originalCategory.getSortOrder() == categoryType && !originalCategory.getName().equals(nameEditText.getText().toString())) {
						HsDialog dialog = new HsDialog(context);
						dialog.setDialogTitle("알림");
						dialog.setMessage("카테고리 이름이 변경 되었습니다. 내역의 카테고리도 같이 수정할려면 '내역수정'을 아니면 '그냥수정'을 눌러주세요.");
						dialog.setSecondButton("내역수정", new ButtonListener() {
							@Override
							public void onClick2() {
								// Passing 1 also renames matching IN_OUT rows, while the other
								// button passes 0 and updates CATEGORY alone.
								if (updateCategory(1)) {
									AppUtils.showToast(context, "카테고리 수정에 성공하였습니다. 그리고 내역의 카테고리도 같이 수정 되었습니다.");
									setResult(RESULT_OK);
									CategoryUpdateActivity.this.finish();
								} else
									;
							}
						});
						dialog.setThirdButton("그냥수정", new ButtonListener() {

							@Override
							public void onClick2() {
								if (updateCategory(0)) {
									AppUtils.showToast(context, "카테고리 수정에 성공하였습니다.");
									setResult(RESULT_OK);
									CategoryUpdateActivity.this.finish();
								} else
									;
							}
						});
						dialog.show();
					} else {
						// With 0 here IN_OUT keeps the old name even when both type and name were
						// changed.
						if (updateCategory(0)) {
							AppUtils.showToast(context, "카테고리 수정에 성공하였습니다.");
							setResult(RESULT_OK);
							CategoryUpdateActivity.this.finish();
						} else
							;
					}
				}
			}
		});

		// Views must be bound first. loadCategory also creates categoryManager and themeSettings,
		// which applyStyle and the save check rely on.
		loadCategory();
		applyStyle();
	}

}
