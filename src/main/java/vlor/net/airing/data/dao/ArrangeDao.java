/*
 * Stores and reads the user's arrangements in the SQLite table arrange. Each row keeps the full
 * arrangement as JSON in arrange_json, plus columns the queries filter on: reminded_at,
 * reminded_day, alarm_time, the start_at/end_at window, status and user. Times are in seconds and
 * are multiplied by 1000 before DateUtils calls. One-off rows carry recurrence_mode NO and are
 * matched by reminded_at; recurring rows are matched by their window and then tested day by day in
 * addIfOccurs. Every read except getLastCreatedTs requires status ENABLE, and all SQL is scoped to
 * getCurrentUser.
 */
package vlor.net.airing.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.Recurrence;
import vlor.net.airing.data.bean.SortComparatorAsc2;
import vlor.net.airing.data.service.DatabaseHelper;
import vlor.net.airing.utils.ArrangeTimeUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.JsonUtils;

/**
 * NOTE: 数据库操作防止外部注入
 */
public class ArrangeDao {

  /**
   * Every method that opens a database through this helper calls release on it before returning;
   * getExpiredAlarms does this twice, once per phase.
   */
  private DatabaseHelper dbHelper;
  /**
   * Created lazily on first use and then shared by getArrangesOfDay, getTypeArrangesOfDay and
   * getNextArrangeToday.
   */
  private SortComparatorAsc2 sortComparator;
  // recurrence
  private ArrayList<ArrangeInfo> dailyRecurrences;
  /**
   * The five per-mode lists, dailyRecurrences through yearlyRecurrences, are each created once and
   * then cleared and refilled by their getter on every call. A list returned earlier is the same
   * object, so its contents change when that getter runs again; copy it if it must outlive the
   * next call.
   */
  private ArrayList<ArrangeInfo> workdayRecurrences;
  private ArrayList<ArrangeInfo> weeklyRecurrences;
  private ArrayList<ArrangeInfo> monthlyRecurrences;
  private ArrayList<ArrangeInfo> yearlyRecurrences;
  /**
   * Same reuse rule as the lists: getDayMarks clears and refills this one map, so an earlier
   * result changes on the next call.
   */
  private SparseArray<Boolean> dayMarks;   // 日历日标记

  /**
   * The Context is used only to build the helper.
   */
  public ArrangeDao(Context context) {
    dbHelper = new DatabaseHelper(context);
  }

  /**
   * 某天的安排列表(单次与重复)，按时间点升序
   */
  public ArrayList<ArrangeInfo> getArrangesOfDay(long start) {
    // start is a day start in seconds, and the one-off window is [start, start + 86400). This
    // query has no type filter, while queryRecurringArranges keeps only type ARRANGE, so the
    // merged day can hold one-off rows of other types but recurring rows of ARRANGE only.
    ArrayList<ArrangeInfo> arrays = new ArrayList<ArrangeInfo>();
    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 单次
    Cursor cursor = db.rawQuery("select * from arrange where reminded_at >= ? and reminded_at < ? and recurrence_mode = ? and status=? and user = ? order by reminded_at ASC",
        new String[] {
            String.valueOf(start), String.valueOf(86400L + start), "NO",
            "ENABLE", user });
    while (cursor.moveToNext()) {
      String json = cursor.getString(cursor.getColumnIndex("arrange_json"));
      ArrangeInfo arrangeInfo = JsonUtils.fromJson(json, ArrangeInfo.class);
      if (arrangeInfo != null) {
        // timeOfDay is the seconds since midnight of reminded_at. reminded_day is (reminded_at -
        // 57600) / 86400 with integer division; for example, reminded_at 144000 and 230399 both
        // give 1. Inserts and updates write the same formula into the reminded_day column, so day
        // marks and in-memory values agree.
        arrangeInfo.timeOfDay = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
        arrangeInfo.reminded_day = (arrangeInfo.reminded_at - 57600L) / 86400L;
        // alarm_time comes from the column rather than the JSON, because updateAlarmTime and
        // getExpiredAlarms change only the column and leave arrange_json holding an older value.
        arrangeInfo.alarm_time = cursor.getLong(cursor.getColumnIndex("alarm_time"));
        arrays.add(arrangeInfo);
      }
    }
    cursor.close();
    dbHelper.release();

    // 周期性
    ArrayList<ArrangeInfo> recurrings = queryRecurringArranges(start);
    // Recurring rows are appended unsorted; the single sort below orders both groups together
    // using the comparator's rule.
    arrays.addAll(recurrings);

    if (sortComparator == null) {
      sortComparator = new SortComparatorAsc2();
    }
    Collections.sort(arrays, sortComparator);
    return arrays;
  }

  /**
   * 安排列表
   */
  public ArrayList<ArrangeInfo> getTypeArrangesOfDay(long start) {
    // Same flow as getArrangesOfDay, except that the one-off query also requires type ARRANGE, so
    // both halves of the result hold only ARRANGE rows.
    ArrayList<ArrangeInfo> arrays = new ArrayList<ArrangeInfo>();
    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 单次
    Cursor cursor = db.rawQuery("select * from arrange where reminded_at >= ? and reminded_at < ? and recurrence_mode = ? and type = ? and status=? and user = ? order by reminded_at ASC",
        new String[] { String.valueOf(start), String.valueOf(86400L + start),
            "NO", "ARRANGE", "ENABLE", user });
    while (cursor.moveToNext()) {
      String json = cursor.getString(cursor.getColumnIndex("arrange_json"));
      ArrangeInfo arrangeInfo = JsonUtils.fromJson(json, ArrangeInfo.class);
      if (arrangeInfo != null) {
        arrangeInfo.timeOfDay = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
        arrangeInfo.reminded_day = (arrangeInfo.reminded_at - 57600L) / 86400L;
        arrangeInfo.alarm_time = cursor.getLong(cursor.getColumnIndex("alarm_time"));
        arrays.add(arrangeInfo);
      }
    }
    cursor.close();
    dbHelper.release();

    // 周期性
    ArrayList<ArrangeInfo> recurrings = queryRecurringArranges(start);
    arrays.addAll(recurrings);

    if (sortComparator == null) {
      sortComparator = new SortComparatorAsc2();
    }
    Collections.sort(arrays, sortComparator);
    return arrays;
  }

