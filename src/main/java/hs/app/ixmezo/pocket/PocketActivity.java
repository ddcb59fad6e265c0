/*
 * Lists recurring pocket-money entries and shows their total over the current month or week,
 * following a sum mode stored in preferences. Each entry's ordinal picks its schedule. 0 means
 * every day. A value above 99 means a weekday, found by dividing it by 100 and comparing with
 * Calendar.DAY_OF_WEEK. Any other value is a day of the month. onCreate binds the views and
 * listeners, then initData creates the DAO and preferences and loadList fills the list, total and
 * time text, and applyTheme styles the screen last. The insert and update screens use request code
 * 0, and an OK result from either reloads the list and passes OK to this screen's caller.
 */
package hs.app.ixmezo.pocket;

import android.app.Activity;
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

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.ixmezo.dialog.TimePickerDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.model.Reminder;
import hs.app.ixmezo.tip.TipActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PocketActivity extends MainActivity2 {
    private MoneyDao dataAccess; // SQLite 접근 객체
    private IxmeZoPrefs preferences; // Shared Preference 객체
    private View backView; // 이전 뷰
    private TextView titleView; // 제목 Text
    private TextView tipView;  // 팁 뷰
    private TextView timeView; // 시간 뷰
    private View monthView; // 월별적용
    private RadioButton monthRadio;
    private View weekdayView; // 주별적용
    private RadioButton weekdayRadio;
    private TextView totalView; // 용돈 총액 뷰
    private ListView listView; // 용돈 List 뷰
    private FloatingActionButton addButton; // 용돈 추가 버튼
    private TextView labelView1;
    private TextView labelView2;

    /**
     * 용돈 설정 모드 선택
     *
     * @param flag 집계방법
     */
    private void selectMode(int flag) {
        // A flag other than 0 or 1 leaves the radios and the preference as they are. The total is
        // still recomputed, using whatever flag is already stored.
        BigDecimal result;

        if (flag == 0) {
            monthRadio.setChecked(true);
            weekdayRadio.setChecked(false);
            // The flag is saved before summing because sumPocketMoney reads the mode from
            // preferences, not from this parameter.
            preferences.setPocketSumFlag(0);
        } else if (flag == 1) {
            monthRadio.setChecked(false);
            weekdayRadio.setChecked(true);
            preferences.setPocketSumFlag(1);
        }
        result = sumPocketMoney();
        // The BigDecimal is handed to formatCurrency as its plain string form.
        totalView.setText(AppUtils.formatCurrency(context, result.toString()));
    }

    /**
     * 설정된 모드에 따라 용돈액 합계를 구한다.
     *
     * @return 결과값
     */
    private BigDecimal sumPocketMoney() {
        // If the stored flag is neither 0 nor 1, neither branch runs and the total is zero. Each
        // getNote value must parse as a BigDecimal, or the constructor throws
        // NumberFormatException.
        ArrayList<Reminder> list;
        BigDecimal result;
        int differDay, weekday;
        long startReturn, endReturn, differTime;
        Calendar calendarStart, calendarEnd, calendar2;

        list = dataAccess.listPockets();
        result = BigDecimal.ZERO;
        calendar2 = Calendar.getInstance();

        // 집계모드가 월별이면
        if (preferences.getPocketSumFlag() == 0) {
            // The six values are read as start year, month and day, then end year, month and day,
            // as the two Calendar.set calls use them.
            ArrayList<Integer> range = AppUtils.getMonthBoundsFromStartDay(context, calendar2);
            calendarStart = Calendar.getInstance();
            // Both bounds are set to midnight, so their difference is a count of whole days.
            calendarStart.set(range.get(0), range.get(1), range.get(2), 0, 0, 0);
            calendarEnd = Calendar.getInstance();
            calendarEnd.set(range.get(3), range.get(4), range.get(5), 0, 0, 0);

            startReturn = calendarStart.getTimeInMillis();
            endReturn = calendarEnd.getTimeInMillis();
            differTime = endReturn - startReturn;
            // Example: bounds on the 1st and the 30th of a month are 29 days apart. differDay is
            // 29, and the daily loops below run 30 times, counting both bound days.
            differDay = new BigDecimal(differTime).divide(new BigDecimal(24 * 60 * 60 * 1000), 1, BigDecimal.ROUND_DOWN).intValue();

            for (int i = 0; i < list.size(); i++) {
                Reminder pocket = list.get(i);

                // A daily entry is added once for each day in the period.
                if (pocket.getOrdinal() == 0) {
                    for (int j = 0; j < differDay + 1; j++) {
                        result = result.add(new BigDecimal(pocket.getNote()));
                    }
                } else if (pocket.getOrdinal() > 99) {
                    // Example: ordinal 300 gives 3, which is Calendar.TUESDAY. 100 is Sunday and
                    // 700 is Saturday.
                    weekday = pocket.getOrdinal() / 100;
                    // The walk restarts from the period start for every weekday pocket and steps
                    // one day at a time through both bound days, as the daily count does.
                    calendar2 = Calendar.getInstance();
                    ArrayList<Integer> range2 = AppUtils.getMonthBoundsFromStartDay(context, calendar2);
                    calendar2 = Calendar.getInstance();
                    calendar2.set(range2.get(0), range2.get(1), range2.get(2), 0, 0, 0);

                    for (int j = 0; j < differDay + 1; j++) {
                        if (calendar2.get(Calendar.DAY_OF_WEEK) == weekday) {
                            result = result.add(new BigDecimal(pocket.getNote()));
                        }

                        calendar2.add(Calendar.DATE, 1);
                    }
                } else {
                    // A day-of-month entry is added once per monthly period. Its day is not
                    // checked against the bounds.
                    result = result.add(new BigDecimal(pocket.getNote()));
                }
            }
        } else if (preferences.getPocketSumFlag() == 1) {
            // getWeekRange is read with the same six-value layout as the monthly bounds.
            ArrayList<Integer> range = AppUtils.getWeekRange(context, calendar2);
            calendarStart = Calendar.getInstance();
            calendarStart.set(range.get(0), range.get(1), range.get(2), 0, 0, 0);
            calendarEnd = Calendar.getInstance();
            calendarEnd.set(range.get(3), range.get(4), range.get(5), 0, 0, 0);
            startReturn = calendarStart.getTimeInMillis();
            endReturn = calendarEnd.getTimeInMillis();
            differTime = endReturn - startReturn;
            // Example: if the end is six days after the start, differDay is 6 and a daily entry is
            // added 7 times.
            differDay = new BigDecimal(differTime).divide(new BigDecimal(24 * 60 * 60 * 1000), 1, BigDecimal.ROUND_DOWN).intValue();

            // Example of the day-of-month test below: for a week from the 29th to the 4th, 29 > 4,
            // so ordinals 29 to 31 and 1 to 4 count. For a week from the 10th to the 16th, only 10
            // to 16 count.
            for (int i = 0; i < list.size(); i++) {
                Reminder pocket = list.get(i);

                if (pocket.getOrdinal() == 0) {
                    for (int j = 0; j < differDay + 1; j++) {
                        result = result.add(new BigDecimal(pocket.getNote()));
                    }
                } else if (pocket.getOrdinal() > 99) {
                    // A weekday entry falls exactly once in any week, so it is added once.
                    result = result.add(new BigDecimal(pocket.getNote()));
                } else if (range.get(2) <= range.get(5)
                        ? pocket.getOrdinal() >= range.get(2) && pocket.getOrdinal() <= range.get(5)
                        : pocket.getOrdinal() >= range.get(2) || pocket.getOrdinal() <= range.get(5)) {
                    // A week that runs into the next month holds the days from its start day on
                    // and those up to its end day.
                    result = result.add(new BigDecimal(pocket.getNote()));
                }
            }
        }

        return result;
    }

    /**
     * 화면 설정
     */
    private void applyTheme() {
        // The title bar takes the top colour. The list divider and the add button's tint take the
        // app colour.
        View mainView;

        mainView = findViewById(R.id.pocketTitleView);
        mainView.setBackgroundColor(Color.parseColor(preferences.getTopColor()));

        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.pocketTipTextView));

        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor(preferences.getAppColor())); // 구분선 색상 생성
        listView.setDivider(colorDrawable); // 구분선 설정
        // setDividerHeight expects pixels, so 1dp is converted for the screen density.
        listView.setDividerHeight(AppUtils.dpToPx(context, 1.0F)); // 구분선 높이 적용
        addButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(preferences.getAppColor())));

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        labelView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        monthRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        weekdayRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        totalView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * 클래스 활용 객체 생성
     */
    private void initData() {
        // Both objects must exist before loadList, which reads the pocket list and the sum flag.
        dataAccess = new MoneyDao(database);
        preferences = new IxmeZoPrefs(context);

        loadList();
    }

    /**
     * 데이터를 로딩한다.
     */
    private void loadList() {
        ArrayList<Reminder> list;
        PocketAdapter adapter;

        list = dataAccess.listPockets();
        // The layout id is given to ArrayAdapter, but getView builds each row as an ItemView
        // itself.
        adapter = new PocketAdapter(context, R.layout.item_pocket, list);

        listView.setAdapter(adapter);
        // Reapplying the stored flag re-saves the same value, checks the matching radio and
        // recomputes the total from the freshly loaded rows.
        selectMode(preferences.getPocketSumFlag());
        showTime();
    }

    /**
     * 용돈처리 시간을 보여준다.
     */
    private void showTime() {
        Calendar calendar;

        calendar = Calendar.getInstance();
        // Only the hour and minute come from preferences. The rest of the current time is ignored
        // by the AM/PM time format.
        calendar.set(Calendar.HOUR_OF_DAY, preferences.getPocketHour());
        calendar.set(Calendar.MINUTE, preferences.getPocketMinute());
        timeView.setText(AppUtils.formatTimeAmPm(calendar));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != RESULT_OK) return;
        if (requestCode == 0) {
            // Reloading rebuilds the adapter from the database and recomputes the total, so
            // inserts, updates and deletes all show up.
            loadList();
            setResult(resultCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pocket);
        backView = findViewById(R.id.pocketBackView);
        titleView = findViewById(R.id.pocketTitleTextView);
        tipView = findViewById(R.id.pocketTipTextView);
        timeView = findViewById(R.id.pocketTimeTextView);
        monthView = findViewById(R.id.pocketMonthView);
        monthRadio = findViewById(R.id.pocketMonthRadioButton);
        weekdayView = findViewById(R.id.pocketWeekdayView);
        weekdayRadio = findViewById(R.id.pocketWeekdayRadioButton);
        totalView = findViewById(R.id.pocketTotalTextView);
        listView = findViewById(R.id.pocketListView);
        addButton = findViewById(R.id.pocketFab);
        labelView1 = findViewById(R.id.pocketTextView1);
        labelView2 = findViewById(R.id.pocketTextView2);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 11);
                startActivity(intent);
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog pickerDialog = new TimePickerDialog(context);
                pickerDialog.setInitialTime(preferences.getPocketHour(), preferences.getPocketMinute());
                pickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // The new time is saved and shown before the next alarm is scheduled.
                        preferences.setPocketHour(hour);
                        preferences.setPocketMinute(minute);
                        showTime();
                        AppUtils.showToast(context, "용돈 입력시간이 변경되었습니다.");
                        new PocketAlarmScheduler().scheduleNextAlarm(context);
                    }
                });
                pickerDialog.show();
            }
        });

        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToast(context, "용돈합계가 월별로 설정 되었습니다.");
                // Marks the result OK so the caller learns that the sum mode changed, even with no
                // entry edited.
                setResult(Activity.RESULT_OK);
                selectMode(0);
            }
        });

        weekdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showToast(context, "용돈합계가 주별로 설정 되었습니다.");
                setResult(Activity.RESULT_OK);
                // Mode 1 sums over the current week instead of the month.
                selectMode(1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry's id travels under "ID". The update screen returns through request
                // code 0 like the insert screen.
                Reminder pocket = (Reminder) parent.getItemAtPosition(position);
                Intent intent = new Intent(context, PocketUpdateActivity.class);
                intent.putExtra("ID", pocket.getId());
                startActivityForResult(intent, 0);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PocketInsertActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 사용자가 화면을 누르거나 터치가 움직이는 경우 플로팅 버튼 숨김
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING) {
                    // The button is shown again once the list is idle.
                    addButton.hide();
                } else {
                    // 스크롤이 멈춘 경우 -> FAB을 보여줌
                    addButton.show();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // initData must come first because it creates dataAccess and preferences.
        // Both the list loading and applyTheme read them.
        initData();
        applyTheme();
    }

    /**
     * 용돈 데이터 전용 Array Adapter
     */
    private class PocketAdapter extends ArrayAdapter<Reminder> {
        public PocketAdapter(Context context, int resource, List<Reminder> objects) {
            super(context, resource, objects);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            Reminder pocket;
            ItemView itemView;
            TextView titleView, dayView, amountView;

            // 최초 생성되는 뷰인 경우
            if (convertView == null) {
                // 뷰 객체 생성 후 레이아웃을 inflation
                itemView = new ItemView(getContext());
            } else {
                itemView = (ItemView) convertView;
            }

            pocket = getItem(position);
            titleView = itemView.getTitleView();
            dayView = itemView.getDayView();
            amountView = itemView.getAmountView();

            // Text sizes are set on every bind, so a recycled row also picks up the current size
            // level.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
            dayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
            amountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

            titleView.setText(pocket.getTitle());

            String dayName = "";
            // Only the exact codes 100 to 700 get a weekday name, from Sunday to Saturday,
            // matching Calendar.DAY_OF_WEEK times 100.
            if (pocket.getOrdinal() > 99) {
                if (pocket.getOrdinal() == 100) {
                    dayName = "일요일";
                } else if (pocket.getOrdinal() == 200) {
                    dayName = "월요일";
                } else if (pocket.getOrdinal() == 300) {
                    dayName = "화요일";
                } else if (pocket.getOrdinal() == 400) {
                    dayName = "수요일";
                } else if (pocket.getOrdinal() == 500) {
                    dayName = "목요일";
                } else if (pocket.getOrdinal() == 600) {
                    dayName = "금요일";
                } else if (pocket.getOrdinal() == 700) {
                    dayName = "토요일";
                } else {
                    // 알 수 없는 요일 값이면 요일 표시는 그대로 둔다
                    amountView.setText(AppUtils.formatCurrency(context, pocket.getNote()));
                    // The early return still sets the amount, so the row shows its money even
                    // without a day label.
                    return itemView;
                }

                dayView.setText(dayName);
            } else {
                String dayNo = "";
                // Example: ordinal 0 shows "매일" and ordinal 15 shows "15일".
                if (pocket.getOrdinal() == 0) dayNo = "매일";
                else dayNo = pocket.getOrdinal() + "일";

                dayView.setText(dayNo);
            }

            amountView.setText(AppUtils.formatCurrency(context, pocket.getNote()));

            return itemView;
        }
    }

    /**
     * 용돈 데이터를 보여주기 위한 Item View
     */
    private class ItemView extends LinearLayout {
        private TextView titleView;
        private TextView dayView;
        private TextView amountView;

        public ItemView(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout is inflated into this LinearLayout itself, so the three text views
            // can be found and kept for reuse.
            inflater.inflate(R.layout.item_pocket, this, true);

            titleView = findViewById(R.id.itemPocket1TextView);
            dayView = findViewById(R.id.itemPocket2TextView);
            amountView = findViewById(R.id.itemPocket3TextView);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getDayView() {
            return dayView;
        }

        public TextView getAmountView() {
            return amountView;
        }
    }
}
