/*
 * Measures this period's spending as a share of a budget figure, turns it into one of eight bands,
 * and returns the panda drawable, message and photo for that band. It also totals income, expense
 * and saving records over month, week or day ranges, and draws rounded background bitmaps whose
 * alpha comes from a transparency preference. The public panda getters each call calPercent, which
 * reads range bounds from AppUtils, queries records through the DAO, adds them with calSum and
 * scales them with portion. Each getter reruns every query, so no result is cached between calls.
 * Type codes 0 to 13 have the same meaning in getAmountByType, getColorForType and getLabel.
 */
package hs.app.ixmezo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;

import hs.app.ixmezo.R;
import hs.app.ixmezo.db.MoneyDao;
import hs.app.ixmezo.db.DatabaseManager;
import hs.app.ixmezo.db.MoneyRepository;
import hs.app.ixmezo.model.AppSettings;
import hs.app.ixmezo.model.Triple;
import app.ixmezo.util.AppUtils;
import app.ixmezo.util.IxmeZoPrefs;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The constructor builds a DAO and a prefs object once. getMessage and the first two bitmap
 * builders make their own instances instead.
 */
public class PandaWidget {

    private Context mContext;
    /**
     * Every record query in calPercent and getAmountByType goes through this DAO, and so do the
     * panda budget lookups.
     */
    private MoneyDao mRecordRepo;
    private IxmeZoPrefs mPrefs;

    public PandaWidget(Context context) {
        mContext = context;

        DatabaseManager dm = new DatabaseManager(mContext);
        mRecordRepo = new MoneyDao(dm);
        mPrefs = new IxmeZoPrefs(mContext);
    }

    // target 이 standard 에서 차지하는 비율 (0 ~ 100)
    private int portion (BigDecimal standard, String target){

        // The result is a whole number from 0 to 100. A target that is zero or negative gives 0,
        // even when the standard is also zero. A positive target against a zero or negative
        // standard gives 100, which also avoids dividing by zero. new BigDecimal throws
        // NumberFormatException if target is not numeric.
        BigDecimal a = BigDecimal.ZERO;
        BigDecimal b = new BigDecimal(target);

        if(b.compareTo(BigDecimal.valueOf(0)) < 1){
            return 0;
        }else if(standard.compareTo(BigDecimal.valueOf(0)) < 1){
            return 100;
        }
        // The quotient keeps two decimals and is rounded down before scaling, so the result is
        // truncated. For example, 100000 over 300000 gives 0.33, then 33.00, then 33. A ratio of
        // 0.999 gives 99, not 100.
        a = b.divide(standard, 2, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(100));
        // Spending over the standard is capped here. For example, 450000 over 300000 gives 150,
        // and 100 is returned.
        if(a.compareTo(new BigDecimal(100)) > 0){
            return 100;
        }
        return a.intValue();
    }

    /**
     * Adds the amounts of all given records and returns zero for an empty list. Each amount is
     * read from getOwnerName and parsed as a decimal, so a non-numeric value throws
     * NumberFormatException.
     */
    private BigDecimal calSum (ArrayList<AppSettings> recordsList){

        BigDecimal sum = BigDecimal.ZERO;
        for(int i=0;i<recordsList.size();i++){
            BigDecimal v = new BigDecimal(recordsList.get(i).getOwnerName());
            sum = sum.add(v);
        }
        return sum;
    }

