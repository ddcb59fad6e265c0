/*
 * Shows the recurring entries of one kind (expense, income or saving) in a list, with the total
 * they add up to over the current period, and lets the user pick the daily time at which they are
 * entered. onCreate binds the views and wires the listeners, then runs initData, which loads the
 * list and the time label, and then applyTheme. Each switch of kind sets selectedType and calls
 * loadList. loadList ticks the matching radio button, queries MoneyDao, builds a new AutoAdapter
 * and recomputes the total through calculateTotal. The insert and update screens are both started
 * with request code 0, and a RESULT_OK from either one reloads the list and is passed back to this
 * activity's caller.
 */
package hs.app.ixmezo.auto;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import app.ixmezo.dialog.TimePickerDialog;
import hs.app.ixmezo.model.Transaction;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AutoActivity extends MainActivity2 {

    /**
     * Holds the colours, text sizes and the auto-entry hour and minute. It is created in initData,
     * so it is null until onCreate reaches that call.
     */
    private IxmeZoPrefs settings;
    private MoneyDao autoDao;
    /**
     * The kind on screen: 1 expense, 0 income, 2 saving, as loadList reads it. It is also sent as
     * the TYPE extra when a new entry is added.
     */
    private int selectedType;

    private View backView;
    private TextView titleTextView;
    private TextView tipTextView;
    private TextView timeTextView;
    private View outView;
    private RadioButton outRadioButton;
    private View inView;
    private RadioButton inRadioButton;
    private View savingView;
    private RadioButton savingRadioButton;
    private TextView typeTitleTextView;
    private TextView totalTextView;
    private ListView listView;
    private FloatingActionButton insertFab;
    private TextView headerTextView;

    /**
     * Sums what each entry adds over the period from AppUtils.getMonthBoundsFromStartDay. The
     * amount is read from getMemo as a decimal string, so a non-numeric memo makes new BigDecimal
     * throw NumberFormatException. An empty list gives zero.
     */
    private BigDecimal calculateTotal(ArrayList<Transaction> objects) {
        BigDecimal total = BigDecimal.ZERO;

        Calendar now = Calendar.getInstance();
        // The six values are start year, month and day, then end year, month and day. They go
        // straight into Calendar.set, so the months are Calendar's zero-based months.
        ArrayList<Integer> startAndEnd = AppUtils.getMonthBoundsFromStartDay(context, now);

        Calendar startCal = Calendar.getInstance();
        startCal.set(startAndEnd.get(0), startAndEnd.get(1), startAndEnd.get(2), 0, 0, 0);

        Calendar endCal = Calendar.getInstance();
        endCal.set(startAndEnd.get(3), startAndEnd.get(4), startAndEnd.get(5), 0, 0, 0);

        long start = startCal.getTimeInMillis();
        long end = endCal.getTimeInMillis();

        // 86400*1000 is 86,400,000 ms, one day, which fits in an int. The division keeps one
        // decimal rounded down and intValue drops it, so a span of exactly 30 days yields maxCount
        // 30.
        BigDecimal days = new BigDecimal((end - start)).divide(new BigDecimal(86400*1000), 1, BigDecimal.ROUND_DOWN);
        int maxCount = days.intValue();

        for(int i=0; i<objects.size(); i++) {
            Transaction transaction = objects.get(i);

            // 0 = every day, above 99 = weekday * 100, otherwise a day of the month
            if(transaction.getCategoryId()==0) {
                // Example: bounds from the 1st to the 31st of a month give maxCount 30, so a daily
                // entry of 1000 is added 31 times, for 31000.
                for(int ii=0; ii<maxCount+1; ii++) {
                    total = total.add(new BigDecimal(transaction.getMemo()));
                }
            }
            else if(transaction.getCategoryId() > 99) {
                // Weekday codes run from 100 for Sunday to 700 for Saturday, as the adapter labels
                // them. Dividing by 100 gives 1 to 7, which matches Calendar.DAY_OF_WEEK, where
                // SUNDAY is 1.
                int dayOfWeek = transaction.getCategoryId()/100;
                Calendar now1 = Calendar.getInstance();

                // The bounds are fetched again from a fresh Calendar so that the scan starts on
                // the period's first day.
                ArrayList<Integer> startAndEnd1 = AppUtils.getMonthBoundsFromStartDay(context, now1);

                Calendar startCal1 = Calendar.getInstance();
                startCal1.set(startAndEnd1.get(0), startAndEnd1.get(1), startAndEnd1.get(2), 0, 0, 0);

                // execCal is the same object as startCal1, not a copy. Advancing it also moves
                // startCal1, which is not read again.
                Calendar execCal = startCal1;

                // maxCount+1 days from the start are checked, so both the start and the end day
                // count, as for daily entries.
                for(int ii=0; ii<maxCount+1; ii++) {
                    int dayofweek = execCal.get(Calendar.DAY_OF_WEEK);
                    if(dayofweek==dayOfWeek) {
                        total = total.add(new BigDecimal(transaction.getMemo()));
                    }
                    execCal.add(Calendar.DATE, 1);
                }
            }
            else {
                // Any other code is a single day of the month. It is counted once per period,
                // without checking that day against the bounds.
                total = total.add(new BigDecimal(transaction.getMemo()));
            }
        }

        return total;
    }

    /**
     * Applies theme colours and text-size levels from settings. It needs settings and the bound
     * views, so onCreate calls it after initData.
     */
    private void applyTheme() {
        View titleView = findViewById(R.id.autoTitleView);
        titleView.setBackgroundColor(Color.parseColor(settings.getTopColor()));
        View tipView = findViewById(R.id.autoTipTextView);
        AppUtils.applyTawonButtonBackground(AutoActivity.this, tipView);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(settings.getAppColor()));
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(AppUtils.dpToPx(context, 1.0F));
        insertFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(settings.getAppColor())));

        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        typeTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        totalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        outRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        inRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        savingRadioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * This must run after the views are bound, because loadList and refreshTimeText write to them.
     * The screen starts on the expense list.
     */
    private void initData() {
        autoDao = new MoneyDao(database);
        settings = new IxmeZoPrefs(context);
        selectedType = 1;

        loadList();
        refreshTimeText();
    }

    /**
     * If selectedType matches none of the three values, the list stays empty and the total shows
     * zero. A new adapter is built on each call instead of the old one being updated.
     */
    private void loadList() {
        ArrayList<Transaction> objects = new ArrayList<Transaction>();

        // 1 = expense, 0 = income, 2 = saving
        if(selectedType==1) {
            outRadioButton.setChecked(true);
            inRadioButton.setChecked(false);
            savingRadioButton.setChecked(false);
            typeTitleTextView.setText("지출 반복 합계");

            objects = autoDao.listAutosByType(1);
        }
        else  if(selectedType==0) {
            outRadioButton.setChecked(false);
            inRadioButton.setChecked(true);
            savingRadioButton.setChecked(false);
            typeTitleTextView.setText("수입 반복 합계");

            objects = autoDao.listAutosByType(0);
        }
        else if(selectedType==2) {
            outRadioButton.setChecked(false);
            inRadioButton.setChecked(false);
            savingRadioButton.setChecked(true);
            typeTitleTextView.setText("저축 반복 합계");

            objects = autoDao.listAutosByType(2);
        }

        AutoAdapter adapter = new AutoAdapter(context, R.layout.item_pocket, objects);
        listView.setAdapter(adapter);
        BigDecimal total = calculateTotal(objects);
        totalTextView.setText(AppUtils.formatCurrency(context, total.toString()));
    }

    /**
     * Today's date is kept and only the hour and minute are replaced before formatting.
     */
    private void refreshTimeText() {
        int hour = settings.getAutoHour();
        int minute = settings.getAutoMinute();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        timeTextView.setText(AppUtils.formatTimeAmPm(calendar));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is shared by the insert and update screens, so a result from either one
        // reloads the list. setResult forwards RESULT_OK to whatever started this screen.
        if(resultCode==RESULT_OK) {
            if(requestCode==0) {
                loadList();

                setResult(resultCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto);

        // Views are bound first because initData, called at the end, fills them.
        backView = findViewById(R.id.autoBackView);
        titleTextView = (TextView)findViewById(R.id.autoTitleTextView);
        tipTextView = (TextView)findViewById(R.id.autoTipTextView);
        timeTextView = (TextView)findViewById(R.id.autoTimeTextView);
        outView = findViewById(R.id.autoOutView);
        outRadioButton = (RadioButton)findViewById(R.id.autoOutRadioButton);
        inView = findViewById(R.id.autoInView);
        inRadioButton = (RadioButton)findViewById(R.id.autoInRadioButton);
        savingView = findViewById(R.id.autoSavingView);
        savingRadioButton = (RadioButton)findViewById(R.id.autoSavingRadioButton);
        typeTitleTextView = (TextView)findViewById(R.id.autoTypeTitleTextView);
        totalTextView = (TextView)findViewById(R.id.autoTotalTextView);
        listView = (ListView)findViewById(R.id.autoListView);
        insertFab = (FloatingActionButton)findViewById(R.id.autoFab);
        headerTextView = (TextView)findViewById(R.id.autoTextview1);

        backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        tipTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 22);
                startActivity(intent);
            }
        });
        timeTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TimePickerDialog dialog = new TimePickerDialog(context);
                dialog.setInitialTime(settings.getAutoHour(), settings.getAutoMinute());
                dialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        // The time is saved before refreshTimeText, which reads it back from
                        // settings. It is also saved before the alarm is scheduled again for
                        // today.
                        settings.setAutoHour(hourOfDay);
                        settings.setAutoMinute(minute);

                        refreshTimeText();

                        AppUtils.showToast(context, "반복 입력시간이 변경되었습니다.");

                        AutoAlarmScheduler alarmScheduler = new AutoAlarmScheduler();
                        alarmScheduler.scheduleToday(context);
                    }
                });
                dialog.show();
            }
        });
        outView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedType = 1;

                loadList();
            }
        });
        inView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedType = 0;

                loadList();
            }
        });
        savingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedType = 2;

                loadList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Transaction transaction = (Transaction) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, AutoUpdateActivity.class);
                // The row's getType value is sent under the ID extra. Request code 0 makes a
                // RESULT_OK from the update screen reload the list.
                intent.putExtra("ID", transaction.getType());

                startActivityForResult(intent, 0);
            }
        });
        insertFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AutoInsertActivity.class);
                intent.putExtra("TYPE", selectedType);

                startActivityForResult(intent, 0);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            // The button hides while the list is dragged or flinging and shows again once
            // scrolling goes idle.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if( scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING ) {
                    insertFab.hide();
                } else {
                    insertFab.show();
                }
            }
        });

        // This order is required. applyTheme reads settings, which initData creates.
        initData();
        applyTheme();
    }

    /**
     * Renders each entry as name, schedule and amount. getDate supplies the name text, and
     * getCategoryId supplies the schedule label.
     */
    private class AutoAdapter extends ArrayAdapter<Transaction> {
        public AutoAdapter(Context context, int resource, List<Transaction> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder itemView;

            if(convertView==null) {
                itemView = new ItemViewHolder(getContext());
            }
            else {
                // Every row this adapter hands out is an ItemViewHolder, so a recycled convertView
                // can be cast back to it.
                itemView = (ItemViewHolder)convertView;
            }

            Transaction object = getItem(position);
            TextView nameTextView = itemView.getNameTextView();
            TextView dayTextView = itemView.getDayTextView();
            TextView priceTextView = itemView.getAmountTextView();

            nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
            dayTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
            priceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

            nameTextView.setText(object.getDate());
            String dayText = "";
            // A code above 99 that is not one of 100 to 700 gets only its amount set and returns
            // early, without setting the day label.
            if(object.getCategoryId()>99) {
                if(object.getCategoryId()==100) {
                    dayText = "일요일";
                }
                else if(object.getCategoryId()==200) {
                    dayText = "월요일";
                }
                else if(object.getCategoryId()==300) {
                    dayText = "화요일";
                }
                else if(object.getCategoryId()==400) {
                    dayText = "수요일";
                }
                else if(object.getCategoryId()==500) {
                    dayText = "목요일";
                }
                else if(object.getCategoryId()==600) {
                    dayText = "금요일";
                }
                else if(object.getCategoryId()==700) {
                    dayText = "토요일";
                }
                else {
                    priceTextView.setText(AppUtils.formatCurrency(context, object.getMemo()));
                    return itemView;
                }
            }
            else {
                if(object.getCategoryId()==0) {
                    dayText = "매일";
                }
                else {
                    // Day-of-month codes show as the number followed by the day suffix, so 15
                    // becomes "15일".
                    dayText = object.getCategoryId() + "일";
                }
            }

            dayTextView.setText(dayText);
            priceTextView.setText(AppUtils.formatCurrency(context, object.getMemo()));

            return itemView;
        }
    }

    /**
     * A row view that inflates item_pocket into itself and keeps its three text views, so getView
     * reuses these references instead of looking them up on each bind.
     */
    private class ItemViewHolder extends LinearLayout {

        private TextView nameTextView;
        private TextView dayTextView;
        private TextView amountTextView;

        public ItemViewHolder(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot set to true, the layout's views become children of this
            // LinearLayout.
            inflater.inflate(R.layout.item_pocket, this, true);
            nameTextView = (TextView) findViewById(R.id.itemPocket1TextView);
            dayTextView = (TextView) findViewById(R.id.itemPocket2TextView);
            amountTextView = (TextView) findViewById(R.id.itemPocket3TextView);

        }

        public TextView getNameTextView() {
            return nameTextView;
        }
        public TextView getDayTextView() {
            return dayTextView;
        }
        public TextView getAmountTextView() {
            return amountTextView;
        }
    }
}
