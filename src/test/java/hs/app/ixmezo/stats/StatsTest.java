/*
 * Drives the statistics screen the way a user reaches it from the main screen, with entries
 * created through Screens.entry, then checks the charts, the list screen and the intents they
 * start. statsScreen clicks the main stats button and opens the started intent, and page finds a
 * tab's fragment view. drawChart lays the chart out and draws it to a canvas whose recorded text,
 * arcs and rectangles the tests read. Periods change through searchPeriod's dialog, the arrow or
 * the date view. Legacy graphics mode keeps Robolectric's canvas shadow that records this draw
 * history.
 */
package hs.app.ixmezo.stats;

import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.entry;
import static hs.app.ixmezo.Screens.idle;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.pick;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.ixmezo.util.AppUtils;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.list.HsListActivity;

/** The statistics tabs reached from the main screen, their charts and the lists behind them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class StatsTest {
    /**
     * Taken once per test instance; entry dates and expected date texts are derived from it.
     */
    private final Calendar today = Calendar.getInstance();

    /**
     * Returns the first day of the given zero-based month in the current year, keeping the present
     * time of day.
     */
    private Calendar dayOfThisYear(int month) {
        Calendar day = Calendar.getInstance();
        day.set(today.get(Calendar.YEAR), month, 1);
        return day;
    }

    /** Opens the statistics screen through the main screen's stats button. */
    private static StatsTabActivity statsScreen() {
        MainActivity main = mainScreen();
        main.findViewById(R.id.mainStatsView).performClick();
        // The click only starts an intent; open builds the stats activity from it.
        Intent stats = shadowOf(main).getNextStartedActivity();
        return open(StatsTabActivity.class, stats);
    }

    /**
     * Returns the view of the first attached fragment of that type. It throws if the tab's
     * fragment is not among the attached ones.
     */
    private static View page(StatsTabActivity stats, Class<? extends Fragment> type) {
        for (Fragment fragment : stats.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment))
                return fragment.getView();
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Draws the chart of a page into a bitmap and returns the canvas with what was drawn. */
    private static ShadowCanvas drawChart(View page) {
        // The chart is expected as the first child of the page's statsView container.
        View chart = ((ViewGroup) page.findViewById(R.id.statsView)).getChildAt(0);
        assertTrue(chart instanceof GraphicalView);
        // Without measure and layout the view has zero size and draws nothing, so the canvas would
        // record no history.
        chart.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 600, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        return shadowOf(canvas);
    }

    /** Picks the period type by name in the category tab's search dialog and searches. */
    private static void searchPeriod(StatsTabActivity stats, String period) {
        click(stats, R.id.statsTabSearchTextView);
        Dialog search = ShadowDialog.getLatestDialog();
        click(search, R.id.hsDialogSearchDateTextView);
        // The list must follow the dialog's own order of period types. A name not in it gives
        // index -1.
        pick((AdapterView<?>) ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView),
                Arrays.asList("전체", "연별", "월별", "주별", "일별").indexOf(period));
        click(search, R.id.hsDialogSearchButton2);
    }

    /**
     * Each row is built fresh with a null convertView, and its two text views are joined with one
     * space, giving strings such as "label amount".
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.itemTwo1TextView) + " " + text(row, R.id.itemTwo2TextView));
        }
        return rows;
    }

    @Test
    public void thePieOfTheMonthShowsEachCategorysShareAndItsListOpensTheEntries() {
        // Three expenses this month total 60,000. Last month's 90,000 must not count, because the
        // pie opens on the current month.
        entry(1, "식비", "10000", today);
        entry(1, "교통", "20000", today);
        entry(1, "쇼핑", "30000", today);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        entry(1, "식비", "90000", lastMonth);
        StatsTabActivity stats = statsScreen();

        View pie = page(stats, StatsPieChartFragment.class);
        ShadowCanvas canvas = drawChart(pie);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++)
            labels.add(canvas.getDrawnTextEvent(i).text);
        // Labels come in descending share, with rounded percentages: 30,000/60,000 is 50.0%,
        // 20,000/60,000 is 33.3% shown as 33.0%, and 10,000/60,000 is 16.7% shown as 17.0%.
        assertEquals(Arrays.asList("쇼핑(50.0%)", "교통(33.0%)", "식비(17.0%)"), labels);
        assertEquals(3, canvas.getArcPaintHistoryCount());
        // Sweeps follow the rounded percentages, not the exact shares: 50% of 360 is 180, 33% is
        // 118.8 and 17% is 61.2.
        assertEquals(180f, canvas.getDrawnArc(0).sweepAngle, 0.01f);
        assertEquals(118.8f, canvas.getDrawnArc(1).sweepAngle, 0.01f);
        assertEquals(61.2f, canvas.getDrawnArc(2).sweepAngle, 0.01f);

        // The list screen shows the same labels with amounts in ￦ and thousands separators, and
        // 60,000 as the total.
        pie.findViewById(R.id.statsListTextView).performClick();
        StatsListActivity list = open(StatsListActivity.class, shadowOf(stats).getNextStartedActivity());
        assertEquals(Arrays.asList("쇼핑(50.0%) ￦30,000", "교통(33.0%) ￦20,000", "식비(17.0%) ￦10,000"),
                rows((ListView) list.findViewById(R.id.statsListView)));
        assertEquals("￦60,000", text(list, R.id.statsListTotalTextView));

        ListView listView = list.findViewById(R.id.statsListView);
        // Position 1 is the second row. Its click opens the entry list filtered to that category,
        // with today's date and the flags checked below.
        shadowOf(listView).performItemClick(1);
        Intent entries = shadowOf(list).getNextStartedActivity();
        assertEquals(HsListActivity.class.getName(), entries.getComponent().getClassName());
        assertEquals("교통", entries.getStringExtra("CATEGORY"));
        assertEquals(today.get(Calendar.YEAR), entries.getIntExtra("YEAR", -1));
        assertEquals(today.get(Calendar.MONTH), entries.getIntExtra("MONTH", -1));
        assertEquals(today.get(Calendar.DATE), entries.getIntExtra("DAY", -1));
        assertEquals(1, entries.getIntExtra("LIST_FLAG", -1));
        assertEquals(0, entries.getIntExtra("CAL_FLAG", -1));
    }

    @Test
    public void theArrowMovesThePeriodAndThePieFollowsIt() {
        entry(1, "식비", "10000", today);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        entry(1, "교통", "90000", lastMonth);
        StatsTabActivity stats = statsScreen();

        // The previous arrow moves back one month, and idle lets the posted refresh run before the
        // date text and chart are read.
        stats.findViewById(R.id.statsTabPreView).performClick();
        idle();
        assertEquals(AppUtils.formatYearMonth(lastMonth), text(stats, R.id.statsTabDateTextView));
        ShadowCanvas canvas = drawChart(page(stats, StatsPieChartFragment.class));
        // Only last month's single expense remains, so one label at 100% is drawn.
        assertEquals(1, canvas.getTextHistoryCount());
        assertEquals("교통(100.0%)", canvas.getDrawnTextEvent(0).text);
    }

    @Test
    public void theBarsShowTwelveMonthlyTotalsAndTheirListOpensAMonth() {
        // Type 0 entries give income per month: January 1,000, March 1,000 + 2,000 = 3,000, and
        // December 4,000. June's type 1 entry of 9,000 must not appear among the income bars.
        entry(0, "월급", "1000", dayOfThisYear(0));
        entry(0, "월급", "1000", dayOfThisYear(2));
        entry(0, "용돈", "2000", dayOfThisYear(2));
        entry(0, "월급", "4000", dayOfThisYear(11));
        entry(1, "식비", "9000", dayOfThisYear(5));
        StatsTabActivity stats = statsScreen();
        ((TabLayout) stats.findViewById(R.id.statsTabLayout)).getTabAt(1).select();
        idle();

        View bars = page(stats, StatsYearlyBarFragment.class);
        // The income view selects the series that the rectangles painted with R.color.in are taken
        // from.
        bars.findViewById(R.id.statsInView).performClick();
        ShadowCanvas canvas = drawChart(bars);
        int in = ContextCompat.getColor(stats, R.color.in);
        List<Float> heights = new ArrayList<>();
        // Only rectangles in the income color count. Months with no income still give a rectangle,
        // which is why twelve are expected.
        for (int i = 0; i < canvas.getRectPaintHistoryCount(); i++)
            if (canvas.getDrawnRect(i).paint.getColor() == in)
                heights.add(canvas.getDrawnRect(i).bottom - canvas.getDrawnRect(i).top);
        assertEquals(12, heights.size());
        // December's 4,000 is the largest total, so every height is compared as a ratio to it. For
        // example, March should be 3,000 / 4,000 = 0.75 of December's height.
        float full = heights.get(11);
        double[] expected = {1000, 0, 3000, 0, 0, 0, 0, 0, 0, 0, 0, 4000};
        for (int i = 0; i < 12; i++)
            assertEquals("month " + (i + 1), expected[i] / 4000, heights.get(i) / full, 0.001);

        bars.findViewById(R.id.statsListTextView).performClick();
        StatsListActivity list = open(StatsListActivity.class, shadowOf(stats).getNextStartedActivity());
        List<String> rows = rows((ListView) list.findViewById(R.id.statsListView));
        // One row per month, including months with no income; June shows ￦0 despite its expense.
        assertEquals(12, rows.size());
        assertEquals("1월 ￦1,000", rows.get(0));
        assertEquals("3월 ￦3,000", rows.get(2));
        assertEquals("6월 ￦0", rows.get(5));
        assertEquals("12월 ￦4,000", rows.get(11));
    }

    @Test
    public void theArrowOfTheDailyPeriodMovesOneDay() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        entry(1, "식비", "10000", today);
        entry(1, "교통", "90000", yesterday);
        StatsTabActivity stats = statsScreen();
        // With the daily period chosen, the arrow moves by one day and the date text gains the
        // weekday.
        searchPeriod(stats, "일별");

        click(stats, R.id.statsTabPreView);
        assertEquals(AppUtils.formatDateWithWeekday(yesterday), text(stats, R.id.statsTabDateTextView));
        ShadowCanvas canvas = drawChart(page(stats, StatsPieChartFragment.class));
        assertEquals("교통(100.0%)", canvas.getDrawnTextEvent(0).text);
    }

    @Test
    public void aYearPickedOnTheYearlyPeriodShowsThatYearsPie() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        entry(1, "식비", "10000", today);
        entry(1, "교통", "90000", lastYear);
        StatsTabActivity stats = statsScreen();
        // With the yearly period chosen, the date text opens a year picker instead of moving the
        // period.
        searchPeriod(stats, "연별");

        click(stats, R.id.statsTabDateTextView);
        // The year picker's sixth button is the year before the shown one.
        press(R.id.dialogMonth6TextView);
        // After the pick, the title shows last year and the pie holds only last year's 90,000.
        assertEquals(AppUtils.formatYear(lastYear), text(stats, R.id.statsTabDateTextView));
        ShadowCanvas canvas = drawChart(page(stats, StatsPieChartFragment.class));
        assertEquals(1, canvas.getTextHistoryCount());
        assertEquals("교통(100.0%)", canvas.getDrawnTextEvent(0).text);
    }
}
