/*
 * Collects a pocket-money name, amount and repeat rule, saves it as a POCKET row, then writes
 * IN_OUT rows for the pay days that have already come this month. onCreate finds the views and
 * sets up the click handlers, and loadDefaults builds the repeat list and the default values. The
 * save button runs validateInput and then savePocket, which inserts the POCKET row and passes its
 * new id to insertEntries. insertEntries counts the due entries from the first of the current
 * month up to now and calls insertEntry once per entry, moving a shared settingDate forward
 * between calls. The number written comes back through resultMessage and is shown in the success
 * dialog.
 */
package hs.app.ixmezo.pocket;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.model.Pair;
import hs.app.ixmezo.model.Reminder;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.NumberPadDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 새 용돈 항목을 등록하는 화면.
 */
public class PocketInsertActivity extends MainActivity2 {

    private TextView titleView, tipView, repeatView, moneyView, deleteView, saveView;

    private TextView labelView1, labelView2, labelView3;

    private EditText nameEditText;

    private View backView;

    /**
     * Options shown in the repeat dialog; each Pair holds the label as key and the repeat code as
     * count. loadDefaults fills it in a fixed order: index 0 is daily, 1 to 7 are weekly, and 8
     * onward are the monthly days 1 to 31.
     */
    private ArrayList<Pair> repeatOptions;

    /**
     * Selected repeat rule: 0 is daily, 1 to 31 is a day of the month, and 100 to 700 is a weekday
     * whose code divided by 100 equals the Calendar.DAY_OF_WEEK constant (100 Sunday through 700
     * Saturday). PocketReceiver matches weekdays the same way.
     */
    private int repeatCode;

    /**
     * Suffix for the success dialog; it is reset to empty before each save and set by
     * insertEntries only when at least one entry was written.
     */
    private String resultMessage;

    /**
     * Created in loadDefaults; applyTheme and insertEntries read it, so both must run after
     * loadDefaults.
     */
    private IxmeZoPrefs settings;

    /**
     * Works out how many pay days have come from the first of the current month up to now under
     * repeatCode, then writes one IN_OUT row per day through insertEntry. settingDate is both the
     * starting point and the cursor the loop moves forward, and insertEntry may also change its
     * day. Runs inside savePocket's transaction.
     */
    private void insertEntries(long pocketId) {

        Calendar currentDate = Calendar.getInstance();

        Calendar settingDate = Calendar.getInstance();

        Calendar today = Calendar.getInstance();

        int entryCount = 0;

        BigDecimal elapsedMillis = BigDecimal.ZERO;

        // Daily: count the days from the 1st at the pocket time up to now.
        if(repeatCode == 0) {

            settingDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), 1);

            Calendar currentTime = Calendar.getInstance();

            Calendar settingTime = Calendar.getInstance();

