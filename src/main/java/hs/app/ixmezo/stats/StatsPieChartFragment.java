/*
 * Shows a pie chart of category totals for one of four kinds of money movement over a chosen
 * period, with the current balance and saving total above it. onCreateView binds the views,
 * creates the query helpers and draws once. Each of the four selector rows stores its index in the
 * static StatsTabActivity.pieInOutButton, re-checks the radio buttons and redraws. updateChart
 * reads that index together with periodCalendar and memo, all shared through StatsTabActivity, and
 * picks the date range from the stored period type. It then queries per-category sums and turns
 * them into percentage slices, while the list link opens StatsListActivity with the same
 * selection.
 */
package hs.app.ixmezo.stats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.model.Card;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

/**
 * The selection and period live in static fields of StatsTabActivity rather than in this fragment,
 * so every instance reads and writes the same values.
 */
public class StatsPieChartFragment extends Fragment {
    /**
     * Twenty slice colors as #rrggbb strings, read by index in updateChart; Color.parseColor needs
     * each entry to stay in that form.
     */
    private String[] chartColors = {"#e1e3e3", "#cfb099", "#ea3556", "#ec8e56", "#d9818b",
            "#f4a9aa", "#74c9d2", "#b3d240", "#f8e183", "#b0afd7", "#9ac1d2", "#0ea9be",
            "#1e4b83", "#7ac6af", "#914f4f", "#5e3e61", "#c13d54", "#f3d1d0", "#3c5043",
            "#c7d2be"};

    private TextView titleText1;
    private TextView moneyText1;
    private TextView titleText2;
    private TextView moneyText2;
    private View outView;
    private RadioButton outRadio;
    private View inView;
    private RadioButton inRadio;
    private View savingInView;
    private RadioButton savingInRadio;
    private View savingOutView;
    private RadioButton savingOutRadio;
    private ViewGroup chartContainer;
    private TextView listTextView;

    /**
     * summaryQuery, statsQuery and periodPrefs are only created in onCreateView, so updateChart
     * must not run before the view exists or it fails on null.
     */
    private MoneyRepository summaryQuery;
    private MoneyDao statsQuery;
    private IxmeZoPrefs periodPrefs;

    public StatsPieChartFragment() {
    }

