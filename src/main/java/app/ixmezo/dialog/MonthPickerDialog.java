/*
 * Shows twelve month labels under a year title in a translucent dialog and reports the tapped
 * month to an OnMonthSelectedListener. setSelectedDate stores the starting year and month with the
 * day fixed at 1. onCreate binds the views, wires a click handler to each one, builds calendar
 * from those fields in initCalendar and sizes the text. The previous and next buttons move
 * calendar by one year and refresh only the title. A month label reports the calendar year, its
 * own fixed zero-based month and the calendar day, then dismisses; tapping the content view
 * dismisses with no report.
 */
package app.ixmezo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;

import java.util.Calendar;

public class MonthPickerDialog extends androidx.appcompat.app.AppCompatDialog {
    /**
     * Holds the year shown in the title. The month handlers read only its YEAR and DAY_OF_MONTH,
     * and it is null until initCalendar runs.
     */
    private Calendar calendar;
    /**
     * Each month handler calls this directly, so it has to be set before a month is tapped.
     */
    private OnMonthSelectedListener listener;

    private View contentView;
    private View prevButton;
    private View nextButton;
    private TextView titleText;
    private TextView monthLabel1;
    private TextView monthLabel2;
    private TextView monthLabel3;
    private TextView monthLabel4;
    private TextView monthLabel5;
    private TextView monthLabel6;
    private TextView monthLabel7;
    private TextView monthLabel8;
    private TextView monthLabel9;
    private TextView monthLabel10;
    private TextView monthLabel11;
    private TextView monthLabel12;

    /**
     * Copied into calendar once, in initCalendar during onCreate.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public MonthPickerDialog(Context context) {
        // The platform theme gives a window with no title bar and a translucent background.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_month);

        contentView = findViewById(R.id.dialogMonthContentView);
        prevButton = findViewById(R.id.dialogMonthPreView);
        nextButton = findViewById(R.id.dialogMonthNextView);
        titleText = (TextView) findViewById(R.id.dialogMonthTextView);
        monthLabel1 = (TextView) findViewById(R.id.dialogMonth1TextView);
        monthLabel2 = (TextView) findViewById(R.id.dialogMonth2TextView);
        monthLabel3 = (TextView) findViewById(R.id.dialogMonth3TextView);
        monthLabel4 = (TextView) findViewById(R.id.dialogMonth4TextView);
        monthLabel5 = (TextView) findViewById(R.id.dialogMonth5TextView);
        monthLabel6 = (TextView) findViewById(R.id.dialogMonth6TextView);
        monthLabel7 = (TextView) findViewById(R.id.dialogMonth7TextView);
        monthLabel8 = (TextView) findViewById(R.id.dialogMonth8TextView);
        monthLabel9 = (TextView) findViewById(R.id.dialogMonth9TextView);
        monthLabel10 = (TextView) findViewById(R.id.dialogMonth10TextView);
        monthLabel11 = (TextView) findViewById(R.id.dialogMonth11TextView);
        monthLabel12 = (TextView) findViewById(R.id.dialogMonth12TextView);

        // The handlers read calendar only when clicked, so wiring them before initCalendar is
        // fine, since onCreate finishes before any input arrives.
        setupClickListeners();
        initCalendar();
        applyTextSizes();
    }

    private void setupClickListeners() {
        // A tap on the content view closes the dialog without calling the listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MonthPickerDialog.this.dismiss();
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving by a year from day 1 keeps both the month and the day. Only the title
                // changes, because the month labels are fixed text bound to fixed month numbers.
                calendar.add(Calendar.YEAR, -1);
                titleText.setText(AppUtils.formatYear(calendar));
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.add(Calendar.YEAR, 1);
                titleText.setText(AppUtils.formatYear(calendar));
            }
        });

        // Label N reports month N - 1 in the zero-based Calendar.MONTH sense. The month stored in
        // calendar is not read here.
        monthLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The day argument comes from calendar. After setSelectedDate it is 1, and year
                // steps never change it.
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 0, calendar.get(Calendar.DAY_OF_MONTH));
                // Dismissal comes after the callback, so the listener runs while the dialog is
                // still showing.
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 1, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 2, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 3, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fifth label reports 4, which is May.
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 4, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 5, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 6, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 7, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 8, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 9, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        monthLabel11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 10, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });

        // The last label reports 11, which is December.
        monthLabel12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onMonthSelected(calendar.get(Calendar.YEAR), 11, calendar.get(Calendar.DAY_OF_MONTH));
                MonthPickerDialog.this.dismiss();
            }
        });
    }

    /**
     * Uses level 6 for the title and level 2 for the labels in SP units, the same levels
     * DatePickerDialog uses.
     */
    private void applyTextSizes() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        monthLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel7.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel8.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel9.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel10.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel11.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        monthLabel12.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
    }

    /**
     * Builds calendar from the stored fields and shows its year. Because it runs inside onCreate,
     * setSelectedDate has to be called before the dialog is first shown.
     */
    private void initCalendar() {
        calendar = Calendar.getInstance();
        // set() keeps the current time of day. With setSelectedDate called, this is the first of a
        // real month, so no lenient rollover happens.
        calendar.set(selectedYear, selectedMonth, selectedDay);
        titleText.setText(AppUtils.formatYear(calendar));
    }

    public void setOnMonthSelectedListener(MonthPickerDialog.OnMonthSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Fixing the day at 1 means every listener call reports day 1, and year steps cannot push the
     * date into another month.
     */
    public void setSelectedDate(Calendar calendar) {
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = 1;
    }

    public interface OnMonthSelectedListener {
        /**
         * month is zero-based, from 0 to 11, and day is the day of month held in calendar.
         */
        void onMonthSelected(int year, int month, int day);
    }
}
