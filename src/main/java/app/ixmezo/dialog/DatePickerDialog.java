/*
 * Shows a month grid of 42 day cells in a translucent dialog and reports the tapped day to an
 * OnDateSelectedListener. The caller passes a starting date through setSelectedDate before the
 * dialog is created. onCreate then binds the layout views, builds the grid in setupViews and draws
 * the month with updateCalendar. The calendar field holds the month on screen and is moved by the
 * previous and next buttons. The three selected fields stay fixed and only decide which cell is
 * highlighted, and a tap on a day reports year, zero-based month and day, then dismisses.
 */
package app.ixmezo.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The dialog is the single click listener for the buttons, the content view and every day cell,
 * and onClick tells them apart by view id.
 */
public class DatePickerDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener {
    /**
     * This is called directly when a day is tapped, so it has to be set before the dialog takes
     * input.
     */
    private OnDateSelectedListener listener;
    /**
     * The month on screen; only its YEAR and MONTH are read for drawing, and it stays null until
     * setupViews runs in onCreate.
     */
    private Calendar calendar;

    private View contentView;
    private View prevButton;
    private View nextButton;
    private TextView titleText;
    private ViewGroup dayRow1;
    private ViewGroup dayRow2;
    private ViewGroup dayRow3;
    private ViewGroup dayRow4;
    private ViewGroup dayRow5;
    private ViewGroup dayRow6;
    private TextView weekdayLabel1;
    private TextView weekdayLabel2;
    private TextView weekdayLabel3;
    private TextView weekdayLabel4;
    private TextView weekdayLabel5;
    private TextView weekdayLabel6;
    private TextView weekdayLabel7;

    /**
     * Holds cells in row order, seven per row, 42 in all. Index i sits in row i / 7 and column i %
     * 7, which matches DAY_OF_WEEK minus one in updateCalendar.
     */
    private ArrayList<DateCell> cells;

    /**
     * These are zero-based in the Calendar.MONTH sense, written by setSelectedDate and read back
     * from calendar in setupViews.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public DatePickerDialog(Context context) {
        // The platform theme gives a window with no title bar and a translucent background.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_date);

        contentView = findViewById(R.id.dialogDateContentView);
        prevButton = findViewById(R.id.dialogDatePreView);
        nextButton = findViewById(R.id.dialogDateNextView);
        titleText = (TextView) findViewById(R.id.dialogDateTextView);
        dayRow1 = (ViewGroup) findViewById(R.id.dialogDate1View);
        dayRow2 = (ViewGroup) findViewById(R.id.dialogDate2View);
        dayRow3 = (ViewGroup) findViewById(R.id.dialogDate3View);
        dayRow4 = (ViewGroup) findViewById(R.id.dialogDate4View);
        dayRow5 = (ViewGroup) findViewById(R.id.dialogDate5View);
        dayRow6 = (ViewGroup) findViewById(R.id.dialogDate6View);

        weekdayLabel1 = (TextView) findViewById(R.id.dialogDateTextView1);
        weekdayLabel2 = (TextView) findViewById(R.id.dialogDateTextView2);
        weekdayLabel3 = (TextView) findViewById(R.id.dialogDateTextView3);
        weekdayLabel4 = (TextView) findViewById(R.id.dialogDateTextView4);
        weekdayLabel5 = (TextView) findViewById(R.id.dialogDateTextView5);
        weekdayLabel6 = (TextView) findViewById(R.id.dialogDateTextView6);
        weekdayLabel7 = (TextView) findViewById(R.id.dialogDateTextView7);

        // Each of these three clicks goes to onClick below.
        contentView.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // setupViews reads the selected fields, so setSelectedDate only has an effect if it was
        // called before this runs, that is, before the dialog is first shown.
        setupViews();
        applyTextSizes();
    }

    // One week row: first column drawn in red, last column in blue, with dividers in between.
    private void addCellRow(ViewGroup parent) {
        // Each call appends exactly seven cells to cells and 13 views to the row (seven cells and
        // six dividers), which keeps cells in the order updateCalendar indexes.
        DateCell holiday = new DateCell(getContext());
        holiday.setTv1Color(ContextCompat.getColor(getContext(), R.color.red));
        cells.add(holiday);
        parent.addView(holiday);
        parent.addView(createDivider());
        DateCell c2 = new DateCell(getContext());
        cells.add(c2);
        parent.addView(c2);
        parent.addView(createDivider());
        DateCell c3 = new DateCell(getContext());
        cells.add(c3);
        parent.addView(c3);
        parent.addView(createDivider());
        DateCell c4 = new DateCell(getContext());
        cells.add(c4);
        parent.addView(c4);
        parent.addView(createDivider());
        DateCell c5 = new DateCell(getContext());
        cells.add(c5);
        parent.addView(c5);
        parent.addView(createDivider());
        DateCell c6 = new DateCell(getContext());
        cells.add(c6);
        parent.addView(c6);
        parent.addView(createDivider());
        DateCell saturday = new DateCell(getContext());
        saturday.setTv1Color(ContextCompat.getColor(getContext(), R.color.blue));
        cells.add(saturday);
        parent.addView(saturday);
    }

    /**
     * A new view is made for each divider because one view can have only one parent.
     */
    private TextView createDivider() {
        TextView divider = new TextView(getContext());
        // The divider is 1dp wide. A height of MATCH_PARENT spans the full row height.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dpToPx(getContext(), 1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray));
        return divider;
    }

