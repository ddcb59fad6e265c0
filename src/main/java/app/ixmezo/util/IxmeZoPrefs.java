/*
 * Wraps one private SharedPreferences file named "pref" as a set of typed getters and setters, one
 * pair per key, so callers use named methods instead of raw keys. Each getter supplies its own
 * default, which callers see until the matching setter has run or after a clear method has removed
 * the key. Every setter and clear method writes through the single editor created in the
 * constructor and commits at once, so there is no batching and no required call order. The three
 * clear methods each remove a fixed group of keys in one commit. A few getters pick among several
 * keys from an int argument.
 */
package app.ixmezo.util;

import android.content.Context;
import android.content.SharedPreferences;

import hs.app.ixmezo.R;

public class IxmeZoPrefs {
    /**
     * Kept so that getPandaMessage can load its default strings from resources.
     */
    private Context context;
    private SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each write path ends in commit, so no edits stay
     * pending between calls.
     */
    private SharedPreferences.Editor editor;

    public IxmeZoPrefs(Context c) {
        this.context = c;
        // Within one process Android returns the same SharedPreferences object for a given name,
        // so several instances of this class see each other's committed values.
        prefs = c.getSharedPreferences("pref", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public int getFirstFlag() {
        return prefs.getInt("FIRST_FLAG", 0);
    }

    public void setFirstFlag(int i) {
        editor.putInt("FIRST_FLAG", i);
        // commit writes synchronously on the calling thread, and its boolean result is discarded
        // here as in every other setter.
        editor.commit();
    }

    public String getPassword() {
        // Returns the empty string when no password has been stored or after clearAll has removed
        // it.
        return prefs.getString("PASSWORD", "");
    }

    public void setPassword(String s) {
        editor.putString("PASSWORD", s);
        editor.commit();
    }

    public int getFiveStar() {
        return prefs.getInt("FIVE_STAR", 0);
    }

    public void setFiveStar(int i) {
        editor.putInt("FIVE_STAR", i);
        editor.commit();
    }

    public int getMainDayType() {
        return prefs.getInt("MAIN_DAY_TYPE", 2);
    }

    public void setMainDayType(int i) {
        editor.putInt("MAIN_DAY_TYPE", i);
        editor.commit();
    }

    public int getMainMonthType() {
        return prefs.getInt("MAIN_MONTH_TYPE", 0);
    }

    public void setMainMonthType(int i) {
        editor.putInt("MAIN_MONTH_TYPE", i);
        editor.commit();
    }

    public int getPocketHour() {
        // POCKET_HOUR and POCKET_MINUTE are stored as two separate ints with defaults 12 and 0. No
        // range check is made, so any int written is read back unchanged.
        return prefs.getInt("POCKET_HOUR", 12);
    }

    public void setPocketHour(int i) {
        editor.putInt("POCKET_HOUR", i);
        editor.commit();
    }

    public int getPocketMinute() {
        return prefs.getInt("POCKET_MINUTE", 0);
    }

    public void setPocketMinute(int i) {
        editor.putInt("POCKET_MINUTE", i);
        editor.commit();
    }

    public int getDataPermission() {
        return prefs.getInt("DATA_PERMISSION", 0);
    }

    public void setDataPermission(int i) {
        editor.putInt("DATA_PERMISSION", i);
        editor.commit();
    }

    public int getCameraPermission() {
        return prefs.getInt("CAMERA_PERMISSION", 0);
    }

    public void setCameraPermission(int i) {
        editor.putInt("CAMERA_PERMISSION", i);
        editor.commit();
    }

    public int getListAscDesc() {
        return prefs.getInt("LIST_ASC_DESC", 0);
    }

    public void setListAscDesc(int i) {
        editor.putInt("LIST_ASC_DESC", i);
        editor.commit();
    }

    public int getPocketSumFlag() {
        return prefs.getInt("POCKET_SUM_FLAG", 0);
    }

    public void setPocketSumFlag(int i) {
        editor.putInt("POCKET_SUM_FLAG", i);
        editor.commit();
    }

    public String getMoneySymbol() {
        return prefs.getString("MONEY_SYMBOL", "￦");
    }

    public void setMoneySymbol(String s) {
        editor.putString("MONEY_SYMBOL", s);
        editor.commit();
    }

    public int getStartDate() {
        // Defaults to 1, while START_WEEKDAY below defaults to 0; clearAll removes both.
        return prefs.getInt("START_DATE", 1);
    }

    public void setStartDate(int i) {
        editor.putInt("START_DATE", i);
        editor.commit();
    }

    public int getStartWeekday() {
        return prefs.getInt("START_WEEKDAY", 0);
    }

    public void setStartWeekday(int i) {
        editor.putInt("START_WEEKDAY", i);
        editor.commit();
    }

    public int getAutoHour() {
        // AUTO_HOUR pairs with AUTO_MINUTE further down, with defaults 12 and 0; clearAll removes
        // both keys.
        return prefs.getInt("AUTO_HOUR", 12);
    }

    public void setAutoHour(int i) {
        editor.putInt("AUTO_HOUR", i);
        editor.commit();
    }

    public String getPandaMoney() {
        return prefs.getString("PANDA_MONEY", "");
    }

    /**
     * Numbers 1 to 7 each select their own key, and every other value, e.g. 0, 8 or -3, falls
     * through to the last branch and reads PANDA_MESSAGE8. The default string is fetched from the
     * context's resources on each call, even when a stored value exists.
     */
    public String getPandaMessage(int number) {
        if (number == 1) {
            return prefs.getString("PANDA_MESSAGE1", context.getString(R.string.panda1));
        } else if (number == 2) {
            return prefs.getString("PANDA_MESSAGE2", context.getString(R.string.panda2));
        } else if (number == 3) {
            return prefs.getString("PANDA_MESSAGE3", context.getString(R.string.panda3));
        } else if (number == 4) {
            return prefs.getString("PANDA_MESSAGE4", context.getString(R.string.panda4));
        } else if (number == 5) {
            return prefs.getString("PANDA_MESSAGE5", context.getString(R.string.panda5));
        } else if (number == 6) {
            return prefs.getString("PANDA_MESSAGE6", context.getString(R.string.panda6));
        } else if(number == 7){
            return prefs.getString("PANDA_MESSAGE7", context.getString(R.string.panda7));
        }else{
            return prefs.getString("PANDA_MESSAGE8", context.getString(R.string.panda8));
        }
    }

    public int getWidgetData0() {
        return prefs.getInt("WIDGET_DATA0", 0);
    }

    public void setWidgetData0(int i) {
        editor.putInt("WIDGET_DATA0", i);
        editor.commit();
    }

    public int getWidgetTumung() {
        return prefs.getInt("WIDGET_TUMUNG", 0);
    }

    public void setWidgetTumung(int i) {
        editor.putInt("WIDGET_TUMUNG", i);
        editor.commit();
    }

    public int getWidgetData1() {
        return prefs.getInt("WIDGET_DATA1", 1);
    }

    public void setWidgetData1(int i) {
        editor.putInt("WIDGET_DATA1", i);
        editor.commit();
    }

    public int getWidgetData2() {
        return prefs.getInt("WIDGET_DATA2", 3);
    }

    public void setWidgetData2(int i) {
        editor.putInt("WIDGET_DATA2", i);
        editor.commit();
    }

    public int getAutoMinute() {
        return prefs.getInt("AUTO_MINUTE", 0);
    }

    public void setAutoMinute(int i) {
        editor.putInt("AUTO_MINUTE", i);
        editor.commit();
    }

    public String getTopColor() {
        // Colour strings use the eight-digit #AARRGGBB form, and the stored value is returned as
        // it is with no parsing or checking.
        return prefs.getString("COLOR_TOP", "#ffff8098");
    }

    public void setTopColor(String color) {
        editor.putString("COLOR_TOP", color);
        editor.commit();
    }

    public String getAppColor() {
        return prefs.getString("COLOR_APP", "#ff77dcca");
    }

    public void setAppColor(String color) {
        editor.putString("COLOR_APP", color);
        editor.commit();
    }

    /**
     * No setter here writes the four photo keys; clearAll removes all of them, after which each
     * getter returns the empty string.
     */
    public String getPandaPhoto1() {
        return prefs.getString("PANDA_PHOTO1", "");
    }

    public String getPandaPhoto2() {
        return prefs.getString("PANDA_PHOTO2", "");
    }

    public String getPandaPhoto3() {
        return prefs.getString("PANDA_PHOTO3", "");
    }

    public String getPandaPhoto4() {
        return prefs.getString("PANDA_PHOTO4", "");
    }

    public String getWidgetColor() {
        return prefs.getString("WIDGET_COLOR", "#ffff8098");
    }

    public void setWidgetColor(String color) {
        editor.putString("WIDGET_COLOR", color);
        editor.commit();
    }

    public int getSymbolLocation() {
        return prefs.getInt("SYMBOL_LOCATION", 0);
    }

    public void setSymbolLocation(int location) {
        editor.putInt("SYMBOL_LOCATION", location);
        editor.commit();
    }

    public int getStatsCategoryType() {
        return prefs.getInt("STATS_CATEGORY_TYPE", 0);
    }

    public void setStatsCategoryType(int type) {
        editor.putInt("STATS_CATEGORY_TYPE", type);
        editor.commit();
    }

    /**
     * Removes only the keys listed; the removals collect in the editor and are applied together by
     * the final commit. Keys not listed, such as FIVE_STAR, DATA_PERMISSION, WIDGET_DATA0,
     * PANDA_MESSAGE5 to 8 and the AUTO_BACKUP keys, keep their values.
     */
    public void clearAll() {
        editor.remove("FIRST_FLAG");
        editor.remove("PASSWORD");
        editor.remove("START_DATE");
        editor.remove("POCKET_HOUR");
        editor.remove("POCKET_MINUTE");
        editor.remove("GOOGLE_ID");
        editor.remove("MAIN_DAY_TYPE");
        editor.remove("MAIN_MONTH_TYPE");
        editor.remove("PANDA_MONEY");
        editor.remove("PANDA_PHOTO1");
        editor.remove("PANDA_PHOTO2");
        editor.remove("PANDA_PHOTO3");
        editor.remove("PANDA_PHOTO4");
        editor.remove("COLOR_TOP");
        editor.remove("COLOR_APP");
        editor.remove("WIDGET_COLOR");
        editor.remove("WIDGET_TUMUNG");
        editor.remove("WIDGET_DATA1");
        editor.remove("WIDGET_DATA2");
        editor.remove("POCKET_SUM_FLAG");
        editor.remove("AUTO_HOUR");
        editor.remove("AUTO_MINUTE");
        editor.remove("LIST_ASC_DESC");
        editor.remove("MONEY_SYMBOL");
        editor.remove("START_WEEKDAY");
        editor.remove("TEXT_SIZE");
        editor.remove("PANDA_MESSAGE1");
        editor.remove("PANDA_MESSAGE2");
        editor.remove("PANDA_MESSAGE3");
        editor.remove("PANDA_MESSAGE4");
        editor.remove("STATS_CATEGORY_TYPE");
        editor.commit();
    }

    /**
     * After this commit getTopColor returns "#ffff8098", getAppColor returns "#ff77dcca" and
     * getTextSize returns 1, which are their defaults.
     */
    public void clearTheme() {
        editor.remove("COLOR_TOP");
        editor.remove("COLOR_APP");
        editor.remove("TEXT_SIZE");
        editor.commit();
    }

    public int getTextSize() {
        // TEXT_SIZE is removed by both clearAll and clearTheme, after which this returns 1.
        return prefs.getInt("TEXT_SIZE", 1);
    }

    public void setTextSize(int i) {
        editor.putInt("TEXT_SIZE", i);
        editor.commit();
    }

    /**
     * Afterwards getWidgetColor returns "#ffff8098", and getWidgetTumung, getWidgetData1 and
     * getWidgetData2 return 0, 1 and 3. WIDGET_DATA0 is not removed here.
     */
    public void clearWidget() {
        editor.remove("WIDGET_COLOR");
        editor.remove("WIDGET_TUMUNG");
        editor.remove("WIDGET_DATA1");
        editor.remove("WIDGET_DATA2");
        editor.commit();
    }

    public int getAutoBackupOnOff() {
        return prefs.getInt("AUTO_BACKUP_ON_OFF", 0);
    }

    public void setAutoBackupOnOff(int i) {
        editor.putInt("AUTO_BACKUP_ON_OFF", i);
        editor.commit();
    }

    // field: 0 = year, 1 = month, anything else = day
    public int getAutoBackupField(int field) {
        // Defaults are 2019 for the year, 0 for the month and 1 for the day.
        if (field == 0) {
            return prefs.getInt("AUTO_BACKUP_YEAR", 2019);
        } else if (field == 1) {
            return prefs.getInt("AUTO_BACKUP_MONTH", 0);
        } else {
            return prefs.getInt("AUTO_BACKUP_DAY", 1);
        }
    }

    /**
     * Uses the same field mapping as getAutoBackupField, so a set followed by a get with the same
     * field reads back the written value. A single commit follows whichever branch ran.
     */
    public void setAutoBackupField(int field, int value) {
        if (field == 0) {
            editor.putInt("AUTO_BACKUP_YEAR", value);
        } else if (field == 1) {
            editor.putInt("AUTO_BACKUP_MONTH", value);
        } else {
            editor.putInt("AUTO_BACKUP_DAY", value);
        }
        editor.commit();
    }

    public int getAutoBackupRepeat() {
        // Defaults to 7 when never set, and no clear method removes this key.
        return prefs.getInt("AUTO_BACKUP_REPEAT", 7);
    }

    public void setAutoBackupRepeat(int i) {
        editor.putInt("AUTO_BACKUP_REPEAT", i);
        editor.commit();
    }
}
