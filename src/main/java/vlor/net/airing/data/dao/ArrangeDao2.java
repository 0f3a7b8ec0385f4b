/*
 * Reads scheduling entries ("arrange" rows) for the session user from a SQLite table through
 * DatabaseHelper, turning each row's arrange_json column into an ArrangeInfo. Every query is
 * limited to status ENABLE and to the current user's mobile value. One-off rows have
 * recurrence_mode NO; recurring rows are fetched by a start/end window and then checked day by day
 * in addIfOccurs. The day views merge one-off items with that day's recurring ones and sort the
 * result, while the has... methods only report whether some row parses. Calendar marks and the
 * per-mode recurrence lists are refilled in fields the instance holds, so each call clears the
 * collection that the previous call of the same method returned.
 */
package vlor.net.airing.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.Recurrence;
import vlor.net.airing.data.bean.SortComparatorAsc;
import vlor.net.airing.data.bean.SortComparatorDesc;
import vlor.net.airing.data.service.DatabaseHelper;
import vlor.net.airing.utils.JsonUtils;

public class ArrangeDao2 {
	/**
	 * One helper serves every query; each method opens a readable database from it and calls
	 * release after closing its cursor, so no cursor stays open between methods.
	 */
	private DatabaseHelper dbHelper;

	public ArrangeDao2(Context context) {
		this.dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Returns the one-off items of any type whose reminded_at lies in [dayStart, dayStart +
	 * 86400), plus the recurring ARRANGE items for that day from getRecurringArrangesOfDay.
	 * dayStart is in seconds. Example: dayStart 172800 queries reminded_at from 172800 up to but
	 * not including 259200.
	 */
	public ArrayList<ArrangeInfo> getDayArranges(long dayStart) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		// Without a session user, getCurrentUser returns an empty string, and that value is passed
		// as the user filter.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from arrange where reminded_at >= ? and reminded_at < ? and recurrence_mode = ? and status=? and user = ? order by reminded_at ASC",
						new String[] { String.valueOf(dayStart), String.valueOf(86400L + dayStart), "NO", "ENABLE",
								user });
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			// Rows whose JSON does not parse are skipped, so the list can be shorter than the
			// cursor.
			if (info == null)
				continue;
			// For one-off items the display time equals the stored time; recurring items get a
			// time projected onto the requested day instead.
			info.reminded_at2 = info.reminded_at;
			// reminded_at is in seconds; it is converted to milliseconds for DateUtils and the
			// result is converted back to seconds.
			info.timeOfDay = (DateUtils.getTimeOfDayMillis( info.reminded_at * 1000L) / 1000L);
			// Day index derived by integer division. Example: reminded_at 230400 gives (230400 -
			// 57600) / 86400 = 2; getDayMarks groups rows by this same kind of index.
			info.reminded_day = ((info.reminded_at - 57600L) / 86400L);
			// alarm_time comes from its own column, so it replaces whatever the JSON held.
			info.alarm_time = cursor.getLong(cursor
					.getColumnIndex("alarm_time"));
			list.add(info);
		}
		cursor.close();
		dbHelper.release();
		// The recurring query runs after release, so it opens its own readable database.
		list.addAll(getRecurringArrangesOfDay(dayStart));
		// The sort runs after the merge because recurring items are appended unordered after the
		// SQL-ordered one-off items; the SQL order alone does not decide the final order.
		Collections.sort(list, new SortComparatorDesc());
		return list;
	}

	/**
	 * Same as getDayArranges, except that one-off items are also limited to type ARRANGE, matching
	 * the type filter of the recurring part.
	 */
	public ArrayList<ArrangeInfo> getDayArrangesOfType(long dayStart) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from arrange where reminded_at >= ? and reminded_at < ? and recurrence_mode = ? and type = ? and status=? and user = ? order by reminded_at ASC",
						new String[] { String.valueOf(dayStart), String.valueOf(86400L + dayStart), "NO", "ARRANGE"
								, "ENABLE" , user});
		while (cursor.moveToNext()) {

			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);

			if (info == null)
				continue;

			info.reminded_at2 = info.reminded_at;
			info.timeOfDay = (DateUtils.getTimeOfDayMillis( info.reminded_at * 1000L) / 1000L);
			info.reminded_day = ((info.reminded_at - 57600L) / 86400L);
			info.alarm_time = cursor.getLong(cursor
					.getColumnIndex("alarm_time"));
			list.add(info);
		}
		cursor.close();
		dbHelper.release();
		list.addAll(getRecurringArrangesOfDay(dayStart));
		Collections.sort(list, new SortComparatorDesc());
		return list;
	}

	/**
	 * Same rows as getDayArrangesOfType; only the final comparator differs.
	 */
	public ArrayList<ArrangeInfo> getDayArrangesAsc(long dayStart) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from arrange where reminded_at >= ? and reminded_at < ? and recurrence_mode = ? and type = ? and status=? and user = ? order by reminded_at ASC",
						new String[] { String.valueOf(dayStart), String.valueOf(86400L + dayStart), "NO", "ARRANGE"
								, "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null)
				continue;
			info.reminded_at2 = info.reminded_at;
			info.timeOfDay = (DateUtils.getTimeOfDayMillis( info.reminded_at * 1000L) / 1000L);
			info.reminded_day = ((info.reminded_at - 57600L) / 86400L);
			info.alarm_time = cursor.getLong(
					cursor.getColumnIndex("alarm_time"));
			list.add(info);
		}
		cursor.close();
		dbHelper.release();
		list.addAll(getRecurringArrangesOfDay(dayStart));
		Collections.sort(list, new SortComparatorAsc());
		return list;
	}

	/**
	 * True when at least one enabled one-off item of any type has reminded_at at or after time and
	 * its JSON parses.
	 */
	public boolean hasUpcomingArrange(long time) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from arrange where reminded_at >= ? and recurrence_mode = ? and status=? and user = ? order by reminded_at ASC",
						new String[] { String.valueOf(time), "NO", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null)
				continue;
			list.add(info);
			// Stopping at the first parsable row is enough, because the result only depends on
			// whether the list is empty.
			break;
		}
		cursor.close();
		dbHelper.release();
		return !ValidateUtil.isEmpty(list);
	}

	/**
	 * Like hasUpcomingArrange, but only type ARRANGE rows count.
	 */
	public boolean hasUpcomingArrangeOfType(long time) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from arrange where reminded_at >= ? and recurrence_mode = ? and type=? and status=? and user = ? order by reminded_at ASC",
						new String[] { String.valueOf(time), "NO", "ARRANGE", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null)
				continue;
			list.add(info);
			break;
		}
		cursor.close();
		dbHelper.release();
		return !ValidateUtil.isEmpty(list);
	}

	/**
	 * Checks recurring ARRANGE rows whose end_at is after time, or whose end_at is 0; a 0 end_at
	 * passes whatever time is given.
	 */
	public boolean hasActiveArrange(long time) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where (end_at > ? or end_at = ?) and recurrence_mode != ? and type = ?  and status=? and user = ?",
						new String[] { String.valueOf(time), String.valueOf(0) , "NO", "ARRANGE"
								, "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null) {
				continue;
			}
			list.add(info);
			break;
		}
		cursor.close();
		dbHelper.release();
		return !ValidateUtil.isEmpty(list);
	}

	/**
	 * True when some enabled one-off item of any type has reminded_at strictly before time and
	 * parses.
	 */
	public boolean hasPastArrange(long time) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from arrange where reminded_at < ? and recurrence_mode = ? and status=? and user = ? order by reminded_at ASC",
						new String[] { String.valueOf(time), "NO", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null) {
				continue;
			}
			list.add(info);
			break;
		}
		cursor.close();
		dbHelper.release();
		return !ValidateUtil.isEmpty(list);
	}

	/**
	 * Like hasPastArrange, limited to type ARRANGE.
	 */
	public boolean hasPastArrangeOfType(long time) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
						"select * from arrange where reminded_at < ? and recurrence_mode = ? and type = ? and status=? and user = ? order by reminded_at ASC",
						new String[] { String.valueOf(time), "NO", "ARRANGE", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null) {
				continue;
			}
			list.add(info);
			break;
		}
		cursor.close();
		dbHelper.release();
		return !ValidateUtil.isEmpty(list);
	}

	/**
	 * True when some recurring ARRANGE row has start_at strictly before time; end_at is not
	 * checked.
	 */
	public boolean hasStartedArrange(long time) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where start_at < ?  and recurrence_mode != ? and type = ?  and status=? and user = ?",
						new String[] { String.valueOf(time), "NO", "ARRANGE"
								, "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null) {
				continue;
			}
			list.add(info);
			break;
		}
		cursor.close();
		dbHelper.release();
		return !ValidateUtil.isEmpty(list);
	}

	/**
	 * Takes at most the 20 MEMO rows nearest after time, in ascending SQL order; the limit applies
	 * before the Java sort.
	 */
	public ArrayList<ArrangeInfo> getMemosAfter(long time) {
		ArrayList list = new ArrayList();
		String user = getCurrentUser();
		// Strict comparison: a memo at exactly time is not returned here, and getMemosAt covers
		// that case.
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where reminded_at > ? and type = ? and status=? and user = ? order by reminded_at ASC limit 0, 20",
						new String[] { String.valueOf(time), "MEMO", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null) {
				continue;
			}
			info.reminded_at2 = info.reminded_at;
			info.timeOfDay = (DateUtils.getTimeOfDayMillis(
					info.reminded_at * 1000L) / 1000L);
			info.reminded_day = ((info.reminded_at - 57600L)  / 86400L);
			info.alarm_time = cursor.getLong(cursor
					.getColumnIndex("alarm_time"));
			list.add(info);
		}
		cursor.close();
		dbHelper.release();
		// Reorders the up to 20 rows with SortComparatorDesc, so the returned order may differ
		// from the ascending SQL order.
		Collections.sort(list, new SortComparatorDesc());
		return list;
	}

	/**
	 * Takes at most the 20 MEMO rows nearest before time; unlike getMemosAfter, the SQL DESC order
	 * is returned without a Java sort.
	 */
	public ArrayList<ArrangeInfo> getMemosBefore(long time) {
		ArrayList<ArrangeInfo> list = new ArrayList<>();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where reminded_at < ? and type = ? and status=? and user =? order by reminded_at DESC limit 0, 20",
						new String[] { String.valueOf(time), "MEMO", "ENABLE" , user});
		
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null) {
				continue;
			}
			info.reminded_at2 = info.reminded_at;
			info.timeOfDay = (DateUtils.getTimeOfDayMillis(	info.reminded_at * 1000L) / 1000L);
			info.reminded_day = ((info.reminded_at - 57600L) / 86400L);
			info.alarm_time = cursor.getLong( cursor.getColumnIndex("alarm_time"));
			list.add(info);
		}
		cursor.close();
		dbHelper.release();
		return list;
	}

	/**
	 * Returns every MEMO whose reminded_at equals time exactly, with no row limit.
	 */
	public ArrayList<ArrangeInfo> getMemosAt(long time) {
		ArrayList<ArrangeInfo> list = new ArrayList<>();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where reminded_at = ? and type = ? and status=? and user =? ",
						new String[] { String.valueOf(time), "MEMO", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.fromJson(
					cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null) {
				continue;
			}
			info.reminded_at2 = info.reminded_at;
			info.timeOfDay = (DateUtils.getTimeOfDayMillis(info.reminded_at * 1000L) / 1000L);
			info.reminded_day = ((info.reminded_at - 57600L) / 86400L);
			info.alarm_time = cursor.getLong( cursor.getColumnIndex("alarm_time"));
			list.add(info);
		}
		cursor.close();
		dbHelper.release();
		return list;
	}

	/**
	 * Lists recurring ARRANGE items that occur on the day starting at dayStart. Each item's time
	 * of day is moved onto that day, and the item is kept only if its mode and except dates allow
	 * it.
	 */
	public ArrayList<ArrangeInfo> getRecurringArrangesOfDay(long dayStart) {
		ArrayList<ArrangeInfo> list = new ArrayList<>();
		long dayEnd = dayStart + 86400L;
		String user = getCurrentUser();
		// A row matches when it starts before the day ends and either ends after the day starts or
		// has end_at 0, which leaves it open-ended. Example: dayStart 86400 → dayEnd 172800;
		// start_at 100000 with end_at 0 matches, while start_at 0 with end_at 86400 does not,
		// because end_at must exceed 86400.
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where ((start_at < ? and end_at > ?) or"
							+ "(start_at < ? and end_at = ?)) and recurrence_mode != ? and type = ?  and status=? and user = ?",
						new String[] { String.valueOf(dayEnd),String.valueOf(dayStart) , String.valueOf(dayEnd) ,String.valueOf(0),
							"NO", "ARRANGE", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = JsonUtils.
					fromJson(cursor.getString(cursor.getColumnIndex("arrange_json")), ArrangeInfo.class);
			if (info == null)
				continue;
			info.timeOfDay = (DateUtils.getTimeOfDayMillis(info.reminded_at * 1000L) / 1000L);
			// Moves the original time of day onto the requested day. Example: a timeOfDay of 30600
			// with dayStart 172800 gives reminded_at2 203400.
			info.reminded_at2 = (info.timeOfDay + dayStart);
			// Uses the projected time, so the day index belongs to the requested day and not to
			// the item's first occurrence.
			info.reminded_day = ((info.reminded_at2 - 57600L) / 86400L);
			info.alarm_time = cursor.getLong(cursor.getColumnIndex("alarm_time"));
			// The window query has already confirmed the date range; whether the item falls on
			// this particular day is decided here.
			addIfOccurs(list, info, dayStart);
		}
		cursor.close();
		dbHelper.release();
		return list;
	}

	// Adds the recurring arrange if it falls on the given day and that day is not excepted.
	private void addIfOccurs(ArrayList<ArrangeInfo> list,
			ArrangeInfo info, long dayStart) {
		String recurrence_mode = info.recurrence_mode;
		// Each mode runs its own calendar test first. The except-date check only runs when
		// recurrence is non-null with a non-empty exceptDates list; otherwise the item is added.
		if ("DAILY".equals(recurrence_mode)) {
			if (info.recurrence != null && !ValidateUtil.isEmpty(info.recurrence.exceptDates)) {
				// Only an entry exactly equal to dayStart excludes the day, so except dates must
				// be stored as the same day-start seconds passed in.
				if (!info.recurrence.exceptDates
						.contains(Long.valueOf(dayStart)))
					list.add(info);
			} else {
				list.add(info);
			}
		} else if ("WORKDAY".equals(recurrence_mode)) {
			// getDayOfWeek takes milliseconds, so dayStart is scaled from seconds first.
			int dayOfWeek = DateUtils.getDayOfWeek(dayStart * 1000L);
			// Days where getDayOfWeek returns 1 or 7 are rejected before exceptDates is consulted,
			// so an except date cannot bring them back.
			if (dayOfWeek == 1 || dayOfWeek == 7) {
				return;
			}
			if (info.recurrence != null && !ValidateUtil.isEmpty(info.recurrence.exceptDates)) {
				if (!info.recurrence.exceptDates
						.contains(Long.valueOf(dayStart)))
					list.add(info);
			} else {
				list.add(info);
			}
		} else if ("WEEKLY".equals(recurrence_mode)) {
			// Weekly items occur only on the weekday of their stored reminded_at.
			if (DateUtils.getDayOfWeek(dayStart * 1000L) != DateUtils.getDayOfWeek(info.reminded_at * 1000L)) {
				return;
			}
			if(info.recurrence != null && !ValidateUtil.isEmpty(info.recurrence.exceptDates)) {
				if (!info.recurrence.exceptDates.contains(Long.valueOf(dayStart)))
					list.add(info);
			} else {
				list.add(info);
			}
		} else if ("MONTHLY".equals(recurrence_mode)) {
			// Monthly items match by day-of-month number, so an item set on the 31st is added only
			// in months that have a 31st.
			if (DateUtils.getDayOfMonth(dayStart * 1000L) != DateUtils.getDayOfMonth(info.reminded_at * 1000L))
				return;
			if (info.recurrence != null && !ValidateUtil.isEmpty(info.recurrence.exceptDates)) {
				if (!info.recurrence.exceptDates.contains(Long.valueOf(dayStart)))
					list.add(info);
			} else {
				list.add(info);
			}
		} else if ("YEARLY".equals(recurrence_mode)) {
			int i = DateUtils.getDayOfMonth(dayStart * 1000L);
			int j = DateUtils.getMonth(dayStart * 1000L);
			int k = DateUtils.getDayOfMonth(info.reminded_at * 1000L);
			int m = DateUtils.getMonth(info.reminded_at * 1000L);
			// Both month and day-of-month must equal those of the stored reminded_at; the year is
			// ignored.
			if ((i != k) || (j != m))
				return;
			if (info.recurrence != null && !ValidateUtil.isEmpty(info.recurrence.exceptDates)) {
				if (!info.recurrence.exceptDates
						.contains(Long.valueOf(dayStart)))
					list.add(info);
			} else
				list.add(info);
		}
	}

	/**
	 * Reused across calls: getDayMarks clears and refills the same instance, so an earlier
	 * returned array is changed by the next call.
	 */
	private SparseArray<Boolean> dayMarks;

	/**
	 * Marks the day indexes that have at least one enabled one-off item, of any type, with
	 * reminded_at in [startTime, endTime]; both bounds are inclusive.
	 */
	public SparseArray<Boolean> getDayMarks(long startTime, long endTime) {
		if (dayMarks == null)
			dayMarks = new SparseArray();
		dayMarks.clear();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select reminded_day from arrange where reminded_at >= ? and reminded_at <= ? and recurrence_mode = ?  and status=? and user = ? group by reminded_day",
						new String[] { String.valueOf(startTime),
								String.valueOf(endTime), "NO", "ENABLE" , user});
		while (cursor.moveToNext()) {
			// group by gives one row per reminded_day. The long index is narrowed to int to serve
			// as the SparseArray key, and every stored value is true.
			int i = (int) cursor.getLong(cursor
					.getColumnIndex("reminded_day"));
			dayMarks.put(i, true);
		}
		cursor.close();
		dbHelper.release();
		return dayMarks;
	}

	/**
	 * Holds the list returned by getDailyRecurrences; the next call empties and refills this same
	 * list.
	 */
	private ArrayList<ArrangeInfo> dailyCache;

	/**
	 * Builds lightweight ArrangeInfo objects straight from columns, not from arrange_json, for
	 * DAILY ARRANGE rows that overlap [startTime, endTime) or are open-ended with end_at 0.
	 */
	public ArrayList<ArrangeInfo> getDailyRecurrences(long startTime,
			long endTime) {
		if (dailyCache == null)
			dailyCache = new ArrayList();
		dailyCache.clear();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where ((start_at < ? and end_at > ?) or"
							+ "(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ? and status=? and user = ?",
						new String[] { String.valueOf(endTime),String.valueOf(startTime) ,String.valueOf(endTime),
							String.valueOf(0), "DAILY", "ARRANGE", "ENABLE" , user});
		while (cursor.moveToNext()) {
			// Only reminded_at and the recurrence window and except dates are filled; the other
			// ArrangeInfo fields keep their defaults.
			ArrangeInfo info = new ArrangeInfo();
			info.reminded_at = cursor.getLong(cursor
					.getColumnIndex("reminded_at"));
			info.recurrence = new Recurrence();
			info.recurrence.start_at = cursor
					.getLong(cursor.getColumnIndex("start_at"));
			info.recurrence.end_at = cursor
					.getLong(cursor.getColumnIndex("end_at"));
			// except_dates holds a JSON list of Long day starts, the same kind of values
			// addIfOccurs compares against dayStart.
			info.recurrence.exceptDates = JsonUtils
					.fromJsonList(
							cursor
									.getString(cursor
											.getColumnIndex("except_dates")),
							Long.class);
			dailyCache.add(info);
		}
		cursor.close();
		dbHelper.release();
		return dailyCache;
	}

	/**
	 * Holds the list returned by getWorkdayRecurrences; each call clears and refills this same
	 * list.
	 */
	private ArrayList<ArrangeInfo> workdayCache;

	/**
	 * Same overlap query and column mapping as getDailyRecurrences, restricted to WORKDAY rows.
	 */
	public ArrayList<ArrangeInfo> getWorkdayRecurrences(long startTime,
			long endTime) {
		if (workdayCache == null)
			workdayCache = new ArrayList();
		workdayCache.clear();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where ((start_at < ? and end_at > ?) or"
							+ "(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ?  and status=? and user = ?",
						new String[] { String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime),
							String.valueOf(0), "WORKDAY", "ARRANGE", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = new ArrangeInfo();
			info.reminded_at = cursor.getLong(cursor
					.getColumnIndex("reminded_at"));
			info.recurrence = new Recurrence();
			info.recurrence.start_at = cursor
					.getLong(cursor.getColumnIndex("start_at"));
			info.recurrence.end_at = cursor
					.getLong(cursor.getColumnIndex("end_at"));
			info.recurrence.exceptDates = JsonUtils.fromJsonList(
					cursor.getString(cursor.getColumnIndex("except_dates")), Long.class);
			workdayCache.add(info);
		}
		cursor.close();
		dbHelper.release();
		return workdayCache;
	}

	/**
	 * Holds the list returned by getWeeklyRecurrences; each call clears and refills this same
	 * list.
	 */
	private ArrayList<ArrangeInfo> weeklyCache;

	public ArrayList<ArrangeInfo> getWeeklyRecurrences(long startTime,
			long endTime) {
		if (weeklyCache == null)
			weeklyCache = new ArrayList();
		weeklyCache.clear();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where ((start_at < ? and end_at > ?) or"
							+ "(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ?  and status=? and user = ?",
						new String[] { String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime),
							String.valueOf(0), "WEEKLY", "ARRANGE", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = new ArrangeInfo();
			info.reminded_at = cursor.getLong(cursor
					.getColumnIndex("reminded_at"));
			info.recurrence = new Recurrence();
			// The weekday is computed once from the stored reminded_at, so callers can compare
			// days without calling DateUtils again.
			info.recurrence.dayOfWeek = DateUtils
					.getDayOfWeek(info.reminded_at * 1000L);
			info.recurrence.start_at = cursor
					.getLong(cursor.getColumnIndex("start_at"));
			info.recurrence.end_at = cursor
					.getLong(cursor.getColumnIndex("end_at"));
			info.recurrence.exceptDates = JsonUtils
					.fromJsonList(
							cursor
									.getString(cursor
											.getColumnIndex("except_dates")),
							Long.class);
			weeklyCache.add(info);
		}
		cursor.close();
		dbHelper.release();
		return weeklyCache;
	}

	/**
	 * Holds the list returned by getMonthlyRecurrences; each call clears and refills this same
	 * list.
	 */
	private ArrayList<ArrangeInfo> monthlyCache;

	public ArrayList<ArrangeInfo> getMonthlyRecurrences(long startTime,
			long endTime) {
		if (monthlyCache == null)
			monthlyCache = new ArrayList();
		monthlyCache.clear();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where ((start_at < ? and end_at > ?) or"
							+ "(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ?  and status=? and user = ?",
						new String[] { String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime),
							String.valueOf(0), "MONTHLY", "ARRANGE", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = new ArrangeInfo();
			info.reminded_at = cursor.getLong(cursor
					.getColumnIndex("reminded_at"));
			info.recurrence = new Recurrence();
			// Day of month taken from the first reminded_at; it is the value each later month must
			// match.
			info.recurrence.dayOfMonth = DateUtils
					.getDayOfMonth(info.reminded_at * 1000L);
			info.recurrence.start_at = cursor
					.getLong(cursor.getColumnIndex("start_at"));
			info.recurrence.end_at = cursor
					.getLong(cursor.getColumnIndex("end_at"));
			info.recurrence.exceptDates = JsonUtils
					.fromJsonList(
							cursor
									.getString(cursor
											.getColumnIndex("except_dates")),
							Long.class);
			monthlyCache.add(info);
		}
		cursor.close();
		dbHelper.release();
		return monthlyCache;
	}

	/**
	 * Holds the list returned by getYearlyRecurrences; each call clears and refills this same
	 * list.
	 */
	private ArrayList<ArrangeInfo> yearlyCache;

	public ArrayList<ArrangeInfo> getYearlyRecurrences(long startTime,
			long endTime) {
		if (yearlyCache == null)
			yearlyCache = new ArrayList();
		yearlyCache.clear();
		String user = getCurrentUser();
		Cursor cursor = dbHelper
				.getReadableDatabase()
				.rawQuery(
						"select * from arrange where ((start_at < ? and end_at > ?) or"
							+ "(start_at < ? and end_at = ?)) and recurrence_mode = ? and type = ?  and status=? and user = ?",
						new String[] { String.valueOf(endTime), String.valueOf(startTime), String.valueOf(endTime),
							String.valueOf(0), "YEARLY", "ARRANGE", "ENABLE" , user});
		while (cursor.moveToNext()) {
			ArrangeInfo info = new ArrangeInfo();
			info.reminded_at = cursor.getLong(cursor
					.getColumnIndex("reminded_at"));
			info.recurrence = new Recurrence();
			// Yearly rows carry both day of month and month, mirroring the pair compared in
			// addIfOccurs.
			info.recurrence.dayOfMonth = DateUtils
					.getDayOfMonth(info.reminded_at * 1000L);
			info.recurrence.monthOfYear = DateUtils
					.getMonth(info.reminded_at * 1000L);
			info.recurrence.start_at = cursor
					.getLong(cursor.getColumnIndex("start_at"));
			info.recurrence.end_at = cursor
					.getLong(cursor.getColumnIndex("end_at"));
			info.recurrence.exceptDates = JsonUtils
					.fromJsonList(
							cursor
									.getString(cursor
											.getColumnIndex("except_dates")),
							Long.class);
			yearlyCache.add(info);
		}
		cursor.close();
		dbHelper.release();
		return yearlyCache;
	}
	/**
	 * getUserInfo is called twice, once for the null check and once to read mobile; when it
	 * returns null the empty string is used as the user value.
	 */
	private String getCurrentUser(){
		return UserSession.getUserInfo() == null ? "" : UserSession.getUserInfo().mobile; 
	}
}