    /**
     * The four row handlers differ only in the index they store, and each writes it first because
     * updateRadioButtons and updateChart read the shared field instead of taking an argument.
     */
    private void setClickListeners() {
        outView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pieInOutButton holds the button index (0 out, 1 in, 2 saving in, 3 saving out),
                // not the query type; updateChart maps one to the other.
                StatsTabActivity.pieInOutButton = 0;

                updateRadioButtons();
                updateChart();
            }
        });

        inView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTabActivity.pieInOutButton = 1;

                updateRadioButtons();
                updateChart();
            }
        });

        savingInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTabActivity.pieInOutButton = 2;

                updateRadioButtons();
                updateChart();
            }
        });

        savingOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTabActivity.pieInOutButton = 3;

                updateRadioButtons();
                updateChart();
            }
        });

        listTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INOUT_TYPE carries the raw button index, not the query type, and MONTH is
                // Calendar's zero-based value, so January arrives as 0.
                Intent intent = new Intent(getActivity(), StatsListActivity.class);
                intent.putExtra("CHART_TYPE", 0);
                intent.putExtra("INOUT_TYPE", StatsTabActivity.pieInOutButton);
                intent.putExtra("YEAR", StatsTabActivity.periodCalendar.get(Calendar.YEAR));
                intent.putExtra("MONTH", StatsTabActivity.periodCalendar.get(Calendar.MONTH));
                intent.putExtra("DAY", StatsTabActivity.periodCalendar.get(Calendar.DATE));
                intent.putExtra("CATEGORY", StatsTabActivity.categoryName);
                intent.putExtra("MEMO", StatsTabActivity.memo);

                // Started through the host activity with request code 0, the same code
                // onActivityResult checks.
                getActivity().startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Checks exactly the radio that matches pieInOutButton and clears the other three; a value
     * outside 0 to 3 leaves all four as they were.
     */
    private void updateRadioButtons() {
        if (StatsTabActivity.pieInOutButton == 0) {
            outRadio.setChecked(true);
            inRadio.setChecked(false);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(false);
        } else if (StatsTabActivity.pieInOutButton == 1) {
            outRadio.setChecked(false);
            inRadio.setChecked(true);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(false);
        } else if (StatsTabActivity.pieInOutButton == 2) {
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingInRadio.setChecked(true);
            savingOutRadio.setChecked(false);
        } else if (StatsTabActivity.pieInOutButton == 3) {
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(true);
        }
    }

    /**
     * Order matters: views are bound before setClickListeners and applyTextSizes use them, and the
     * four query helpers exist before the first updateChart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fregment_stats, container, false);

        titleText1 = (TextView) view.findViewById(R.id.statsTopTitleTextView1);
        titleText2 = (TextView) view.findViewById(R.id.statsTopTitleTextView2);
        moneyText1 = (TextView) view.findViewById(R.id.statsTopMoneyTextView1);
        moneyText2 = (TextView) view.findViewById(R.id.statsTopMoneyTextView2);
        outView = view.findViewById(R.id.statsOutView);
        outRadio = (RadioButton) view.findViewById(R.id.statsOutRadioButton);
        inView = view.findViewById(R.id.statsInView);
        inRadio = (RadioButton) view.findViewById(R.id.statsInRadioButton);
        savingInView = view.findViewById(R.id.statsSavingInView);
        savingInRadio = (RadioButton) view.findViewById(R.id.statsSavingInRadioButton);
        savingOutView = view.findViewById(R.id.statsSavingOutView);
        savingOutRadio = (RadioButton) view.findViewById(R.id.statsSavingOutRadioButton);
        chartContainer = (ViewGroup) view.findViewById(R.id.statsView);
        listTextView = (TextView) view.findViewById(R.id.statsListTextView);

        setClickListeners();

        DatabaseManager dbManager = new DatabaseManager(getActivity());
        statsQuery = new MoneyDao(dbManager);
        periodPrefs = new IxmeZoPrefs(getActivity());
        summaryQuery = new MoneyRepository(getActivity());

        updateRadioButtons();
        applyTextSizes(view);
        updateChart();

        return view;
    }

    /**
     * Only a RESULT_OK reply to request code 0 is handled: it passes RESULT_OK on as the host
     * activity's own result and redraws from the database.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            getActivity().setResult(resultCode);

            updateChart();
        }
    }

    /**
     * Rebuilds the header totals and the chart from scratch on each call: fill the balance and
     * saving texts, derive the dates from the period type, query sums for the selected kind, clear
     * the container, stop on empty or all-zero data, then compute percent slices and add a new pie
     * view.
     */
    public void updateChart() {
        double percent;
        BigDecimal balance, savingMoney;

        balance = summaryQuery.getBalance();
        moneyText1.setText(AppUtils.formatCurrency(getActivity(), balance.toString()));
        savingMoney = summaryQuery.getSavingMoney();
        moneyText2.setText(AppUtils.formatCurrency(getActivity(), savingMoney.toString()));

        double[] values;
        int[] colors;
        String[] labels;
        Calendar startDate = null, endDate = null;
        ArrayList<Card> dataList = new ArrayList<>();
        ArrayList<Integer> range;

        // Period type -1 leaves both dates null for the query; 0 uses month bounds from the start
        // day, 1 a week, 2 a single day, and any other value plain month bounds.
        if (periodPrefs.getStatsCategoryType() == -1) {
            // whole period: no start or end date
        } else {
            if (periodPrefs.getStatsCategoryType() == 0) {
                range = AppUtils.getMonthBoundsFromStartDay(getActivity(), StatsTabActivity.periodCalendar);
            } else if (periodPrefs.getStatsCategoryType() == 1) {
                range = AppUtils.getWeekRange(getActivity(), StatsTabActivity.periodCalendar);
            } else if (periodPrefs.getStatsCategoryType() == 2) {
                // Single day: start and end share periodCalendar's date. set(y, m, d) keeps the time
                // of day that getInstance() gave.
                startDate = Calendar.getInstance();
                startDate.set(StatsTabActivity.periodCalendar.get(Calendar.YEAR), StatsTabActivity.periodCalendar.get(Calendar.MONTH), StatsTabActivity.periodCalendar.get(Calendar.DATE));
                endDate = Calendar.getInstance();
                endDate.set(StatsTabActivity.periodCalendar.get(Calendar.YEAR), StatsTabActivity.periodCalendar.get(Calendar.MONTH), StatsTabActivity.periodCalendar.get(Calendar.DATE));
                range = null;
            } else {
                range = AppUtils.getMonthBounds(getActivity(), StatsTabActivity.periodCalendar);
            }

            // The range list holds six values, start year, month, day, then end year, month, day;
            // the single-day branch sets range to null because it has already filled both dates.
            if (range != null) {
                startDate = Calendar.getInstance();
                startDate.set(range.get(0), range.get(1), range.get(2));
                endDate = Calendar.getInstance();
                endDate.set(range.get(3), range.get(4), range.get(5));
            }
        }

        // Maps the button index to the query type: 0 gives 1, 2 gives 2, 3 gives 3, and 1 or any
        // other value gives 0.
        if (StatsTabActivity.pieInOutButton == 0) {
            dataList = statsQuery.querySummaryByCategory(1, startDate, endDate, StatsTabActivity.memo);
        } else if (StatsTabActivity.pieInOutButton == 2) {
            dataList = statsQuery.querySummaryByCategory(2, startDate, endDate, StatsTabActivity.memo);
        } else if (StatsTabActivity.pieInOutButton == 3) {
            dataList = statsQuery.querySummaryByCategory(3, startDate, endDate, StatsTabActivity.memo);
        } else {
            dataList = statsQuery.querySummaryByCategory(0, startDate, endDate, StatsTabActivity.memo);
        }

        // Cleared before the empty checks, so a period with no data shows an empty area instead of
        // the previous chart.
        if (chartContainer.getChildCount() > 0)
            chartContainer.removeAllViews();

        if (dataList.size() < 1)
            return;

        // Each subtitle holds an amount as a decimal string and must parse, or parseDouble throws;
        // if no amount is above zero nothing is drawn.
        boolean emptyFlag = true;
        for (int i = 0; i < dataList.size(); i++) {
            if (Double.parseDouble(dataList.get(i).getSubtitle()) > 0.0) {
                emptyFlag = false;
                break;
            }
        }

        if (emptyFlag)
            return;

        values = new double[dataList.size()];
        colors = new int[dataList.size()];
        labels = new String[dataList.size()];

        // The total is summed as BigDecimal, so percentOf divides by an exact sum of the subtitle
        // strings.
        BigDecimal totalMon = BigDecimal.ZERO;
        for (int i = 0; i < dataList.size(); i++) {
            totalMon = totalMon.add(new BigDecimal(dataList.get(i).getSubtitle()));
        }

        // colors start at a random palette entry and wrap around
        Random r = new Random();
        // nextInt(19) yields 0 to 18, so the first slice never takes the last palette entry; after
        // index 19 the next slice wraps to 0, so more than twenty slices repeat colors.
        int colorNumb = r.nextInt(19);
        int countTmp = 0;
        for (int i = 0; i < dataList.size(); i++) {
            Card card = dataList.get(i);
            colors[countTmp] = Color.parseColor(chartColors[colorNumb]);
            if (colorNumb == 19) colorNumb = 0;
            else colorNumb++;

            // Slices are sized by these rounded percents, not by the raw amounts. Example: amounts
            // 100, 100 and 100 each give 0.33 times 100, so each slice is 33.0, its label reads
            // "Name(33.0%)", and the shown percents add up to 99.
            percent = percentOf(totalMon, dataList.get(i).getSubtitle());
            values[countTmp] = percent;
            labels[countTmp++] = card.getTitle() + "(" + percent + "%)";
        }

        // Label size is text level 4 converted from dp to pixels; with the legend hidden, the
        // per-slice labels built above are the only key.
        DefaultRenderer renderer = new DefaultRenderer();

        int textSize = AppUtils.dpToPx(getActivity(), AppUtils.getTextSizeForLevel(getActivity(), 4));
        renderer.setLabelsTextSize((float) textSize);

        renderer.setLabelsColor(Color.BLACK);
        renderer.setShowLegend(false);
        renderer.setPanEnabled(false);

        // One series renderer per slice, added in the same order as the series entries below, so
        // slice i gets colors[i].
        for (int color : colors) {
            SimpleSeriesRenderer r_tmp = new SimpleSeriesRenderer();
            r_tmp.setColor(color);
            renderer.addSeriesRenderer(r_tmp);
        }

        CategorySeries series = new CategorySeries("카테고리");

        for (int i = 0; i < values.length; i++) {
            series.add(labels[i], values[i]);
        }

        GraphicalView chartView = ChartFactory.getPieChartView(getActivity(), series, renderer);
        chartContainer.addView(chartView);
    }

    /**
     * Sets the list link's background, then applies text levels in sp: level 3 for titles, amounts
     * and radio labels, and level 2 for the list link.
     */
    private void applyTextSizes(View view) {
        AppUtils.applyTawonButtonBackground(getActivity(), view.findViewById(R.id.statsListTextView));
        titleText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 3));
        titleText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 3));
        moneyText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 3));
        moneyText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 3));
        outRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 3));
        inRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 3));
        savingInRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 3));
        savingOutRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 3));
        listTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getActivity(), 2));
    }

    /**
     * Returns current as a whole-number percent of total. Checks run in order: a zero current
     * gives 0 even when total is zero, then a zero total gives 100, and results over 100 are
     * capped. The quotient is rounded half-up to two decimals before multiplying, so 100 of 300
     * gives 0.33 and then 33.0, while 1 of 300 gives 0.00 and then 0.0. current must parse as a
     * decimal, or the BigDecimal constructor throws.
     */
    private float percentOf(BigDecimal total, String current) {
        BigDecimal percent = BigDecimal.ZERO;
        BigDecimal currentBD = new BigDecimal(current);

        if (currentBD.compareTo(BigDecimal.ZERO) == 0) {
            return 0f;
        }

        if (total.compareTo(BigDecimal.ZERO) == 0) {
            return 100f;
        }

        percent = currentBD.divide(total, 2, BigDecimal.ROUND_HALF_UP);
        percent = percent.multiply(new BigDecimal(100));

        if (percent.compareTo(new BigDecimal(100)) > 0) {
            return 100f;
        }

        return percent.floatValue();
    }
}
