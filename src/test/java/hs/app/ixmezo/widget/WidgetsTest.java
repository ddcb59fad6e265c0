/*
 * Places the app's home-screen widgets through Robolectric's AppWidgetManager shadow, which runs
 * the provider's update on createWidget, and reads the views it inflates. figures seeds this
 * month's entries, a balance, and the three slot choices in IxmeZoPrefs before a widget is placed.
 * One test changes a slot through main → settings → widget settings and then sends an update
 * broadcast to the provider. Another taps the refresh view twice. sent reads the last RemoteViews
 * through reflection on the shadow's private fields.
 */
package hs.app.ixmezo.widget;

import static hs.app.ixmezo.Screens.entry;
import static hs.app.ixmezo.Screens.idle;
import static hs.app.ixmezo.Screens.mainScreen;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.IntroActivity;
import hs.app.ixmezo.MainActivity;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.setting.SettingActivity;

/** The three home-screen widgets, placed through Robolectric's AppWidgetManager, and their settings screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IxmeZoPrefs prefs = new IxmeZoPrefs(app);
    /**
     * The shadow lets tests create widgets and read back their inflated views.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    /** This month's income 50,000 and expense 20,000, a balance of 7,000; the slots show balance, expense, income. */
    private void figures() {
        // The balance is set on the repository directly, so 7,000 does not follow from the two
        // entries. Slot 0 fills the views named In, slot 1 Out and slot 2 Balance. That is why the
        // In view shows the balance.
        entry(0, "기타", "50000", Calendar.getInstance());
        entry(1, "기타", "20000", Calendar.getInstance());
        new MoneyRepository(app).setBalance("7000");
        prefs.setWidgetData0(12);
        prefs.setWidgetData1(1);
        prefs.setWidgetData2(0);
    }

    /** The views the home screen last received for that widget. */
    private RemoteViews sent(int id) {
        // The shadow keeps a private map from widget id to its info. The field names must match
        // the Robolectric in use, or getField fails.
        Map<Integer, Object> placed = ReflectionHelpers.getField(widgets, "widgetInfos");
        return ReflectionHelpers.getField(placed.get(id), "lastRemoteViews");
    }

    private static int color(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void theTwoByOneWidgetShowsTheChosenFiguresAndThePandasMessage() {
        figures();
        // createWidget returns the new id after the provider's update has run, and getViewFor
        // inflates the views it sent.
        View widget = widgets.getViewFor(widgets.createWidget(PocketWidget.class, R.layout.widget_2x1));

        assertEquals("￦7,000", text(widget, R.id.widgetInMoneyTextView));
        assertEquals("￦20,000", text(widget, R.id.widgetOutMoneyTextView));
        assertEquals("￦50,000", text(widget, R.id.widgetBalanceMoneyTextView));
        // The expense figure carries the out color.
        assertEquals(app.getColor(R.color.out), color(widget, R.id.widgetOutMoneyTextView));
        // 20,000 spent of 50,000 income is 40%: the third level's message.
        assertEquals(app.getString(R.string.panda3), text(widget, R.id.widgetPandaTextView));
    }

    @Test
    public void theTwoByTwoWidgetShowsEachSlotsTitleAndFigure() {
        figures();
        View widget = widgets.getViewFor(widgets.createWidget(PocketWidget2.class, R.layout.widget_2x2));

        // The 2x2 layout also shows each slot's title above its figure.
        assertEquals("잔액(현재 잔액)", text(widget, R.id.widget2InTitleTextView));
        assertEquals("￦7,000", text(widget, R.id.widget2InMoneyTextView));
        assertEquals("이달의 지출", text(widget, R.id.widget2OutTitleTextView));
        assertEquals("￦20,000", text(widget, R.id.widget2OutMoneyTextView));
        assertEquals("이달의 수입", text(widget, R.id.widget2BalanceTitleTextView));
        assertEquals("￦50,000", text(widget, R.id.widget2BalanceMoneyTextView));
    }

    @Test
    public void theThreeByTwoWidgetShowsTitlesFiguresAndThePanda() {
        figures();
        View widget = widgets.getViewFor(widgets.createWidget(PocketWidget3.class, R.layout.widget_3x2));

        assertEquals("잔액(현재 잔액)", text(widget, R.id.widget3InTitleTextView));
        assertEquals("￦7,000", text(widget, R.id.widget3InMoneyTextView));
        assertEquals("￦20,000", text(widget, R.id.widget3OutMoneyTextView));
        assertEquals("이달의 수입", text(widget, R.id.widget3BalanceTitleTextView));
        assertEquals("￦50,000", text(widget, R.id.widget3BalanceMoneyTextView));
        // The income figure in the third slot carries the in color.
        assertEquals(app.getColor(R.color.in), color(widget, R.id.widget3BalanceMoneyTextView));
        assertEquals(app.getString(R.string.panda3), text(widget, R.id.widget3PandaTextView));
    }

    @Test
    public void aSlotChosenInTheWidgetSettingsReachesTheWidget() {
        // A type 2 entry of 3,000 this month feeds the figure that the slot will be switched to.
        entry(2, "기타", "3000", Calendar.getInstance());
        // The widget is placed before the setting changes, so only the later update can show the
        // new choice.
        int id = widgets.createWidget(PocketWidget2.class, R.layout.widget_2x2);

        MainActivity main = mainScreen();
        main.findViewById(R.id.mainSettingView).performClick();
        SettingActivity setting = open(SettingActivity.class, shadowOf(main).getNextStartedActivity());
        setting.findViewById(R.id.settingWidgetView).performClick();
        Activity screen = open(WidgetSettingActivity.class, shadowOf(setting).getNextStartedActivity());

        screen.findViewById(R.id.widgetSettingDataTextView1).performClick();
        idle();
        AdapterView<?> list = ShadowDialog.getLatestDialog().findViewById(R.id.HsDialogListView);
        // Position 4 of the dialog's list is expected to be the savings-of-the-month choice, which
        // is checked from the setting text below.
        list.performItemClick(null, 4, 4);
        idle();
        assertEquals("이달의 저축", text(screen, R.id.widgetSettingDataTextView1));

        // The home screen's periodic update, handed to the widget's provider.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        // The slot changed through the setting's first data view is the one shown in the Out
        // views, now with the 3,000 entry.
        View widget = widgets.getViewFor(id);
        assertEquals("이달의 저축", text(widget, R.id.widget2OutTitleTextView));
        assertEquals("￦3,000", text(widget, R.id.widget2OutMoneyTextView));
    }

    @Test
    public void aTapRefreshesAndASecondQuickTapOpensTheApp() {
        // No figures are seeded; the test only concerns the taps on the refresh view.
        View widget = widgets.getViewFor(widgets.createWidget(PocketWidget3.class, R.layout.widget_3x2));

        widget.findViewById(R.id.widget3RenewalView).performClick();
        idle();
        assertEquals("위젯 갱신! 더블 클릭 하시면 용돈생각이 실행됩니다. ^^", ShadowToast.getTextOfLatestToast());
        // Clearing makes the second tap's intent the next started one.
        shadowOf(app).clearNextStartedActivities();

        // The second tap follows at once, which the widget treats as a double tap and answers by
        // opening the app's intro screen.
        widget.findViewById(R.id.widget3RenewalView).performClick();
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, open.getAction());
    }

    @Test
    public void twoWidgetsPlacedTogetherEachGetOneSetOfPictures() {
        // One widget is placed alone; the other two are placed together by the next call.
        int alone = widgets.createWidget(PocketWidget.class, R.layout.widget_2x1);
        // Both ids reach one provider in a single update, as the home screen sends them.
        int[] pair = widgets.createWidgets(PocketWidget.class, R.layout.widget_2x1, 2);

        // estimateMemoryUsage counts the bitmaps carried by the RemoteViews, so equal values mean
        // the second widget of the pair received the same pictures as one updated alone.
        assertEquals(sent(alone).estimateMemoryUsage(), sent(pair[1]).estimateMemoryUsage());
    }
}
