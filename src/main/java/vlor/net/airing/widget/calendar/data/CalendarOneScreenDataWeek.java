/*
 * Builds the seven DayData cells of the week holding a given moment, keyed 1-7 through
 * CalendarConstant.CELL_ARRAY_WEEK. Each cell is flagged as today or not, and clickable only
 * inside the allowed range. dayStart, the local-midnight helper, is also used by the month page.
 * selectedPosition starts at -1 (none) and is set by callers.
 */
package vlor.net.airing.widget.calendar.data;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import vlor.net.airing.widget.calendar.widget.CalendarConstant;

/**
 * The 7 days (Sunday to Saturday) of one week page. Days outside [minUnix, maxUnix] are shown but
 * not clickable.
 */
public class CalendarOneScreenDataWeek {

    private final Map<Integer, DayData> mapDay = new HashMap<>();
    private int selectedPosition = -1;

    /**
     * @param anyDayUnix a moment (seconds) in the week
     */
    public CalendarOneScreenDataWeek(long anyDayUnix, long minUnix, long maxUnix) {
        long todayStart = dayStart(System.currentTimeMillis() / 1000L);
        Calendar cal = Calendar.getInstance();
        // Starting from midnight keeps every cell at 00:00, so unix compares exactly with
        // todayStart.
        cal.setTimeInMillis(dayStart(anyDayUnix) * 1000L);
        // DAY_OF_WEEK is 1 on Sunday, so this steps back to Sunday: a Wednesday (4) moves back 3
        // days.
        cal.add(Calendar.DAY_OF_MONTH, 1 - cal.get(Calendar.DAY_OF_WEEK));
        for (int col = 1; col <= 7; col++) {
            long unix = cal.getTimeInMillis() / 1000L;
            // The lower bound is rounded to midnight so the first day counts even when minUnix is
            // later that day; maxUnix is compared as given.
            boolean clickable = unix >= dayStart(minUnix) && unix <= maxUnix;
            mapDay.put(CalendarConstant.CELL_ARRAY_WEEK[0][col], new DayData(cal, clickable, unix == todayStart));
            // Calendar.add with DAY_OF_MONTH keeps the local time of day, so each cell stays on
            // midnight across a daylight-saving change.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** Local midnight (seconds) of the day holding unix. */
    static long dayStart(long unix) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unix * 1000L);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis() / 1000L;
    }

    public Map<Integer, DayData> getMapDay() {
        return mapDay;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