    private int calPercent(){

        // 1. 이달 지출을 알아낸다. 내가 정한 날짜를 기준으로!
        int percent = 0;
        // The month range comes from AppUtils, starting on the user's chosen start day rather than
        // the 1st.
        Calendar now = Calendar.getInstance();
        ArrayList<Integer> mArrangedStartDate = AppUtils.getMonthBoundsFromStartDay(mContext, now); // 0, 1, 2 가 start, 3, 4, 5 가 end

        Calendar start = Calendar.getInstance();
        // Calendar.set(year, month, date) only changes the date fields. The hour, minute and
        // second of getInstance stay as the current time on both start and end.
        start.set(mArrangedStartDate.get(0), mArrangedStartDate.get(1), mArrangedStartDate.get(2));
        Calendar end = Calendar.getInstance();
        end.set(mArrangedStartDate.get(3), mArrangedStartDate.get(4), mArrangedStartDate.get(5));
        // Record type 1 is expenses here. getAmountByType uses the same convention: 0 income, 1
        // expense, 2 saving in, 3 saving out.
        ArrayList<AppSettings> mExpenses = mRecordRepo.queryInOutInRange(1, start, end, "", "", 0);
        BigDecimal mExpenseAmount = calSum(mExpenses);
        //2. 판다머니를 읽는다. DB에 없으면 설정값에서
        ArrayList<Triple> pMoneys = mRecordRepo.listPandasByType(100);
        String pandaMoney = "";
        if(pMoneys.size() > 0){
            pandaMoney = pMoneys.get(0).getThird();
        }else{
            pandaMoney = mPrefs.getPandaMoney();
        }

        // 3. 판다머니(없으면 이달 수입)에서 이달 지출이 차지하는 portion 값을 구한다. (지금 판다머니가 0일수도 있음)
        if(pandaMoney.equals("")){
            percent = portion(calSum(mRecordRepo.queryInOutInRange(0, start, end, "", "", 0)), mExpenseAmount.toString());
        }else{
            // A budget of "0" takes this branch. In that case portion returns 100 as soon as any
            // expense exists.
            percent = portion(new BigDecimal(pandaMoney), mExpenseAmount.toString());
        }
        return percent;
    }

    // 1 ~ 8 은 사진, 10 ~ 80 은 메시지
    private String getMessage(int value){
        // Codes 1 to 8 return the first field of the first entry of that panda type. Codes 10 to
        // 80 return its second field. Any other code returns an empty string.
        String msg = "";

        DatabaseManager dm = new DatabaseManager(mContext);
        MoneyDao rr = new MoneyDao(dm);
        IxmeZoPrefs pm = new IxmeZoPrefs(mContext);

        // Codes 1 to 4 fall back to a stored preference photo when the database has no entry.
        if(value == 1){
            ArrayList<Triple> m1 = rr.listPandasByType(1);
            if (m1.size() > 0) {
                msg = m1.get(0).getFirst();
            } else {
                msg = pm.getPandaPhoto1();
            }
        }else if(value == 2){
            ArrayList<Triple> m2 = rr.listPandasByType(2);
            if (m2.size() > 0) {
                msg = m2.get(0).getFirst();
            } else {
                msg = pm.getPandaPhoto2();
            }
        }else if(value == 3){
            ArrayList<Triple> m3 = rr.listPandasByType(3);
            if (m3.size() > 0) {
                msg = m3.get(0).getFirst();
            } else {
                msg = pm.getPandaPhoto3();
            }
        }else if(value == 4){
            ArrayList<Triple> m4 = rr.listPandasByType(4);
            if (m4.size() > 0) {
                msg = m4.get(0).getFirst();
            } else {
                msg = pm.getPandaPhoto4();
            }
        }else if(value == 5){
            // Codes 5 to 8 have no preference fallback, so they return an empty string when the
            // database has no entry.
            ArrayList<Triple> m5 = rr.listPandasByType(5);
            if (m5.size() > 0) {
                msg = m5.get(0).getFirst();
            }
        }else if(value == 6){
            ArrayList<Triple> m6 = rr.listPandasByType(6);
            if (m6.size() > 0) {
                msg = m6.get(0).getFirst();
            }
        }else if(value == 7){
            ArrayList<Triple> m7 = rr.listPandasByType(7);
            if (m7.size() > 0) {
                msg = m7.get(0).getFirst();
            }
        }else if(value == 8){
            ArrayList<Triple> m8 = rr.listPandasByType(8);
            if (m8.size() > 0) {
                msg = m8.get(0).getFirst();
            }
        }else if(value == 10){
            ArrayList<Triple> m10 = rr.listPandasByType(10);
            if (m10.size() > 0) {
                msg = m10.get(0).getSecond();
            } else {
                msg = pm.getPandaMessage(1);
            }
        }else if(value == 20){
            ArrayList<Triple> m20 = rr.listPandasByType(20);
            if (m20.size() > 0) {
                msg = m20.get(0).getSecond();
            } else {
                msg = pm.getPandaMessage(2);
            }
        }else if(value == 30){
            ArrayList<Triple> m30 = rr.listPandasByType(30);
            if (m30.size() > 0) {
                msg = m30.get(0).getSecond();
            } else {
                msg = pm.getPandaMessage(3);
            }
        }else if(value == 40){
            ArrayList<Triple> m40 = rr.listPandasByType(40);
            if (m40.size() > 0) {
                msg = m40.get(0).getSecond();
            } else {
                msg = pm.getPandaMessage(4);
            }
        }else if(value == 50){
            ArrayList<Triple> m50 = rr.listPandasByType(50);
            if (m50.size() > 0) {
                msg = m50.get(0).getSecond();
            } else {
                msg = pm.getPandaMessage(5);
            }
        }else if(value == 60){
            ArrayList<Triple> m60 = rr.listPandasByType(60);
            if (m60.size() > 0) {
                msg = m60.get(0).getSecond();
            } else {
                msg = pm.getPandaMessage(6);
            }
        }else if(value == 70){
            ArrayList<Triple> m70 = rr.listPandasByType(70);
            if (m70.size() > 0) {
                msg = m70.get(0).getSecond();
            } else {
                msg = pm.getPandaMessage(7);
            }
        }else if(value == 80){
            ArrayList<Triple> m80 = rr.listPandasByType(80);
            if (m80.size() > 0) {
                msg = m80.get(0).getSecond();
            } else {
                msg = pm.getPandaMessage(8);
            }
        }

        return msg;
    }