  /** 当天内发生的重复安排 */
  public ArrayList<ArrangeInfo> queryRecurringArranges(long date) {
    ArrayList<ArrangeInfo> arrays = new ArrayList<ArrangeInfo>();
    // + 24 小时
    long toDate = 86400L + date;
    String user = getCurrentUser();
    // The query keeps rows whose window overlaps [date, date + 86400): start_at before the day's
    // end, and either end_at after its start or end_at equal to 0, which this code treats as
    // having no end. For date 86400, a row with start_at 0 and end_at 0 passes, but one with
    // end_at 86400 does not, since end_at must be greater than date.
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 重复
    Cursor cursor = db.rawQuery("select * from arrange where ((start_at < ? and end_at > ?) or(start_at < ? and end_at = ?)) and recurrence_mode != ? and type = ?  and status=? and user = ?",
        new String[] {
            String.valueOf(toDate), String.valueOf(date), String.valueOf(toDate),
            String.valueOf(0), "NO", "ARRANGE",
            "ENABLE", user });
    while (cursor.moveToNext()) {
      String json = cursor.getString(cursor.getColumnIndex("arrange_json"));
      ArrangeInfo arrangeInfo = JsonUtils.fromJson(json, ArrangeInfo.class);
      if (arrangeInfo != null) {
        arrangeInfo.timeOfDay = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
        arrangeInfo.reminded_day = (arrangeInfo.reminded_at - 57600L) / 86400L;
        arrangeInfo.alarm_time = cursor.getLong(cursor.getColumnIndex("alarm_time"));
        // The SQL only bounds the window; whether the rule actually recurs on this day needs
        // weekday and day-of-month tests, so that match is made here in Java.
        addIfOccurs(arrays, arrangeInfo, date);
      }
    }
    cursor.close();
    dbHelper.release();
    return arrays;
  }

  /**
   * Decides whether a recurring arrangement falls on the day starting at start, in seconds. Except
   * dates are compared with start by exact equality, so they must hold that same day-start value.
   * Unknown modes add nothing. A null arrangeInfo.recurrence is read as having no except dates.
   */
  private void addIfOccurs(ArrayList<ArrangeInfo> arrays, ArrangeInfo arrangeInfo, long start) {
    // Each branch first checks the mode's calendar match, then the except dates. The calendar
    // values come from start and from reminded_at; start_at is not consulted here, because the SQL
    // window already bounded it.
    String recurrence_mode = arrangeInfo.recurrence_mode;
    if ("DAILY".equals(recurrence_mode)) {
      if (arrangeInfo.recurrence != null && !ValidateUtil.isEmpty(arrangeInfo.recurrence.exceptDates)) {
        if (!arrangeInfo.recurrence.exceptDates.contains(start)) {
          arrays.add(arrangeInfo);
        }
      } else {
        arrays.add(arrangeInfo);
      }
    } else if ("WORKDAY".equals(recurrence_mode)) {
      // Saturday and Sunday return early. Every other weekday counts, and no holiday list is
      // consulted.
      int dayofweek = DateUtils.getDayOfWeek(start * 1000L);
      if (dayofweek == Calendar.SUNDAY || dayofweek == Calendar.SATURDAY) { // no work date
        return;
      }
      if (arrangeInfo.recurrence != null && !ValidateUtil.isEmpty(arrangeInfo.recurrence.exceptDates)) {
        if (!arrangeInfo.recurrence.exceptDates.contains(start)) {
          arrays.add(arrangeInfo);
        }
      } else {
        arrays.add(arrangeInfo);
      }
    } else if ("WEEKLY".equals(recurrence_mode)) {
      // Matches when start falls on the same day of week as reminded_at; a rule whose reminded_at
      // is a Tuesday appears on every Tuesday in its window.
      int iDayOfWeek = DateUtils.getDayOfWeek(start * 1000L);
      int selDayOfWeek = DateUtils.getDayOfWeek(arrangeInfo.reminded_at * 1000L);
      if (iDayOfWeek == selDayOfWeek) {
        if (arrangeInfo.recurrence != null && !ValidateUtil.isEmpty(arrangeInfo.recurrence.exceptDates)) {
          if (!arrangeInfo.recurrence.exceptDates.contains(start)) {
            arrays.add(arrangeInfo);
          }
        } else {
          arrays.add(arrangeInfo);
        }
      }
    } else if ("MONTHLY".equals(recurrence_mode)) {
      int iDayOfMonth = DateUtils.getDayOfMonth(start * 1000L);
      int selDayOfMonth = DateUtils.getDayOfMonth(arrangeInfo.reminded_at * 1000L);
      // Only the day-of-month numbers are compared, so a rule whose reminded_at is on the 31st
      // matches no day in a shorter month; there is no fallback to the last day.
      if (iDayOfMonth == selDayOfMonth) {
        if (arrangeInfo.recurrence != null && !ValidateUtil.isEmpty(arrangeInfo.recurrence.exceptDates)) {
          if (!arrangeInfo.recurrence.exceptDates.contains(start)) {
            arrays.add(arrangeInfo);
          }
        } else {
          arrays.add(arrangeInfo);
        }
      }
    } else if ("YEARLY".equals(recurrence_mode)) {
      int iDayOfMonth = DateUtils.getDayOfMonth(start * 1000L);
      int iMonth = DateUtils.getMonth(start * 1000L);
      int selDayOfMonth = DateUtils.getDayOfMonth(arrangeInfo.reminded_at * 1000L);
      int selMonth = DateUtils.getMonth(arrangeInfo.reminded_at * 1000L);
      // Both month and day of month must be equal, so a rule set on 29 February appears only on
      // days that have that same month and day.
      if (iDayOfMonth == selDayOfMonth && iMonth == selMonth) {
        if (arrangeInfo.recurrence != null && !ValidateUtil.isEmpty(arrangeInfo.recurrence.exceptDates)) {
          if (!arrangeInfo.recurrence.exceptDates.contains(start)) {
            arrays.add(arrangeInfo);
          }
        } else {
          arrays.add(arrangeInfo);
        }
      }
    }
  }