    /**
     * Width 0 with weight 1 lets the seven cells split equally whatever row width the six dividers
     * leave. Tags and click listeners from updateCalendar go on the cell itself, while the Tv1
     * methods reach the inflated day TextView.
     */
    public class DateCell extends LinearLayout {
        private TextView dayText;

        public DateCell(Context context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
            );
            // attachToRoot is true, so the inflated views become children of this cell.
            inflater.inflate(R.layout.item_dialog_cal, this, true);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            setLayoutParams(params);

            dayText = (TextView) findViewById(R.id.itemDialogCalTextView);
            dayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        }

        public TextView getTv1() {
            return dayText;
        }

        public void setTv1(String text) {
            dayText.setText(text);
        }

        public void setTv1Background(int resId) {
            dayText.setBackgroundResource(resId);
        }

        public void setTv1Color(int color) {
            dayText.setTextColor(color);
        }

        public void setTv1Tag(int tag) {
            dayText.setTag(tag);
        }
    }

    /**
     * Redraws the grid for the year and month in calendar; runs once from setupViews and again
     * after each month step in onClick.
     */
    private void updateCalendar() {
        int firstDay;
        int i;

        // Reset every cell; a tag of -1 marks a cell without a day.
        for (i = 0; i < cells.size(); i++) {
            DateCell cell = cells.get(i);
            cell.setBackgroundColor(Color.TRANSPARENT);
            cell.setTag(-1);
            cell.setTv1("");
            // Resource 0 clears the highlight that applyWonButtonBackground may have put on a
            // previously shown selected day.
            cell.setTv1Background(0);
        }

        // A separate instance is used so that calendar keeps its own day. Only the year and month
        // are copied, and the day is forced to 1 to find which weekday the month starts on.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, 1);

        titleText.setText(AppUtils.formatYearMonth(calendar));

        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so firstDay - 1 is the column of day 1
        // in the first row.
        firstDay = cal.get(Calendar.DAY_OF_WEEK);
        int day = 1;
        // If the month starts on a Wednesday (4) and has 31 days, indices 3 through 33 get days 1
        // through 31. The furthest case, a 31-day month starting on a Saturday, ends at index 36,
        // inside the 42 cells.
        for (i = firstDay - 1; i < cal.getActualMaximum(Calendar.DAY_OF_MONTH) + firstDay - 1; i++) {
            DateCell cell = cells.get(i);
            cell.setTag(day);
            cell.setTv1(day + "");
            // Only cells that hold a day get the selector and the listener. Cells that are reset
            // later keep the listener and are skipped in onClick by their -1 tag.
            cell.setBackgroundResource(R.drawable.selector_nemo);
            cell.setOnClickListener(this);

            // The highlight depends on the shown year and month, so paging away drops it and
            // paging back restores it.
            if (day == selectedDay && (calendar.get(Calendar.YEAR) == selectedYear) && (calendar.get(Calendar.MONTH) == selectedMonth)) {
                AppUtils.applyWonButtonBackground(getContext(), cell.getTv1());
            }
            day++;
        }
    }

    private void applyTextSizes() {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        weekdayLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        weekdayLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        weekdayLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        weekdayLabel4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        weekdayLabel5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        weekdayLabel6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        weekdayLabel7.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
    }

    private void setupViews() {
        cells = new ArrayList<>();
        addCellRow(dayRow1);
        addCellRow(dayRow2);
        addCellRow(dayRow3);
        addCellRow(dayRow4);
        addCellRow(dayRow5);
        addCellRow(dayRow6);

        calendar = Calendar.getInstance();
        // set() keeps the current time of day. The calendar is lenient, so out-of-range values
        // roll over: month 1 with day 31 in a non-leap year becomes March 3. Reading the fields
        // back keeps the selection equal to what calendar holds.
        calendar.set(selectedYear, selectedMonth, selectedDay);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        updateCalendar();
    }

    public void setOnDateSelectedListener(DatePickerDialog.OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Only copies the fields; setupViews reads them once during onCreate.
     */
    public void setSelectedDate(Calendar calendar) {
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public interface OnDateSelectedListener {
        /**
         * month is zero-based as in Calendar.MONTH, so 0 is January.
         */
        void onDateSelected(int year, int month, int day);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialogDatePreView) {
            // add() carries across years: one month back from January gives December of the year
            // before.
            calendar.add(Calendar.MONTH, -1);
        } else if (view.getId() == R.id.dialogDateNextView) {
            calendar.add(Calendar.MONTH, 1);
        } else if (view.getId() == R.id.dialogDateContentView) {
            dismiss();
            return;
        } else {
            // Cells outside the shown month keep their listener but carry -1.
            if ((int) view.getTag() == -1) {
                return;
            }

            // The cell's tag is its day number, and the cast unboxes the Integer set in
            // updateCalendar.
            listener.onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), (int) view.getTag());
            dismiss();
            return;
        }

        // Reached only after a previous or next step, to show the new month.
        updateCalendar();
    }
}