    public Bitmap createWidgetBitmap (int size){

        // A tumung level of 1 to 5 sets the alpha prefix shared by the fill and the border. Any
        // other value keeps both fully opaque at "#ff".
        IxmeZoPrefs pMoneyPref = new IxmeZoPrefs(mContext);

        // 위젯 배경색 설정
        String backgroundColor = pMoneyPref.getWidgetColor();
        // The border is always white; only its alpha follows the level. For example, level 3 gives
        // a border of "#66ffffff".
        String tumung = "#ff", colorString = "#ffffffff"; //colorString은 테두리색임.
        if(pMoneyPref.getWidgetTumung() == 1){ // 80%
            tumung = "#cc"; colorString = "#ccffffff";
        }else if(pMoneyPref.getWidgetTumung() == 2){ // 60%
            tumung = "#99"; colorString = "#99ffffff";
        }else if(pMoneyPref.getWidgetTumung() == 3){ // 40%
            tumung = "#66"; colorString = "#66ffffff";
        }else if(pMoneyPref.getWidgetTumung() == 4){ // 20%
            tumung = "#33"; colorString = "#33ffffff";
        }else if(pMoneyPref.getWidgetTumung() == 5){ // 0%
            tumung = "#00"; colorString = "#00ffffff";
        }

        String newString = "";
        // An 8-digit "#ffRRGGBB" value has its opaque alpha replaced, e.g. "#ff336699" at level 2
        // becomes "#99336699". A 6-digit "#RRGGBB" value gets the alpha spliced in after "#".
        // replace() acts on every match, not just the first.
        if(backgroundColor.length() == 7){
            newString = backgroundColor.replace("#", tumung);
        }else{
            // An 8-digit colour whose alpha is not "ff" contains no "#ff". In that case it is left
            // unchanged and keeps its own alpha.
            newString = backgroundColor.replace("#ff", tumung);
        }

        // The cast only works if the resource is a shape drawable; any other type throws
        // ClassCastException. Color.parseColor below throws IllegalArgumentException if the stored
        // colour is not a valid hex string.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.shape_tawon_widget);
        drawable.setColor(Color.parseColor(newString));
        drawable.setStroke(AppUtils.dpToPx(mContext, 1.0F), Color.parseColor(colorString));

        Bitmap b = null;
        Canvas myCanvas = null;
        // Size 1 is 146x72 dp and size 2 is 146x146 dp. Any other value gives 220x146 dp.
        if(size == 1) {
            b = Bitmap.createBitmap(AppUtils.dpToPx(mContext, 146.0F), AppUtils.dpToPx(mContext, 72.0F), Bitmap.Config.ARGB_8888);
            myCanvas = new Canvas(b);
        }else if(size == 2){
            b = Bitmap.createBitmap(AppUtils.dpToPx(mContext, 146.0F), AppUtils.dpToPx(mContext, 146.0F), Bitmap.Config.ARGB_8888);
            myCanvas = new Canvas(b);
        }else{
            b = Bitmap.createBitmap(AppUtils.dpToPx(mContext, 220.0F), AppUtils.dpToPx(mContext, 146.0F), Bitmap.Config.ARGB_8888);
            myCanvas = new Canvas(b);
        }
        // A drawable starts with empty bounds. Without this call nothing would be drawn on the
        // canvas.
        drawable.setBounds(0,0, myCanvas.getWidth(), myCanvas.getHeight());
        drawable.draw(myCanvas);

        return b;
    }

