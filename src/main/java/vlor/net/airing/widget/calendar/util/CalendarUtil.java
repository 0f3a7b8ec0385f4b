package vlor.net.airing.widget.calendar.util;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Chinese calendar of a Gregorian day (1900-2100): getChineseDay gives the lunar day ("初八", or the
 * month's name on its first day, e.g. "正月" / "闰四月"), then getSolarTerms the solar term that
 * falls on that day ("" if none).
 */
public class CalendarUtil {

    /**
     * One entry per lunar year from 1900: bits 4-15 say which of months 1-12 have 30 days (bit 15
     * month 1), bits 0-3 the leap month (0 none), bit 16 whether the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DIGITS = {"日", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** The 24 solar terms in calendar order, two per month from 小寒 (January). */
    private static final String[] SOLAR_TERMS = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
            "立冬", "小雪", "大雪", "冬至"};
    /** Century constants C of the term-day formula [Y*D+C]-L, 20th and 21st century. */
    private static final double[] TERM_C_20 = {6.11, 20.84, 4.6295, 19.4599, 6.3826, 21.4155, 5.59, 20.888,
            6.318, 21.86, 6.5, 22.20, 7.928, 23.65, 8.35, 23.95, 8.44, 23.822, 9.098, 24.218, 8.218, 23.08, 7.9, 22.60};
    private static final double[] TERM_C_21 = {5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1,
            5.52, 21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36, 7.18, 21.94};
    /** Years where the formula is one day off: {year, term index, correction}. */
    private static final int[][] TERM_FIXES = {{1902, 10, 1}, {1911, 8, 1}, {1918, 23, -1}, {1922, 13, 1},
            {1925, 12, 1}, {1927, 16, 1}, {1928, 11, 1}, {1942, 17, 1}, {1954, 22, 1}, {1978, 21, 1},
            {1982, 0, 1}, {2002, 14, 1}, {2008, 9, 1}, {2016, 12, 1}, {2019, 0, -1},
            {2021, 23, -1}, {2026, 3, -1}, {2082, 1, 1}, {2084, 5, 1}, {2089, 19, 1}, {2089, 20, 1}};

    private int solarYear;
    private int solarMonth;
    private int solarDay;

    private static int leapMonth(int year) {
        return LUNAR_INFO[year - 1900] & 0xf;
    }

    private static int leapDays(int year) {
        if (leapMonth(year) == 0) return 0;
        return (LUNAR_INFO[year - 1900] & 0x10000) != 0 ? 30 : 29;
    }

    /** month 1-12 */
    private static int monthDays(int year, int month) {
        return (LUNAR_INFO[year - 1900] & (0x10000 >> month)) != 0 ? 30 : 29;
    }

    private static int yearDays(int year) {
        int sum = 348;
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((LUNAR_INFO[year - 1900] & bit) != 0) sum++;
        }
        return sum + leapDays(year);
    }

    /**
     * The lunar day of a Gregorian date.
     *
     * @param month zero-based, as Calendar.MONTH
     */
    public String getChineseDay(int year, int month, int day) {
        solarYear = year;
        solarMonth = month;
        solarDay = day;
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        base.clear();
        base.set(1900, Calendar.JANUARY, 31);
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        date.clear();
        date.set(year, month, day);
        // Days since 31 Jan 1900, the first day of lunar year 1900.
        int offset = (int) ((date.getTimeInMillis() - base.getTimeInMillis()) / 86400000L);

        int lunarYear = 1900;
        while (lunarYear < 2101 && offset >= yearDays(lunarYear)) {
            offset -= yearDays(lunarYear);
            lunarYear++;
        }
        int leap = leapMonth(lunarYear);
        boolean isLeap = false;
        int lunarMonth = 1;
        while (lunarMonth <= 12) {
            int days = isLeap ? leapDays(lunarYear) : monthDays(lunarYear, lunarMonth);
            if (offset < days) break;
            offset -= days;
            if (isLeap) {
                isLeap = false;
                lunarMonth++;
            } else if (lunarMonth == leap) {
                isLeap = true;
            } else {
                lunarMonth++;
            }
        }
        int lunarDay = offset + 1;
        if (lunarDay == 1) {
            return (isLeap ? "闰" : "") + MONTH_NAMES[lunarMonth - 1] + "月";
        }
        if (lunarDay == 10) return "初十";
        if (lunarDay == 20) return "二十";
        if (lunarDay == 30) return "三十";
        return DAY_TENS[lunarDay / 10] + DIGITS[lunarDay % 10];
    }

    /**
     * The solar term on the date last given to getChineseDay, or "".
     */
    public String getSolarTerms() {
        for (int t = solarMonth * 2; t <= solarMonth * 2 + 1; t++) {
            if (termDay(solarYear, t) == solarDay) return SOLAR_TERMS[t];
        }
        return "";
    }

    /** Day of month of solar term t (0 小寒 .. 23 冬至) in year. */
    private static int termDay(int year, int t) {
        boolean c21 = year > 2000;
        int y = c21 ? year - 2000 : year - 1900;
        double c = c21 ? TERM_C_21[t] : TERM_C_20[t];
        // Leap days counted so far: a term in January or February comes before this year's 29 Feb.
        int leapDays = t < 4 ? (y - 1) / 4 : y / 4;
        int day = (int) (y * 0.2422 + c) - leapDays;
        for (int[] fix : TERM_FIXES) {
            if (fix[0] == year && fix[1] == t) day += fix[2];
        }
        return day;
    }
}
