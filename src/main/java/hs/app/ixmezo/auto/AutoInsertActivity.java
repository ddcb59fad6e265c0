/*
 * Builds a screen that saves a recurring income, expense or saving entry and then back-fills every
 * run of it that is already due. onCreate binds the views and wires the listeners, and initData
 * sets the defaults: the type comes from the TYPE extra, the start month is the current one, the
 * repeat is monthly on day 1 and the amount is zero. The pickers store their choices in
 * transactionType, startDate, repeatMode and the form texts, which are read only when the user
 * saves. Saving runs saveEntry, which inserts one AUTO row and calls insertSchedule in the same
 * database transaction. insertSchedule counts the past runs and calls insertTransaction once per
 * run; each call writes an IN_OUT row and adjusts the balance or saving total.
 */
package hs.app.ixmezo.auto;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.category.CategoryAdapter;
import hs.app.ixmezo.category.CategoryInsertActivity;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.model.Category;
import hs.app.ixmezo.model.Pair;
import hs.app.ixmezo.model.Transaction;
import hs.app.ixmezo.pocket.PocketRepeatAdapter;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.MonthPickerDialog;
import app.ixmezo.dialog.NumberPadDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The database and context fields used throughout are inherited from MainActivity2.
 */
public class AutoInsertActivity extends MainActivity2 {
    private View backView;
    private TextView tipText;

    private View outView;
    private RadioButton outRadio;

    private View inView;
    private RadioButton inRadio;

    private View savingView;
    private RadioButton savingRadio;

    private View startDateView;
    private TextView startDateText;

    private TextView repeatText;
    private TextView categoryText;
    private TextView moneyText;
    private TextView deleteText;
    private TextView saveText;

    private TextView titleText;
    private EditText memoEdit;

    private TextView labelText1;
    private TextView labelText2;
    private TextView labelText3;
    private TextView labelText4;
    private TextView labelText5;

    /**
     * Entry type code: 0 income, 1 expense, 2 saving. The three type views set it, it defaults to
     * 1 when the TYPE extra is absent, and categories, radios, rows and the result message all
     * follow it.
     */
    private int transactionType;

    /**
     * Created in initData. It supplies the auto run hour and minute used by insertSchedule and the
     * title bar colour used by applyTextSizes.
     */
    private IxmeZoPrefs settings;

    /**
     * Only its year and month are ever read. The day set by the month picker has no effect on
     * scheduling.
     */
    private Calendar startDate;

    /**
     * Repeat code from the chosen Pair. 0 means daily, 1 to 31 mean monthly on that day, and 100
     * to 700 mean weekly. insertSchedule splits these three groups at 0, at 99 or below, and above
     * 99.
     */
    private int repeatMode;
    /**
     * Label and code pairs shown by the repeat dialog, in the order added by initData.
     */
    private ArrayList<Pair> repeatOptions;
    /**
     * Categories of the current transactionType, replaced by each loadCategories call and shown by
     * the category dialogs.
     */
    private ArrayList<Category> categories;
    private MoneyDao categoryDao;
    /**
     * Extra text appended to the success message. It starts as null, so the save listener resets
     * it to "" before each save.
     */
    private String resultMessage;

    /**
     * Wraps the AUTO insert and the whole back-fill in one database transaction and returns true
     * only if neither threw. The save listener shows nothing and keeps the screen open when this
     * returns false.
     */
    private boolean saveEntry() {
        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            // The type is stored here as a string, for example "1", while insertTransaction stores
            // it as an int.
            values.put("type", "" + transactionType);
            values.put("money", AppUtils.stripFormatting(context, moneyText.getText().toString()));
            values.put("repeat", repeatMode);
            values.put("category", categoryText.getText().toString());
            values.put("memo", memoEdit.getText().toString());
            // The new AUTO row id is passed to every IN_OUT row written by the back-fill, as its
            // autoid column.
            long autoId = database.insert("AUTO", values);

            // An exception thrown by insertSchedule itself, such as the BigDecimal parse in its
            // loop, lands in the catch below and skips setTransactionSuccessful.
            insertSchedule(autoId);

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both paths. After an exception the transaction has not been marked
            // successful.
            database.endTransaction();
        }