    public String getPandaMessage (){

        // Because portion never goes outside 0 to 100, the chain below always matches a band. The
        // message is empty only when getMessage finds nothing.
        int percent = calPercent();
        String message = "";

        // These bounds (15, 30, 45, 60, 70, 80, 90) are repeated in getPandaImageRes and
        // getPandaPhoto. Keep all three in step, or the image, message and photo will disagree for
        // the same percent.
        if(percent < 15 && percent >= 0){
            message = getMessage(10);
        }else if(percent < 30 && percent >= 15){
            message = getMessage(20);
        }else if(percent < 45 && percent >= 30){
            message = getMessage(30);
        }else if(percent < 60 && percent >= 45){
            message = getMessage(40);
        }else if(percent < 70 && percent >= 60){
            message = getMessage(50);
        }else if(percent < 80 && percent >= 70){
            message = getMessage(60);
        }else if(percent < 90 && percent >= 80){
            message = getMessage(70);
        }else if(percent >= 90){
            message = getMessage(80);
        }

        return message;
    }

    public int getPandaImageRes (){

        int res = 0;
        // The same percent bands select ic_panda0 through ic_panda7. The result stays 0 only if no
        // band matches, which the range of portion rules out.
        int percent = calPercent();
        if(percent < 15 && percent >= 0) {
            res = R.drawable.ic_panda0;
        }else if(percent < 30 && percent >= 15){
            res = R.drawable.ic_panda1;
        }else if(percent < 45 && percent >= 30){
            res = R.drawable.ic_panda2;
        }else if(percent < 60 && percent >= 45){
            res = R.drawable.ic_panda3;
        }else if(percent < 70 && percent >= 60){
            res = R.drawable.ic_panda4;
        }else if(percent < 80 && percent >= 70){
            res = R.drawable.ic_panda5;
        }else if(percent < 90 && percent >= 80){
            res = R.drawable.ic_panda6;
        }else if(percent >= 90){
            res = R.drawable.ic_panda7;
        }

        return res;
    }

    public Bitmap createSmallWidgetBitmap (int size){

        // Here the fill is white and takes the tumung alpha. The border is a fixed light grey with
        // the same alpha. For example, level 2 gives a fill of "#99ffffff" and a border of
        // "#99e6e6e6".
        IxmeZoPrefs pMoneyPref = new IxmeZoPrefs(mContext);

        // 위젯 배경색 설정
        String tumung = "#ff", colorString = "#ffffffff"; //colorString은 배경색임.
        if(pMoneyPref.getWidgetTumung() == 1){ // 80%
            tumung = "#cc"; colorString = "#ccffffff";
        }else if(pMoneyPref.getWidgetTumung() == 2){ // 60%
            tumung = "#99"; colorString = "#99ffffff";
        }else if(pMoneyPref.getWidgetTumung() == 3){ // 40%
            tumung = "#66"; colorString = "#66ffffff";
        }else if(pMoneyPref.getWidgetTumung() == 4){ // 20%
            tumung = "#33"; colorString = "#33ffffff";
        }else if(pMoneyPref.getWidgetTumung() == 5){ // 0%
            tumung = "#00"; colorString = "#00ffffff";
        }
        String backgroundnewtmpColor = "#ffe6e6e6";
        String newString = backgroundnewtmpColor.replace("#ff", tumung);

        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.shape_tawon_widget2);
        drawable.setColor(Color.parseColor(colorString));
        drawable.setStroke(AppUtils.dpToPx(mContext, 1.0F), Color.parseColor(newString));

        Bitmap b = null;
        Canvas myCanvas = null;
        // Size 1 is 80x60 dp. Size 2 and every other value give 126x126 dp.
        if(size == 1) {
            b = Bitmap.createBitmap(AppUtils.dpToPx(mContext, 80.0F), AppUtils.dpToPx(mContext, 60.0F), Bitmap.Config.ARGB_8888);
            myCanvas = new Canvas(b);
        }else if(size == 2){
            b = Bitmap.createBitmap(AppUtils.dpToPx(mContext, 126.0F), AppUtils.dpToPx(mContext, 126.0F), Bitmap.Config.ARGB_8888);
            myCanvas = new Canvas(b);
        }else{
            b = Bitmap.createBitmap(AppUtils.dpToPx(mContext, 126.0F), AppUtils.dpToPx(mContext, 126.0F), Bitmap.Config.ARGB_8888);
            myCanvas = new Canvas(b);
        }
        drawable.setBounds(0,0, myCanvas.getWidth(), myCanvas.getHeight());
        drawable.draw(myCanvas);

