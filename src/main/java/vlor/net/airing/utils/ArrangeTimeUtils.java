/*
 * Computes reminder and alarm times, in epoch seconds, for recurring schedule entries described by
 * an ArrangeInfo and its recurrence rule. getNextAlarmTime finds the next alarm after the clock by
 * dispatching on recurrence_mode to one calc method per mode. addRecurringAlarms starts from an
 * alarm_time that is already set and appends later occurrences before a cutoff. collectRemindTimes
 * gathers occurrence times inside a window. Each path rebuilds a candidate from a day start plus
 * the time of day of reminded_at, shifts it past due times, weekend values or short months, and
 * then skips days listed in recurrence.exceptDates.
 */
package vlor.net.airing.utils;

import java.util.ArrayList;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ValidateUtil;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.data.bean.ArrangeInfo;

/**
 * 这里主要专门用来计算日程相关的时间，比如，生成的会议重复的时间，下次要提醒的时间，等等；
 *
 */
public class ArrangeTimeUtils {

    /**
     * 获取下一次提醒的时间
     *
     * @param arrangeInfo
     * @return
     */
    public static long getNextRemindTime(ArrangeInfo arrangeInfo) {
        // Returns reminded_at minus ahead_time only while that moment is still strictly ahead of
        // the clock, and -1 otherwise. A null argument throws inside the try and is swallowed, so
        // it also yields -1. Example: reminded_at 10000, ahead_time 600 and now 9000 give 9400;
        // with now at 9400 the result is -1, because the test is strictly greater.
        long nextRemindTime = -1;
        try {
            // Whole seconds since the epoch, the unit every calculation in this class works in;
            // DateUtils calls get these values multiplied by 1000 and their results are divided
            // back.
            long currentSec = System.currentTimeMillis() / 1000;
            // 提醒时间
            long remindTime = arrangeInfo.reminded_at - arrangeInfo.ahead_time;
            // ahead_time is taken off before comparing, so the result is the moment to alert, not
            // the scheduled time itself.
            if (remindTime > currentSec) {
                nextRemindTime = remindTime;
            }
        } catch (Exception e) {
        }
        return nextRemindTime;
    }

    /**
     * 会前提醒时间
     *
     * @param arrangeInfo
     * @return
     */
    public static long getNextAlarmTime(ArrangeInfo arrangeInfo) {
        // -1 is the no-alarm result. Every early return keeps it, and so does an exception thrown
        // from a calc method, because the assignment never happens. A rule is scheduled only when
        // recurrence exists, the mode is set and not NO, the rule has not ended and the entry is
        // not SILENT.
        long remindTime = -1;
        try {
            if (arrangeInfo == null) {
                return remindTime;
            }

            if (arrangeInfo.recurrence == null) {
                return remindTime;
            }

            String mode = arrangeInfo.recurrence_mode;
            // An empty mode or the value NO returns -1 before any date work is done.
            if (FormatUtils.isEmpty(mode) || "NO".equals(mode)) {
                return remindTime;
            }
            // The same clock reading is passed to the calc methods, so the end check below and the
            // due checks inside them agree on what now is. An end_at of 0 means the rule has no
            // end.
            long currentSec = System.currentTimeMillis() / 1000;
            // 之前有结束时间，并且结束时间已过
            if (arrangeInfo.recurrence.end_at != 0 && arrangeInfo.recurrence.end_at < currentSec) {
                return remindTime;
            }
            // 如果是静默的日程，则不需要提醒
            if (!FormatUtils.isEmpty(arrangeInfo.reminded_mode) && "SILENT".equals(arrangeInfo.reminded_mode)) {
                // SILENT entries never get an alarm from this method. addRecurringAlarms applies
                // the same rule, but collectRemindTimes does not.
                return remindTime;
            }

            // Each branch gets the next alarm from its calc method and drops it when the
            // occurrence it warns about (alarm plus ahead_time) lands at or after end_at. Example:
            // alarm 9400, ahead_time 600 and end_at 10000 give 10000 >= 10000, so the result is
            // -1. A mode outside the five known values matches no branch and returns -1.
            if ("DAILY".equals(mode)) {
                remindTime = calcDailyAlarm(arrangeInfo, currentSec);
                if (arrangeInfo.recurrence.end_at != 0 && (arrangeInfo.ahead_time + remindTime) >= arrangeInfo.recurrence.end_at) {
                    remindTime = -1;
                }
            } else if ("WORKDAY".equals(mode)) {
                remindTime = calcWorkdayAlarm(arrangeInfo, currentSec);
                if (arrangeInfo.recurrence.end_at != 0 && (arrangeInfo.ahead_time + remindTime) >= arrangeInfo.recurrence.end_at) {
                    remindTime = -1;
                }
            } else if ("WEEKLY".equals(mode)) {
                remindTime = calcWeeklyAlarm(arrangeInfo, currentSec);
                if (arrangeInfo.recurrence.end_at != 0 && (arrangeInfo.ahead_time + remindTime) >= arrangeInfo.recurrence.end_at) {
                    remindTime = -1;
                }
            } else if ("MONTHLY".equals(mode)) {
                remindTime = calcMonthlyAlarm(arrangeInfo, currentSec);
                if (arrangeInfo.recurrence.end_at != 0 && (arrangeInfo.ahead_time + remindTime) >= arrangeInfo.recurrence.end_at) {
                    remindTime = -1;
                }
            } else if ("YEARLY".equals(mode)) {
                remindTime = calcYearlyAlarm(arrangeInfo, currentSec);
                if (arrangeInfo.recurrence.end_at != 0 && (arrangeInfo.ahead_time + remindTime) >= arrangeInfo.recurrence.end_at) {
                    remindTime = -1;
                }
            }
        } catch (Exception e) {
            AppLogger.error("CalculateUtils", "wrong");
        }
        return remindTime;
    }

    // =========================================================================================
    // =========================================================================================

