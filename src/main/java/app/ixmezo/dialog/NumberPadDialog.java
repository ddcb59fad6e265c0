/*
 * Shows a calculator-style keypad in a dialog that edits one number and hands it back through
 * ResultListener when the check key is pressed. Digit keys append to currentInput, which is parsed
 * as a BigDecimal, formatted onto the display, and then read back from the display so the two stay
 * in step. Operator keys fold the pending operation into the display, move that result into
 * previousInput and reset currentInput, so chains evaluate strictly left to right with no
 * precedence. onCreate must bind the views before it wires listeners, initializes and styles,
 * since those steps use the view fields.
 */
package app.ixmezo.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import hs.app.ixmezo.R;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.math.BigDecimal;

/**
 * One instance holds one calculation. Its state lives in currentInput, previousInput and
 * pendingOperator and changes only through onClick and the helpers it calls.
 */
public class NumberPadDialog extends AppCompatDialog implements View.OnClickListener {
    private TextView display, button1, button2, button3, button4, button5, button6, button7,
            button8, button9, buttonC, button0, buttonB, buttonComma, button00,
            buttonPlus, buttonMinus, buttonMultiply, buttonDivide, buttonResult, buttonCancel, buttonCheck;

    /**
     * Both operands are held as unformatted strings. previousInput is "0" whenever pendingOperator
     * is -1, because every place that clears the operator also resets previousInput.
     */
    private String currentInput, previousInput;
    private int pendingOperator; // 0:+, 1:-, 2:x, 3:/, -1: none
    /**
     * Read for the money symbol when the minus key starts a negative number.
     */
    private IxmeZoPrefs currency;
    /**
     * Called only from the check key, with the display text stripped of formatting.
     */
    private ResultListener listener;

    public interface ResultListener {
        void onResult(String value);
    }

