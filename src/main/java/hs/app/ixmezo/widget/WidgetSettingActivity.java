/*
 * Lets the user set the home-screen widget's color, transparency and three displayed figures, and
 * keeps the screen showing the stored choices. onCreate finds the views, attaches a click handler
 * to each setting, builds the two option lists, then fills every view from IxmeZoPrefs and applies
 * text sizes and colors. Each picker opens a dialog, turns the tapped label into an integer code,
 * saves it, shows a toast and redraws its view by reading the code back. Each label-to-code table
 * is written once in a handler and again in an update method, so the two copies must agree.
 * ItemAdapter draws the rows of those dialogs.
 */
package hs.app.ixmezo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.dialog.ColorDialog;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for choosing the home-screen widget's color, transparency and the three values it shows,
 * all read from and written to IxmeZoPrefs.
 */
public class WidgetSettingActivity extends MainActivity2{
    /**
     * Tapping this view calls finish() and sets no result itself, so the caller gets whatever an
     * earlier color change or reset set, or the Activity default of RESULT_CANCELED if neither
     * ran.
     */
    private View backView;

    private TextView titleView;
    private TextView tipView;
    private View colorView;
    private TextView colorTextView;
    private TextView transparencyTextView;
    private TextView firstDataTextView;
    private TextView secondDataTextView;
    private TextView thirdDataTextView;
    private TextView resetTextView;

    /**
     * The six label views only have their text size set in applyStyle; nothing here changes their
     * text or listens for clicks.
     */
    private TextView labelTextView1;
    private TextView labelTextView2;
    private TextView labelTextView3;
    private TextView labelTextView4;
    private TextView labelTextView5;
    private TextView labelTextView6;

