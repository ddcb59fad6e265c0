/*
 * Shows savings goals in two tabs: active goals (purposeflag 0) and completed ones (purposeflag
 * 1). It also lets the user create, edit, complete or undo them. selectTab checks one radio button
 * and calls refreshList, which reads the checked radio to pick the flag, rebuilds the
 * PurposeAdapter from purposeDao, and writes the goal total and current saving money into the
 * header. For active goals each row shows saving money against the goal amount and offers a buy
 * button once that reaches 100%; confirming runs completePurpose, which marks the goal and records
 * two IN_OUT rows in one database transaction. Completed rows show the date of the first linked
 * row and a cancel button that runs cancelPurpose to undo it; after either change the activity
 * sets RESULT_OK and refreshes, and edits from PurposeEditActivity come back through
 * onActivityResult with request code 0.
 */
package hs.app.ixmezo.purpose;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import hs.app.ixmezo.MainActivity2;
import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.model.Detail;
import hs.app.ixmezo.tip.TipActivity;
import app.ixmezo.dialog.HsDialog;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Uses database and context inherited from MainActivity2; the DAO, repository and preference
 * fields stay null until onCreate assigns them.
 */
public class PurposeActivity extends MainActivity2 {

    private View backView;
    private TextView titleTextView;
    private TextView tipTextView;
    private View tabView1;
    private View tabView2;
    private RadioButton tabRadio1;
    private RadioButton tabRadio2;
    private TextView tabLeftTextView1;
    private TextView tabRightTextView1;
    private TextView tabLeftTextView2;
    private TextView tabRightTextView2;
    private ListView listView;
    private FloatingActionButton fab;

    /**
     * Reads goals by flag and the IN_OUT rows linked to a goal; built over the inherited database
     * in onCreate.
     */
    private MoneyDao purposeDao;
    /**
     * Supplies the saving total shown in the header and used as each row's progress numerator, and
     * takes the saving and balance adjustments made on complete and cancel.
     */
    private MoneyRepository savingAccount;
    /**
     * Holds the theme colors read by applyStyle and by each row for its progress bar.
     */
    private IxmeZoPrefs themeSettings;


