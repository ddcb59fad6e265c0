/*
 * Shows the stored balance and savings amounts and lets the user overwrite either one through a
 * number pad after a confirmation, or rebuild both from the recorded income and expense entries. A
 * MoneyRepository built from the context holds the two amounts, and a MoneyDao over the database
 * supplies the entry list used for the rebuild. refreshAmounts reads both amounts from the
 * repository into the views; it runs on start and after every change. Each change sets RESULT_OK
 * without closing the screen, so the caller learns that the amounts changed once the user leaves.
 */
package hs.app.ixmezo.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.dialog.NumberPadDialog;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BalanceActivity extends MainActivity2 {

    private MoneyDao moneyDao;
    /**
     * Reads and writes the two stored amounts; built from the context, unlike moneyDao, which is
     * built on the database field.
     */
    private MoneyRepository balanceStore;
    private IxmeZoPrefs themeSettings;
    private View backView;
    private TextView titleView;
    private TextView tipView;
    private TextView balanceView;
    private TextView savingsView;
    private TextView resetView;
    private TextView captionView1;
    private TextView captionView2;

    /**
     * Sums the numeric text from getOwnerName for every entry whose getWeekStart equals type. For
     * entries (0, "1000"), (1, "300") and (0, "500"), type 0 gives 1500 and type 1 gives 300; an
     * empty list or no match gives ZERO. Text that new BigDecimal cannot parse throws
     * NumberFormatException, which recalculateBalance catches and reports as failure.
     */
    private BigDecimal sumByType(int type, ArrayList<AppSettings> list) {

        BigDecimal sum = BigDecimal.ZERO;

        for(int i = 0; i < list.size(); i++) {

            if(list.get(i).getWeekStart() == type) {
                sum = sum.add(new BigDecimal(list.get(i).getOwnerName()));
            }
        }

        return sum;
    }

    /**
     * Looks up the tip view again by the same id that tipView was bound to. Needs themeSettings
     * set first, so onCreate assigns it before the first call.
     */
    private void applyStyles() {

        findViewById(R.id.balanceTitleView).setBackgroundColor(Color.parseColor(themeSettings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, findViewById(R.id.balanceTipTextView));
        AppUtils.applyTawonButtonBackground(this, resetView);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        savingsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        captionView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        captionView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        resetView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * Both getters return BigDecimal, whose string form is passed to formatCurrency for display.
     */
    private void refreshAmounts() {

        BigDecimal amount;

        amount = balanceStore.getBalance();
        balanceView.setText(AppUtils.formatCurrency(context, amount.toString()));

        amount = balanceStore.getSavingMoney();
        savingsView.setText(AppUtils.formatCurrency(context, amount.toString()));
    }

    // Resets balance and savings to zero and rebuilds them from all recorded entries.
    private boolean recalculateBalance() {

        try {
            database.beginTransaction();

            // The full entry list is read once and each of the four type sums below scans all of
            // it.
            ArrayList<AppSettings> list = moneyDao.listInOut();

            BigDecimal sum0 = sumByType(0, list);
            BigDecimal sum1 = sumByType(1, list);
            BigDecimal sum2 = sumByType(2, list);
            BigDecimal sum3 = sumByType(3, list);

            // Both amounts are set to zero before the adjustments so the rebuilt totals start from
            // 0, as the reset dialog tells the user, and the old amounts are overwritten.
            balanceStore.setBalance("0");
            balanceStore.setSavingMoney("0");

            // Types 0 and 1 go through adjustBalance, while types 2 and 3 go through
            // adjustSaving.
            balanceStore.adjustBalance(0, sum0.toString());
            balanceStore.adjustBalance(1, sum1.toString());
            balanceStore.adjustSaving(2, sum2.toString());
            balanceStore.adjustSaving(3, sum3.toString());

            // Reached only when every step above ran without throwing; any exception returns false
            // and the views are left unrefreshed.
            database.setTransactionSuccessful();

        } catch(Exception e) {

            e.printStackTrace();
            return false;

        } finally {
            database.endTransaction();
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);

        backView = findViewById(R.id.balanceBackView);
        titleView = (TextView) findViewById(R.id.balanceTitleTextView);
        tipView = (TextView) findViewById(R.id.balanceTipTextView);
        balanceView = (TextView) findViewById(R.id.balanceDataTextView1);
        savingsView = (TextView) findViewById(R.id.balanceDataTextView2);
        resetView = (TextView) findViewById(R.id.balanceResetTextView);
        captionView1 = (TextView) findViewById(R.id.balanceTextView1);
        captionView2 = (TextView) findViewById(R.id.balanceTextView2);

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

                // Tip code 27 selects the tip shown for this screen.
                intent.putExtra("TIP_CODE", 27);
                startActivity(intent);
            }
        });

        balanceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pad opens on the current balance without formatting; choosing a value opens
                // a confirmation dialog whose close button does nothing, and only the change
                // button writes it.
                new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(final String result) {

                        HsDialog dialog = new HsDialog(context);
                        dialog.setDialogTitle("알림");
                        dialog.setMessage("잔액을 변경하시겠습니까?");
                        dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {

                            }
                        });
                        dialog.setThirdButton("변경", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {

                                // The write goes through a new MoneyRepository on the same
                                // context, and refreshAmounts then reads the amount back through
                                // balanceStore.
                                MoneyRepository r = new MoneyRepository(context);
                                r.setBalance(AppUtils.stripFormatting(context, result));

                                // Shows the chosen value at once; the refreshAmounts call right
                                // after replaces it with whatever the repository now returns.
                                balanceView.setText(AppUtils.formatCurrency(context, result));

                                refreshAmounts();

                                // Marks the result as changed but leaves the screen open, so the
                                // user can keep editing.
                                setResult(RESULT_OK);
                            }
                        });
                        dialog.show();
                    }
                }, AppUtils.stripFormatting(context, balanceView.getText().toString())).show();
            }
        });

        savingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the balance pad, applied to the savings amount.
                new NumberPadDialog(context, new NumberPadDialog.ResultListener() {
                    @Override
                    public void onResult(final String result) {

                        HsDialog dialog = new HsDialog(context);
                        dialog.setDialogTitle("알림");
                        dialog.setMessage("저축을 변경하시겠습니까?");
                        dialog.setSecondButton("닫기", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {

                            }
                        });
                        dialog.setThirdButton("변경", new HsDialog.ButtonListener() {
                            @Override
                            public void onClick2() {

                                MoneyRepository r = new MoneyRepository(context);
                                // Stores the savings in unformatted form, the same form used for
                                // the balance.
                                r.setSavingMoney(AppUtils.stripFormatting(context, result));

                                savingsView.setText(AppUtils.formatCurrency(context, result));

                                refreshAmounts();

                                setResult(RESULT_OK);
                            }
                        });
                        dialog.show();
                    }
                }, AppUtils.stripFormatting(context, savingsView.getText().toString())).show();
            }
        });

        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                HsDialog dialog = new HsDialog(context);
                dialog.setDialogTitle("알림");
                dialog.setMessage("잔액 정리는 현재 입력된 내역의 수입, 지출, 저축을 가지고 0원을 기점으로 잔액과 저축을 다시 계산해서 표시하는 것 입니다. 이전 잔액이 사라지고 덮어 씌워 집니다. 잔액 정리를 하시겠습니까?");
                dialog.setSecondButton("취소", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });
                dialog.setThirdButton("정리", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                        // On success the views are refilled from the repository, the styles are
                        // applied again and RESULT_OK is set; on failure nothing on screen
                        // changes.
                        if(recalculateBalance()) {

                            AppUtils.showToast(context, "잔액 정리에 성공하였습니다.");

                            refreshAmounts();

                            applyStyles();

                            setResult(RESULT_OK);
                        }
                        else {
                            AppUtils.showToast(context, "잔액 정리에 실패하였습니다. 개발자에게 문의해주세요.");
                        }
                    }
                });
                dialog.show();
            }
        });

        // These three must be assigned before refreshAmounts and applyStyles below, which both
        // dereference them; the click listeners above only use them on later taps.
        themeSettings = new IxmeZoPrefs(context);
        moneyDao = new MoneyDao(database);
        balanceStore = new MoneyRepository(context);

        refreshAmounts();
        applyStyles();
    }
}
