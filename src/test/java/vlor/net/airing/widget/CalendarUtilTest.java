/*
 * Checks CalendarUtil's lunar day labels and solar-term names against fixed Gregorian dates, with
 * months given as java.util.Calendar's zero-based constants. The lunar helper makes a fresh
 * instance for each date, while the term helper must call getChineseDay before getSolarTerms on
 * the same instance, since getSolarTerms takes no date of its own.
 */
package vlor.net.airing.widget;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.widget.calendar.util.CalendarUtil;

import static org.junit.Assert.assertEquals;

/** The plan calendar's lunar and solar-term labels (CalendarCard) on days whose Chinese date is common knowledge. */
@RunWith(AppTestRunner.class)
public class CalendarUtilTest {

    private static String lunar(int year, int month, int day) {
        return new CalendarUtil().getChineseDay(year, month, day);
    }

    private static String term(int year, int month, int day) {
        CalendarUtil c = new CalendarUtil();
        c.getChineseDay(year, month, day);
        return c.getSolarTerms();
    }

    @Test
    public void lunarDaysAndMonthStarts() {
        // A lunar month's first day is labeled with the month's name (正月, 闰二月) rather than a day
        // number, while days 10, 20 and 21 read 初十, 二十 and 廿一.
        assertEquals("正月", lunar(2024, Calendar.FEBRUARY, 10));   // Spring Festival 2024
        assertEquals("三十", lunar(2024, Calendar.FEBRUARY, 9));    // its eve, 腊月三十
        assertEquals("初十", lunar(2024, Calendar.FEBRUARY, 19));
        assertEquals("二十", lunar(2024, Calendar.FEBRUARY, 29));
        assertEquals("廿一", lunar(2024, Calendar.MARCH, 1));
        assertEquals("初五", lunar(2024, Calendar.JUNE, 10));       // Dragon Boat Festival
        assertEquals("十五", lunar(2024, Calendar.SEPTEMBER, 17));  // Mid-Autumn Festival
        assertEquals("正月", lunar(2025, Calendar.JANUARY, 29));
        // Leap months: 2023 repeated the 2nd month, 2020 the 4th.
        assertEquals("闰二月", lunar(2023, Calendar.MARCH, 22));
        assertEquals("三月", lunar(2023, Calendar.APRIL, 20));
        assertEquals("闰四月", lunar(2020, Calendar.MAY, 23));
    }

    @Test
    public void solarTermsOnTheirDaysOnly() {
        assertEquals("立春", term(2024, Calendar.FEBRUARY, 4));
        assertEquals("春分", term(2024, Calendar.MARCH, 20));
        assertEquals("清明", term(2024, Calendar.APRIL, 4));
        assertEquals("秋分", term(2024, Calendar.SEPTEMBER, 22));
        // 冬至 falls on the 21st in some years and the 22nd in others, so each year is checked on
        // its own date.
        assertEquals("冬至", term(2024, Calendar.DECEMBER, 21));
        assertEquals("冬至", term(2023, Calendar.DECEMBER, 22));
        assertEquals("冬至", term(2021, Calendar.DECEMBER, 21));
        assertEquals("立春", term(2025, Calendar.FEBRUARY, 3));
        // A day that starts no solar term gives the empty string, even a festival day such as the
        // 2024 Spring Festival.
        assertEquals("", term(2024, Calendar.APRIL, 3));
        assertEquals("", term(2024, Calendar.FEBRUARY, 10));
    }
}