  /**
   * 范围内发生的重复安排, 只保留当天时间点不早于 minTimeOfDay 的
   */
  public ArrayList<ArrangeInfo> getArrangesInRange(long start, long end, long minTimeOfDay) {
    // Only rules whose time of day, in seconds after midnight, is at least minTimeOfDay are kept.
    // Occurrence is tested for the day starting at start only, so the range is meant to span one
    // day.
    ArrayList<ArrangeInfo> arrays = new ArrayList<ArrangeInfo>();
    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 重复
    Cursor cursor = db.rawQuery("select * from arrange where ((start_at < ? and end_at > ?) or(start_at < ? and end_at = ?)) and recurrence_mode != ? and type = ?  and status=? and user = ?",
        new String[] {
            String.valueOf(end), String.valueOf(start), String.valueOf(end), String.valueOf(0),
            "NO", "ARRANGE", "ENABLE",
            user });
    while (cursor.moveToNext()) {
      String json = cursor.getString(cursor.getColumnIndex("arrange_json"));
      ArrangeInfo arrangeInfo = JsonUtils.fromJson(json, ArrangeInfo.class);
      if (arrangeInfo != null) {
        arrangeInfo.timeOfDay = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
        arrangeInfo.reminded_day = (arrangeInfo.reminded_at - 57600L) / 86400L;
        arrangeInfo.alarm_time = cursor.getLong(cursor.getColumnIndex("alarm_time"));
        // The time-of-day filter runs before the occurrence test. getNextArrangeToday passes the
        // seconds elapsed today, so rules whose time has already passed are dropped. For example,
        // minTimeOfDay 36000 keeps a rule with timeOfDay 36000 and drops one with 35940.
        if (arrangeInfo.timeOfDay >= minTimeOfDay) {
          addIfOccurs(arrays, arrangeInfo, start);
        }
      }
    }
    cursor.close();
    dbHelper.release();

    return arrays;
  }

  /**
   * Marks only one-off rows (recurrence_mode NO) of any type whose reminded_at lies in [start,
   * end], with end inclusive; recurring rules are not marked here. The group by yields one row per
   * distinct reminded_day, and each becomes an int key mapped to true, so reminded_day 19000
   * becomes key 19000.
   */
  public SparseArray<Boolean> getDayMarks(long start, long end) {
    if (dayMarks == null) {
      dayMarks = new SparseArray<Boolean>();
    }
    dayMarks.clear();
    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 单次
    Cursor cursor = db.rawQuery("select reminded_day from arrange where reminded_at >= ? and reminded_at <= ? and recurrence_mode = ?  and status=? and user = ? group by reminded_day",
        new String[] { String.valueOf(start), String.valueOf(end), "NO",
            "ENABLE", user });
    while (cursor.moveToNext()) {
      int key = (int) cursor.getLong(cursor.getColumnIndex("reminded_day"));
      dayMarks.put(key, true);
    }
    cursor.close();
    dbHelper.release();
    return dayMarks;
  }

  /**
   * Returns lightweight rule descriptions instead of parsed JSON. Only reminded_at, the
   * start_at/end_at window and the except_dates column are filled in; other fields keep their
   * ArrangeInfo defaults. The window test matches queryRecurringArranges, with end in place of
   * date + 86400: for start 1000 and end 2000, start_at 500 passes with end_at 0 or 1500, but not
   * with end_at 1000.
   */
  public ArrayList<ArrangeInfo> getDailyRecurrences(long start, long end) {
    if (dailyRecurrences == null) {
      dailyRecurrences = new ArrayList<ArrangeInfo>();
    }
    dailyRecurrences.clear();

    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 重复
    Cursor cursor = db.rawQuery("select * from arrange where ((start_at < ? and end_at > ?) or(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ? and status=? and user = ?",
        new String[] {
            String.valueOf(end), String.valueOf(start), String.valueOf(end), String.valueOf(0),
            "DAILY", "ARRANGE", "ENABLE",
            user });
    while (cursor.moveToNext()) {
      ArrangeInfo ai = new ArrangeInfo();
      ai.reminded_at = cursor.getLong(cursor.getColumnIndex("reminded_at"));
      ai.recurrence = new Recurrence();
      ai.recurrence.start_at = cursor.getLong(cursor.getColumnIndex("start_at"));
      ai.recurrence.end_at = cursor.getLong(cursor.getColumnIndex("end_at"));
      String exceptedDates = cursor.getString(cursor.getColumnIndex("except_dates"));
      // Except dates are read from their own column, not from arrange_json; the insert and update
      // methods write that column as a JSON list.
      ai.recurrence.exceptDates = JsonUtils.fromJsonList(exceptedDates, Long.class);
      dailyRecurrences.add(ai);
    }
    cursor.close();
    dbHelper.release();
    return dailyRecurrences;
  }

