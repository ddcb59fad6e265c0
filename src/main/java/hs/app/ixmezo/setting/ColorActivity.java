/*
 * Settings screen where the user picks a top bar color, a button color and a text size level, or
 * resets all three, with each choice stored through IxmeZoPrefs. Every change handler saves the
 * value, then calls updateSettingViews to refresh the color swatches and size label and applyTheme
 * to restyle this screen, and sets RESULT_OK so the calling screen can tell that something
 * changed. The text size is kept as an int from 0 to 3. The size dialog lists the four entries of
 * sizeLabels through SizeAdapter, and each entry is drawn at its own preview size.
 */
package hs.app.ixmezo.setting;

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
import app.ixmezo.dialog.ColorDialog;
import app.ixmezo.dialog.HsDialog;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.util.ArrayList;
import java.util.List;

public class ColorActivity extends MainActivity2 {
    private View backView;

    private TextView titleTextView;
    private TextView tipTextView;
    private View topView;
    private TextView topTextView;
    private View appView;
    private TextView appTextView;
    private TextView sizeTextView;
    private TextView resetTextView;
    private TextView sampleTextView1;
    private TextView sampleTextView2;
    private TextView sampleTextView3;

    private IxmeZoPrefs settings;

    /**
     * The list order matches the stored size, so index 0 is size 0 and so on. The selection
     * handler and updateSettingViews compare the same literal labels, so all three places must be
     * kept identical.
     */
    private ArrayList<String> sizeLabels;

    /**
     * Reads the colors again on each call, so it must run only after settings is assigned.
     * Color.parseColor throws IllegalArgumentException if the stored string is not a valid color.
     * The title uses level 1, the tip uses level 3 and the remaining texts use level 2.
     */
    private void applyTheme() {
        findViewById(R.id.colorTitleView).setBackgroundColor(
                Color.parseColor(settings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.colorTipTextView));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.colorResetTextView));
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        sizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        resetTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        sampleTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        sampleTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        sampleTextView3.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * A stored size outside 0 to 3 matches no branch and leaves the previous label text in place.
     * For example, 2 shows the third label of sizeLabels.
     */
    private void updateSettingViews() {
        topTextView.setBackgroundColor(Color.parseColor(settings.getTopColor()));
        appTextView.setBackgroundColor(Color.parseColor(settings.getAppColor()));

        if (settings.getTextSize() == 0)
            sizeTextView.setText("작게");
        else if (settings.getTextSize() == 1)
            sizeTextView.setText("보통");
        else if (settings.getTextSize() == 2)
            sizeTextView.setText("크게");
        else if (settings.getTextSize() == 3)
            sizeTextView.setText("더 크게");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color);

        // View
        backView = findViewById(R.id.colorBackView);
        titleTextView = findViewById(R.id.colorTitleTextView);
        tipTextView = findViewById(R.id.colorTipTextView);
        topView = findViewById(R.id.colorTopView);
        topTextView = findViewById(R.id.colorTopTextView);
        appView = findViewById(R.id.colorAppView);
        appTextView = findViewById(R.id.colorAppTextView);
        sizeTextView = findViewById(R.id.colorSizeTextView);
        resetTextView = findViewById(R.id.colorResetTextView);
        sampleTextView1 = findViewById(R.id.colorTextView1);
        sampleTextView2 = findViewById(R.id.colorTextView2);
        sampleTextView3 = findViewById(R.id.colorTextView3);

        // View Event
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Opens TipActivity with the fixed code 20 under the TIP_CODE extra.
        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE", 20);
                startActivity(intent);
            }
        });

        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each tap. Its listener stores the reported color
                // string, then refreshes the views and the theme in that order.
                final ColorDialog dialog = new ColorDialog(context);
                dialog.setColorListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String color) {
                        settings.setTopColor(color);
                        AppUtils.showToast(context, "상단 색을 변경하였습니다.");
                        updateSettingViews();
                        applyTheme();
                        setResult(RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        // Same flow as the top color, but it writes the button color instead.
        appView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ColorDialog dialog = new ColorDialog(context);
                dialog.setColorListener(new ColorDialog.ColorSelectListener() {
                    @Override
                    public void onColorSelected(String color) {
                        settings.setAppColor(color);
                        AppUtils.showToast(context, "버튼 색을 변경하였습니다.");
                        updateSettingViews();
                        applyTheme();
                        setResult(RESULT_OK);
                    }
                });
                dialog.show();
            }
        });

        sizeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list rows come from SizeAdapter over sizeLabels, so each option is previewed
                // at the size it selects.
                HsDialog hsDialog = new HsDialog(context);
                hsDialog.setDialogTitle("글자 크기");
                hsDialog.setAdapter(new SizeAdapter(context, R.layout.item_one,
                        sizeLabels), new HsDialog.ItemSelectListener() {
                    @Override
                    public void onItemSelected(Object value) {
                        // The adapter holds Strings, so the cast holds. A label that matches none
                        // of the four leaves the stored size unchanged, but the views are still
                        // refreshed.
                        String label = (String) value;

                        if (label.equals("작게"))
                            settings.setTextSize(0);
                        else if (label.equals("보통"))
                            settings.setTextSize(1);
                        else if (label.equals("크게"))
                            settings.setTextSize(2);
                        else if (label.equals("더 크게"))
                            settings.setTextSize(3);

                        updateSettingViews();
                        applyTheme();
                        setResult(RESULT_OK);
                    }
                });
                // The close button's handler has no action of its own.
                hsDialog.setThirdButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });
                hsDialog.show();
            }
        });

        resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After clearing, the views are redrawn from whatever values IxmeZoPrefs now
                // returns.
                settings.clearTheme();
                updateSettingViews();
                applyTheme();
                setResult(RESULT_OK);
            }
        });

        // Initialize
        settings = new IxmeZoPrefs(context);

        sizeLabels = new ArrayList<>();
        sizeLabels.add("작게");
        sizeLabels.add("보통");
        sizeLabels.add("크게");
        sizeLabels.add("더 크게");

        // Action
        updateSettingViews();
        applyTheme();
    }

    /**
     * A list row that inflates item_one directly into itself (attachToRoot true), so the
     * LinearLayout is the row and the text view is looked up only once.
     */
    private class ItemView extends LinearLayout {
        private TextView textView;

        public ItemView(Context context) {
            super(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context
                    .LAYOUT_INFLATER_SERVICE);
            layoutInflater.inflate(R.layout.item_one, this, true);
            textView = findViewById(R.id.itemOneTextView);
        }

        public TextView getTextView() {
            return textView;
        }
    }

    /**
     * Adapter for the size dialog. getView builds its rows from ItemView instead of relying on the
     * default row inflation.
     */
    private class SizeAdapter extends ArrayAdapter<String> {
        public SizeAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView;
            // Recycled views are cast back to ItemView, which relies on every row having been
            // created by this method.
            if (convertView == null) {
                itemView = new ItemView(getContext());
            } else {
                itemView = (ItemView) convertView;
            }
            String data = getItem(position);
            itemView.getTextView().setText(data);

            // Preview sizes are 14, 16, 18 and 20 sp for positions 0 to 3, in the same order as
            // sizeLabels. Any other position keeps whatever size a recycled row already had.
            if (position == 0) {
                itemView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if (position == 1) {
                itemView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else if (position == 2) {
                itemView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            } else if (position == 3) {
                itemView.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            }

            return itemView;
        }
    }
}
