package vlor.net.airing.widget.calendar.data;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import vlor.net.airing.widget.calendar.widget.CalendarConstant;

/**
 * The 6 x 7 days of one month page, from the Sunday on or before the 1st. Days of the neighbouring
 * months and days outside [minUnix, maxUnix] are shown but not clickable.
 */
public class CalendarOneScreenDataMonth {

    private final Map<Integer, DayData> mapDay = new HashMap<>();
    private int selectedPosition = -1;

    /**
     * @param month zero-based
     */
    public CalendarOneScreenDataMonth(int year, int month, long minUnix, long maxUnix) {
        long todayStart = CalendarOneScreenDataWeek.dayStart(System.currentTimeMillis() / 1000L);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, 1);
        cal.add(Calendar.DAY_OF_MONTH, 1 - cal.get(Calendar.DAY_OF_WEEK));
        for (int row = 0; row < 6; row++) {
            for (int col = 1; col <= 7; col++) {
                long unix = cal.getTimeInMillis() / 1000L;
                boolean clickable = cal.get(Calendar.MONTH) == month && unix >= CalendarOneScreenDataWeek.dayStart(minUnix) && unix <= maxUnix;
                mapDay.put(CalendarConstant.CELL_ARRAY_MONTH[row][col], new DayData(cal, clickable, unix == todayStart));
                cal.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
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
