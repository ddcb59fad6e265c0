/*
 * Shows a translucent dialog whose twelve buttons each hold a year, twelve years per page, and
 * reports the year the user taps. setInitialDate stores a year and month, onCreate finds the views
 * and wires handlers, and initView builds fCalendar from the stored values before filling the
 * buttons through updateMonthViews. The arrows shift fCalendar by twelve years and refill the
 * page. A button tap passes its tagged year, plus fCalendar's month and day, to the
 * OnMonthSetListener and closes the dialog. Tapping the root view closes it without reporting.
 */
package app.ixmezo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class MonthPickerDialog2 extends androidx.appcompat.app.AppCompatDialog {

    /**
     * Root of the layout; a tap on it dismisses the dialog without calling the listener.
     */
    private View fContentView;
    private View fPreView;
    private View fNextView;
    private TextView fTitleTextView;

    private TextView fMonth1TextView;
    private TextView fMonth2TextView;
    private TextView fMonth3TextView;
    private TextView fMonth4TextView;
    private TextView fMonth5TextView;
    private TextView fMonth6TextView;
    private TextView fMonth7TextView;
    private TextView fMonth8TextView;
    private TextView fMonth9TextView;
    private TextView fMonth10TextView;
    private TextView fMonth11TextView;
    private TextView fMonth12TextView;

    /**
     * Copied by setInitialDate and read only by initView during onCreate, so setInitialDate must
     * be called before the dialog is first shown; otherwise all three stay 0.
     */
    private int fInitialYear;
    private int fInitialMonth;
    private int fInitialDay;

    /**
     * Centre of the visible page; the arrows move its year by twelve, while its month and day pass
     * unchanged to the listener.
     */
    private Calendar fCalendar;
    /**
     * Holds the buttons in order 1 to 12, so updateMonthViews gives index i the year Y-6+i, where
     * Y is fCalendar's year.
     */
    private ArrayList<TextView> fMonthTextViews;

    /**
     * aYear is the tapped button's tag, a full year. aMonth is fCalendar's 0-based Calendar month.
     * aDay is fCalendar's day, which setInitialDate fixes at 1 and whole-year shifts keep at 1.
     */
    public interface OnMonthSetListener {
        void onMonthSet(int aYear, int aMonth, int aDay);
    }

    private OnMonthSetListener onMonthSetListener;

    public MonthPickerDialog2(Context aContext) {
        super(aContext, android.R.style.Theme_Translucent_NoTitleBar);
    }

    private void setClickListeners() {
        
        fContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                dismiss();
            }
        });

        fPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // Steps back one full page: centre Y becomes Y-12, so the buttons then show Y-18
                // through Y-7. updateMonthViews then replaces this title with its range text.
                fCalendar.add(Calendar.YEAR, -12);

                fTitleTextView.setText(AppUtils.formatYear(fCalendar));

                updateMonthViews();
            }
        });

        fNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // Steps forward one full page: centre Y becomes Y+12, and the buttons then show
                // Y+6 through Y+17.
                fCalendar.add(Calendar.YEAR, 12);

                fTitleTextView.setText(AppUtils.formatYear(fCalendar));

                updateMonthViews();
            }
        });

        fMonth1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView)
            {
                // Unboxes the Integer year stored by updateMonthViews; the listener must be set
                // before any button is tapped. All twelve handlers behave the same way and close
                // the dialog after one pick.
                onMonthSetListener.onMonthSet((Integer) aView.getTag(), fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth2TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                onMonthSetListener.onMonthSet((Integer) aView.getTag(),fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth3TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView)
            {
                onMonthSetListener.onMonthSet((Integer) aView.getTag(), fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth4TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                onMonthSetListener.onMonthSet((Integer) aView.getTag(), fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));
                dismiss();
            }
        });

        fMonth5TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                onMonthSetListener.onMonthSet((Integer) aView.getTag(),fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth6TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView)
            {
                onMonthSetListener.onMonthSet((Integer) aView.getTag(), fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth7TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                onMonthSetListener.onMonthSet((Integer) aView.getTag(),fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth8TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView)
            {
                onMonthSetListener.onMonthSet((Integer) aView.getTag(), fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth9TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                onMonthSetListener.onMonthSet((Integer) aView.getTag(),fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth10TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView)
            {
                onMonthSetListener.onMonthSet((Integer) aView.getTag(), fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth11TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                onMonthSetListener.onMonthSet((Integer) aView.getTag(),fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });

        fMonth12TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView)
            {
                onMonthSetListener.onMonthSet((Integer) aView.getTag(), fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

                dismiss();
            }
        });
    }

    // Fills the twelve buttons with the years from six before the current one onward
    private void updateMonthViews() {

        // The title is built from fCalendar itself, the centre year, not from the first button's
        // year.
        fTitleTextView.setText(AppUtils.formatYearRange(fCalendar));

        // A fresh Calendar lets the loop step through the years without moving fCalendar, which
        // must stay at the centre for the arrows and the reported month and day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(fCalendar.get(Calendar.YEAR), fCalendar.get(Calendar.MONTH), fCalendar.get(Calendar.DAY_OF_MONTH));

        // Example: with fCalendar in year Y, the first button gets Y-6 and the last gets Y+5, so
        // the centre year lands on the seventh button.
        calendar.add(Calendar.YEAR, -6);

        for (int i = 0 ; i < 12 ; i++) {

            TextView textView = fMonthTextViews.get(i);
            textView.setText(AppUtils.formatYear(calendar));
            // The click handlers read this tag back as the reported year, so text and tag are
            // taken from the same calendar step.
            textView.setTag(calendar.get(Calendar.YEAR));

            calendar.add(Calendar.YEAR, 1);
        }
    }

    private void applyTextSizes() {

        // Text sizes come from AppUtils levels: 6 for the title and 2 for each year button.
        fTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));

        fMonth1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth4TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth5TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth6TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth7TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth8TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth9TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth10TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth11TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        fMonth12TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
    }

    private void initView() {

        // Built only here, so fCalendar reflects whatever setInitialDate stored before onCreate.
        fCalendar = Calendar.getInstance();
        fCalendar.set(fInitialYear, fInitialMonth, fInitialDay);

        fMonthTextViews = new ArrayList<TextView>();
        fMonthTextViews.add(fMonth1TextView);
        fMonthTextViews.add(fMonth2TextView);
        fMonthTextViews.add(fMonth3TextView);
        fMonthTextViews.add(fMonth4TextView);
        fMonthTextViews.add(fMonth5TextView);
        fMonthTextViews.add(fMonth6TextView);
        fMonthTextViews.add(fMonth7TextView);
        fMonthTextViews.add(fMonth8TextView);
        fMonthTextViews.add(fMonth9TextView);
        fMonthTextViews.add(fMonth10TextView);
        fMonthTextViews.add(fMonth11TextView);
        fMonthTextViews.add(fMonth12TextView);

        // First fill of the page; it needs both fCalendar and the list built above.
        updateMonthViews();
    }

    public void setOnMonthSelectedListener(OnMonthSetListener aOnMonthSetListener) {
        this.onMonthSetListener = aOnMonthSetListener;
    }

    /**
     * Only the year and month of startCalendar are copied. The day is forced to 1, so after this
     * call the listener always receives 1 as the day.
     */
    public void setInitialDate(Calendar startCalendar) {

        fInitialYear = startCalendar.get(Calendar.YEAR);
        fInitialMonth = startCalendar.get(Calendar.MONTH);
        fInitialDay = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.dialog_month);

        fContentView = findViewById(R.id.dialogMonthContentView);
        fPreView = findViewById(R.id.dialogMonthPreView);
        fNextView = findViewById(R.id.dialogMonthNextView);
        fTitleTextView = (TextView) findViewById(R.id.dialogMonthTextView);

        fMonth1TextView = (TextView) findViewById(R.id.dialogMonth1TextView);
        fMonth2TextView = (TextView) findViewById(R.id.dialogMonth2TextView);
        fMonth3TextView = (TextView) findViewById(R.id.dialogMonth3TextView);
        fMonth4TextView = (TextView) findViewById(R.id.dialogMonth4TextView);
        fMonth5TextView = (TextView) findViewById(R.id.dialogMonth5TextView);
        fMonth6TextView = (TextView) findViewById(R.id.dialogMonth6TextView);
        fMonth7TextView = (TextView) findViewById(R.id.dialogMonth7TextView);
        fMonth8TextView = (TextView) findViewById(R.id.dialogMonth8TextView);
        fMonth9TextView = (TextView) findViewById(R.id.dialogMonth9TextView);
        fMonth10TextView = (TextView) findViewById(R.id.dialogMonth10TextView);
        fMonth11TextView = (TextView) findViewById(R.id.dialogMonth11TextView);
        fMonth12TextView = (TextView) findViewById(R.id.dialogMonth12TextView);

        // Handlers and initView both use the views found above, so these calls must come after the
        // lookups. initView fills the buttons and title before the sizes are applied.
        setClickListeners();

        initView();

        applyTextSizes();
    }
}