    /**
     * 日程的每天重复
     *
     * @param arrangeInfo
     * @param currentSec
     * @return
     */
    private static long calcDailyAlarm(ArrangeInfo arrangeInfo, long currentSec) {
        // Returns the alarm, meaning occurrence minus ahead_time, for the first day that meets
        // three conditions: it is counted from the later of now and start_at, its alarm is not
        // already due, and its day start is not in exceptDates. exceptDates holds day-start
        // seconds, and contains matches by equal Long value, so an entry that is not exactly a day
        // start never matches.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }
        // 找到开始时间，当前会前提醒也要考虑进去
        long alarmSec = currentSec;
        // When the rule has not begun yet, counting starts from start_at, so the first candidate
        // falls on the start day.
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }
        // Offset of the original reminder within its day, in seconds. Added to any day start, it
        // rebuilds the same clock time on that day, which is how every candidate below is made.
        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        long remindAt = DateUtils.getDayStartMillis(alarmSec * 1000) / 1000 + animRemindAt;
        // 提醒时间已过
        if (currentSec >= remindAt - arrangeInfo.ahead_time) {
            // The test uses the alarm moment, not the occurrence. With a 09:00 occurrence,
            // ahead_time 600 and now 08:55, the 08:50 alarm is already due, so the candidate moves
            // to 09:00 tomorrow even though today's 09:00 is still ahead.
            remindAt += 24 * 3600;
        }
        // 跳过被排除的日期，找到有效的提醒时间
        boolean isFound = false;
        long alarmTime = -1;
        // Each excluded day pushes the candidate one day on. The loop stops at the first candidate
        // whose day start is not listed.
        while (!isFound) {
            if (isHasExceptDates) {
                if (dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                    remindAt += 24 * 3600;
                } else {
                    alarmTime = remindAt - arrangeInfo.ahead_time;
                    isFound = true;
                }
            } else {
                alarmTime = remindAt - arrangeInfo.ahead_time;
                isFound = true;
            }
        }
        return alarmTime;
    }

    /**
     * 日程的工作日重复----这里默认用周六周日来判断一天是否是工作日
     *
     * @param arrangeInfo
     * @param currentSec
     * @return
     */
    private static long calcWorkdayAlarm(ArrangeInfo arrangeInfo, long currentSec) {
        // Same search as the daily rule, except that a day whose weekday value is 1 or 7 is never
        // used. The candidate is pushed off those days before the due check, again after the
        // one-day step for a due alarm, and again after each excluded date.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }
        long alarmSec = currentSec;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }
        // Unlike the daily rule, the weekend skip runs before the due check, so a due alarm can
        // require a second skip after its one-day step.
        long remindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000 + DateUtils.getDayStartMillis(alarmSec * 1000) / 1000;

        boolean isFound = false;
        while (!isFound) {
            // getDayOfWeek values 1 and 7 are treated as the non-working days. Starting from 7,
            // two steps are needed to reach a working day: 7 to 1, then 1 to 2.
            int week = DateUtils.getDayOfWeek(remindAt * 1000);
            if (week == 1 || week == 7) {
                remindAt += 24 * 3600;
            } else {
                isFound = true;
            }
        }
        // 提醒时间已过
        if (currentSec >= remindAt - arrangeInfo.ahead_time) {
            isFound = false;
            // Example: a due alarm on a day with value 6 steps to 7, then to 1, then lands on 2.
            remindAt += 24 * 3600;
            while (!isFound) {
                int week = DateUtils.getDayOfWeek(remindAt * 1000);
                if (week == 1 || week == 7) {
                    remindAt += 24 * 3600;
                } else {
                    isFound = true;
                }
            }
        }

        long alarmTime = -1;
        isFound = false;
        while (!isFound) {
            if (isHasExceptDates) {
                // 该日期被排除，顺延到下一个工作日
                if (dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                    isFound = false;
                    // An excluded workday advances to the next workday, and that new day is tested
                    // against the list again on the next pass of the outer loop.
                    remindAt += 24 * 3600;
                    while (!isFound) {
                        int week = DateUtils.getDayOfWeek(remindAt * 1000);
                        if (week == 1 || week == 7) {
                            remindAt += 24 * 3600;
                        } else {
                            isFound = true;
                        }
                    }
                } else {
                    alarmTime = remindAt - arrangeInfo.ahead_time;
                    isFound = true;
                }
            } else {
                alarmTime = remindAt - arrangeInfo.ahead_time;
                isFound = true;
            }
        }
        return alarmTime;
    }

    /**
     * 日程的每周重复
     *
     * @param arrangeInfo
     * @param currentSec
     * @return
     */
    private static long calcWeeklyAlarm(ArrangeInfo arrangeInfo, long currentSec) {
        // The target weekday is the one reminded_at falls on. The first candidate is that weekday,
        // at the original clock time, at or after the later of now and start_at.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }
        // 找到开始时间，并考虑会前提醒时间
        long alarmSec = currentSec;
        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }
        // week is the weekday of the starting point and week2 the weekday of the original
        // reminder; daysBetweenWeekdays gives the forward gap, from 0 to 6. Example: a start on
        // value 3 and a reminder on value 5 give a gap of 2, so the candidate is the day start two
        // days later plus the time of day.
        int week = DateUtils.getDayOfWeek(alarmSec * 1000);
        int week2 = DateUtils.getDayOfWeek(arrangeInfo.reminded_at * 1000);
        long addSec = daysBetweenWeekdays(week, week2);

        // addSec counts days; it is turned into seconds at 86400 per day.
        long remindAt = DateUtils.getDayStartMillis(alarmSec * 1000) / 1000 + animRemindAt + addSec * (24 * 3600);
        // 如果会提醒时间已经过了
        if (currentSec >= (remindAt - arrangeInfo.ahead_time)) {
            // A due alarm moves a whole week on, which keeps the weekday.
            remindAt += 24 * 3600 * 7;
        }
        long alarmTime = -1;
        boolean isFound = false;
        // 找到下次提醒时间
        while (!isFound) {
            if (isHasExceptDates) {
                // 该日期被排除，顺延一周
                if (dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                    // Exclusions also step a whole week, so an excluded date is replaced by the
                    // same weekday one week later and then checked again.
                    remindAt += 24 * 3600 * 7;
                } else {
                    alarmTime = remindAt - arrangeInfo.ahead_time;
                    isFound = true;
                }
            } else {
                alarmTime = remindAt - arrangeInfo.ahead_time;
                isFound = true;
            }
        }
        return alarmTime;
    }

    /**
     * 日程的每月重复
     *
     * @param arrangeInfo
     * @param currentSec
     * @return
     */
    private static long calcMonthlyAlarm(ArrangeInfo arrangeInfo, long currentSec) {
        // Keeps the day of month and the clock time of reminded_at; the month and year come from
        // the later of now and start_at. Months here run from 0 to 11: 12 wraps to 0 with a year
        // increment. toDayMonthYear is read as day, month, year.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }
        // 找到开始时间，并考虑会前提醒时间
        long alarmSec = currentSec;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }
        // 原来设置的会议时间，分钟数
        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        // 原来设置的月天
        int animMonthDay = DateUtils.toDayMonthYear(arrangeInfo.reminded_at * 1000)[0];
        int[] dayMonthYear = DateUtils.toDayMonthYear(alarmSec * 1000);
        // Only the month and year of the starting point are used, not its day, so the first
        // candidate may fall earlier in the month than the starting point.
        int month = dayMonthYear[1];
        int year = dayMonthYear[2];
        // 此日期在本月不存在
        boolean isFound = false;
        while (!isFound) {
            // A month shorter than the wanted day is skipped, not clamped. Example: day 31 with a
            // 30-day month moves on to the next month, which has 31 days, so the 31st never lands
            // in a shorter month.
            int dayOfMonth = DateUtils.getDaysInMonth(year, month);
            if (animMonthDay > dayOfMonth) {
                month++;
                if (month >= 12) {
                    month = 0;
                    year++;
                }
            } else {
                isFound = true;
            }
        }

        long remindAt1 = DateUtils.toDayStartMillis(year, month, animMonthDay) / 1000 + animRemindAt;
        // 提醒时间已过
        if (currentSec >= remindAt1 - arrangeInfo.ahead_time) {
            month++;
            if (month >= 12) {
                month = 0;
                year++;
            }
            isFound = false;
            while (!isFound) {
                int dayOfMonth = DateUtils.getDaysInMonth(year, month);
                if (animMonthDay > dayOfMonth) {
                    month++;
                    if (month >= 12) {
                        month = 0;
                        year++;
                    }
                } else {
                    isFound = true;
                }
            }
        }

        // Rebuilt from the month and year as they stand after the due check; the exclusion loop
        // below can only move it further forward.
        long remindAt = DateUtils.toDayStartMillis(year, month, animMonthDay) / 1000 + animRemindAt;
        long alarmTime = -1;
        isFound = false;
        while (!isFound) {
            if (isHasExceptDates) {
                // An excluded occurrence is replaced by the same day in the next month that has
                // it, and the new candidate is checked against the list again.
                if (dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                    isFound = false;
                    month++;
                    if (month >= 12) {
                        month = 0;
                        year++;
                    }
                    while (!isFound) {
                        int dayOfMonth = DateUtils.getDaysInMonth(year, month);
                        if (animMonthDay > dayOfMonth) {
                            month++;
                            if (month >= 12) {
                                month = 0;
                                year++;
                            }
                        } else {
                            isFound = true;
                        }
                    }

                    remindAt = DateUtils.toDayStartMillis(year, month, animMonthDay) / 1000 + animRemindAt;

                } else {
                    alarmTime = remindAt - arrangeInfo.ahead_time;
                    isFound = true;
                }
            } else {
                alarmTime = remindAt - arrangeInfo.ahead_time;
                isFound = true;
            }
        }
        return alarmTime;
    }

    /**
     * 日程每一年重复
     *
     * @param arrangeInfo
     * @param currentSec
     * @return
     */
    private static long calcYearlyAlarm(ArrangeInfo arrangeInfo, long currentSec) {
        // Keeps the month, day and clock time of reminded_at; only the year is searched, starting
        // from the year of the later of now and start_at.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }
        // 找到开始时间，并考虑会前提醒时间
        long alarmSec = currentSec;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }
        // 原来设置的会议时间，分钟数
        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        // 原来设置的月和天
        int[] dayMonthYear = DateUtils.toDayMonthYear(arrangeInfo.reminded_at * 1000);
        int animMonthDay = dayMonthYear[0];
        int month = dayMonthYear[1];

        // Only the year is taken from the starting point; a candidate earlier in that year than
        // now is handled by the due check below.
        int year = DateUtils.toDayMonthYear(alarmSec * 1000)[2];
        // 此日期在今年不存在
        boolean isFound = false;
        // This fails only for a day that its month lacks in some years, such as the 29th of a
        // month whose length varies by year. The year is raised until that month has the day.
        while (!isFound) {
            int dayOfMonth = DateUtils.getDaysInMonth(year, month);
            if (animMonthDay > dayOfMonth) {
                year++;
            } else {
                isFound = true;
            }
        }
        // 提醒时间过了
        long remindAt1 = DateUtils.toDayStartMillis(year, month, animMonthDay) / 1000 + animRemindAt;
        // A due alarm moves to the next year whose month has the day, keeping the month and the
        // clock time.
        if (currentSec >= remindAt1 - arrangeInfo.ahead_time) {
            year++;
            isFound = false;
            while (!isFound) {
                int dayOfMonth = DateUtils.getDaysInMonth(year, month);
                if (animMonthDay > dayOfMonth) {
                    year++;
                } else {
                    isFound = true;
                }
            }
        }

        long remindAt = DateUtils.toDayStartMillis(year, month, animMonthDay) / 1000 + animRemindAt;

        long alarmTime = -1;
        isFound = false;
        while (!isFound) {
            if (isHasExceptDates) {
                // An excluded date moves to the next suitable year and is tested against the list
                // again.
                if (dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                    isFound = false;
                    year++;
                    while (!isFound) {
                        int dayOfMonth = DateUtils.getDaysInMonth(year, month);
                        if (animMonthDay > dayOfMonth) {
                            year++;
                        } else {
                            isFound = true;
                        }
                    }
                    remindAt = DateUtils.toDayStartMillis(year, month, animMonthDay) / 1000 + animRemindAt;

                } else {
                    alarmTime = remindAt - arrangeInfo.ahead_time;
                    isFound = true;
                }
            } else {
                alarmTime = remindAt - arrangeInfo.ahead_time;
                isFound = true;
            }
        }
        return alarmTime;
    }


    /**
     * Forward distance in days, 0 to 6, from weekday1 to weekday2. Value 1 is moved to 8, so it
     * counts as the last day of the week. Example: 3 to 1 becomes 3 to 8, giving 5; 5 to 3 gives 3
     * + 7 - 5 = 5; equal values give 0.
     */
    private static int daysBetweenWeekdays(int weekday1, int weekday2) {
        if (weekday1 == 1) {
            weekday1 = 8;
        }
        if (weekday2 == 1) {
            weekday2 = 8;
        }

        if (weekday1 <= weekday2) {
            return weekday2 - weekday1;
        } else {
            return weekday2 + 7 - weekday1;
        }
    }

    // =========================================================================================
    // =========================================================================================

    /**
     * 将重复的会议提醒展开
     *
     * @param alarmList   展开后的提醒会议
     * @param arrangeInfo 日程信息
     * @param nextTime    展开的截止时间（不含）
     */
    public static void addRecurringAlarms(ArrayList<ArrangeInfo> alarmList, ArrangeInfo arrangeInfo, long nextTime) {
        // Expands an entry whose first alarm is already in alarm_time: it appends that first alarm
        // and then later occurrences whose alarm falls before nextTime. The guards match
        // getNextAlarmTime, except that end_at is checked per occurrence inside each add method.
        // The list is only appended to, so its earlier content is kept, and an exception is logged
        // after leaving whatever was already added.
        try {
            if (arrangeInfo == null) {
                return;
            }
            if (arrangeInfo.recurrence == null) {
                return;
            }

            String mode = arrangeInfo.recurrence_mode;
            if (FormatUtils.isEmpty(mode) || "NO".equals(mode)) {
                return;
            }
            if (!FormatUtils.isEmpty(arrangeInfo.reminded_mode) && "SILENT".equals(arrangeInfo.reminded_mode)) {
                return;
            }
            // -1, the same no-alarm value getNextAlarmTime returns, means there is no first alarm
            // to expand from.
            if (arrangeInfo.alarm_time == -1) {
                return;
            }

            // The mode strings are distinct, so at most one of these calls runs even though the
            // tests are not chained with else.
            if ("DAILY".equals(mode)) {
                addDailyAlarms(alarmList, arrangeInfo, nextTime);
            }
            if ("WORKDAY".equals(mode)) {
                addWorkdayAlarms(alarmList, arrangeInfo, nextTime);
            }
            if ("WEEKLY".equals(mode)) {
                addWeeklyAlarms(alarmList, arrangeInfo, nextTime);
            }
            if ("MONTHLY".equals(mode)) {
                addMonthlyAlarms(alarmList, arrangeInfo, nextTime);
            }
            if ("YEARLY".equals(mode)) {
                addYearlyAlarms(alarmList, arrangeInfo, nextTime);
            }

        } catch (Exception e) {
            AppLogger.error("CalculateUtils miss", "wrong");
        }
    }

    /**
     * 提醒重复展开
     * @param alarmList
     * @param arrangeInfo
     * @param nextTime
     */
    private static void addDailyAlarms(ArrayList<ArrangeInfo> alarmList, ArrangeInfo arrangeInfo, long nextTime) {
        // Appends the first alarm unconditionally, then at most one per following day over at most
        // 30 more passes, so no more than 31 entries per call. Example: alarm_time T, nextTime T
        // plus three days, no end and no exclusions give T, T plus one day and T plus two days;
        // the third step's alarm equals nextTime and stops the loop.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }

        // 循环次数，达到最大次数终止循环
        int times = 0;
        int maxTimes = 30;

        // Each appended entry is deserialized from this one snapshot and then given its own
        // alarm_time, with reminded_at set to alarm_time plus ahead_time.
        String json = JsonUtils.toJson(arrangeInfo);
        // The occurrence of the first alarm. Stepping this value rather than the alarm keeps each
        // later alarm the same ahead_time before its occurrence.
        long beginRemindSec = arrangeInfo.alarm_time + arrangeInfo.ahead_time;
        long remindSec = beginRemindSec;
        // Starts at nextTime, a value that would fail the add test, and is overwritten before each
        // use.
        long alarmSec = nextTime;
        //重复中的第一个提醒会议设置
        ArrangeInfo alarm1 = JsonUtils.fromJson(json, ArrangeInfo.class);
        alarm1.alarm_time = arrangeInfo.alarm_time;
        alarm1.reminded_at = alarm1.alarm_time + alarm1.ahead_time;
        alarmList.add(alarm1);
        // The first alarm is never checked against nextTime, end_at or exceptDates; only the later
        // steps are.
        remindSec += (24 * 3600);
        boolean shouldContinue = true;

        // 第一个之后的提醒按照重复展开
        do {

            if (isHasExceptDates) {
                // An excluded day adds nothing but still uses up one of the 30 passes.
                if (!dates.contains(DateUtils.getDayStartMillis(remindSec * 1000) / 1000)) {
                    alarmSec = remindSec - arrangeInfo.ahead_time;
                    // Setting alarmSec to nextTime is how an occurrence at or past end_at fails
                    // the next test and ends the loop.
                    if (hasEnd && remindSec >= endTime) {
                        alarmSec = nextTime;
                    }
                    // nextTime is exclusive: an alarm exactly at it is not added and ends the
                    // expansion.
                    if (alarmSec < nextTime) {
                        ArrangeInfo alarm3 = JsonUtils.fromJson(json, ArrangeInfo.class);
                        alarm3.alarm_time = alarmSec;
                        alarm3.reminded_at = alarm3.alarm_time + alarm3.ahead_time;
                        alarmList.add(alarm3);
                    } else {
                        shouldContinue = false;
                    }
                }
            } else {
                alarmSec = remindSec - arrangeInfo.ahead_time;
                if (hasEnd && remindSec >= endTime) {
                    alarmSec = nextTime;
                }
                if (alarmSec < nextTime) {
                    ArrangeInfo alarm4 = JsonUtils.fromJson(json, ArrangeInfo.class);
                    alarm4.alarm_time = alarmSec;
                    alarm4.reminded_at = alarm4.alarm_time + alarm4.ahead_time;
                    alarmList.add(alarm4);
                } else {
                    shouldContinue = false;
                }
            }

            if (shouldContinue) {
                remindSec += (24 * 3600);
                times++;
                // Checking end_at right after the step ends the loop before an occurrence at or
                // past the end is built.
                if (hasEnd && remindSec >= endTime) {
                    shouldContinue = false;
                }
            }
            // 继续展开且次数未达上限时循环
        } while (shouldContinue && times < maxTimes);
    }

    /**
     * Same expansion as the daily one, with the first alarm added as is and at most 30 further
     * passes. Every later step, including the first, skips days whose weekday value is 1 or 7. The
     * first alarm is taken unchanged, so no weekend check is applied to it.
     */
    private static void addWorkdayAlarms(ArrayList<ArrangeInfo> alarmList, ArrangeInfo arrangeInfo, long nextTime) {
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }

        int times = 0;
        int maxTimes = 30;

        String json = JsonUtils.toJson(arrangeInfo);
        long beginRemindSec = arrangeInfo.alarm_time + arrangeInfo.ahead_time;
        long remindSec = beginRemindSec;
        long alarmSec = nextTime;

        ArrangeInfo alarm1 = JsonUtils.fromJson(json, ArrangeInfo.class);
        alarm1.alarm_time = arrangeInfo.alarm_time;
        alarm1.reminded_at = alarm1.alarm_time + alarm1.ahead_time;
        alarmList.add(alarm1);
        remindSec += (24 * 3600);
        boolean isFound = false;
        // Moves the first later candidate off weekend values before the loop, so each pass starts
        // on a working day.
        while (!isFound) {
            int week = DateUtils.getDayOfWeek(remindSec * 1000);
            if (week == 1 || week == 7) {
                remindSec += 24 * 3600;
            } else {
                isFound = true;
            }
        }
        boolean shouldContinue = true;
        do {
            if (isHasExceptDates) {
                if (!dates.contains(DateUtils.getDayStartMillis(remindSec * 1000) / 1000)) {
                    alarmSec = remindSec - arrangeInfo.ahead_time;
                    if (hasEnd && remindSec >= endTime) {
                        alarmSec = nextTime;
                    }
                    if (alarmSec < nextTime) {
                        ArrangeInfo alarm3 = JsonUtils.fromJson(json, ArrangeInfo.class);
                        alarm3.alarm_time = alarmSec;
                        alarm3.reminded_at = alarm3.alarm_time + alarm3.ahead_time;
                        alarmList.add(alarm3);
                    } else {
                        shouldContinue = false;
                    }
                }
            } else {
                alarmSec = remindSec - arrangeInfo.ahead_time;
                if (hasEnd && remindSec >= endTime) {
                    alarmSec = nextTime;
                }
                if (alarmSec < nextTime) {
                    ArrangeInfo alarm4 = JsonUtils.fromJson(json, ArrangeInfo.class);
                    alarm4.alarm_time = alarmSec;
                    alarm4.reminded_at = alarm4.alarm_time + alarm4.ahead_time;
                    alarmList.add(alarm4);
                } else {
                    shouldContinue = false;
                }
            }

            if (shouldContinue) {
                remindSec += (24 * 3600);
                isFound = false;
                while (!isFound) {
                    int week = DateUtils.getDayOfWeek(remindSec * 1000);
                    if (week == 1 || week == 7) {
                        remindSec += 24 * 3600;
                    } else {
                        isFound = true;
                    }
                }
                times++;
                if (hasEnd && remindSec >= endTime) {
                    shouldContinue = false;
                }
            }
        } while (shouldContinue && times < maxTimes);
    }

    /**
     * Weekly variant: steps of seven days from the first occurrence, with at most 4 further
     * passes, so no more than 5 entries. An excluded week adds nothing but still uses up a pass.
     */
    private static void addWeeklyAlarms(ArrayList<ArrangeInfo> alarmList, ArrangeInfo arrangeInfo, long nextTime) {
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }
        int times = 0;
        int maxTimes = 4;
        String json = JsonUtils.toJson(arrangeInfo);
        long beginRemindSec = arrangeInfo.alarm_time + arrangeInfo.ahead_time;
        long remindSec = beginRemindSec;
        long alarmSec = nextTime;

        ArrangeInfo alarm1 = JsonUtils.fromJson(json, ArrangeInfo.class);
        alarm1.alarm_time = arrangeInfo.alarm_time;
        alarm1.reminded_at = alarm1.alarm_time + alarm1.ahead_time;

        alarmList.add(alarm1);
        // A full week in seconds keeps the weekday and the clock time of the first occurrence.
        remindSec += (24 * 3600 * 7);
        boolean shouldContinue = true;
        do {
            if (isHasExceptDates) {
                if (!dates.contains(DateUtils.getDayStartMillis(remindSec * 1000) / 1000)) {
                    alarmSec = remindSec - arrangeInfo.ahead_time;
                    if (hasEnd && remindSec >= endTime) {
                        alarmSec = nextTime;
                    }
                    if (alarmSec < nextTime) {
                        ArrangeInfo alarm3 = JsonUtils.fromJson(json, ArrangeInfo.class);
                        alarm3.alarm_time = alarmSec;
                        alarm3.reminded_at = alarm3.alarm_time + alarm3.ahead_time;
                        alarmList.add(alarm3);
                    } else {
                        shouldContinue = false;
                    }
                }
            } else {
                alarmSec = remindSec - arrangeInfo.ahead_time;
                if (hasEnd && remindSec >= endTime) {
                    alarmSec = nextTime;
                }
                if (alarmSec < nextTime) {
                    ArrangeInfo alarm4 = JsonUtils.fromJson(json, ArrangeInfo.class);
                    alarm4.alarm_time = alarmSec;
                    alarm4.reminded_at = alarm4.alarm_time + alarm4.ahead_time;
                    alarmList.add(alarm4);
                } else {
                    shouldContinue = false;
                }
            }

            if (shouldContinue) {

                remindSec += (24 * 3600 * 7);
                times++;
                if (hasEnd && remindSec >= endTime) {
                    shouldContinue = false;
                }
            }
        } while (shouldContinue && times < maxTimes);
    }

    /**
     * Monthly variant with at most 2 further passes, so up to 3 entries. The day, month and year
     * come from the first occurrence (alarm_time plus ahead_time), while the clock time comes from
     * reminded_at.
     */
    private static void addMonthlyAlarms(ArrayList<ArrangeInfo> alarmList, ArrangeInfo arrangeInfo, long nextTime) {
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }
        int times = 0;
        int maxTimes = 2;

        String json = JsonUtils.toJson(arrangeInfo);
        long beginRemindSec = arrangeInfo.alarm_time + arrangeInfo.ahead_time;
        long remindSec = beginRemindSec;
        long alarmSec = nextTime;

        // The clock time from reminded_at and the date fields of the first occurrence are joined
        // again for each later month.
        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        int[] dayMonthYear2 = DateUtils.toDayMonthYear(remindSec * 1000);
        int mDay = dayMonthYear2[0];
        int mMonth = dayMonthYear2[1];
        int year = dayMonthYear2[2];

        ArrangeInfo alarm1 = JsonUtils.fromJson(json, ArrangeInfo.class);
        alarm1.alarm_time = arrangeInfo.alarm_time;
        alarm1.reminded_at = alarm1.alarm_time + alarm1.ahead_time;
        alarmList.add(alarm1);

        // The next month that has day mDay is found before the loop, and shorter months are
        // skipped as in calcMonthlyAlarm; for example, a 31st never lands in a 30-day month.
        mMonth++;
        if (mMonth >= 12) {
            mMonth = 0;
            year++;
        }
        boolean isFound = false;
        while (!isFound) {
            int dayOfMonth = DateUtils.getDaysInMonth(year, mMonth);
            if (mDay > dayOfMonth) {
                mMonth++;
                if (mMonth >= 12) {
                    mMonth = 0;
                    year++;
                }
            } else {
                isFound = true;
            }
        }
        // The first later candidate is rebuilt from the date fields rather than by adding seconds,
        // because months differ in length.
        remindSec = DateUtils.toDayStartMillis(year, mMonth, mDay) / 1000 + animRemindAt;
        boolean shouldContinue = true;
        do {
            if (isHasExceptDates) {
                if (!dates.contains(DateUtils.getDayStartMillis(remindSec * 1000) / 1000)) {
                    alarmSec = remindSec - arrangeInfo.ahead_time;
                    if (hasEnd && remindSec >= endTime) {
                        alarmSec = nextTime;
                    }
                    if (alarmSec < nextTime) {
                        ArrangeInfo alarm3 = JsonUtils.fromJson(json, ArrangeInfo.class);
                        alarm3.alarm_time = alarmSec;
                        alarm3.reminded_at = alarm3.alarm_time + alarm3.ahead_time;
                        alarmList.add(alarm3);
                    } else {
                        shouldContinue = false;
                    }
                }
            } else {
                alarmSec = remindSec - arrangeInfo.ahead_time;
                if (hasEnd && remindSec >= endTime) {
                    alarmSec = nextTime;
                }
                if (alarmSec < nextTime) {
                    ArrangeInfo alarm4 = JsonUtils.fromJson(json, ArrangeInfo.class);
                    alarm4.alarm_time = alarmSec;
                    alarm4.reminded_at = alarm4.alarm_time + alarm4.ahead_time;
                    alarmList.add(alarm4);
                } else {
                    shouldContinue = false;
                }
            }

            if (shouldContinue) {

                mMonth++;
                if (mMonth >= 12) {
                    mMonth = 0;
                    year++;
                }
                isFound = false;
                while (!isFound) {
                    int dayOfMonth = DateUtils.getDaysInMonth(year, mMonth);
                    if (mDay > dayOfMonth) {
                        mMonth++;
                        if (mMonth >= 12) {
                            mMonth = 0;
                            year++;
                        }
                    } else {
                        isFound = true;
                    }
                }
                // Each pass rebuilds the occurrence from the updated month and year, so the day of
                // month and the clock time stay fixed.
                remindSec = DateUtils.toDayStartMillis(year, mMonth, mDay) / 1000 + animRemindAt;
                times++;
                if (hasEnd && remindSec >= endTime) {
                    shouldContinue = false;
                }
            }
        } while (shouldContinue && times < maxTimes);
    }

    /**
     * Yearly variant with at most 1 further pass, so up to 2 entries. The next occurrence keeps
     * the month and day of the first occurrence, in a following year whose month has that day.
     */
    private static void addYearlyAlarms(ArrayList<ArrangeInfo> alarmList, ArrangeInfo arrangeInfo, long nextTime) {
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }
        int times = 0;
        int maxTimes = 1;

        String json = JsonUtils.toJson(arrangeInfo);
        long beginRemindSec = arrangeInfo.alarm_time + arrangeInfo.ahead_time;
        long remindSec = beginRemindSec;
        long alarmSec = nextTime;

        ArrangeInfo alarm1 = JsonUtils.fromJson(json, ArrangeInfo.class);
        alarm1.alarm_time = arrangeInfo.alarm_time;
        alarm1.reminded_at = alarm1.alarm_time + alarm1.ahead_time;
        alarmList.add(alarm1);

        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        int[] dayMonthYear2 = DateUtils.toDayMonthYear(remindSec * 1000);
        int mDay = dayMonthYear2[0];
        int mMonth = dayMonthYear2[1];
        int year = dayMonthYear2[2];

        // The year is raised first, so the candidate is at least one year after the first
        // occurrence, and then raised further while the month lacks the day.
        year++;
        boolean isFound = false;
        while (!isFound) {
            int dayOfMonth = DateUtils.getDaysInMonth(year, mMonth);
            if (mDay > dayOfMonth) {
                year++;
            } else {
                isFound = true;
            }
        }
        remindSec = DateUtils.toDayStartMillis(year, mMonth, mDay) / 1000 + animRemindAt;
        boolean shouldContinue = true;
        do {
            if (isHasExceptDates) {
                if (!dates.contains(DateUtils.getDayStartMillis(remindSec * 1000) / 1000)) {
                    alarmSec = remindSec - arrangeInfo.ahead_time;
                    if (hasEnd && remindSec >= endTime) {
                        alarmSec = nextTime;
                    }
                    if (alarmSec < nextTime) {
                        ArrangeInfo alarm3 = JsonUtils.fromJson(json, ArrangeInfo.class);
                        alarm3.alarm_time = alarmSec;
                        alarm3.reminded_at = alarm3.alarm_time + alarm3.ahead_time;
                        alarmList.add(alarm3);
                    } else {
                        shouldContinue = false;
                    }
                }
            } else {
                alarmSec = remindSec - arrangeInfo.ahead_time;
                if (hasEnd && remindSec >= endTime) {
                    alarmSec = nextTime;
                }
                if (alarmSec < nextTime) {
                    ArrangeInfo alarm4 = JsonUtils.fromJson(json, ArrangeInfo.class);
                    alarm4.alarm_time = alarmSec;
                    alarm4.reminded_at = alarm4.alarm_time + alarm4.ahead_time;
                    alarmList.add(alarm4);
                } else {
                    shouldContinue = false;
                }
            }

            if (shouldContinue) {

                year++;
                isFound = false;
                while (!isFound) {
                    int dayOfMonth = DateUtils.getDaysInMonth(year, mMonth);
                    if (mDay > dayOfMonth) {
                        year++;
                    } else {
                        isFound = true;
                    }
                }
                remindSec = DateUtils.toDayStartMillis(year, mMonth, mDay) / 1000 + animRemindAt;
                times++;
                if (hasEnd && remindSec >= endTime) {
                    shouldContinue = false;
                }
            }
        } while (shouldContinue && times < maxTimes);
    }

    /**
     * 对于重复日程，获得指定时间段内的提醒时间
     * @param arrangeInfo
     * @param remindedTimeList
     * @param timeBeginMillis
     * @param timeEndMillis
     */
    public static void collectRemindTimes(ArrangeInfo arrangeInfo, ArrayList<Long> remindedTimeList,
                                          long timeBeginMillis, long timeEndMillis) {
        // Adds to remindedTimeList the occurrence times of a recurring entry that fall in the
        // window from timeBeginMillis up to, but not including, timeEndMillis. It does not skip
        // SILENT entries. Daily and workday rules add up to 7 values; weekly, monthly and yearly
        // rules add at most one.
        try {

            if (arrangeInfo == null) {
                return;
            }
            if (arrangeInfo.recurrence == null) {
                return;
            }

            String mode = arrangeInfo.recurrence_mode;
            if (FormatUtils.isEmpty(mode) || "NO".equals(mode)) {
                return;
            }
            // When end_at is before the window start, no occurrence can fall inside the window; an
            // end_at of 0 means the rule has no end.
            if (arrangeInfo.recurrence.end_at != 0 && arrangeInfo.recurrence.end_at < timeBeginMillis) {
                return;
            }

            // When the rule starts at or after the window end, nothing can fall inside the window
            // either.
            if (arrangeInfo.recurrence.start_at >= timeEndMillis) {
                return;
            }
            if ("DAILY".equals(mode)) {
                collectDailyTimes(arrangeInfo, remindedTimeList, timeBeginMillis, timeEndMillis);
            } else if ("WORKDAY".equals(mode)) {
                collectWorkdayTimes(arrangeInfo, remindedTimeList, timeBeginMillis, timeEndMillis);
            } else if ("WEEKLY".equals(mode)) {
                collectWeeklyTimes(arrangeInfo, remindedTimeList, timeBeginMillis, timeEndMillis);
            } else if ("MONTHLY".equals(mode)) {
                collectMonthlyTimes(arrangeInfo, remindedTimeList, timeBeginMillis, timeEndMillis);
            } else if ("YEARLY".equals(mode)) {
                collectYearlyTimes(arrangeInfo, remindedTimeList, timeBeginMillis, timeEndMillis);
            }
        } catch (Exception e) {
            AppLogger.error("getReminded", "wrong");
        }
    }

    private static void collectDailyTimes(ArrangeInfo arrangeInfo, ArrayList<Long> remindedTimeList, long timeBeginMillis,
                                          long timeEndMillis) {
        // The values added are occurrence times, with ahead_time not taken off. The first is the
        // reminder clock time on the day of the later of window start and start_at, moved a day on
        // when the window start has reached it.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }
        long alarmSec = timeBeginMillis;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }

        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        long remindAt = DateUtils.getDayStartMillis(alarmSec * 1000) / 1000 + animRemindAt;

        // Unlike calcDailyAlarm, this compares the occurrence itself, not the alarm, with the
        // window start; a window starting exactly at the occurrence excludes it.
        if (timeBeginMillis >= remindAt) {
            remindAt += 24 * 3600;
        }

        // A first value already at or past the window end leaves the list untouched.
        if (remindAt >= timeEndMillis) {
            return;
        }
        int times = 0;
        // At most seven passes, each adding at most one value, cap the output at seven even for a
        // longer window; excluded days use up passes too.
        int maxTimes = 7;

        boolean shouldContinue = true;
        do {
            if (isHasExceptDates) {
                if (!dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                    // Past end_at, the value is replaced by timeEndMillis so that the next test
                    // stops the loop.
                    if (hasEnd && remindAt >= endTime) {
                        remindAt = timeEndMillis;
                    }

                    if (remindAt >= timeEndMillis) {
                        shouldContinue = false;
                    } else {

                        remindedTimeList.add(remindAt);
                    }
                }
            } else {
                if (hasEnd && remindAt >= endTime) {
                    remindAt = timeEndMillis;
                }

                if (remindAt >= timeEndMillis) {
                    shouldContinue = false;
                } else {

                    remindedTimeList.add(remindAt);
                }
            }

            if (shouldContinue) {
                // The stop test after a step uses only the window end; end_at is checked when the
                // next value is examined.
                remindAt += 24 * 3600;
                times++;
                if (remindAt >= timeEndMillis) {
                    shouldContinue = false;
                }
            }
        } while (shouldContinue && times < maxTimes);
    }

    private static void collectWorkdayTimes(ArrangeInfo arrangeInfo, ArrayList<Long> remindedTimeList,
                                            long timeBeginMillis, long timeEndMillis) {
        // Same collection as the daily one, with weekday values 1 and 7 skipped before the
        // window-start check and again after each step.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }
        long alarmSec = timeBeginMillis;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }

        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        long remindAt = DateUtils.getDayStartMillis(alarmSec * 1000) / 1000 + animRemindAt;

        boolean isFound = false;
        while (!isFound) {
            int week = DateUtils.getDayOfWeek(remindAt * 1000);
            if (week == 1 || week == 7) {
                remindAt += 24 * 3600;
            } else {
                isFound = true;
            }
        }

        // The window-start test runs after the weekend skip, so a window starting on a weekend
        // moves to the first working day's time without a further step.
        if (timeBeginMillis >= remindAt) {
            remindAt += 24 * 3600;
            isFound = false;
            while (!isFound) {
                int week = DateUtils.getDayOfWeek(remindAt * 1000);
                if (week == 1 || week == 7) {
                    remindAt += 24 * 3600;
                } else {
                    isFound = true;
                }
            }
        }

        if (remindAt >= timeEndMillis) {
            return;
        }

        int times = 0;
        int maxTimes = 7;

        boolean shouldContinue = true;
        do {
            if (isHasExceptDates) {
                if (!dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                    if (hasEnd && remindAt >= endTime) {
                        remindAt = timeEndMillis;
                    }

                    if (remindAt >= timeEndMillis) {
                        shouldContinue = false;
                    } else {

                        remindedTimeList.add(remindAt);
                    }
                }
            } else {
                if (hasEnd && remindAt >= endTime) {
                    remindAt = timeEndMillis;
                }

                if (remindAt >= timeEndMillis) {
                    shouldContinue = false;
                } else {

                    remindedTimeList.add(remindAt);
                }
            }

            if (shouldContinue) {
                remindAt += 24 * 3600;
                isFound = false;
                while (!isFound) {
                    int week = DateUtils.getDayOfWeek(remindAt * 1000);
                    if (week == 1 || week == 7) {
                        remindAt += 24 * 3600;
                    } else {
                        isFound = true;
                    }
                }

                times++;
                if (remindAt >= timeEndMillis) {
                    shouldContinue = false;
                }
            }
        } while (shouldContinue && times < maxTimes);
    }

    private static void collectWeeklyTimes(ArrangeInfo arrangeInfo, ArrayList<Long> remindedTimeList,
                                           long timeBeginMillis, long timeEndMillis) {
        // Builds a single candidate: the original weekday and clock time at or after the later of
        // window start and start_at, or a week later when the window start has already reached it.
        // Only that value is tested; an excluded date or one past end_at adds nothing, and no
        // later week is tried.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }

        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        long alarmSec = timeBeginMillis;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }
        int week1 = DateUtils.getDayOfWeek(alarmSec * 1000);
        int week2 = DateUtils.getDayOfWeek(arrangeInfo.reminded_at * 1000);
        long addSec = daysBetweenWeekdays(week1, week2);
        // Same construction as in calcWeeklyAlarm, but without ahead_time in the following check.
        long remindAt = DateUtils.getDayStartMillis(alarmSec * 1000) / 1000 + animRemindAt + addSec * (24 * 3600);
        if (timeBeginMillis >= remindAt) {
            remindAt += 7 * (24 * 3600);
        }
        if (remindAt >= timeEndMillis) {
            return;
        }
        if (isHasExceptDates) {
            if (!dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                if (hasEnd && remindAt >= endTime) {
                    remindAt = timeEndMillis;
                }

                if (remindAt < timeEndMillis) {
                    remindedTimeList.add(remindAt);
                }
            }
        } else {
            if (hasEnd && remindAt >= endTime) {
                remindAt = timeEndMillis;
            }

            if (remindAt < timeEndMillis) {
                remindedTimeList.add(remindAt);
            }
        }
    }

    private static void collectMonthlyTimes(ArrangeInfo arrangeInfo, ArrayList<Long> remindedTimeList,
                                            long timeBeginMillis, long timeEndMillis) {
        // Builds one candidate with the same month search as calcMonthlyAlarm. The due check
        // subtracts ahead_time and compares with the window start, but the value added is the
        // occurrence itself.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }
        long alarmSec = timeBeginMillis;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }
        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        int animMonthDay = DateUtils.toDayMonthYear(arrangeInfo.reminded_at * 1000)[0];
        int[] dayMonthYear = DateUtils.toDayMonthYear(alarmSec * 1000);
        int month = dayMonthYear[1];
        int year = dayMonthYear[2];
        boolean isFound = false;
        while (!isFound) {
            int dayOfMonth = DateUtils.getDaysInMonth(year, month);
            if (animMonthDay > dayOfMonth) {
                month++;
                if (month >= 12) {
                    month = 0;
                    year++;
                }
            } else {
                isFound = true;
            }
        }

        long remindAt1 = DateUtils.toDayStartMillis(year, month, animMonthDay) / 1000 + animRemindAt;
        // Example: occurrence 10000, ahead_time 600 and window start 9500 give 9500 >= 9400, so
        // the next month with that day is used even though 10000 lies after the window start.
        if (timeBeginMillis >= remindAt1 - arrangeInfo.ahead_time) {
            month++;
            if (month >= 12) {
                month = 0;
                year++;
            }
            isFound = false;
            while (!isFound) {
                int dayOfMonth = DateUtils.getDaysInMonth(year, month);
                if (animMonthDay > dayOfMonth) {
                    month++;
                    if (month >= 12) {
                        month = 0;
                        year++;
                    }
                } else {
                    isFound = true;
                }
            }
        }

        // Only this one occurrence is considered; one at or past the window end adds nothing.
        long remindAt = DateUtils.toDayStartMillis(year, month, animMonthDay) / 1000 + animRemindAt;
        if (remindAt >= timeEndMillis) {
            return;
        }
        if (isHasExceptDates) {
            if (!dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                if (hasEnd && remindAt >= endTime) {
                    remindAt = timeEndMillis;
                }

                if (remindAt < timeEndMillis) {
                    remindedTimeList.add(remindAt);
                }
            }
        } else {
            if (hasEnd && remindAt >= endTime) {
                remindAt = timeEndMillis;
            }

            if (remindAt < timeEndMillis) {
                remindedTimeList.add(remindAt);
            }
        }
    }

    private static void collectYearlyTimes(ArrangeInfo arrangeInfo, ArrayList<Long> remindedTimeList,
                                           long timeBeginMillis, long timeEndMillis) {
        // Builds one candidate with the same year search as calcYearlyAlarm. As in the monthly
        // case, the due test subtracts ahead_time, and at most one value is added.
        ArrayList<Long> dates = (ArrayList<Long>) arrangeInfo.recurrence.exceptDates;

        boolean isHasExceptDates = false;
        if (!ValidateUtil.isEmpty(dates)) {
            isHasExceptDates = true;
        }

        boolean hasEnd = false;
        long endTime = 0;
        if (arrangeInfo.recurrence.end_at != 0) {
            hasEnd = true;
            endTime = arrangeInfo.recurrence.end_at;
        }
        long alarmSec = timeBeginMillis;
        if (alarmSec < arrangeInfo.recurrence.start_at) {
            alarmSec = arrangeInfo.recurrence.start_at;
        }

        long animRemindAt = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000;
        int[] dayMonthYear = DateUtils.toDayMonthYear(arrangeInfo.reminded_at * 1000);
        int mDay = dayMonthYear[0];
        int mMonth = dayMonthYear[1];
        // The month and day come from reminded_at, and only the year from the starting point.
        int year = DateUtils.toDayMonthYear(alarmSec * 1000)[2];
        boolean isFound = false;
        while (!isFound) {
            int dayOfMonth = DateUtils.getDaysInMonth(year, mMonth);
            if (mDay > dayOfMonth) {
                year++;
            } else {
                isFound = true;
            }
        }

        long remindAt1 = DateUtils.toDayStartMillis(year, mMonth, mDay) / 1000 + animRemindAt;
        if (timeBeginMillis >= remindAt1 - arrangeInfo.ahead_time) {
            year++;
            isFound = false;
            while (!isFound) {
                int dayOfMonth = DateUtils.getDaysInMonth(year, mMonth);
                if (mDay > dayOfMonth) {
                    year++;
                } else {
                    isFound = true;
                }
            }
        }

        long remindAt = DateUtils.toDayStartMillis(year, mMonth, mDay) / 1000 + animRemindAt;
        if (remindAt >= timeEndMillis) {
            return;
        }

        if (isHasExceptDates) {
            if (!dates.contains(DateUtils.getDayStartMillis(remindAt * 1000) / 1000)) {
                if (hasEnd && remindAt >= endTime) {
                    remindAt = timeEndMillis;
                }

                if (remindAt < timeEndMillis) {
                    remindedTimeList.add(remindAt);
                }
            }
        } else {
            if (hasEnd && remindAt >= endTime) {
                remindAt = timeEndMillis;
            }

            if (remindAt < timeEndMillis) {
                remindedTimeList.add(remindAt);
            }
        }


    }

    // =========================================================================================
    // =========================================================================================

    /**
     * 将语音解析的结果换算为指定时间
     * @param matchResult
     * @param currentSec
     * @param week 0：按月选择；1：按周选择
     * @return
     */
    public static long resolveSpokenTime(AsrManager.MatchResult matchResult,
                                         long currentSec, int week) {
        // Maps the match index to a time derived from currentSec: the day and week shifts add or
        // subtract multiples of 86400 seconds, index 100102 gives -1, and a weekday match is
        // handed to resolveWeekdayTime together with the week flag. Any other index leaves 0.
        long alarmSec = 0;
        if (matchResult.matchIndex == 100102) {
            // 不换算日期
            alarmSec = -1;
        } else if (matchResult.matchIndex == 100103) {
            // 后一天
            alarmSec = currentSec + 24 * 3600;
        } else if (matchResult.matchIndex == 100101) {
            // 前一天
            alarmSec = currentSec - 24 * 3600;
        } else if (matchResult.matchIndex == 100105) {
            // 后一周
            alarmSec = currentSec + 7 * 24 * 3600;
        } else if (matchResult.matchIndex == 100104) {
            // 前一周
            alarmSec = currentSec - 7 * 24 * 3600;
        } else if (matchResult.matchIndex == 100106) {
            // 指定星期几
            int wd = FormatUtils.parseWeekday(matchResult.text);
            // A negative parse result means no weekday was read; 0 is then returned, which differs
            // from the -1 of the 100102 case.
            if (wd >= 0) {
                alarmSec = resolveWeekdayTime(currentSec, wd, week);
            }
        }
        return alarmSec;
    }


    private static long resolveWeekdayTime(long currentSec, int wd, int week) {
        // The result keeps the clock time of currentSec and moves it only by whole days. wd is
        // compared with selectWeek, which the remapping below puts in the range 1 to 7.
        long alarmTime = 0;
        // 计算本周几是星期几
        int selectWeek = DateUtils.getDayOfWeek(currentSec * 1000);
        // Value 1 becomes 7 and every other value drops by one, so 1 moves to the end of a 1-to-7
        // week, the same ordering daysBetweenWeekdays uses.
        if (selectWeek == 1) {
            selectWeek = 7;
        } else {
            selectWeek -= 1;
        }
        Logger2.errorWithTag("SpeechManager", "week = selectWeek=" + selectWeek + ", week=" + wd);

        // The same weekday returns currentSec unchanged, whatever the flag. A flag other than 0 or
        // 1 otherwise returns 0.
        if (selectWeek == wd) {
            // 同一天，不偏移
            alarmTime = currentSec;
        } else if (week == 0) {
            // 跟进月，本月的选择日期比语音中的日期小
            if (selectWeek < wd) {
                Logger2.errorWithTag("SpeechManager", "week 月选择天<识别天");
                // Flag 0 always moves forward, by 1 to 6 days. Example: selectWeek 2 and wd 5 give
                // 3 days ahead; selectWeek 5 and wd 2 give 2 + 7 - 5 = 4 days ahead.
                alarmTime = currentSec + (wd - selectWeek) * 24 * 3600L;
            } else {
                Logger2.errorWithTag("SpeechManager", "week 月选择天>识别天");
                alarmTime = currentSec + (wd + 7 - selectWeek) * 24 * 3600L;
            }
        } else if (week == 1) {
            // 跟进周
            if (selectWeek == 7) {
                // 当前周已经是周末，因此直接选择下一周
                Logger2.errorWithTag("SpeechManager", "week 周selectWeek == 7");
                // With selectWeek 7 this works out to wd days ahead; for example, wd 3 gives
                // currentSec plus three days.
                alarmTime = currentSec + (wd + 7 - selectWeek) * 24 * 3600L;
            } else {
                // 选择周不是周末
                if (wd == 7) {
                    // 语音文本中的周7
                    Logger2.errorWithTag("SpeechManager", "week 周week == 7");
                    // With wd 7 the expression reduces to selectWeek days back; for example,
                    // selectWeek 3 gives three days earlier.
                    alarmTime = currentSec - (selectWeek + 7 - wd) * 24 * 3600L;
                } else if (selectWeek < wd) {
                    Logger2.errorWithTag("SpeechManager", "week 周选择天<识别天");
                    // Otherwise flag 1 moves by the plain difference within the week: forward when
                    // wd is later and backward when it is earlier, so selectWeek 4 and wd 2 give
                    // two days back.
                    alarmTime = currentSec + (wd - selectWeek) * 24 * 3600L;
                } else {
                    Logger2.errorWithTag("SpeechManager", "week  周 选择天>识别天");
                    alarmTime = currentSec - (selectWeek - wd) * 24 * 3600L;
                }
            }
        }
        return alarmTime;
    }

}
