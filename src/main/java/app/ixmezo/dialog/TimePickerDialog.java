/*
 * Shows a translucent dialog for picking a time, with AM/PM toggle, up/down arrows for hour and
 * minute, and a numeric keypad that slides in when a field is tapped. fCalendar holds the chosen
 * time; refreshDisplay derives the label, the 12-hour hour text and the minute text from it.
 * fFocus picks which field the keypad edits, and fHourStr/fMinuteStr keep the last shown text so
 * restoreField can refill a field emptied by B. setInitialTime must run before onCreate, where
 * initTime reads it. Confirm passes HOUR_OF_DAY and MINUTE to the OnTimeSetListener and closes the
 * dialog.
 */
package app.ixmezo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;

import java.util.Calendar;

public class TimePickerDialog extends androidx.appcompat.app.AppCompatDialog implements View.OnClickListener{

    /**
     * The chosen time. Only HOUR_OF_DAY and MINUTE are reported; its date is whatever
     * Calendar.getInstance gave plus any hour carries.
     */
    private Calendar fCalendar;
    // Last shown hour/minute text, restored when a field is left empty
    private String fHourStr;
    private String fMinuteStr;

    private TextView fAMPMTextView;
    private View fHourUpView;
    private TextView fHourTextView;
    private View fHourDownView;
    private View fMinuteUpView;
    private TextView fMinuteTextView;
    private View fMinuteDownView;

    private TextView fCancelTextView;
    private TextView fCheckTextView;

    private View fKeypadView;
    private TextView fNumber1TextView;
    private TextView fNumber2TextView;
    private TextView fNumber3TextView;
    private TextView fNumber4TextView;
    private TextView fNumber5TextView;
    private TextView fNumber6TextView;
    private TextView fNumber7TextView;
    private TextView fNumber8TextView;
    private TextView fNumber9TextView;
    private TextView fNumber0TextView;

    private TextView fBTextView;
    private TextView fRTextView;

    /**
     * -1 marks "not given"; initTime replaces both values with the current time if either one is
     * still -1.
     */
    private int fInitialHour = -1;
    private int fInitialMinute = -1;

    // Field edited by the keypad: 0 = hour, 1 = minute, -1 = none
    private int fFocus = -1;

    public interface OnTimeSetListener {
        void onTimeSet(int aHour, int aMinute);
    }

    /**
     * Must be set before the confirm button is tapped, since its handler calls it directly.
     */
    private OnTimeSetListener onTimeSetListener;

