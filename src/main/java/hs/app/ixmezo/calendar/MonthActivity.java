/*
 * Shows a month grid of day cells filled with each day's income, spending, saving and balance,
 * with totals for the shown range below and overall balances at the top. onCreate binds the views,
 * then initData builds the 37 cells and repositories, reads the start date, and runs
 * updateMonthView. updateMonthView is the one refresh routine: previous, next, picker, swipe and
 * returning child screens all move currentDate and then call it. It takes the shown range from the
 * configured start day, gets 31 daily summaries from buildSummaries, and writes them cell by cell.
 * Tapping a dated cell opens a popup that launches the memo or list screen for that date; every
 * child screen uses request code 0, so an OK result redraws the grid.
 */
package hs.app.ixmezo.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import app.ixmezo.dialog.MonthPickerDialog;
import hs.app.ixmezo.list.HsListActivity;
import hs.app.ixmezo.list.InsertActivity;
import hs.app.ixmezo.memo.MemoActivity;
import hs.app.ixmezo.model.Account2;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.model.Style;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.MemoStore;
import app.ixmezo.util.IxmeZoPrefs;
import app.ixmezo.util.SwipeGestureListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 월간 달력 화면 Activity
 * 
 * 달력을 화면에 그리고, 날짜별 입출금 내역을 표시하며
 * 메모, 내역 및 연간 달력 화면으로 이동한다.
 */
public class MonthActivity extends MainActivity2 implements OnClickListener {

	private TextView topTitleTextView1;
	private TextView topTitleTextView2;
	/**
	 * topMoneyTextView1 shows the overall balance and topMoneyTextView2 the saving amount, both
	 * written in updateMonthView.
	 */
	private TextView topMoneyTextView1;
	private TextView topMoneyTextView2;
	
	private View prevView;
	private View nextView;
	private TextView dateTextView;
	private TextView tipTextView;
	private View yearView;
	
	private FloatingActionButton addFab;
	/**
	 * Rows 1 to 5 get seven cells each and row 6 only two, 37 cells in all.
	 */
	private ViewGroup week1Row;
	private ViewGroup week2Row;
	private ViewGroup week3Row;
	private ViewGroup week4Row;
	private ViewGroup week5Row;
	private ViewGroup week6Row;
	
	/**
	 * Totals for the shown range, filled at the end of updateMonthView: income, spending, net
	 * saving and balance after saving.
	 */
	private TextView totalInTextView;
	private TextView totalOutTextView;
	private TextView totalSavingTextView;
	private TextView totalBalanceTextView;
	
	private Calendar currentDate; // 현재 날짜
	/**
	 * Today's parts are captured once in initData; they drive the today highlight and serve as
	 * defaults for missing intent extras.
	 */
	private int todayYear;
	private int todayMonth;		  
	private int todayDay;	

	private ArrayList<CalendarItemView> cellList; // 날짜 셀(항목) 목록
	private ArrayList<Style> monthRecords; // 월간 내역 목록
	private MoneyDao recordRepository; // 월간 내역 데이터 관리 객체
	private MoneyRepository totalRepository; // 전체 합계 데이터 관리 객체
	private IxmeZoPrefs settings; // 환경 설정 정보 관리 객체
	private MemoStore memoStore; // 메모 데이터 관리 객체
	
	private PopupWindow popupWindow; // 팝업 창
	private MonthPopupView popupView; // 팝업 뷰 (전체 항목)
	private TextView headerTextView1,
					 headerTextView2,
					 headerTextView3,
					 headerTextView4,
					 headerTextView5,
					 headerTextView6,
					 headerTextView7,
					 headerTextView8,
					 headerTextView9,
					 headerTextView10,
					 headerTextView11,
					 headerTextView12;
	/**
	 * Tag of the last tapped cell as {year, zero-based month, day}; the popup's handlers ignore it
	 * when it is null or holds -1.
	 */
	private Integer[] selectedDate;
	/**
	 * Swipe handler shared by every cell and the year view; it is created in initComponent, so
	 * initData must run after that.
	 */
	private SwipeGestureListener repeatTouchListener;
	