        return true;
    }

    // 일정 등록
    private void insertSchedule(long autoId) {
        // Counts the runs due between the start month and now into diffCount and moves startCal to
        // the first run's date. It then writes one row per run, stepping startCal by a day, a week
        // or a month. startCal keeps the current time of day, and only its date is used.
        Calendar curCal = Calendar.getInstance();
        Calendar startCal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        int diffCount;  // count of number to insert transactions.

        // Daily: the first run is day 1 of the start month, at the configured auto time.
        if (repeatMode == 0) {
            // 매일
            startCal.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1);

            Calendar curDateCal = Calendar.getInstance();
            Calendar startDateCal = Calendar.getInstance();
            // set(y, m, d) keeps the time fields from getInstance, so curDateCal is effectively
            // the current moment.
            curDateCal.set(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
            startDateCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH), settings.getAutoHour(), settings.getAutoMinute(), 0);

            // Example: the start is the 1st at 09:00 and now is 10:00 on the 3rd. The gap is 2
            // days 1 hour, which rounds up to 3 rows (1st, 2nd, 3rd). At 08:00 on the 3rd the gap
            // is 1 day 23 hours, giving 2 rows. A start month in the future gives a gap of zero or
            // less, so no rows are written.
            BigDecimal subTime = new BigDecimal(curDateCal.getTimeInMillis()).subtract(new BigDecimal(startDateCal.getTimeInMillis()));
            if (subTime.compareTo(BigDecimal.ZERO) <= 0) {
                diffCount = 0;
            } else {
                BigDecimal diffDay = new BigDecimal(DateUtils.DAY_IN_MILLIS);
                diffCount = subTime.divide(diffDay, 0, BigDecimal.ROUND_UP).intValue();
            }
        } else if (repeatMode <= 99) {
            // 매월
            calendar = Calendar.getInstance();
            // calendar ends in the first month whose run is still ahead. A repeat day earlier than
            // today moves it to next month, so this month's run is counted. A repeat day larger
            // than this month's length runs on its last day, as AutoReceiver does. Only its year
            // and month are used after this.
            if (Math.min(repeatMode, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) < calendar.get(Calendar.DAY_OF_MONTH)) {
                calendar.add(Calendar.MONTH, 1);
            } else if (Math.min(repeatMode, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) == calendar.get(Calendar.DAY_OF_MONTH)) {
                // The repeat day is today. This month's run counts as already due once today's
                // auto time is at or before now.
                Calendar checkDayCal = Calendar.getInstance();
                checkDayCal.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        settings.getAutoHour(),
                        settings.getAutoMinute(),
                        0);
                if (checkDayCal.getTimeInMillis() <= calendar.getTimeInMillis()) {
                    calendar.add(Calendar.MONTH, 1);
                }
            }
            // 시작일과 비교하여 카운트 확인.
            startCal.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1);
            // Example: the start month is March, today is May 20 and the repeat day is 15. Since
            // 15 < 20, calendar moves to June, giving 6 - 3 = 3 rows (March 15, April 15, May 15).
            // With repeat day 25, calendar stays at May and 2 rows are written.
            diffCount = (calendar.get(Calendar.YEAR) - startCal.get(Calendar.YEAR)) * 12 + ((calendar.get(Calendar.MONTH) + 1) - (startCal.get(Calendar.MONTH) + 1));
            // A start month later than calendar's month gives a negative difference, which is
            // clamped so nothing is inserted.
            if (diffCount < 0) diffCount = 0;
        } else {
            // 월요일 == 200, 화요일 == 300, 수요일 == 400, 목요일 == 500, 금요일 == 600, 토요일 == 700, 일요일 == 100
            int dayOfWeek = 1;
            // The mapped values equal Calendar.SUNDAY (1) through Calendar.SATURDAY (7). Any
            // unlisted code keeps the default 1, which is Sunday.
            if (repeatMode == 100) {
                dayOfWeek = 1;
            } else if (repeatMode == 200) {
                dayOfWeek = 2;
            } else if (repeatMode == 300) {
                dayOfWeek = 3;
            } else if (repeatMode == 400) {
                dayOfWeek = 4;
            } else if (repeatMode == 500) {
                dayOfWeek = 5;
            } else if (repeatMode == 600) {
                dayOfWeek = 6;
            } else if (repeatMode == 700) {
                dayOfWeek = 7;
            }

            // 매주 요일.
            // 시작 달의 첫번째 일을 구한다.
            // 일요일부터 반복선택한 요일까지 cal++, int 하루를 세어서
            calendar.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), 1);
            int selectedDate = 1;
            // Walks from the 1st until the weekday matches, at most six steps, leaving
            // selectedDate as that day of the month. Example: the month starts on a Wednesday and
            // Monday is wanted, so there are 5 steps and selectedDate is 6.
            for (int i = 0; i < calendar.getActualMaximum(Calendar.DATE); i++) {
                if (calendar.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {
                    break;
                }
                calendar.add(Calendar.DATE, 1);
                selectedDate++;
            }
            // selectedDate 는 설정 요일의 일.
            startCal.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), selectedDate);

            Calendar curDateCal = Calendar.getInstance();
            Calendar calendarDateCal = Calendar.getInstance();
            curDateCal.set(curCal.get(Calendar.YEAR), curCal.get(Calendar.MONTH), curCal.get(Calendar.DAY_OF_MONTH));
            // The first weekly run is that date at the auto time, and it is compared with now the
            // same way as in the daily branch.
            calendarDateCal.set(startCal.get(Calendar.YEAR), startCal.get(Calendar.MONTH), startCal.get(Calendar.DAY_OF_MONTH), settings.getAutoHour(), settings.getAutoMinute(), 0);

            BigDecimal currentTime = new BigDecimal(curDateCal.getTimeInMillis());
            BigDecimal calendarTime = new BigDecimal(calendarDateCal.getTimeInMillis());

            BigDecimal subTime = currentTime.subtract(calendarTime);
            // The first matching weekday is still ahead, or the start month is in the future, so
            // no runs are due.
            if (subTime.compareTo(BigDecimal.ZERO) <= 0) {
                diffCount = 0;
            } else {
                // Example: the first Monday
                // is the 2nd, now is 10:00 on the 16th and the auto time is 09:00. The gap is 14
                // days 1 hour, which rounds up to 3 rows (2nd, 9th, 16th).
                BigDecimal diffDay = new BigDecimal(DateUtils.WEEK_IN_MILLIS);
                diffCount = subTime.divide(diffDay, 0, BigDecimal.ROUND_UP).intValue();
            }
        }

        int resultCount = 0;
        BigDecimal total = BigDecimal.ZERO;
        // Only carries values into insertTransaction. amount holds the memo text, date the
        // category name and memo the plain amount. categoryId holds the repeat code, which
        // insertTransaction reads as the monthly day.
        Transaction transaction = new Transaction();
        transaction.setAmount(memoEdit.getText().toString());
        transaction.setDate(categoryText.getText().toString());
        transaction.setCategoryId(repeatMode);
        transaction.setMemo(AppUtils.stripFormatting(context, moneyText.getText().toString()));

        // Each pass writes the run at startCal and then advances it. insertTransaction may first
        // move startCal's day within the same month.
        for (int i = 0; i < diffCount; i++) {
            insertTransaction(autoId, transaction, startCal);
            // The plain amount sits in the memo field. A value that is not a plain number throws
            // NumberFormatException here, which ends in saveEntry's catch.
            total = total.add(new BigDecimal(transaction.getMemo()));
            resultCount++;

            if (repeatMode == 0) {
                startCal.add(Calendar.DATE, 1);
            } else if (repeatMode > 99) {
                startCal.add(Calendar.DATE, 7);
            } else {
                // Stepping a clamped day is safe because insertTransaction resets the day from the
                // repeat code on every row. Example: with repeat day 31 from January, the rows are
                // January 31, then February 28 after the add and clamp, then March 28, which is
                // reset to 31.
                startCal.add(Calendar.MONTH, 1);
            }
        }
        // With no rows, resultMessage keeps the "" set by the save listener, so the success text
        // gets no suffix.
        if (resultCount < 1) {
            return;
        }
        // The text follows the type codes 0 income, 1 expense and 2 saving, and the count is
        // appended below. Example: 3 past expense runs produce the expense sentence with 3
        // inserted.
        if (transactionType == 0) {
            resultMessage = " 그리고 지난 고정수입이 ";
        } else if (transactionType == 1) {
            resultMessage = " 그리고 지난 고정지출이 ";
        } else if (transactionType == 2) {
            resultMessage = " 그리고 지난 고정저축이 ";
        }
        resultMessage += resultCount;
        resultMessage += "건 입력 되었습니다.";
    }

    /**
     * Adds one label and repeat code pair. Call order fixes each option's index in repeatOptions.
     */
    private void addRepeatOption(String key, int count) {
        Pair dPair = new Pair();
        dPair.setKey(key);
        dPair.setCount(count);
        repeatOptions.add(dPair);
    }

    /**
     * Writes one IN_OUT row for startCal's date and updates the balance, inside its own
     * transaction nested in the one from saveEntry. Returns false on any exception.
     * startCal's day is changed in place.
     */
    private boolean insertTransaction(long autoId, Transaction transaction, Calendar startCal) {
        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("type", transactionType);
            // Year and month are read before the day is adjusted. The adjustment only moves the
            // day within the same month, up to maxDay, so the three columns stay consistent.
            values.put("year", startCal.get(Calendar.YEAR));  // 년도
            values.put("month", startCal.get(Calendar.MONTH));  // 개월 (0~11)
            // 28일~31일 확인
            int startDay = startCal.get(Calendar.DAY_OF_MONTH);
            int maxDay = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);
            // Daily and weekly rows keep the date chosen by the loop. Monthly rows use the repeat
            // day, lowered to the month's length when it is larger.
            if (repeatMode == 0 || repeatMode > 99) {
                startCal.set(Calendar.DAY_OF_MONTH, startDay);
            } else if (transaction.getCategoryId() > maxDay) {
                startCal.set(Calendar.DAY_OF_MONTH, maxDay);

            } else {
                startCal.set(Calendar.DAY_OF_MONTH, transaction.getCategoryId());
            }

            values.put("day", startCal.get(Calendar.DAY_OF_MONTH));  // 1~31, int 일
            values.put("date", AppUtils.formatDateDigits(startCal));   // 일자
            values.put("category", categoryText.getText().toString());  // 카테고리
            values.put("money", AppUtils.stripFormatting(context, moneyText.getText().toString()));   // 금액
            values.put("memo", transaction.getAmount());  // 메모
            values.put("autoid", autoId);  // 자동이체 id
            database.insert("IN_OUT", values);

            // A new repository is built for every row written.
            MoneyRepository repository = new MoneyRepository(context);
            // Type 2 (saving) goes through adjustSaving, and types 0 and 1 through
            // adjustBalance. Both run before setTransactionSuccessful, so an exception here leaves
            // this block unmarked as successful.
            if (transactionType > 1) {
                repository.adjustSaving(transactionType, AppUtils.stripFormatting(context, moneyText.getText().toString()));
            } else {
                repository.adjustBalance(transactionType, AppUtils.stripFormatting(context, moneyText.getText().toString()));
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }

        return true;
    }

    /**
     * Returns an error message, or "" when the input is valid. The save listener treats any
     * non-empty result as a failure and shows it.
     */
    private String validateInput() {
        if (moneyText.getText().toString().equals("")) return "금액을 입력해주세요.";
        return "";
    }

    /**
     * Replaces the list for the current type and preselects its first name. An empty list leaves
     * the category text as "", and that value is what gets saved.
     */
    private void loadCategories() {
        categories = categoryDao.listCategoriesByType(transactionType);
        if (categories.size() > 0) {
            categoryText.setText(categories.get(0).getName());
        } else {
            categoryText.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from CategoryInsertActivity, launched by either category dialog's
        // add button. After a successful add, the list is reloaded, which also resets the
        // selection to the first category, and the chooser reopens so the new category can be
        // picked.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                loadCategories();
                final HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("카테고리");
                dialog.setSecondButton(
                        "추가",
                        new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                                Intent intent = new Intent(context, CategoryInsertActivity.class);
                                intent.putExtra("TYPE", transactionType);
                                // Uses request code 0 again, so each further successful add
                                // repeats this reload and reopen.
                                startActivityForResult(intent, 0);
                            }
                        }
                );
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                    }
                });
                dialog.setAdapter(new CategoryAdapter(context, R.layout.item_one, categories), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        Category c = (Category) item;
                        categoryText.setText(c.getName());
                    }
                });
                dialog.show();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding has to come first, because the listeners and initData use these fields. The
        // listeners only read startDate, repeatOptions and categories when clicked, after initData
        // has set them.
        setContentView(R.layout.activity_auto_insert);

        //=====================================================================
        //
        // BINDING!
        //
        //=====================================================================
        backView = findViewById(R.id.autoInsertBackView);
        titleText = (TextView) findViewById(R.id.autoInsertTitleTextView);
        tipText = (TextView) findViewById(R.id.autoInsertTipTextView);
        outView = findViewById(R.id.autoInsertOutView);
        outRadio = (RadioButton) findViewById(R.id.autoInsertOutRadioButton);
        inView = findViewById(R.id.autoInsertInView);
        inRadio = (RadioButton) findViewById(R.id.autoInsertInRadioButton);
        savingView = findViewById(R.id.autoInsertSavingView);
        savingRadio = (RadioButton) findViewById(R.id.autoInsertSavingRadioButton);
        startDateView = findViewById(R.id.autoInsertStartDateView);
        startDateText = (TextView) findViewById(R.id.autoInsertStartDateTextView);
        repeatText = (TextView) findViewById(R.id.autoInsertRepeatTextView);
        categoryText = (TextView) findViewById(R.id.autoInsertCategoryTextView);
        moneyText = (TextView) findViewById(R.id.autoInsertMoneyTextView);
        memoEdit = (EditText) findViewById(R.id.autoInsertMemoEditText);
        deleteText = (TextView) findViewById(R.id.autoInsertDeleteTextView);
        saveText = (TextView) findViewById(R.id.autoInsertSaveTextView);
        labelText1 = (TextView) findViewById(R.id.autoInsertTextView1);
        labelText2 = (TextView) findViewById(R.id.autoInsertTextView2);
        labelText3 = (TextView) findViewById(R.id.autoInsertTextView3);
        labelText4 = (TextView) findViewById(R.id.autoInsertTextView4);
        labelText5 = (TextView) findViewById(R.id.autoInsertTextView5);

        //=====================================================================
        //
        // SETTING LISTENER
        //
        //=====================================================================
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 23);
                startActivity(intent);
            }
        });
        outView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each type view sets its code and calls updateTypeSelection, which also reloads
                // categories. Switching type therefore resets the category to the first one of the
                // new type.
                transactionType = 1;
                updateTypeSelection();
            }
        });
        inView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionType = 0;
                updateTypeSelection();
            }
        });
        savingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transactionType = 2;
                updateTypeSelection();
            }
        });
        startDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthPickerDialog dialog = new MonthPickerDialog(context);
                dialog.setSelectedDate(startDate);
                dialog.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
                    @Override
                    public void onMonthSelected(int year, int month, int d) {
                        // All three parts are stored, but insertSchedule reads only the year and
                        // month.
                        startDate.set(year, month, d);
                        startDateText.setText(AppUtils.formatYearMonth(startDate));
                    }
                });
                dialog.show();
            }
        });
        repeatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("입력일");
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                    }
                });
                dialog.setAdapter(new PocketRepeatAdapter(context, R.layout.item_one, repeatOptions), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        Pair pair = (Pair) item;
                        repeatText.setText(pair.getKey());
                        // The label is only shown. The numeric code in repeatMode drives the
                        // scheduling.
                        repeatMode = pair.getCount();
                    }
                });
                dialog.show();
            }
        });
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("카테고리");
                dialog.setSecondButton(
                        "추가",
                        new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {
                                Intent intent = new Intent(context, CategoryInsertActivity.class);
                                // Passes the current type so the new category is added under it.
                                // Request code 0 matches the check in onActivityResult.
                                intent.putExtra("TYPE", transactionType);
                                startActivityForResult(intent, 0);
                            }
                        }
                );
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {
                    }
                });
                dialog.setAdapter(new CategoryAdapter(context, R.layout.item_one, categories), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {
                        Category c = (Category) item;
                        categoryText.setText(c.getName());
                    }
                });
                dialog.show();
            }
        });

        moneyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPadDialog dialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String data) {
                        // The pad starts from the current amount run through stripFormatting, and
                        // its result is shown through formatCurrency.
                        moneyText.setText(AppUtils.formatCurrency(context, data));
                    }
                }, AppUtils.stripFormatting(context, moneyText.getText().toString()));
                dialog.show();
            }
        });

        saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs twice here, once for the check and once for the message text.
                if (!validateInput().equals("")) {
                    HsDialog dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage(validateInput());
                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
                        }
                    });
                    dialog.show();
                    return;
                }

                // Without this reset, a first save with no back-filled rows would append the
                // field's null value to the success text.
                resultMessage = "";

                if (saveEntry()) {
                    // RESULT_OK is set before the dialog opens, and closing the dialog finishes
                    // the screen.
                    setResult(RESULT_OK);
                    HsDialog dialog = new HsDialog(context);
                    dialog.setDialogTitle("알림");
                    dialog.setMessage("저장에 성공 하였습니다." + resultMessage);
                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() {
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // initData must run before applyTextSizes, because applyTextSizes reads settings, which
        // initData creates.
        initData();
        applyTextSizes();

    }   // onCreate

    /**
     * Colours the title bar from settings, styles the three buttons, and sets text sizes: level 1
     * for the title, level 3 for the tip and level 2 for everything else.
     */
    private void applyTextSizes() {
        findViewById(R.id.autoInsertTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.autoInsertTipTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.autoInsertDeleteTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.autoInsertSaveTextView));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        outRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        inRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        savingRadio.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelText3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelText4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelText5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        startDateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        repeatText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        moneyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        memoEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        saveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    private void initData() {
        // Must exist before updateTypeSelection runs at the end of this method, since
        // loadCategories uses it.
        categoryDao = new MoneyDao(database);

        settings = new IxmeZoPrefs(context);
        // The delete button is always hidden on this insert screen, but applyTextSizes still
        // styles it.
        deleteText.setVisibility(View.GONE);
        startDateView.setVisibility(View.VISIBLE);
        startDate = Calendar.getInstance();
        Intent intent = getIntent();
        transactionType = intent.getIntExtra("TYPE", 1);
        startDateText.setText(AppUtils.formatYearMonth(startDate));
        repeatOptions = new ArrayList<>();
        addRepeatOption("매일", 0);
        addRepeatOption("매주일요일", 100);
        addRepeatOption("매주월요일", 200);
        addRepeatOption("매주화요일", 300);
        addRepeatOption("매주수요일", 400);
        addRepeatOption("매주목요일", 500);
        addRepeatOption("매주금요일", 600);
        addRepeatOption("매주토요일", 700);

        // Adds the monthly codes 1 to 31 after the daily option and the seven weekly ones, giving
        // 39 options in total.
        for (int i = 1; i < 32; i++) {
            addRepeatOption("매월 " + i + "일", i);
        }
        // Index 8 is the first monthly option, so the default repeat is monthly on day 1 with code
        // 1.
        repeatMode = repeatOptions.get(8).getCount();
        repeatText.setText(repeatOptions.get(8).getKey());
        moneyText.setText(AppUtils.formatCurrency(context, "0"));

        updateTypeSelection();
    }

    /**
     * Checks the radio that matches transactionType and reloads categories. A type outside 0 to 2
     * leaves the radios unchanged but still reloads the list.
     */
    private void updateTypeSelection() {
        if (transactionType == 1) {
            outRadio.setChecked(true);
            inRadio.setChecked(false);
            savingRadio.setChecked(false);
        } else if (transactionType == 0) {
            outRadio.setChecked(false);
            inRadio.setChecked(true);
            savingRadio.setChecked(false);
        } else if (transactionType == 2) {
            outRadio.setChecked(false);
            inRadio.setChecked(false);
            savingRadio.setChecked(true);
        }

        loadCategories();
    }
}
