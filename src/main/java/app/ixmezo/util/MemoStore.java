package app.ixmezo.util;

import java.util.HashMap;

/**
 * The calendar's registered dates (its red days): the fixed public holidays, by 0-based month and
 * day, the same each year.
 */
public class MemoStore {
    private final HashMap<Integer, String> dates = new HashMap<Integer, String>();

    public MemoStore() {
        dates.put(key(0, 1), "신정");
        dates.put(key(2, 1), "삼일절");
        dates.put(key(4, 5), "어린이날");
        dates.put(key(5, 6), "현충일");
        dates.put(key(7, 15), "광복절");
        dates.put(key(9, 3), "개천절");
        dates.put(key(9, 9), "한글날");
        dates.put(key(11, 25), "성탄절");
    }

    /**
     * The name registered for the date (month 0-based), or null where nothing is registered.
     */
    public String findMemo(int year, int month, int day) {
        return dates.get(key(month, day));
    }

    private static int key(int month, int day) {
        return month * 100 + day;
    }
}