            // Calendar.set with only year, month and day keeps the current time of day, so
            // currentTime stays at the present moment while settingTime is pinned to the pocket
            // hour and minute.
            currentTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));

            settingTime.set(settingDate.get(Calendar.YEAR), settingDate.get(Calendar.MONTH), settingDate.get(Calendar.DATE), settings.getPocketHour(), settings.getPocketMinute(), 0);

            elapsedMillis = new BigDecimal(currentTime.getTimeInMillis()).subtract(new BigDecimal(settingTime.getTimeInMillis()));

            // A result of zero or less means the first pay time has not come yet, so no entries
            // are written.
            if(elapsedMillis.compareTo(BigDecimal.ZERO) <= 0) {

                entryCount = 0;

            } else {

                // Rounded up. For example, today the 3rd at 10:00 with pocket
                // time 09:00 gives 2 days + 1 h, which rounds up to 3 entries (1st, 2nd, 3rd). At
                // 08:00 it gives 1 day 23 h, which rounds up to 2.
                entryCount = elapsedMillis.divide(new BigDecimal(24*60*60*1000), 0, BigDecimal.ROUND_UP).intValue();

            }

        } else if(repeatCode <= 99) {


            // Monthly: today is moved into next month when this month's day has already passed, or
            // is today and the pocket time has been reached. A day past the month's length pays on
            // its last day, as PocketReceiver does.
            if(Math.min(repeatCode, today.getActualMaximum(Calendar.DATE)) < today.get(Calendar.DATE)) {

                today.add(Calendar.MONTH, 1);

            } else if(Math.min(repeatCode, today.getActualMaximum(Calendar.DATE)) == today.get(Calendar.DATE)) {

                Calendar payTime = Calendar.getInstance();

                payTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), settings.getPocketHour(), settings.getPocketMinute(), 0);

                if(payTime.getTimeInMillis() <= today.getTimeInMillis()) {

                    today.add(Calendar.MONTH, 1);

                }

            }

            // Months from the 1st of this month to the possibly advanced today: 0 when the pay day
            // is still ahead, 1 when it has come. For example, repeat day 15 on the 20th moves
            // today into next month and gives 1 entry, while on the 10th it gives 0. A move from
            // December to January also gives 1, because the year term adds 12 and the month term
            // subtracts 11.
            settingDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), 1);

            entryCount = ((today.get(Calendar.YEAR) - settingDate.get(Calendar.YEAR)) * 12) + ((today.get(Calendar.MONTH) + 1) - (settingDate.get(Calendar.MONTH) + 1));

            if(entryCount < 0) entryCount = 0;

        } else {

            // Weekly: map the repeat code to its Calendar weekday constant, then find the first
            // such weekday in this month.
            int dayOfWeek = 1;

            switch (repeatCode) {

                case 100:

                    dayOfWeek = Calendar.SUNDAY;

                    break;

                case 200:

                    dayOfWeek = Calendar.MONDAY;

                    break;

                case 300:

                    dayOfWeek = Calendar.TUESDAY;

                    break;

                case 400:

                    dayOfWeek = Calendar.WEDNESDAY;

                    break;

                case 500:

                    dayOfWeek = Calendar.THURSDAY;

                    break;

                case 600:

                    dayOfWeek = Calendar.FRIDAY;

                    break;

                case 700:

                    dayOfWeek = Calendar.SATURDAY;

                    break;

            }

            Calendar firstWeekday = Calendar.getInstance();

            firstWeekday.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), 1);

            int counter = 1;

            // Walks forward from the 1st until the weekday matches, so counter ends as that date,
            // always between 1 and 7 because every weekday occurs in the first seven days. For
            // example, if the 1st is a Saturday and the target is Monday, two steps give counter
            // 3.
            for(int i = 0; i < firstWeekday.getActualMaximum(Calendar.DATE); i++) {

                if (firstWeekday.get(Calendar.DAY_OF_WEEK) == dayOfWeek) {

                    break;

                }

                firstWeekday.add(Calendar.DATE, 1);

                counter++;

            }

            // settingDate becomes the first matching weekday of this month; its time of day is
            // still now, but settingTime below uses the pocket hour and minute.
            settingDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), counter);

            Calendar currentTime = Calendar.getInstance();

            Calendar settingTime = Calendar.getInstance();

            currentTime.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
            settingTime.set(settingDate.get(Calendar.YEAR), settingDate.get(Calendar.MONTH), settingDate.get(Calendar.DATE), settings.getPocketHour(), settings.getPocketMinute(), 0);

            elapsedMillis = new BigDecimal(currentTime.getTimeInMillis()).subtract(new BigDecimal(settingTime.getTimeInMillis()));

            if(elapsedMillis.compareTo(BigDecimal.ZERO) <= 0) {

                entryCount = 0;

            } else {

                // One week, rounded up. For example, first Monday the 2nd and
                // today Monday the 16th at 10:00 with pocket time 09:00 gives 14 days + 1 h, which
                // makes 3 entries (2nd, 9th, 16th).
                entryCount = elapsedMillis.divide(new BigDecimal(DateUtils.WEEK_IN_MILLIS), 0, BigDecimal.ROUND_UP).intValue();

            }

        }

        BigDecimal totalMoney = BigDecimal.ZERO;

        // The Reminder carries the entry data: title holds the name, ordinal the repeat code and
        // note the unformatted amount, all of which insertEntry reads.
        Reminder pocketEntry = new Reminder();

        pocketEntry.setTitle(nameEditText.getText().toString());
        pocketEntry.setOrdinal(repeatCode);
        pocketEntry.setNote(AppUtils.stripFormatting(context, moneyView.getText().toString()));

        int addCounter = 0;

        // Each pass writes one row at settingDate, then moves it by one day, seven days or one
        // month according to the repeat kind, so the rows fall on consecutive pay days.
        for(int i = 0; i < entryCount; i++) {

            insertEntry(pocketId, pocketEntry, settingDate);

            totalMoney = totalMoney.add(new BigDecimal(pocketEntry.getNote()));

            addCounter++;

            if(repeatCode == 0) {

                settingDate.add(Calendar.DATE, 1);

            } else {

                if (repeatCode > 99) {

                    settingDate.add(Calendar.DATE, 7);

                } else {

                    settingDate.add(Calendar.MONTH, 1);

                }

            }

        }

        // Leaves resultMessage empty when no entry was written, so the dialog shows only the base
        // success text.
        if(addCounter < 1) return;

        resultMessage = " 그리고 용돈이 " + addCounter + "건 입력 되었습니다.";

    }

    /**
     * Appends one option to repeatOptions, storing the label as key and the repeat code as count;
     * the order of calls fixes the indexes that loadDefaults relies on.
     */
    private void addRepeatOption(String keyName, int keyCode) {

        Pair code = new Pair();

        code.setKey(keyName);
        code.setCount(keyCode);

        repeatOptions.add(code);

    }

    /**
     * Writes one IN_OUT row dated settingDate and adjusts the stored balance by the entry's
     * amount, inside its own transaction. For monthly codes it first moves settingDate to the
     * repeat day, clamped to the month length, so day 31 in a 30-day month becomes the 30th; this
     * changes the caller's Calendar. Returns false when anything throws, once the finally block
     * has ended the transaction.
     */
    private boolean insertEntry(long pocketId, Reminder pocketEntry, Calendar settingDate) {

        try {

            database.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("type", 0);
            // Calendar.MONTH is zero-based, so January is stored as 0; PocketReceiver stores
            // months the same way.
            values.put("year", settingDate.get(Calendar.YEAR));
            values.put("month", settingDate.get(Calendar.MONTH));

            int currentDate = settingDate.get(Calendar.DATE);
            int maxDate = settingDate.getActualMaximum(Calendar.DATE);

            // Daily and weekly rows keep the date the caller already chose; setting the day to its
            // own value changes nothing.
            if(repeatCode == 0 || repeatCode > 99) {

                settingDate.set(Calendar.DATE, currentDate);

            } else {

                if(pocketEntry.getOrdinal() > maxDate) {

                    settingDate.set(Calendar.DATE, maxDate);

                } else {

                    currentDate = pocketEntry.getOrdinal();

                    settingDate.set(Calendar.DATE, currentDate);

                }

            }

            values.put("day", settingDate.get(Calendar.DATE));
            values.put("date", AppUtils.formatDateDigits(settingDate));
            values.put("category", "용돈");
            values.put("money", AppUtils.stripFormatting(context, moneyView.getText().toString()));
            values.put("memo", pocketEntry.getTitle());
            values.put("pocketid", pocketId);

            database.insert("IN_OUT", values);

            MoneyRepository repository = new MoneyRepository(context);

            // The balance change uses the amount held in the entry's note, which insertEntries
            // took from the same moneyView text as the money column above.
            repository.adjustBalance(0, AppUtils.stripFormatting(context, pocketEntry.getNote()));

            database.setTransactionSuccessful();

        } catch(Exception e) {

            e.printStackTrace();

            return false;

        } finally {

            database.endTransaction();

        }

        return true;

    }

    /**
     * Inserts the POCKET row and its entries inside one transaction, and the new row id becomes
     * the pocketid of every entry. Returns false if anything throws, in which case the save
     * handler shows no success dialog.
     */
    private boolean savePocket() {

        try {

            database.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("name", nameEditText.getText().toString());
            values.put("money", AppUtils.stripFormatting(context, moneyView.getText().toString()));
            values.put("repeat", repeatCode);

            long id = database.insert("POCKET", values);

            insertEntries(id);

            database.setTransactionSuccessful();

        } catch(Exception e) {

            e.printStackTrace();

            return false;

        } finally {

            database.endTransaction();

        }

        return true;

    }

    /**
     * Returns the first problem as a message, or an empty string when both the name and the amount
     * text are non-empty.
     */
    private String validateInput() {

        if(nameEditText.getText().toString().equals("")) {

            return "용돈이름을 입력해주세요.";

        }

        if(moneyView.getText().toString().equals("")) {

            return "금액을 입력해주세요.";

        }

        return "";

    }

    /**
     * Applies the top colour from settings and the shared button background, then sets text sizes
     * by level: 1 for the title, 3 for the tip and 2 for all other views.
     */
    private void applyTheme() {

        findViewById(R.id.pocketInsertTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));

        AppUtils.applyTawonButtonBackground(PocketInsertActivity.this, findViewById(R.id.pocketInsertTipTextView));

        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.pocketInsertDeleteTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.pocketInsertSaveTextView));

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));

        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

        labelView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        labelView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        repeatView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        moneyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        saveView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

    }

    /**
     * Must run after the views are found, because it writes to them; it creates settings, hides
     * the delete button, fills repeatOptions and sets the default values.
     */
    private void loadDefaults() {

        settings = new IxmeZoPrefs(context);

        deleteView.setVisibility(View.GONE);

        repeatOptions = new ArrayList<Pair>();

        addRepeatOption("매일", 0);

        addRepeatOption("매주일요일", 100);
        addRepeatOption("매주월요일", 200);
        addRepeatOption("매주화요일", 300);
        addRepeatOption("매주수요일", 400);
        addRepeatOption("매주목요일", 500);
        addRepeatOption("매주금요일", 600);
        addRepeatOption("매주토요일", 700);

        // Monthly codes are the day numbers 1 to 31; a day past a month's length is clamped to the
        // last day when rows are written.
        for(int i = 1; i < 32; i++) {

            addRepeatOption("매월 " + i + "일", i);

        }

        // Index 8 is the first monthly option, so the default rule is the 1st of every month, with
        // code 1.
        repeatCode = repeatOptions.get(8).getCount();

        repeatView.setText(repeatOptions.get(8).getKey()); // Default: 매월 1일

        moneyView.setText(AppUtils.formatCurrency(context, "0")); // Default: Zero

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pocket_insert);

        backView = findViewById(R.id.pocketInsertBackView);

        titleView = (TextView) findViewById(R.id.pocketInsertTitleTextView);

        tipView = (TextView) findViewById(R.id.pocketInsertTipTextView);

        nameEditText = (EditText) findViewById(R.id.pocketInsertNameEditText);
        repeatView = (TextView) findViewById(R.id.pocketInsertRepeatTextView);
        moneyView = (TextView) findViewById(R.id.pocketInsertMoneyTextView);

        deleteView = (TextView) findViewById(R.id.pocketInsertDeleteTextView);
        saveView = (TextView) findViewById(R.id.pocketInsertSaveTextView);

        labelView1 = (TextView) findViewById(R.id.pocketInsertTextView1);
        labelView2 = (TextView) findViewById(R.id.pocketInsertTextView2);
        labelView3 = (TextView) findViewById(R.id.pocketInsertTextView3);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 12);

                startActivity(intent);

            }
        });

        repeatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final HsDialog dialog = new HsDialog(context);

                dialog.setDialogTitle("입력일");

                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {



                    }
                });

                // Picking an option updates both the label and repeatCode; savePocket reads
                // repeatCode only when the user saves.
                dialog.setAdapter(new PocketRepeatAdapter(context, R.layout.item_one, repeatOptions), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object item) {

                        Pair code = (Pair) item;

                        repeatView.setText(code.getKey());
                        repeatCode = code.getCount(); // 용돈 입금일: 매일, 매주(요일), 매월(일자)

                    }
                });

                dialog.show();

            }
        });

        moneyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The pad starts from the current amount with its formatting removed, and its
                // result is shown formatted; every reader of moneyView strips the formatting
                // again.
                final NumberPadDialog dialog = new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(String result) {

                        moneyView.setText(AppUtils.formatCurrency(context, result));

                    }
                }, AppUtils.stripFormatting(context, moneyView.getText().toString()));

                dialog.show();

            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String result = validateInput();

                if(!result.equals("")) {

                    final HsDialog dialog = new HsDialog(context);

                    dialog.setDialogTitle("알림");
                    dialog.setMessage(validateInput());

                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() { }
                    });

                    dialog.show();

                    return;

                }

                // Cleared so that text from an earlier save on this screen does not carry into
                // this dialog.
                resultMessage = "";

                if(savePocket()) {

                    // RESULT_OK is set before the dialog appears, so the calling screen receives
                    // it when the dialog's close button finishes this activity.
                    setResult(RESULT_OK);

                    final HsDialog dialog = new HsDialog(context);

                    dialog.setDialogTitle("알림");
                    dialog.setMessage("입력에 성공하였습니다." + resultMessage);

                    dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                        @Override
                        public void onClick2() { finish(); }
                    });

                    dialog.show();

                }

            }
        });

        // Must follow the findViewById calls, since it writes to the views, and must precede
        // applyTheme, which needs settings.
        loadDefaults();

        applyTheme();

    }
}
