/*
 * Shows a search form with period, category and memo fields, and passes the chosen values to an
 * OnSearchListener when the submit button is pressed. Callers set the initial period, category
 * name, memo, category mode and listener before the dialog is shown, because onCreate reads them
 * once to fill the views and to decide whether submit gets a handler. Tapping the period or
 * category text opens an HsDialog list built from periodNames or categories, and each pick writes
 * back into period or into the category views. On submit, the category comes from whichever of
 * categoryText or categoryEdit is visible.
 */
package app.ixmezo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import hs.app.ixmezo.R;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.model.Category;
import hs.app.ixmezo.setting.TextItemAdapter;
import app.ixmezo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchDialog extends AppCompatDialog {
    /**
     * Value 0, the default, stands for monthly; updatePeriodText shows monthly for any value it
     * does not name.
     */
    private int period = 0; // -100:기간 X, -1:전체, 1:주별, 2:일별, 3:연별
    private String categoryName = "";
    private String memo = "";
    /**
     * Modes 1, 2 and any other value each load a single category type list into the picker; see
     * the mode switch near the end of onCreate.
     */
    private int categoryMode = 0; // -100:카테고리 X, 0:전체

    private OnSearchListener listener;

    private View dateView;
    private TextView dateText;
    private View categoryView;
    private TextView categoryText;
    private EditText categoryEdit;
    private EditText memoEdit;
    private TextView cancelButton;
    private TextView submitButton;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    /**
     * Both lists are filled in onCreate after the click handlers are set, which works because the
     * pickers read them only when tapped.
     */
    private ArrayList<String> periodNames;
    private ArrayList<Category> categories;

    public SearchDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Must be set before the dialog is first shown: onCreate attaches the submit handler only when
     * listener is non-null, so a later call leaves submit doing nothing.
     */
    public void setListener(OnSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Like the other setters, this only reaches the views if called before onCreate runs, since
     * the value is copied into the views there.
     */
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    // ================================ 카테고리 모드 설정
    public void setCategoryMode(int categoryMode) {
        this.categoryMode = categoryMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_search);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // ADJUST_RESIZE makes the window resize when the soft keyboard opens, so the content is
        // laid out above the keyboard instead of behind it.
        layoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
        window.setAttributes(layoutParams);


        dateView = findViewById(R.id.hsDialogSearchDateView);
        dateText = findViewById(R.id.hsDialogSearchDateTextView);
        categoryView = findViewById(R.id.hsDialogSearchCategoryView);
        categoryText = findViewById(R.id.hsDialogSearchCategoryTextView);
        categoryEdit = findViewById(R.id.hsDialogSearchCategoryEditText);
        memoEdit = findViewById(R.id.hsDialogSearchMemoEditText);
        cancelButton = findViewById(R.id.hsDialogSearchButton1);
        submitButton = findViewById(R.id.hsDialogSearchButton2);
        label1 = findViewById(R.id.hsDialogSearchTextView1);
        label2 = findViewById(R.id.hsDialogSearchTextView2);
        label3 = findViewById(R.id.hsDialogSearchTextView3);


        // ================================ 기간
        dateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HsDialog hsDialog = new HsDialog(getContext());
                hsDialog.setDialogTitle("기간");
                hsDialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        // 없음.
                    }
                });

                hsDialog.setAdapter(new TextItemAdapter(getContext(), R.layout.item_one, periodNames), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object object) {
                        String name = (String) object;
                        // Maps the picked label back to its period code. For example, picking 주별
                        // sets period to 1, and updatePeriodText then shows 주별. A label not listed
                        // here leaves period unchanged.
                        if (name.equals("전체")) {
                            period = -1;
                        } else if (name.equals("연별")) {
                            period = 3;
                        } else if (name.equals("월별")) {
                            period = 0;
                        } else if (name.equals("주별")) {
                            period = 1;
                        } else if (name.equals("일별")) {
                            period = 2;
                        }
                        updatePeriodText();
                    }
                });
                hsDialog.show();
            }
        });

        // ================================ 카테고리
        categoryText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HsDialog hsDialog = new HsDialog(getContext());
                hsDialog.setDialogTitle("카테고리");
                hsDialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        // 없음.
                    }
                });

                hsDialog.setAdapter(new CategoryAdapter(getContext(), R.layout.item_one, categories), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object object) {
                        Category category = (Category) object;

                        // Ids -1 and -2 are the two placeholder entries built in onCreate. Id -1
                        // swaps the text view for the free-text edit field, and -2 clears the text
                        // so an empty category is sent. Any real category shows its name.
                        if (category.getId() == -1) {
                            categoryText.setVisibility(View.GONE);
                            categoryEdit.setVisibility(View.VISIBLE);
                        } else if (category.getId() == -2) {
                            categoryText.setVisibility(View.VISIBLE);
                            categoryEdit.setVisibility(View.GONE);
                            categoryText.setText("");
                        } else {
                            categoryText.setVisibility(View.VISIBLE);
                            categoryEdit.setVisibility(View.GONE);
                            categoryText.setText(category.getName());
                        }
                    }
                });
                hsDialog.show();
            }
        });

        // ================================ 취소
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // ================================ 조회
        if (listener != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // ================================ 키보드 감추기
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(memoEdit.getWindowToken(), 0);
                    }

                    // The values are read from the views after dismiss(). The listener gets the
                    // current period code plus the raw text strings, which may be empty.
                    dismiss();

                    // Visibility tells which category source is active: the picked name in
                    // categoryText, or typed text in categoryEdit after choosing the -1 entry.
                    if (categoryText.getVisibility() == View.VISIBLE) {
                        listener.onSearch(period, categoryText.getText().toString(), memoEdit.getText().toString());
                    } else {
                        listener.onSearch(period, categoryEdit.getText().toString(), memoEdit.getText().toString());
                    }
                }
            });
        }

        // ================================ 기간
        if (period == 3) {
            dateText.setText("연별");
        } else if (period == 1) {
            dateText.setText("주별");
        } else if (period == 2) {
            dateText.setText("일별");
        } else {
            dateText.setText("월별");
        }



        // Starts in picker mode with the preset name; categoryEdit stays hidden until the -1 entry
        // is picked.
        categoryText.setVisibility(View.VISIBLE);
        categoryEdit.setVisibility(View.GONE);
        categoryText.setText(categoryName);


        memoEdit.setText(memo);

        DatabaseManager db = new DatabaseManager(getContext());
        MoneyDao dao = new MoneyDao(db);

        // This order is the order shown in the period picker, and the labels must match the
        // strings compared in the picker's handler.
        periodNames = new ArrayList<>();
        periodNames.add("전체");
        periodNames.add("연별");
        periodNames.add("월별");
        periodNames.add("주별");
        periodNames.add("일별");

        // Two placeholder entries always head the list. Their negative ids drive the category pick
        // handler, and in mode 0 their sortOrder of -2 and -1 makes CategoryAdapter draw them in
        // black without a suffix.
        categories = new ArrayList<>();
        Category category1 = new Category();
        category1.setId(-2);
        category1.setName("없음(전체)");
        category1.setSortOrder(-2);
        categories.add(category1);
        Category category2 = new Category();
        category2.setId(-1);
        category2.setName("직접입력");
        category2.setSortOrder(-1);
        categories.add(category2);

        // ================================ 유형별 카테고리 가져오기
        ArrayList<Category> list1 = dao.listCategoriesByType(1);
        ArrayList<Category> list2 = dao.listCategoriesByType(0);
        ArrayList<Category> list3 = dao.listCategoriesByType(2);

        // ================================ 카테고리 모드
        if (categoryMode == -100) {
            categoryView.setVisibility(View.GONE);
        } else if (categoryMode == 0) {
            categories.addAll(list1);
            categories.addAll(list2);
            categories.addAll(list3);
        } else if (categoryMode == 1) {
            categories.addAll(list1);
        } else if (categoryMode == 2) {
            categories.addAll(list2);
        } else {
            categories.addAll(list3);
        }

        updatePeriodText();

        updateTextSizes();
    }

    /**
     * Refreshes dateText from period; for -100 it hides the whole period row and leaves the text
     * as it was. Called at the end of onCreate and after each pick in the period list.
     */
    private void updatePeriodText() {
        // ================================ 기간 모드
        if (period == -100) {
            dateView.setVisibility(View.GONE);
        } else if (period == 1) {
            dateText.setText("주별");
        } else if (period == 2) {
            dateText.setText("일별");
        } else if (period == 3) {
            dateText.setText("연별");
        } else if (period == -1) {
            dateText.setText("전체");
        } else {
            dateText.setText("월별");
        }
    }

    /**
     * Level 2 sizes the inputs and labels, and level 1 sizes the two buttons. Sizes are given in
     * sp units, so they follow the system font scale.
     */
    private void updateTextSizes() {
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        categoryEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        memoEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        label3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
    }

    // ================================ 콜백 함수 인터페이스
    public interface OnSearchListener {
        /**
         * categoryName may be empty, from placeholder -2 or blank input, and memo may be empty
         * too; period is the code held in the dialog's period field.
         */
        void onSearch(int period, String categoryName, String memo);
    }

    // ================================ 카테고리 어댑터
    public class CategoryAdapter extends ArrayAdapter<Category> {

        public CategoryAdapter(Context context, int resource, List<Category> categories) {
            super(context, resource, categories);
        }

        /**
         * Row view holding the inflated item_one layout; getView reuses it through convertView.
         */
        private class ItemView extends LinearLayout {
            private TextView textView;

            public ItemView(Context context) {
                super(context);
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layoutInflater.inflate(R.layout.item_one, this, true);
                textView = (TextView) findViewById(R.id.itemOneTextView);
            }

            public TextView getTextView() {
                return textView;
            }

            public void setText(String text) {
                textView.setText(text);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemView itemView;

            // The cast of convertView to ItemView holds because this adapter only ever returns
            // ItemView rows.
            if (convertView == null) {
                itemView = new ItemView(getContext());
            } else {
                itemView = (ItemView) convertView;
            }

            itemView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
            Category category = getItem(position);

            // In mode 0 the mixed list gets a suffix and colour by sortOrder. A value of 0 shows
            // name(수입) in R.color.in, 2 shows name(저축) in savingIn, and -1 or -2 shows the plain
            // name in black. Anything else shows name(지출) in out. For example, a category X with
            // sortOrder 0 appears as X(수입). Other modes show the plain name.
            if (categoryMode == 0) {
                if (category.getSortOrder() == 0) {
                    itemView.setText(category.getName() + "(수입)");
                    itemView.getTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.in));
                } else if (category.getSortOrder() == 2) {
                    itemView.setText(category.getName() + "(저축)");
                    itemView.getTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.savingIn));
                } else if (category.getSortOrder() == -1 || category.getSortOrder() == -2) {
                    itemView.setText(category.getName());
                    itemView.getTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                } else {
                    itemView.setText(category.getName() + "(지출)");
                    itemView.getTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.out));
                }
            } else {
                itemView.setText(category.getName());
            }

            return itemView;
        }
    }
}
