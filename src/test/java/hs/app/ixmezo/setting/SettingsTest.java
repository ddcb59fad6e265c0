/*
 * Exercises the settings hub from the main screen with Robolectric: which screen each row starts,
 * the PIN toggle, the full reset, and the balance, colour, start-day and symbol, and panda
 * screens. openSettings fills main, toSetting and setting, and row and back depend on those
 * fields, so every test that uses them calls openSettings first. Child screens are built by hand
 * from the intents their parents started, and back hands each finished screen's result code and
 * intent to its parent. That mirrors the return trip, so tests can check that a change in a child
 * screen reaches the main screen.
 */
package hs.app.ixmezo.setting;

import static hs.app.ixmezo.Screens.PIN_KEYS;
import static hs.app.ixmezo.Screens.assertMoney;
import static hs.app.ixmezo.Screens.click;
import static hs.app.ixmezo.Screens.count;
import static hs.app.ixmezo.Screens.entry;
import static hs.app.ixmezo.Screens.idle;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.IntroActivity;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.auto.AutoActivity;
import hs.app.ixmezo.category.CategoryActivity;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.pocket.PocketActivity;
import hs.app.ixmezo.widget.WidgetSettingActivity;

/** The settings hub and its balance, colour, start day and symbol, and panda screens, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final IxmeZoPrefs prefs = new IxmeZoPrefs(app);
    /**
     * These three are set by openSettings and stay null until it runs.
     */
    private MainActivity main;
    private Intent toSetting;
    private SettingActivity setting;

    /** Picks a row of the latest dialog's list as a tap on it does. */
    private static void pick(int listId, int position) {
        AdapterView<?> list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Passes a null view with the position as the id; idle then runs whatever the item handler
        // posted.
        list.performItemClick(null, position, position);
        idle();
    }

    /** Starts the app, then taps the main screen's settings button. */
    private void openSettings() {
        main = mainScreen();
        click(main, R.id.mainSettingView);
        toSetting = shadowOf(main).getNextStartedActivity();
        setting = open(SettingActivity.class, toSetting);
    }

    /** Taps a settings row and opens the screen it starts. */
    private <A extends Activity> A row(int rowId, Class<A> type, Intent[] started) {
        click(setting, rowId);
        started[0] = shadowOf(setting).getNextStartedActivity();
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return open(type, started[0]);
    }

    /** Hands a finished screen's result to the screen that started it. */
    private static void back(Activity parent, Intent started, Activity child) {
        // A child that has not finished has no final result, so passing it on would test nothing.
        assertTrue(child.isFinishing());
        // Passes the result code and intent on as the system would, then idles so
        // onActivityResult's work has run.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Only the target class is needed here, so the started screen is never built.
     */
    private String startedBy(int rowId) {
        click(setting, rowId);
        return shadowOf(setting).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachRowOpensItsScreenAndTheLinksAndVersionShow() {
        openSettings();
        assertEquals(CategoryActivity.class.getName(), startedBy(R.id.settingCategoryView));
        assertEquals(PocketActivity.class.getName(), startedBy(R.id.settingPocketView));
        assertEquals(AutoActivity.class.getName(), startedBy(R.id.settingAutoView));
        assertEquals(BalanceActivity.class.getName(), startedBy(R.id.settingBalanceView));
        assertEquals(ColorActivity.class.getName(), startedBy(R.id.settingColorView));
        assertEquals(PandaActivity.class.getName(), startedBy(R.id.settingPandaView));
        assertEquals(WidgetSettingActivity.class.getName(), startedBy(R.id.settingWidgetView));
        assertEquals(StartSymbolActivity.class.getName(), startedBy(R.id.settingStartSymbolView));
        assertEquals(DataActivity.class.getName(), startedBy(R.id.settingDataView));
        assertEquals(ExcelActivity.class.getName(), startedBy(R.id.settingExcelView));
        assertEquals("1.0", text(setting, R.id.settingVersionTextView));

        // One tap both opens the store page and stores 2 as the five-star setting.
        click(setting, R.id.settingFiveStarView);
        assertEquals("market://details?id=hs.app.ixmezo", shadowOf(setting).getNextStartedActivity().getDataString());
        assertEquals(2, prefs.getFiveStar());

        click(setting, R.id.settingDevView);
        Intent mail = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.app_name) + "(1.0) 문의사항", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void thePinIsSetThroughThePinScreenAndATapTurnsItOff() {
        openSettings();
        Intent[] started = new Intent[1];
        PasswordActivity pin = row(R.id.settingPasswordView, PasswordActivity.class, started);
        // The flag 0 asks the PIN screen to set a new PIN rather than check one.
        assertEquals(0, started[0].getIntExtra("PASSWORD_FLAG", -1));
        // The indexes run 1, 2, 3, 4, 1, 2, 3, 4, so the keys 1234 are entered and then entered
        // again to confirm.
        for (int i = 0; i < 8; i++)
            click(pin, PIN_KEYS[1 + i % 4]);
        press(R.id.HsDialogButton3);
        back(setting, started[0], pin);

        assertEquals("1234", prefs.getPassword());
        assertEquals("ON", text(setting, R.id.settingPasswordOnOffTextView));

        // With a PIN set, the same row clears it at once and starts no screen, as the null check
        // below shows.
        click(setting, R.id.settingPasswordView);
        assertEquals("", prefs.getPassword());
        assertEquals("OFF", text(setting, R.id.settingPasswordOnOffTextView));
        assertNull(shadowOf(setting).getNextStartedActivity());
    }

    @Test
    public void resetLeavesAFreshDatabaseAndPreferencesAndTheAppStartsOver() throws Exception {
        openSettings();
        // Fills every store the reset must clear: an entry, the balance, a colour, a PIN and a
        // private file.
        entry(1, "기타", "5000", Calendar.getInstance());
        new MoneyRepository(app).setBalance("777");
        prefs.setTopColor("#ff000000");
        prefs.setPassword("1234");
        app.openFileOutput("panda.jpg", Context.MODE_PRIVATE).close();

        click(setting, R.id.settingResetView);
        press(R.id.HsDialogButton3);

        assertEquals(0, count("SELECT COUNT(*) FROM IN_OUT"));
        // The category table is not emptied but refilled, here with 13 rows.
        assertEquals(13, count("SELECT COUNT(*) FROM CATEGORY"));
        assertMoney("0", new MoneyRepository(app).getBalance());
        // The top colour returns to this value, not to an empty string.
        assertEquals("#ffff8098", prefs.getTopColor());
        assertEquals("", prefs.getPassword());
        assertEquals(0, app.fileList().length);
        // RESULT_OK tells the main screen to start over, which the lines below check.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());

        back(main, toSetting, setting);
        // The main screen answers the reset by starting the intro and finishing itself.
        assertEquals(IntroActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void savingIsSetThroughTheNumberPadAndAConfirm() {
        openSettings();
        BalanceActivity balance = row(R.id.settingBalanceView, BalanceActivity.class, new Intent[1]);
        // Tapping the saving amount opens the number pad; C clears it and 4, 5, 00 enter 4500.
        click(balance, R.id.balanceDataTextView2);
        press(R.id.dialogNumberCTextView, R.id.dialogNumber4TextView, R.id.dialogNumber5TextView,
                R.id.dialogNumber00TextView, R.id.dialogNumberCheckTextView);
        assertEquals("저축을 변경하시겠습니까?", message());
        press(R.id.HsDialogButton3);

        assertMoney("4500", new MoneyRepository(app).getSavingMoney());
        assertEquals("￦4,500", text(balance, R.id.balanceDataTextView2));
        // RESULT_OK is set so the screen that opened this one learns the saving changed.
        assertEquals(Activity.RESULT_OK, shadowOf(balance).getResultCode());
    }

    @Test
    public void theTidyRecomputesBalanceAndSavingFromAllEntries() {
        Calendar today = Calendar.getInstance();
        // The expected sums follow from these four entries. The balance is 50,000 − 20,000 −
        // 10,000 + 3,000 = 23,000 and saving is 10,000 − 3,000 = 7,000.
        entry(0, "기타", "50000", today);
        entry(1, "기타", "20000", today);
        entry(2, "기타", "10000", today);
        entry(3, "기타", "3000", today);
        openSettings();
        // A stale balance is stored first, so the check shows the tidy recomputes it rather than
        // keeping it.
        new MoneyRepository(app).setBalance("999");
        Intent[] started = new Intent[1];
        BalanceActivity balance = row(R.id.settingBalanceView, BalanceActivity.class, started);

        click(balance, R.id.balanceResetTextView);
        press(R.id.HsDialogButton3);

        MoneyRepository money = new MoneyRepository(app);
        assertMoney("23000", money.getBalance());
        assertMoney("7000", money.getSavingMoney());
        assertEquals("￦23,000", text(balance, R.id.balanceDataTextView1));
        assertEquals("￦7,000", text(balance, R.id.balanceDataTextView2));
    }

    @Test
    public void aNewTitleColourReachesTheMainScreen() {
        openSettings();
        Intent[] started = new Intent[1];
        ColorActivity color = row(R.id.settingColorView, ColorActivity.class, started);
        click(color, R.id.colorTopView);
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.dialogColorGridView);
        // The colour string is read from the grid before the pick so it can be compared with what
        // gets saved.
        String chosen = (String) grid.getItemAtPosition(2);
        pick(R.id.dialogColorGridView, 2);
        assertEquals(chosen, prefs.getTopColor());

        // The back button finishes the colour screen; its result carries a "color" flag that
        // settings passes up to the main screen.
        click(color, R.id.colorBackView);
        back(setting, started[0], color);
        assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("color", false));
        click(setting, R.id.settingBackView);
        back(main, toSetting, setting);
        // The main screen's title bar must now be painted in the chosen colour.
        assertEquals(Color.parseColor(chosen),
                ((ColorDrawable) main.findViewById(R.id.mainTopView).getBackground()).getColor());
    }

    @Test
    public void startDay25AndASymbolAfterTheAmountChangeTheMainScreensMonth() {
        // Sets start to the most recent 25th on or before today. On the 10th it goes back to the
        // previous month's 25th; on the 25th itself it stays in this month. Today therefore falls
        // in the period that begins on start.
        Calendar start = Calendar.getInstance();
        if (start.get(Calendar.DATE) < 25)
            start.add(Calendar.MONTH, -1);
        start.set(Calendar.DATE, 25);
        // The 24th lies in the previous period, so its 30 must not count in the main screen's
        // month.
        Calendar dayBefore = (Calendar) start.clone();
        dayBefore.add(Calendar.DATE, -1);
        entry(0, "기타", "1000", start);
        entry(0, "기타", "30", dayBefore);
        openSettings();
        Intent[] started = new Intent[1];
        StartSymbolActivity symbol = row(R.id.settingStartSymbolView, StartSymbolActivity.class, started);

        click(symbol, R.id.startSymbolMonthTextView);
        // List positions start at 0, so position 24 is day 25.
        pick(R.id.HsDialogListView, 24);
        assertEquals("25일", text(symbol, R.id.startSymbolMonthTextView));
        ((EditText) symbol.findViewById(R.id.startSymbolEditText)).setText("원");
        // startSymbolView2 places the symbol after the amount, giving "1,000원" below.
        click(symbol, R.id.startSymbolView2, R.id.startSymbolSaveTextView);
        assertEquals(25, prefs.getStartDate());

        back(setting, started[0], symbol);
        click(setting, R.id.settingBackView);
        back(main, toSetting, setting);
        // Only the 1,000 from the 25th counts; the 30 from the day before is left out.
        assertEquals("1,000원", text(main, R.id.mainMonthInMoneyTextView));
    }

    @Test
    public void thePandasBudgetAndALevelsMessageShowOnTheMainScreen() {
        entry(1, "기타", "40000", Calendar.getInstance());
        openSettings();
        Intent[] started = new Intent[1];
        PandaActivity panda = row(R.id.settingPandaView, PandaActivity.class, started);

        click(panda, R.id.pandaOutView, R.id.pandaMoneyTextView);
        // C clears the pad, then 1, 00, 00, 0 enter 100000 as the panda budget.
        press(R.id.dialogNumberCTextView, R.id.dialogNumber1TextView, R.id.dialogNumber00TextView,
                R.id.dialogNumber00TextView, R.id.dialogNumber0TextView, R.id.dialogNumberCheckTextView);
        ((EditText) panda.findViewById(R.id.pandaMessageEditText3)).setText("조금만 참아요");
        click(panda, R.id.pandaSaveTextView);

        // Type 100 is the row that holds the budget amount.
        Cursor cursor = new DatabaseManager(app).query("SELECT money FROM PANDA WHERE type = 100", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("100000", cursor.getString(0));
        cursor.close();

        back(setting, started[0], panda);
        click(setting, R.id.settingBackView);
        back(main, toSetting, setting);
        // 40,000 spent of a 100,000 budget is 40%: the third level.
        assertEquals("조금만 참아요", text(main, R.id.mainPandaTextView));
    }

    @Test
    public void savingThePandaWithoutStoragePermissionKeepsItsPhoto() throws Exception {
        // The photo row and its file exist before the screen opens. This class grants no storage,
        // so the save runs without the permission.
        Files.write(new File(app.getFilesDir(), "panda1.jpg").toPath(), new byte[] {1});
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("uripath", "panda1.jpg");
        new DatabaseManager(app).insert("PANDA", values);
        openSettings();
        PandaActivity panda = row(R.id.settingPandaView, PandaActivity.class, new Intent[1]);

        ((EditText) panda.findViewById(R.id.pandaMessageEditText1)).setText("좋아요");
        click(panda, R.id.pandaSaveTextView);

        // Exactly one type-1 row still points at panda1.jpg, so saving a message neither dropped
        // the photo nor added a second row.
        assertEquals(1, count("SELECT COUNT(*) FROM PANDA WHERE type = 1 AND uripath = ?", "panda1.jpg"));
    }
}
