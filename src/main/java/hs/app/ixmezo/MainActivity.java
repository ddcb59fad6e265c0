/*
 * Runs the app's home screen. It shows an overall balance, a saving total and a pocket-money sum
 * for the current week or month, plus two independent period summaries of income, expense, saving
 * and remaining balance, and a panda image, message and optional photo chosen by how much of this
 * month's budget has been spent. onCreate binds the views and wires the listeners, then runs
 * initData, initPopups and applyTheme, and initData draws the screen once through refreshView.
 * Each navigation step, type popup choice, picker result or OK result from a child screen first
 * changes monthCalendar, dayCalendar or a stored setting, then calls refreshView. refreshView
 * rebuilds every figure from MoneyDao, MoneyRepository and IxmeZoPrefs.
 */
package hs.app.ixmezo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ixmezo.dialog.DatePickerDialog;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.MonthPickerDialog;
import app.ixmezo.dialog.MonthPickerDialog2;
import app.ixmezo.dialog.NumberPadDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.ImageLoader;
import app.ixmezo.util.IxmeZoPrefs;
import app.ixmezo.util.SwipeGestureListener;
import hs.app.ixmezo.calendar.MonthActivity;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.list.HsListActivity;
import hs.app.ixmezo.list.InsertActivity;
import hs.app.ixmezo.memo.MemoActivity;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.model.Reminder;
import hs.app.ixmezo.model.Triple;
import hs.app.ixmezo.pocket.PocketActivity;
import hs.app.ixmezo.purpose.PurposeActivity;
import hs.app.ixmezo.setting.PandaActivity;
import hs.app.ixmezo.setting.SettingActivity;
import hs.app.ixmezo.stats.StatsTabActivity;
import hs.app.ixmezo.tip.TipActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends MainActivity2 {

    /**
     * Query object over the database handle inherited from MainActivity2. refreshView uses it for
     * every per-period list through queryInOutInRange, for the pocket reminders and for the panda
     * rows, so it must exist before the first refresh, which initData ensures.
     */
    private MoneyDao transactionStore;
    /**
     * Source of the overall balance and saving totals in the top row. The edit dialogs write
     * through a fresh MoneyRepository, and the next refresh reads the new values back through this
     * one.
     */
    private MoneyRepository accountStore;
    /**
     * Preferences read on every refresh: both summary types, the pocket sum mode, the start-day
     * flag, panda defaults, theme colours and the review counter. The type popups and the back
     * handling also write to it.
     */
    private IxmeZoPrefs settingsStore;
    /**
     * Loads the optional panda photo, and onDestroy cancels its pending loads.
     */
    private ImageLoader photoLoader;

    //가장 윗줄
    private View ixmeZoView;
    /**
     * sumPocketMoney rewrites this title to match the weekly or monthly mode, so that method
     * changes the UI as well as returning a value.
     */
    private TextView ixmeZoTitleText;
    private TextView ixmeZoText;
    private View balanceView;
    private TextView balanceTitleText;
    private TextView balanceText;
    private View savingView;
    private TextView savingTitleText;
    private TextView savingText;

    //두번째줄
    private ImageView pandaImage;
    /**
     * Shown only when a photo path is found and no storage permission is denied. From Lollipop on
     * it is clipped to its outline in onCreate.
     */
    private ImageView pandaPhotoImage;
    /**
     * Hidden at the start of every refresh, then handed to the ImageLoader together with the photo
     * path.
     */
    private ProgressBar pandaProgress;
    private TextView pandaText;
    private View tipView;

    //세번째줄(월별)
    private TextView monthTypeText;
    private View monthPreView;
    private View monthNextView;
    private TextView monthDateText;
    /**
     * Tapping it resets monthCalendar to now. refreshView sets its label to match the upper
     * section's type.
     */
    private TextView toMonthText;
    private View monthInView;
    private View monthOutView;
    private View monthSavingView;
    private View monthBalanceView;
    private TextView monthInTitle;
    private TextView monthOutTitle;
    private TextView monthSavingTitle;
    private TextView monthBalanceTitle;
    private TextView monthInMoney;
    private TextView monthOutMoney;
    private TextView monthSavingMoney;
    private TextView monthBalanceMoney;

    //네번째줄(일별)
    private TextView dayTypeText;
    private View dayPreView;
    private View dayNextView;
    private TextView dayDateText;
    private TextView toDayText;
    private View dayInView;
    private View dayOutView;
    private View daySavingView;
    private View dayBalanceView;
    private TextView dayInTitle;
    private TextView dayOutTitle;
    private TextView daySavingTitle;
    private TextView dayBalanceTitle;
    private TextView dayInMoney;
    private TextView dayOutMoney;
    private TextView daySavingMoney;
    private TextView dayBalanceMoney;

    //하단 버튼
    private View insertView;
    private View listView;
    private View calendarView;
    private View statsView;
    private View purposeView;
    private View memoView;
    private View settingView;

    //글자크기 변경 텍스트
    private TextView headerText1, headerText2, headerText3, headerText4, headerText5, headerText6, headerText7;

    //기준값
    private Calendar monthCalendar;
    /**
     * monthCalendar, declared above, and dayCalendar are the reference dates for the upper and
     * lower summaries. refreshView turns them into period bounds through AppUtils, and the step
     * methods move them by a month, seven days, a year or a day depending on the section's type.
     * Both start at the current time in initData, and the today labels replace them with fresh
     * instances.
     */
    private Calendar dayCalendar;

    /**
     * Built in initPopups. onBackPressed closes an open popup before any exit handling, and each
     * option handler closes its popup before changing the type.
     */
    private PopupWindow monthPopup;
    private PopupWindow dayPopup;
    /**
     * Content of monthPopup. applyTheme styles its four options through the getters, so it must
     * exist before applyTheme runs.
     */
    private MonthTypePopup monthTypeView;
    private DayTypePopup dayTypeView;

    /**
     * Time of the back press that last showed the exit toast. Because it starts at 0, the first
     * press is always 2000 ms or more after it, so the first press only shows the toast.
     */
    private long lastBackPressMillis = 0;


    /**
     * Creates the three stores and a photo loader, sets both reference calendars to the current
     * moment, then draws the screen once. It relies on the views bound earlier in onCreate,
     * because refreshView writes into them. It must also run before applyTheme and before any
     * listener reads settingsStore.
     */
    private void initData() {

        transactionStore = new MoneyDao(database);
        accountStore = new MoneyRepository(context);
        settingsStore = new IxmeZoPrefs(context);

        monthCalendar = Calendar.getInstance();
        dayCalendar = Calendar.getInstance();

        photoLoader = new ImageLoader();
        refreshView();
    }

    /**
     * Adds up the rows by parsing each row's getOwnerName() as a BigDecimal amount. An empty list
     * gives zero, and a value that does not parse throws NumberFormatException out through
     * refreshView. For example, rows of 1000, 2500 and 500 sum to 4000.
     */
    private BigDecimal sumTransactions(ArrayList<AppSettings> transactions) {
        BigDecimal total = BigDecimal.ZERO;
        for (int index = 0; index < transactions.size(); index++) {
            total = total.add(new BigDecimal(transactions.get(index).getOwnerName()));
        }
        return total;
    }

    //기준금액 대비 지출 비율(%), 최대 100
    private int calculatePercent(BigDecimal budget, String spentText) {
        // Returns the amount in spentText as a percentage of budget, always in 0..100. A
        // spentText that is not a number throws NumberFormatException.
        BigDecimal zero = BigDecimal.ZERO;
        BigDecimal spent = new BigDecimal(spentText);
        // Zero or negative spending gives 0 before the budget is checked, so a zero budget with
        // nothing spent yields 0, not 100.
        if (spent.compareTo(zero) <= 0) {
            return 0;
        }
        // With some spending and a budget of zero or less the ratio has no meaning, so the result
        // is pinned at 100, the top panda band.
        if (budget.compareTo(zero) <= 0) {
            return 100;
        }
        // Computes spentText / budget at scale 2, rounded down, then
        // multiplies by 100. Spending 1,234 against a budget of 10,000 gives 0.12, so 12. Spending
        // 15,000 against 10,000 gives 150, which is capped to 100.
        BigDecimal result = spent.divide(budget, 2, BigDecimal.ROUND_DOWN)
                .multiply(new BigDecimal(100));
        if (result.compareTo(new BigDecimal(100)) > 0) {
            return 100;
        }
        // The ratio was already rounded down to two decimals, so intValue only drops trailing
        // zeros and the result steps in whole percent.
        return result.intValue();
    }

    /**
     * Sums the pocket-money reminders that fall in the current period, chosen by getPocketSumFlag.
     * Flag 0 sums over the month bounds from the start day, flag 1 over the week range, and any
     * other value returns zero and leaves the title unchanged. It always measures from today,
     * never from monthCalendar or dayCalendar. Each reminder's getNote() is parsed as its amount,
     * so a note that is not a number throws NumberFormatException.
     */
    private BigDecimal sumPocketMoney() {
        // The reminder list is read once and shared by both modes.
        ArrayList<Reminder> reminders = transactionStore.listPockets();
        BigDecimal total = BigDecimal.ZERO;
        Calendar now = Calendar.getInstance();

        if (settingsStore.getPocketSumFlag() == 0) {

            ixmeZoTitleText.setText("용돈(월)");
            // range holds six ints. Indices 0 to 2 are the start year, month and day, and indices
            // 3 to 5 are the end year, month and day, which is how the set calls below read them.
            ArrayList<Integer> range = AppUtils.getMonthBoundsFromStartDay(context, now);

            Calendar startCal = Calendar.getInstance();
            startCal.set(range.get(0), range.get(1), range.get(2), 0, 0, 0);

            Calendar endCal = Calendar.getInstance();
            endCal.set(range.get(3), range.get(4), range.get(5), 0, 0, 0);

            BigDecimal startMillis = new BigDecimal(startCal.getTimeInMillis());
            BigDecimal diffMillis = new BigDecimal(endCal.getTimeInMillis());
            // Gives the period length in whole days: end minus start in milliseconds, divided by
            // DAY_IN_MILLIS and truncated. For a period from the 1st to the 31st this gives 30,
            // and the loops below run daysCount + 1 = 31 times so both end days count.
            BigDecimal totalDays = diffMillis.subtract(startMillis)
                    .divide(new BigDecimal(DateUtils.DAY_IN_MILLIS), 1, BigDecimal.ROUND_DOWN);
            int daysCount = totalDays.intValue();

            for (int i = 0; i < reminders.size(); i++) {
                Reminder reminder = reminders.get(i);

                // Ordinal 0 marks a daily amount, added once per day of the period. A daily 3000
                // over a 31-day period adds 93000.
                if (reminder.getOrdinal() == 0) {
                    for (int j = 0; j < daysCount + 1; j++) {
                        total = total.add(new BigDecimal(reminder.getNote()));
                    }

                } else if (reminder.getOrdinal() > 99) {
                    // An ordinal above 99 holds a weekday as ordinal / 100, in
                    // Calendar.DAY_OF_WEEK terms (SUNDAY = 1), so 300 means Calendar.TUESDAY. The
                    // amount is added once for each matching day of the period, both ends
                    // included, as the daily count does.
                    int weekday = reminder.getOrdinal() / 100;

                    // These lines rebuild the same month bounds from the current date as range
                    // above, so loopCal starts on the period's first day and walks daysCount + 1
                    // days from there.
                    Calendar tempCal = Calendar.getInstance();
                    ArrayList<Integer> tempRange = AppUtils.getMonthBoundsFromStartDay(context, tempCal);

                    Calendar loopCal = Calendar.getInstance();
                    loopCal.set(tempRange.get(0), tempRange.get(1), tempRange.get(2), 0, 0, 0);

                    for (int k = 0; k < daysCount + 1; k++) {
                        // A 31-day walk holds four or five of any weekday, so a weekly 10000 adds
                        // 40000 or 50000 depending on where the period starts.
                        if (loopCal.get(Calendar.DAY_OF_WEEK) == weekday) {
                            total = total.add(new BigDecimal(reminder.getNote()));
                        }
                        loopCal.add(Calendar.DATE, 1);
                    }

                } else {
                    // Any other ordinal is added exactly once per monthly period, whatever its
                    // value.
                    total = total.add(new BigDecimal(reminder.getNote()));
                }
            }

        } else if (settingsStore.getPocketSumFlag() == 1) {

            ixmeZoTitleText.setText("용돈(주)");
            // Same six-int layout as the monthly range, but from AppUtils.getWeekRange, so the
            // period is one week.
            ArrayList<Integer> range = AppUtils.getWeekRange(context, now);

            Calendar startCal = Calendar.getInstance();
            startCal.set(range.get(0), range.get(1), range.get(2), 0, 0, 0);

            Calendar endCal = Calendar.getInstance();
            endCal.set(range.get(3), range.get(4), range.get(5), 0, 0, 0);

            BigDecimal startMillis = new BigDecimal(startCal.getTimeInMillis());
            BigDecimal diffMillis = new BigDecimal(endCal.getTimeInMillis());
            BigDecimal totalDays = diffMillis.subtract(startMillis)
                    .divide(new BigDecimal(DateUtils.DAY_IN_MILLIS), 1, BigDecimal.ROUND_DOWN);
            // A seven-day week spans 6 days by this difference, so a daily reminder is added 7
            // times.
            int daysCount = totalDays.intValue();

            for (int i = 0; i < reminders.size(); i++) {
                Reminder reminder = reminders.get(i);

                if (reminder.getOrdinal() == 0) {
                    for (int j = 0; j < daysCount + 1; j++) {
                        total = total.add(new BigDecimal(reminder.getNote()));
                    }

                } else if (reminder.getOrdinal() > 99) {
                    // In weekly mode a weekday reminder occurs exactly once in any week, so it is
                    // added once without walking the days.
                    total = total.add(new BigDecimal(reminder.getNote()));

                } else if (range.get(2) <= range.get(5)
                        ? reminder.getOrdinal() >= range.get(2) && reminder.getOrdinal() <= range.get(5)
                        : reminder.getOrdinal() >= range.get(2) || reminder.getOrdinal() <= range.get(5)) {
                    // A day-of-month reminder counts in the weekly sum only if its day number lies
                    // between the week's start and end day numbers (range indices 2 and 5). A week
                    // that runs into the next month holds the days from its start day on and those
                    // up to its end day.
                    total = total.add(new BigDecimal(reminder.getNote()));
                }
            }
        }

        // Stays zero when the flag is neither 0 nor 1 or when there are no reminders.
        return total;
    }

    /**
     * Steps dayCalendar one period forward by the lower section's type: 0 one month, 1 seven days,
     * 3 one year, and any other value one day. Calendar.add adjusts the smaller fields, so 31
     * January plus one month lands on the last day of February. Callers must call refreshView
     * afterwards to show the new period.
     */
    private void advanceDayPeriod() {
        if (settingsStore.getMainDayType() == 0) {
            dayCalendar.add(Calendar.MONTH, 1);

        } else if (settingsStore.getMainDayType() == 1) {
            dayCalendar.add(Calendar.DATE, 7);

        } else if (settingsStore.getMainDayType() == 3) {
            dayCalendar.add(Calendar.YEAR, 1);

        } else {
            dayCalendar.add(Calendar.DATE, 1);
        }
    }

    /**
     * Mirror of advanceDayPeriod with negative steps. Its branches must keep the same type numbers
     * as the forward method and as refreshView, or navigation and display would disagree about the
     * period.
     */
    private void retreatDayPeriod() {
        if (settingsStore.getMainDayType() == 0) {
            dayCalendar.add(Calendar.MONTH, -1);

        } else if (settingsStore.getMainDayType() == 1) {
            dayCalendar.add(Calendar.DATE, -7);

        } else if (settingsStore.getMainDayType() == 3) {
            dayCalendar.add(Calendar.YEAR, -1);

        } else {
            dayCalendar.add(Calendar.DATE, -1);
        }
    }

    /**
     * Passes the path to the ImageLoader along with the photo view and progress bar. Any exception
     * is caught and printed, so a failed load does not abort the refresh that called it.
     */
    private void loadPhoto(String path) {
        try {
            photoLoader.load(context, path, pandaPhotoImage, pandaProgress, true, 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes every figure and label on the screen in four steps: the top totals, the upper
     * summary for monthCalendar, the lower summary for dayCalendar, and the panda image, message
     * and photo for the current month. It reads every type setting fresh, so callers only change a
     * calendar or a setting and then call it. It runs all its queries on the calling thread.
     */
    private void refreshView() {

        //상단
        BigDecimal balance = accountStore.getBalance();
        // The top totals come straight from MoneyRepository rather than from the period lists, so
        // navigating the summaries never changes them.
        balanceText.setText(AppUtils.formatCurrency(context, balance.toString()));

        BigDecimal savingMoney = accountStore.getSavingMoney();
        savingText.setText(AppUtils.formatCurrency(context, savingMoney.toString()));

        BigDecimal ixmeZo = sumPocketMoney();
        ixmeZoText.setText(AppUtils.formatCurrency(context, ixmeZo.toString()));

        //데이터리스트
        ArrayList<AppSettings> monthInList = new ArrayList<AppSettings>();
        ArrayList<AppSettings> monthOutList = new ArrayList<AppSettings>();
        ArrayList<AppSettings> monthSavingInList = new ArrayList<AppSettings>();
        ArrayList<AppSettings> monthSavingOutList = new ArrayList<AppSettings>();
        ArrayList<AppSettings> dayInList = new ArrayList<AppSettings>();
        ArrayList<AppSettings> dayOutList = new ArrayList<AppSettings>();
        ArrayList<AppSettings> daySavingInList = new ArrayList<AppSettings>();
        ArrayList<AppSettings> daySavingOutList = new ArrayList<AppSettings>();

        // Every branch below replaces all four labels of its section, so these empty defaults
        // never reach the screen.
        String monthInLabel = "";
        String monthOutLabel = "";
        String monthSavingLabel = "";
        String monthBalanceLabel = "";
        String dayInLabel = "";
        String dayOutLabel = "";
        String daySavingLabel = "";
        String dayBalanceLabel = "";

        //기준일
        Calendar monthStartCal = Calendar.getInstance();
        Calendar monthEndCal = Calendar.getInstance();
        Calendar dayStartCal = Calendar.getInstance();
        Calendar dayEndCal = Calendar.getInstance();

        // Type 0 is a month counted from the configured start day, 1 a week, 3 a year, and any
        // other value a single day. advanceMonthPeriod, retreatMonthPeriod and the date picker on
        // monthDateText use the same numbers.
        if (settingsStore.getMainMonthType() == 0) {
            monthTypeText.setText("월별");
            toMonthText.setText("이달");

            ArrayList<Integer> bounds = AppUtils.getMonthBoundsFromStartDay(context, monthCalendar);
            monthStartCal.set(bounds.get(0), bounds.get(1), bounds.get(2));
            monthEndCal.set(bounds.get(3), bounds.get(4), bounds.get(5));

            // When getStartDate() is 1 the header shows the year and month of monthCalendar. Any
            // other value shows the start and end dates of the computed bounds.
            if (settingsStore.getStartDate() == 1) {
                monthDateText.setText(AppUtils.formatYearMonth(monthCalendar));
            } else {
                monthDateText.setText(AppUtils.formatDateRange(monthStartCal, monthEndCal));
            }
            monthInLabel = "이달의";
            monthOutLabel = "이달의";
            monthSavingLabel = "이달의";
            monthBalanceLabel = "이달의";

        } else if (settingsStore.getMainMonthType() == 1) {
            monthTypeText.setText("주별");
            toMonthText.setText("이번주");

            ArrayList<Integer> bounds = AppUtils.getWeekRange(context, monthCalendar);
            monthStartCal.set(bounds.get(0), bounds.get(1), bounds.get(2));
            monthEndCal.set(bounds.get(3), bounds.get(4), bounds.get(5));

            monthDateText.setText(AppUtils.formatWeekOfMonth(monthCalendar));
            monthInLabel = "이주의";
            monthOutLabel = "이주의";
            monthSavingLabel = "이주의";
            monthBalanceLabel = "이주의";

        } else if (settingsStore.getMainMonthType() == 3) {
            monthTypeText.setText("연별");
            toMonthText.setText("올해");

            // The year type takes its bounds from AppUtils.getMonthBounds rather than the
            // start-day variant used for type 0.
            ArrayList<Integer> bounds = AppUtils.getMonthBounds(context, monthCalendar);
            monthStartCal.set(bounds.get(0), bounds.get(1), bounds.get(2));
            monthEndCal.set(bounds.get(3), bounds.get(4), bounds.get(5));

            monthDateText.setText(AppUtils.formatYear(monthCalendar));
            monthInLabel = "올해의";
            monthOutLabel = "올해의";
            monthSavingLabel = "올해의";
            monthBalanceLabel = "올해의";

        } else {
            monthTypeText.setText("일별");
            toMonthText.setText("오늘");

            // The day type uses monthCalendar's own date for both ends, so the four queries cover
            // that single day.
            monthStartCal.set(monthCalendar.get(Calendar.YEAR), monthCalendar.get(Calendar.MONTH), monthCalendar.get(Calendar.DATE));
            monthEndCal.set(monthCalendar.get(Calendar.YEAR), monthCalendar.get(Calendar.MONTH), monthCalendar.get(Calendar.DATE));

            monthDateText.setText(AppUtils.formatDateWithWeekday(monthCalendar));
            monthInLabel = "오늘의";
            monthOutLabel = "오늘의";
            monthSavingLabel = "오늘의";
            monthBalanceLabel = "오늘의";
        }

        // The queryInOutInRange kinds are 0 income, 1 expense, 2 money into saving and 3 money out of
        // saving, which is how the balance formula below uses them.
        monthInList = transactionStore.queryInOutInRange(0, monthStartCal, monthEndCal, "", "", 0);
        monthOutList = transactionStore.queryInOutInRange(1, monthStartCal, monthEndCal, "", "", 0);
        monthSavingInList = transactionStore.queryInOutInRange(2, monthStartCal, monthEndCal, "", "", 0);
        monthSavingOutList = transactionStore.queryInOutInRange(3, monthStartCal, monthEndCal, "", "", 0);

        // Uses the same type numbers and branch layout as the upper section, but reads
        // getMainDayType and works on dayCalendar, so the two sections can show different kinds of
        // period at the same time.
        if (settingsStore.getMainDayType() == 0) {
            dayTypeText.setText("월별");
            toDayText.setText("이달");

            ArrayList<Integer> bounds = AppUtils.getMonthBoundsFromStartDay(context, dayCalendar);
            dayStartCal.set(bounds.get(0), bounds.get(1), bounds.get(2));
            dayEndCal.set(bounds.get(3), bounds.get(4), bounds.get(5));

            if (settingsStore.getStartDate() == 1) {
                dayDateText.setText(AppUtils.formatYearMonth(dayCalendar));
            } else {
                dayDateText.setText(AppUtils.formatDateRange(dayStartCal, dayEndCal));
            }
            dayInLabel = "이달의";
            dayOutLabel = "이달의";
            daySavingLabel = "이달의";
            dayBalanceLabel = "이달의";

        } else if (settingsStore.getMainDayType() == 1) {
            dayTypeText.setText("주별");
            toDayText.setText("이번주");

            ArrayList<Integer> bounds = AppUtils.getWeekRange(context, dayCalendar);
            dayStartCal.set(bounds.get(0), bounds.get(1), bounds.get(2));
            dayEndCal.set(bounds.get(3), bounds.get(4), bounds.get(5));

            dayDateText.setText(AppUtils.formatWeekOfMonth(dayCalendar));
            dayInLabel = "이주의";
            dayOutLabel = "이주의";
            daySavingLabel = "이주의";
            dayBalanceLabel = "이주의";

        } else if (settingsStore.getMainDayType() == 3) {
            dayTypeText.setText("연별");
            toDayText.setText("올해");

            ArrayList<Integer> bounds = AppUtils.getMonthBounds(context, dayCalendar);
            dayStartCal.set(bounds.get(0), bounds.get(1), bounds.get(2));
            dayEndCal.set(bounds.get(3), bounds.get(4), bounds.get(5));

            dayDateText.setText(AppUtils.formatYear(dayCalendar));
            dayInLabel = "올해의";
            dayOutLabel = "올해의";
            daySavingLabel = "올해의";
            dayBalanceLabel = "올해의";

        } else {
            dayTypeText.setText("일별");
            toDayText.setText("오늘");

            dayStartCal.set(dayCalendar.get(Calendar.YEAR), dayCalendar.get(Calendar.MONTH), dayCalendar.get(Calendar.DATE));
            dayEndCal.set(dayCalendar.get(Calendar.YEAR), dayCalendar.get(Calendar.MONTH), dayCalendar.get(Calendar.DATE));

            dayDateText.setText(AppUtils.formatDateWithWeekday(dayCalendar));
            dayInLabel = "오늘의";
            dayOutLabel = "오늘의";
            daySavingLabel = "오늘의";
            dayBalanceLabel = "오늘의";
        }

        // The trailing empty strings and 0 are passed the same way to every queryInOutInRange call
        // on this screen.
        dayInList = transactionStore.queryInOutInRange(0, dayStartCal, dayEndCal, "", "", 0);
        dayOutList = transactionStore.queryInOutInRange(1, dayStartCal, dayEndCal, "", "", 0);
        daySavingInList = transactionStore.queryInOutInRange(2, dayStartCal, dayEndCal, "", "", 0);
        daySavingOutList = transactionStore.queryInOutInRange(3, dayStartCal, dayEndCal, "", "", 0);

        //데이터계산
        BigDecimal monthIncome = sumTransactions(monthInList);
        BigDecimal monthExpense = sumTransactions(monthOutList);
        BigDecimal monthSavingIn = sumTransactions(monthSavingInList);
        BigDecimal monthSavingOut = sumTransactions(monthSavingOutList);
        // Remaining money for the period is income minus expense, minus money moved into saving,
        // plus money taken out of it. For example, income 500000, expense 200000, saving in 100000
        // and saving out 30000 give 230000.
        BigDecimal monthBalance = monthIncome.subtract(monthExpense)
                .subtract(monthSavingIn)
                .add(monthSavingOut);

        BigDecimal dayIncome = sumTransactions(dayInList);
        BigDecimal dayExpense = sumTransactions(dayOutList);
        BigDecimal daySavingIn = sumTransactions(daySavingInList);
        BigDecimal daySavingOut = sumTransactions(daySavingOutList);
        BigDecimal dayBalance = dayIncome.subtract(dayExpense)
                .subtract(daySavingIn)
                .add(daySavingOut);

        monthInTitle.setText(monthInLabel + " 수입");
        monthOutTitle.setText(monthOutLabel + " 지출");
        monthSavingTitle.setText(monthSavingLabel + " 저축");
        monthBalanceTitle.setText(monthBalanceLabel + " 잔액");

        dayInTitle.setText(dayInLabel + " 수입");
        dayOutTitle.setText(dayOutLabel + " 지출");
        daySavingTitle.setText(daySavingLabel + " 저축");
        dayBalanceTitle.setText(dayBalanceLabel + " 잔액");

        monthInMoney.setText(AppUtils.formatCurrency(context, monthIncome.toString()));
        monthOutMoney.setText(AppUtils.formatCurrency(context, monthExpense.toString()));

        // The saving cell shows the net amount moved into saving. With the same example, 100000 in
        // and 30000 out shows 70000.
        BigDecimal monthSavingNet = monthSavingIn.subtract(monthSavingOut);
        monthSavingMoney.setText(AppUtils.formatCurrency(context, monthSavingNet.toString()));
        monthBalanceMoney.setText(AppUtils.formatCurrency(context, monthBalance.toString()));

        dayInMoney.setText(AppUtils.formatCurrency(context, dayIncome.toString()));
        dayOutMoney.setText(AppUtils.formatCurrency(context, dayExpense.toString()));

        BigDecimal daySavingNet = daySavingIn.subtract(daySavingOut);
        daySavingMoney.setText(AppUtils.formatCurrency(context, daySavingNet.toString()));
        dayBalanceMoney.setText(AppUtils.formatCurrency(context, dayBalance.toString()));

        //용돈 및 캐릭터
        Calendar pandaStartCal = Calendar.getInstance();
        ArrayList<Integer> pandaBounds = AppUtils.getMonthBoundsFromStartDay(context, pandaStartCal);
        Calendar pandaCurrentCal = Calendar.getInstance();
        pandaCurrentCal.set(pandaBounds.get(0), pandaBounds.get(1), pandaBounds.get(2));
        Calendar pandaEndCal = Calendar.getInstance();
        pandaEndCal.set(pandaBounds.get(3), pandaBounds.get(4), pandaBounds.get(5));

        // Only expense rows count against the budget. Income is read only in the fallback below.
        ArrayList<AppSettings> pandaExpenseList = transactionStore.queryInOutInRange(1, pandaCurrentCal, pandaEndCal, "", "", 0);
        BigDecimal pandaExpense = sumTransactions(pandaExpenseList);

        // When there is a type-100 row, its third field overrides the stored budget setting, and
        // only the first such row is used.
        ArrayList<Triple> pandaMoneyList = transactionStore.listPandasByType(100);
        String pandaMoneyText;
        if (pandaMoneyList.size() > 0) {
            pandaMoneyText = pandaMoneyList.get(0).getThird();
        } else {
            pandaMoneyText = settingsStore.getPandaMoney();
        }

        int percent = 0;
        // An empty budget falls back to that month's income as the budget. For example, income
        // 2000000 and spending 700000 give 35, which falls in the 30 to 44 band.
        if (pandaMoneyText.equals("")) {
            ArrayList<AppSettings> pandaIncomeList = transactionStore.queryInOutInRange(0, pandaCurrentCal, pandaEndCal, "", "", 0);
            BigDecimal pandaIncome = sumTransactions(pandaIncomeList);
            percent = calculatePercent(pandaIncome, pandaExpense.toString());
        } else {
            percent = calculatePercent(new BigDecimal(pandaMoneyText), pandaExpense.toString());
        }

        //이미지뷰
        pandaProgress.setVisibility(View.GONE);

        String[] deniedPermissions = null;
        // Runtime permissions exist only from Marshmallow on. On older versions deniedPermissions
        // stays null and the photo is never hidden on this ground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deniedPermissions = AppUtils.filterDeniedPermissions(MainActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}
            );
        }

        String pandaPhotoLabel = "";
        String pandaText = "";
        // The bands are 0-14, 15-29, 30-44, 45-59, 60-69, 70-79, 80-89 and 90-100, and they pick
        // ic_panda0 to ic_panda7. Each band reads photo rows of types 1 to 8 and message rows of
        // types 10 to 80, taking the first row if there is one and otherwise a prefs default.
        // calculatePercent always returns 0 to 100, so every value lands in exactly one band.
        if (percent < 15 && percent >= 0) {
            pandaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda0));
            ArrayList<Triple> photoList = transactionStore.listPandasByType(1);
            // The first photo row's first field is the image path. With no row, the band's own
            // stored photo setting is used.
            if (photoList.size() > 0) {
                pandaPhotoLabel = photoList.get(0).getFirst();
            } else {
                pandaPhotoLabel = settingsStore.getPandaPhoto1();
            }
            // Message rows use the band number times ten, and their second field holds the text.
            // With no row, getPandaMessage supplies the band's default.
            ArrayList<Triple> typedList = transactionStore.listPandasByType(10);
            if (typedList.size() <= 0) {
                pandaText = settingsStore.getPandaMessage(1);
            } else {
                pandaText = typedList.get(0).getSecond();
            }
        } else if (percent < 30 && percent >= 15) {
            pandaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda1));
            ArrayList<Triple> photoList = transactionStore.listPandasByType(2);
            if (photoList.size() > 0) {
                pandaPhotoLabel = photoList.get(0).getFirst();
            } else {
                pandaPhotoLabel = settingsStore.getPandaPhoto2();
            }
            ArrayList<Triple> typedList = transactionStore.listPandasByType(20);
            if (typedList.size() <= 0) {
                pandaText = settingsStore.getPandaMessage(2);
            } else {
                pandaText = typedList.get(0).getSecond();
            }
        } else if (percent < 45 && percent >= 30) {
            pandaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda2));
            ArrayList<Triple> photoList = transactionStore.listPandasByType(3);
            if (photoList.size() > 0) {
                pandaPhotoLabel = photoList.get(0).getFirst();
            } else {
                pandaPhotoLabel = settingsStore.getPandaPhoto3();
            }
            ArrayList<Triple> typedList = transactionStore.listPandasByType(30);
            if (typedList.size() <= 0) {
                pandaText = settingsStore.getPandaMessage(3);
            } else {
                pandaText = typedList.get(0).getSecond();
            }
        } else if (percent < 60 && percent >= 45) {
            pandaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda3));
            ArrayList<Triple> photoList = transactionStore.listPandasByType(4);
            if (photoList.size() > 0) {
                pandaPhotoLabel = photoList.get(0).getFirst();
            } else {
                pandaPhotoLabel = settingsStore.getPandaPhoto4();
            }
            ArrayList<Triple> typedList = transactionStore.listPandasByType(40);
            if (typedList.size() <= 0) {
                pandaText = settingsStore.getPandaMessage(4);
            } else {
                pandaText = typedList.get(0).getSecond();
            }
        } else if (percent < 70 && percent >= 60) {
            pandaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda4));
            ArrayList<Triple> photoList = transactionStore.listPandasByType(5);
            if (photoList.size() > 0) {
                pandaPhotoLabel = photoList.get(0).getFirst();
            } else {
                // From this band upward there is no stored photo fallback, so without a type-5 row
                // the path stays empty and the photo is hidden.
                pandaPhotoLabel = "";
            }
            ArrayList<Triple> typedList = transactionStore.listPandasByType(50);
            if (typedList.size() <= 0) {
                pandaText = settingsStore.getPandaMessage(5);
            } else {
                pandaText = typedList.get(0).getSecond();
            }
        } else if (percent < 80 && percent >= 70) {
            pandaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda5));
            ArrayList<Triple> photoList = transactionStore.listPandasByType(6);
            if (photoList.size() > 0) {
                pandaPhotoLabel = photoList.get(0).getFirst();
            } else {
                pandaPhotoLabel = "";
            }
            ArrayList<Triple> typedList = transactionStore.listPandasByType(60);
            if (typedList.size() <= 0) {
                pandaText = settingsStore.getPandaMessage(6);
            } else {
                pandaText = typedList.get(0).getSecond();
            }
        } else if (percent < 90 && percent >= 80) {
            pandaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda6));
            ArrayList<Triple> photoList = transactionStore.listPandasByType(7);
            if (photoList.size() > 0) {
                pandaPhotoLabel = photoList.get(0).getFirst();
            } else {
                pandaPhotoLabel = "";
            }
            ArrayList<Triple> typedList = transactionStore.listPandasByType(70);
            if (typedList.size() <= 0) {
                pandaText = settingsStore.getPandaMessage(7);
            } else {
                pandaText = typedList.get(0).getSecond();
            }
        } else if (percent >= 90) {
            pandaImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_panda7));
            ArrayList<Triple> photoList = transactionStore.listPandasByType(8);
            if (photoList.size() > 0) {
                pandaPhotoLabel = photoList.get(0).getFirst();
            } else {
                pandaPhotoLabel = "";
            }
            ArrayList<Triple> typedList = transactionStore.listPandasByType(80);
            if (typedList.size() <= 0) {
                pandaText = settingsStore.getPandaMessage(8);
            } else {
                pandaText = typedList.get(0).getSecond();
            }
        }

        // The photo shows only when the path is not empty and no storage permission is denied.
        // Otherwise it is hidden and no load starts.
        if (pandaPhotoLabel.equals("") || (deniedPermissions != null && deniedPermissions.length > 0)) {
            pandaPhotoImage.setVisibility(View.GONE);
        } else {
            pandaPhotoImage.setVisibility(View.VISIBLE);
            loadPhoto(pandaPhotoLabel);
        }
        // The field is written through this. because the local message string named pandaText
        // hides it inside this method.
        this.pandaText.setText(pandaText);
    }

    /**
     * Steps monthCalendar one period back by the upper section's type, using the same branches as
     * refreshView, and callers refresh afterwards. A week step moves seven days from the current
     * date, so the week shown is the one containing the new date.
     */
    private void retreatMonthPeriod() {
        if (settingsStore.getMainMonthType() == 0) {
            monthCalendar.add(Calendar.MONTH, -1);

        } else if (settingsStore.getMainMonthType() == 1) {
            monthCalendar.add(Calendar.DATE, -7);

        } else if (settingsStore.getMainMonthType() == 3) {
            monthCalendar.add(Calendar.YEAR, -1);

        } else {
            monthCalendar.add(Calendar.DATE, -1);
        }
    }

    /**
     * Forward counterpart of retreatMonthPeriod. It is used by the next arrow and by a left swipe
     * on the upper cells.
     */
    private void advanceMonthPeriod() {
        if (settingsStore.getMainMonthType() == 0) {
            monthCalendar.add(Calendar.MONTH, 1);

        } else if (settingsStore.getMainMonthType() == 1) {
            monthCalendar.add(Calendar.DATE, 7);

        } else if (settingsStore.getMainMonthType() == 3) {
            monthCalendar.add(Calendar.YEAR, 1);

        } else {
            monthCalendar.add(Calendar.DATE, 1);
        }
    }

    /**
     * A background drawable is set together with setOutsideTouchable so that a touch outside the
     * popup closes it.
     */
    private void initPopups() {
        // Both popups size to their content and hold the option views that applyTheme styles
        // later. onBackPressed calls isShowing on both, so they must exist before the first back
        // press, which onCreate ensures.
        monthTypeView = new MonthTypePopup(context);
        monthPopup = new PopupWindow(monthTypeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        monthPopup.setOutsideTouchable(true);
        monthPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popup_bg));

        dayTypeView = new DayTypePopup(context);
        dayPopup = new PopupWindow(dayTypeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dayPopup.setOutsideTouchable(true);
        dayPopup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popup_bg));
    }

    /**
     * Every child activity on this screen is started with request code 0. On RESULT_OK the extras
     * choose one action: color reapplies colours and text sizes, reset starts IntroActivity and
     * finishes, and rollback calls database.reopen(). The screen is refreshed after any OK
     * result, with or without data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handling happens only for request code 0, which every startActivityForResult here uses,
        // together with RESULT_OK. A cancelled child screen leaves the display as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            if (data != null) {
                if (data.getBooleanExtra("color", false)) {
                    // A colour change reapplies colours and text sizes, and the figures are
                    // refreshed below like any other OK result.
                    applyTheme();

                } else if (data.getBooleanExtra("reset", false)) {
                    startActivity(new Intent(this, IntroActivity.class));
                    finish();

                } else if (data.getBooleanExtra("rollback", false)) {
                    // Reopens the inherited database handle before the refresh below reads through
                    // transactionStore, which was built on that same handle.
                    database.reopen();
                }
            }
            refreshView();
        }
    }

    /**
     * Applies the stored colours and text sizes. Color.parseColor throws IllegalArgumentException
     * on a colour string it cannot parse. Figures, labels and popup options use size level 3 and
     * the seven header texts level 4, each looked up through AppUtils per view. It styles
     * monthTypeView and dayTypeView, so initPopups must have run first.
     */
    private void applyTheme() {

        findViewById(R.id.mainTopView).setBackgroundColor(Color.parseColor(settingsStore.getTopColor()));
        findViewById(R.id.mainBottomView).setBackgroundColor(Color.parseColor(settingsStore.getAppColor()));
        // The tip view and the eight popup options take their backgrounds from AppUtils helpers,
        // re-run whenever the colour setting changes.
        AppUtils.applyTawonButtonBackground(context, findViewById(R.id.mainTipView));

        AppUtils.applyWonButtonBackground(context, monthTypeView.getOptionText0());
        AppUtils.applyWonButtonBackground(context, monthTypeView.getOptionText1());
        AppUtils.applyWonButtonBackground(context, monthTypeView.getOptionText2());
        AppUtils.applyWonButtonBackground(context, monthTypeView.getOptionText3());
        AppUtils.applyWonButtonBackground(context, dayTypeView.getOptionText0());
        AppUtils.applyWonButtonBackground(context, dayTypeView.getOptionText1());
        AppUtils.applyWonButtonBackground(context, dayTypeView.getOptionText2());
        AppUtils.applyWonButtonBackground(context, dayTypeView.getOptionText3());

        ixmeZoTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        ixmeZoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        balanceTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        savingTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        savingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

        monthTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthDateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        toMonthText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthInTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthInMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthOutTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthOutMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthSavingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthSavingMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthBalanceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthBalanceMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

        dayTypeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayDateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        toDayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayInTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayInMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayOutTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayOutMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        daySavingTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        daySavingMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayBalanceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayBalanceMoney.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

        // Headers use size level 4, one level apart from the level 3 used by the figures.
        headerText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        headerText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        headerText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        headerText4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        headerText5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        headerText6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
        headerText7.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));

        monthTypeView.getOptionText0().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthTypeView.getOptionText1().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthTypeView.getOptionText2().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        monthTypeView.getOptionText3().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayTypeView.getOptionText0().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayTypeView.getOptionText1().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayTypeView.getOptionText2().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        dayTypeView.getOptionText3().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
    }

    @Override
    public void onBackPressed() {
        // An open popup is closed first and the press ends there. Otherwise getFiveStar() picks
        // the flow: exactly 1 shows a rating dialog, and any other value needs two presses within
        // 2000 ms to exit.
        if (monthPopup.isShowing()) {
            monthPopup.dismiss();

        } else if (dayPopup.isShowing()) {
            dayPopup.dismiss();

        } else {
            // Counter trace: at 0, the double press exits and stores 1. In the next session a back
            // press shows this dialog, and either button stores 2. From then on only the double
            // press applies, and the counter no longer grows.
            if (settingsStore.getFiveStar() == 1) {
                HsDialog exitDialog = new HsDialog(MainActivity.this);
                exitDialog.setDialogTitle("감사합니다");
                exitDialog.setMessage("별점 5점의 리뷰는 개발자에게 많은 힘이 되며, 업데이트에 많은 도움이 됩니다.");
                exitDialog.setSecondButton("종료", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        int fiveStar = settingsStore.getFiveStar();
                        fiveStar++;
                        settingsStore.setFiveStar(fiveStar);

                        finish();
                    }
                });
                exitDialog.setThirdButton("별점주기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                        int fiveStar = settingsStore.getFiveStar();
                        fiveStar++;
                        settingsStore.setFiveStar(fiveStar);

                        // Opens the store listing with an ACTION_VIEW intent without finishing
                        // this activity.
                        Uri uri = Uri.parse("market://details?id=hs.app.ixmezo");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                exitDialog.show();

            } else if (System.currentTimeMillis() - lastBackPressMillis >= 2000) {
                lastBackPressMillis = System.currentTimeMillis();
                AppUtils.showToast(context, "뒤로 버튼을 한번 더 누르면 종료됩니다.");

            } else if (System.currentTimeMillis() - lastBackPressMillis < 2000) {
                // Raises the counter only while it is below 2, so an exit here moves it from 0 to
                // 1 and then stops changing it.
                if (settingsStore.getFiveStar() < 2) {
                    int fiveStar = settingsStore.getFiveStar();
                    fiveStar++;
                    settingsStore.setFiveStar(fiveStar);
                }
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds every view by id, attaches all listeners, then initialises data, popups and theme.
        // The listeners run only after onCreate returns, so they can use fields that initData and
        // initPopups set later in this method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ixmeZoView = findViewById(R.id.mainIxmeZoView);
        ixmeZoTitleText = (TextView) findViewById(R.id.mainIxmeZoTitleTextView);
        ixmeZoText = (TextView) findViewById(R.id.mainIxmeZoTextView);
        balanceView = findViewById(R.id.mainBalanceMoneyView);
        balanceTitleText = (TextView) findViewById(R.id.mainBalanceMoneyTitleTextView);
        balanceText = (TextView) findViewById(R.id.mainBalanceMoneyTextView);
        savingView = findViewById(R.id.mainSavingMoneyView);
        savingTitleText = (TextView) findViewById(R.id.mainSavingMoneyTitleTextView);
        savingText = (TextView) findViewById(R.id.mainSavingMoneyTextView);

        pandaImage = (ImageView) findViewById(R.id.mainPandaImageView);
        pandaPhotoImage = (ImageView) findViewById(R.id.mainPandaPhotoImageView);
        pandaProgress = (ProgressBar) findViewById(R.id.mainPandaProgressBar);
        pandaText = (TextView) findViewById(R.id.mainPandaTextView);
        tipView = findViewById(R.id.mainTipView);

        monthTypeText = (TextView) findViewById(R.id.mainMonthTypeTextView);
        monthPreView = findViewById(R.id.mainMonthPreView);
        monthNextView = findViewById(R.id.mainMonthNextView);
        monthDateText = (TextView) findViewById(R.id.mainMonthDateTextView);
        toMonthText = (TextView) findViewById(R.id.mainToMonthTextView);
        monthInView = findViewById(R.id.mainMonthInView);
        monthOutView = findViewById(R.id.mainMonthOutView);
        monthSavingView = findViewById(R.id.mainMonthSavingView);
        monthBalanceView = findViewById(R.id.mainMonthBalanceView);
        monthInTitle = (TextView) findViewById(R.id.mainMonthInTitleTextView);
        monthOutTitle = (TextView) findViewById(R.id.mainMonthOutTitleTextView);
        monthSavingTitle = (TextView) findViewById(R.id.mainMonthSavingTitleTextView);
        monthBalanceTitle = (TextView) findViewById(R.id.mainMonthBalanceTitleTextView);
        monthInMoney = (TextView) findViewById(R.id.mainMonthInMoneyTextView);
        monthOutMoney = (TextView) findViewById(R.id.mainMonthOutMoneyTextView);
        monthSavingMoney = (TextView) findViewById(R.id.mainMonthSavingMoneyTextView);
        monthBalanceMoney = (TextView) findViewById(R.id.mainMonthBalanceMoneyTextView);

        dayTypeText = (TextView) findViewById(R.id.mainDayTypeTextView);
        dayPreView = findViewById(R.id.mainDayPreView);
        dayNextView = findViewById(R.id.mainDayNextView);
        dayDateText = (TextView) findViewById(R.id.mainDayDateTextView);
        toDayText = (TextView) findViewById(R.id.mainToDayTextView);
        dayInView = findViewById(R.id.mainDayInView);
        dayOutView = findViewById(R.id.mainDayOutView);
        daySavingView = findViewById(R.id.mainDaySavingView);
        dayBalanceView = findViewById(R.id.mainDayBalanceView);
        dayInTitle = (TextView) findViewById(R.id.mainDayInTitleTextView);
        dayOutTitle = (TextView) findViewById(R.id.mainDayOutTitleTextView);
        daySavingTitle = (TextView) findViewById(R.id.mainDaySavingTitleTextView);
        dayBalanceTitle = (TextView) findViewById(R.id.mainDayBalanceTitleTextView);
        dayInMoney = (TextView) findViewById(R.id.mainDayInMoneyTextView);
        dayOutMoney = (TextView) findViewById(R.id.mainDayOutMoneyTextView);
        daySavingMoney = (TextView) findViewById(R.id.mainDaySavingMoneyTextView);
        dayBalanceMoney = (TextView) findViewById(R.id.mainDayBalanceMoneyTextView);

        insertView = findViewById(R.id.mainInsertView);
        listView = findViewById(R.id.mainListView);
        calendarView = findViewById(R.id.mainCalendarView);
        statsView = findViewById(R.id.mainStatsView);
        purposeView = findViewById(R.id.mainPurposeView);
        memoView = findViewById(R.id.mainMemoView);
        settingView = findViewById(R.id.mainSettingView);

        headerText1 = (TextView) findViewById(R.id.mainTextView1);
        headerText2 = (TextView) findViewById(R.id.mainTextView2);
        headerText3 = (TextView) findViewById(R.id.mainTextView3);
        headerText4 = (TextView) findViewById(R.id.mainTextView4);
        headerText5 = (TextView) findViewById(R.id.mainTextView5);
        headerText6 = (TextView) findViewById(R.id.mainTextView6);
        headerText7 = (TextView) findViewById(R.id.mainTextView7);

        // Started for a result, so an OK return refreshes the pocket sum along with the rest of
        // the screen.
        ixmeZoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(context, PocketActivity.class);
                    startActivityForResult(intent, 0);
            }
        });

        balanceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Edits the overall balance. The number pad starts from the shown balance with
                // formatting stripped. The confirm dialog's change button stores the stripped
                // amount and shows it formatted, while cancel does nothing. Only the balance text
                // changes, and the summaries and pocket sum are left as they were.
                NumberPadDialog numberDialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String amount) {
                        HsDialog dialog = new HsDialog(context);
                        dialog.setDialogTitle("알림");
                        dialog.setMessage("잔액을 변경하시겠습니까?");
                        dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                            }
                        });
                        dialog.setThirdButton("변경", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                                // A new MoneyRepository writes the value, and accountStore reads
                                // it back on the next refresh.
                                new MoneyRepository(context).setBalance(AppUtils.stripFormatting(context, amount));
                                balanceText.setText(AppUtils.formatCurrency(context, amount));
                            }
                        });
                        dialog.show();
                    }
                }, AppUtils.stripFormatting(context, balanceText.getText().toString()));
                numberDialog.show();
            }
        });

        savingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same flow as the balance editor, but it reads and writes the saving total and
                // its text.
                NumberPadDialog numberDialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String amount) {
                        HsDialog dialog = new HsDialog(context);
                        dialog.setDialogTitle("알림");
                        dialog.setMessage("저축을 변경하시겠습니까?");
                        dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                            }
                        });
                        dialog.setThirdButton("변경", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                                new MoneyRepository(context).setSavingMoney(AppUtils.stripFormatting(context, amount));
                                savingText.setText(AppUtils.formatCurrency(context, amount));
                            }
                        });
                        dialog.show();
                    }
                }, AppUtils.stripFormatting(context, savingText.getText().toString()));
                numberDialog.show();
            }
        });

        tipView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                // Passes TIP_CODE 0 to TipActivity. It is started without a result, so returning
                // from it does not refresh.
                intent.putExtra("TIP_CODE", 0);
                startActivity(intent);
            }
        });

        // Steps the upper period back one unit and redraws, the same as a right swipe on the upper
        // cells.
        monthPreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retreatMonthPeriod();
                refreshView();
            }
        });

        monthDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                androidx.appcompat.app.AppCompatDialog dialog;
                // The picker matches the upper section's type: the month picker for 0,
                // MonthPickerDialog2 for 3, and the date picker for week, day and any other type.
                // Each callback sets year, month and day on monthCalendar and refreshes.
                if (settingsStore.getMainMonthType() == 0) {
                    MonthPickerDialog monthDialog = new MonthPickerDialog(context);
                    monthDialog.setSelectedDate(monthCalendar);
                    monthDialog.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
                        public void onMonthSelected(int year, int month, int day) {
                            monthCalendar.set(year, month, day);
                            refreshView();
                        }
                    });
                    dialog = monthDialog;

                } else if (settingsStore.getMainMonthType() == 3) {
                    MonthPickerDialog2 yearDialog = new MonthPickerDialog2(context);
                    yearDialog.setInitialDate(monthCalendar);
                    yearDialog.setOnMonthSelectedListener(new MonthPickerDialog2.OnMonthSetListener() {
                        @Override
                        public void onMonthSet(int year, int month, int day) {
                            monthCalendar.set(year, month, day);
                            refreshView();
                        }
                    });
                    dialog = yearDialog;

                } else {
                    DatePickerDialog dayDialog = new DatePickerDialog(context);
                    dayDialog.setSelectedDate(monthCalendar);
                    dayDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                        public void onDateSelected(int year, int month, int day) {
                            monthCalendar.set(year, month, day);
                            refreshView();
                        }
                    });
                    dialog = dayDialog;
                }
                dialog.show();
            }
        });

        monthNextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                advanceMonthPeriod();
                refreshView();
            }
        });

        toMonthText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new instance resets the reference to the current date and time, and the step
                // methods then move from there.
                monthCalendar = Calendar.getInstance();
                refreshView();
            }
        });

        // The four upper cells open HsListActivity at monthCalendar's date, with LIST_FLAG 2 for
        // income, 1 for expense, 3 for saving and 0 for balance, and CAL_FLAG set to the current
        // month type. These flags use a different numbering from the query kinds in refreshView,
        // where 0 is income and 1 is expense.
        monthInView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent listIntent = new Intent(context, HsListActivity.class);
                listIntent.putExtra("YEAR", monthCalendar.get(Calendar.YEAR));
                listIntent.putExtra("MONTH", monthCalendar.get(Calendar.MONTH));
                listIntent.putExtra("DAY", monthCalendar.get(Calendar.DATE));
                listIntent.putExtra("LIST_FLAG", 2);
                listIntent.putExtra("CAL_FLAG", settingsStore.getMainMonthType());
                startActivityForResult(listIntent, 0);
            }
        });

        monthOutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent listIntent = new Intent(context, HsListActivity.class);
                listIntent.putExtra("YEAR", monthCalendar.get(Calendar.YEAR));
                listIntent.putExtra("MONTH", monthCalendar.get(Calendar.MONTH));
                listIntent.putExtra("DAY", monthCalendar.get(Calendar.DATE));
                listIntent.putExtra("LIST_FLAG", 1);
                listIntent.putExtra("CAL_FLAG", settingsStore.getMainMonthType());
                startActivityForResult(listIntent, 0);
            }
        });

        monthSavingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent listIntent = new Intent(context, HsListActivity.class);
                listIntent.putExtra("YEAR", monthCalendar.get(Calendar.YEAR));
                listIntent.putExtra("MONTH", monthCalendar.get(Calendar.MONTH));
                listIntent.putExtra("DAY", monthCalendar.get(Calendar.DATE));
                listIntent.putExtra("LIST_FLAG", 3);
                listIntent.putExtra("CAL_FLAG", settingsStore.getMainMonthType());
                startActivityForResult(listIntent, 0);
            }
        });

        monthBalanceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent listIntent = new Intent(context, HsListActivity.class);
                listIntent.putExtra("YEAR", monthCalendar.get(Calendar.YEAR));
                listIntent.putExtra("MONTH", monthCalendar.get(Calendar.MONTH));
                listIntent.putExtra("DAY", monthCalendar.get(Calendar.DATE));
                listIntent.putExtra("LIST_FLAG", 0);
                listIntent.putExtra("CAL_FLAG", settingsStore.getMainMonthType());
                startActivityForResult(listIntent, 0);
            }
        });

        // The lower section repeats the upper section's handlers, but works on dayCalendar and
        // getMainDayType.
        dayPreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                retreatDayPeriod();
                refreshView();
            }
        });

        dayDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                androidx.appcompat.app.AppCompatDialog dialog;
                // Same picker choice as the upper date label, keyed on the lower type and writing
                // into dayCalendar.
                if (settingsStore.getMainDayType() == 0) {
                    MonthPickerDialog monthDialog = new MonthPickerDialog(context);
                    monthDialog.setSelectedDate(dayCalendar);
                    monthDialog.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
                        public void onMonthSelected(int year, int month, int day) {
                            dayCalendar.set(year, month, day);
                            refreshView();
                        }
                    });
                    dialog = monthDialog;

                } else if (settingsStore.getMainDayType() == 3) {
                    MonthPickerDialog2 yearDialog = new MonthPickerDialog2(context);
                    yearDialog.setInitialDate(dayCalendar);
                    yearDialog.setOnMonthSelectedListener(new MonthPickerDialog2.OnMonthSetListener() {
                        @Override
                        public void onMonthSet(int year, int month, int day) {
                            dayCalendar.set(year, month, day);
                            refreshView();
                        }
                    });
                    dialog = yearDialog;

                } else {
                    DatePickerDialog dayDialog = new DatePickerDialog(context);
                    dayDialog.setSelectedDate(dayCalendar);
                    dayDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                        public void onDateSelected(int year, int month, int day) {
                            dayCalendar.set(year, month, day);
                            refreshView();
                        }
                    });
                    dialog = dayDialog;
                }
                dialog.show();
            }
        });

        dayNextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                advanceDayPeriod();
                refreshView();
            }
        });

        toDayText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets the lower reference date to now, independently of the upper one.
                dayCalendar = Calendar.getInstance();
                refreshView();
            }
        });

        // Same list flags as the upper cells, but with dayCalendar's date and the lower section's
        // type as CAL_FLAG.
        dayInView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent listIntent = new Intent(context, HsListActivity.class);
                listIntent.putExtra("YEAR", dayCalendar.get(Calendar.YEAR));
                listIntent.putExtra("MONTH", dayCalendar.get(Calendar.MONTH));
                listIntent.putExtra("DAY", dayCalendar.get(Calendar.DATE));
                listIntent.putExtra("LIST_FLAG", 2);
                listIntent.putExtra("CAL_FLAG", settingsStore.getMainDayType());
                startActivityForResult(listIntent, 0);
            }
        });

        dayOutView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent listIntent = new Intent(context, HsListActivity.class);
                listIntent.putExtra("YEAR", dayCalendar.get(Calendar.YEAR));
                listIntent.putExtra("MONTH", dayCalendar.get(Calendar.MONTH));
                listIntent.putExtra("DAY", dayCalendar.get(Calendar.DATE));
                listIntent.putExtra("LIST_FLAG", 1);
                listIntent.putExtra("CAL_FLAG", settingsStore.getMainDayType());
                startActivityForResult(listIntent, 0);
            }
        });

        daySavingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent listIntent = new Intent(context, HsListActivity.class);
                listIntent.putExtra("YEAR", dayCalendar.get(Calendar.YEAR));
                listIntent.putExtra("MONTH", dayCalendar.get(Calendar.MONTH));
                listIntent.putExtra("DAY", dayCalendar.get(Calendar.DATE));
                listIntent.putExtra("LIST_FLAG", 3);
                listIntent.putExtra("CAL_FLAG", settingsStore.getMainDayType());
                startActivityForResult(listIntent, 0);
            }
        });

        dayBalanceView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent listIntent = new Intent(context, HsListActivity.class);
                listIntent.putExtra("YEAR", dayCalendar.get(Calendar.YEAR));
                listIntent.putExtra("MONTH", dayCalendar.get(Calendar.MONTH));
                listIntent.putExtra("DAY", dayCalendar.get(Calendar.DATE));
                listIntent.putExtra("LIST_FLAG", 0);
                listIntent.putExtra("CAL_FLAG", settingsStore.getMainDayType());
                startActivityForResult(listIntent, 0);
            }
        });

        // Each bottom-bar screen starts with request code 0, so an OK result lands in
        // onActivityResult and refreshes the figures.
        insertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(context, InsertActivity.class);
                    startActivityForResult(intent, 0);
            }
        });

        listView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // Started with no date or flag extras, unlike the summary cells.
                    Intent listIntent = new Intent(context, HsListActivity.class);
                    startActivityForResult(listIntent, 0);
            }
        });

        calendarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(context, MonthActivity.class);
                    startActivityForResult(intent, 0);
            }
        });

        statsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(context, StatsTabActivity.class);
                    startActivityForResult(intent, 0);
            }
        });

        purposeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(context, PurposeActivity.class);
                    startActivityForResult(intent, 0);
            }
        });

        memoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    Intent intent = new Intent(context, MemoActivity.class);
                    // Passes MEMO_FLAG 0 to MemoActivity.
                    intent.putExtra("MEMO_FLAG", 0);
                    startActivityForResult(intent, 0);
            }
        });

        settingView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, SettingActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Tapping a type label drops its popup below the label. Choosing an option there stores
        // the new type and refreshes.
        monthTypeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                monthPopup.showAsDropDown(v);
            }
        });

        dayTypeText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dayPopup.showAsDropDown(v);
            }
        });

        // The panda image and the photo both open PandaActivity for a result, so a changed budget,
        // photo or message shows after an OK return.
        pandaImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, PandaActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        pandaPhotoImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, PandaActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Swiping the upper cells steps the period: a left swipe moves forward, a right swipe
        // moves back, then the screen refreshes.
        SwipeGestureListener monthSwipeGesture = new SwipeGestureListener(this, false) {
            @Override
            public void onSwipeLeft(View v) {
                advanceMonthPeriod();
                refreshView();
            }
            @Override
            public void onSwipeRight(View v) {
                retreatMonthPeriod();
                refreshView();
            }
        };

        // Same swipe mapping for the lower cells. After the refresh it also clears the swiped
        // cell's pressed state.
        SwipeGestureListener dayGesture = new SwipeGestureListener(this, false) {
            @Override
            public void onSwipeLeft(View v) {
                advanceDayPeriod();
                refreshView();
                v.setPressed(false);
            }
            @Override
            public void onSwipeRight(View v) {
                retreatDayPeriod();
                refreshView();
                v.setPressed(false);
            }
        };

        // Each group of four cells shares one listener instance, and each cell also keeps its
        // click listener that opens the list.
        monthInView.setOnTouchListener(monthSwipeGesture);
        monthOutView.setOnTouchListener(monthSwipeGesture);
        monthSavingView.setOnTouchListener(monthSwipeGesture);
        monthBalanceView.setOnTouchListener(monthSwipeGesture);
        dayInView.setOnTouchListener(dayGesture);
        dayOutView.setOnTouchListener(dayGesture);
        daySavingView.setOnTouchListener(dayGesture);
        dayBalanceView.setOnTouchListener(dayGesture);

        // setClipToOutline exists only from Lollipop on, and clips the photo to the outline of its
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pandaPhotoImage.setClipToOutline(true);
        }

        // Order matters here. initData creates settingsStore, which applyTheme
        // reads. initPopups creates the popup option views that applyTheme styles, so it must
        // run before applyTheme.
        initData();
        initPopups();
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any photo loads still pending when the activity is destroyed.
        photoLoader.cancelAll();
    }

    /**
     * Popup content for the lower section's type. It inflates popup_main_type into itself and maps
     * its four options to types 3, 0, 1 and 2 in that order, which refreshView shows as year,
     * month, week and day. As an inner class, each handler writes settingsStore and calls
     * refreshView on the enclosing activity. The getters let applyTheme style the options.
     */
    private class DayTypePopup extends LinearLayout {

        private TextView optionText0;
        private TextView optionText1;
        private TextView optionText2;
        private TextView optionText3;

        public DayTypePopup(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.popup_main_type, this, true);

            optionText0 = (TextView) findViewById(R.id.popupMainTypeTextView0);
            optionText1 = (TextView) findViewById(R.id.popupMainTypeTextView1);
            optionText2 = (TextView) findViewById(R.id.popupMainTypeTextView2);
            optionText3 = (TextView) findViewById(R.id.popupMainTypeTextView3);

            optionText0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // dayPopup is assigned in initPopups only after this view is built. The check
                    // skips the dismiss when the popup is missing or already closed, and the popup
                    // closes before the refresh.
                    if (dayPopup != null && dayPopup.isShowing()) {
                        dayPopup.dismiss();
                    }
                    settingsStore.setMainDayType(3);
                    refreshView();
                }
            });

            optionText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dayPopup != null && dayPopup.isShowing()) {
                        dayPopup.dismiss();
                    }
                    settingsStore.setMainDayType(0);
                    refreshView();
                }
            });

            optionText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dayPopup != null && dayPopup.isShowing()) {
                        dayPopup.dismiss();
                    }
                    settingsStore.setMainDayType(1);
                    refreshView();
                }
            });

            optionText3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dayPopup != null && dayPopup.isShowing()) {
                        dayPopup.dismiss();
                    }
                    settingsStore.setMainDayType(2);
                    refreshView();
                }
            });
        }

        public TextView getOptionText0() { return optionText0; }

        public TextView getOptionText1() { return optionText1; }

        public TextView getOptionText2() { return optionText2; }

        public TextView getOptionText3() { return optionText3; }
    }

    /**
     * Same layout and option mapping as DayTypePopup, but it writes the upper section's type
     * through setMainMonthType and dismisses monthPopup.
     */
    private class MonthTypePopup extends LinearLayout {

        private TextView optionText0;
        private TextView optionText1;
        private TextView optionText2;
        private TextView optionText3;

        public MonthTypePopup(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.popup_main_type, this, true);

            optionText0 = (TextView) findViewById(R.id.popupMainTypeTextView0);
            optionText1 = (TextView) findViewById(R.id.popupMainTypeTextView1);
            optionText2 = (TextView) findViewById(R.id.popupMainTypeTextView2);
            optionText3 = (TextView) findViewById(R.id.popupMainTypeTextView3);

            optionText0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (monthPopup != null && monthPopup.isShowing()) {
                        monthPopup.dismiss();
                    }
                    // Type 3 is the year period in refreshView and in both step methods for this
                    // section.
                    settingsStore.setMainMonthType(3);
                    refreshView();
                }
            });

            optionText1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (monthPopup != null && monthPopup.isShowing()) {
                        monthPopup.dismiss();
                    }
                    settingsStore.setMainMonthType(0);
                    refreshView();
                }
            });

            optionText2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (monthPopup != null && monthPopup.isShowing()) {
                        monthPopup.dismiss();
                    }
                    settingsStore.setMainMonthType(1);
                    refreshView();
                }
            });

            optionText3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (monthPopup != null && monthPopup.isShowing()) {
                        monthPopup.dismiss();
                    }
                    settingsStore.setMainMonthType(2);
                    refreshView();
                }
            });
        }

        public TextView getOptionText0() { return optionText0; }

        public TextView getOptionText1() { return optionText1; }

        public TextView getOptionText2() { return optionText2; }

        public TextView getOptionText3() { return optionText3; }
    }
}
