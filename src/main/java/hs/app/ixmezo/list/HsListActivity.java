/*
 * Shows money entries for one day, week, month or year around a date, or for all dates when
 * periodType is -1, filtered by an entry-type tab and by category and memo search values. initList
 * reads the starting state from the intent extras, creates the DAO, prefs, repository and image
 * loader, and builds the adapter. refreshList later repeats the same query-and-total pass and
 * refills that adapter, so it can only run after initList. The navigation, search, tab, popup-item
 * and sort controls each change calendar, periodType, listType, sortOrder, category or memo and
 * then call refreshList. Each pass sums the raw rows by type for the bottom totals, then
 * buildRowsWithSubtotals interleaves date header and subtotal rows, which ItemAdapter draws
 * according to getInterval.
 */
package hs.app.ixmezo.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.model.Item;
import app.ixmezo.dialog.DatePickerDialog;
import app.ixmezo.dialog.MonthPickerDialog;
import app.ixmezo.dialog.MonthPickerDialog2;
import app.ixmezo.dialog.PhotoTabActivity;
import app.ixmezo.dialog.SearchDialog;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.ImageLoader;
import app.ixmezo.util.IxmeZoPrefs;
import app.ixmezo.util.SwipeGestureListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * List of entries for a period (day / week / month / year) or for a search,
 * grouped by date with subtotal rows and overall totals by type.
 * - All / Out / In / Saving tabs at top; the Saving tab opens a popup with 총저축 / 저축입금 / 저축출금.
 */
public class HsListActivity extends MainActivity2 {
    // ===== View references =====
    private View allTypeView;
    private View backView;

    /**
     * dateTypeView holds the period navigation and is swapped with allTypeView on every load:
     * periodType -1 shows allTypeView and hides this one, any other period does the reverse.
     */
    private View dateTypeView;
    private View prevView;
    private View nextView;
    /**
     * Shows the label for the current period, formatted per periodType on each load, and opens a
     * date, month or second month picker when tapped.
     */
    private TextView dateText;
    private TextView searchText;
    /**
     * Made visible on each load only when category or memo is non-empty, so it marks that a search
     * filter is active.
     */
    private TextView searchEventText;
    private TextView tipText;
    /**
     * The two top figures are filled from MoneyRepository.getBalance and getSavingMoney, which are
     * called without any of the period, tab or search values.
     */
    private TextView topTitleText1;
    private TextView topMoneyText1;
    private TextView topTitleText2;
    private TextView topMoneyText2;

    /**
     * The arrow drawable on sortToggleText mirrors sortOrder: arrow_up_mint when it is above 0,
     * arrow_down_mint otherwise.
     */
    private View sortToggleView;
    private TextView sortToggleText;
    /**
     * The tab views take the clicks, while the radio buttons only display the selection; initList
     * and refreshList set their checked state from listType.
     */
    private View allTab;
    private View outTab;
    private View inTab;
    private View savingTab;
    private RadioButton allRadio;
    private RadioButton outRadio;
    private RadioButton inRadio;
    private RadioButton savingRadio;

    private ListView listView;
    private FloatingActionButton addFab;

    /**
     * Bottom summary: each title is the period word plus a fixed suffix, and the money texts are
     * filled from sumByType over the unpadded query result.
     */
    private TextView incomeTitle;
    private TextView expenseTitle;
    private TextView savingTitle;
    private TextView balanceTitle;
    private TextView incomeMoney;
    private TextView expenseMoney;
    private TextView savingMoney;
    private TextView balanceMoney;
    // ===== core state / helpers =====
    private MoneyDao dao;
    /**
     * Created once by initList with the first query result; refreshList only clears and refills
     * it, so it assumes this field is already set.
     */
    private ItemAdapter listAdapter;
    /**
     * Anchor date for the shown period. Prev, next, swipes and pickers move it, and each load
     * derives start and end bounds from it. Only year, month and day are ever set, so its time of
     * day stays at the moment initList created it.
     */
    private Calendar calendar;

    /**
     * Search filters handed to every DAO query; initList turns a missing intent extra into "", and
     * "" for both hides searchEventText.
     */
    private String category;
    private String memo;

    private int listType;   // 0: all, 1: out, 2: in, 3: saving, 4: saving-in, 5: saving-out
    /**
     * Working copy of the persisted ascending/descending setting. Above 0 selects the up arrow and
     * makes buildRowsWithSubtotals expect rising date keys; 0 or below expects falling ones.
     */
    private int sortOrder;
    private int periodType; // -1: all, 0: month, 1: week, 2: day, 3: year

    /**
     * Loads row thumbnails; pending loads are cancelled before each refresh swaps the rows and
     * again in onDestroy.
     */
    private ImageLoader imageLoader;
    private IxmeZoPrefs settings;
    private MoneyRepository summary;

    /**
     * Built in onCreate around a SavingPopupView and shown under the saving tab; back presses
     * close it before leaving the screen.
     */
    private PopupWindow savingPopup;