  /**
   * Same shape as getDailyRecurrences. No weekday filtering happens here: every WORKDAY rule whose
   * window overlaps the range is listed, weekends included.
   */
  public ArrayList<ArrangeInfo> getWorkdayRecurrences(long start, long end) {
    if (workdayRecurrences == null) {
      workdayRecurrences = new ArrayList<ArrangeInfo>();
    }
    workdayRecurrences.clear();

    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 重复
    Cursor cursor = db.rawQuery("select * from arrange where ((start_at < ? and end_at > ?) or(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ?  and status=? and user = ?",
        new String[] {
            String.valueOf(end), String.valueOf(start), String.valueOf(end), String.valueOf(0),
            "WORKDAY", "ARRANGE", "ENABLE",
            user });
    while (cursor.moveToNext()) {
      ArrangeInfo ai = new ArrangeInfo();
      ai.reminded_at = cursor.getLong(cursor.getColumnIndex("reminded_at"));
      ai.recurrence = new Recurrence();
      ai.recurrence.start_at = cursor.getLong(cursor.getColumnIndex("start_at"));
      ai.recurrence.end_at = cursor.getLong(cursor.getColumnIndex("end_at"));
      String exceptedDates = cursor.getString(cursor.getColumnIndex("except_dates"));
      ai.recurrence.exceptDates = JsonUtils.fromJsonList(exceptedDates, Long.class);
      workdayRecurrences.add(ai);
    }
    cursor.close();
    dbHelper.release();
    return workdayRecurrences;
  }

  public ArrayList<ArrangeInfo> getWeeklyRecurrences(long start, long end) {
    if (weeklyRecurrences == null) {
      weeklyRecurrences = new ArrayList<ArrangeInfo>();
    }
    weeklyRecurrences.clear();

    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 重复
    Cursor cursor = db.rawQuery("select * from arrange where ((start_at < ? and end_at > ?) or(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ?  and status=? and user = ?",
        new String[] {
            String.valueOf(end), String.valueOf(start), String.valueOf(end), String.valueOf(0),
            "WEEKLY", "ARRANGE", "ENABLE",
            user });
    while (cursor.moveToNext()) {
      ArrangeInfo ai = new ArrangeInfo();
      ai.reminded_at = cursor.getLong(cursor.getColumnIndex("reminded_at"));
      ai.recurrence = new Recurrence();
      // The weekday is derived from reminded_at, the same source addIfOccurs uses for WEEKLY rows.
      ai.recurrence.dayOfWeek = DateUtils.getDayOfWeek(ai.reminded_at * 1000L);
      ai.recurrence.start_at = cursor.getLong(cursor.getColumnIndex("start_at"));
      ai.recurrence.end_at = cursor.getLong(cursor.getColumnIndex("end_at"));
      String exceptedDates = cursor.getString(cursor.getColumnIndex("except_dates"));
      ai.recurrence.exceptDates = JsonUtils.fromJsonList(exceptedDates, Long.class);
      weeklyRecurrences.add(ai);
    }
    cursor.close();
    dbHelper.release();
    return weeklyRecurrences;
  }

  public ArrayList<ArrangeInfo> getMonthlyRecurrences(long start, long end) {
    if (monthlyRecurrences == null) {
      monthlyRecurrences = new ArrayList<ArrangeInfo>();
    }
    monthlyRecurrences.clear();

    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 重复
    Cursor cursor = db.rawQuery("select * from arrange where ((start_at < ? and end_at > ?) or(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ?  and status=? and user = ?",
        new String[] {
            String.valueOf(end), String.valueOf(start), String.valueOf(end), String.valueOf(0),
            "MONTHLY", "ARRANGE", "ENABLE",
            user });
    while (cursor.moveToNext()) {
      ArrangeInfo ai = new ArrangeInfo();
      ai.reminded_at = cursor.getLong(cursor.getColumnIndex("reminded_at"));
      ai.recurrence = new Recurrence();
      // The day of month is taken from reminded_at, matching the MONTHLY test in addIfOccurs.
      ai.recurrence.dayOfMonth = DateUtils.getDayOfMonth(ai.reminded_at * 1000L);
      ai.recurrence.start_at = cursor.getLong(cursor.getColumnIndex("start_at"));
      ai.recurrence.end_at = cursor.getLong(cursor.getColumnIndex("end_at"));
      String exceptedDates = cursor.getString(cursor.getColumnIndex("except_dates"));
      ai.recurrence.exceptDates = JsonUtils.fromJsonList(exceptedDates, Long.class);
      monthlyRecurrences.add(ai);
    }
    cursor.close();
    dbHelper.release();
    return monthlyRecurrences;
  }