	/**
	 * Order matters: initData reads views and repeatTouchListener set up by initComponent, and
	 * applyStyles styles popupView, which initData creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_month);
		
		// 화면 위젯 초기화
		initComponent();
		
		// 데이터 초기화
		initData();
		
		// 화면 요소(색상, 글자 크기) 설정
		applyStyles();		
	}
	
	// 달력 셀, 데이터 관리 객체, 팝업 초기화
	private void initData() {
		// Cells are appended in screen order, so index i is row i/7 and column i%7, with column 0
		// for Sunday.
		cellList = new ArrayList<>();

		// 달력의 각 선택 영역을 목록에 추가
		addWeekRow(week1Row);
		addWeekRow(week2Row);
		addWeekRow(week3Row);
		addWeekRow(week4Row);
		addWeekRow(week5Row);
		addLastWeekRow(week6Row);
		
		// The swipe listener goes on each cell so month paging also works when a swipe starts on a
		// day.
		for(int i = 0; i < cellList.size(); i++) {
			cellList.get(i).setOnTouchListener(repeatTouchListener);
		}
		
		// 환경 설정 정보 관리 객체 초기화
		settings = new IxmeZoPrefs(context);
		
		// 메모 초기화
		memoStore = new MemoStore();
		
		recordRepository = new MoneyDao(database);
		totalRepository = new MoneyRepository(context);

		// 오늘날짜 구하기
		currentDate = Calendar.getInstance();
		todayYear = currentDate.get(Calendar.YEAR);
		todayMonth = currentDate.get(Calendar.MONTH);
		todayDay = currentDate.get(Calendar.DAY_OF_MONTH);
		
		// 인텐트 값 읽어오기(년, 월, 일)
		Intent intent = getIntent();
		// Missing extras fall back to today, so a launch without extras opens the current month.
		int intentYear = intent.getIntExtra("YEAR", todayYear);
		int intentMonth = intent.getIntExtra("MONTH", todayMonth);
		int intentDay = intent.getIntExtra("DAY", todayDay);
		// Calendar is lenient by default, so a day past the month's end rolls into the next month,
		// e.g. month 3 (April) with day 31 becomes May 1.
		currentDate.set(intentYear, intentMonth, intentDay);

		// 전체, 월간, 일간 데이터 업데이트
		updateMonthView();
		
		// The popup is built after the first redraw; applyStyles, called next in onCreate, needs
		// it to exist.
		popupView = new MonthPopupView(context);
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Touches outside the popup close it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_popup_bg));
	}
	
	/* 
	 * 달력 각 셀 초기화
	 * 새로운 항목을 달력 각 셀의 끝에 추가
	 */
	private void addWeekRow(ViewGroup row) {
		
		// 첫 번째 셀(일요일) 추가
		CalendarItemView firstView = new CalendarItemView(context);
		// Appends seven cells with a 1dp divider between neighbours (six dividers) and registers
		// each cell in cellList in that order. Sunday's day number starts red and Saturday's blue;
		// updateMonthView reapplies these colors on every redraw.
		firstView.setTv1Color(ContextCompat.getColor(context, R.color.red));
		cellList.add(firstView);
		row.addView(firstView);
		
		// 구분선 추가
		row.addView(createDivider());
		
		// 두 번째 셀(월요일) 추가
		CalendarItemView secondView = new CalendarItemView(context);
		cellList.add(secondView);
		row.addView(secondView);
		
		// 구분선 추가
		row.addView(createDivider());
		
		// 세 번째 셀(화요일) 추가
		CalendarItemView thirdView = new CalendarItemView(context);
		cellList.add(thirdView);
		row.addView(thirdView);
		
		// 구분선 추가
		row.addView(createDivider());
		
		// 네 번째 셀(수요일) 추가
		CalendarItemView fourthView = new CalendarItemView(context);
		cellList.add(fourthView);
		row.addView(fourthView);
		
		// 구분선 추가
		row.addView(createDivider());
		
		// 다섯 번째 셀(목요일) 추가
		CalendarItemView fifthView = new CalendarItemView(context);
		cellList.add(fifthView);
		row.addView(fifthView);
		
		// 구분선 추가
		row.addView(createDivider());
		
		// 여섯 번째 셀(금요일) 추가
		CalendarItemView sixthView = new CalendarItemView(context);
		cellList.add(sixthView);
		row.addView(sixthView);
		
		// 구분선 추가
		row.addView(createDivider());
		
		// 일곱 번째 셀(토요일) 추가
		CalendarItemView seventhView = new CalendarItemView(context);
		seventhView.setTv1Color(ContextCompat.getColor(context, R.color.blue));
		cellList.add(seventhView);
		row.addView(seventhView);
	}

