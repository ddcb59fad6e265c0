/*
 * Shows a list of money totals, either grouped by category for one period (chartType 0) or per
 * month across one year (any other chartType). The selected date, period flag, in/out type and the
 * category and memo filters are shared fields. Every user action (buttons, swipes, pickers, the
 * search dialog, popup options) changes them and then calls loadData. loadData computes date
 * bounds, runs the queries, sums the total, attaches a new adapter and ends with updateViews.
 * Tapping a row opens a detail list with request code 0, and an OK result from it reloads this
 * screen and is passed on to this activity's own caller.
 */
package hs.app.ixmezo.stats;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.list.HsListActivity;
import hs.app.ixmezo.model.Card;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.dialog.DatePickerDialog;
import app.ixmezo.dialog.MonthPickerDialog;
import app.ixmezo.dialog.MonthPickerDialog2;
import app.ixmezo.dialog.SearchDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;
import app.ixmezo.util.SwipeGestureListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatsListActivity extends MainActivity2 {
	// [컨텍스트]
	private Calendar date;
	/**
	 * Period bounds are rebuilt by loadData on every reload, and updateViews reads them for the
	 * range label. When periodFlag is -1 both are set to null and passed to the category query as
	 * null.
	 */
	private Calendar startDate;
	private Calendar endDate;
	private MoneyDao repository;
	/**
	 * 0 selects the per-category view for one period. Any other value selects the twelve-month
	 * view of the year held in date.
	 */
	private int chartType;
	/**
	 * Chooses which money type is summed. 0 queries type 1, 2 and 3 query types 2 and 3, and any
	 * other value queries type 0. The same branches set the total label and the LIST_FLAG sent
	 * when a row is tapped.
	 */
	private int inOutType;
	/**
	 * Period of the category view: -1 covers all dates, 0 a month, 1 a week, 2 a single day, and
	 * other values (the popup sets 3) take the else branches. It starts from the saved preference
	 * and is changed by the popup or the search dialog.
	 */
	private int periodFlag;
	/**
	 * Sum of every row amount. It is reset to zero at the start of loadData and rebuilt before the
	 * adapter is attached, because each row's percentage divides by it.
	 */
	private BigDecimal total;
	private PopupWindow popupWindow;
	private IxmeZoPrefs settings;
	private MoneyRepository summary;

	// [화면 구성]
	private View allView;
	private View backView;
	private TextView titleTextView;
	private View dateView;
	private View preView;
	private TextView dateTextView;
	private View nextView;
	/**
	 * Category filter. Only the monthly view uses it, for its queries, the search badge and the
	 * row-tap extra. It is never null after onCreate, because a missing extra becomes an empty
	 * string.
	 */
	public String category;
	/**
	 * Memo filter applied by both views. An empty string means no memo filter, and a non-empty
	 * value shows the search badge.
	 */
	public String memo;
	private TextView searchTextView;
	private TextView searchEventTextView;
	private TextView tipTextView;
	private TextView topTitleTextView1;
	private TextView topMoneyTextView1;
	private TextView topTitleTextView2;
	private TextView topMoneyTextView2;
	private TextView totalTitleTextView;
	private TextView totalTextView;
	private ListView listView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is the one used when a row opens the detail list. Passing RESULT_OK on to
		// this activity's own caller and then reloading lets changes made there show both here and
		// upstream.
		if (resultCode == Activity.RESULT_OK && requestCode == 0) {
			setResult(resultCode);
			loadData();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats_list);

		// [화면 구성] 구성요소 설정
		allView = findViewById(R.id.statsListAllView);
		// bindListeners runs before date, settings and the other state fields are set. This works
		// because the listeners only read those fields when a user event fires, after onCreate has
		// finished.
		backView = findViewById(R.id.statsListBackView);
		titleTextView = (TextView) findViewById(R.id.statsListTitleTextView);
		dateView = findViewById(R.id.statsListDateView);
		preView = findViewById(R.id.statsListPreView);
		dateTextView = (TextView) findViewById(R.id.statsListDateTextView);
		nextView = findViewById(R.id.statsListNextView);
		searchTextView = (TextView) findViewById(R.id.statsListSearchTextView);
		searchEventTextView = (TextView) findViewById(R.id.statsListSearchEventTextView);
		tipTextView = (TextView) findViewById(R.id.statsListTipTextView);
		topTitleTextView1 = (TextView) findViewById(R.id.statsListTopTitleTextView1);
		topTitleTextView2 = (TextView) findViewById(R.id.statsListTopTitleTextView2);
		topMoneyTextView1 = (TextView) findViewById(R.id.statsListTopMoneyTextView1);
		topMoneyTextView2 = (TextView) findViewById(R.id.statsListTopMoneyTextView2);
		totalTitleTextView = (TextView) findViewById(R.id.statsListTotalTitleTextView);
		totalTextView = (TextView) findViewById(R.id.statsListTotalTextView);
		listView = (ListView) findViewById(R.id.statsListView);
		bindListeners();

		// [컨텍스트] 변수 설정
		date = Calendar.getInstance();
		startDate = Calendar.getInstance();
		endDate = Calendar.getInstance();
		repository = new MoneyDao(database);
		settings = new IxmeZoPrefs(context);
		summary = new MoneyRepository(context);

		// [컨텍스트] 인텐트 정보 설정
		Intent intent = getIntent();
		// Missing extras fall back to 0 for both types, so without extras the screen opens as the
		// per-category view with inOutType 0.
		chartType = intent.getIntExtra("CHART_TYPE", 0);
		inOutType = intent.getIntExtra("INOUT_TYPE", 0);
		// Year, month and day default to today. The month is the zero-based Calendar month, which
		// matches what the row-tap handler sends out.
		int iYear = intent.getIntExtra("YEAR", date.get(Calendar.YEAR));
		int iMonth = intent.getIntExtra("MONTH", date.get(Calendar.MONTH));
		int iDay = intent.getIntExtra("DAY", date.get(Calendar.DATE));
		date.set(iYear, iMonth, iDay);
		periodFlag = settings.getStatsCategoryType();
		category = intent.getStringExtra("CATEGORY");
		// Null extras become empty strings so that updateViews can call equals on category and
		// memo without a null check.
		if (category == null) {
			category = "";
		}
		memo = intent.getStringExtra("MEMO");
		if (memo == null) {
			memo = "";
		}
		// The popup holds four period options whose click handlers dismiss it and reload with a
		// new periodFlag. Touches outside it close it, and its background drawable is set here.
		PopupTypeView popupTypeView = new PopupTypeView(context);
		popupWindow = new PopupWindow(popupTypeView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popup_bg));

		// [화면 구성] 데이터 설정
		loadData();
		// [공통]
		applyStyles();
	}

	// [퍼센트 계산]
	private float percentOf(BigDecimal total, String now) {
		// Returns now as a percentage of total. A zero amount returns 0 before the total is
		// checked, a non-zero amount with a zero total returns 100, and results above 100 are
		// clamped. The quotient is rounded half-up to two decimals before multiplying, so results
		// are whole numbers: 100 of 300 gives 0.33, then 33.00, shown as 33.0. With 50 of 40, the
		// quotient 1.25 becomes 125 and is clamped to 100. A string that does not parse makes the
		// BigDecimal constructor throw NumberFormatException.
		BigDecimal dNow = new BigDecimal(now);
		if (dNow.compareTo(BigDecimal.ZERO) == 0) {
			return 0;
		} else if (total.compareTo(BigDecimal.ZERO) == 0) {
			return 100f;
		}
		BigDecimal calc = dNow.divide(total, 2, BigDecimal.ROUND_HALF_UP);
		BigDecimal per = calc.multiply(new BigDecimal(100));
		if (per.compareTo(new BigDecimal(100)) > 0) {
			return 100f;
		} else {
			return per.floatValue();
		}
	}

	// [화면 구성] 구성요소 디자인 클래스
	private class ItemTwoView extends LinearLayout {
		/**
		 * Row view that inflates item_two into itself. Its two text views hold the row label and
		 * the formatted amount.
		 */
		private TextView categoryTextView;
		private TextView amountTextView;

		public ItemTwoView(Context context) {
			super(context);

			// [화면 구성] 구성요소 설정
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.item_two, this, true);
			categoryTextView = (TextView) findViewById(R.id.itemTwo1TextView);
			amountTextView = (TextView) findViewById(R.id.itemTwo2TextView);
		}

		public TextView getCategoryTextView() {
			return categoryTextView;
		}

		public TextView getAmountTextView() {
			return amountTextView;
		}
	}

	// [화면 구성] 구성요소 어댑터 클래스
	private class StatsAdapter extends ArrayAdapter<Card> {
		public StatsAdapter(Context context, int textViewResourceId, List<Card> objects) {
			super(context, textViewResourceId, objects);
		}

		/**
		 * A recycled view is cast straight to ItemTwoView, which holds because this adapter only
		 * returns ItemTwoView instances. In the category view the label is the title plus its
		 * share of the shared total, so total must already be summed for the current data. In the
		 * monthly view the card id is a zero-based month, so id 0 is shown as 1월 and id 11 as 12월.
		 * In both views the subtitle is the amount string.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemTwoView itemTwoView;

			if (convertView == null) {
				itemTwoView = new ItemTwoView(getContext());
			} else {
				itemTwoView = (ItemTwoView) convertView;
			}

			Card item = getItem(position);

			TextView categoryTextView = itemTwoView.getCategoryTextView();
			TextView amountTextView = itemTwoView.getAmountTextView();

			// [공통]
			categoryTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
			// Text size is set on every bind, so a recycled row also gets the current level-3
			// size.
			amountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

			if (chartType == 0) {
				categoryTextView.setText(item.getTitle() + "(" + percentOf(total, item.getSubtitle()) + "%)");
			} else {
				int month = item.getId() + 1;
				categoryTextView.setText(month + "월");
			}
			amountTextView.setText(AppUtils.formatCurrency(context, item.getSubtitle()));

			return itemTwoView;
		}
	}

	// [화면 구성] 화면 데이터 설정
	private void loadData() {
		// [상단 자산,저축]
		BigDecimal balance = summary.getBalance();
		// Balance and saving come from the summary repository on every reload, whatever the
		// selected period or filters.
		topMoneyTextView1.setText(AppUtils.formatCurrency(context, balance.toString()));
		BigDecimal saving = summary.getSavingMoney();
		topMoneyTextView2.setText(AppUtils.formatCurrency(context, saving.toString()));

		ArrayList<Card> chartDatas = new ArrayList<>();
		// total is reset here and rebuilt after the queries, and the adapter created below reads
		// it while drawing rows.
		total = BigDecimal.ZERO;

		if (chartType == 0) {
			// With periodFlag -1 both bounds are null, and that null pair is what the query
			// receives for the all-dates case.
			if (periodFlag == -1) {
				startDate = null;
				endDate = null;
			} else {
				if (periodFlag == 0) {
					// The helper result is read as six integers: start year, month and day, then
					// end year, month and day. Each branch copies them into fresh Calendar
					// instances, so the time-of-day fields keep the current time.
					ArrayList<Integer> months = AppUtils.getMonthBoundsFromStartDay(context, date);

					startDate = Calendar.getInstance();
					startDate.set(months.get(0), months.get(1), months.get(2));
					endDate = Calendar.getInstance();
					endDate.set(months.get(3), months.get(4), months.get(5));
				} else if (periodFlag == 1) {
					ArrayList<Integer> weeks = AppUtils.getWeekRange(context, date);
					startDate = Calendar.getInstance();
					startDate.set(weeks.get(0), weeks.get(1), weeks.get(2));
					endDate = Calendar.getInstance();
					endDate.set(weeks.get(3), weeks.get(4), weeks.get(5));
				} else if (periodFlag == 2) {
					// A single day: start and end are both set to the selected date.
					startDate = Calendar.getInstance();
					startDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
					endDate = Calendar.getInstance();
					endDate.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE));
				} else {
					// Any other flag, including the 3 set from the popup, uses getMonthBounds
					// rather than the start-day variant used for flag 0.
					ArrayList<Integer> months = AppUtils.getMonthBounds(context, date);
					startDate = Calendar.getInstance();
					startDate.set(months.get(0), months.get(1), months.get(2));
					endDate = Calendar.getInstance();
					endDate.set(months.get(3), months.get(4), months.get(5));
				}
			}
			// The query type is not inOutType itself: 0 maps to 1, and anything other than 2 or 3
			// maps to 0.
			if (inOutType == 0) {
				chartDatas = repository.querySummaryByCategory(1, startDate, endDate, memo);
				totalTitleTextView.setText("지출 합계");
			} else if (inOutType == 2) {
				chartDatas = repository.querySummaryByCategory(2, startDate, endDate, memo);
				totalTitleTextView.setText("+ 저축 합계");
			} else if (inOutType == 3) {
				chartDatas = repository.querySummaryByCategory(3, startDate, endDate, memo);
				totalTitleTextView.setText("- 저축 합계");
			} else {
				chartDatas = repository.querySummaryByCategory(0, startDate, endDate, memo);
				totalTitleTextView.setText("수입 합계");
			}
		} else {
			int inOutTypeValue = 0;
			if (inOutType == 0) {
				totalTitleTextView.setText("지출 합계");
				inOutTypeValue = 1;
			} else if (inOutType == 2) {
				totalTitleTextView.setText("+ 저축 합계");
				inOutTypeValue = 2;
			} else if (inOutType == 3) {
				totalTitleTextView.setText("- 저축 합계");
				inOutTypeValue = 3;
			} else {
				totalTitleTextView.setText("수입 합계");
				inOutTypeValue = 0;
			}

			// Monthly view: one query runs per month of the selected year, and results are
			// appended in order from month 0 to 11. i is passed as the month argument, and the
			// adapter later reads card ids as months.
			for (int i = 0; i < 12; i++) {
				Calendar tempDate = Calendar.getInstance();
				tempDate.set(date.get(Calendar.YEAR), i, 1);

				// The day is clamped to the month's length before it is set, because a lenient
				// Calendar rolls an overflowing day into the next month. From a date on the 31st,
				// February 2023 uses the 28th instead of becoming March 3.
				int targetDay = date.get(Calendar.DATE);
				int lastDay = tempDate.getActualMaximum(Calendar.DATE);
				int day = (lastDay < targetDay) ? lastDay : targetDay;

				tempDate.set(Calendar.DATE, day);

				// Each pass overwrites startDate and endDate, so after the loop they hold the
				// bounds of the last month.
				ArrayList<Integer> months = AppUtils.getMonthBoundsFromStartDay(context, tempDate);
				startDate = Calendar.getInstance();
				startDate.set(months.get(0), months.get(1), months.get(2));
				endDate = Calendar.getInstance();
				endDate.set(months.get(3), months.get(4), months.get(5));
				chartDatas.addAll(repository.querySummaries(inOutTypeValue, i, startDate, endDate, category, memo));
			}
		}

		// Each subtitle is parsed as a BigDecimal and added. An empty result list leaves total at
		// zero.
		for (int i = 0; i < chartDatas.size(); i++) {
			total = total.add(new BigDecimal(chartDatas.get(i).getSubtitle()));
		}
		totalTextView.setText(AppUtils.formatCurrency(context, total.toString()));

		// A new adapter is created on each reload instead of updating the old one, so the list
		// always shows the latest query.
		StatsAdapter adapter = new StatsAdapter(context, R.layout.item_two, chartDatas);
		listView.setAdapter(adapter);

		// updateViews runs last so that the range label reads the bounds computed above.
		updateViews();
	}

	// [공통] 구성요소 업데이트
	private void updateViews() {
		if (chartType == 0) {
			if (!memo.equals("")) {
				searchEventTextView.setVisibility(View.VISIBLE);
			} else {
				searchEventTextView.setVisibility(View.GONE);
			}

			// [날짜/이전/다음 설정]
			if (periodFlag == -1) {
				// periodFlag -1 shows the all-dates view and hides the date navigator. Flags -1,
				// 0, 1 and 2 each return early so that none of them reach the year label at the
				// end.
				allView.setVisibility(View.VISIBLE);
				dateView.setVisibility(View.GONE);
				return;
			} else if (periodFlag == 0) {
				allView.setVisibility(View.GONE);
				dateView.setVisibility(View.VISIBLE);
				// When the start-day setting is 1, the period is shown as a year-month label.
				// Otherwise the computed startDate to endDate range is shown.
				if (settings.getStartDate() == 1) {
					dateTextView.setText(AppUtils.formatYearMonth(date));
				} else {
					dateTextView.setText(AppUtils.formatDateRange(startDate, endDate));
				}
				return;
			} else if (periodFlag == 1) {
				allView.setVisibility(View.GONE);
				dateView.setVisibility(View.VISIBLE);
				dateTextView.setText(AppUtils.formatWeekOfMonth(date));
				return;
			} else if (periodFlag == 2) {
				allView.setVisibility(View.GONE);
				dateView.setVisibility(View.VISIBLE);
				dateTextView.setText(AppUtils.formatDateWithWeekday(date));
				return;
			}
		} else {
			// In the monthly view either filter being non-empty shows the search badge, while the
			// category view checks only memo.
			if (!category.equals("") || !memo.equals("")) {
				searchEventTextView.setVisibility(View.VISIBLE);
			} else {
				searchEventTextView.setVisibility(View.GONE);
			}
		}

		// 연 단위 표시
		allView.setVisibility(View.GONE);
		// Reached by the monthly view and by category-view flags other than -1, 0, 1 and 2, such
		// as 3.
		dateView.setVisibility(View.VISIBLE);
		dateTextView.setText(AppUtils.formatYear(date));
	}

	// [화면 구성] 버튼 이벤트 클래스
	private class PopupTypeView extends LinearLayout {
		/**
		 * Popup content with four options. typeView0 sets periodFlag 3, typeView1 sets 0,
		 * typeView2 sets 1 and typeView3 sets 2. Each one dismisses the popup first and then
		 * reloads with the current date unchanged.
		 */
		private TextView typeView0;
		private TextView typeView1;
		private TextView typeView2;
		private TextView typeView3;

		public PopupTypeView(Context context) {
			super(context);

			// [화면 구성] 구성요소 설정
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.popup_main_type, this, true);
			this.typeView0 = (TextView) findViewById(R.id.popupMainTypeTextView0);
			typeView1 = (TextView) findViewById(R.id.popupMainTypeTextView1);
			typeView2 = (TextView) findViewById(R.id.popupMainTypeTextView2);
			typeView3 = (TextView) findViewById(R.id.popupMainTypeTextView3);
			AppUtils.applyWonButtonBackground(StatsListActivity.this.context, typeView0);
			AppUtils.applyWonButtonBackground(StatsListActivity.this.context, typeView1);
			AppUtils.applyWonButtonBackground(StatsListActivity.this.context, typeView2);
			AppUtils.applyWonButtonBackground(StatsListActivity.this.context, typeView3);

			this.typeView0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					periodFlag = 3;
					loadData();
				}
			});

			typeView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					periodFlag = 0;
					loadData();
				}
			});

			typeView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					periodFlag = 1;
					loadData();
				}
			});

			typeView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupWindow != null) {
						if (popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					periodFlag = 2;
					loadData();
				}
			});
		}
	}

	// [공통] 이벤트 설정
	private void bindListeners() {
		// Links each user action to the shared state. Back closes the activity, and the previous
		// and next buttons and swipes step date and reload. The date label opens a picker, search
		// edits the filters, tip opens a tip screen, and row taps open the detail list.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		preView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Backward step sizes: one month for flag 0, seven days for flag 1 and one day for
				// flag 2. Every other category flag and the monthly view step one year. The next
				// button and onSwipeLeft use the same table forward, and onSwipeRight uses it
				// backward.
				if (chartType == 0) {
					if (periodFlag == 0) {
						date.add(Calendar.MONTH, -1);
					} else if (periodFlag == 1) {
						date.add(Calendar.DAY_OF_MONTH, -7);
					} else if (periodFlag == 2) {
						date.add(Calendar.DAY_OF_MONTH, -1);
					} else {
						date.add(Calendar.YEAR, -1);
					}
				} else {
					date.add(Calendar.YEAR, -1);
				}
				loadData();
			}
		});

		dateTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppCompatDialog d;
				// The picker matches the period: a month picker for flag 0, a day picker for flags
				// 1 and 2, and MonthPickerDialog2 for other flags and for the monthly view. The
				// category-view callbacks call updateViews before loadData, so the first call may
				// write a label from the old bounds, but loadData ends by calling updateViews
				// again with the new ones.
				if (chartType == 0) {
					if (periodFlag == 0) {
						MonthPickerDialog pickerDialog = new MonthPickerDialog(context);
						pickerDialog.setSelectedDate(date);
						pickerDialog.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
							@Override
							public void onMonthSelected(int year, int month, int dayOfMonth) {
								date.set(year, month, dayOfMonth);
								updateViews();
								loadData();
							}
						});
						d = pickerDialog;
					} else if (periodFlag == 1) {
						DatePickerDialog pickerDialog = new DatePickerDialog(context);
						pickerDialog.setSelectedDate(date);
						pickerDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
							@Override
							public void onDateSelected(int year, int month, int dayOfMonth) {
								date.set(year, month, dayOfMonth);
								updateViews();
								loadData();
							}
						});
						d = pickerDialog;
					} else if (periodFlag == 2) {
						DatePickerDialog pickerDialog = new DatePickerDialog(context);
						pickerDialog.setSelectedDate(date);
						pickerDialog.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
							@Override
							public void onDateSelected(int year, int month, int dayOfMonth) {
								date.set(year, month, dayOfMonth);
								updateViews();
								loadData();
							}
						});
						d = pickerDialog;
					} else {
						MonthPickerDialog2 monthPickerDialog2 = new MonthPickerDialog2(context);
						monthPickerDialog2.setInitialDate(date);
						monthPickerDialog2.setOnMonthSelectedListener(new MonthPickerDialog2.OnMonthSetListener() {
							@Override
							public void onMonthSet(int year, int month, int dayOfMonth) {
								date.set(year, month, dayOfMonth);
								updateViews();
								loadData();
							}
						});
						d = monthPickerDialog2;
					}
				} else {
					MonthPickerDialog2 monthPickerDialog2 = new MonthPickerDialog2(context);
					monthPickerDialog2.setInitialDate(date);
					monthPickerDialog2.setOnMonthSelectedListener(new MonthPickerDialog2.OnMonthSetListener() {
						@Override
						public void onMonthSet(int year, int month, int dayOfMonth) {
							date.set(year, month, dayOfMonth);
							loadData();
						}
					});
					d = monthPickerDialog2;
				}
				d.show();
			}
		});

		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (chartType == 0) {
					if (periodFlag == 0) {
						date.add(Calendar.MONTH, 1);
					} else if (periodFlag == 1) {
						date.add(Calendar.DAY_OF_MONTH, 7);
					} else if (periodFlag == 2) {
						date.add(Calendar.DAY_OF_MONTH, 1);
					} else {
						date.add(Calendar.YEAR, 1);
					}
				} else {
					date.add(Calendar.YEAR, 1);
				}
				loadData();
			}
		});

		searchTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchDialog dialog = new SearchDialog(context);
				// The category view lets the dialog change the period but not the category (mode
				// -100). The monthly view passes -100 as the period and lets the dialog edit the
				// category for the current inOutType instead.
				if (chartType == 0) {
					dialog.setPeriod(periodFlag);
					dialog.setCategoryMode(-100);
				} else {
					dialog.setPeriod(-100);
					dialog.setCategoryMode(inOutType);
					dialog.setCategoryName(category);
				}
				dialog.setMemo(memo);
				dialog.setListener(new SearchDialog.OnSearchListener() {
					@Override
					public void onSearch(int period, String categoryName, String memoText) {
						// Only the field that the current view's dialog mode exposes is read back,
						// and memo is always replaced.
						if (chartType == 0) {
							periodFlag = period;
						} else {
							category = categoryName;
						}
						memo = memoText;
						updateViews();
						loadData();
					}
				});
				dialog.show();
			}
		});

		tipTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, TipActivity.class);
				intent.putExtra("TIP_CODE", 7);
				startActivity(intent);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The extras depend on the view. The category view sends the current date, the
				// tapped title as the category, and periodFlag as CAL_FLAG. The monthly view sends
				// the tapped month (the card id), a day clamped to that month's length, the
				// current category filter, and CAL_FLAG 0.
				Card item = (Card) adapterView.getItemAtPosition(position);
				Intent intent = new Intent(context, HsListActivity.class);
				if (chartType == 0) {
					intent.putExtra("YEAR", date.get(Calendar.YEAR));
					intent.putExtra("MONTH", date.get(Calendar.MONTH));
					intent.putExtra("DAY", date.get(Calendar.DATE));
					intent.putExtra("CATEGORY", item.getTitle());
					intent.putExtra("MEMO", memo);
					intent.putExtra("CAL_FLAG", periodFlag);
				} else {
					intent.putExtra("YEAR", date.get(Calendar.YEAR));
					intent.putExtra("MONTH", item.getId());
					Calendar c = Calendar.getInstance();
					// Same clamp as in loadData: from a date on the 31st, tapping April (id 3)
					// sends day 30.
					c.set(date.get(Calendar.YEAR), item.getId(), 1);
					int day = date.get(Calendar.DATE);
					int lastDay = c.getActualMaximum(Calendar.DATE);
					int finalDay = (lastDay < day) ? lastDay : day;
					intent.putExtra("DAY", finalDay);
					intent.putExtra("CATEGORY", category);
					intent.putExtra("MEMO", memo);
					intent.putExtra("CAL_FLAG", 0);
				}
				// LIST_FLAG follows inOutType: 0 sends 1, 2 sends 4, 3 sends 5, and any other
				// value sends 2.
				if (inOutType == 0) {
					intent.putExtra("LIST_FLAG", 1);
				} else if (inOutType == 2) {
					intent.putExtra("LIST_FLAG", 4);
				} else if (inOutType == 3) {
					intent.putExtra("LIST_FLAG", 5);
				} else {
					intent.putExtra("LIST_FLAG", 2);
				}
				// Request code 0 is the value onActivityResult checks before reloading.
				startActivityForResult(intent, 0);
			}
		});

		// The listener is attached to the list view. A left swipe moves forward and a right swipe
		// moves back, with the same steps as the next and previous buttons, and then the screen
		// reloads.
		SwipeGestureListener swipeListener = new SwipeGestureListener(this, true) {
			@Override
			public void onSwipeLeft(View view) {
				if (chartType == 0) {
					if (periodFlag == 0) {
						date.add(Calendar.MONTH, 1);
					} else if (periodFlag == 1) {
						date.add(Calendar.DAY_OF_MONTH, 7);
					} else if (periodFlag == 2) {
						date.add(Calendar.DAY_OF_MONTH, 1);
					} else {
						date.add(Calendar.YEAR, 1);
					}
				} else {
					date.add(Calendar.YEAR, 1);
				}
				loadData();
			}

			@Override
			public void onSwipeRight(View view) {
				if (chartType == 0) {
					if (periodFlag == 0) {
						date.add(Calendar.MONTH, -1);
					} else if (periodFlag == 1) {
						date.add(Calendar.DAY_OF_MONTH, -7);
					} else if (periodFlag == 2) {
						date.add(Calendar.DAY_OF_MONTH, -1);
					} else {
						date.add(Calendar.YEAR, -1);
					}
				} else {
					date.add(Calendar.YEAR, -1);
				}
				loadData();
			}
		};
		listView.setOnTouchListener(swipeListener);
	}

	private void applyStyles() {
		// Colors are stored in settings as strings and parsed by Color.parseColor, which throws
		// IllegalArgumentException for an unrecognized format.
		this.findViewById(R.id.statsListTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));
		AppUtils.applyTawonButtonBackground(this, searchTextView);
		AppUtils.applyTawonButtonBackground(this, tipTextView);

		ColorDrawable dividerDrawable = new ColorDrawable(Color.parseColor(settings.getAppColor()));
		listView.setDivider(dividerDrawable);
		// Dividers are one density-independent pixel high, converted to pixels for the current
		// screen.
		listView.setDividerHeight(AppUtils.dpToPx(context, 1.0F));

		// Level 1 sizes go to the title and date label, level 3 to the buttons and balance rows,
		// and level 2 to the total line.
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));

		// [level 3]
		searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topTitleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topTitleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topMoneyTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topMoneyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

		// [level 2]
		totalTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		totalTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
	}
}
