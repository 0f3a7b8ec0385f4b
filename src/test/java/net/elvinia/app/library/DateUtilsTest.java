/*
 * Pins the default time zone to Asia/Shanghai around each test and restores it afterwards, so
 * DateUtils' day boundaries are checked at UTC+8 whatever zone the host uses. The test builds the
 * start of a leap day and moves to one minute before midnight and one minute after it. It checks
 * day start, time of day, calendar fields, weekday and month lengths.
 */
package net.elvinia.app.library;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;
import java.util.TimeZone;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.AppTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Day arithmetic the plan, alarm and report jobs rest on, on a phone set to China time. */
@RunWith(AppTestRunner.class)
public class DateUtilsTest {
    private TimeZone saved;

    @Before
    public void chinaTime() {
        // Saved so the zone change does not leak into later tests running in the same JVM.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void daysSplitAtLocalMidnight() {
        long leapDay = DateUtils.toDayStartMillis(2024, Calendar.FEBRUARY, 29);
        assertEquals(1709136000000L, leapDay); // 2024-02-29 00:00 +08:00
        // 23 h 59 min is 1439 min × 60000 = 86,340,000 ms after midnight, which is still the same
        // day.
        long evening = leapDay + (23 * 60 + 59) * 60000L;
        assertEquals(leapDay, DateUtils.getDayStartMillis(evening));
        assertEquals((23 * 60 + 59) * 60000L, DateUtils.getTimeOfDayMillis(evening));
        // One more minute lands exactly on the next midnight, 86,400,000 ms after the day start,
        // so that instant already belongs to the next day.
        assertEquals(leapDay + 86400000L, DateUtils.getDayStartMillis(evening + 60000L));
        // The array order is day, month, year, with the month 0-based as Calendar counts it.
        assertArrayEquals(new int[]{29, Calendar.FEBRUARY, 2024}, DateUtils.toDayMonthYear(evening));
        assertEquals(Calendar.THURSDAY, DateUtils.getDayOfWeek(leapDay));
        assertEquals(29, DateUtils.getDaysInMonth(2024, Calendar.FEBRUARY));
        assertEquals(28, DateUtils.getDaysInMonth(2023, Calendar.FEBRUARY));
        // A century year not divisible by 400 is not a leap year.
        assertEquals(28, DateUtils.getDaysInMonth(2100, Calendar.FEBRUARY));
        assertEquals(30, DateUtils.getDaysInMonth(2024, Calendar.APRIL));
    }
}
