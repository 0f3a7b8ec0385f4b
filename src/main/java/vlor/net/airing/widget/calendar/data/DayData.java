package vlor.net.airing.widget.calendar.data;

import java.util.Calendar;

/**
 * One day cell of a calendar page. unix is the day's local midnight in seconds, month is zero-based
 * (as Calendar.MONTH) and week is Calendar.DAY_OF_WEEK (1 Sunday .. 7 Saturday). topType 0 marks
 * today.
 */
public class DayData {

    private final int year;
    private final int month;
    private final int day;
    private final int week;
    private final long unix;
    private final boolean clickable;
    private final int topType;

    public DayData(Calendar date, boolean clickable, boolean today) {
        this.year = date.get(Calendar.YEAR);
        this.month = date.get(Calendar.MONTH);
        this.day = date.get(Calendar.DAY_OF_MONTH);
        this.week = date.get(Calendar.DAY_OF_WEEK);
        this.unix = date.getTimeInMillis() / 1000L;
        this.clickable = clickable;
        this.topType = today ? 0 : 1;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    public long getUnix() {
        return unix;
    }

    public boolean isClickable() {
        return clickable;
    }

    public int getTopType() {
        return topType;
    }
}
