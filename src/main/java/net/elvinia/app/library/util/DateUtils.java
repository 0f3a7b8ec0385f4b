package net.elvinia.app.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers in the device's time zone. Months are zero-based (as in Calendar), days of week are
 * Calendar's (1 Sunday .. 7 Saturday).
 */
public class DateUtils {

    public static Date getDate() {
        return new Date();
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatMillis(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatSeconds(long seconds, String pattern) {
        return formatMillis(seconds * 1000L, pattern);
    }

    /** Null if the text does not match the pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A time of day ("08:30" with "HH:mm") as milliseconds after midnight; -1 if it does not parse. */
    public static long parseTimeOfDayMillis(String text, String pattern) {
        Date date = parseDate(text, pattern);
        if (date == null) return -1;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return ((c.get(Calendar.HOUR_OF_DAY) * 60L + c.get(Calendar.MINUTE)) * 60L + c.get(Calendar.SECOND)) * 1000L;
    }

    /** "HH:mm:ss" (or "HH:mm") as milliseconds after midnight. */
    public static long parseHmsMillis(String time) {
        return parseTimeOfDayMillis(time, time.split(":").length > 2 ? "HH:mm:ss" : "HH:mm");
    }

    /** Seconds as hours, minutes and seconds, two digits each, joined by separator (e.g. "01:05:09"). */
    public static String formatDuration(long seconds, String separator) {
        return String.format(Locale.US, "%02d%s%02d%s%02d", seconds / 3600, separator, seconds % 3600 / 60, separator, seconds % 60);
    }

    /** Seconds in Chinese words, leaving out zero parts: 3725 gives "1小时2分钟5秒". */
    public static String formatDurationZh(long seconds) {
        StringBuilder sb = new StringBuilder();
        if (seconds >= 3600) sb.append(seconds / 3600).append("小时");
        if (seconds % 3600 >= 60) sb.append(seconds % 3600 / 60).append("分钟");
        if (seconds % 60 > 0 || sb.length() == 0) sb.append(seconds % 60).append("秒");
        return sb.toString();
    }

    private static Calendar calendar(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c;
    }

    public static int getDayOfWeek(long millis) {
        return calendar(millis).get(Calendar.DAY_OF_WEEK);
    }

    public static int getDayOfMonth(long millis) {
        return calendar(millis).get(Calendar.DAY_OF_MONTH);
    }

    public static int getMonth(long millis) {
        return calendar(millis).get(Calendar.MONTH);
    }

    /** {day of month, month (zero-based), year}. */
    public static int[] toDayMonthYear(long millis) {
        Calendar c = calendar(millis);
        return new int[]{c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR)};
    }

    public static int getDaysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Local midnight of the given day (month zero-based). */
    public static long toDayStartMillis(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    /** Local midnight of the day holding millis. */
    public static long getDayStartMillis(long millis) {
        Calendar c = calendar(millis);
        return toDayStartMillis(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    /** Milliseconds since local midnight of the day holding millis. */
    public static long getTimeOfDayMillis(long millis) {
        return millis - getDayStartMillis(millis);
    }

    public static long getTodayStartMillis() {
        return getDayStartMillis(System.currentTimeMillis());
    }

    public static long getTodayElapsedMillis() {
        return getTimeOfDayMillis(System.currentTimeMillis());
    }
}
