/*
 * Hosts a two-tab statistics screen, with a category page and an amount page, in a ViewPager
 * driven by a TabLayout. A shared header holds back, previous, date, next, search and tip
 * controls. The selection state lives in public static fields that onCreate resets. The category
 * tab uses periodCalendar, memo and the category type in prefs; the amount tab uses yearCalendar,
 * categoryName and barMemo. Each control that changes this state writes it first, then calls
 * updateView to redraw the header and refreshPages to rebuild both pages.
 */
package hs.app.ixmezo.stats;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.ixmezo.dialog.DatePickerDialog;
import app.ixmezo.dialog.MonthPickerDialog;
import app.ixmezo.dialog.MonthPickerDialog2;
import app.ixmezo.dialog.SearchDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.tip.TipActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class StatsTabActivity extends MainActivity2 {
    /**
     * Memo filter of the category tab, written by the search dialog; updateView shows the search
     * marker whenever it is non-empty.
     */
    public static String memo;
    /**
     * Memo filter of the amount tab, kept apart from memo so a search on one tab leaves the other
     * tab's filter alone.
     */
    public static String barMemo;
    /**
     * Category filter of the amount tab; with barMemo it decides whether the amount tab shows the
     * search marker.
     */
    public static String categoryName;
    /**
     * Date the category tab shows. The arrows step it by periodStepField and the pickers overwrite
     * its year, month and day. It is null until onCreate runs.
     */
    public static Calendar periodCalendar = null;
    /**
     * Date whose year the amount tab shows; the arrows step it by exactly one year.
     */
    public static Calendar yearCalendar = null;
    /**
     * Handed to the search dialog on the amount tab; this class only reads it.
     */
    public static int categoryMode = 0;

    /**
     * Content of the popup built in onCreate: each of four choices dismisses the popup, stores a
     * category type and redraws. The mapping is not in view order: textView0 stores 3, textView1
     * stores 0, textView2 stores 1 and textView3 stores 2.
     */
    private class PopupMainTypeView extends LinearLayout {
        private TextView textView0 = null;
        private TextView textView1 = null;
        private TextView textView2 = null;
        private TextView textView3 = null;

        public PopupMainTypeView(Context context) {
            super(context);

            LayoutInflater inflater;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot true inflates the layout straight into this LinearLayout, so the
            // findViewById calls below search its children.
            inflater.inflate(R.layout.popup_main_type, this, true);

            this.textView0 = findViewById(R.id.popupMainTypeTextView0);
            this.textView1 = findViewById(R.id.popupMainTypeTextView1);
            this.textView2 = findViewById(R.id.popupMainTypeTextView2);
            this.textView3 = findViewById(R.id.popupMainTypeTextView3);
            // Styling uses the context field of the enclosing activity rather than the constructor
            // argument.
            app.ixmezo.util.AppUtils.applyWonButtonBackground(StatsTabActivity.this.context, textView0);
            app.ixmezo.util.AppUtils.applyWonButtonBackground(StatsTabActivity.this.context, textView1);
            app.ixmezo.util.AppUtils.applyWonButtonBackground(StatsTabActivity.this.context, textView2);
            app.ixmezo.util.AppUtils.applyWonButtonBackground(StatsTabActivity.this.context, textView3);

            this.textView0.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // Type 3 makes periodStepField step by a year and updateView show only the
                    // year.
                    prefs.setStatsCategoryType(3);
                    updateView();
                    refreshPages();
                }
            });

            this.textView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // Type 0 is monthly: one-month steps and a month label, or a start-day range
                    // label.
                    prefs.setStatsCategoryType(0);
                    updateView();
                    refreshPages();
                }
            });

            this.textView2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // Type 1 is weekly: the arrows step WEEK_OF_YEAR, so one click moves seven
                    // days.
                    prefs.setStatsCategoryType(1);
                    updateView();
                    refreshPages();
                }
            });

            this.textView3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }

                    // Type 2 is daily: the arrows step DATE and the label includes the weekday.
                    prefs.setStatsCategoryType(2);
                    updateView();
                    refreshPages();
                }
            });
        }
    }

    /**
     * FragmentStatePagerAdapter destroys fragments that leave the pager and keeps only their saved
     * state.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            // With this behaviour only the current page's fragment reaches RESUMED; a neighbour
            // kept alive by the pager is capped at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public CharSequence getPageTitle(int pos) {
            // Labels read by TabLayout.setupWithViewPager: position 0 is the category tab and 1
            // the amount tab; any other position gets an empty title, though getCount never yields
            // one.
            switch (pos) {
                case 0:
                    return "카테고리";
                case 1:
                    return "금액";
                default:
                    return "";
            }
        }

        /**
         * Because every object is reported as POSITION_NONE, notifyDataSetChanged removes each
         * live fragment and asks getItem again, which is how refreshPages rebuilds both pages from
         * the current static fields.
         */
        @Override
        public int getItemPosition(Object object) {
            // pages are recreated on every refresh
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new fragment on each call, so a rebuilt page starts fresh; every position
            // other than 0 gets the bar page.
            if (position == 0) {
                return new StatsPieChartFragment();
            } else {
                return new StatsYearlyBarFragment();
            }
        }

        @Override
        public int getCount() {
            // Fixed at two, matching getPageTitle and getItem.
            return 2;
        }
    }

    /**
     * Also colours the title bar and tab strip from the stored top colour; Color.parseColor throws
     * IllegalArgumentException if that string is not a colour format it accepts.
     */
    private void applyTextSizes() {
        findViewById(R.id.statsTabTitleView).setBackgroundColor(Color.parseColor(prefs.getTopColor()));
        findViewById(R.id.statsTabLayout).setBackgroundColor(Color.parseColor(prefs.getTopColor()));

        app.ixmezo.util.AppUtils.applyTawonButtonBackground(this, this.searchTextView);
        app.ixmezo.util.AppUtils.applyTawonButtonBackground(this, this.tipTextView);

        // Title and date use size level 1, while search and tip below use level 3. All four are
        // set in scaled pixels, so the user's font scale applies.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
            app.ixmezo.util.AppUtils.getTextSizeForLevel(context, 1));

        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
            app.ixmezo.util.AppUtils.getTextSizeForLevel(context, 1));

        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
            app.ixmezo.util.AppUtils.getTextSizeForLevel(context, 3));

        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
            app.ixmezo.util.AppUtils.getTextSizeForLevel(context, 3));
    }

    /**
     * Income or expense toggle states for the pie and bar pages; this class only resets them to 0
     * in onCreate.
     */
    public static int pieInOutButton = 0;
    public static int barInOutButton = 0;

    /**
     * Created in onCreate after setListeners; the handlers read it only when fired, by which time
     * it is set.
     */
    private IxmeZoPrefs prefs;

    private View allView = null;
    private View backView = null;
    private TextView titleTextView = null;
    private View dateView = null;
    private View preView = null;
    private TextView dateTextView = null;
    private View nextView = null;
    private TextView searchTextView = null;
    private TextView searchEventTextView = null;
    private TextView tipTextView = null;

    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;

    private TabPagerAdapter pagerAdapter = null;

    /** The Calendar field the category tab's arrows step: a month, a week, a day, or a year for the yearly type. */
    private int periodStepField() {
        // For type 1 the result is WEEK_OF_YEAR, so add with -1 on a Wednesday lands on the
        // previous Wednesday. Any type other than 0, 1 or 2, including 3 and -1, falls through to
        // YEAR.
        int type = prefs.getStatsCategoryType();
        return type == 0 ? Calendar.MONTH : type == 1 ? Calendar.WEEK_OF_YEAR : type == 2 ? Calendar.DATE : Calendar.YEAR;
    }

    /**
     * Redraws the header for the selected tab: it sets the search marker, chooses between allView
     * and the date bar, and writes the period label. It reads only prefs and static fields, so
     * callers change state first and call this after.
     */
    private void updateView() {
        String tempStr = "";

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Position 0 is the category page; any other position, including -1 when no tab is
        // selected, takes the amount branch.
        if (tabLayout.getSelectedTabPosition() == 0) {
            // memo, barMemo and categoryName must be non-null here because they are compared with
            // equals. onCreate sets all three to "" before its first updateView call.
            if (!memo.equals("")) {
                searchEventTextView.setVisibility(View.VISIBLE);
            } else {
                searchEventTextView.setVisibility(View.GONE);
            }
            // Type -1 shows allView in place of the date bar and returns before setText, so
            // dateTextView keeps whatever label it last had.
            if (prefs.getStatsCategoryType() == -1) {
                allView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.GONE);
                return;
            } else if (prefs.getStatsCategoryType() == 0) {
                allView.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                // A start date of 1 means calendar months, so a year-month label fits. Any other
                // start day makes the period span two calendar months, and the label shows its
                // range.
                if (prefs.getStartDate() == 1) {
                    tempStr = AppUtils.formatYearMonth(StatsTabActivity.periodCalendar);
                } else {
                    // The list holds start year, month and day at indexes 0 to 2 and end year,
                    // month and day at 3 to 5, in the order Calendar.set takes them.
                    ArrayList<Integer> tempArray = AppUtils.getMonthBoundsFromStartDay(context, StatsTabActivity.periodCalendar);
                    // Only year, month and day are set; the time of day stays as
                    // Calendar.getInstance left it.
                    Calendar startCalendar = Calendar.getInstance();
                    startCalendar.set(tempArray.get(0), tempArray.get(1), tempArray.get(2));
                    Calendar endCalendar = Calendar.getInstance();
                    endCalendar.set(tempArray.get(3), tempArray.get(4), tempArray.get(5));
                    tempStr = AppUtils.formatDateRange(startCalendar, endCalendar);
                }
            } else if (prefs.getStatsCategoryType() == 1) {
                allView.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                tempStr = AppUtils.formatWeekOfMonth(StatsTabActivity.periodCalendar);
            } else if (prefs.getStatsCategoryType() == 2) {
                allView.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                tempStr = AppUtils.formatDateWithWeekday(StatsTabActivity.periodCalendar);
            } else {
                allView.setVisibility(View.GONE);
                dateView.setVisibility(View.VISIBLE);
                tempStr = AppUtils.formatYear(StatsTabActivity.periodCalendar);
            }
        }

        else {
            // The amount tab counts as searched when either its category filter or its memo filter
            // is non-empty.
            if (!categoryName.equals("") || !barMemo.equals("")) {
                searchEventTextView.setVisibility(View.VISIBLE);
            } else {
                searchEventTextView.setVisibility(View.GONE);
            }
            allView.setVisibility(View.GONE);
            dateView.setVisibility(View.VISIBLE);
            // The amount tab always labels with the year of yearCalendar, regardless of the
            // category type.
            tempStr = AppUtils.formatYear(StatsTabActivity.yearCalendar);
        }

        dateTextView.setText(tempStr);
    }

    /**
     * Relies on getItemPosition returning POSITION_NONE; otherwise notifyDataSetChanged would
     * leave the existing fragments showing stale data.
     */
    private void refreshPages() {
        pagerAdapter.notifyDataSetChanged();
    }

    private PopupWindow popupWindow = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK rebuilds the pages, and the header is not redrawn; any other result
        // leaves everything as it was.
        if (resultCode == RESULT_OK) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Wires every header control and the tab listener. It runs before prefs is created, which
     * works because the handlers read prefs only when fired.
     */
    private void setListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        preView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the category tab the step follows the period type: a month, a week, a day, or
                // a year for the yearly type. The amount tab steps yearCalendar by one year.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    // Calendar.add carries into larger fields, so stepping back one month from
                    // January lands on December of the year before.
                    StatsTabActivity.periodCalendar.add(periodStepField(), -1);
                } else {
                    StatsTabActivity.yearCalendar.add(Calendar.YEAR, -1);
                }
                updateView();
                refreshPages();
            }
        });

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppCompatDialog dialog = null;

                if (tabLayout.getSelectedTabPosition() == 0) {
                    
                    // Monthly, weekly and daily types each open their own picker and return. Type
                    // 3, -1 or any other value falls through to the year picker below.
                    if (prefs.getStatsCategoryType() == 0) {
                        MonthPickerDialog dlg = new MonthPickerDialog(context);
                        dialog = dlg;
                        dlg.setSelectedDate(StatsTabActivity.periodCalendar);
                        dlg.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
                            @Override
                            public void onMonthSelected(int selectedYear, int selectedMonth, int selectedDay) {
                                // set changes only year, month and day; the hour and minute
                                // periodCalendar already had are kept.
                                StatsTabActivity.periodCalendar.set(selectedYear, selectedMonth, selectedDay);
                                updateView();
                                refreshPages();
                            }
                        });
                    } else if (prefs.getStatsCategoryType() == 1) {
                        DatePickerDialog dlg = new DatePickerDialog(context);
                        dialog = dlg;
                        dlg.setSelectedDate(StatsTabActivity.periodCalendar);
                        dlg.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(int year, int month, int day) {
                                StatsTabActivity.periodCalendar.set(year, month, day);
                                updateView();
                                refreshPages();
                            }
                        });
                    } else if (prefs.getStatsCategoryType() == 2) {
                        DatePickerDialog dlg = new DatePickerDialog(context);
                        dialog = dlg;
                        dlg.setSelectedDate(periodCalendar);
                        dlg.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                            @Override
                            public void onDateSelected(int year, int month, int day) {
                                periodCalendar.set(year, month, day);

                                updateView();
                                refreshPages();
                            }
                        });
                    }
                    // Non-null only when one of the three types matched; the return stops the year
                    // picker from opening as well.
                    if (dialog != null) {
                        dialog.show();
                        return ;
                    }
                }

                // The yearly type picks a year of the category tab's period calendar; the amount tab
                // picks one of the year calendar
                final Calendar calendar = tabLayout.getSelectedTabPosition() == 0 ? StatsTabActivity.periodCalendar : StatsTabActivity.yearCalendar;
                // calendar is final so the listener can capture it; the listener writes straight
                // into whichever static calendar was chosen.
                MonthPickerDialog2 dlg = new MonthPickerDialog2(context);
                dialog = dlg;
                dlg.setInitialDate(calendar);
                dlg.setOnMonthSelectedListener(new MonthPickerDialog2.OnMonthSetListener() {
                    @Override
                    public void onMonthSet(int year, int month, int day) {
                        calendar.set(year, month, day);

                        updateView();
                        refreshPages();
                    }
                });
                dialog.show();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the previous arrow with +1. Adding a month to 31 January gives the last
                // day of February, because Calendar clamps the day to the shorter month.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    StatsTabActivity.periodCalendar.add(periodStepField(), 1);
                } else {
                    StatsTabActivity.yearCalendar.add(Calendar.YEAR, 1);
                }
                updateView();
                refreshPages();
            }
        });

        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is given the current tab's filters so it opens prefilled; -100 is
                // passed for the setting that does not apply to that tab.
                SearchDialog dlg = new SearchDialog(context);
                // Each tab keeps its own filter. The category tab searches by period and memo. The
                // amount tab searches by category and barMemo, so a search on one tab leaves the
                // other unchanged.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    dlg.setPeriod(prefs.getStatsCategoryType());
                    dlg.setCategoryMode(-100);
                    dlg.setMemo(memo);
                } else {
                    dlg.setPeriod(-100);
                    dlg.setCategoryMode(categoryMode);
                    dlg.setCategoryName(categoryName);
                    dlg.setMemo(barMemo);
                }
                dlg.setListener(new SearchDialog.OnSearchListener() {
                    @Override
                    public void onSearch(int period, String category, String mMemo) {
                        // The tab is checked again when the search returns. On the category tab
                        // the chosen period overwrites the stored category type; either branch
                        // then redraws and rebuilds.
                        if (tabLayout.getSelectedTabPosition() == 0) {
                            prefs.setStatsCategoryType(period);
                            memo = mMemo;
                        } else {
                            categoryName = category;
                            barMemo = mMemo;
                        }
                        updateView();
                        refreshPages();
                    }
                });
                dlg.show();
            }
        });

        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 6);
                startActivity(intent);
            }
        });

        // Selecting a tab moves the pager and redraws the header, since each tab has its own label
        // and filters. The pages are not rebuilt here.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_stats);

        allView = findViewById(R.id.statsTabAllView);
        backView = findViewById(R.id.statsTabBackView);
        titleTextView = findViewById(R.id.statsTabTitleTextView);
        dateView = findViewById(R.id.statsTabDateView);
        preView = findViewById(R.id.statsTabPreView);
        dateTextView = findViewById(R.id.statsTabDateTextView);
        nextView = findViewById(R.id.statsTabNextView);
        searchTextView = findViewById(R.id.statsTabSearchTextView);
        searchEventTextView = findViewById(R.id.statsTabSearchEventTextView);
        tipTextView = findViewById(R.id.statsTabTipTextView);
        tabLayout = findViewById(R.id.statsTabLayout);
        viewPager = findViewById(R.id.statsTabViewPager);

        setListeners();

        prefs = new IxmeZoPrefs(context);

        // Static fields outlive the activity, so each launch resets them to now and to empty
        // filters. The strings must be set before updateView calls equals on them. The category
        // type in prefs is not reset and carries over between launches.
        StatsTabActivity.periodCalendar = Calendar.getInstance();
        StatsTabActivity.yearCalendar = Calendar.getInstance();
        StatsTabActivity.pieInOutButton = 0;
        StatsTabActivity.barInOutButton = 0;
        StatsTabActivity.barMemo = "";
        StatsTabActivity.memo = "";
        StatsTabActivity.categoryName = "";

        // The popup shows a PopupMainTypeView, whose click handlers reach popupWindow and prefs
        // through the enclosing activity.
        PopupMainTypeView view = new PopupMainTypeView(context);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A touch outside the popup dismisses it, and shape_popup_bg is set as its background.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popup_bg));

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from getPageTitle and keeps tab selection and page
        // selection in step.
        tabLayout.setupWithViewPager(viewPager);

        // After setupWithViewPager the first tab is selected, so this first draw takes the
        // category branch; applyTextSizes then only restyles the header.
        updateView();
        applyTextSizes();
    }
}