    public TimePickerDialog(Context aContext) {
        super(aContext, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * hour is a 24-hour HOUR_OF_DAY value. It is read by initTime during onCreate, so it must be
     * called before the dialog is first shown.
     */
    public void setInitialTime( int hour,  int minute) {
        fInitialHour = hour;
        fInitialMinute = minute;
    }

    public void setOnTimeSetListener(OnTimeSetListener aOnTimeSetListener) {
        this.onTimeSetListener = aOnTimeSetListener;
    }

    @Override
    public void onBackPressed() {

        // With the keypad open, back hides it and refills an emptied field instead of closing the
        // dialog.
        if (fKeypadView.getVisibility() == View.VISIBLE) {

            setKeypadVisible(1);

            restoreField();

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View aView) {

        // Digit keys append through appendDigit, B removes the last digit, and R refills an
        // emptied field and then hides the keypad.
        if (aView.getId() == R.id.dialogTimeTextView1) {
            appendDigit(1);
        } else if (aView.getId() == R.id.dialogTimeTextView2) {
            appendDigit(2);
        } else if (aView.getId() == R.id.dialogTimeTextView3) {
            appendDigit(3);
        } else if (aView.getId() == R.id.dialogTimeTextView4) {
            appendDigit(4);
        } else if (aView.getId() == R.id.dialogTimeTextView5) {
            appendDigit(5);
        } else if (aView.getId() == R.id.dialogTimeTextView6) {
            appendDigit(6);
        } else if (aView.getId() == R.id.dialogTimeTextView7) {
            appendDigit(7);
        } else if (aView.getId() == R.id.dialogTimeTextView8) {
            appendDigit(8);
        } else if (aView.getId() == R.id.dialogTimeTextView9) {
            appendDigit(9);
        } else if (aView.getId() == R.id.dialogTimeTextViewB) {
            deleteDigit();
        } else if (aView.getId() == R.id.dialogTimeTextView0) {
            appendDigit(0);
        } else if (aView.getId() == R.id.dialogTimeTextViewR) {
            restoreField();

            setKeypadVisible(1);
        }
    }

    private void setClickListeners() {

        fAMPMTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // Adding twelve hours flips the half of the day: 9 becomes 21, and 21 becomes 9 of
                // the next day, which is harmless since the date is not reported.
                fCalendar.add(Calendar.HOUR_OF_DAY, 12);

                refreshDisplay();
            }
        });

        fHourUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // add carries into the day, so 23 plus one gives 0 and the label flips to AM
                // through refreshDisplay.
                fCalendar.add(Calendar.HOUR_OF_DAY, 1);

                refreshDisplay();
            }
        });

        fHourDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                fCalendar.add(Calendar.HOUR_OF_DAY, -1);

                refreshDisplay();
            }
        });

        fMinuteUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // roll wraps within the hour, so 59 plus one gives 0 without changing the hour.
                fCalendar.roll(Calendar.MINUTE, 1);

                refreshDisplay();
            }
        });

        fMinuteDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                fCalendar.roll(Calendar.MINUTE, -1);

                refreshDisplay();
            }
        });

        fCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                dismiss();
            }
        });

        fCheckTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // Reports the 24-hour hour and the minute straight from fCalendar, not from the
                // field texts.
                onTimeSetListener.onTimeSet(fCalendar.get(Calendar.HOUR_OF_DAY), fCalendar.get(Calendar.MINUTE));

                dismiss();
            }
        });

        fHourTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // With the keypad hidden, a tap opens it focused on the hour. A tap while the hour
                // already has focus closes the keypad. A tap while the minute has focus moves
                // focus to the hour. Either way a field emptied by B gets its last value back.
                restoreField();
                if (fKeypadView.getVisibility() == View.GONE) {
                    setKeypadVisible(0);
                } else if (fKeypadView.getVisibility() != View.VISIBLE || fFocus != 1) {
                    setKeypadVisible(1);

                    fFocus = -1;

                    fMinuteTextView.setBackgroundResource(R.drawable.selector_tawon_white);
                    fHourTextView.setBackgroundResource(R.drawable.selector_tawon_white);
                    return;
                }

                fFocus = 0;

                fMinuteTextView.setBackgroundResource(R.drawable.selector_tawon_white);
                fHourTextView.setBackgroundResource(R.drawable.selector_tawon_app);
            }
        });

        fMinuteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                restoreField();
                // Mirrors the hour handler with the fields swapped: hidden keypad opens focused on
                // the minute, a tap while the minute has focus closes it, and a tap while the hour
                // has focus moves focus here.
                if (fKeypadView.getVisibility() == View.GONE) {
                    setKeypadVisible(0);
                } else if (fKeypadView.getVisibility() != View.VISIBLE || fFocus != 0) {
                    setKeypadVisible(1);

                    fFocus = -1;

                    fHourTextView.setBackgroundResource(R.drawable.selector_tawon_white);
                    fMinuteTextView.setBackgroundResource(R.drawable.selector_tawon_white);
                    return;
                }

                fFocus = 1;

                fHourTextView.setBackgroundResource(R.drawable.selector_tawon_white);
                fMinuteTextView.setBackgroundResource(R.drawable.selector_tawon_app);
            }
        });
    }

    // 0 shows the keypad, any other value hides it
    private void setKeypadVisible(int aVisible) {

        // The animation is started before the visibility change, so the keypad slides in as it
        // appears.
        if (aVisible == 0) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.in_up);
            fKeypadView.startAnimation(animation);

            fKeypadView.setVisibility(View.VISIBLE);

        } else {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.in_down);
            fKeypadView.startAnimation(animation);

            fKeypadView.setVisibility(View.GONE);

            // Hiding resets both field backgrounds, clearing the focus highlight set by the tap
            // handlers.
            fHourTextView.setBackgroundResource(R.drawable.selector_nemo);
            fMinuteTextView.setBackgroundResource(R.drawable.selector_nemo);
        }
    }

    private void updateAmPm() {

        // appendDigit and deleteDigit compare the label text to "오후", so these strings must stay
        // identical to the ones checked there.
        if (fCalendar.get(Calendar.AM_PM) == Calendar.AM) {
            fAMPMTextView.setText("오전");
        } else {
            fAMPMTextView.setText("오후");
        }
    }

    private void appendDigit(int aNumber) {

        // With no field focused, key presses are ignored.
        if (fFocus == -1) {
            return;
        }

        if (fFocus == 0) {
            // The candidate is the current text with the new digit appended, e.g. "1" and 2 give
            // "12".
            String hourStr = fHourTextView.getText().toString()+aNumber;
            try {

                if (Integer.parseInt(hourStr) < 13) {
                    fHourTextView.setText(hourStr);

                    // The typed hour is 12-hour, 12 counting as 0. Under the PM label 12 is added,
                    // e.g. 3 becomes HOUR_OF_DAY 15 and 12 noon, while 12 under AM is midnight, so
                    // the label must be current, which refreshDisplay keeps it.
                    if (fAMPMTextView.getText().equals("오후")) {
                        fCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hourStr) % 12 + 12);
                    } else {
                        fCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(hourStr) % 12);
                    }

                } else {

                    // An overflowing candidate restarts the field with just the new digit: "1"
                    // then 5 gives "15", so the field shows "5" and the hour becomes 5, or 17
                    // under PM. A 0 that would overflow is dropped: "5" then 0 leaves "5".
                    if (aNumber != 0) {
                        fHourTextView.setText("" + (aNumber));

                        if (fAMPMTextView.getText().equals("오후")) {
                            fCalendar.set(Calendar.HOUR_OF_DAY,aNumber + 12);
                        } else {
                            fCalendar.set(Calendar.HOUR_OF_DAY,aNumber);
                        }
                    }
                }

                // Rewrites the text from fCalendar: "0" typed under PM gives HOUR_OF_DAY 12 and
                // shows "12", while "12" typed under AM gives 0 and shows "0".
                updateHourText();

            } catch (NumberFormatException e) {
                // A parse failure leaves the field empty, and restoreField can later put back the
                // last shown text.
                e.printStackTrace();

                fHourTextView.setText("");
            }
        } else if (fFocus == 1) {
            // Same scheme as the hour, with a limit of 59: "5" then 3 gives "53", and "53" then 7
            // gives "537", which restarts the field as "7".
            String minuteStr = fMinuteTextView.getText().toString()+aNumber;
            try {

                if (Integer.parseInt(minuteStr) < 60) {
                    fMinuteTextView.setText(minuteStr);

                    fCalendar.set(Calendar.MINUTE, Integer.parseInt(minuteStr));
                } else {
                    fMinuteTextView.setText("" + (aNumber));

                    fCalendar.set(Calendar.MINUTE, aNumber);
                }

                // Normalizes the text from fCalendar: "0" then 5 gives "05", which parses to 5 and
                // is shown as "5".
                updateMinuteText();

            } catch (NumberFormatException e) {
                e.printStackTrace();

                fMinuteTextView.setText("");
            }
        }
    }

    private void deleteDigit() {

        if (fFocus == -1) {
            return;
        }else if (fFocus == 0) {
            String hourStr = fHourTextView.getText().toString();

            // Drops the last digit and stores the rest: "12" becomes "1", setting HOUR_OF_DAY to
            // 1, or 13 under PM. This path adds 12 without the % 12 used in appendDigit.
            if (hourStr.length() > 1) {
                fHourStr = hourStr;
                String trimmedStr = hourStr.substring(0, hourStr.length() - 1);
                fHourTextView.setText(trimmedStr);

                if (fAMPMTextView.getText().equals("오후")) {
                    fCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(trimmedStr) + 12);
                } else {
                    fCalendar.set(Calendar.HOUR_OF_DAY,Integer.parseInt(trimmedStr));
                }

                updateHourText();
            } else {
                // Clearing the only digit changes just the text; fCalendar keeps its hour, and
                // fHourStr still holds the earlier text for restoreField.
                fHourTextView.setText("");
            }
        }else if (fFocus == 1) {
            String minuteStr = fMinuteTextView.getText().toString();

            if (minuteStr.length() > 1) {
                fMinuteStr = minuteStr;
                String trimmedStr = minuteStr.substring(0, minuteStr.length() - 1);
                fMinuteTextView.setText(trimmedStr);

                // "45" becomes "4", and the minute becomes 4.
                fCalendar.set(Calendar.MINUTE, Integer.parseInt(trimmedStr));

                updateMinuteText();
            } else {
                fMinuteTextView.setText("");
            }
        }
    }

    private void updateHourText() {

        // Converts 24-hour to 12-hour text: 15 shows as 3, 12 stays 12, and 0 stays 0; the AM/PM
        // label carries the rest.
        int hour = fCalendar.get(Calendar.HOUR_OF_DAY);

        if (hour > 12) {
            hour -= 12;
        }

        fHourTextView.setText("" + (hour));
        // Remembered so restoreField can refill the field after it is emptied.
        fHourStr = fHourTextView.getText().toString();
    }

    private void updateMinuteText() {
        // Not zero-padded: minute 5 shows as "5".
        fMinuteTextView.setText(""+fCalendar.get(Calendar.MINUTE));
        fMinuteStr = fMinuteTextView.getText().toString();
    }

    /**
     * Only an empty focused field is refilled. Since emptying never changes fCalendar, the
     * restored text matches the stored time again. It acts on the current fFocus, so callers run
     * it before changing focus.
     */
    private void restoreField() {
        if (fFocus == -1) {
            return;
        }else if (fFocus == 0) {

            if (fHourTextView.getText().toString().equals("")) {
                fHourTextView.setText(fHourStr);
            }
        }else if (fFocus == 1) {

            if (fMinuteTextView.getText().toString().equals("")) {
                fMinuteTextView.setText(fMinuteStr);
            }
        }
    }

    private void refreshDisplay() {
        // The label is refreshed along with both fields, since the hour logic in appendDigit reads
        // the label text to choose AM or PM.
        updateAmPm();
        updateHourText();
        updateMinuteText();
    }

    private void applyTextSizes() {

        // The views are looked up again by id only to apply the shared button background to the
        // AM/PM button and each keypad key.
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeAmPmTextView));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView1));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView2));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView3));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView4));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView5));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView6));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView7));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView8));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView9));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextViewB));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextView0));
        AppUtils.applyTawonButtonBackground(getContext(),  findViewById(R.id.dialogTimeTextViewR));

        // Text sizes come from AppUtils levels: 6 for the time fields, 1 for cancel and confirm,
        // and 7 for the keypad keys.
        fAMPMTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        fHourTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        fMinuteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));

        fCancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
        fCheckTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));

        fNumber1TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber2TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber3TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber4TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber5TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber6TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber7TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber8TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber9TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fNumber0TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fBTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
        fRTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 7));
    }

    private void initTime() {

        // Starts from the current date and time; only the hour and minute are overwritten below.
        fCalendar = Calendar.getInstance();

        // One sentinel is enough to discard both: setInitialTime(-1, 30) gives the current hour
        // and minute, not minute 30.
        if (fInitialHour == -1 || fInitialMinute == -1) {
            fInitialHour = fCalendar.get(Calendar.HOUR_OF_DAY);
            fInitialMinute = fCalendar.get(Calendar.MINUTE);
        }

        // Example: initial 14 and 5 show the PM label, hour "2" and minute "5".
        fCalendar.set(Calendar.HOUR_OF_DAY,fInitialHour);
        fCalendar.set(Calendar.MINUTE,fInitialMinute);

        refreshDisplay();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_time);

        fAMPMTextView = (TextView) findViewById(R.id.dialogTimeAmPmTextView);
        fHourUpView = findViewById(R.id.dialogTimeHourUpView);
        fHourTextView = (TextView) findViewById(R.id.dialogTimeHourTextView);
        fHourDownView = findViewById(R.id.dialogTimeHourDownView);
        fMinuteUpView = findViewById(R.id.dialogTimeMinuteUpView);
        fMinuteTextView = (TextView) findViewById(R.id.dialogTimeMinuteTextView);
        fMinuteDownView = findViewById(R.id.dialogTimeMinuteDownView);

        fCancelTextView = (TextView) findViewById(R.id.dialogTimeCancelTextView);
        fCheckTextView = (TextView) findViewById(R.id.dialogTimeCheckTextView);

        fKeypadView = findViewById(R.id.dialogTimeKebodeView);
        // The keypad starts GONE, which the field tap handlers treat as closed.
        fKeypadView.setVisibility(View.GONE);

        fNumber1TextView = (TextView) findViewById(R.id.dialogTimeTextView1);
        fNumber2TextView = (TextView) findViewById(R.id.dialogTimeTextView2);
        fNumber3TextView = (TextView) findViewById(R.id.dialogTimeTextView3);
        fNumber4TextView = (TextView) findViewById(R.id.dialogTimeTextView4);
        fNumber5TextView = (TextView) findViewById(R.id.dialogTimeTextView5);
        fNumber6TextView = (TextView) findViewById(R.id.dialogTimeTextView6);
        fNumber7TextView = (TextView) findViewById(R.id.dialogTimeTextView7);
        fNumber8TextView = (TextView) findViewById(R.id.dialogTimeTextView8);
        fNumber9TextView = (TextView) findViewById(R.id.dialogTimeTextView9);
        fBTextView = (TextView) findViewById(R.id.dialogTimeTextViewB);
        fNumber0TextView = (TextView) findViewById(R.id.dialogTimeTextView0);
        fRTextView = (TextView) findViewById(R.id.dialogTimeTextViewR);

        // All keypad keys share the dialog's own onClick, which dispatches on the view id.
        fNumber1TextView.setOnClickListener(this);
        fNumber2TextView.setOnClickListener(this);
        fNumber3TextView.setOnClickListener(this);
        fNumber4TextView.setOnClickListener(this);
        fNumber5TextView.setOnClickListener(this);
        fNumber6TextView.setOnClickListener(this);
        fNumber7TextView.setOnClickListener(this);
        fNumber8TextView.setOnClickListener(this);
        fNumber9TextView.setOnClickListener(this);
        fBTextView.setOnClickListener(this);
        fNumber0TextView.setOnClickListener(this);
        fRTextView.setOnClickListener(this);

        setClickListeners();

        // initTime writes to the views found above, so it must follow the lookups. The text sizes
        // are applied last.
        initTime();

        applyTextSizes();
    }
}