        return b;
    }

    public String getPandaPhoto() {

        // For percents of 60 and above, codes 5 to 8 are used, and these have no preference
        // fallback. The photo can therefore be an empty string there.
        int percent = calPercent();
        String message = "";
        if (percent < 15 && percent >= 0) {
            message = getMessage(1);
        } else if (percent < 30 && percent >= 15) {
            message = getMessage(2);
        } else if (percent < 45 && percent >= 30) {
            message = getMessage(3);
        } else if (percent < 60 && percent >= 45) {
            message = getMessage(4);
        } else if (percent < 70 && percent >= 60) {
            message = getMessage(5);
        } else if (percent < 80 && percent >= 70) {
            message = getMessage(6);
        } else if (percent < 90 && percent >= 80) {
            message = getMessage(7);
        } else if (percent >= 90) {
            message = getMessage(8);
        }
        return message;
    }

    /**
     * Codes 0 to 3 cover the current month, 4 to 7 the current week and 8 to 11 today. Within each
     * group of four, the position picks income, expense, net saving or balance. Codes 12 and 13
     * return totals from MoneyRepository without any range query.
     */
    public BigDecimal getAmountByType(int type) {

        BigDecimal money = BigDecimal.ZERO;
        ArrayList<Integer> mArrangedStartDate;

        Calendar now = Calendar.getInstance();
        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();

        // A negative code also takes this branch. It runs the month queries but reaches the final
        // else and returns zero.
        if (type < 4) { // 이달
            mArrangedStartDate = AppUtils.getMonthBoundsFromStartDay(mContext, now);
            start.set(mArrangedStartDate.get(0), mArrangedStartDate.get(1), mArrangedStartDate.get(2));
            end.set(mArrangedStartDate.get(3), mArrangedStartDate.get(4), mArrangedStartDate.get(5));
        } else if (type > 3 && type < 8) { // 이주
            mArrangedStartDate = AppUtils.getWeekRange(mContext, now);
            start.set(mArrangedStartDate.get(0), mArrangedStartDate.get(1), mArrangedStartDate.get(2));
            end.set(mArrangedStartDate.get(3), mArrangedStartDate.get(4), mArrangedStartDate.get(5));
        } else if (type > 7 && type < 12) { // 오늘
            // Start and end get the same date. Both keep the current time of day from getInstance.
            start.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
            end.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        } else if (type == 12) { // 현재잔액
            return new MoneyRepository(mContext).getBalance();
        } else if (type == 13) { // 저축금액
            return new MoneyRepository(mContext).getSavingMoney();
        }

        // All four queries run even though only one sum, or one combination of them, is returned.
        // Codes of 14 and above skip every range branch, so start and end stay at now, and zero is
        // returned at the end.
        ArrayList<AppSettings> listIncome = mRecordRepo.queryInOutInRange(0, start, end, "", "", 0);
        ArrayList<AppSettings> listExpense = mRecordRepo.queryInOutInRange(1, start, end, "", "", 0);
        ArrayList<AppSettings> listSavingIn = mRecordRepo.queryInOutInRange(2, start, end, "", "", 0);
        ArrayList<AppSettings> listSavingOut = mRecordRepo.queryInOutInRange(3, start, end, "", "", 0);

        BigDecimal sumIncome = calSum(listIncome);
        BigDecimal sumExpense = calSum(listExpense);
        BigDecimal sumSavingIn = calSum(listSavingIn);
        BigDecimal sumSavingOut = calSum(listSavingOut);
        // Saving deposits reduce the balance and withdrawals add back. For example, income 100,
        // expense 40, saving in 30 and saving out 10 give a balance of 40.
        BigDecimal balance = sumIncome.subtract(sumExpense).subtract(sumSavingIn).add(sumSavingOut);

        if (type == 0 || type == 4 || type == 8) { // 수입
            return sumIncome;
        } else if (type == 1 || type == 5 || type == 9) { // 지출
            return sumExpense;
        } else if (type == 2 || type == 6 || type == 10) { // 저축
            // Net saving is deposits minus withdrawals. With the numbers above it is 20.
            return sumSavingIn.subtract(sumSavingOut);
        } else if (type == 3 || type == 7 || type == 11) { // 잔액
            return balance;
        } else {
            return money;
        }
    }


    public Bitmap createIconBitmap (int size){

        // 위젯 배경색 설정
        String tumung = "#ff", colorString = "#ffffffff"; //colorString은 배경색임.
        // This uses the mPrefs field, while the other two bitmap builders create their own prefs.
        // The colours match createSmallWidgetBitmap.
        if(mPrefs.getWidgetTumung() == 1){ // 80%
            tumung = "#cc"; colorString = "#ccffffff";
        }else if(mPrefs.getWidgetTumung() == 2){ // 60%
            tumung = "#99"; colorString = "#99ffffff";
        }else if(mPrefs.getWidgetTumung() == 3){ // 40%
            tumung = "#66"; colorString = "#66ffffff";
        }else if(mPrefs.getWidgetTumung() == 4){ // 20%
            tumung = "#33"; colorString = "#33ffffff";
        }else if(mPrefs.getWidgetTumung() == 5){ // 0%
            tumung = "#00"; colorString = "#00ffffff";
        }
        String backgroundnewtmpColor = "#ffe6e6e6";
        String newString = backgroundnewtmpColor.replace("#ff", tumung);

        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(mContext, R.drawable.shape_tawon_widget2);
        drawable.setColor(Color.parseColor(colorString));
        drawable.setStroke(AppUtils.dpToPx(mContext, 1.0F), Color.parseColor(newString));

        Bitmap b = null;
        Canvas myCanvas = null;
        // Size 1 is a 50 dp square, and any other value is a 66 dp square.
        if(size == 1) {
            b = Bitmap.createBitmap(AppUtils.dpToPx(mContext, 50.0F), AppUtils.dpToPx(mContext, 50.0F), Bitmap.Config.ARGB_8888);
            myCanvas = new Canvas(b);
        }else{
            b = Bitmap.createBitmap(AppUtils.dpToPx(mContext, 66.0F), AppUtils.dpToPx(mContext, 66.0F), Bitmap.Config.ARGB_8888);
            myCanvas = new Canvas(b);
        }
        drawable.setBounds(0,0, myCanvas.getWidth(), myCanvas.getHeight());
        drawable.draw(myCanvas);

        return b;
    }

    /**
     * Uses the same code groups as getAmountByType. Codes 12 and 13 share the balance colour, and
     * any code outside 0 to 13 gets black.
     */
    public int getColorForType (int type){

        int color = 0;
        if (type == 0 || type == 4 || type == 8) { // 수입
            color = ContextCompat.getColor(mContext, R.color.in);
        } else if (type == 1 || type == 5 || type == 9) { // 지출
            color = ContextCompat.getColor(mContext, R.color.out);
        } else if (type == 2 || type == 6 || type == 10) { // 저축
            color = ContextCompat.getColor(mContext, R.color.savingIn);
        } else if (type == 3 || type == 7 || type == 11 || type == 12 || type == 13) { // 잔액
            color = ContextCompat.getColor(mContext, R.color.balance);
        } else {
            color = ContextCompat.getColor(mContext, R.color.black);
        }
        return color;
    }

    /**
     * The labels follow the code groups of getAmountByType: month, week, then today, with 12 and
     * 13 as running totals. Any other code returns an empty label.
     */
    public String getLabel (int type) {
        String label = "";
        if (type == 0) {
            label = "이달의 수입";
        } else if (type == 1) {
            label = "이달의 지출";
        } else if (type == 2) {
            label = "이달의 저축";
        } else if (type == 3) {
            label = "이달의 잔액";
        } else if(type == 4){
            label = "이주의 수입";
        }else if(type == 5){
            label = "이주의 지출";
        }else if(type == 6){
            label = "이주의 저축";
        }else if(type == 7){
            label = "이주의 잔액";
        } else if (type == 8) {
            label = "오늘의 수입";
        } else if (type == 9) {
            label = "오늘의 지출";
        } else if (type == 10) {
            label = "오늘의 저축";
        } else if (type == 11) {
            label = "오늘의 잔액";
        } else if (type == 12) {
            label = "잔액(현재 잔액)";
        } else if (type == 13) {
            label = "저축(저축 잔액)";
        }
        return label;
    }
}