    /**
     * Request code 0 is used for the insert, update and photo screens alike. Only a RESULT_OK
     * reply reloads the list, and setResult passes that RESULT_OK on to whatever started this
     * activity, so it also sees a change when this screen finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            setResult(resultCode);
            refreshList();
        }
    }

    /**
     * While the saving popup is open, the first back press only dismisses it; the next one leaves
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (savingPopup != null && savingPopup.isShowing()) {
            savingPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Binds every view, wires the listeners, builds the saving popup, then calls initList and
     * applyStyle in that order. Registering listeners before initList fills calendar, settings and
     * dao works because the handlers read those fields only on later user events.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        allTypeView = findViewById(R.id.listAllTypeView);
        backView = findViewById(R.id.listBackView);

        dateTypeView = findViewById(R.id.listDateTypeView);
        prevView = findViewById(R.id.listPreView);
        nextView = findViewById(R.id.listNextView);
        dateText = (TextView)findViewById(R.id.listDateTextView);
        searchText = (TextView)findViewById(R.id.listSearchTextView);
        searchEventText = (TextView)findViewById(R.id.listSearchEventTextView);
        tipText = (TextView)findViewById(R.id.listTipTextView);
        topTitleText1 = (TextView)findViewById(R.id.listTopTitleTextView1);
        topTitleText2 = (TextView)findViewById(R.id.listTopTitleTextView2);
        topMoneyText1 = (TextView)findViewById(R.id.listTopMoneyTextView1);
        topMoneyText2 = (TextView)findViewById(R.id.listTopMoneyTextView2);

        sortToggleView = findViewById(R.id.listAscToDescView);
        sortToggleText = (TextView)findViewById(R.id.listAscToDescTextView);
        allTab = findViewById(R.id.listAllView);
        outTab = findViewById(R.id.listOutView);
        inTab = findViewById(R.id.listInView);
        savingTab = findViewById(R.id.listSavingView);
        allRadio = (RadioButton)findViewById(R.id.listAllRadioButton);
        outRadio = (RadioButton)findViewById(R.id.listOutRadioButton);
        inRadio = (RadioButton)findViewById(R.id.listInRadioButton);
        savingRadio = (RadioButton)findViewById(R.id.listSavingRadioButton);

        listView = (ListView)findViewById(R.id.listListView);
        addFab = (FloatingActionButton)findViewById(R.id.listFab);

        incomeTitle = (TextView)findViewById(R.id.listTotalTitleView1);
        expenseTitle = (TextView)findViewById(R.id.listTotalTitleView2);
        savingTitle = (TextView)findViewById(R.id.listTotalTitleView3);
        balanceTitle = (TextView)findViewById(R.id.listTotalTitleView4);
        incomeMoney = (TextView)findViewById(R.id.listTotalMoneyTextView1);
        expenseMoney = (TextView)findViewById(R.id.listTotalMoneyTextView2);
        savingMoney = (TextView)findViewById(R.id.listTotalMoneyTextView3);
        balanceMoney = (TextView)findViewById(R.id.listTotalMoneyTextView4);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Step sizes by periodType: 2 moves one day, 1 moves seven days, 3 moves one year, and any
        // other value (0 and -1) moves one month. Calendar.add clamps the day when moving by
        // month, e.g. March 31 minus one month becomes February 28 in a non-leap year.
        prevView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (periodType == 2) {
                    calendar.add(Calendar.DATE, -1);
                } else if (periodType == 1) {
                    calendar.add(Calendar.DATE, -7);
                } else if (periodType == 3) {
                    calendar.add(Calendar.YEAR, -1);
                } else {
                    calendar.add(Calendar.MONTH, -1);
                }

                refreshList();
            }
        });

        // The picker matches periodType: 0 gets MonthPickerDialog, 3 gets MonthPickerDialog2, and
        // every other value, including -1, gets DatePickerDialog.
        dateText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // All three dialog classes are held in one AppCompatDialog variable, so show() is
                // called once at the end whichever branch ran.
                androidx.appcompat.app.AppCompatDialog dialog = null;

                if (periodType == 0) {
                    dialog = new MonthPickerDialog(context);
                    ((MonthPickerDialog)dialog).setSelectedDate(calendar);
                    ((MonthPickerDialog)dialog).setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
                        @Override
                        public void onMonthSelected(int year, int month, int day) {
                            // The picked values go straight into Calendar.set, whose month is
                            // zero-based, and the time of day is left unchanged.
                            calendar.set(year, month, day);
                            refreshList();
                        }
                    });
                } else if (periodType == 3) {
                    dialog = new MonthPickerDialog2(context);
                    ((MonthPickerDialog2)dialog).setInitialDate(calendar);
                    ((MonthPickerDialog2)dialog).setOnMonthSelectedListener(new MonthPickerDialog2.OnMonthSetListener() {
                        @Override
                        public void onMonthSet(int year, int month, int day) {
                            calendar.set(year, month, day);
                            refreshList();
                        }
                    });
                } else {
                    dialog = new DatePickerDialog(context);
                    ((DatePickerDialog)dialog).setSelectedDate(calendar);
                    ((DatePickerDialog)dialog).setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                        @Override public void onDateSelected(int year, int month, int day) {
                            calendar.set(year, month, day);
                            refreshList();
                        }
                    });
                }

                dialog.show();
            }
        });

        // Mirrors the prev button with the same step sizes in the forward direction.
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (periodType == 2) {
                    calendar.add(Calendar.DATE, 1);
                } else if (periodType == 1) {
                    calendar.add(Calendar.DATE, 7);
                } else if (periodType == 3) {
                    calendar.add(Calendar.YEAR, 1);
                } else {
                    calendar.add(Calendar.MONTH, 1);
                }

                refreshList();
            }
        });

        // The dialog is prefilled with the current period, listType as its category mode, category
        // and memo. Its callback replaces periodType, category and memo but leaves listType and
        // calendar unchanged.
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SearchDialog dialog = new SearchDialog(context);
                dialog.setPeriod(periodType);
                dialog.setCategoryMode(listType);
                dialog.setCategoryName(category);
                dialog.setMemo(memo);

                dialog.setListener(new SearchDialog.OnSearchListener() {
                    @Override public void onSearch(int period, String categoryName, String memo) {
                        periodType = period;
                        category = categoryName;
                        // The qualified this is needed because the callback parameter named memo
                        // hides the field.
                        HsListActivity.this.memo = memo;
                        refreshList();
                    }
                });

                dialog.show();
            }
        });

        tipText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 3);
                startActivity(intent);
            }
        });

        // Flips the persisted value rather than the field: anything above 0 becomes 0, and 0 or
        // below becomes 1. The new value is stored before refreshList re-queries with it.
        sortToggleView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                sortOrder = settings.getListAscDesc() > 0 ? 0 : 1;
                settings.setListAscDesc(sortOrder);

                if (sortOrder > 0) {
                    sortToggleText.setBackgroundResource(R.drawable.arrow_up_mint);
                } else {
                    sortToggleText.setBackgroundResource(R.drawable.arrow_down_mint);
                }

                refreshList();
            }
        });

        // The all, out and in tabs set listType to 0, 1 and 2; the saving subtypes 3 to 5 come
        // only from the popup.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listType = 0;
                refreshList();
            }
        });

        outTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listType = 1;
                refreshList();
            }
        });

        inTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listType = 2;
                refreshList();
            }
        });

        // This tab changes nothing by itself; listType changes only when one of the popup's three
        // entries is tapped.
        savingTab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                savingPopup.showAsDropDown(v);
            }
        });

        // Only entry rows (getInterval 0) open the editor. Date header and subtotal rows are
        // ignored. The ID passed is the getStartDay value that buildRowsWithSubtotals copied from
        // the queried row.
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppSettings row = (AppSettings)parent.getItemAtPosition(position);

                if (row.getInterval() == 0) {
                    Intent intent = new Intent(context, UpdateActivity.class);
                    intent.putExtra("ID", row.getStartDay());
                    startActivityForResult(intent, 0);
                }
            }
        });

        // Maps the current tab to the TYPE extra using the same codes as sumByType and the row
        // colours: all and out give 1, in gives 0, total saving and saving-in give 2, and
        // saving-out gives 3.
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(context, InsertActivity.class);

                if (listType == 0 || listType ==1) {
                    intent.putExtra("TYPE", 1);
                } else if (listType == 2) {
                    intent.putExtra("TYPE", 0);
                } else if (listType == 3 || listType == 4) {
                    intent.putExtra("TYPE", 2);
                } else if (listType == 5){
                    intent.putExtra("TYPE", 3);
                }

                // Prefills the new entry's date from calendar, with MONTH in Calendar's zero-based
                // form.
                intent.putExtra("YEAR", calendar.get(Calendar.YEAR));
                intent.putExtra("MONTH", calendar.get(Calendar.MONTH));
                intent.putExtra("DAY", calendar.get(Calendar.DAY_OF_MONTH));

                startActivityForResult(intent, 0);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                // hide() is called while the list is dragged or flung, and show() once it stops.
                // refreshList also calls show() after reloading.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    addFab.hide();
                } else {
                    addFab.show();
                }
            }
        });

        // A left swipe moves forward and a right swipe moves back, using the same step per
        // periodType as the next and prev buttons.
        SwipeGestureListener gestureListener = new SwipeGestureListener(this, true) {
            @Override public void onSwipeLeft(View view) {
                if (periodType == 1) {
                    calendar.add(Calendar.DATE, 7);
                } else if (periodType == 2) {
                    calendar.add(Calendar.DATE, 1);
                } else if (periodType == 3) {
                    calendar.add(Calendar.YEAR, 1);
                } else {
                    calendar.add(Calendar.MONTH, 1);
                }

                refreshList();
            }

            @Override public void onSwipeRight(View view) {
                if (periodType == 1) {
                    calendar.add(Calendar.DATE, -7);
                } else if (periodType == 2) {
                    calendar.add(Calendar.DATE, -1);
                } else if (periodType == 3) {
                    calendar.add(Calendar.YEAR, -1);
                } else {
                    calendar.add(Calendar.MONTH, -1);
                }

                refreshList();
            }
        };

        // Attached to the list itself so that a swipe over the rows pages the period.
        listView.setOnTouchListener(gestureListener);

        // The popup wraps its content. setOutsideTouchable together with a background drawable
        // lets a tap outside close it.
        SavingPopupView popupView = new SavingPopupView(context);
        savingPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        savingPopup.setOutsideTouchable(true);
        savingPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popup_bg));

        // initList has to come first: applyStyle reads settings, which initList creates.
        initList();
        applyStyle();

    }

    /**
     * Stops pending thumbnail loads when the screen goes away.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        imageLoader.cancelAll();
    }

    // ===== data / formatting =====

    private BigDecimal sumByType(int type, ArrayList<AppSettings> rows) {
        // Adds getOwnerName, parsed as a BigDecimal, for each row whose getWeekStart equals type;
        // rows of any other type are skipped. A non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException, and null throws NullPointerException. An empty
        // list yields zero.
        BigDecimal sum = BigDecimal.ZERO;

        for (int i = 0; i < rows.size(); i++) {
            AppSettings row = rows.get(i);

            if (row.getWeekStart() == type) {
                sum = sum.add(new BigDecimal(row.getOwnerName()));
            }
        }

        return sum;
    }

    /**
     * Inserts a date header row before each new date and a subtotal row after each date's entries.
     */
    private ArrayList<AppSettings> buildRowsWithSubtotals(ArrayList<AppSettings> source) {
        // Rows must arrive ordered by getMinute, rising when sortOrder > 0 and falling otherwise.
        // A row whose key does not move past the current one joins the current group. Example
        // (ascending), keys 10, 10, 11 with an income of 1000, an expense of 300 and an expense of
        // 200: header 10, entry, entry, subtotal (in 1000, out 300), header 11, entry, subtotal
        // (out 200), giving seven rows.
        ArrayList<AppSettings> result = new ArrayList<AppSettings>();

        // An empty source gives an empty result, with no trailing subtotal row.
        if (source.size() < 1) return result;

        BigDecimal inSum = BigDecimal.ZERO;
        BigDecimal outSum = BigDecimal.ZERO;
        BigDecimal savingInSum = BigDecimal.ZERO;
        BigDecimal savingOutSum = BigDecimal.ZERO;
        // The sentinel is the far end for the sort direction, so the first row always starts a
        // group unless its key equals the sentinel itself.
        int currentMinute = sortOrder > 0 ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        AppSettings row;
        AppSettings newRow;

        for (int i = 0; i < source.size(); i++) {
            row = source.get(i);

            if (sortOrder > 0) {
                if (row.getMinute() > currentMinute) {
                    // While the sentinel is still in place no group has been opened, so no
                    // subtotal is written before the first header.
                    if (currentMinute != Integer.MIN_VALUE) {
                        newRow = new AppSettings();
                        // Subtotal field layout read by ItemAdapter: currency holds the out sum,
                        // language the in sum, theme the saving-in minus saving-out, unit the
                        // saving-in and backupPath the saving-out, all as BigDecimal strings.
                        newRow.setInterval(2);
                        newRow.setCurrency(outSum.toString());
                        newRow.setLanguage(inSum.toString());
                        newRow.setTheme(savingInSum.subtract(savingOutSum).toString());
                        newRow.setUnit(savingInSum.toString());
                        newRow.setBackupPath(savingOutSum.toString());
                        result.add(newRow);

                        // The sums reset here so that each subtotal covers only the entries under
                        // its own header.
                        inSum = BigDecimal.ZERO;
                        outSum = BigDecimal.ZERO;
                        savingInSum = BigDecimal.ZERO;
                        savingOutSum = BigDecimal.ZERO;
                    }

                    // A header row copies the group key and the three date fields that ItemAdapter
                    // passes to Calendar.set.
                    newRow = new AppSettings();
                    newRow.setInterval(1);
                    newRow.setMinute(row.getMinute());
                    newRow.setStartMonth(row.getStartMonth());
                    newRow.setStartYear(row.getStartYear());
                    newRow.setHour(row.getHour());
                    result.add(newRow);

                    currentMinute = row.getMinute();
                }
            } else {
                // Descending branch: same steps as above, but a new group starts when the key
                // falls below the current one.
                if (row.getMinute() < currentMinute) {
                    if (currentMinute != Integer.MAX_VALUE) {
                        newRow = new AppSettings();
                        newRow.setInterval(2);
                        newRow.setCurrency(outSum.toString());
                        newRow.setLanguage(inSum.toString());
                        newRow.setTheme(savingInSum.subtract(savingOutSum).toString());
                        newRow.setUnit(savingInSum.toString());
                        newRow.setBackupPath(savingOutSum.toString());
                        result.add(newRow);
                        inSum = BigDecimal.ZERO;
                        outSum = BigDecimal.ZERO;
                        savingInSum = BigDecimal.ZERO;
                        savingOutSum = BigDecimal.ZERO;
                    }

                    newRow = new AppSettings();
                    newRow.setInterval(1);
                    newRow.setMinute(row.getMinute());
                    newRow.setStartMonth(row.getStartMonth());
                    newRow.setStartYear(row.getStartYear());
                    newRow.setHour(row.getHour());
                    result.add(newRow);

                    currentMinute = row.getMinute();
                }
            }

            // Accumulates this entry into its group. Any type other than 0, 2 or 3 lands in
            // outSum, whereas sumByType counts only an exact 1 as an expense.
            if (row.getWeekStart() == 0) {
                inSum = inSum.add(new BigDecimal(row.getOwnerName()));
            } else if (row.getWeekStart() == 2) {
                savingInSum = savingInSum.add(new BigDecimal(row.getOwnerName()));
            } else if (row.getWeekStart() == 3) {
                savingOutSum = savingOutSum.add(new BigDecimal(row.getOwnerName()));
            } else {
                outSum = outSum.add(new BigDecimal(row.getOwnerName()));
            }

            // Entries are copied into fresh rows carrying only the fields used downstream:
            // getStartDay as the ID for clicks and photos, getWeekStart as the type, getEmail and
            // getPhone as the two text lines, and getOwnerName as the amount.
            newRow = new AppSettings();
            newRow.setInterval(0);
            newRow.setStartDay(row.getStartDay());
            newRow.setWeekStart(row.getWeekStart());
            newRow.setEmail(row.getEmail());
            newRow.setOwnerName(row.getOwnerName());
            newRow.setPhone(row.getPhone());
            result.add(newRow);
        }

        // Closes the last group; this subtotal is added whenever the source was non-empty.
        row = new AppSettings();
        row.setInterval(2);
        row.setCurrency(outSum.toString());
        row.setLanguage(inSum.toString());
        row.setTheme(savingInSum.subtract(savingOutSum).toString());
        row.setUnit(savingInSum.toString());
        row.setBackupPath(savingOutSum.toString());
        result.add(row);

        return result;
    }

