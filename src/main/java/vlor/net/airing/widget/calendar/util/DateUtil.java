package vlor.net.airing.widget.calendar.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import vlor.net.airing.widget.calendar.data.DayData;

/**
 * Date helpers of the calendar (times in unix seconds, local time zone).
 */
public class DateUtil {

    /**
     * The position of the day holding unix in a page's day map, or -1 if the page lacks that day.
     */
    public static int getArrFromUnix(int unix, Map<Integer, DayData> mapDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unix * 1000L);
        for (Map.Entry<Integer, DayData> entry : mapDay.entrySet()) {
            DayData day = entry.getValue();
            if (day.getYear() == cal.get(Calendar.YEAR) && day.getMonth() == cal.get(Calendar.MONTH)
                    && day.getDay() == cal.get(Calendar.DAY_OF_MONTH)) {
                return entry.getKey();
            }
        }
        return -1;
    }

    /** The weekday of unix as a calendar column: 1 Sunday .. 7 Saturday. */
    public static int getWeek(long unix) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(unix * 1000L);
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /** The title of a day, e.g. "2024年5月20日 星期一". */
    public static String formatTime0(long unix, Context context) {
        return new SimpleDateFormat("yyyy年M月d日 EEEE", Locale.CHINA).format(new Date(unix * 1000L));
    }
}
