/*
 * Shows a twelve-bar chart of monthly totals for one of four kinds of money movement across the
 * year held in StatsTabActivity.yearCalendar, with the balance and saving total above it.
 * onCreateView binds the views, builds the query helpers and draws once, and the four selector
 * rows store their index in the static barInOutButton, re-check the radios and redraw. updateChart
 * runs one query per month, each bounded by the range AppUtils returns for that month and filtered
 * by the shared categoryName and barMemo. It then places each result in a twelve-slot array by its
 * id, and the list link opens StatsListActivity with the same selection.
 */
package hs.app.ixmezo.stats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;

import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.model.Card;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatsYearlyBarFragment extends Fragment {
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
     * Created in onCreateView; updateChart reads them, so it must not run before the view exists.
     */
    private MoneyRepository summaryQuery;
    private MoneyDao statsQuery;
    /**
     * Once updateChart returns, these hold the bounds of the last month queried, December's range.
     */
    private Calendar startDate;
    private Calendar endDate;

    public StatsYearlyBarFragment() {}

    private void setClickListeners() {
        outView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // barInOutButton is independent of pieInOutButton, so each chart keeps its own
                // selection.
                StatsTabActivity.barInOutButton = 0;

                updateRadioButtons();
                updateChart();
            }
        });

        inView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTabActivity.barInOutButton = 1;

                updateRadioButtons();
                updateChart();
            }
        });

        savingInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTabActivity.barInOutButton = 2;

                updateRadioButtons();
                updateChart();
            }
        });

        savingOutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsTabActivity.barInOutButton = 3;

                updateRadioButtons();
                updateChart();
            }
        });

        listTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same extras as the pie fragment, but CHART_TYPE 1 marks the bar chart and the
                // date comes from yearCalendar.
                Intent intent = new Intent(getActivity(), StatsListActivity.class);
                intent.putExtra("CHART_TYPE", 1);
                intent.putExtra("INOUT_TYPE", StatsTabActivity.barInOutButton);
                intent.putExtra("YEAR", StatsTabActivity.yearCalendar.get(Calendar.YEAR));
                intent.putExtra("MONTH", StatsTabActivity.yearCalendar.get(Calendar.MONTH));
                intent.putExtra("DAY", StatsTabActivity.yearCalendar.get(Calendar.DATE));
                intent.putExtra("CATEGORY", StatsTabActivity.categoryName);
                // Sends barMemo, the bar chart's own memo filter, while categoryName is the same
                // static field the pie fragment sends.
                intent.putExtra("MEMO", StatsTabActivity.barMemo);

                // Request code 0 matches the check in onActivityResult.
                getActivity().startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * Driven by barInOutButton: exactly one radio is checked, and a value outside 0 to 3 leaves
     * all four unchanged.
     */
    private void updateRadioButtons() {
        if (StatsTabActivity.barInOutButton == 0) {
            outRadio.setChecked(true);
            inRadio.setChecked(false);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(false);
        } else if (StatsTabActivity.barInOutButton == 1) {
            outRadio.setChecked(false);
            inRadio.setChecked(true);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(false);
        } else if (StatsTabActivity.barInOutButton == 2) {
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingInRadio.setChecked(true);
            savingOutRadio.setChecked(false);
        } else if (StatsTabActivity.barInOutButton == 3) {
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingInRadio.setChecked(false);
            savingOutRadio.setChecked(true);
        }
    }

    /**
     * Views are bound before setClickListeners and applyTextSizes use them, and the helpers and
     * both Calendar fields exist before the first updateChart.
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
        summaryQuery = new MoneyRepository(getActivity());

        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();

        updateRadioButtons();
        applyTextSizes(view);
        updateChart();

        return view;
    }

    /**
     * Only a RESULT_OK reply to request code 0 is handled: it passes RESULT_OK on as the host
     * activity's result and redraws.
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
     * Largest amount in the list, starting from zero, so an empty list or all-negative amounts
     * give 0; updateChart uses it as the Y axis top. Each subtitle must parse as a decimal, or the
     * constructor throws.
     */
    private BigDecimal maxAmount(ArrayList<Card> list) {
        BigDecimal maxAmount = BigDecimal.ZERO;

        for(int i=0; i<list.size(); i++) {
            if( maxAmount.compareTo( new BigDecimal(list.get(i).getSubtitle())) < 0) {
                maxAmount = new BigDecimal(list.get(i).getSubtitle());
            }
        }

        return maxAmount;
    }

    /**
     * Refreshes the header totals, gathers twelve monthly sums, clears the container, returns if
     * no card came back, and otherwise builds a single-series bar chart.
     */
    public void updateChart() {
        BigDecimal balance, savingMoney;

        balance = summaryQuery.getBalance();
        moneyText1.setText(AppUtils.formatCurrency(getActivity(), balance.toString()));
        savingMoney = summaryQuery.getSavingMoney();
        moneyText2.setText(AppUtils.formatCurrency(getActivity(), savingMoney.toString()));

        ArrayList<Card> cardList = new ArrayList<>();
        ArrayList<Integer> dateArray = null;
        Calendar tempCal;

        int inOutType;

        startDate.set(StatsTabActivity.yearCalendar.get(Calendar.YEAR), StatsTabActivity.yearCalendar.getActualMinimum(Calendar.MONTH), 1);
        endDate.set(StatsTabActivity.yearCalendar.get(Calendar.YEAR), StatsTabActivity.yearCalendar.getActualMaximum(Calendar.MONTH), 31);

        // Button-to-type mapping: 0 gives 1, 2 and 3 keep their value, and 1 or anything else
        // gives 0.
        if (StatsTabActivity.barInOutButton == 0)
            inOutType = 1;
        else if (StatsTabActivity.barInOutButton == 2)
            inOutType = 2;
        else if (StatsTabActivity.barInOutButton == 3)
            inOutType = 3;
        else
            inOutType = 0;

        // one query per month of the selected year, clamping the day to the month's length
        for (int i = 0; i < 12; i++) {
            tempCal = Calendar.getInstance();
            tempCal.set(StatsTabActivity.yearCalendar.get(Calendar.YEAR), i, 1);
            // Keeps yearCalendar's day where the month allows it. For example, the 31st becomes
            // the 30th in April and the 28th or 29th in February.
            if (tempCal.getActualMaximum(Calendar.DATE) < StatsTabActivity.yearCalendar.get(Calendar.DATE))
                tempCal.set(Calendar.DATE, tempCal.getActualMaximum(Calendar.DATE));
            else
                tempCal.set(Calendar.DATE, StatsTabActivity.yearCalendar.get(Calendar.DATE));
            // The six returned values are start year, month, day and end year, month, day, read in
            // that order just below.
            dateArray = AppUtils.getMonthBoundsFromStartDay(getActivity(), tempCal);

            startDate = Calendar.getInstance();
            startDate.set(dateArray.get(0), dateArray.get(1), dateArray.get(2));
            endDate = Calendar.getInstance();
            endDate.set(dateArray.get(3), dateArray.get(4), dateArray.get(5));

            // Month index i goes to querySummaries along with the range, and results from all
            // twelve months are appended into one list.
            cardList.addAll(statsQuery.querySummaries(inOutType, i, startDate, endDate, StatsTabActivity.categoryName, StatsTabActivity.barMemo));
        }

        // Cleared before the empty check, so a year with no results shows an empty area instead of
        // the previous chart.
        if (chartContainer.getChildCount() > 0)
            chartContainer.removeAllViews();

        // Returns only when no month produced any card; cards with zero amounts still lead to a
        // drawn chart.
        if (cardList.size() < 1)
            return;

        List<double[]> values = new ArrayList<>();
        double[] valuesOut = new double[12];

        // getId() must be 0 to 11, or the array write throws. A month with no result stays 0,
        // and a second result for the same month replaces the first instead of adding to it.
        for (int i = 0; i < cardList.size(); i++) {
            Card card = cardList.get(i);
            valuesOut[card.getId()] = Double.parseDouble(card.getSubtitle());
        }
        values.add(valuesOut);

        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();

        String[] titles = new String[]{"금액"};

        renderer.setShowLegend(false);
        renderer.setBackgroundColor(Color.WHITE);
        renderer.setMarginsColor(Color.WHITE);
        // Margins are 10dp at top and bottom and none at the sides; background and margin area are
        // both white.
        renderer.setMargins(new int[]{AppUtils.dpToPx(getContext(), 10f), 0, AppUtils.dpToPx(getContext(), 10f), 0});

        // Bar color follows the button index: out, saving in and saving out get their own colors,
        // and 1 or any other value uses the in color.
        int color;
        if(StatsTabActivity.barInOutButton == 0)
            color = ContextCompat.getColor(getActivity(), R.color.out);
        else if(StatsTabActivity.barInOutButton == 2)
            color = ContextCompat.getColor(getActivity(), R.color.savingIn);
        else if(StatsTabActivity.barInOutButton == 3)
            color = ContextCompat.getColor(getActivity(), R.color.savingOut);
        else
            color = ContextCompat.getColor(getActivity(), R.color.in);

        SimpleSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(color);
        renderer.addSeriesRenderer(seriesRenderer);

        renderer.setXTitle("월");
        renderer.setAxisTitleTextSize((float) AppUtils.dpToPx(getActivity(), AppUtils.getTextSizeForLevel(getActivity(), 3)));
        renderer.setLabelsTextSize((float) AppUtils.dpToPx(getActivity(), AppUtils.getTextSizeForLevel(getActivity(), 4)));
        // toXYSeries places the twelve values at x 1 to 12, so an axis from 0.5 to 12.5 leaves
        // half a slot beyond the first and last month.
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(12.5);
        renderer.setYAxisMin(0.0);
        // Y axis runs from 0 to the largest monthly amount, so the tallest bar reaches the top; if
        // every amount is zero, both ends are 0.
        renderer.setYAxisMax(maxAmount(cardList).doubleValue());
        renderer.setAxesColor(Color.BLACK);
        renderer.setLabelsColor(Color.BLACK);
        renderer.setXLabelsColor(Color.BLACK);
        renderer.setYLabelsColor(0, Color.BLACK);
        // Asks for about 12 x labels and 5 y labels; pan and zoom are off on both axes, so the
        // fixed 0.5 to 12.5 view cannot move.
        renderer.setXLabels(12);
        renderer.setYLabels(5);
        renderer.setXLabelsAlign(Paint.Align.CENTER);
        renderer.setYLabelsAlign(Paint.Align.LEFT);
        renderer.setPanEnabled(false, false);
        renderer.setZoomEnabled(false, false);
        renderer.setZoomRate(1f);
        renderer.setBarSpacing(1.0);

        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // titles has one entry, so this loop adds a single series built from values.get(0), the
        // twelve monthly amounts in month order.
        for (int i = 0; i < titles.length; i++) {
            CategorySeries series = new CategorySeries(titles[i]);
            double[] v = values.get(i);
            for (double value : v) {
                series.add(value);
            }
            dataset.addSeries(series.toXYSeries());
        }

        GraphicalView chartView = ChartFactory.getBarChartView(this.getActivity(), dataset, renderer, BarChart.Type.DEFAULT);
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
}