    /**
     * The handlers installed in onCreate read this field only when they run. The field is assigned
     * after they are installed, and that is enough because clicks are handled only after onCreate
     * returns.
     */
    private IxmeZoPrefs settings;
    /**
     * The list order matches the stored codes 0 to 5. The handler still matches on the label
     * string, not on the row position.
     */
    private ArrayList<String> transparencyOptions;
    /**
     * The row order here is not the code order. The two balance rows come first but store 12 and
     * 13, and the month rows that follow store 0 to 3. A row's index in this list must never be
     * used as its code.
     */
    private ArrayList<String> displayOptions;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_setting);
        backView = findViewById(R.id.widgetSettingBackView);
        titleView = (TextView)findViewById(R.id.widgetSettingTitleTextView);
        tipView = (TextView)findViewById(R.id.widgetSettingTipTextView);
        colorView = findViewById(R.id.widgetSettingColorView);
        colorTextView = (TextView)findViewById(R.id.widgetSettingColorTextView);
        transparencyTextView = (TextView)findViewById(R.id.widgetSettingTumungTextView);
        firstDataTextView = (TextView)findViewById(R.id.widgetSettingDataTextView0);
        secondDataTextView = (TextView)findViewById(R.id.widgetSettingDataTextView1);
        thirdDataTextView = (TextView)findViewById(R.id.widgetSettingDataTextView2);
        resetTextView = (TextView)findViewById(R.id.widgetSettingResetTextView);

        labelTextView1 = (TextView)findViewById(R.id.widgetSettingTextView1);
        labelTextView2 = (TextView)findViewById(R.id.widgetSettingTextView2);
        labelTextView3 = (TextView)findViewById(R.id.widgetSettingTextView3);
        labelTextView4 = (TextView)findViewById(R.id.widgetSettingTextView4);
        labelTextView5 = (TextView)findViewById(R.id.widgetSettingTextView5);
        labelTextView6 = (TextView)findViewById(R.id.widgetSettingTextView6);

        // Closes the settings screen. The saved preferences already hold every change made so far,
        // so nothing needs saving here.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Starts TipActivity with the integer extra TIP_CODE set to 21. Changing either
                // the key or the value changes what TipActivity receives.
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 21);
                startActivity(intent);
            }
        });
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // A new ColorDialog is built on each tap. The color string it reports is saved
                // unchanged, and updateColorText then passes it to Color.parseColor, which throws
                // IllegalArgumentException for a string it cannot parse, for example "#GG0000".
                ColorDialog colorDialog = new ColorDialog(context);
                colorDialog.setColorListener(new ColorDialog.ColorSelectListener() {
                    @Override public void onColorSelected(String color) {
                        settings.setWidgetColor(color);
                        AppUtils.showToast(context, "위젯 색을 변경하였습니다.");
                        updateColorText();
                        // RESULT_OK tells an activity that started this screen for a result that
                        // the widget changed. Only the color handler and the reset handler set a
                        // result; the transparency and data pickers do not.
                        setResult(RESULT_OK);
                    }
                });
                colorDialog.show();
            }
        });
        transparencyTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("투명도를 선택해주세요.");
                // Each dialog gets a fresh ItemAdapter over the shared transparencyOptions list.
                // R.layout.item_one is passed as the resource, but ItemAdapter.getView inflates
                // that layout itself.
                dialog.setAdapter(new ItemAdapter(context, R.layout.item_one, transparencyOptions), new HsDialog.ItemSelectListener() {
                    @Override public void onItemSelected(Object object) {
                        // The cast assumes the selection object is the row's String label, which
                        // fits an adapter of Strings.
                        String string = (String)object;
                        // Maps the label to a code from 0 to 5. For example, tapping "투명(60%)"
                        // stores 3, and updateTransparencyText turns 3 back into the same label. A
                        // label that matches no branch stores nothing, yet the toast and the
                        // redraw below still run, so the view keeps showing the old value.
                        if(string.equals("불투명")) {
                            settings.setWidgetTumung(0);
                        }
                        else if(string.equals("투명(20%)")) {
                            settings.setWidgetTumung(1);
                        }
                        else if(string.equals("투명(40%)")) {
                            settings.setWidgetTumung(2);
                        }
                        else if(string.equals("투명(60%)")) {
                            settings.setWidgetTumung(3);
                        }
                        else if(string.equals("투명(80%)")) {
                            settings.setWidgetTumung(4);
                        }
                        else if(string.equals("투명(100%)")) {
                            settings.setWidgetTumung(5);
                        }

                        AppUtils.showToast(context, "위젯 투명도를 변경하였습니다.");
                        // Redraws from the saved value rather than from the tapped label, so the
                        // view shows what IxmeZoPrefs actually holds.
                        updateTransparencyText();
                    }
                });
                // The close button's listener does nothing. Whether the tap also closes the dialog
                // depends on HsDialog.
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override public void onClick2() {}
                });
                dialog.show();
            }
        });
        firstDataTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("위젯 표시를 선택해주세요.");
                // All three data pickers share displayOptions. They differ only in which setter
                // they call (setWidgetData0, 1 or 2) and which update method redraws afterward.
                dialog.setAdapter(new ItemAdapter(context, R.layout.item_one, displayOptions), new HsDialog.ItemSelectListener() {
                    @Override public void onItemSelected(Object object) {
                        String string = (String)object;
                        // Codes 0 to 3 are this month's income, spending, savings and balance, 4
                        // to 7 the same four for this week, 8 to 11 the same four for today, 12
                        // the current balance and 13 the savings balance. For example, the first
                        // dialog row, "잔액(현재 잔액)", fails every earlier test and stores 12.
                        if(string.equals("이달의 수입")) {
                            settings.setWidgetData0(0);
                        }
                        else if(string.equals("이달의 지출")) {
                            settings.setWidgetData0(1);
                        }
                        else if(string.equals("이달의 저축")) {
                            settings.setWidgetData0(2);
                        }
                        else if(string.equals("이달의 잔액")) {
                            settings.setWidgetData0(3);
                        }
                        else if(string.equals("이주의 수입")) {
                            settings.setWidgetData0(4);
                        }
                        else if(string.equals("이주의 지출")) {
                            settings.setWidgetData0(5);
                        }
                        else if(string.equals("이주의 저축")) {
                            settings.setWidgetData0(6);
                        }
                        else if(string.equals("이주의 잔액")) {
                            settings.setWidgetData0(7);
                        }
                        else if(string.equals("오늘의 수입")) {
                            settings.setWidgetData0(8);
                        }
                        else if(string.equals("오늘의 지출")) {
                            settings.setWidgetData0(9);
                        }
                        else if(string.equals("오늘의 저축")) {
                            settings.setWidgetData0(10);
                        }
                        else if(string.equals("오늘의 잔액")) {
                            settings.setWidgetData0(11);
                        }
                        else if(string.equals("잔액(현재 잔액)")) {
                            settings.setWidgetData0(12);
                        }
                        else if(string.equals("저축(저축 잔액)")) {
                            settings.setWidgetData0(13);
                        }

                        AppUtils.showToast(context, "위젯 표시를 변경하였습니다.");
                        // Reads code 0 to 13 back through getWidgetData0 and sets the matching
                        // label.
                        updateFirstDataText();
                    }
                });
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override public void onClick2() {}
                });
                dialog.show();
            }
        });
        secondDataTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("위젯 표시를 선택해주세요.");
                // Same dialog and list as the first picker; only the setter and the redraw method
                // differ.
                dialog.setAdapter(new ItemAdapter(context, R.layout.item_one, displayOptions), new HsDialog.ItemSelectListener() {
                    @Override public void onItemSelected(Object object) {
                        String string = (String)object;
                        // Uses the same label-to-code table as the first picker, saved through
                        // setWidgetData1. A change to the table must be made in all three handlers
                        // and all three update methods.
                        if(string.equals("이달의 수입")) {
                            settings.setWidgetData1(0);
                        }
                        else if(string.equals("이달의 지출")) {
                            settings.setWidgetData1(1);
                        }
                        else if(string.equals("이달의 저축")) {
                            settings.setWidgetData1(2);
                        }
                        else if(string.equals("이달의 잔액")) {
                            settings.setWidgetData1(3);
                        }
                        else if(string.equals("이주의 수입")) {
                            settings.setWidgetData1(4);
                        }
                        else if(string.equals("이주의 지출")) {
                            settings.setWidgetData1(5);
                        }
                        else if(string.equals("이주의 저축")) {
                            settings.setWidgetData1(6);
                        }
                        else if(string.equals("이주의 잔액")) {
                            settings.setWidgetData1(7);
                        }
                        else if(string.equals("오늘의 수입")) {
                            settings.setWidgetData1(8);
                        }
                        else if(string.equals("오늘의 지출")) {
                            settings.setWidgetData1(9);
                        }
                        else if(string.equals("오늘의 저축")) {
                            settings.setWidgetData1(10);
                        }
                        else if(string.equals("오늘의 잔액")) {
                            settings.setWidgetData1(11);
                        }
                        else if(string.equals("잔액(현재 잔액)")) {
                            settings.setWidgetData1(12);
                        }
                        else if(string.equals("저축(저축 잔액)")) {
                            settings.setWidgetData1(13);
                        }

                        AppUtils.showToast(context, "위젯 표시를 변경하였습니다.");
                        // Redraws from getWidgetData1, so an unmatched label leaves the previous
                        // text in place.
                        updateSecondDataText();
                    }
                });
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override public void onClick2() {}
                });
                dialog.show();
            }
        });
        thirdDataTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("위젯 표시를 선택해주세요.");
                // Same dialog and list again, saving into the third slot.
                dialog.setAdapter(new ItemAdapter(context, R.layout.item_one, displayOptions), new HsDialog.ItemSelectListener() {
                    @Override public void onItemSelected(Object object) {
                        String string = (String)object;
                        // Same table, saved through setWidgetData2. For example, "오늘의 지출" stores 9
                        // here.
                        if(string.equals("이달의 수입")) {
                            settings.setWidgetData2(0);
                        }
                        else if(string.equals("이달의 지출")) {
                            settings.setWidgetData2(1);
                        }
                        else if(string.equals("이달의 저축")) {
                            settings.setWidgetData2(2);
                        }
                        else if(string.equals("이달의 잔액")) {
                            settings.setWidgetData2(3);
                        }
                        else if(string.equals("이주의 수입")) {
                            settings.setWidgetData2(4);
                        }
                        else if(string.equals("이주의 지출")) {
                            settings.setWidgetData2(5);
                        }
                        else if(string.equals("이주의 저축")) {
                            settings.setWidgetData2(6);
                        }
                        else if(string.equals("이주의 잔액")) {
                            settings.setWidgetData2(7);
                        }
                        else if(string.equals("오늘의 수입")) {
                            settings.setWidgetData2(8);
                        }
                        else if(string.equals("오늘의 지출")) {
                            settings.setWidgetData2(9);
                        }
                        else if(string.equals("오늘의 저축")) {
                            settings.setWidgetData2(10);
                        }
                        else if(string.equals("오늘의 잔액")) {
                            settings.setWidgetData2(11);
                        }
                        else if(string.equals("잔액(현재 잔액)")) {
                            settings.setWidgetData2(12);
                        }
                        else if(string.equals("저축(저축 잔액)")) {
                            settings.setWidgetData2(13);
                        }

                        AppUtils.showToast(context, "위젯 표시를 변경하였습니다.");
                        // Redraws the third slot from getWidgetData2.
                        updateThirdDataText();
                    }
                });
                dialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override public void onClick2() {}
                });
                dialog.show();
            }
        });
        resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // After clearing, the views below are redrawn from whatever values
                // IxmeZoPrefs now returns.
                settings.clearWidget();
                updateColorText();
                updateTransparencyText();
                updateSecondDataText();
                updateThirdDataText();
                // Reports the reset to a waiting caller in the same way the color handler does.
                setResult(RESULT_OK);
            }
        });

        // Must be created before the update calls and applyStyle at the end of onCreate, since all
        // of them read it right away.
        settings = new IxmeZoPrefs(context);
        // Six labels in code order 0 to 5, matched by string in the transparency handler and
        // updateTransparencyText.
        transparencyOptions = new ArrayList<>();
        transparencyOptions.add("불투명");
        transparencyOptions.add("투명(20%)");
        transparencyOptions.add("투명(40%)");
        transparencyOptions.add("투명(60%)");
        transparencyOptions.add("투명(80%)");
        transparencyOptions.add("투명(100%)");
        // Fourteen labels, with the two balance entries (codes 12 and 13) placed first so they
        // head the dialog, followed by codes 0 to 11 in order.
        displayOptions = new ArrayList<>();
        displayOptions.add("잔액(현재 잔액)");
        displayOptions.add("저축(저축 잔액)");
        displayOptions.add("이달의 수입");
        displayOptions.add("이달의 지출");
        displayOptions.add("이달의 저축");
        displayOptions.add("이달의 잔액");
        displayOptions.add("이주의 수입");
        displayOptions.add("이주의 지출");
        displayOptions.add("이주의 저축");
        displayOptions.add("이주의 잔액");
        displayOptions.add("오늘의 수입");
        displayOptions.add("오늘의 지출");
        displayOptions.add("오늘의 저축");
        displayOptions.add("오늘의 잔액");

        // Fills every view from the saved settings before styling. applyStyle also reads settings,
        // through getTopColor, so it must stay after the assignment above.
        updateColorText();
        updateTransparencyText();
        updateFirstDataText();
        updateSecondDataText();
        updateThirdDataText();
        applyStyle();
    }

    // Applies the title color, button background and configured text sizes.
    private void applyStyle() {
        // The title bar color comes from getTopColor through Color.parseColor, so a value it
        // cannot parse throws here while the screen is being created.
        findViewById(R.id.widgetSettingTitleView).setBackgroundColor(Color.parseColor(settings.getTopColor()));
        // Looks the reset view up by id again; it is the same view already held in resetTextView.
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.widgetSettingResetTextView));
        // Sizes are in sp and come from AppUtils levels: level 1 for the title, level 3 for the
        // tip, and level 2 for every value, label and reset view below.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        colorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        transparencyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        firstDataTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        secondDataTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        thirdDataTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        labelTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView4.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView5.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        labelTextView6.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));

        resetTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * Shows the color by painting colorTextView's background; no text is set. A string that
     * Color.parseColor rejects throws IllegalArgumentException here.
     */
    private void updateColorText() {
        colorTextView.setBackgroundColor(Color.parseColor(settings.getWidgetColor()));
    }

    /**
     * Each branch calls getWidgetData0 again instead of reading it once. A stored value outside 0
     * to 13 matches no branch and leaves the text as it was, which on first display means the
     * layout's text.
     */
    private void updateFirstDataText() {
        if(settings.getWidgetData0() == 0) {
            firstDataTextView.setText("이달의 수입");
        }
        else if(settings.getWidgetData0() == 1) {
            firstDataTextView.setText("이달의 지출");
        }
        else if(settings.getWidgetData0() == 2) {
            firstDataTextView.setText("이달의 저축");
        }
        else if(settings.getWidgetData0() == 3) {
            firstDataTextView.setText("이달의 잔액");
        }
        else if(settings.getWidgetData0() == 4) {
            firstDataTextView.setText("이주의 수입");
        }
        else if(settings.getWidgetData0() == 5) {
            firstDataTextView.setText("이주의 지출");
        }
        else if(settings.getWidgetData0() == 6) {
            firstDataTextView.setText("이주의 저축");
        }
        else if(settings.getWidgetData0() == 7) {
            firstDataTextView.setText("이주의 잔액");
        }
        else if(settings.getWidgetData0() == 8) {
            firstDataTextView.setText("오늘의 수입");
        }
        else if(settings.getWidgetData0() == 9) {
            firstDataTextView.setText("오늘의 지출");
        }
        else if(settings.getWidgetData0() == 10) {
            firstDataTextView.setText("오늘의 저축");
        }
        else if(settings.getWidgetData0() == 11) {
            firstDataTextView.setText("오늘의 잔액");
        }
        else if(settings.getWidgetData0() == 12) {
            firstDataTextView.setText("잔액(현재 잔액)");
        }
        else if(settings.getWidgetData0() == 13) {
            firstDataTextView.setText("저축(저축 잔액)");
        }
    }

    /**
     * Same code-to-label table as updateFirstDataText, reading getWidgetData1. Any value not from
     * 0 to 13 leaves the text unchanged.
     */
    private void updateSecondDataText() {
        if(settings.getWidgetData1() == 0) {
            secondDataTextView.setText("이달의 수입");
        }
        else if(settings.getWidgetData1() == 1) {
            secondDataTextView.setText("이달의 지출");
        }
        else if(settings.getWidgetData1() == 2) {
            secondDataTextView.setText("이달의 저축");
        }
        else if(settings.getWidgetData1() == 3) {
            secondDataTextView.setText("이달의 잔액");
        }
        else if(settings.getWidgetData1() == 4) {
            secondDataTextView.setText("이주의 수입");
        }
        else if(settings.getWidgetData1() == 5) {
            secondDataTextView.setText("이주의 지출");
        }
        else if(settings.getWidgetData1() == 6) {
            secondDataTextView.setText("이주의 저축");
        }
        else if(settings.getWidgetData1() == 7) {
            secondDataTextView.setText("이주의 잔액");
        }
        else if(settings.getWidgetData1() == 8) {
            secondDataTextView.setText("오늘의 수입");
        }
        else if(settings.getWidgetData1() == 9) {
            secondDataTextView.setText("오늘의 지출");
        }
        else if(settings.getWidgetData1() == 10) {
            secondDataTextView.setText("오늘의 저축");
        }
        else if(settings.getWidgetData1() == 11) {
            secondDataTextView.setText("오늘의 잔액");
        }
        else if(settings.getWidgetData1() == 12) {
            secondDataTextView.setText("잔액(현재 잔액)");
        }
        else if(settings.getWidgetData1() == 13) {
            secondDataTextView.setText("저축(저축 잔액)");
        }
    }

    /**
     * Same table again for the third slot, reading getWidgetData2.
     */
    private void updateThirdDataText() {
        if(settings.getWidgetData2() == 0) {
            thirdDataTextView.setText("이달의 수입");
        }
        else if(settings.getWidgetData2() == 1) {
            thirdDataTextView.setText("이달의 지출");
        }
        else if(settings.getWidgetData2() == 2) {
            thirdDataTextView.setText("이달의 저축");
        }
        else if(settings.getWidgetData2() == 3) {
            thirdDataTextView.setText("이달의 잔액");
        }
        else if(settings.getWidgetData2() == 4) {
            thirdDataTextView.setText("이주의 수입");
        }
        else if(settings.getWidgetData2() == 5) {
            thirdDataTextView.setText("이주의 지출");
        }
        else if(settings.getWidgetData2() == 6) {
            thirdDataTextView.setText("이주의 저축");
        }
        else if(settings.getWidgetData2() == 7) {
            thirdDataTextView.setText("이주의 잔액");
        }
        else if(settings.getWidgetData2() == 8) {
            thirdDataTextView.setText("오늘의 수입");
        }
        else if(settings.getWidgetData2() == 9) {
            thirdDataTextView.setText("오늘의 지출");
        }
        else if(settings.getWidgetData2() == 10) {
            thirdDataTextView.setText("오늘의 저축");
        }
        else if(settings.getWidgetData2() == 11) {
            thirdDataTextView.setText("오늘의 잔액");
        }
        else if(settings.getWidgetData2() == 12) {
            thirdDataTextView.setText("잔액(현재 잔액)");
        }
        else if(settings.getWidgetData2() == 13) {
            thirdDataTextView.setText("저축(저축 잔액)");
        }
    }

    /**
     * Turns codes 0 to 5 back into the labels in transparencyOptions. Any other value leaves the
     * text as it is.
     */
    private void updateTransparencyText() {
        if(settings.getWidgetTumung() == 0) {
            transparencyTextView.setText("불투명");
        }
        else if(settings.getWidgetTumung() == 1) {
            transparencyTextView.setText("투명(20%)");
        }
        else if(settings.getWidgetTumung() == 2) {
            transparencyTextView.setText("투명(40%)");
        }
        else if(settings.getWidgetTumung() == 3) {
            transparencyTextView.setText("투명(60%)");
        }
        else if(settings.getWidgetTumung() == 4) {
            transparencyTextView.setText("투명(80%)");
        }
        else if(settings.getWidgetTumung() == 5) {
            transparencyTextView.setText("투명(100%)");
        }
    }

    /**
     * Rows for HsDialog lists, one label per row. The rows are drawn by getView, and the
     * selected object handed back is the label String itself.
     */
    public class ItemAdapter extends ArrayAdapter<String> {
        /**
         * Inflates item_one into itself with attachToRoot set to true, so the layout's root
         * becomes this LinearLayout's child. The text view is then found inside it.
         */
        private class ItemView extends LinearLayout {
            private TextView textView;

            public ItemView(Context context) {
                super(context);
                ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_one, this, true);
                textView = (TextView)findViewById(R.id.itemOneTextView);
            }

            /**
             * getView uses this to set the row's text size on each bind.
             */
            public TextView getTextView() {
                return textView;
            }

            public void setItemText(String text) {
                textView.setText(text);
            }
        }

        /**
         * The resource is handed to ArrayAdapter, but the getView below never uses it and builds
         * ItemView rows instead. The list becomes the adapter's backing data.
         */
        public ItemAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemAdapter.ItemView itemView;
            // Reuses convertView when the list offers one. The cast holds because every row this
            // adapter creates is an ItemView.
            if(convertView == null) {
                itemView = new ItemView(getContext());
            }
            else {
                itemView = (ItemView)convertView;
            }

            // Text size is set again on every bind, so a reused row takes the current level-2
            // size.
            itemView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(getContext(), 2));
            // Shows the String stored at this position in the backing list, for example "불투명" in
            // the first row of the transparency dialog.
            itemView.setItemText(getItem(position));
            return itemView;
        }
    }
}
