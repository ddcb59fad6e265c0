/*
 * Shows one year as twelve month cells, each with income, expense, net saving and balance for that
 * month's date range, plus the same four totals for the whole year. onCreate binds the views,
 * listeners and tags, then initialize creates the helpers and picks the year, and updateYearView
 * redraws everything whenever the year changes. The previous and next buttons, swipes on the grid
 * and the date picker all move the shared calendar field and redraw. Tapping a month cell returns
 * YEAR, MONTH and DAY to the caller as the activity result and closes the screen.
 */
package hs.app.ixmezo.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import app.ixmezo.dialog.MonthPickerDialog2;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import app.ixmezo.util.SwipeGestureListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class YearActivity extends MainActivity2 implements OnClickListener {
	/**
	 * The grid reads only the year from this calendar. Its day of month is also sent back in the
	 * result when a month is picked.
	 */
	private Calendar calendar;
	private MoneyDao recordStore;
	private IxmeZoPrefs settings;
	private MoneyRepository moneySummary;
	/**
	 * Both lists are indexed by zero-based month, 0 for January through 11 for December, matching
	 * the tags set on the month containers in onCreate.
	 */
	private ArrayList<TextView> monthTextViews;
	private ArrayList<ViewGroup> monthViews;
	private TextView dateTextView;
	private TextView tipTextView;
	private TextView topTitleTextView1;
	private TextView topMoneyTextView1;
	private TextView topTitleTextView2;
	private TextView topMoneyTextView2;
	private TextView year1TextView;
	private TextView year2TextView;
	private TextView year3TextView;
	private TextView year4TextView;
	private TextView year5TextView;
	private TextView year6TextView;
	private TextView year7TextView;
	private TextView year8TextView;
	private TextView year9TextView;
	private TextView year10TextView;
	private TextView year11TextView;
	private TextView year12TextView;
	private ViewGroup year1View;
	private ViewGroup year2View;
	private ViewGroup year3View;
	private ViewGroup year4View;
	private ViewGroup year5View;
	private ViewGroup year6View;
	private ViewGroup year7View;
	private ViewGroup year8View;
	private ViewGroup year9View;
	private ViewGroup year10View;
	private ViewGroup year11View;
	private ViewGroup year12View;
	private TextView totalTitleView1;
	private TextView totalMoneyTextView1;
	private TextView totalTitleView2;
	private TextView totalMoneyTextView2;
	private TextView totalTitleView3;
	private TextView totalMoneyTextView3;
	private TextView totalTitleView4;
	private TextView totalMoneyTextView4;
	private View prevButton;
	private View nextButton;

	/**
	 * Must run after the view fields are bound in onCreate. Otherwise the month lists would hold
	 * nulls and updateYearView would fail on the first cell.
	 */
	private void initialize() {
		calendar = Calendar.getInstance();
		recordStore = new MoneyDao(database);
		settings = new IxmeZoPrefs(context);
		moneySummary = new MoneyRepository(context);

		Intent intent = getIntent();
		// With no YEAR extra the current year is kept. Month, day and time stay at their current
		// values, since only the year is overwritten.
		int year = intent.getIntExtra("YEAR", calendar.get(Calendar.YEAR));
		calendar.set(Calendar.YEAR, year);
		monthTextViews = new ArrayList<TextView>();
		monthTextViews.add(year1TextView);
		monthTextViews.add(year2TextView);
		monthTextViews.add(year3TextView);
		monthTextViews.add(year4TextView);
		monthTextViews.add(year5TextView);
		monthTextViews.add(year6TextView);
		monthTextViews.add(year7TextView);
		monthTextViews.add(year8TextView);
		monthTextViews.add(year9TextView);
		monthTextViews.add(year10TextView);
		monthTextViews.add(year11TextView);
		monthTextViews.add(year12TextView);

		monthViews = new ArrayList<ViewGroup>();
		monthViews.add(year1View);
		monthViews.add(year2View);
		monthViews.add(year3View);
		monthViews.add(year4View);
		monthViews.add(year5View);
		monthViews.add(year6View);
		monthViews.add(year7View);
		monthViews.add(year8View);
		monthViews.add(year9View);
		monthViews.add(year10View);
		monthViews.add(year11View);
		monthViews.add(year12View);

		// The first draw happens here, once the helpers and lists exist.
		updateYearView();
	}

	/**
	 * Safe to call repeatedly: each month cell is cleared and rebuilt, so changing the year never
	 * stacks old rows.
	 */
	private void updateYearView() {
		// These two top figures come from the repository with no year passed in, so they do not
		// change when the shown year changes.
		BigDecimal balance = moneySummary.getBalance();
		topMoneyTextView1.setText(AppUtils.formatCurrency(context, balance.toString()));
		BigDecimal saving = moneySummary.getSavingMoney();
		topMoneyTextView2.setText(AppUtils.formatCurrency(context, saving.toString()));

		String date = AppUtils.formatYear(calendar);
		dateTextView.setText(date);
		// cal0 walks from January to December of the shown year, one month per loop pass. bounds
		// gives the real date range used for each month's query.
		Calendar cal0 = Calendar.getInstance();
		cal0.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
		cal0.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));
		ArrayList<AppSettings> allRecordList = new ArrayList<AppSettings>();
		for (int i = 0; i < 12; i++) {
			TextView amountTextView = monthTextViews.get(i);
			ViewGroup amountView = monthViews.get(i);
			amountTextView.setText("");
			// Removes the YearItemView added on the previous draw before a new one is added below.
			amountView.removeAllViews();
			// The six values are used as start year, month and day, then end year, month and day,
			// and are passed straight to Calendar.set. The two calendars keep the current time of
			// day.
			ArrayList<Integer> bounds = AppUtils.getMonthBoundsFromStartDay(context , cal0);
			// start date to calendar
			Calendar startCal = Calendar.getInstance();
			startCal.set(bounds.get(0), bounds.get(1), bounds.get(2));
			// end date to calendar
			Calendar endCal = Calendar.getInstance();
			endCal.set(bounds.get(3), bounds.get(4), bounds.get(5));
			// A start value of 1 gives plain month labels. Any other value shows the start–end
			// range, because such a period crosses two calendar months.
			if (settings.getStartDate() == 1) {
				amountTextView.setText(AppUtils.formatMonthKorean(cal0));
			} else {
				amountTextView.setText(AppUtils.formatMonthRange(startCal, endCal));
			}

			// query
			ArrayList<AppSettings> recordList = recordStore.queryInOutByRange(startCal, endCal, "", "", 0);
			YearItemView view = new YearItemView(context);
			BigDecimal sumIn = sumByType(0, recordList);
			BigDecimal sumOut = sumByType(1, recordList);
			BigDecimal sumSaving = sumByType(2, recordList);
			BigDecimal sumSavingOut = sumByType(3, recordList);
			view.setTv1(AppUtils.formatCurrency(context, sumIn.toString()));
			view.setTv2(AppUtils.formatCurrency(context, sumOut.toString()));
			// Net saving is saving in minus saving out. For example 200 in and 50 out show 150.
			sumSaving = sumSaving.subtract(sumSavingOut);
			view.setTv3(AppUtils.formatCurrency(context, sumSaving.toString()));
			// Balance subtracts the net saving as well as spending. For example income 1000,
			// expense 300 and net saving 150 give 550.
			BigDecimal balanceSum = sumIn.subtract(sumOut).subtract(sumSaving);
			view.setTv4(AppUtils.formatCurrency(context, balanceSum.toString()));
			// set text size
			view.getTv1().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			view.getTv2().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			view.getTv3().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			view.getTv4().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));

			amountView.addView(view);
			// Calendar.add moves to the next month and clamps the day when it does not fit, so a
			// 31st becomes the last day of the next month.
			cal0.add(Calendar.MONTH, 1);
			// The yearly totals below are taken over these combined monthly lists, so they equal
			// the twelve month figures added together.
			allRecordList.addAll(recordList);
		}

		// The totals repeat the per-month arithmetic: net saving is type 2 minus type 3, and
		// balance is type 0 minus type 1 minus that net saving.
		BigDecimal sumIn = sumByType(0, allRecordList);
		BigDecimal sumOut = sumByType(1, allRecordList);
		BigDecimal sumSaving = sumByType(2, allRecordList);
		BigDecimal sumSavingOut = sumByType(3, allRecordList);
		totalMoneyTextView1.setText(AppUtils.formatCurrency(context, sumIn.toString()));
		totalMoneyTextView2.setText(AppUtils.formatCurrency(context, sumOut.toString()));
		sumSaving = sumSaving.subtract(sumSavingOut);
		totalMoneyTextView3.setText(AppUtils.formatCurrency(context, sumSaving.toString()));
		BigDecimal balanceSum = sumIn.subtract(sumOut).subtract(sumSaving);
		totalMoneyTextView4.setText(AppUtils.formatCurrency(context, balanceSum.toString()));
	}

	/**
	 * Adds up the amounts of the records whose type field equals type. An empty list gives
	 * BigDecimal.ZERO.
	 */
	private BigDecimal sumByType(int type, ArrayList<AppSettings> list) {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < list.size(); i++) {
			AppSettings item = list.get(i);
			if (item.getWeekStart() == type) {
				// The amount is stored as text. A value that is not a plain decimal number makes
				// the BigDecimal constructor throw NumberFormatException and stops the redraw.
				sum = sum.add(new BigDecimal(item.getOwnerName()));
			}
		}
		return sum;
	}

	/**
	 * Inner class for one month's four figures. It fills the whole month container it is added to.
	 */
	public class YearItemView extends LinearLayout {
		private TextView amount1TextView;
		private TextView amount2TextView;
		private TextView amount3TextView;
		private TextView amount4TextView;

		public YearItemView(Context context) {
			super(context);

			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.item_year, this, true);

			// MATCH_PARENT on both sides makes the item cover the month cell. The text sizes are
			// set by updateYearView after creation.
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setLayoutParams(layoutParams);

			amount1TextView = (TextView) findViewById(R.id.itemYear1TextView);
			amount2TextView = (TextView) findViewById(R.id.itemYear2TextView);
			amount3TextView = (TextView) findViewById(R.id.itemYear3TextView);
			amount4TextView = (TextView) findViewById(R.id.itemYear4TextView);
		}

		public TextView getTv1() {
			return amount1TextView;
		}

		public TextView getTv2() {
			return amount2TextView;
		}

		public TextView getTv3() {
			return amount3TextView;
		}

		public TextView getTv4() {
			return amount4TextView;
		}

		public void setTv1(String data) {
			amount1TextView.setText(data);
		}

		public void setTv2(String data) {
			amount2TextView.setText(data);
		}

		public void setTv3(String data) {
			amount3TextView.setText(data);
		}

		public void setTv4(String data) {
			amount4TextView.setText(data);
		}
	}

	/**
	 * Serves both the month containers and the month labels. Containers carry tags 0–11 and labels
	 * carry -1, so only a tap on a container produces a result.
	 */
	@Override
	public void onClick(View v) {
		// Every view registered with this listener gets an Integer tag in onCreate. The cast
		// relies on that.
		int month = (Integer) v.getTag();
		if (month >= 0 && month <= 11) {
			Intent intent = new Intent();
			intent.putExtra("YEAR", calendar.get(Calendar.YEAR));
			intent.putExtra("MONTH", month);
			// The calendar field supplies the year shown and the day of month still held in it.
			// Only the month comes from the tapped cell.
			intent.putExtra("DAY", calendar.get(Calendar.DAY_OF_MONTH));
			setResult(Activity.RESULT_OK, intent);
			// Closing here hands the intent back to whichever screen started this activity for a
			// result.
			finish();
		}
	}

	/**
	 * Uses settings, so it must run after initialize has created them. Color.parseColor throws
	 * IllegalArgumentException if the stored top colour string cannot be parsed.
	 */
	private void applyStyles() {
		findViewById(R.id.yearTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));

		// 버튼 스타일 적용
		AppUtils.applyTawonButtonBackground(this, findViewById(R.id.yearTipTextView));

		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
		tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topTitleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topTitleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topMoneyTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topMoneyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year4TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year5TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year6TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year7TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year8TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year9TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year10TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year11TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		year12TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		// Text-size settings above 2 cap the four total figures at a fixed 14sp. Lower settings
		// use size level 4, the same level the month cells use.
		if (settings.getTextSize() > 2) {
			totalMoneyTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			totalMoneyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			totalMoneyTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			totalMoneyTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else {
			totalMoneyTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			totalMoneyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			totalMoneyTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			totalMoneyTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		}
	}

	/**
	 * Order matters: views are bound and listeners attached first, then initialize loads data and
	 * draws, and applyStyles runs last because it needs the settings object created in initialize.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_year);

		prevButton = findViewById(R.id.yearPreView);
		nextButton = findViewById(R.id.yearNextView);
		dateTextView = (TextView) findViewById(R.id.yearDateTextView);
		tipTextView = (TextView) findViewById(R.id.yearTipTextView);

		topTitleTextView1 = (TextView) findViewById(R.id.yearTopTitleTextView1);
		topTitleTextView2 = (TextView) findViewById(R.id.yearTopTitleTextView2);
		topMoneyTextView1 = (TextView) findViewById(R.id.yearTopMoneyTextView1);
		topMoneyTextView2 = (TextView) findViewById(R.id.yearTopMoneyTextView2);
		year1TextView = (TextView) findViewById(R.id.year1TextView);
		year2TextView = (TextView) findViewById(R.id.year2TextView);
		year3TextView = (TextView) findViewById(R.id.year3TextView);
		year4TextView = (TextView) findViewById(R.id.year4TextView);
		year5TextView = (TextView) findViewById(R.id.year5TextView);
		year6TextView = (TextView) findViewById(R.id.year6TextView);
		year7TextView = (TextView) findViewById(R.id.year7TextView);
		year8TextView = (TextView) findViewById(R.id.year8TextView);
		year9TextView = (TextView) findViewById(R.id.year9TextView);
		year10TextView = (TextView) findViewById(R.id.year10TextView);
		year11TextView = (TextView) findViewById(R.id.year11TextView);
		year12TextView = (TextView) findViewById(R.id.year12TextView);
		year1View = (ViewGroup) findViewById(R.id.year1View);
		year2View = (ViewGroup) findViewById(R.id.year2View);
		year3View = (ViewGroup) findViewById(R.id.year3View);
		year4View = (ViewGroup) findViewById(R.id.year4View);
		year5View = (ViewGroup) findViewById(R.id.year5View);
		year6View = (ViewGroup) findViewById(R.id.year6View);
		year7View = (ViewGroup) findViewById(R.id.year7View);
		year8View = (ViewGroup) findViewById(R.id.year8View);
		year9View = (ViewGroup) findViewById(R.id.year9View);
		year10View = (ViewGroup) findViewById(R.id.year10View);
		year11View = (ViewGroup) findViewById(R.id.year11View);
		year12View = (ViewGroup) findViewById(R.id.year12View);

		totalTitleView1 = (TextView) findViewById(R.id.yearTotalTitleView1);
		totalTitleView2 = (TextView) findViewById(R.id.yearTotalTitleView2);
		totalTitleView3 = (TextView) findViewById(R.id.yearTotalTitleView3);
		totalTitleView4 = (TextView) findViewById(R.id.yearTotalTitleView4);
		totalMoneyTextView1 = (TextView) findViewById(R.id.yearTotalMoneyTextView1);
		totalMoneyTextView2 = (TextView) findViewById(R.id.yearTotalMoneyTextView2);
		totalMoneyTextView3 = (TextView) findViewById(R.id.yearTotalMoneyTextView3);
		totalMoneyTextView4 = (TextView) findViewById(R.id.yearTotalMoneyTextView4);

		// Previous and next move by exactly one year. Month and day in the calendar are left as
		// they are.
		prevButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(Calendar.YEAR, -1);
				updateYearView();
			}

		});

		dateTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker starts at the current calendar. Picking a date replaces year, month
				// and day together, but the grid follows only the new year.
				MonthPickerDialog2 dialog = new MonthPickerDialog2(context);
				dialog.setInitialDate(calendar);
				dialog.setOnMonthSelectedListener(new MonthPickerDialog2.OnMonthSetListener() {
					@Override
					public void onMonthSet(int year, int month, int day) {
						calendar.set(year, month, day);
						updateYearView();
					}
				});

				dialog.show();
			}

		});

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.add(Calendar.YEAR, 1);
				updateYearView();
			}

		});

		tipTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TipActivity.class);
				// The tip screen is chosen by the TIP_CODE extra passed here.
				intent.putExtra("TIP_CODE", 5);
				startActivity(intent);
			}

		});

		year1View.setOnClickListener(this);
		year2View.setOnClickListener(this);
		year3View.setOnClickListener(this);
		year4View.setOnClickListener(this);
		year5View.setOnClickListener(this);
		year6View.setOnClickListener(this);
		year7View.setOnClickListener(this);
		year8View.setOnClickListener(this);
		year9View.setOnClickListener(this);
		year10View.setOnClickListener(this);
		year11View.setOnClickListener(this);
		year12View.setOnClickListener(this);

		// These tags are the zero-based month numbers that onClick returns in MONTH.
		year1View.setTag(0);
		year2View.setTag(1);
		year3View.setTag(2);
		year4View.setTag(3);
		year5View.setTag(4);
		year6View.setTag(5);
		year7View.setTag(6);
		year8View.setTag(7);
		year9View.setTag(8);
		year10View.setTag(9);
		year11View.setTag(10);
		year12View.setTag(11);

		year1TextView.setOnClickListener(this);
		year2TextView.setOnClickListener(this);
		year3TextView.setOnClickListener(this);
		year4TextView.setOnClickListener(this);
		year5TextView.setOnClickListener(this);
		year6TextView.setOnClickListener(this);
		year7TextView.setOnClickListener(this);
		year8TextView.setOnClickListener(this);
		year9TextView.setOnClickListener(this);
		year10TextView.setOnClickListener(this);
		year11TextView.setOnClickListener(this);
		year12TextView.setOnClickListener(this);

		// The labels get -1 so that onClick's range check ignores taps on them while they still
		// receive touches for swiping.
		year1TextView.setTag(-1);
		year2TextView.setTag(-1);
		year3TextView.setTag(-1);
		year4TextView.setTag(-1);
		year5TextView.setTag(-1);
		year6TextView.setTag(-1);
		year7TextView.setTag(-1);
		year8TextView.setTag(-1);
		year9TextView.setTag(-1);
		year10TextView.setTag(-1);
		year11TextView.setTag(-1);
		year12TextView.setTag(-1);

		// 스와이프 리스너 설정
		SwipeGestureListener swipeListener = new SwipeGestureListener(this, false) {
			// A left swipe moves to the next year. The same listener object is attached to every
			// month container and label, so the gesture works anywhere on the grid.
			@Override
			public void onSwipeLeft(View view) {
				calendar.add(Calendar.YEAR, 1);
				updateYearView();
				// Clears the pressed highlight that the touch may have left on the view where the
				// swipe started.
				view.setPressed(false);
			}

			@Override
			public void onSwipeRight(View view) {
				// A right swipe moves to the previous year, mirroring the previous button.
				calendar.add(Calendar.YEAR, -1);
				updateYearView();
				view.setPressed(false);
			}
		};

		// 스와이프 리스너를 각 month 뷰에 적용
		year1View.setOnTouchListener(swipeListener);
		year2View.setOnTouchListener(swipeListener);
		year3View.setOnTouchListener(swipeListener);
		year4View.setOnTouchListener(swipeListener);
		year5View.setOnTouchListener(swipeListener);
		year6View.setOnTouchListener(swipeListener);
		year7View.setOnTouchListener(swipeListener);
		year8View.setOnTouchListener(swipeListener);
		year9View.setOnTouchListener(swipeListener);
		year10View.setOnTouchListener(swipeListener);
		year11View.setOnTouchListener(swipeListener);
		year12View.setOnTouchListener(swipeListener);

		// TextView에도 스와이프 리스너 적용
		year1TextView.setOnTouchListener(swipeListener);
		year2TextView.setOnTouchListener(swipeListener);
		year3TextView.setOnTouchListener(swipeListener);
		year4TextView.setOnTouchListener(swipeListener);
		year5TextView.setOnTouchListener(swipeListener);
		year6TextView.setOnTouchListener(swipeListener);
		year7TextView.setOnTouchListener(swipeListener);
		year8TextView.setOnTouchListener(swipeListener);
		year9TextView.setOnTouchListener(swipeListener);
		year10TextView.setOnTouchListener(swipeListener);
		year11TextView.setOnTouchListener(swipeListener);
		year12TextView.setOnTouchListener(swipeListener);

		// initialize comes after every view lookup above, because it copies those fields into the
		// month lists and draws immediately.
		initialize();
		applyStyles();
	}

}
