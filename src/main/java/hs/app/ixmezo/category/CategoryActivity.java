/*
 * Shows the categories of one money type in a list and lets the user switch type, open a category
 * for editing or add a new one. Tapping the out, in or saving row calls selectType, which checks
 * the matching radio button, records selectedType and reloads the list from MoneyDao through a new
 * CategoryAdapter. The edit and add screens are both started with request code 0. When either
 * returns RESULT_OK, the list is reloaded for the type still held in selectedType.
 */
package hs.app.ixmezo.category;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.model.Category;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;

public class CategoryActivity extends MainActivity2 {
    private View backView;
    private TextView titleTextView;
    private TextView tipTextView;
    private View outView;
    private View inView;
    private View savingView;
    private RadioButton outRadioButton;
    private RadioButton inRadioButton;
    private RadioButton savingRadioButton;
    private ListView listView;
    private FloatingActionButton addButton;
    private IxmeZoPrefs themeSettings;
    private MoneyDao moneyDao;
    /**
     * Type code of the list on screen: 1 for out, 0 for in and 2 for saving, as wired to the three
     * row click handlers; it is the type the add screen receives and the type a returning result
     * reloads.
     */
    private int selectedType;

    /**
     * Needs the views from onCreate and the database from the parent class, since selectType
     * checks a radio button and fills the list through moneyDao. Out (1) is the type shown on
     * first open.
     */
    private void initData() {
        moneyDao = new MoneyDao(database);
        themeSettings = new IxmeZoPrefs(context);

        //select default type
        selectType(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        backView = findViewById(R.id.categoryBackView);
        titleTextView = (TextView) findViewById(R.id.categoryTitleTextView);
        tipTextView = (TextView) findViewById(R.id.categoryTipTextView);
        outView = findViewById(R.id.categoryOutView);
        inView = findViewById(R.id.categoryInView);
        savingView = findViewById(R.id.categorySavingView);
        outRadioButton = (RadioButton) findViewById(R.id.categoryOutRadioButton);
        inRadioButton = (RadioButton) findViewById(R.id.categoryInRadioButton);
        savingRadioButton = (RadioButton) findViewById(R.id.categorySavingRadioButton);
        listView = (ListView) findViewById(R.id.categoryListView);
        addButton = (FloatingActionButton) findViewById(R.id.categoryFab);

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
                // Passed to TipActivity under TIP_CODE; the insert screen passes 9 from its own
                // tip button.
                intent.putExtra("TIP_CODE", 8);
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

        // LISTVIEW
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter holds Category objects, so the item at the tapped position can be
                // cast directly and its id handed to the edit screen under ID.
                Category item = (Category) parent.getItemAtPosition(position);

                Intent intent = new Intent(context,
                        CategoryUpdateActivity.class);
                intent.putExtra("ID", item.getId());
                // Request code 0 is shared with the add button, so onActivityResult cannot tell
                // which screen returned and reloads the current type for either.
                startActivityForResult(intent, 0);
            }
        });

        // ADDBUTTON
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,
                        CategoryInsertActivity.class);
                // The insert screen preselects this type, so a category added while viewing saving
                // starts as type 2 unless the user changes it there.
                intent.putExtra("TYPE", selectedType);
                startActivityForResult(intent, 0);
            }
        });

        // 스크롤바 나올 때 FAB 감추기
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 스크롤 중에는 FAB 숨기고, 정지 상태에서는 FAB 보이기
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    addButton.hide();  // 스크롤 중에는 숨기기
                } else {
                    addButton.show();  // 스크롤 정지 후에는 다시 보이기
                }
            }
        });

        // Must follow the findViewById calls because selectType checks radio buttons and sets the
        // list adapter, and must precede applyStyle, which reads the themeSettings created in
        // initData.
        initData();
        applyStyle();
    }

    //////////////////////////////////////////////////////////////
    // FUNCTION
    //////////////////////////////////////////////////////////////
    private void applyStyle() {
        // Colors come from preference strings passed to Color.parseColor, which throws
        // IllegalArgumentException if a stored value is not a parsable color.
        findViewById(R.id.categoryTitleView).setBackgroundColor(
                Color.parseColor(themeSettings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this,
                findViewById(R.id.categoryTipTextView));

        // 디바이더
        ColorDrawable divider = new ColorDrawable(Color.parseColor(themeSettings.getAppColor()));
        listView.setDivider(divider);
        // The divider height is converted from 1 dp to pixels, so the line keeps the same physical
        // thickness across screen densities.
        listView.setDividerHeight(AppUtils.dpToPx(context, 1.0F));

        // 배경색
        addButton.setBackgroundTintList(android.content.res.ColorStateList.valueOf(Color.parseColor(themeSettings.getAppColor())));

        // Sizes are looked up per level through AppUtils and applied in sp: level 1 for the title,
        // 3 for the tip and 2 for the three type labels.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,3));
        outRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        inRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
        savingRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,AppUtils.getTextSizeForLevel(context,2));
    }

    private void selectType(int type) {
        // Any value other than 0 or 2 falls through to the out branch, so exactly one radio button
        // ends up checked and selectedType becomes 0, 1 or 2.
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

        // The reload runs on every call, even when the same type is tapped again, so the adapter
        // is rebuilt from the database each time.
        loadCategories(type);
    }

    /**
     * Reads the categories of the given type from moneyDao and replaces the list's adapter with a
     * new CategoryAdapter bound to layout item_one; it does not touch selectedType or the radio
     * buttons.
     */
    public void loadCategories(int type) {
        ArrayList<Category> data = moneyDao.listCategoriesByType(type);
        CategoryAdapter adapter = new CategoryAdapter(context,
                R.layout.item_one, data);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The insert screen finishes without setResult when the user backs out, which gives
        // RESULT_CANCELED, so nothing is reloaded in that case.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                loadCategories(selectedType);
            }
        }
    }
}