	/*
	 * 달력 각 셀 초기화
	 * 마지막 주(한 주 이하의 날짜)의 셀 초기화
	 */
	private void addLastWeekRow(ViewGroup row) {
		// Two cells suffice: a 31-day range starting on Saturday fills indices 6 to 36, the last
		// two in this row. One starting on Friday needs only one cell here.
		CalendarItemView firstView = new CalendarItemView(context);
		firstView.setTv1Color(ContextCompat.getColor(context, R.color.red));
		cellList.add(firstView);
		row.addView(firstView);
		
		row.addView(createDivider());
		
		CalendarItemView secondView = new CalendarItemView(context);
		cellList.add(secondView);
		row.addView(secondView);
	}

	/**
	 * 월간 달력 셀의 구분선 생성
	 */
	private TextView createDivider() {
		// A 1dp-wide, full-height gray view between cells; it is not added to cellList, so cell
		// indices count day cells only.
		TextView dividerView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dpToPx(context, 1.0F), LinearLayout.LayoutParams.MATCH_PARENT);
		dividerView.setLayoutParams(params);
		dividerView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray));
		return dividerView;
	}

	/**
	 * 월간 세부 내역 정보를 수집하고 각 셀에 입력
	 */
	private void updateMonthView() {

		// 1. 데이터 업데이트(전체/월간 총합, 년도, 달 등) =================================
		
		// 전체 자산 계산 및 표시
		BigDecimal allMoney = totalRepository.getBalance();
		// getBalance and getSavingMoney take no date, so the two top figures do not change when
		// paging months.
		String allMoneyString = allMoney.toString();
		topMoneyTextView1.setText(AppUtils.formatCurrency(context, allMoneyString));
		
		// 저축금 계산 및 표시 
		BigDecimal savingMoney = totalRepository.getSavingMoney();
		String savingMoneyString = savingMoney.toString();
		topMoneyTextView2.setText(AppUtils.formatCurrency(context, savingMoneyString));
		
		// 달력 상단의 년/월 표시
		ArrayList<Integer> dateIntegers = AppUtils.getMonthBoundsFromStartDay(context, currentDate);		
		// dateIntegers holds start year, month and day at indices 0 to 2 and end year, month and
		// day at 3 to 5. The months go straight to Calendar.set, so they are zero-based.
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.set(dateIntegers.get(0), dateIntegers.get(1), dateIntegers.get(2));
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.set(dateIntegers.get(3), dateIntegers.get(4), dateIntegers.get(5));
		if (settings.getStartDate() == 1) {
			dateTextView.setText(AppUtils.formatYearMonth(currentDate)); // 달력 조회기준일이 1일일 경우
		} else {
			dateTextView.setText(AppUtils.formatDateRange(startCalendar, endCalendar)); // 달력 조회기준일이 1일이 아닌 경우
		}

		// 2. 데이터 업데이트(달력 내부 셀) =================================
		ArrayList<AppSettings> records = recordRepository.queryInOutByRange(startCalendar, endCalendar, "", "", 0);
		// allLog has 31 entries; entry j is the j-th day from startCalendar, matching counter j in
		// the grid loop.
		ArrayList<Account2> allLog = buildSummaries(records, startCalendar);
		monthRecords = recordRepository.queryMemosInRange(startCalendar, endCalendar, "");

		// 전체 셀 초기화
		for(int i = 0; i < cellList.size(); i++) {
			// Every cell is cleared first so the previous layout doesn't linger; cells left
			// without a date keep the {-1,-1,-1} tag and no click listener.
			CalendarItemView view = cellList.get(i);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setTag(new Integer[] { -1, -1, -1 });
			view.setTv1("");
			view.setTv1Background(Color.TRANSPARENT);
			view.setTv2("");
			view.setTv3("");
			view.setTv4("");
			view.setTv5("");
			view.setOnClickListener(null);
			view.getMemoIv().setVisibility(View.GONE);
			int color = R.color.black;
			// (i+1)%7 == 0 selects the Saturday column (6, 13, ...) and == 1 the Sunday column (0,
			// 7, ...).
			if((i + 1) % 7 == 0) {
				color = R.color.blue;
			} else if((i + 1) % 7 == 1) {
				color = R.color.red;
			}
			view.setTv1Color(ContextCompat.getColor(this, color));
			
			// 환경 설정 화면의 내부 셀 글자 크기 설정값 반영
			view.getTv1().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			// Text size setting 0 uses the level-5 size for the four figure lines; any other value
			// fixes them at 10sp.
			if(settings.getTextSize() == 0) {
				view.getTv2().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 5));
				view.getTv3().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 5));
				view.getTv4().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 5));
				view.getTv5().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 5));
			} else {
				view.getTv2().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				view.getTv3().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				view.getTv4().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				view.getTv5().setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			}
		}
		
		// 이전달/다음달도 설정
		int day = startCalendar.get(Calendar.DAY_OF_WEEK); // 1이면 일요일
		int date = startCalendar.get(Calendar.DATE);
		int year = startCalendar.get(Calendar.YEAR);
		int month = startCalendar.get(Calendar.MONTH) + 1;
		// lastDate is the number of cells to fill: the start month's length, or the end day when a
		// start setting other than 1 still gives a range beginning on the 1st.
		int lastDate = startCalendar.getActualMaximum(Calendar.DATE);
		if (settings.getStartDate() != 1 && dateIntegers.get(2) == 1) {
			lastDate = dateIntegers.get(5);
		}
		boolean isNextMonth = false;
		// i is the cell index and j the day offset. E.g. a range from Wednesday Jan 25 2023 (day
		// 4) fills cells 3 to 33 with Jan 25–31, then Feb 1–24.
		for(int i = day - 1, j = 0; i < lastDate + day - 1; i++, j++) {
			// The rollover below compares with the start month's length, so after rolling into a
			// shorter month the date can pass that month's end; this stops the fill there. E.g.
			// from Jan 30 2023, Jan 30–31 and Feb 1–28 fill 30 cells and the loop stops at Feb 29.
			if (isNextMonth && (date > endCalendar.getActualMaximum(Calendar.DATE))) {
				break;
			}
			CalendarItemView view = cellList.get(i);

			// 셀 태그에 해당 날짜(년, 월, 일) 저장
			Integer[] intArray = new Integer[] { year, month - 1, date };
			view.setTag(intArray);
			// Only dated cells get the selector background and this activity as click listener.
			view.setBackgroundResource(R.drawable.selector_nemo);
			view.setOnClickListener(this);
	
			int hasRecord = hasRecordOn(intArray[0], intArray[1], intArray[2]);
			if(hasRecord > 0) {
				view.getMemoIv().setVisibility(View.VISIBLE);
			}
			
			// A cell is marked as today when its own day, month and year are today's.
			if((date == todayDay) && (year == todayYear)
					&& (month - 1 == todayMonth)) {
				// 오늘 날짜일 경우에는 별도로 색상 표시
			    StateListDrawable states = new StateListDrawable();
			    states.addState(new int[] { android.R.attr.state_pressed }, ContextCompat.getDrawable(context, R.drawable.shape_nemo_push));
			    states.addState(new int [] { android.R.attr.state_focused }, ContextCompat.getDrawable(context, R.drawable.shape_nemo_push));
			    
			    // Today keeps a pressed/focused look and otherwise uses the mint shape with a 1dp
			    // stroke in the app color. The drawable is cast to GradientDrawable, so that
			    // resource must be a gradient shape.
			    GradientDrawable fillDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_nemo_mint);
			    fillDrawable.setStroke(AppUtils.dpToPx(context, 1.0F), Color.parseColor(settings.getAppColor()));
			    states.addState(new int[] { }, fillDrawable);
			    AppUtils.setBackgroundCompat(view, states);
			}

			// 달력 날짜를 화면에 표시. 만약 현재 달 첫째 날이 매달의 첫 날(1일)이 아니라면 매 달의 첫 날에 한 해 월을 표시한다.
			if(!(j == 0 || date == 1) || settings.getStartDate() == 1) {
				view.setTv1(date + "");
			} else {
				view.setTv1(month + "." + date);
			}

			// 입출금 내역 표시
			Account2 line = allLog.get(j);
			view.setTv2(line.getName());
			view.setTv3(line.getCode());
			view.setTv4(line.getOwner());
			view.setTv5(line.getAddress());
				
			// 등록된 날짜는 빨간색으로 표시
			if(memoStore.findMemo(intArray[0], intArray[1], intArray[2]) != null) {
				view.setTv1Color(ContextCompat.getColor(this, R.color.red));
			}
			// After the start month's last day, year and month switch to the end calendar's and
			// the date restarts at 1.
			if(date >= startCalendar.getActualMaximum(Calendar.DATE)) {
				year = endCalendar.get(Calendar.YEAR);
				month = endCalendar.get(Calendar.MONTH) + 1; // Calendar 타입의 월은 0에서 시작
				date  = 1;
				isNextMonth = true;
			} else {
				date++;
			}
		}
		
		// 월 입금, 출금 총합 계산하기
		BigDecimal sumIn = sumAmount(0, records);
		BigDecimal sumOut = sumAmount(1, records);
		BigDecimal sumSavingIn = sumAmount(2, records);
		BigDecimal sumSavingOut = sumAmount(3, records);

		totalInTextView.setText(AppUtils.formatCurrency(context, sumIn.toString()));
		totalOutTextView.setText(AppUtils.formatCurrency(context, sumOut.toString()));
		
		// 저축금은 저축에서 출금된 금액을 차감해서 계산하기
		BigDecimal savingTotal = sumSavingIn.subtract(sumSavingOut);
		totalSavingTextView.setText(AppUtils.formatCurrency(context, savingTotal.toString()));
		
		// 저축금과 소비액을 포함해서 저축 후 예상되는 순수 잔액 표시하기
		BigDecimal sub = sumIn.subtract(sumOut).subtract(savingTotal);
		totalBalanceTextView.setText(AppUtils.formatCurrency(context, sub.toString()));
	}
	
	/**
	 * 내역이 있는 날인가를 판별한다.
	 */
	private int hasRecordOn(int year, int month, int date) {
		// Scans monthRecords comparing getColor, getSize and getWeight with the year, zero-based
		// month and day. It returns 1 at the first match and 0 otherwise, including for an empty
		// list.
		int hasRecord = 0;
		for(int i = 0; i < monthRecords.size(); i++) {
			Style line = monthRecords.get(i);
			if(line.getColor() == year && line.getSize() == month &&
					line.getWeight() == date) {
				hasRecord = 1;
				break;
			}
		}
		return hasRecord;
	}
	
	/**
	 * 해당 날짜의 입/출금 정보를 수집한다.
	 */
	public ArrayList<Account2> buildSummaries(ArrayList<AppSettings> items, Calendar calendar) {
		
		// Builds exactly 31 summaries starting at calendar's date, one per grid offset, however
		// long the shown range is.
		ArrayList<Account2> values = new ArrayList<>();
		ArrayList<ArrayList<AppSettings>> fullLog = new ArrayList<>();
		
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		int currYear = dateCalendar.get(Calendar.YEAR);
		int currMonth = dateCalendar.get(Calendar.MONTH);
		int currDate = dateCalendar.get(Calendar.DATE);
		int currDay = dateCalendar.get(Calendar.DAY_OF_WEEK);
		
		// 시작일부터 31일치 내역을 날짜별로 모은다
		for(int i = currDay - 1; i < (31 + currDay - 1); i++) {
			ArrayList<AppSettings> line = new ArrayList<>();
			for(int j = 0; j < items.size(); j++) {
				if(items.get(j).getStartMonth() == currYear && items.get(j).getStartYear() == currMonth &&
						items.get(j).getHour() == currDate) {
					line.add(items.get(j));
				}
			}
			
			fullLog.add(line);
			// At a month's last day dateCalendar moves one month on and the day resets to 1. E.g.
			// from Jan 25, entries 0–6 are Jan 25–31 and entries 7–30 are Feb 1–24.
			if(currDate >= dateCalendar.getActualMaximum(Calendar.DATE)) {
				dateCalendar.add(Calendar.MONTH, 1);
				currYear = dateCalendar.get(Calendar.YEAR);
				currMonth = dateCalendar.get(Calendar.MONTH);
				currDate = 1;
			} else {
				currDate++;
			}
		}
		
		for(int i = 0; i < fullLog.size(); i++) {
			ArrayList<AppSettings> dayLog = fullLog.get(i);
			Account2 item = new Account2();
			// A day with no items gets four empty strings, which leaves its cell blank.
			if(dayLog.size() < 1) {
				item.setCode("");
				item.setName("");
				item.setOwner("");
				item.setAddress("");
			} else {
				BigDecimal in;
				BigDecimal out;
				BigDecimal accountIn = new BigDecimal(0);
				BigDecimal accountOut = new BigDecimal(0);
				BigDecimal savingIn = new BigDecimal(0);
				BigDecimal savingOut = new BigDecimal(0);
				// The income, spending and saving lines are blank when their types are absent. The
				// balance in Address is set for every day that has items. Each value is shortened
				// by abbreviateNumber.
				if(hasAmount(0, dayLog)) {
					accountIn = sumAmount(0, dayLog);
					String inString = accountIn.toString();
					item.setName(AppUtils.abbreviateNumber(inString));
				} else {
					item.setName("");
				}
				in = accountIn;
				if(hasAmount(1, dayLog)) {
					accountOut = sumAmount(1, dayLog);
					String outString = accountOut.toString();
					item.setCode(AppUtils.abbreviateNumber(outString));
				} else {
					item.setCode("");
				}
				out = accountOut;
				if(hasAmount(2, dayLog) || hasAmount(3, dayLog)) {
					savingIn = sumAmount(2, dayLog);
					savingOut = sumAmount(3, dayLog);
					BigDecimal savingLine = savingIn.subtract(savingOut);
					String savingString = savingLine.toString();
					item.setOwner(AppUtils.abbreviateNumber(savingString));
				} else {
					item.setOwner("");
				}
				BigDecimal saving = savingIn.subtract(savingOut);
				
				// E.g. income 30000, spending 12000, saving in 5000 and saving out 0 give saving
				// 5000 and balance 13000.
				BigDecimal difference = in.subtract(out).subtract(saving);
				String differenceString = difference.toString();
				item.setAddress(AppUtils.abbreviateNumber(differenceString));
			}
			values.add(item);
		}
		return values;
	}
	
	/**
	 * 해당 유형의 내역이 있는지 판별한다.
	 */
	private boolean hasAmount(int type, ArrayList<AppSettings> values) {
		// True as soon as one item of the type is found; false for an empty list.
		boolean hasAmount = false;
		for (AppSettings item : values) {
			if (item.getWeekStart() == type) {
				hasAmount = true;
				break;
			}
		}
		return hasAmount;
	}
	
	/**
	 * Adds getOwnerName, parsed as a BigDecimal, for each item of the given type. An empty list or
	 * no match gives 0, and a string BigDecimal cannot parse makes it throw NumberFormatException.
	 */
	private BigDecimal sumAmount(int type, ArrayList<AppSettings> values) {
		BigDecimal sum = new BigDecimal(0);
		for(int i = 0; i < values.size(); i++) {
			AppSettings item = values.get(i);
			if(item.getWeekStart() == type) {
				sum = sum.add(new BigDecimal(item.getOwnerName()));
			}
		}
		return sum;
	}

	/**
	 * 화면의 주요 요소(레이아웃, 글자 크기 등)를 설정한다.
	 */
	private void applyStyles() {
		
		// 달력 최상단 영역
		View titleView = findViewById(R.id.monthTitleView);
		// Color.parseColor throws IllegalArgumentException if the stored color string has an
		// unknown format.
		titleView.setBackgroundColor(Color.parseColor(settings.getTopColor()));
		
		topTitleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topTitleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topMoneyTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		topMoneyTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		
		// 달력 바로 아래쪽 영역
		View tipView = findViewById(R.id.monthTipTextView);
		AppUtils.applyTawonButtonBackground(this, tipView);
		
		ColorStateList csl = ColorStateList.valueOf(Color.parseColor(settings.getAppColor()));
		addFab.setBackgroundTintList(csl);
		
		dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
		tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		
		// 달력 요일 영역
		headerTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		headerTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		headerTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		headerTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		headerTextView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		headerTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		headerTextView7.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		
		// 달력 하단 입출금 항목 영역
		headerTextView8.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
		headerTextView9.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		headerTextView10.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		headerTextView11.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		headerTextView12.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		
		// 입출금 항목 합계 영역
		if(settings.getTextSize() > 2) {
			totalInTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			totalOutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			totalSavingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			totalBalanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		} else {
			totalInTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			totalOutTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			totalSavingTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
			totalBalanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 4));
		}
		
		// popupView is created in initData, so this line relies on initData having run first.
		popupView.getMemoTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
		popupView.getListTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
	}

	/**
	 * 화면 위젯 초기화
	 */
	private void initComponent() {
		// Looks up views and wires the navigation listeners. Each month change edits currentDate
		// and then redraws through updateMonthView.
		topTitleTextView1 = (TextView) findViewById(R.id.monthTopTitleTextView1);
		topTitleTextView2 = (TextView) findViewById(R.id.monthTopTitleTextView2);
		topMoneyTextView1 = (TextView) findViewById(R.id.monthTopMoneyTextView1);
		topMoneyTextView2 = (TextView) findViewById(R.id.monthTopMoneyTextView2);

		prevView = findViewById(R.id.monthPreView);
		nextView = findViewById(R.id.monthNextView);
		dateTextView = (TextView) findViewById(R.id.monthDateTextView);
		tipTextView = (TextView) findViewById(R.id.monthTipTextView);
		yearView = findViewById(R.id.monthYearView);
		addFab = (FloatingActionButton) findViewById(R.id.monthFab);
		week1Row = (ViewGroup) findViewById(R.id.month1View);
		week2Row = (ViewGroup) findViewById(R.id.month2View);
		week3Row = (ViewGroup) findViewById(R.id.month3View);
		week4Row = (ViewGroup) findViewById(R.id.month4View);
		week5Row = (ViewGroup) findViewById(R.id.month5View);
		week6Row = (ViewGroup) findViewById(R.id.month6View);
		
		totalInTextView = (TextView) findViewById(R.id.monthTotalInTextView);
		totalOutTextView = (TextView) findViewById(R.id.monthTotalOutTextView);
		totalSavingTextView = (TextView) findViewById(R.id.monthTotalSavingTextView);
		totalBalanceTextView = (TextView) findViewById(R.id.monthTotalBalanceTextView);
		
		headerTextView1 = (TextView) findViewById(R.id.monthTextView1);
		headerTextView2 = (TextView) findViewById(R.id.monthTextView2);
		headerTextView3 = (TextView) findViewById(R.id.monthTextView3);
		headerTextView4 = (TextView) findViewById(R.id.monthTextView4);
		headerTextView5 = (TextView) findViewById(R.id.monthTextView5);
		headerTextView6 = (TextView) findViewById(R.id.monthTextView6);
		headerTextView7 = (TextView) findViewById(R.id.monthTextView7);
		headerTextView8 = (TextView) findViewById(R.id.monthTextView8);
		headerTextView9 = (TextView) findViewById(R.id.monthTextView9);
		headerTextView10 = (TextView) findViewById(R.id.monthTextView10);
		headerTextView11 = (TextView) findViewById(R.id.monthTextView11);
		headerTextView12 = (TextView) findViewById(R.id.monthTextView12);
		
		prevView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calendar.add clamps the day, e.g. Mar 31 minus one month gives Feb 28 (or 29),
				// so the result stays in the intended month.
				currentDate.add(Calendar.MONTH, -1);
				updateMonthView();
			}
		});
		dateTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MonthPickerDialog.OnMonthSelectedListener l = new MonthPickerDialog.OnMonthSelectedListener() {
					@Override
					public void onMonthSelected(int year, int monthOfYear, int dayOfMonth) {
						currentDate.set(year, monthOfYear, dayOfMonth);
						updateMonthView();
					}
				};

				MonthPickerDialog picker = new MonthPickerDialog(context);
				// The picker opens on the shown month; its callback sets currentDate to the picked
				// year, zero-based month and day, then redraws.
				picker.setSelectedDate(currentDate);
				picker.setOnMonthSelectedListener(l);
				picker.show();
			}
		});
		nextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentDate.add(Calendar.MONTH, +1);
				updateMonthView();
			}
		});
		tipTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tipIntent = new Intent(context, TipActivity.class);
				tipIntent.putExtra("TIP_CODE", 4);
				startActivity(tipIntent);
			}
		});
		yearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currYear = currentDate.get(Calendar.YEAR);
				Intent yearIntent = new Intent(context, YearActivity.class);
				// Only the year goes to the year screen. An OK result under request code 0 may
				// carry YEAR, MONTH and DAY, which onActivityResult applies.
				yearIntent.putExtra("YEAR", currYear);
				startActivityForResult(yearIntent, 0);
			}
		});
		addFab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No date is passed; an OK result from the insert screen redraws the grid through
				// onActivityResult.
				Intent insertIntent = new Intent(context, InsertActivity.class);
				startActivityForResult(insertIntent, 0);
			}
		});
		// Swiping left goes to the next month and right to the previous one.
		repeatTouchListener = new SwipeGestureListener(this, false) {
			@Override
			public void onSwipeLeft(View v) {
				currentDate.add(Calendar.MONTH, +1);
				updateMonthView();
				// Clears the pressed state so the touched cell doesn't stay highlighted after the
				// redraw.
				v.setPressed(false);
			}

			@Override
			public void onSwipeRight(View v) {
				currentDate.add(Calendar.MONTH, -1);
				updateMonthView();
				v.setPressed(false);
			}
		};
		
		yearView.setOnTouchListener(repeatTouchListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every screen started here uses request code 0, so any of them triggers a refresh, and
		// setResult passes the OK on to the screen that started this one.
		if(resultCode == RESULT_OK && requestCode == 0) {
			setResult(resultCode);
			if(data != null) {
				// Missing extras fall back to today's parts.
				int intentYear = data.getIntExtra("YEAR", todayYear);
				int intentMonth = data.getIntExtra("MONTH", todayMonth);
				int intentDay = data.getIntExtra("DAY", todayDay);
				// A day past the chosen month's end stays in that month instead of rolling over.
				currentDate.set(intentYear, intentMonth, 1);
				// E.g. MONTH 1 with DAY 31 in 2023 first sets Feb 1, then day min(31, 28) = 28.
				currentDate.set(Calendar.DATE, Math.min(intentDay, currentDate.getActualMaximum(Calendar.DATE)));
			}
			updateMonthView();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only dated cells have this listener, so the tag read here holds a real date.
		selectedDate = (Integer[]) v.getTag();
		// The offsets place the popup at the cell's right edge, level with its top, instead of
		// below it.
		popupWindow.showAsDropDown(v, v.getWidth(), -v.getHeight());
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup first; only a second press leaves the screen.
		if(popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Popup content with a memo entry and a list entry. Both read selectedDate from the enclosing
	 * activity, which onClick sets just before showing the popup.
	 */
	private class MonthPopupView extends LinearLayout {
		private TextView memoTextView;
		private TextView listTextView;
		
		public MonthPopupView(Context context) {
			super(context);
			((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_cal, this, true);
			memoTextView = (TextView) findViewById(R.id.popupCalMemoTextView);
			listTextView = (TextView) findViewById(R.id.popupCalListTextView);
			
			memoTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup closes before the date check, so a tap always dismisses it, even
					// when nothing is opened.
					popupWindow.dismiss();
					if(selectedDate == null ||
							selectedDate[0] == -1 || selectedDate[1] == -1 || selectedDate[2] == -1) {
						
					} else {
						// The memo screen gets the zero-based month with MEMO_FLAG 2; request code
						// 0 makes its OK result redraw this screen.
						Intent memoIntent = new Intent(context, MemoActivity.class);
						memoIntent.putExtra("YEAR", selectedDate[0]);
						memoIntent.putExtra("MONTH", selectedDate[1]);
						memoIntent.putExtra("DAY", selectedDate[2]);
						memoIntent.putExtra("MEMO_FLAG", 2);
						MonthActivity.this.startActivityForResult(memoIntent, 0);
					}
				}
			});
			listTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					if(selectedDate == null ||
							selectedDate[0] == -1 || selectedDate[1] == -1 || selectedDate[2] == -1) {
						
					} else {
						// The list screen gets the same date with CAL_FLAG 2, also under request
						// code 0.
						Intent listIntent = new Intent(context, HsListActivity.class);
						listIntent.putExtra("YEAR", selectedDate[0]);
						listIntent.putExtra("MONTH", selectedDate[1]);
						listIntent.putExtra("DAY", selectedDate[2]);
						listIntent.putExtra("CAL_FLAG", 2);
						MonthActivity.this.startActivityForResult(listIntent, 0);
					}
				}
			});
		}
		
		public TextView getMemoTextView() {
			return memoTextView;
		}
		
		public TextView getListTextView() {
			return listTextView;
		}
	}
}