  public ArrayList<ArrangeInfo> getYearlyRecurrences(long start, long end) {
    if (yearlyRecurrences == null) {
      yearlyRecurrences = new ArrayList<ArrangeInfo>();
    }
    yearlyRecurrences.clear();

    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // 重复
    Cursor cursor = db.rawQuery("select * from arrange where ((start_at < ? and end_at > ?) or(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ?  and status=? and user = ?",
        new String[] {
            String.valueOf(end), String.valueOf(start), String.valueOf(end), String.valueOf(0),
            "YEARLY", "ARRANGE", "ENABLE", user });
    while (cursor.moveToNext()) {
      ArrangeInfo ai = new ArrangeInfo();
      ai.reminded_at = cursor.getLong(cursor.getColumnIndex("reminded_at"));
      ai.recurrence = new Recurrence();
      // Day and month are both taken from reminded_at, the pair the YEARLY test in addIfOccurs
      // compares.
      ai.recurrence.dayOfMonth = DateUtils.getDayOfMonth(ai.reminded_at * 1000L);
      ai.recurrence.monthOfYear = DateUtils.getMonth(ai.reminded_at * 1000L);
      ai.recurrence.start_at = cursor.getLong(cursor.getColumnIndex("start_at"));
      ai.recurrence.end_at = cursor.getLong(cursor.getColumnIndex("end_at"));
      String exceptedDates = cursor.getString(cursor.getColumnIndex("except_dates"));
      ai.recurrence.exceptDates = JsonUtils.fromJsonList(exceptedDates, Long.class);
      yearlyRecurrences.add(ai);
    }
    cursor.close();
    dbHelper.release();
    return yearlyRecurrences;
  }

  /**
   * 更新单次安排
   */
  public void updateArrange(ArrangeInfo arrangeInfo) {
    // This method writes recurrence_mode as NO and leaves start_at, end_at and except_dates
    // untouched, so it fits one-off arrangements only; recurring ones use updateRecurringArrange.
    // The WHERE clause on _id and user means a row of another user is never changed.
    String user = getCurrentUser();
    // An alarm_time of -1 means no alarm and is kept as is. Any other value is replaced with the
    // next remind time before the JSON is built, so the column and arrange_json carry the same
    // value.
    if (arrangeInfo.alarm_time != -1L) {
      arrangeInfo.alarm_time = ArrangeTimeUtils.getNextRemindTime(arrangeInfo);
    }
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    db.execSQL("update arrange set arrange_json= ?, type = ?,reminded_at=?, reminded_day=?, alarm_time=?, reminded_mode=?, updated_ts=?, recurrence_mode=?, status=?, source=? where _id=? and user = ?",
        new Object[] { JsonUtils.toJson(arrangeInfo), arrangeInfo.type_mode,
            arrangeInfo.reminded_at, (arrangeInfo.reminded_at - 57600L) / 86400L,
            arrangeInfo.alarm_time, arrangeInfo.reminded_mode, arrangeInfo.updated_ts,
            "NO", arrangeInfo.status, arrangeInfo.source, arrangeInfo._id,
            user });
    dbHelper.release();
  }

  public void updateRecurringArrange(ArrangeInfo arrangeInfo) {
    String user = getCurrentUser();
    // recurrence must be non-null, or reading recurrence.start_at below throws a
    // NullPointerException. Unlike updateArrange, the alarm is always recomputed here, even if it
    // was -1.
    arrangeInfo.alarm_time = ArrangeTimeUtils.getNextAlarmTime(arrangeInfo);
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    db.execSQL("update arrange set arrange_json= ?,  type = ?,reminded_at=?, reminded_day=?, alarm_time=?, reminded_mode=?, updated_ts=?,recurrence_mode=?, start_at=?, end_at=?, except_dates=?, status=?, source=? where _id=? and user = ?",
        new Object[] { JsonUtils.toJson(arrangeInfo), arrangeInfo.type_mode,
            arrangeInfo.reminded_at, (arrangeInfo.reminded_at - 57600L) / 86400L,
            arrangeInfo.alarm_time, arrangeInfo.reminded_mode, arrangeInfo.updated_ts,
            arrangeInfo.recurrence_mode, arrangeInfo.recurrence.start_at,
            arrangeInfo.recurrence.end_at, JsonUtils.toJson(arrangeInfo.recurrence.exceptDates),
            arrangeInfo.status, arrangeInfo.source, arrangeInfo._id, user });
    dbHelper.release();
  }

  /**
   * Soft delete: only status changes and the row stays, so every read that requires ENABLE stops
   * returning it. saveArranges, by contrast, removes rows physically by _id.
   */
  public void markDeleted(ArrangeInfo arrangeInfo) {
    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    db.execSQL("update arrange set status= ? where _id=? and user = ?",
        new Object[] { "DELETE", arrangeInfo._id, user });
    dbHelper.release();
  }