    /**
     * Applies theme colours and text-size levels from settings. Level 1 is used for the date
     * label, 3 for most controls and 4 for the bottom totals.
     */
    private void applyStyle() {
        // Color.parseColor throws IllegalArgumentException if the stored colour string cannot be
        // parsed, and that exception would surface from onCreate.
        findViewById(R.id.listTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, tipText);
        AppUtils.applyTawonButtonBackground(this, searchText);
        addFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(settings.getAppColor())));
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        topTitleText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        topTitleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        topMoneyText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        topMoneyText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        allRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        outRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        inRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        savingRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        incomeTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        expenseTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        savingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        balanceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));

        // When the text-size setting is above 2, the four money figures are fixed at 14sp instead
        // of following level 4.
        if (settings.getTextSize() > 2) {
            incomeMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            expenseMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            savingMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            balanceMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            incomeMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
            expenseMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
            savingMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
            balanceMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        }
    }

    /**
     * Sets up the helpers and reads the starting state from the intent, then runs the same query,
     * total and row-building pass as refreshList, creating the adapter that refreshList later
     * refills.
     */
    private void initList() {


        dao = new MoneyDao(database);
        calendar = Calendar.getInstance();
        settings = new IxmeZoPrefs(context);
        summary = new MoneyRepository(context);

        imageLoader = new ImageLoader();
        // Seeded from the persisted setting; the toggle button keeps the field and the setting
        // equal afterwards.
        sortOrder = settings.getListAscDesc();

        if (sortOrder > 0) {
            sortToggleText.setBackgroundResource(R.drawable.arrow_up_mint);
        } else {
            sortToggleText.setBackgroundResource(R.drawable.arrow_down_mint);
        }

        // Missing extras default to the all tab (LIST_FLAG 0), the month period (CAL_FLAG 0) and
        // today's year, month and day.
        Intent receivedIntent = getIntent();
        listType = receivedIntent.getIntExtra("LIST_FLAG", 0);
        periodType = receivedIntent.getIntExtra("CAL_FLAG", 0);
        int year = receivedIntent.getIntExtra("YEAR", calendar.get(Calendar.YEAR));
        int month = receivedIntent.getIntExtra("MONTH", calendar.get(Calendar.MONTH));
        int day = receivedIntent.getIntExtra("DAY", calendar.get(Calendar.DAY_OF_MONTH));

        // Only the date fields are set, so calendar keeps the current time of day.
        calendar.set(year, month, day);

        category = receivedIntent.getStringExtra("CATEGORY");
        if (category == null) category = "";

        memo = receivedIntent.getStringExtra("MEMO");
        if (memo == null) memo = "";

        // Syncs the radio buttons to listType. Saving subtypes 3 to 5 all check savingRadio and
        // tint it with the saving-out colour for 5 or the saving-in colour otherwise.
        if (listType == 0) {
            allRadio.setChecked(true);
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingRadio.setChecked(false);
        } else if (listType == 1) {
            allRadio.setChecked(false);
            outRadio.setChecked(true);
            inRadio.setChecked(false);
            savingRadio.setChecked(false);
        } else if (listType == 2) {
            allRadio.setChecked(false);
            outRadio.setChecked(false);
            inRadio.setChecked(true);
            savingRadio.setChecked(false);
        } else if (listType == 3 || listType == 4 || listType == 5) {
            allRadio.setChecked(false);
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingRadio.setChecked(true);

            if (listType == 5) {
                savingRadio.setTextColor(ContextCompat.getColor(context, R.color.savingOut));
            } else {
                savingRadio.setTextColor(ContextCompat.getColor(context, R.color.savingIn));
            }
        }

        if (category.equals("") && memo.equals("")) {
            searchEventText.setVisibility(View.GONE);
        } else {
            searchEventText.setVisibility(View.VISIBLE);
        }

        // The top balance and saving figures are refetched on every load, independent of period,
        // tab or search.
        BigDecimal balance = summary.getBalance();
        topMoneyText1.setText(AppUtils.formatCurrency(context, balance.toString()));
        BigDecimal saving = summary.getSavingMoney();
        topMoneyText2.setText(AppUtils.formatCurrency(context, saving.toString()));

        ArrayList<AppSettings> list = new ArrayList<AppSettings>();

        // Bounds start as now and are overwritten per period. Calendar.set touches only year,
        // month and day, so both bounds carry the current clock time.
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        String content = "";

        // All-time mode: a single query by category and memo, ignoring listType and the date, with
        // "전체" as the title prefix.
        if (periodType == -1) {
            allTypeView.setVisibility(View.VISIBLE);
            dateTypeView.setVisibility(View.GONE);
            list = dao.queryInOutByCategoryMemo(category, memo, sortOrder);
            content = "전체";
        } else {
            allTypeView.setVisibility(View.GONE);
            dateTypeView.setVisibility(View.VISIBLE);

            // AppUtils.getWeekRange returns six ints: indices 0 to 2 are the start year, month and
            // day, and 3 to 5 the end. Month is in Calendar's zero-based form because it goes into
            // Calendar.set.
            if (periodType == 1) {
                ArrayList<Integer> range = AppUtils.getWeekRange(context, calendar);
                startCal.set(range.get(0), range.get(1), range.get(2));
                endCal.set(range.get(3), range.get(4), range.get(5));
                dateText.setText(AppUtils.formatWeekOfMonth(calendar));
                content = "주";
            } else if (periodType == 2) {
                // Day mode: start and end are both set to calendar's date.
                startCal = Calendar.getInstance();
                startCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                endCal = Calendar.getInstance();
                endCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dateText.setText(AppUtils.formatDate(calendar));
                content = "일";
            } else if (periodType == 3) {
                ArrayList<Integer> range = AppUtils.getMonthBounds(context, calendar);
                startCal = Calendar.getInstance();
                startCal.set(range.get(0), range.get(1), range.get(2));
                endCal = Calendar.getInstance();
                endCal.set(range.get(3), range.get(4), range.get(5));
                dateText.setText(AppUtils.formatYear(calendar));
                content = "연";
            } else {
                // Month mode takes its bounds from the start-day-aware helper. The label shows
                // year and month when settings.getStartDate() is 1, and the explicit start-to-end
                // range otherwise.
                ArrayList<Integer> range = AppUtils.getMonthBoundsFromStartDay(context, calendar);
                startCal = Calendar.getInstance();
                startCal.set(range.get(0), range.get(1), range.get(2));
                endCal = Calendar.getInstance();
                endCal.set(range.get(3), range.get(4), range.get(5));

                if (settings.getStartDate() == 1) {
                    dateText.setText(AppUtils.formatYearMonth(calendar));
                } else {
                    dateText.setText(AppUtils.formatDateRange(startCal, endCal));
                }
                content = "월";
            }

            // listType 0 queries all types in range. Tabs 1 to 5 pass a type code to
            // queryInOutInRange: 1, 0, 22, 2 and 3 respectively.
            if (listType == 0) {
                list = dao.queryInOutByRange(startCal, endCal, category, memo, sortOrder);
            } else if (listType == 1) {
                list = dao.queryInOutInRange(1, startCal, endCal, category, memo, sortOrder);
            } else if (listType == 2) {
                list = dao.queryInOutInRange(0, startCal, endCal, category, memo, sortOrder);
            } else if (listType == 3) {
                list = dao.queryInOutInRange(22, startCal, endCal, category, memo, sortOrder);
            } else if (listType == 4) {
                list = dao.queryInOutInRange(2, startCal, endCal, category, memo, sortOrder);
            } else if (listType == 5) {
                list = dao.queryInOutInRange(3, startCal, endCal, category, memo, sortOrder);
            }
        }


        // The titles combine the period word chosen above with the income, expense, saving and
        // balance labels.
        incomeTitle.setText(content + " 수입");
        expenseTitle.setText(content + " 지출");
        savingTitle.setText(content + " 저축");
        balanceTitle.setText(content + " 잔액");

        // Totals are taken from the query result before buildRowsWithSubtotals adds header and
        // subtotal rows, which that method never gives an amount.
        BigDecimal income = sumByType(0, list);
        BigDecimal expense = sumByType(1, list);
        BigDecimal savingIn = sumByType(2, list);
        BigDecimal savingOut = sumByType(3, list);

        incomeMoney.setText(AppUtils.formatCurrency(context, income.toString()));
        expenseMoney.setText(AppUtils.formatCurrency(context, expense.toString()));
        // Net saving is saving-in minus saving-out, and the balance subtracts it from income minus
        // expense. Example: income 500000, expense 120000, saving-in 100000, saving-out 30000 give
        // a net saving of 70000 and a balance of 310000.
        savingIn = savingIn.subtract(savingOut);
        savingMoney.setText(AppUtils.formatCurrency(context, savingIn.toString()));
        balance = income.subtract(expense);
        balance = balance.subtract(savingIn);
        balanceMoney.setText(AppUtils.formatCurrency(context, balance.toString()));

        // The list is replaced by the padded version, and the adapter is created from it here
        // only; refreshList reuses this adapter.
        list = buildRowsWithSubtotals(list);
        listAdapter = new ItemAdapter(context, R.layout.item_list, list);
        listView.setAdapter(listAdapter);
    }
    /**
     * Repeats initList's display pass with the current field values instead of intent extras, and
     * refills the existing adapter rather than creating one, so initList must have run first.
     */
    private void refreshList() {
        if (listType == 0) {
            allRadio.setChecked(true);
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingRadio.setChecked(false);
        } else if (listType == 1) {
            allRadio.setChecked(false);
            outRadio.setChecked(true);
            inRadio.setChecked(false);
            savingRadio.setChecked(false);
        } else if (listType == 2) {
            allRadio.setChecked(false);
            outRadio.setChecked(false);
            inRadio.setChecked(true);
            savingRadio.setChecked(false);
        } else if (listType == 3 || listType == 4 || listType == 5) {
            allRadio.setChecked(false);
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingRadio.setChecked(true);

            if (listType == 5) {
                savingRadio.setTextColor(ContextCompat.getColor(context, R.color.savingOut));
            } else {
                savingRadio.setTextColor(ContextCompat.getColor(context, R.color.savingIn));
            }
        }

        if (category.equals("") && memo.equals("")) {
            searchEventText.setVisibility(View.GONE);
        } else {
            searchEventText.setVisibility(View.VISIBLE);
        }

        BigDecimal balance = summary.getBalance();
        topMoneyText1.setText(AppUtils.formatCurrency(context, balance.toString()));
        BigDecimal saving = summary.getSavingMoney();
        topMoneyText2.setText(AppUtils.formatCurrency(context, saving.toString()));

        ArrayList<AppSettings> list = new ArrayList<AppSettings>();

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        String content = "";

        if (periodType == -1) {
            allTypeView.setVisibility(View.VISIBLE);
            dateTypeView.setVisibility(View.GONE);
            list = dao.queryInOutByCategoryMemo(category, memo, sortOrder);
            content = "전체";
        } else {
            allTypeView.setVisibility(View.GONE);
            dateTypeView.setVisibility(View.VISIBLE);

            if (periodType == 1) {
                ArrayList<Integer> range = AppUtils.getWeekRange(context, calendar);
                startCal.set(range.get(0), range.get(1), range.get(2));
                endCal.set(range.get(3), range.get(4), range.get(5));
                dateText.setText(AppUtils.formatWeekOfMonth(calendar));
                content = "주";
            } else if (periodType == 2) {
                startCal = Calendar.getInstance();
                startCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                endCal = Calendar.getInstance();
                endCal.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
                dateText.setText(AppUtils.formatDate(calendar));
                content = "일";
            } else if (periodType == 3) {
                ArrayList<Integer> range = AppUtils.getMonthBounds(context, calendar);
                startCal = Calendar.getInstance();
                startCal.set(range.get(0), range.get(1), range.get(2));
                endCal = Calendar.getInstance();
                endCal.set(range.get(3), range.get(4), range.get(5));
                dateText.setText(AppUtils.formatYear(calendar));
                content = "연";
            } else {
                ArrayList<Integer> range = AppUtils.getMonthBoundsFromStartDay(context, calendar);
                startCal = Calendar.getInstance();
                startCal.set(range.get(0), range.get(1), range.get(2));
                endCal = Calendar.getInstance();
                endCal.set(range.get(3), range.get(4), range.get(5));

                if (settings.getStartDate() == 1) {
                    dateText.setText(AppUtils.formatYearMonth(calendar));
                } else {
                    dateText.setText(AppUtils.formatDateRange(startCal, endCal));
                }
                content = "월";
            }

            if (listType == 0) {
                list = dao.queryInOutByRange(startCal, endCal, category, memo, sortOrder);
            } else if (listType == 1) {
                list = dao.queryInOutInRange(1, startCal, endCal, category, memo, sortOrder);
            } else if (listType == 2) {
                list = dao.queryInOutInRange(0, startCal, endCal, category, memo, sortOrder);
            } else if (listType == 3) {
                list = dao.queryInOutInRange(22, startCal, endCal, category, memo, sortOrder);
            } else if (listType == 4) {
                list = dao.queryInOutInRange(2, startCal, endCal, category, memo, sortOrder);
            } else if (listType == 5) {
                list = dao.queryInOutInRange(3, startCal, endCal, category, memo, sortOrder);
            }
        }


        incomeTitle.setText(content + " 수입");
        expenseTitle.setText(content + " 지출");
        savingTitle.setText(content + " 저축");
        balanceTitle.setText(content + " 잔액");

        BigDecimal income = sumByType(0, list);
        BigDecimal expense = sumByType(1, list);
        BigDecimal savingIn = sumByType(2, list);
        BigDecimal savingOut = sumByType(3, list);

        incomeMoney.setText(AppUtils.formatCurrency(context, income.toString()));
        expenseMoney.setText(AppUtils.formatCurrency(context, expense.toString()));
        savingIn = savingIn.subtract(savingOut);
        savingMoney.setText(AppUtils.formatCurrency(context, savingIn.toString()));
        balance = income.subtract(expense);
        balance = balance.subtract(savingIn);
        balanceMoney.setText(AppUtils.formatCurrency(context, balance.toString()));

        // As in initList, the padding with headers and subtotals happens only after the totals
        // have been taken from the raw rows.
        list = buildRowsWithSubtotals(list);

        // Pending thumbnail loads for the previous rows are dropped before those rows are
        // replaced.
        imageLoader.cancelAll();
        // The adapter is invalidated, its contents are replaced through clear and addAll, and the
        // list is then told the data changed, so it rebinds every visible row from the new list.
        listAdapter.notifyDataSetInvalidated();
        listAdapter.clear();
        listAdapter.addAll(list);
        listAdapter.notifyDataSetChanged();
        addFab.show();

    }

    // ===== inner view classes =====

    /**
     * List row view: date header, entry data with photo thumbnail, or subtotal.
     */
    private class ItemHolder extends LinearLayout {
        /**
         * One row view with three sections (date header, entry data with photo area, subtotal)
         * plus a divider line; ItemAdapter shows exactly one section per row kind.
         */
        private View dateView;
        private View dataView;
        private TextView dateText;
        private TextView data1Text;
        private TextView data2Text;
        private TextView total1Text;
        private TextView total2Text;
        private TextView data3Text;
        private View totalView;
        private TextView lineText;
        private View noView;
        private ImageView imageView;
        private ProgressBar progressBar;
        private ImageView noImageView;
        private TextView countText;

        public ItemHolder(Context context) {
            super(context);

            // The row layout is inflated with attachToRoot true, so this LinearLayout becomes its
            // parent and findViewById below searches it.
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_list, this, true);

            dateView = findViewById(R.id.itemListDateView);
            dateText = (TextView)findViewById(R.id.itemListDateTextView);
            noView = findViewById(R.id.itemListNoView);
            imageView = (ImageView)findViewById(R.id.itemListImageView);
            progressBar = (ProgressBar)findViewById(R.id.itemListoProgressBar);
            noImageView = (ImageView)findViewById(R.id.itemListNoImageView);
            countText = (TextView)findViewById(R.id.itemListCountTextView);

            dataView = findViewById(R.id.itemListDataView);
            data1Text = (TextView)findViewById(R.id.itemListData1TextView);
            data2Text = (TextView)findViewById(R.id.itemListData2TextView);
            data3Text = (TextView)findViewById(R.id.itemListData3TextView);

            lineText = (TextView)findViewById(R.id.itemListLineTextView);
            totalView = findViewById(R.id.itemListTotalView);
            total1Text = (TextView)findViewById(R.id.itemListTotal1TextView);
            total2Text = (TextView)findViewById(R.id.itemListTotal2TextView);
        }

        // 날짜영역
        public void setDateVisibility(int visibility) {
            this.dateView.setVisibility(visibility);
        }

        public void setDateText(String text) {
            this.dateText.setText(text);
        }

        public TextView getDateText() {
            return this.dateText;
        }

        public View getNoView() {
            return this.noView;
        }

        public ImageView getImageView() {
            return this.imageView;
        }

        public ProgressBar getProgressBar() {
            return this.progressBar;
        }

        public TextView getCountText() {
            return this.countText;
        }

        // 가계부영역
        public void setDataVisibility(int visibility) {
            this.dataView.setVisibility(visibility);
        }

        public void setData1Text(String text) {
            this.data1Text.setText(text);
        }

        public void setData2Text(String text) {
            this.data2Text.setText(text);
        }

        public void setData3Text(String text) {
            this.data3Text.setText(text);
        }

        public TextView getData1Text() {
            return this.data1Text;
        }

        public TextView getData2Text() {
            return this.data2Text;
        }

        public TextView getData3Text() {
            return this.data3Text;
        }

        public void setData3Color(int color) {
            this.data3Text.setTextColor(color);
        }

        // 집계영역
        public void setTotalVisibility(int visibility) {
            this.totalView.setVisibility(visibility);
        }

        public void setTotal1Text(String text) {
            this.total1Text.setText(text);
        }

        public void setTotal2Text(String text) {
            this.total2Text.setText(text);
        }

        public TextView getTotal1Text() {
            return this.total1Text;
        }

        public TextView getTotal2Text() {
            return this.total2Text;
        }

        // 라인테두리
        public void setLineVisibility(int visibility) {
            this.lineText.setVisibility(visibility);
        }
    }

    /**
     * Adapter for the list rows: interval 1 is a date header, 2 a subtotal, 0 an entry.
     */
    private class ItemAdapter extends ArrayAdapter<AppSettings> {

        /**
         * The layout id is passed on to ArrayAdapter, but getView builds ItemHolder rows itself.
         */
        public ItemAdapter(Context context, int resource, List<AppSettings> objects) {
            super(context, resource, objects);
        }

        /**
         * Builds or reuses an ItemHolder, resets text sizes and the photo area, then shows the
         * section that matches getInterval: 1 for a header, 2 for a subtotal, anything else for an
         * entry.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder view = null;

            // The cast on reuse holds because every view this adapter returns is an ItemHolder.
            if (convertView == null) {
                view = new ItemHolder(getContext());
            } else {
                view = (ItemHolder)convertView;
            }

            // Sizes are reapplied on each bind, so recycled rows follow the current text-size
            // level.
            view.getDateText().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getData1Text().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getData2Text().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getData3Text().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getTotal1Text().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getTotal2Text().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

            final AppSettings row = getItem(position);

            // ------------------------------------------------------------------
            // Photo thumbnail section
            // ------------------------------------------------------------------
            View noView = view.getNoView();
            ImageView imageView = view.getImageView();
            ProgressBar progressBar = view.getProgressBar();
            TextView countText = view.getCountText();

            // Photos are looked up by getStartDay on each bind, for header and subtotal rows as
            // well as entries.
            ArrayList<Item> photos = dao.listListPhotosByLink(row.getStartDay());

            // Picks the first photo with a non-empty label and a getCount above -1. When none
            // qualifies, it falls back to the first photo if that has a label; otherwise the photo
            // area is hidden.
            if (photos.size() > 0) {
                boolean fallbackToFirst = true;

                for (int i = 0; i < photos.size(); i++) {
                    Item item = photos.get(i);

                    if (item != null && item.getLabel() != null && !item.getLabel().equals("")) {
                        if (item.getCount() > -1) {
                            // The tag is 1 while a thumbnail is loaded and 0 when there is none.
                            // It is set on every path because recycled rows keep their old tag.
                            imageView.setTag(1);
                            imageLoader.load(context, item.getLabel(), imageView, progressBar, true, 7);

                            // The count shows the number of linked photos, including any without a
                            // label, and only when there are two or more.
                            if (photos.size() > 1) {
                                countText.setText("(" + photos.size() + ")");
                            } else {
                                countText.setText("");
                            }

                            noView.setVisibility(View.VISIBLE);
                            fallbackToFirst = false;
                            break;
                        }
                    }
                }

                if (fallbackToFirst) {
                    Item item = photos.get(0);

                    if (item != null && item.getLabel() != null && !item.getLabel().equals("")) {
                        imageView.setTag(1);
                        imageLoader.load(context, item.getLabel(), imageView, progressBar, true, 7);

                        if (photos.size() > 1) {
                            countText.setText("(" + photos.size() + ")");
                        } else {
                            countText.setText("");
                        }

                        noView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setTag(0);
                        noView.setVisibility(View.GONE);
                    }
                }
            } else {
                imageView.setTag(0);
                noView.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind so that it opens the photo screen for this
            // row's ID rather than for the row the view showed before. Request code 0 means a
            // RESULT_OK reply from the photo screen refreshes the list.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, PhotoTabActivity.class);
                    intent.putExtra("ID", row.getStartDay());
                    startActivityForResult(intent, 0);
                    // Passing 0 for both animations switches off the activity transition.
                    overridePendingTransition(0, 0);
                }
            });

            // Case 1: day header row
            if (row.getInterval() == 1) {
                view.setDateVisibility(View.VISIBLE);
                view.setDataVisibility(View.GONE);
                view.setTotalVisibility(View.GONE);
                view.setLineVisibility(View.GONE);

                Calendar temp = Calendar.getInstance();
                temp.set(row.getStartMonth(), row.getStartYear(), row.getHour());
                String text = AppUtils.formatDateWithWeekday(temp);
                view.setDateText(text);
                return view;
            }

            // Case 2: subtotal row
            if (row.getInterval() == 2) {
                view.setDateVisibility(View.GONE);
                view.setDataVisibility(View.GONE);
                view.setTotalVisibility(View.VISIBLE);
                view.setLineVisibility(View.VISIBLE);

                if (listType == 0) {
                    // In the all tab, the balance is in minus out minus net saving. Example:
                    // language 1000, currency 300 and theme 200 (saving-in 250 minus saving-out
                    // 50) show 500.
                    BigDecimal total = new BigDecimal(row.getLanguage());
                    total = total.subtract(new BigDecimal(row.getCurrency()));
                    total = total.subtract(new BigDecimal(row.getTheme()));
                    view.setTotal1Text("잔액");
                    view.setTotal2Text(AppUtils.formatCurrency(context, total.toString()));
                } else if (listType == 1) {
                    view.setTotal1Text("지출합계");
                    view.setTotal2Text(AppUtils.formatCurrency(context, row.getCurrency()));
                } else if (listType == 2) {
                    view.setTotal1Text("수입합계");
                    view.setTotal2Text(AppUtils.formatCurrency(context, row.getLanguage()));
                } else if (listType == 3) {
                    view.setTotal1Text("저축합계");
                    view.setTotal2Text(AppUtils.formatCurrency(context, row.getTheme()));
                } else if (listType == 4) {
                    view.setTotal1Text("저축합계");
                    view.setTotal2Text(AppUtils.formatCurrency(context, row.getUnit()));
                } else if (listType == 5) {
                    view.setTotal1Text("저축합계");
                    view.setTotal2Text(AppUtils.formatCurrency(context, row.getBackupPath()));
                }

                return view;
            }

            // Case 3: entry row
            view.setDateVisibility(View.GONE);
            view.setDataVisibility(View.VISIBLE);
            view.setTotalVisibility(View.GONE);
            view.setLineVisibility(View.GONE);
            view.setData1Text(row.getEmail());
            view.setData2Text(row.getPhone());

            if (row.getWeekStart() == 0) {
                view.setData3Color(ContextCompat.getColor(context, R.color.in));
            } else if (row.getWeekStart() == 2) {
                view.setData3Color(ContextCompat.getColor(context, R.color.savingIn));
            } else if (row.getWeekStart() == 3) {
                view.setData3Color(ContextCompat.getColor(context, R.color.savingOut));
            } else {
                view.setData3Color(ContextCompat.getColor(context, R.color.out));
            }

            view.setData3Text(AppUtils.formatCurrency(context, row.getOwnerName()));

            return view;
        }
    }

    /**
     * Content of the saving popup. Its three entries close the popup and switch listType to total
     * saving (3), saving-in (4) or saving-out (5) before reloading. savingPopup is assigned only
     * after this view is built, so the handlers check it for null before dismissing.
     */
    private class SavingPopupView extends LinearLayout {
        private TextView allText;
        private TextView inText;
        private TextView outText;

        public SavingPopupView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.popup_saving, this, true);

            allText = (TextView)findViewById(R.id.popupSavingAllTextView);
            inText = (TextView)findViewById(R.id.popupSavingInTextView);
            outText = (TextView)findViewById(R.id.popupSavingOutTextView);

            AppUtils.applyWonButtonBackground(context, allText);
            AppUtils.applyWonButtonBackground(context, inText);
            AppUtils.applyWonButtonBackground(context, outText);

            allText.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    if (savingPopup != null && savingPopup.isShowing()) {
                        savingPopup.dismiss();
                    }

                    // refreshList then checks savingRadio and tints it for the chosen subtype.
                    listType = 3;
                    refreshList();
                }
            });

            inText.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    if (savingPopup != null && savingPopup.isShowing()) {
                        savingPopup.dismiss();
                    }

                    listType = 4;
                    refreshList();
                }
            });

            outText.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    if (savingPopup != null && savingPopup.isShowing()) {
                        savingPopup.dismiss();
                    }

                    listType = 5;
                    refreshList();
                }
            });
        }
    }
}
