/*
 * Gathers stateless helpers that screens call directly: text sizes and pixel conversion, amount
 * and number formatting, date and time labels with Korean markers, accounting-period ranges,
 * tinted button backgrounds, bitmap release and runtime permission checks. Helpers that depend on
 * settings read IxmeZoPrefs from the passed Context at call time, so a changed setting applies on
 * the next call. The amount helpers share one number format: comma grouping, a dot decimal and at
 * most three fraction digits. The range helpers return six integers with zero-based months.
 */
package app.ixmezo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hs.app.ixmezo.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static helpers for text sizes, amount and date formatting, period ranges, button backgrounds and
 * permissions. Most read settings from a new IxmeZoPrefs on every call.
 */
public class AppUtils {
    /**
     * The int cast truncates, so 10 dp at density 2.625 gives 26.25 and returns 26.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Picks an integer resource by level (1 to 7) and the stored text-size choice (0 to 3 select
     * the Small, Normal, Large and BigLarge resources); a level or choice outside those ranges
     * falls through to 16. For example, level 3 with choice 2 reads textSizeLarge3.
     */
    public static int getTextSizeForLevel(Context context, int level) {
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        int defaultSize = 16;

        if (level == 1) {
            if (prefs.getTextSize() == 0) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeSmall1);
            } else if (prefs.getTextSize() == 1) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeNormal1);
            } else if (prefs.getTextSize() == 2) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeLarge1);
            } else if (prefs.getTextSize() == 3) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeBigLarge1);
            }
        } else if (level == 2) {
            if (prefs.getTextSize() == 0) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeSmall2);
            } else if (prefs.getTextSize() == 1) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeNormal2);
            } else if (prefs.getTextSize() == 2) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeLarge2);
            } else if (prefs.getTextSize() == 3) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeBigLarge2);
            }
        } else if (level == 3) {
            if (prefs.getTextSize() == 0) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeSmall3);
            } else if (prefs.getTextSize() == 1) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeNormal3);
            } else if (prefs.getTextSize() == 2) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeLarge3);
            } else if (prefs.getTextSize() == 3) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeBigLarge3);
            }
        } else if (level == 4) {
            if (prefs.getTextSize() == 0) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeSmall4);
            } else if (prefs.getTextSize() == 1) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeNormal4);
            } else if (prefs.getTextSize() == 2) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeLarge4);
            } else if (prefs.getTextSize() == 3) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeBigLarge4);
            }
        } else if (level == 5) {
            if (prefs.getTextSize() == 0) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeSmall5);
            } else if (prefs.getTextSize() == 1) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeNormal5);
            } else if (prefs.getTextSize() == 2) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeLarge5);
            } else if (prefs.getTextSize() == 3) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeBigLarge5);
            }
        } else if (level == 6) {
            if (prefs.getTextSize() == 0) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeSmall6);
            } else if (prefs.getTextSize() == 1) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeNormal6);
            } else if (prefs.getTextSize() == 2) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeLarge6);
            } else if (prefs.getTextSize() == 3) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeBigLarge6);
            }
        } else if (level == 7) {
            if (prefs.getTextSize() == 0) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeSmall7);
            } else if (prefs.getTextSize() == 1) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeNormal7);
            } else if (prefs.getTextSize() == 2) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeLarge7);
            } else if (prefs.getTextSize() == 3) {
                defaultSize = context.getResources().getInteger(R.integer.textSizeBigLarge7);
            }
        }

        return defaultSize;
    }

    /**
     * Before API 24 only the one-argument form exists, so the mode flag is passed only on newer
     * releases, where legacy mode matches the old behavior.
     */
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            result = Html.fromHtml(html);
        } else {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return result;
    }


    /**
     * The text is parsed as BigDecimal and formatted as a double, so trailing zeros drop:
     * "1234567.50" becomes "1,234,567.5" before the money symbol is added.
     */
    public static String formatCurrency(Context context, String strCurrency) {
        String strRet = "";

        try {
            DecimalFormat df = new DecimalFormat();
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setGroupingSeparator(',');
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            df.setGroupingSize(3);
            df.setMaximumFractionDigits(3);
            strRet = df.format(new BigDecimal(strCurrency).doubleValue());

        } catch (Exception e) {
            // Null or non-numeric input yields only the money symbol instead of an exception.
            return appendUnit(context, "");
        }
        return appendUnit(context, strRet);
    }

    /**
     * Like formatCurrency, but keeps as many fraction digits as the input wrote, up to three, so
     * "12.50" stays "12.50" instead of becoming "12.5".
     */
    public static String formatCurrencyMinDigits(Context context, String strCurrency) {
        String strRet = "";

        try {
            DecimalFormat df = new DecimalFormat();
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setGroupingSeparator(',');
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            df.setGroupingSize(3);
            df.setMaximumFractionDigits(3);
            if (strCurrency.contains(".")) {
                int i;
                // The tail from the dot onward, minus the dot itself, counts the written fraction
                // digits: "1.23456" gives 5, which is capped to 3, so the output is "1.235".
                String strCurrency2 = strCurrency.substring(strCurrency.indexOf("."), strCurrency.length());
                i = strCurrency2.length();
                i--;
                if (i > 3) {
                    i = 3;
                }
                df.setMinimumFractionDigits(i);
            }
            strRet = df.format(new BigDecimal(strCurrency).doubleValue());

        } catch (Exception e) {
            return appendUnit(context, "");
        }
        return appendUnit(context, strRet);
    }

    /**
     * Uses the same grouping and rounding as formatCurrency but adds no symbol; on a parse failure
     * the input is returned unchanged, so callers may get back non-numeric text or null.
     */
    public static String formatNumber(Context context, String strNumber) {
        String strRet = "0";
        try {
            DecimalFormat df = new DecimalFormat();
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setGroupingSeparator(',');
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            df.setGroupingSize(3);
            df.setMaximumFractionDigits(3);
            strRet = df.format(new BigDecimal(strNumber).doubleValue());

        } catch (Exception e) {
            strRet = strNumber;
        }
        return strRet;
    }

    /**
     * Reverses the amount formatting so the text can be parsed again: "$1,234.5" with symbol "$"
     * gives "1234.5". A null amount makes replace throw, and the method then returns "0".
     */
    public static String stripFormatting(Context context, String strAmount) {
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        String strRet = "0";
        try {
            strRet = strAmount.replace(prefs.getMoneySymbol(), "");
            strRet = strRet.replace(",", "");
            strRet = strRet.replace(" ", "");
        } catch (Exception e) {
            strRet = "0";
        }
        return strRet;
    }

    /**
     * Calendar months are zero-based, hence the increment; 5 March 2024 gives "2024. 03. 05".
     */
    public static String formatDate(Calendar calDate) {
        String strRet = "";
        int iYear = calDate.get(Calendar.YEAR);
        int iMonth = calDate.get(Calendar.MONTH);
        iMonth++;
        int iDay = calDate.get(Calendar.DAY_OF_MONTH);

        String strMonth = "" + iMonth;
        String strDay = "" + iDay;

        if (iMonth < 10) {
            strMonth = "0" + iMonth;
        }

        if (iDay < 10) {
            strDay = "0" + iDay;
        }

        strRet = "" + iYear + ". " + strMonth + ". " + strDay;

        return strRet;
    }

    /**
     * Appends a space and getWeekdayLabel to the formatDate text, e.g. "2024. 03. 05 (화)" for a
     * Tuesday.
     */
    public static String formatDateWithWeekday(Calendar calDate) {
        String strRet = "";
        int iYear = calDate.get(Calendar.YEAR);
        int iMonth = calDate.get(Calendar.MONTH);
        iMonth++;
        int iDay = calDate.get(Calendar.DAY_OF_MONTH);

        String strMonth = "" + iMonth;
        String strDay = "" + iDay;

        if (iMonth < 10) {
            strMonth = "0" + iMonth;
        }

        if (iDay < 10) {
            strDay = "0" + iDay;
        }

        strRet = "" + iYear + ". " + strMonth + ". " + strDay + " " + getWeekdayLabel(calDate);

        return strRet;
    }

    /**
     * Produces the same padded fields with no separators, e.g. "20240305", so four-digit years
     * sort in date order as plain text.
     */
    public static String formatDateCompact(Calendar calDate) {
        String strRet = "";
        int iYear = calDate.get(Calendar.YEAR);
        int iMonth = calDate.get(Calendar.MONTH);
        iMonth++;
        int iDay = calDate.get(Calendar.DAY_OF_MONTH);

        String strMonth = "" + iMonth;
        String strDay = "" + iDay;

        if (iMonth < 10) {
            strMonth = "0" + iMonth;
        }

        if (iDay < 10) {
            strDay = "0" + iDay;
        }

        strRet = "" + iYear + strMonth + strDay;

        return strRet;
    }

    /**
     * The week number is not padded, e.g. "2024. 03. 2주차". WEEK_OF_MONTH depends on the calendar's
     * first day of week and minimal days in the first week.
     */
    public static String formatWeekOfMonth(Calendar calDate) {
        String strRet = "";
        int iYear = calDate.get(Calendar.YEAR);
        int iMonth = calDate.get(Calendar.MONTH);
        iMonth++;
        int iWeek = calDate.get(Calendar.WEEK_OF_MONTH);

        String strMonth = "" + iMonth;
        String strWeek = "" + iWeek;

        if (iMonth < 10) {
            strMonth = "0" + iMonth;
        }

        strRet = "" + iYear + ". " + strMonth + ". " + strWeek + "주차";

        return strRet;
    }

    /**
     * The year comes from the first date only, so November 2024 to January 2025 renders as "2024.
     * 11 ~ 01".
     */
    public static String formatDateRange(Calendar calDate1, Calendar calDate2) {
        String strRet = "";
        int iYear = calDate1.get(Calendar.YEAR);
        int iMonth1 = calDate1.get(Calendar.MONTH);
        iMonth1++;
        int iMonth2 = calDate2.get(Calendar.MONTH);
        iMonth2++;

        String strMonth1 = "" + iMonth1;
        String strMonth2 = "" + iMonth2;

        if (iMonth1 < 10) {
            strMonth1 = "0" + iMonth1;
        }

        if (iMonth2 < 10) {
            strMonth2 = "0" + iMonth2;
        }

        strRet = "" + iYear + ". " + strMonth1 + " ~ " + strMonth2;

        return strRet;
    }

    // month is kept zero-based here
    public static String formatDateDigits(Calendar calDate) {
        String strRet = "";
        int iYear = calDate.get(Calendar.YEAR);
        int iMonth = calDate.get(Calendar.MONTH);
        int iDay = calDate.get(Calendar.DAY_OF_MONTH);

        String strMonth = "" + iMonth;
        String strDay = "" + iDay;

        if (iMonth < 10){
            strMonth = "0" + iMonth;
        }

        if (iDay < 10) {
            strDay ="0" + iDay;
        }

        strRet = "" + iYear + strMonth + strDay;

        return strRet;
    }

    public static String formatYear(Calendar calDate) {
        String strRet = "";

        int iYear = calDate.get(Calendar.YEAR);

        strRet = "" + iYear;

        return strRet;
    }

    public static String formatYearMonth(Calendar calDate) {
        String strRet = "";

        int iYear = calDate.get(Calendar.YEAR);
        int iMonth = calDate.get(Calendar.MONTH);
        iMonth++;

        String strMonth = "" + iMonth;

        if (iMonth < 10) {
            strMonth = "0" + iMonth;
        }

        strRet = "" + iYear + ". " + strMonth;

        return strRet;
    }

    public static String formatYearMonthCompact(Calendar calDate) {
        String strRet = "";

        int iYear = calDate.get(Calendar.YEAR);
        int iMonth = calDate.get(Calendar.MONTH);

        String strMonth = "" + iMonth;

        if (iMonth < 10) {
            strMonth = "0" + iMonth;
        }

        strRet = "" + iYear + strMonth;

        return strRet;
    }

    /**
     * Shows no year and no padding; January to March gives "1월 ~ 3월".
     */
    public static String formatMonthRange(Calendar calDate1, Calendar calDate2) {
        String strRet = "";
        int iMonth1 = calDate1.get(Calendar.MONTH);
        iMonth1++;
        int iMonth2 = calDate2.get(Calendar.MONTH);
        iMonth2++;

        String strMonth1 = "" + iMonth1;
        String strMonth2 = "" + iMonth2;

        strRet = strMonth1 + "월 ~ " + strMonth2 + "월";

        return strRet;
    }

    /**
     * Spans twelve years, from six back to five ahead: 2024 gives "2018 ~ 2029".
     */
    public static String formatYearRange(Calendar calDate) {
        String strRet = "";
        // Fresh calendars receive the date fields, so the add calls below never change the
        // caller's Calendar.
        Calendar calDate1 = Calendar.getInstance();
        Calendar calDate2 = Calendar.getInstance();

        calDate1.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DAY_OF_MONTH));
        calDate2.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DAY_OF_MONTH));

        calDate1.add(Calendar.YEAR,-6);
        calDate2.add(Calendar.YEAR,5);

        int iYear1 = calDate1.get(Calendar.YEAR);
        int iYear2 = calDate2.get(Calendar.YEAR);

        strRet = "" + iYear1 + " ~ " + iYear2;
        return strRet;
    }

    /**
     * Hour and minute are padded but seconds are not, so 09:05:07 gives "0905_7".
     */
    public static String formatTimeCompact(Calendar calDate) {
        String strRet = "";
        int iHour = calDate.get(Calendar.HOUR_OF_DAY);
        int iMinute = calDate.get(Calendar.MINUTE);
        int iSecond = calDate.get(Calendar.SECOND);

        String strHour = "" + iHour;
        String strMinute = "" + iMinute;

        if (iHour < 10){
            strHour = "0" + iHour;
        }

        if (iMinute < 10) {
            strMinute ="0" + iMinute;
        }

        strRet = "" + strHour + strMinute + "_" + iSecond;

        return strRet;
    }

    /**
     * The Korean morning or afternoon marker comes from AM_PM; 13:05 gives "오후 01:05".
     */
    public static String formatTimeAmPm(Calendar calDate) {
        String strRet = "";
        int iHour = calDate.get(Calendar.HOUR_OF_DAY);
        int iMinute = calDate.get(Calendar.MINUTE);
        int iAmPm = calDate.get(Calendar.AM_PM);

        String strAmPm = "오전";

        if (iAmPm == Calendar.AM){
            strAmPm = "오전";
        } else {
            strAmPm = "오후";
        }

        // Only hours above 12 shift, so 12:30 stays "오후 12:30" and 00:15 stays "오전 00:15".
        if (iHour > 12) {
            iHour -= 12;
        }

        String strHour = "" + iHour;
        String strMinute = "" + iMinute;

        if (iHour < 10){
            strHour = "0" + iHour;
        }

        if (iMinute < 10) {
            strMinute ="0" + iMinute;
        }

        strRet = strAmPm + " " + strHour + ":" + strMinute;

        return strRet;
    }

    public static String formatMonthKorean(Calendar calDate) {
        String strRet = "";
        int iMonth = calDate.get(Calendar.MONTH);
        iMonth++;

        String strMonth = "" + iMonth;
        strRet = strMonth + "월";

        return strRet;
    }

    /**
     * Any DAY_OF_WEEK value yields a one-character Korean weekday in parentheses; Tuesday gives
     * "(화)".
     */
    public static String getWeekdayLabel(Calendar calDate) {
        String strRet = "";
        int dayOfWeek = calDate.get(Calendar.DAY_OF_WEEK);

        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                strRet = "(일)";
                break;

            case Calendar.MONDAY:
                strRet = "(월)";
                break;

            case Calendar.TUESDAY:
                strRet = "(화)";
                break;

            case Calendar.WEDNESDAY:
                strRet = "(수)";
                break;

            case Calendar.THURSDAY:
                strRet = "(목)";
                break;

            case Calendar.FRIDAY:
                strRet = "(금)";
                break;

            case Calendar.SATURDAY:
                strRet = "(토)";
                break;
        }
        return strRet;
    }

    /**
     * The symbol goes after the amount when the location setting is positive and before it
     * otherwise; with "$" and location 0, "1,000" becomes "$1,000".
     */
    private static String appendUnit(Context context, String strAmount) {
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        String strRet = "";

        if (prefs.getSymbolLocation() > 0) {
            strRet = strAmount + prefs.getMoneySymbol();
        } else {
            strRet = prefs.getMoneySymbol() + strAmount;
        }

        return strRet;
    }

    /**
     * Cuts off the fraction without rounding and sets the sign aside. It then drops whole groups
     * of three digits by length and groups the rest, so "1999999999" becomes "1,999M".
     */
    public static String abbreviateNumber(String strAmount) {
        String strRet = "";
        String strTemp = "";
        String strSuffix = "";
        boolean bNegative = false;

        strRet = strAmount;

        if (strRet.contains(".")) {
            strRet = strRet.substring(0, strRet.indexOf("."));
        }

        // Each minus character is removed and remembered, so the sign can be put back in front of
        // the suffix form.
        if (strRet.contains("-")) {
            strRet = strRet.replace("-","");
            bNegative = true;
        }

        // Each branch keeps four to six leading digits (more above 27 digits) and names the
        // dropped power of a thousand. Values of 8 or 9 digits take k, so "12345678" gives
        // "12,345k", while 7 digits or fewer stay whole.
        if (strRet.length() > 27) {
            strTemp = strRet.substring(0, strRet.length() - 24);
            strSuffix = "Y";
        } else if (strRet.length() > 24) {
            strTemp = strRet.substring(0, strRet.length() - 21);
            strSuffix = "Z";
        } else if (strRet.length() > 21) {
            strTemp = strRet.substring(0, strRet.length() - 18);
            strSuffix = "E";
        } else if (strRet.length() > 18) {
            strTemp = strRet.substring(0, strRet.length() - 15);
            strSuffix = "P";
        } else if (strRet.length() > 15) {
            strTemp = strRet.substring(0, strRet.length() - 12);
            strSuffix = "T";
        } else if (strRet.length() > 12) {
            strTemp = strRet.substring(0, strRet.length() - 9);
            strSuffix = "G";
        } else if (strRet.length() > 9) {
            strTemp = strRet.substring(0, strRet.length() - 6);
            strSuffix = "M";
        } else if (strRet.length() > 7) {
            strTemp = strRet.substring(0, strRet.length() - 3);
            strSuffix = "k";
        } else {
            strTemp = strRet;
        }

        try {
            DecimalFormat df = new DecimalFormat();
            DecimalFormatSymbols dfs = new DecimalFormatSymbols();
            dfs.setGroupingSeparator(',');
            dfs.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(dfs);
            df.setGroupingSize(3);
            df.setMaximumFractionDigits(3);
            strTemp = df.format(new BigDecimal(strTemp).doubleValue());
            strTemp += strSuffix;
            strRet = strTemp;
        } catch (Exception e) {
            // not a number: return the shortened digits without suffix or sign
            return strTemp;
        }

        // The sign returns only on the success path; "-2500000000" comes out as "-2,500M".
        if (bNegative) {
            strRet = "-" + strRet;
        }

        return strRet;
    }

    /**
     * Returns a one-year period containing calDate, in the order start year, start month, start
     * day, end year, end month, end day. With start day 1 the period is 1 January to 31 December
     * of calDate's year.
     */
    public static ArrayList<Integer> getMonthBounds(Context context, Calendar calDate) {
        ArrayList<Integer> aryRet = new ArrayList<Integer>();
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        int iStartDate = prefs.getStartDate();

        // getActualMinimum and getActualMaximum of MONTH give January and December.
        calStart.set(calDate.get(Calendar.YEAR), calDate.getActualMinimum(Calendar.MONTH), 1);
        calEnd.set(calDate.get(Calendar.YEAR), calDate.getActualMaximum(Calendar.MONTH), 31);

        if (iStartDate != 1) {
            // When the start day is still ahead in calDate's month, the period began a year back;
            // otherwise it runs into the next year. With start day 25, 10 March 2024 gives 25
            // December 2023 to 24 December 2024, and 28 March 2024 gives 25 January 2024 to 24
            // January 2025.
            if (iStartDate > calDate.get(Calendar.DAY_OF_MONTH)) {
                // if start date is bigger than current date, start will last month
                calStart.add(Calendar.MONTH, -1);
            } else {
                // else, if start date is smaller or equals to current date, end will next month
                calEnd.add(Calendar.MONTH, 1);
            }

            // If the start day lies past the end of the start month, the start moves to the 1st of
            // the following month instead of overflowing the day field.
            if (calStart.getActualMaximum(Calendar.DAY_OF_MONTH) < iStartDate) {
                calStart.add(Calendar.MONTH, 1);
                calStart.set(Calendar.DAY_OF_MONTH, 1);
            } else {
                // else normal start date
                calStart.set(Calendar.DAY_OF_MONTH, iStartDate);
            }

            // The end is the day before the start day, clamped to the month's last day; start day
            // 31 with a February end gives February's last day.
            if (calEnd.getActualMaximum(Calendar.DAY_OF_MONTH) < iStartDate - 1) {
                calEnd.set(Calendar.DAY_OF_MONTH, calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                calEnd.set(Calendar.DAY_OF_MONTH, iStartDate - 1);
            }
        }

        aryRet.add(calStart.get(Calendar.YEAR));
        aryRet.add(calStart.get(Calendar.MONTH));
        aryRet.add(calStart.get(Calendar.DAY_OF_MONTH));
        aryRet.add(calEnd.get(Calendar.YEAR));
        aryRet.add(calEnd.get(Calendar.MONTH));
        aryRet.add(calEnd.get(Calendar.DAY_OF_MONTH));

        return aryRet;
    }

    /**
     * Applies the getMonthBounds rule to a single month: it begins from the first and last day of
     * calDate's own month and returns the same six-value order.
     */
    public static ArrayList<Integer> getMonthBoundsFromStartDay(Context context, Calendar calDate) {
        ArrayList<Integer> aryRet = new ArrayList<Integer>();
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        int iStartDate = prefs.getStartDate();

        calStart.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.getActualMinimum(Calendar.DAY_OF_MONTH));
        calEnd.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.getActualMaximum(Calendar.DAY_OF_MONTH));

        if (iStartDate != 1) {
            // With start day 25, 10 March 2024 gives 25 February to 24 March, and 28 March gives
            // 25 March to 24 April.
            if (iStartDate > calDate.get(Calendar.DAY_OF_MONTH)) {
                // if start date is bigger than current date, start will last month
                calStart.add(Calendar.MONTH, -1);
            } else {
                // else, if start date is smaller or equals to current date, end will next month
                calEnd.add(Calendar.MONTH, 1);
            }

            // With start day 31 on 10 March 2024, the start month is February, which has no 31st,
            // so the period becomes 1 to 30 March.
            if (calStart.getActualMaximum(Calendar.DAY_OF_MONTH) < iStartDate) {
                calStart.add(Calendar.MONTH, 1);
                calStart.set(Calendar.DAY_OF_MONTH, 1);
            } else {
                // else normal start date
                calStart.set(Calendar.DAY_OF_MONTH, iStartDate);
            }

            // Adding a month can land in a shorter month, and Calendar.add clamps the day: 31
            // January 2024 plus one month is 29 February, which this step then resets.
            if (calEnd.getActualMaximum(Calendar.DAY_OF_MONTH) < iStartDate - 1) {
                calEnd.set(Calendar.DAY_OF_MONTH, calEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            } else {
                calEnd.set(Calendar.DAY_OF_MONTH, iStartDate - 1);
            }
        }

        aryRet.add(calStart.get(Calendar.YEAR));
        aryRet.add(calStart.get(Calendar.MONTH));
        aryRet.add(calStart.get(Calendar.DAY_OF_MONTH));
        aryRet.add(calEnd.get(Calendar.YEAR));
        aryRet.add(calEnd.get(Calendar.MONTH));
        aryRet.add(calEnd.get(Calendar.DAY_OF_MONTH));

        return aryRet;
    }

    /**
     * Returns the seven-day week containing calDate in the same six-value order. The arithmetic
     * treats the stored start weekday as days after Sunday (0 for Sunday, 1 for Monday), while
     * DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
     */
    public static ArrayList<Integer> getWeekRange(Context context, Calendar calDate) {
        ArrayList<Integer> aryRet = new ArrayList<Integer>();
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        int iStartWeekday = prefs.getStartWeekday();

        int iWeekday = calDate.get(Calendar.DAY_OF_WEEK);

        // set equal
        calStart.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DAY_OF_MONTH));
        calEnd.set(calDate.get(Calendar.YEAR), calDate.get(Calendar.MONTH), calDate.get(Calendar.DAY_OF_MONTH));

        // If calDate's weekday comes before the start weekday, its week began in the previous
        // calendar week, so both ends step back seven days first. With start 1 and a Sunday, the
        // result is the previous Monday through that Sunday.
        if (iStartWeekday >= iWeekday) {
            calStart.add(Calendar.DAY_OF_MONTH, -7);
            calEnd.add(Calendar.DAY_OF_MONTH, -7);
        }

        // The start goes back to Sunday (iWeekday - 1 days) and then forward by the start weekday,
        // and the end lands six days later. A Wednesday (4) with start 0 gives -3 and +3, Sunday
        // to Saturday.
        calStart.add(Calendar.DAY_OF_MONTH, -(iWeekday -1) + iStartWeekday);
        calEnd.add(Calendar.DAY_OF_MONTH, 7 - iWeekday + iStartWeekday);

        aryRet.add(calStart.get(Calendar.YEAR));
        aryRet.add(calStart.get(Calendar.MONTH));
        aryRet.add(calStart.get(Calendar.DAY_OF_MONTH));
        aryRet.add(calEnd.get(Calendar.YEAR));
        aryRet.add(calEnd.get(Calendar.MONTH));
        aryRet.add(calEnd.get(Calendar.DAY_OF_MONTH));

        return aryRet;
    }

    /**
     * Shows shape_won_push while the view is pressed or focused, and otherwise shape_won_app
     * tinted with the stored app color. Color.parseColor throws IllegalArgumentException for an
     * unrecognized string.
     */
    public static void applyWonButtonBackground(Context context, View v) {
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        String strColor = prefs.getAppColor();
        StateListDrawable sld = new StateListDrawable();
        // StateListDrawable uses the first entry whose states match, so the empty state set, which
        // matches anything, must be added last.
        sld.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, R.drawable.shape_won_push));
        sld.addState(new int[]{android.R.attr.state_focused}, ContextCompat.getDrawable(context, R.drawable.shape_won_push));
        // The cast requires this resource to inflate as a GradientDrawable; otherwise it throws
        // ClassCastException.
        GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_won_app);
        gd.setColor(Color.parseColor(strColor));
        sld.addState(new int[]{}, gd);
        setBackgroundCompat(v, sld);
    }
    
    public static void applyTawonButtonBackground(Context context, View v) {
        IxmeZoPrefs prefs = new IxmeZoPrefs(context);
        String strColor = prefs.getAppColor();
        StateListDrawable sld = new StateListDrawable();
        sld.addState(new int[]{android.R.attr.state_pressed}, ContextCompat.getDrawable(context, R.drawable.shape_tawon_push));
        sld.addState(new int[]{android.R.attr.state_focused}, ContextCompat.getDrawable(context, R.drawable.shape_tawon_push));
        GradientDrawable gd = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.shape_tawon_app);
        gd.setColor(Color.parseColor(strColor));
        sld.addState(new int[]{}, gd);
        setBackgroundCompat(v, sld);
    }

    /**
     * setBackground exists only from API 16, so older releases use setBackgroundDrawable.
     */
    public static void setBackgroundCompat(View v, Drawable d){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackgroundDrawable(d);
        } else {
            v.setBackground(d);
        }
    }

    /**
     * Walks the view tree depth first and sets the background color, not the image tint, of every
     * ImageView at any depth. The color is parsed once per ImageView.
     */
    public static void setImageViewsColor(ViewGroup vg, String color) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof ImageView) {
                ImageView iv = (ImageView) v;
                iv.setBackgroundColor(Color.parseColor(color));
            } else if (v instanceof ViewGroup)
                setImageViewsColor((ViewGroup) v, color);
        }
    }

    /**
     * Recycles the bitmap and clears the drawable's callback so it no longer refers back to the
     * view. The view still holds the drawable, so it must get a new image before drawing again,
     * since drawing a recycled bitmap throws.
     */
    public static void recycleImage(ImageView iv) {
        Drawable drawable = iv.getDrawable();

        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            drawable.setCallback(null);
        }
    }

    /**
     * Returns true when every permission is already granted. Otherwise it requests only the
     * missing ones and returns false; the answer arrives in onRequestPermissionsResult with
     * requestCode, where allGranted can check it.
     */
    public static boolean checkAndRequestPermissions(final Activity activity, int requestCode, String... permissions) {
        String[] strPermissions = filterDeniedPermissions(activity, permissions);

        if(strPermissions.length > 0)
        {
            ActivityCompat.requestPermissions(activity, strPermissions, requestCode);
            return false;
        }

        return true;
    }

    /**
     * An empty array, which Android delivers when a request is interrupted, counts as not granted.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length < 1) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the permissions the context lacks, in input order; for a non-null context an empty
     * result means all are granted.
     */
    public static String[] filterDeniedPermissions(final Context context, String... permissions) {
        ArrayList<String> filteredPermissions = new ArrayList<>();
        if (context == null) {
            return filteredPermissions.toArray(new String[1]);
        }

        // 부여되지 않은 권한을 필터링한다.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                filteredPermissions.add(permission);
            }
        }
        return filteredPermissions.toArray(new String[filteredPermissions.size()]);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Doubles each single quote so the text fits inside a single-quoted SQL literal, e.g. it's
     * becomes it''s.
     */
    public static String escapeQuotes(String str) {
        return str.replace("'", "''");
    }
}
