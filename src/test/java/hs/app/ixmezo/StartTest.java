/*
 * Robolectric tests that launch the entry activity and follow the intents it starts. They cover
 * the first run without a PIN, the PIN gate with a right and a wrong entry, setting a new PIN, the
 * lock shown when the main screen returns after the user leaves, and the main screen's help. Each
 * step reads the started intent's target class and extras, then opens the next screen from that
 * intent through the Screens helpers. The password stored in IxmeZoPrefs before start() decides
 * whether the entry activity routes to the main screen or to the gate.
 */
package hs.app.ixmezo;

import static hs.app.ixmezo.Screens.PIN_KEYS;
import static hs.app.ixmezo.Screens.idle;
import static hs.app.ixmezo.Screens.intro;
import static hs.app.ixmezo.Screens.message;
import static hs.app.ixmezo.Screens.open;
import static hs.app.ixmezo.Screens.press;
import static hs.app.ixmezo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ixmezo.util.IxmeZoPrefs;
import hs.app.ixmezo.setting.PasswordActivity;
import hs.app.ixmezo.tip.TipActivity;

/** The start, the PIN lock, the base screen's lock on return and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The prefs wrap the same application context the activities run in, so a password set through
     * them before start() changes the route the test then asserts.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final IxmeZoPrefs prefs = new IxmeZoPrefs(app);

    /** Launches IntroActivity as the launcher does and returns what it started. */
    private static Intent start() {
        // The entry activity has to finish itself after handing off, or the assert fails the test.
        IntroActivity intro = intro();
        assertTrue(intro.isFinishing());
        // getNextStartedActivity removes the intent from the shadow's queue, so start() hands each
        // started intent to its caller once.
        return shadowOf(intro).getNextStartedActivity();
    }

    /**
     * Each character picks its key as PIN_KEYS[c - '0'], so "1234" presses PIN_KEYS[1] through
     * PIN_KEYS[4]; the string must hold digits only, and idle() runs once, after the last key.
     */
    private static void type(Activity pinScreen, String pin) {
        for (char c : pin.toCharArray())
            pinScreen.findViewById(PIN_KEYS[c - '0']).performClick();
        idle();
    }

    /**
     * Gives the class name of the activity this one started, or null when nothing was started,
     * which is how the wrong-PIN and lock tests show that the gate did not move on.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void startWithoutPinSetsUpTheFirstRunAndOpensTheMainScreen() {
        Intent next = start();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Without a stored password the first start sets the first-run flag to 1 and leaves at
        // least one alarm scheduled.
        assertEquals(1, prefs.getFirstFlag());
        assertFalse(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        MainActivity main = open(MainActivity.class, next);
        assertEquals("용돈(월)", text(main, R.id.mainIxmeZoTitleTextView));
    }

    @Test
    public void startWithPinOpensTheGateAndTheRightPinOpensTheMainScreen() {
        prefs.setPassword("1234");
        Intent next = start();

        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        // The flag defaults to 0 here, and the test only requires it to differ from 0, which opens
        // the new-PIN mode, and from 2, which the lock-on-return path sends.
        int flag = next.getIntExtra("PASSWORD_FLAG", 0);
        assertTrue(flag != 0 && flag != 2);
        PasswordActivity gate = open(PasswordActivity.class, next);
        type(gate, "1234");
        assertEquals(MainActivity.class.getName(), started(gate));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void aWrongPinShowsItsDialogAndTheGateStaysShut() {
        prefs.setPassword("1234");
        PasswordActivity gate = open(PasswordActivity.class, start());
        type(gate, "9999");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(message(dialog).startsWith("비밀번호가 틀렸습니다."));
        // A wrong PIN starts nothing and leaves the gate open, so the dialog is the only outcome.
        assertNull(started(gate));
        assertFalse(gate.isFinishing());
        // Closing the dialog clears the wrong digits, so the next four are a fresh entry.
        press(R.id.HsDialogButton2);
        type(gate, "1234");
        assertEquals(MainActivity.class.getName(), started(gate));
    }

    @Test
    public void aNewPinIsTakenTwiceAndThenGuardsTheStart() {
        // Flag 0 opens the screen to set a PIN: the first four digits ask for a repeat, and the
        // second entry followed by dialog button 3 stores the PIN and closes the screen.
        PasswordActivity setter = open(PasswordActivity.class,
                new Intent(app, PasswordActivity.class).putExtra("PASSWORD_FLAG", 0));
        type(setter, "4321");
        assertEquals("비밀번호를 한번 더 입력해주세요.", text(setter, R.id.passwordMessageTextView));
        type(setter, "4321");
        press(R.id.HsDialogButton3);

        assertEquals("4321", prefs.getPassword());
        assertTrue(setter.isFinishing());
        // Once a PIN is stored, the next launch goes to the gate instead of the main screen.
        assertEquals(PasswordActivity.class.getName(), start().getComponent().getClassName());
    }

    @Test
    public void theBaseScreenShowsTheHouseBannerAndLocksAfterTheUserLeaves() {
        // setup() takes the activity through create, start and resume, so the banner and layout
        // checks see a drawn screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, start()).setup();
        MainActivity main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.houseAdview).getVisibility());
        assertTrue(main.findViewById(R.id.mainTopView).getParent().getParent() == main.findViewById(R.id.bodyLayout));

        // The password is stored only after the main screen is up, so the lock that follows comes
        // from the return cycle and not from the launch.
        prefs.setPassword("1234");
        // userLeaving before pause marks a departure by the user; the restart and resume that
        // follow bring the screen back and start the gate.
        controller.userLeaving().pause().stop().restart().start().resume();
        Intent lock = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), lock.getComponent().getClassName());
        // Flag 2 marks the lock-on-return gate, which after a right PIN finishes without starting
        // anything, leaving the main screen below it.
        assertEquals(2, lock.getIntExtra("PASSWORD_FLAG", 0));
        PasswordActivity gate = open(PasswordActivity.class, lock);
        type(gate, "1234");
        assertTrue(gate.isFinishing());
        assertNull(started(gate));
    }

    @Test
    public void theMainScreensHelpShowsItsTitleAndText() {
        MainActivity main = open(MainActivity.class, start());
        main.findViewById(R.id.mainTipView).performClick();

        TipActivity tip = open(TipActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("메인 도움말", text(tip, R.id.tipTitleTextView));
        String body = text(tip, R.id.tipTextView);
        assertTrue(body.startsWith("맨 위에서 용돈, 잔액, 저축을 봅니다."));
        // The help body must not show a literal "<br>" tag to the reader.
        assertFalse(body.contains("<br>"));
    }
}
