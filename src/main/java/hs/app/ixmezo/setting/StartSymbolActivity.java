/*
 * Loads the stored start day, start weekday, money symbol and symbol position from IxmeZoPrefs
 * into views and fields, lets the user change them, and writes all four back on Save. onCreate
 * first binds views and listeners, then calls initData and then applyTheme, which needs the
 * settings object that initData creates. The two list dialogs change only the startDay and
 * startWeekday fields. The symbol text and the radio state are read straight from the views at
 * save time. Two private adapters fill the dialogs with SymbolItemView rows inflated from
 * item_one.
 */
package hs.app.ixmezo.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import app.ixmezo.dialog.HsDialog;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the period start (day of month and weekday) and for the money symbol and its
 * position. Choices stay in fields until Save writes them to IxmeZoPrefs.
 */
public class StartSymbolActivity extends MainActivity2 {
    private View backView;
    private TextView titleView;
    private TextView tipView;
    private TextView monthView;
    private TextView weekdayView;
    private EditText symbolEditText;
    private View firstOptionView;
    private RadioButton firstRadio;
    private View secondOptionView;
    private RadioButton secondRadio;
    private TextView saveView;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;

    /**
     * Created in initData, so it is null until initData has run; applyTheme and the Save listener
     * both depend on that order.
     */
    private IxmeZoPrefs settings;
    /**
     * Day of month, 1 to 31 when set from the dialog; it is seeded from the stored value so Save
     * keeps it if the user picks nothing.
     */
    private int startDay;
    /**
     * Weekday index with Sunday as 0 through Saturday as 6, the same order as weekdayNames.
     */
    private int startWeekday;
    private ArrayList<Integer> dayList;
    /**
     * Sunday first, so each name's position in this list equals the index stored for it.
     */
    private ArrayList<String> weekdayNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startsymbol);

        backView = findViewById(R.id.startSymbolBackView);
        titleView = (TextView)findViewById(R.id.startSymbolTitleTextView);
        tipView = (TextView)findViewById(R.id.startSymbolTipTextView);
        monthView = (TextView)findViewById(R.id.startSymbolMonthTextView);
        weekdayView = (TextView)findViewById(R.id.startSymbolWeekdayTextView);
        symbolEditText = (EditText)findViewById(R.id.startSymbolEditText);
        firstOptionView = findViewById(R.id.startSymbolView1);
        firstRadio = (RadioButton)findViewById(R.id.startSymbolRadioButton1);
        secondOptionView = findViewById(R.id.startSymbolView2);
        secondRadio = (RadioButton)findViewById(R.id.startSymbolRadioButton2);
        saveView = (TextView)findViewById(R.id.startSymbolSaveTextView);
        label1 = (TextView)findViewById(R.id.startSymbolTextView1);
        label2 = (TextView)findViewById(R.id.startSymbolTextView2);
        label3 = (TextView)findViewById(R.id.startSymbolTextView3);
        label4 = (TextView)findViewById(R.id.startSymbolTextView4);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the tip screen, with a fixed TIP_CODE extra chosen for this settings page.
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 25);
                startActivity(intent);
            }
        });

        monthView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("시작일");
                // The close button's listener is empty; state changes only happen in the item
                // listener below.
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        // do nothing
                    }
                });
                dialog.setAdapter(new DayOfMonthAdapter(context, R.layout.item_one, dayList), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        // Items come from dayList, so the cast holds. Picking 25 sets startDay to
                        // 25 and shows "25일", but nothing is stored until Save.
                        Integer day = (Integer)item;
                        startDay = day;
                        monthView.setText(startDay + "일");
                    }
                });
                dialog.show();
            }
        });

        weekdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("시작일");
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        // do nothing
                    }
                });
                dialog.setAdapter(new WeekdayAdapter(context, R.layout.item_one, weekdayNames), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        String name = (String)item;
                        // Maps the chosen name back to its index, e.g. "수요일" becomes 3, matching
                        // the order used by showWeekday.
                        if(name.equals("일요일"))
                            startWeekday = 0;
                        else if(name.equals("월요일"))
                            startWeekday = 1;
                        else if(name.equals("화요일"))
                            startWeekday = 2;
                        else if(name.equals("수요일"))
                            startWeekday = 3;
                        else if(name.equals("목요일"))
                            startWeekday = 4;
                        else if(name.equals("금요일"))
                            startWeekday = 5;
                        else if(name.equals("토요일"))
                            startWeekday = 6;
                        else {
                            // A name outside the seven leaves startWeekday unchanged but still
                            // shows the name. With an adapter built from weekdayNames, every item
                            // matches one of the branches above.
                            weekdayView.setText(name);
                            return;
                        }
                        weekdayView.setText(name);
                    }
                });
                dialog.show();
            }
        });

        firstOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two rows are kept mutually exclusive by hand: each click checks one radio
                // and clears the other.
                firstRadio.setChecked(true);
                secondRadio.setChecked(false);
            }
        });

        secondOptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                firstRadio.setChecked(false);
                secondRadio.setChecked(true);
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes all four values at once, including ones the user did not touch.
                settings.setStartDate(startDay);
                settings.setStartWeekday(startWeekday);
                // The symbol is stored exactly as typed, with no trimming or length check.
                settings.setMoneySymbol(symbolEditText.getText().toString());
                // 0 marks the first option and 1 the second, which matches showSymbolSettings
                // treating any value above 0 as the second option.
                if (firstRadio.isChecked())
                    settings.setSymbolLocation(0);
                else
                    settings.setSymbolLocation(1);

                AppUtils.showToast(context, "저장에 성공하였습니다.");

                // RESULT_OK tells the caller that settings changed. The back view finishes without
                // a result, so the caller gets RESULT_CANCELED instead.
                setResult(RESULT_OK);
                finish();
            }
        });

        // initData must come before applyTheme, because applyTheme reads the top color from
        // settings.
        initData();
        applyTheme();
    }

    private void applyTheme() {
        // Color.parseColor throws IllegalArgumentException if the stored color string cannot be
        // parsed.
        findViewById(R.id.startSymbolTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.startSymbolSaveTextView));
        // Sizes are in sp. The title uses level 1, the tip level 3, and every other text view
        // level 2.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        weekdayView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        symbolEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        firstRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        secondRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        label1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        label2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        label3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        label4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        saveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    private void initData()	{
        settings = new IxmeZoPrefs(context);
        dayList = new ArrayList<Integer>();
        // Adds 1 through 31 inclusive; every month gets the same 31 choices.
        for (int i = 1; i < 32; i++)
            dayList.add(i);

        weekdayNames = new ArrayList<String>();
        weekdayNames.add("일요일");
        weekdayNames.add("월요일");
        weekdayNames.add("화요일");
        weekdayNames.add("수요일");
        weekdayNames.add("목요일");
        weekdayNames.add("금요일");
        weekdayNames.add("토요일");

        // Besides filling the views, these calls copy the stored values into startDay and
        // startWeekday, which Save writes back.
        showStartDay();
        showWeekday();
        showSymbolSettings();
    }

    private void showSymbolSettings()	{
        symbolEditText.setText(settings.getMoneySymbol());
        // Any positive stored value selects the second option; zero or a negative value selects
        // the first.
        if (settings.getSymbolLocation() > 0) {
            firstRadio.setChecked(false);
            secondRadio.setChecked(true);
        } else {
            firstRadio.setChecked(true);
            secondRadio.setChecked(false);
        }
    }

    private void showStartDay() {
        monthView.setText(settings.getStartDate() + "일");
        startDay = settings.getStartDate();
    }

    private void showWeekday() {
        // Stored values 0 to 6 set the matching name. Any other value leaves the label as the
        // layout set it, but is still copied into startWeekday, so a Save without a new pick
        // writes it back unchanged.
        if (settings.getStartWeekday() == 0)
            weekdayView.setText("일요일");
        else if (settings.getStartWeekday() == 1)
            weekdayView.setText("월요일");
        else if (settings.getStartWeekday() == 2)
            weekdayView.setText("화요일");
        else if (settings.getStartWeekday() == 3)
            weekdayView.setText("수요일");
        else if (settings.getStartWeekday() == 4)
            weekdayView.setText("목요일");
        else if (settings.getStartWeekday() == 5)
            weekdayView.setText("금요일");
        else if (settings.getStartWeekday() == 6)
            weekdayView.setText("토요일");
        else {
            startWeekday = settings.getStartWeekday();
            return;
        }
        startWeekday = settings.getStartWeekday();
    }

    /**
     * Ignores the resource id it is given and builds its own SymbolItemView rows. It reuses
     * convertView by casting it, which works because this list only gets back rows that this
     * adapter created.
     */
    private class DayOfMonthAdapter extends ArrayAdapter<Integer> {
        public DayOfMonthAdapter(Context context, int resource, List<Integer> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SymbolItemView itemView;
            if (convertView == null) {
                itemView = new SymbolItemView(getContext());
            } else {
                itemView = (SymbolItemView)convertView;
            }
            Integer day = getItem(position);
            // The text is the bare number, e.g. 7 shows as "7", without the "일" suffix used on
            // monthView.
            itemView.getTextView().setText(day + "");
            return itemView;
        }
    }

    /**
     * Same row-building and recycling pattern as DayOfMonthAdapter, showing weekday names as they
     * are.
     */
    private class WeekdayAdapter extends ArrayAdapter<String> {
        public WeekdayAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SymbolItemView itemView;
            if (convertView == null) {
                itemView = new SymbolItemView(getContext());
            } else {
                itemView = (SymbolItemView)convertView;
            }
            String name = getItem(position);
            itemView.getTextView().setText(name);
            return itemView;
        }
    }

    /**
     * Inflates item_one with attachToRoot set to true, so the layout's content becomes children of
     * this LinearLayout; the label lookup works only after that inflation.
     */
    private class SymbolItemView extends LinearLayout {
        private TextView label;

        public SymbolItemView(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_one, this, true);
            label = (TextView) findViewById(R.id.itemOneTextView);
        }

        public TextView getTextView() {
            return label;
        }

    }
}