    /**
     * Reverses completePurpose. It sets the goal back to flag 0 and replays each linked IN_OUT row
     * through the opposite balance call: type 3 goes to adjustSaving(2), type 1 goes to
     * adjustBalance(0). Then it deletes those rows. The amount comes from the goal's description,
     * not from the row.
     */
    private boolean cancelPurpose(Detail detail) {
        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("purposeflag","0");
            database.update("PURPOSE",values,"id = ?",new String[]{detail.getId()+""});

            // Linked rows are read before the delete below because the loop needs each one to
            // choose which adjustment to reverse; deleting first would leave nothing to replay.
            ArrayList<AppSettings> dataList = purposeDao.listInOutByPurpose(detail.getId());
            for (int i=0;i<dataList.size();i++) {
                if (dataList.get(i).getWeekStart()==3) {
                    savingAccount.adjustSaving(2, AppUtils.stripFormatting(context,detail.getDescription()));
                } else if (dataList.get(i).getWeekStart()==1) {
                    savingAccount.adjustBalance(0, AppUtils.stripFormatting(context,detail.getDescription()));
                }
            }

            database.delete("IN_OUT","purposeid = ?",new String[]{detail.getId()+""});

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception skips setTransactionSuccessful, so endTransaction in finally rolls
            // back the flag update and the delete made through database, and the caller shows the
            // failure toast.
            return false;
        } finally {
            database.endTransaction();
        }
        return true;
    }


    /**
     * Sets the radios before refreshList because refreshList picks the flag from tabRadio2; 0
     * selects active goals and shows the add button, any other value selects completed goals and
     * hides it.
     */
    private void selectTab(int tabStatus){
        if (tabStatus == 0) {
            tabRadio1.setChecked(true);
            tabRadio2.setChecked(false);
            fab.setVisibility(View.VISIBLE);
            tabLeftTextView2.setText("목표 합계");
        } else {
            tabRadio1.setChecked(false);
            tabRadio2.setChecked(true);
            fab.setVisibility(View.GONE);
            tabLeftTextView2.setText("완료 합계");
        }
        refreshList();
    }

    /**
     * Marks a goal complete in one database transaction: flag 1, then two IN_OUT rows dated now
     * and tied to the goal by purposeid. A type 3 row is paired with adjustSaving(3) and a type 1
     * row with adjustBalance(1), each for the goal amount with formatting stripped. cancelPurpose
     * undoes these rows, and any exception returns false after the database writes roll back.
     */
    private boolean completePurpose(Detail detail) {
        try {
            database.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("purposeflag","1");
            database.update("PURPOSE",values,"id = ?",new String[]{detail.getId()+""});

            // One Calendar instance feeds both rows so they carry the same date; MONTH is stored
            // as Calendar gives it, zero-based, so January is 0.
            Calendar calendar = Calendar.getInstance();
            // Clears the flag update's values so the row insert carries no purposeflag column.
            values.clear();
            values.put("type",3);
            values.put("date", AppUtils.formatDateDigits(calendar));
            values.put("year",calendar.get(Calendar.YEAR));
            values.put("month",calendar.get(Calendar.MONTH));
            values.put("day",calendar.get(Calendar.DAY_OF_MONTH));
            values.put("category","목표");
            values.put("money",AppUtils.stripFormatting(context,detail.getDescription()));
            values.put("memo",detail.getName());
            values.put("purposeid",detail.getId());
            database.insert("IN_OUT",values);
            savingAccount.adjustSaving(3, AppUtils.stripFormatting(context,detail.getDescription()));

            // Cleared again so the second row is built from scratch and differs from the first
            // only in type.
            values.clear();
            values.put("type",1);
            values.put("date", AppUtils.formatDateDigits(calendar));
            values.put("year",calendar.get(Calendar.YEAR));
            values.put("month",calendar.get(Calendar.MONTH));
            values.put("day",calendar.get(Calendar.DAY_OF_MONTH));
            values.put("category","목표");
            values.put("money",AppUtils.stripFormatting(context,detail.getDescription()));
            values.put("memo",detail.getName());
            values.put("purposeid",detail.getId());
            database.insert("IN_OUT",values);
            savingAccount.adjustBalance(1, AppUtils.stripFormatting(context,detail.getDescription()));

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
     * Needs themeSettings and the view fields, so onCreate calls it only after both are set; the
     * title uses size level 1, the tip level 3, and the tab labels and totals level 2.
     */
    private void applyStyle() {
        //변경된 테마 적용하기
        findViewById(R.id.purposeTitleView).setBackgroundColor(Color.parseColor(themeSettings.getTopColor()));
        AppUtils.applyTawonButtonBackground(this, tipTextView);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(themeSettings.getAppColor())));


        //설정에 글씨사이즈 적용
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 1));
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
        tabRadio1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        tabRadio2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        tabLeftTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        tabRightTextView1.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        tabLeftTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
        tabRightTextView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 2));
    }

    /**
     * Builds a new adapter on each call rather than updating the old one. The total adds
     * getDescription of every listed goal with new BigDecimal, so each description must be a plain
     * decimal string here or a NumberFormatException is thrown.
     */
    final void refreshList() {
        int purposeType;
        if (tabRadio2.isChecked()) {
            purposeType = 1;
        } else {
            purposeType = 0;
        }
        ArrayList<Detail> dataList = purposeDao.listPurposesByFlag(purposeType);

        ArrayAdapter dataAdapter = new PurposeAdapter(context, R.layout.item_purpose, dataList);
        listView.setAdapter(dataAdapter);
        dataAdapter.notifyDataSetChanged();

        BigDecimal totalPurpose = BigDecimal.ZERO;
        for (int i=0; i < dataList.size(); i++) {
            // Example: descriptions 50000 and 70000 give 120000, which formatCurrency then
            // formats; an empty tab shows zero.
            totalPurpose = totalPurpose.add(new BigDecimal(dataList.get(i).getDescription()));
        }

        tabRightTextView2.setText( AppUtils.formatCurrency(context, totalPurpose.toString()));

        //저축금액 구하기
        tabRightTextView1.setText(AppUtils.formatCurrency(context, savingAccount.getSavingMoney().toString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is used both for new goals from the fab and for edits from a row tap, so
        // either returning RESULT_OK reloads the current tab.
        if (requestCode==0 && resultCode==RESULT_OK) {
            refreshList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purpose);

        backView = findViewById(R.id.purposeBackView);
        titleTextView = (TextView)findViewById(R.id.purposeTitleTextView);
        tipTextView = (TextView)findViewById(R.id.purposeTipTextView);
        tabView1 = findViewById(R.id.purposeRadioView1);
        tabView2 = findViewById(R.id.purposeRadioView2);
        tabRadio1 = (RadioButton)findViewById(R.id.purposeRadioButton1);
        tabRadio2 = (RadioButton)findViewById(R.id.purposeRadioButton2);
        tabLeftTextView1 = (TextView)findViewById(R.id.purposeSavingTitleTextView);
        tabRightTextView1 = (TextView)findViewById(R.id.purposeSavingMoneyTextView);
        tabLeftTextView2 = (TextView)findViewById(R.id.purposeTotalTitleTextView);
        tabRightTextView2 = (TextView)findViewById(R.id.purposeTotalMoneyTextView);
        listView = (ListView)findViewById(R.id.purposeListView);
        fab = (FloatingActionButton)findViewById(R.id.purposeFab);


        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TipActivity.class);
                intent.putExtra("TIP_CODE",28);
                startActivity(intent);
            }
        });

        tabView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        tabView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped Detail's id is passed as ID with EDIT_TYPE 1, while the fab below
                // passes EDIT_TYPE 0 and no ID.
                Detail data = (Detail)parent.getItemAtPosition(position);

                Intent intent = new Intent(context, PurposeEditActivity.class);
                intent.putExtra("EDIT_TYPE",1);
                intent.putExtra("ID",data.getId());
                startActivityForResult(intent, 0);
            }
        });


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //목표 새로 만들기
                Intent intent = new Intent(context, PurposeEditActivity.class);
                intent.putExtra("EDIT_TYPE",0);
                startActivityForResult(intent, 0);
            }
        });


        //보여줄 데이터가 있다면 채우기
        purposeDao = new MoneyDao(database);
        savingAccount = new MoneyRepository(context);
        themeSettings = new IxmeZoPrefs(context);

        selectTab(0);
        applyStyle();
    }




    //보여줄 아이템 객체 만들기
    private class PurposeItemView extends LinearLayout {

        private TextView dataText1;
        private TextView dataText2;
        private TextView dataText3;
        private TextView dataText4;
        private TextView dataText5;
        private TextView dataText6;
        private View progressView;

        /**
         * Inflates item_purpose directly into this LinearLayout with attachToRoot true, so its
         * child views are found on this view and looked up once per row object, which the adapter
         * then reuses.
         */
        public PurposeItemView(Context context){
            super(context);

            //뷰 클래스에 해당하는 XML 파일의 정보를 읽어와서 메모리로 올려준다.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.item_purpose, this, true);

            dataText1 = (TextView)findViewById(R.id.itemPurposeDataTextView1);
            dataText2 = (TextView)findViewById(R.id.itemPurposeDataTextView2);
            dataText3 = (TextView)findViewById(R.id.itemPurposeDataTextView3);
            dataText4 = (TextView)findViewById(R.id.itemPurposeDataTextView4);
            dataText5 = (TextView)findViewById(R.id.itemPurposeDataTextView5);
            dataText6 = (TextView)findViewById(R.id.itemPurposeProgressTextView);
            progressView = findViewById(R.id.itemPurposeProgressView);
        }



        public TextView getDataText1() {
            return dataText1;
        }

        public TextView getDataText2() {
            return dataText2;
        }

        public TextView getDataText3() {
            return dataText3;
        }

        public TextView getDataText4() {
            return dataText4;
        }

        public TextView getDataText5() {
            return dataText5;
        }

        public TextView getDataText6() {
            return dataText6;
        }

        public View getProgressView() {
            return progressView;
        }
    }




    /**
     * getView builds every row itself, so the layout id passed to super is never inflated by this
     * adapter.
     */
    class PurposeAdapter extends ArrayAdapter<Detail> {
        public PurposeAdapter(Context con, int view_res, List<Detail> list){
            super(con, view_res,list);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PurposeItemView view;
            // Recycled views come only from this getView, which returns only PurposeItemView, so
            // the cast in the else branch holds.
            if (convertView == null){
                view = new PurposeItemView(getContext());
            } else {
                view = (PurposeItemView)convertView;
            }

            //스타일 적용하기
            AppUtils.applyWonButtonBackground(context, view.getDataText2());
            AppUtils.applyWonButtonBackground(context, view.getDataText3());
            view.getDataText6().setBackgroundColor(Color.parseColor(themeSettings.getAppColor()));

            view.getDataText1().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getDataText2().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getDataText3().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getDataText4().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));
            view.getDataText5().setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getTextSizeForLevel(context, 3));

            // position 에 위치한 데이터를 참조 획득
            Detail item = getItem(position);

            // 아이템 내 각 위젯에 데이터 반영
            view.getDataText1().setText(item.getName());
            view.getDataText5().setText(AppUtils.formatCurrency(getContext(), item.getDescription()));

            // The active-tab radio decides the row mode: active goals get a progress bar and a buy
            // button, completed goals get a cancel button and a date.
            if (tabRadio1.isChecked()) {
                view.getDataText3().setVisibility(View.GONE);
                view.getProgressView().setVisibility(View.VISIBLE);

                BigDecimal currentMoney = savingAccount.getSavingMoney();
                BigDecimal maxMoney = new BigDecimal(item.getDescription());
                int progress;
                // compareTo below 1 means zero or less, so a non-positive goal or saving gives 0
                // and no division by zero happens.
                if (maxMoney.compareTo(BigDecimal.ZERO) < 1 || currentMoney.compareTo(BigDecimal.ZERO) < 1) {
                    progress = 0;
                } else {
                    // Divides to three decimals before scaling, so the percent is whole: saving
                    // 45000 against a goal of 120000 gives 0.375, then 37.500, then 37.
                    progress = currentMoney.divide(maxMoney, 3, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal("100")).intValue();
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                // The weight takes the unclamped value and only the label below is capped: saving
                // 130000 on a goal of 100000 gives weight 130, while the text reads 100% and the
                // buy button appears.
                params.weight = progress;
                view.getDataText6().setLayoutParams(params);
                if (progress >= 100) progress = 100;
                view.getDataText4().setText(progress + "%");
                if (progress >= 100) {
                    view.getDataText2().setVisibility(View.VISIBLE);
                } else {
                    view.getDataText2().setVisibility(View.GONE);
                }
            } else {
                view.getDataText2().setVisibility(View.GONE);
                view.getDataText3().setVisibility(View.VISIBLE);
                view.getProgressView().setVisibility(View.GONE);

                // Each completed row runs its own query for linked IN_OUT rows; an empty result
                // shows the no-linked-history text instead of a date.
                ArrayList<AppSettings> dataList = purposeDao.listInOutByPurpose(item.getId());
                if (dataList.size()==0) {
                    view.getDataText4().setText("연결된 내역 없음");

                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Calendar.set takes year, month and day of month in that order, filled here
                    // from the first linked row's getStartMonth, getStartYear and getHour.
                    calendar.set(dataList.get(0).getStartMonth(), dataList.get(0).getStartYear(), dataList.get(0).getHour());
                    view.getDataText4().setText(AppUtils.formatDateWithWeekday(calendar));
                }
            }

            // 각 줄에 해당하는 버튼의 이벤트를 처리하기 위한 리스너 부착
            view.getDataText3().setOnClickListener(new CancelClickListener(this, item));

            // Both listeners are reattached on every getView so a reused row acts on the item it
            // now shows, not the one it showed before.
            view.getDataText2().setOnClickListener(new BuyClickListener(this, item));
            return view;
        }

        //취소버튼 들어가는 곳
        class CancelClickListener implements View.OnClickListener {
            final PurposeAdapter adapter;
            final Detail item;
            CancelClickListener(PurposeAdapter adapter, Detail item) {
                this.adapter = adapter;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                //완료 목표 취소 확인 다이얼로그 만들기
                HsDialog hsDialog = new HsDialog(context);
                hsDialog.setDialogTitle("알림");
                hsDialog.setMessage("완료 목표를 취소 하시겠습니까?");
                hsDialog.setFirstButton("닫기", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });
                // Only the second button changes data; the first closes the dialog with no action.
                hsDialog.setSecondButton("취소", new CancelConfirmListener());
                hsDialog.show();

            }

            class CancelConfirmListener implements HsDialog.ButtonListener {

                @Override
                public void onClick2() {
                    // On success RESULT_OK tells the caller data changed, and refreshList removes
                    // the goal from the completed tab since its flag is back to 0.
                    if (cancelPurpose(item)) {
                        setResult(Activity.RESULT_OK);
                        AppUtils.showToast(context,"취소에 성공하였습니다.");
                        refreshList();
                    } else {
                        AppUtils.showToast(context,"취소에 실패하였습니다.");
                    }
                }
            }
        }

        //구매버튼 들어가는 곳
        class BuyClickListener implements View.OnClickListener {
            final PurposeAdapter adapter;
            final Detail item;
            BuyClickListener(PurposeAdapter adapter, Detail item) {
                this.adapter = adapter;
                this.item = item;
            }

            @Override
            public void onClick(View v) {

                //목표 완료 알림 다이얼로그 만들기
                HsDialog hsDialog = new HsDialog(context);
                hsDialog.setDialogTitle("알림");
                hsDialog.setMessage("나의 목표를 구매 하시겠습니까?");
                hsDialog.setFirstButton("취소", new HsDialog.ButtonListener() {
                    @Override
                    public void onClick2() {

                    }
                });
                // Only the second button runs completePurpose; the first closes the dialog with no
                // action.
                hsDialog.setSecondButton("구매", new BuyConfirmListener());
                hsDialog.show();
            }

            class BuyConfirmListener implements HsDialog.ButtonListener {

                @Override
                public void onClick2() {
                    // On success the goal drops off the active tab after refreshList because its
                    // flag is now 1; on failure the transaction was rolled back and only the
                    // failure toast appears.
                    if (completePurpose(item)) {
                        setResult(Activity.RESULT_OK);
                        AppUtils.showToast(context,"구매에 성공하였습니다.");
                        refreshList();
                    } else {
                        AppUtils.showToast(context,"구매에 실패하였습니다.");
                    }
                }
            }
        }
    }

}