    /**
     * initialValue is not shown until onCreate runs initialize, which sends it through appendInput
     * to normalize it.
     */
    public NumberPadDialog(Context context, ResultListener listener, String initialValue) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;
        this.currentInput = initialValue;
    }

    /**
     * applyPendingOperation runs both operands through this before parsing them. Example: "1.5"
     * splits into two parts and is returned unchanged.
     */
    private String stripGroupingDots(String s) {
        // Drops the dots when no digits follow any of them (e.g. a trailing "5.").
        if (s.split("\\.").length < 2) {
            return s.replace(".", "");
        }
        return s;
    }

    /**
     * Gives every keypad key except cancel and check the shared background. It then sets text
     * sizes: level 2 for the display, 6 for the keys and 1 for check and cancel. The view fields
     * must already be bound.
     */
    private void applyButtonStyles() {
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber1TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber2TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber3TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber4TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber5TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber6TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber7TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber8TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber9TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber0TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumberBTextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumberCTextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumberCommaTextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumberResultTextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumber00TextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumberPlusTextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumberMinuseTextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumberMultiTextView));
        AppUtils.applyTawonButtonBackground(getContext(), findViewById(R.id.dialogNumberDivisoinTextView));

        display.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
        button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button7.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button8.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button9.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button0.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonB.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonC.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonComma.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        button00.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonPlus.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonMinus.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonMultiply.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonDivide.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 6));
        buttonCheck.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
        buttonCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 1));
    }

    /**
     * Appends digit to currentInput and re-renders it, while an empty digit only re-renders.
     * Parsing through BigDecimal drops leading zeros: "0" plus "5" gives "05", shown as 5, and "0"
     * plus "00" stays 0.
     */
    private void appendInput(String digit) {
        String newInput = currentInput + digit;
        // A lone minus sign is not a number, so it falls back to 0. Backspace produces one when it
        // turns "-5" into "-".
        if(newInput.equals("-")) newInput = "0";
        // The stripped text must be a valid BigDecimal, or the constructor throws
        // NumberFormatException.
        BigDecimal newInputDecimal = new BigDecimal(AppUtils.stripFormatting(getContext(), newInput));
        display.setText(AppUtils.formatCurrencyMinDigits(getContext(), newInputDecimal.toString()));
        // currentInput is read back from the display so it always matches what is shown.
        currentInput = AppUtils.stripFormatting(getContext(), display.getText().toString());
    }

    /**
     * Adds at most one decimal point. The display is edited directly instead of going through
     * appendInput, and the next digit then reparses the whole value.
     */
    private void appendDecimalPoint() {
        if (currentInput.indexOf(".") > -1) return;
        IxmeZoPrefs prefs = new IxmeZoPrefs(getContext());
        // The money symbol is removed and put back in front so the point lands after the digits.
        String str = display.getText().toString().replace(prefs.getMoneySymbol(), "") + ".";
        currentInput += ".";
        display.setText(prefs.getMoneySymbol() + str);
    }

    /**
     * Renders the initial value and starts with no pending operation.
     */
    private void initialize() {
        currency = new IxmeZoPrefs(getContext());
        // An empty append only formats currentInput and copies the normalized form back, so
        // display must already be bound.
        appendInput("");

        previousInput = "0";
        pendingOperator = -1;
    }

    private void bindViews() {
        display = findViewById(R.id.dialogNumberTextView);

        button1 = findViewById(R.id.dialogNumber1TextView);
        button2 = findViewById(R.id.dialogNumber2TextView);
        button3 = findViewById(R.id.dialogNumber3TextView);
        button4 = findViewById(R.id.dialogNumber4TextView);
        button5 = findViewById(R.id.dialogNumber5TextView);
        button6 = findViewById(R.id.dialogNumber6TextView);
        button7 = findViewById(R.id.dialogNumber7TextView);
        button8 = findViewById(R.id.dialogNumber8TextView);
        button9 = findViewById(R.id.dialogNumber9TextView);
        button0 = findViewById(R.id.dialogNumber0TextView);

        buttonC = findViewById(R.id.dialogNumberCTextView);
        buttonB = findViewById(R.id.dialogNumberBTextView);
        buttonComma = findViewById(R.id.dialogNumberCommaTextView);
        button00 = findViewById(R.id.dialogNumber00TextView);

        buttonPlus = findViewById(R.id.dialogNumberPlusTextView);
        buttonMinus = findViewById(R.id.dialogNumberMinuseTextView);
        buttonMultiply = findViewById(R.id.dialogNumberMultiTextView);
        buttonDivide = findViewById(R.id.dialogNumberDivisoinTextView);
        buttonResult = findViewById(R.id.dialogNumberResultTextView);
        buttonCancel = findViewById(R.id.dialogNumberCancelTextView);
        buttonCheck = findViewById(R.id.dialogNumberCheckTextView);
    }

    private void setClickListeners() {
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);

        buttonC.setOnClickListener(this);
        buttonB.setOnClickListener(this);
        buttonComma.setOnClickListener(this);
        button00.setOnClickListener(this);

        buttonPlus.setOnClickListener(this);
        buttonMinus.setOnClickListener(this);
        buttonMultiply.setOnClickListener(this);
        buttonDivide.setOnClickListener(this);
        buttonResult.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        buttonCheck.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after setContentView. bindViews must come first because the three calls
        // after it read the fields it fills.
        setContentView(R.layout.dialog_number);

        bindViews();
        setClickListeners();
        initialize();
        applyButtonStyles();
    }

    /**
     * Folds pendingOperator into the display and currentInput. Example for 5 + 3 then ×:
     * previousInput is "5", currentInput is "3" and the operator is 0, so 8 is shown and becomes
     * currentInput, which onClick then moves into previousInput.
     */
    private void applyPendingOperation() {
        BigDecimal prev = new BigDecimal(stripGroupingDots(AppUtils.stripFormatting(getContext(), previousInput)));
        BigDecimal curr = new BigDecimal(stripGroupingDots(AppUtils.stripFormatting(getContext(), currentInput)));
        // With no pending operator (a chain's first operand), the current input is shown
        // unchanged as the result. A zero previous operand with an operator is computed below.
        if (prev.compareTo(new BigDecimal("0")) == 0 && pendingOperator == -1) {
            curr = new BigDecimal(AppUtils.stripFormatting(getContext(), currentInput));
            display.setText(AppUtils.formatCurrencyMinDigits(getContext(), curr.toString()));
        } else {
            BigDecimal result = prev;
            switch (pendingOperator) {
                case 0: result = prev.add(curr); break;
                case 1: result = prev.subtract(curr); break;
                case 2: result = prev.multiply(curr); break;
                // Division keeps three decimal places and truncates toward zero: 10 / 3 gives
                // 3.333 and -10 / 3 gives -3.333. A zero divisor or dividend yields 0 instead of
                // throwing.
                case 3: result = (curr.compareTo(new BigDecimal("0")) == 0) || (prev.compareTo(new BigDecimal("0")) == 0) ? new BigDecimal("0") : prev.divide(curr, 3, BigDecimal.ROUND_DOWN); break;
            }
            curr = new BigDecimal(AppUtils.stripFormatting(getContext(), result.toString()));
            display.setText(AppUtils.formatCurrencyMinDigits(getContext(), curr.toString()));
        }
        // The operator handlers copy this value into previousInput right after.
        currentInput = AppUtils.stripFormatting(getContext(), display.getText().toString());
    }

    /**
     * Only the views registered in setClickListeners reach here, and each is matched by its id.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.dialogNumber1TextView) {
            appendInput("1");
        } else if (view.getId() == R.id.dialogNumber2TextView) {
            appendInput("2");
        } else if (view.getId() == R.id.dialogNumber3TextView) {
            appendInput("3");
        } else if (view.getId() == R.id.dialogNumber4TextView) {
            appendInput("4");
        } else if (view.getId() == R.id.dialogNumber5TextView) {
            appendInput("5");
        } else if (view.getId() == R.id.dialogNumber6TextView) {
            appendInput("6");
        } else if (view.getId() == R.id.dialogNumber7TextView) {
            appendInput("7");
        } else if (view.getId() == R.id.dialogNumber8TextView) {
            appendInput("8");
        } else if (view.getId() == R.id.dialogNumber9TextView) {
            appendInput("9");
        } else if (view.getId() == R.id.dialogNumber0TextView) {
            appendInput("0");
        } else if (view.getId() == R.id.dialogNumberCTextView) {
            // Clear button C
            currentInput = "0";
            previousInput = "0";
            pendingOperator = -1;
            // Re-renders the cleared value so the display shows 0.
            appendInput("");
        } else if (view.getId() == R.id.dialogNumberBTextView) {
            // Backspace removes one character, so "123" becomes "12". With one character or fewer
            // it clears everything, like C.
            if (currentInput.length() >= 2) {
                currentInput = currentInput.substring(0, currentInput.length() - 1);
            } else {
                currentInput = "0";
                previousInput = "0";
                pendingOperator = -1;
            }
            appendInput("");
        } else if (view.getId() == R.id.dialogNumberCancelTextView) {
            dismiss();
        } else if (view.getId() == R.id.dialogNumberCheckTextView) {
            // Returns whatever the display shows. A pending operator is not applied first, so the
            // user presses = beforehand to include it.
            listener.onResult(AppUtils.stripFormatting(getContext(),display.getText().toString()));
            dismiss();
        } else if (view.getId() == R.id.dialogNumberCommaTextView) {
            appendDecimalPoint();
        } else if (view.getId() == R.id.dialogNumber00TextView) {
            appendInput("00");
        } else if (view.getId() == R.id.dialogNumberPlusTextView) {
            // Each operator key first applies the previous operator, so 2 + 3 × 4 = gives 20, not
            // 14.
            applyPendingOperation();
            previousInput = currentInput;
            currentInput = "0";
            pendingOperator = 0;
        } else if (view.getId() == R.id.dialogNumberMinuseTextView) {
            // With no operand yet, at the start or after C, minus begins a negative number instead
            // of subtracting. currentInput "-0" becomes -5 when 5 is typed, since "-05" parses as
            // -5.
            if(previousInput.equals("0") && currentInput.equals("0")){
                String n = currency.getMoneySymbol() + "-" + AppUtils.stripFormatting(getContext(),display.getText().toString());

                display.setText(n);
                currentInput = "-0";
            }else{
                applyPendingOperation();
                previousInput = currentInput;
                currentInput = "0";
                pendingOperator = 1;
            }
        } else if (view.getId() == R.id.dialogNumberMultiTextView) {
            applyPendingOperation();
            previousInput = currentInput;
            currentInput = "0";
            pendingOperator = 2;

        } else if (view.getId() == R.id.dialogNumberDivisoinTextView) {
            applyPendingOperation();
            previousInput = currentInput;
            currentInput = "0";
            pendingOperator = 3;
        } else if (view.getId() == R.id.dialogNumberResultTextView) {
            // = shows the result and clears the chain. The result stays in currentInput, so later
            // digits append to it and a later operator uses it as its first operand.
            applyPendingOperation();
            previousInput = "0";
            pendingOperator = -1;
        }
    }
}