  /**
   * 新增单次安排
   */
  public void insertArrange(ArrangeInfo arrangeInfo) {
    // Applies the same -1 rule as updateArrange. The _id comes from the caller, and start_at,
    // end_at and except_dates are not written.
    String user = getCurrentUser();
    if (arrangeInfo.alarm_time != -1L) {
      arrangeInfo.alarm_time = ArrangeTimeUtils.getNextRemindTime(arrangeInfo);
    }
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.execSQL("insert into arrange(_id, message_id, arrange_json, type, reminded_at, reminded_day, alarm_time,reminded_mode, created_ts, updated_ts, recurrence_mode, status, source, user) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        new Object[] { arrangeInfo._id, arrangeInfo.message_id, JsonUtils.toJson(arrangeInfo), arrangeInfo.type_mode,
            arrangeInfo.reminded_at, (arrangeInfo.reminded_at - 57600L) / 86400L,
            arrangeInfo.alarm_time, arrangeInfo.reminded_mode, arrangeInfo.created_ts,
            arrangeInfo.updated_ts, "NO",
            arrangeInfo.status, arrangeInfo.source, user });
    dbHelper.release();
  }

  /**
   * 新增重复(周期性)安排
   */
  public void insertRecurringArrange(ArrangeInfo arrangeInfo) {
    String user = getCurrentUser();
    // With a null recurrence, start_at and end_at are written as 0 and except_dates as an empty
    // string. Because end_at 0 counts as open-ended and start_at 0 lies before any positive range
    // end, such a row passes the window test for every day of its mode.
    arrangeInfo.alarm_time = ArrangeTimeUtils.getNextAlarmTime(arrangeInfo);
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.execSQL("insert into arrange(_id, message_id, arrange_json,type, reminded_at, reminded_day, alarm_time, reminded_mode, created_ts, updated_ts, recurrence_mode, start_at, end_at, except_dates, status, source, user) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        new Object[] { arrangeInfo._id, arrangeInfo.message_id, JsonUtils.toJson(arrangeInfo), arrangeInfo.type_mode,
            arrangeInfo.reminded_at, (arrangeInfo.reminded_at - 57600L) / 86400L,
            arrangeInfo.alarm_time, arrangeInfo.reminded_mode, arrangeInfo.created_ts,
            arrangeInfo.updated_ts, arrangeInfo.recurrence_mode,
            arrangeInfo.recurrence == null ? 0L : arrangeInfo.recurrence.start_at,
            arrangeInfo.recurrence == null ? 0L : arrangeInfo.recurrence.end_at,
            arrangeInfo.recurrence == null ? "" : JsonUtils
                .toJson(arrangeInfo.recurrence.exceptDates),
            arrangeInfo.status, arrangeInfo.source, user });
    dbHelper.release();
  }

  /**
   * synchronized serializes calls on this instance. Each item replaces its row by
   * delete-then-insert inside one transaction, which acts as an upsert keyed by _id and user. An
   * empty list writes nothing and leaves preferences untouched.
   */
  public synchronized void saveArranges(List<ArrangeInfo> arrInfos, boolean hasNew,
                                        long lastUpdatedTs) {
    if (!ValidateUtil.isEmpty(arrInfos)) {
      String user = getCurrentUser();
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      db.beginTransaction();
      for (ArrangeInfo arrangeInfo : arrInfos) {
        // 先删除旧记录
        db.execSQL("delete from arrange where _id = ? and user = ?",
            new Object[] { arrangeInfo._id , user });

        // Missing type_mode and source get the defaults ARRANGE and NEW before insertion, and the
        // JSON below is built after this, so it carries them too.
        if (FormatUtils.isEmpty(arrangeInfo.type_mode)) {
          arrangeInfo.type_mode = "ARRANGE";
        }
        if (FormatUtils.isEmpty(arrangeInfo.source)) {
          arrangeInfo.source = "NEW";
        }

        // lastUpdatedTs becomes the largest of the passed value and every item's updated_ts;
        // starting from 100, items with 150 and then 120 leave 150.
        lastUpdatedTs = lastUpdatedTs < arrangeInfo.updated_ts ? arrangeInfo.updated_ts : lastUpdatedTs;

        // reinsert
        if (!FormatUtils.isBlank(arrangeInfo.recurrence_mode)
            && !"NO".equals(arrangeInfo.recurrence_mode)) {
          // A non-blank mode other than NO takes the recurring path. alarm_time is assigned before
          // the argument array is built, so arrange_json includes the new value, and an incoming
          // -1 is overwritten here, unlike in insertArrange.
          arrangeInfo.alarm_time = ArrangeTimeUtils.getNextAlarmTime(arrangeInfo);
          db.execSQL(
              "insert into arrange(_id, message_id, arrange_json, type, reminded_at, reminded_day, alarm_time, reminded_mode, created_ts, updated_ts, recurrence_mode, start_at, end_at, except_dates, status, source, user) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
              new Object[] { arrangeInfo._id, arrangeInfo.message_id, JsonUtils.toJson(arrangeInfo), arrangeInfo.type_mode,
                  arrangeInfo.reminded_at, (arrangeInfo.reminded_at - 57600L) / 86400L,
                  arrangeInfo.alarm_time, arrangeInfo.reminded_mode, arrangeInfo.created_ts,
                  arrangeInfo.updated_ts, arrangeInfo.recurrence_mode,
                  arrangeInfo.recurrence == null ? 0L : arrangeInfo.recurrence.start_at,
                  arrangeInfo.recurrence == null ? 0L : arrangeInfo.recurrence.end_at,
                  arrangeInfo.recurrence == null ? "" : JsonUtils
                      .toJson(arrangeInfo.recurrence.exceptDates),
                  arrangeInfo.status, arrangeInfo.source, user });
        } else {
          // The one-off path always recomputes alarm_time, again regardless of a previous -1.
          arrangeInfo.alarm_time = ArrangeTimeUtils.getNextRemindTime(arrangeInfo);
          db.execSQL(
              "insert into arrange(_id, message_id, arrange_json,type, reminded_at, reminded_day, alarm_time,reminded_mode, created_ts, updated_ts, recurrence_mode, status, source, user) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
              new Object[] { arrangeInfo._id, arrangeInfo.message_id, JsonUtils.toJson(arrangeInfo),
                  arrangeInfo.type_mode,
                  arrangeInfo.reminded_at, (arrangeInfo.reminded_at - 57600L) / 86400L,
                  arrangeInfo.alarm_time, arrangeInfo.reminded_mode, arrangeInfo.created_ts,
                  arrangeInfo.updated_ts, "NO",
                  arrangeInfo.status, arrangeInfo.source, user });
        }
      }
      // Success is marked only after every item, so endTransaction commits all deletes and inserts
      // together.
      db.setTransactionSuccessful();
      db.endTransaction();
      dbHelper.release();
      // The sync time is stored under a per-user key only when hasNew is set; getSavedSyncTime
      // reads that same key.
      if (hasNew) {
        PrefsUtil.putLong("sp_arrange_time18" + user, lastUpdatedTs);
      }
    }
  }

  /**
   * 获得到达闹钟时间的安排
   */
  public ArrayList<ArrangeInfo> getExpiredAlarms(long triggerMillis) {
    // Due means alarm_time not -1 and below triggerMillis, reminded_mode not SILENT (none rings), any type.
    // The rows are read first, then every alarm is moved on inside one transaction.
    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    ArrayList<ArrangeInfo> arrays = new ArrayList<ArrangeInfo>();
    Cursor cursor = db.rawQuery("select * from arrange where (alarm_time != ? and alarm_time < ?) and ifnull(reminded_mode, '') !=? and status=? and user = ?",
        new String[] { String.valueOf(-1), String.valueOf(triggerMillis), "SILENT",
            "ENABLE", user });
    while (cursor.moveToNext()) {
      String json = cursor.getString(cursor.getColumnIndex("arrange_json"));
      ArrangeInfo arrangeInfo = JsonUtils.fromJson(json, ArrangeInfo.class);
      if (arrangeInfo != null) {
        arrangeInfo.timeOfDay = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
        arrangeInfo.reminded_day = (arrangeInfo.reminded_at - 57600L) / 86400L;
        arrangeInfo.alarm_time = cursor.getLong(cursor.getColumnIndex("alarm_time"));
        arrays.add(arrangeInfo);
      }
    }
    cursor.close();
    dbHelper.release();

    ArrayList<ArrangeInfo> alarmArrays = new ArrayList<ArrangeInfo>();
    db = dbHelper.getReadableDatabase();
    db.beginTransaction();
    for (ArrangeInfo exArrangeInfo : arrays) {
      // For a recurring row, the column moves on to getNextAlarmTime and addRecurringAlarms
      // decides which occurrences join the result. For a one-off row, the column becomes -1, so
      // the query above never picks it again, while the returned object keeps its old alarm_time.
      if (exArrangeInfo.alarm_time < triggerMillis) {
        if (!FormatUtils.isEmpty(exArrangeInfo.recurrence_mode)
            && !"NO".equals(exArrangeInfo.recurrence_mode)) {
          db.execSQL("update arrange set alarm_time= ? where _id=? and user = ?",
              new Object[] { ArrangeTimeUtils.getNextAlarmTime(exArrangeInfo), exArrangeInfo._id, user });
          ArrangeTimeUtils.addRecurringAlarms(alarmArrays, exArrangeInfo, triggerMillis);
        } else {
          db.execSQL("update arrange set alarm_time= ? where _id=? and user = ?",
              new Object[] { -1, exArrangeInfo._id, user });
          alarmArrays.add(exArrangeInfo);
        }
      }
    }
    db.setTransactionSuccessful();
    db.endTransaction();
    dbHelper.release();
    return alarmArrays;
  }

  // 获得下一条闹钟
  public ArrangeInfo getNextAlarm(long nextAlarmTime) {
    // Returns only _id and alarm_time of the earliest enabled ARRANGE alarm at or after
    // nextAlarmTime, or null when none exists. Rows with -1 are excluded whenever nextAlarmTime is
    // above -1, for example 0.
    String user = getCurrentUser();
    ArrangeInfo arrangeInfo = null;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c = db.rawQuery("select * from arrange where alarm_time >= ? and ifnull(reminded_mode, '') !=? and type = ? and status=?  and user = ? order by alarm_time ASC limit 0, 1",
        new String[] { String.valueOf(nextAlarmTime), "SILENT", "ARRANGE",
            "ENABLE", user });
    if (c.moveToNext()) {
      arrangeInfo = new ArrangeInfo();
      arrangeInfo._id = c.getString(c.getColumnIndex("_id"));
      arrangeInfo.alarm_time = c.getLong(c.getColumnIndex("alarm_time"));
    }
    c.close();
    dbHelper.release();
    return arrangeInfo;
  }

  /**
   * 获得当天下一条安排(返回null为没有下条安排)
   */
  public ArrangeInfo getNextArrangeToday() {
    // Two sources are merged. The earliest one-off ARRANGE row from now until the end of today
    // (limit 1), filled with only _id, reminded_at, derived times and alarm_time. Then today's
    // recurring rules whose time of day is not earlier than the seconds already elapsed today.
    String user = getCurrentUser();
    ArrayList<ArrangeInfo> todayArrays = new ArrayList<ArrangeInfo>();
    ArrangeInfo arrangeInfo = null;
    long todayStart = DateUtils.getTodayStartMillis() / 1000L;// 10位数,注意把倒时间ms换算成10位
    long nowTime = System.currentTimeMillis() / 1000L;
    long todayElapsed = DateUtils.getTodayElapsedMillis() / 1000L;
    long todayEnd = DateUtils.getTodayStartMillis() / 1000L + 86400L;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor c = db.rawQuery("select * from arrange where reminded_at >= ? and reminded_at < ? and recurrence_mode = ? and type = ?  and status=? and user = ? order by reminded_at ASC limit 0, 1",
        new String[] { String.valueOf(nowTime), String.valueOf(todayEnd), "NO",
            "ARRANGE", "ENABLE", user });
    if (c.moveToNext()) {
      arrangeInfo = new ArrangeInfo();
      arrangeInfo._id = c.getString(c.getColumnIndex("_id"));
      arrangeInfo.reminded_at = c.getLong(c.getColumnIndex("reminded_at"));
      arrangeInfo.timeOfDay = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
      arrangeInfo.reminded_day = (arrangeInfo.reminded_at - 57600L) / 86400L;
      arrangeInfo.alarm_time = c.getLong(c.getColumnIndex("alarm_time"));
    }
    c.close();
    dbHelper.release();
    if (arrangeInfo != null) {
      todayArrays.add(arrangeInfo);
    }
    ArrayList<ArrangeInfo> recurrings = getArrangesInRange(todayStart, todayEnd, todayElapsed);
    todayArrays.addAll(recurrings);
    // An empty merge means nothing else happens today. A single candidate is returned without
    // sorting; otherwise the first item after sorting wins.
    if (ValidateUtil.isEmpty(todayArrays)) {
      return null;
    } else if (todayArrays.size() == 1) {
      return todayArrays.get(0);
    } else {
      if (sortComparator == null) {
        sortComparator = new SortComparatorAsc2();
      }
      Collections.sort(todayArrays, sortComparator);
      return todayArrays.get(0);
    }
  }

  /**
   * Returns null when no enabled row exists for this user or when the JSON fails to parse;
   * otherwise the derived fields are filled as in the list queries.
   */
  public ArrangeInfo getArrangeById(String _id) {
    String user = getCurrentUser();
    ArrangeInfo arrangeInfo = null;
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery("select * from arrange where _id = ? and status=? and user = ? ",
        new String[] { _id, "ENABLE", user });
    if (cursor.moveToNext()) {
      String json = cursor.getString(cursor.getColumnIndex("arrange_json"));
      arrangeInfo = JsonUtils.fromJson(json, ArrangeInfo.class);
      if (arrangeInfo != null) {
        arrangeInfo.alarm_time = cursor.getLong(cursor.getColumnIndex("alarm_time"));
        arrangeInfo.timeOfDay = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
        arrangeInfo.reminded_day = (arrangeInfo.reminded_at - 57600L) / 86400L;
      }
    }
    cursor.close();
    dbHelper.release();
    return arrangeInfo;
  }

  public ArrangeInfo getArrangeByMessageId(String messageId) {
    String user = getCurrentUser();
    ArrangeInfo arrangeInfo = null;
    // An empty or null messageId returns null without opening the database. If several rows share
    // the message id, the first one the cursor yields is used.
    if (!TextUtils.isEmpty(messageId)) {
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      Cursor cursor = db.rawQuery("select * from arrange where message_id = ? and status=? and user = ? ",
          new String[] { messageId, "ENABLE", user });
      if (cursor.moveToNext()) {
        String json = cursor.getString(cursor.getColumnIndex("arrange_json"));
        arrangeInfo = JsonUtils.fromJson(json, ArrangeInfo.class);
        if (arrangeInfo != null) {
          arrangeInfo.alarm_time = cursor.getLong(cursor.getColumnIndex("alarm_time"));
          arrangeInfo.timeOfDay = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000L) / 1000L;
          arrangeInfo.reminded_day = (arrangeInfo.reminded_at - 57600L) / 86400L;
        }
      }
      cursor.close();
      dbHelper.release();
    }
    return arrangeInfo;
  }

  /**
   * A null argument does nothing. A recurring arrangement moves to its next alarm, while a one-off
   * alarm becomes -1, which takes it out of getExpiredAlarms and getNextAlarm. Only the column is
   * written, and the in-memory object is updated as well.
   */
  public void updateAlarmTime(ArrangeInfo arrangeInfo) {
    if (arrangeInfo != null) {
      if (!FormatUtils.isEmpty(arrangeInfo.recurrence_mode)
          && !"NO".equals(arrangeInfo.recurrence_mode)) {
        arrangeInfo.alarm_time = ArrangeTimeUtils.getNextAlarmTime(arrangeInfo);
      } else {
        arrangeInfo.alarm_time = -1L;
      }
      String user = getCurrentUser();
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      db.execSQL("update arrange set alarm_time= ? where _id=? and user = ?",
          new Object[] { arrangeInfo.alarm_time, arrangeInfo._id, user });
      dbHelper.release();
    }
  }

  /**
   * MAX without GROUP BY always returns exactly one row, so moveToNext succeeds even when nothing
   * matches. Only sources PROXY and CAL count, and rows of any status are included.
   */
  public long getLastCreatedTs() {
    long date = 0L;
    String user = getCurrentUser();
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    Cursor cursor = db.rawQuery("SELECT MAX(created_ts) AS created_ts FROM arrange where (source=? or source= ?)and user = ?",
        new String[] { "PROXY", "CAL", user });
    if (cursor.moveToNext()) {
      date = cursor.getLong(cursor.getColumnIndex("created_ts"));
    }
    cursor.close();
    dbHelper.release();
    return date;
  }

  /**
   * Uses the same per-user key saveArranges writes, and falls back to 0 until a save with hasNew
   * has happened for this user.
   */
  public long getSavedSyncTime() {
    return PrefsUtil.getLong("sp_arrange_time18" + getCurrentUser(), 0L);
  }

  /**
   * Returns the mobile of the session user, or an empty string when there is no user info. That
   * value goes into the user column on every insert and into the WHERE clause of every other
   * query.
   */
  private String getCurrentUser() {
    return UserSession.getUserInfo() != null ? UserSession.getUserInfo().mobile : "";
  }
}
