/*
 * Pages through calendar items backward and forward from a centre time in seconds, one day (86400)
 * per step, under three filters. A reset sets the filter and two cursors; each queryBefore or
 * queryAfter call refills a shared list and moves its cursor so the next call continues where this
 * one stopped. For ALL and ARRANGE, a fill step loads a per-day mark table and five recurring-item
 * lists from ArrangeManager, hasEventOn tests each day against them, and matching days contribute
 * their items until at least a page is gathered. MEMO takes one manager page and extends it with
 * items sharing the boundary time.
 */
package vlor.net.airing.utils;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.data.bean.ArrangeInfo;

public class MemoHelper {

    private String TAG = "MemoHelper";

    private Context mContext;
    /**
     * Minimum for an ALL/ARRANGE page and the exact size of a full MEMO page; ALL/ARRANGE pages
     * can exceed it because a matching day's items are added whole.
     */
    private int pageSize = 20;
    /**
     * Maps day index (t − 57600) / 86400 to a marked flag; it and the five lists below are
     * replaced together by every fill method.
     */
    private SparseArray<Boolean> dayCache;
    /**
     * Tested through each item's recurrence in hasEventOn: mDays on every day, mWorks on days 2–6,
     * mWeeks by dayOfWeek, mMonths by dayOfMonth, mYears by month and day.
     */
    private ArrayList<ArrangeInfo> mDays;
    private ArrayList<ArrangeInfo> mWorks;
    private ArrayList<ArrangeInfo> mWeeks;
    private ArrayList<ArrangeInfo> mMonths;
    private ArrayList<ArrangeInfo> mYears;

    private ArrangeManager arrangeManager;

    /**
     * Reused for every query and returned directly, so a caller's list is cleared and refilled by
     * the next query; copy it to keep it.
     */
    private ArrayList<ArrangeInfo> collected;

    public enum Filter {
        ALL, ARRANGE, MEMO
    }

    private Filter filter;
    /**
     * Seconds, one day being 86400: cursorBefore is the next day to scan backward and cursorAfter
     * the next day to scan forward, while MEMO sets them from item times.
     */
    private long cursorBefore;
    private long cursorAfter;

    /**
     * Cursors start at 0 and the filter at null, so a reset must run before querying.
     */
    public MemoHelper() {
        mContext = AIRingApp.getContext();
        arrangeManager = ArrangeManager.getInstance();
    }

    /**
     * queryBefore scans the centre day and queryAfter starts on the following one, so the two
     * directions never scan the same day.
     */
    public void resetAll(long center) {
        cursorBefore = center;
        cursorAfter = center + 86400L;
        filter = Filter.ALL;
    }

    public void resetWithFilter(long center, int type) {
        cursorBefore = center;
        cursorAfter = center + 86400L;
        Logger2.infoWithTag(TAG, "reSet, type=" + type);
        filter = toFilter(type);
        // MEMO starts both cursors one day past center instead of splitting at it.
        if (filter == Filter.MEMO) {
            cursorBefore = center + 86400L;
            cursorAfter = center + 86400L;
        }
    }

    /**
     * Clears the shared list and the recursion counter, then loads the next older page; for ALL
     * and ARRANGE nothing is collected unless the first fill finds data, which also sets the cache
     * lists before hasEventOn reads them.
     */
    public ArrayList<ArrangeInfo> queryBefore() {
        if(collected == null) collected = new ArrayList<>();
        collected.clear();
        repeatCount = 0;
        if(filter == Filter.ALL) {
             if(fillCacheBefore(cursorBefore)){
                 collectAllBefore();
             }
        } else if(filter == Filter.ARRANGE) {
             if(fillArrangeCacheBefore(cursorBefore)){
                 collectArrangeBefore();
             }
        } else if(filter == Filter.MEMO) {
            collectMemoBefore();
        }
        return collected;
    }

    /**
     * Same as queryBefore, moving forward from cursorAfter.
     */
    public ArrayList<ArrangeInfo> queryAfter() {
        if(collected == null) collected = new ArrayList<>();
        collected.clear();
        repeatCount = 0;
        if(filter == Filter.ALL) {
            if(fillCacheAfter(cursorAfter)){
                collectAllAfter();
            }
        } else if(filter == Filter.ARRANGE) {
            if(fillArrangeCacheAfter(cursorAfter)){
                collectArrangeAfter();
            }
        } else if(filter == Filter.MEMO) {
            collectMemoAfter();
        }
        return collected;
    }

    /**
     * Counts passes of one query's recursive scan; reset per query and capped at 50 passes, so a
     * query scans at most 50 × 30 = 1500 days.
     */
    private int repeatCount = 0;
    /**
     * Scans up to 30 days back, appending each marked day's items; reaching pageSize also steps
     * past that day so the next query starts one day earlier, otherwise it refills at the new
     * cursor and recurses.
     */
    private void collectAllBefore() {
        repeatCount++;
        for (int i = 0; i < 30; i++) {
            if (hasEventOn(cursorBefore)) {
                ArrayList<ArrangeInfo> collect = arrangeManager.getCalendarAfter(cursorBefore);
                collected.addAll(collect);
                if (collected.size() >= pageSize) {
                    cursorBefore -= 86400L;
                    break;
                }
            }
            cursorBefore -= 86400L;
        }
        if (collected.size() < pageSize) {
            // The fill runs before the limit check, so caches are reloaded even on the pass that
            // stops.
            if (fillCacheBefore(cursorBefore) && repeatCount < 50) {
                Logger2.infoWithTag(TAG, "findAllBefore, repeatTime=" + repeatCount);
                collectAllBefore();
            }
        }
    }

    /**
     * Items are inserted at the front, so later days come first, the same order queryBefore
     * produces by appending earlier days.
     */
    private void collectAllAfter() {
        repeatCount++;
        for (int i = 0; i < 30; i++) {
            if (hasEventOn(cursorAfter)) {
                ArrayList<ArrangeInfo> collect = arrangeManager.getCalendarAfter(cursorAfter);
                collected.addAll(0, collect);
                if (collected.size() >= pageSize) {
                    cursorAfter += 86400L;
                    break;
                }
            }
            cursorAfter += 86400L;
        }
        if (collected.size() < pageSize) {
            if (fillCacheAfter(cursorAfter) && repeatCount < 50) {
                Logger2.infoWithTag(TAG, "findAllAfter, repeatTime=" + repeatCount);
                collectAllAfter();
            }
        }
    }

    /**
     * Either check on the day after the parameter loads all six caches from 31 days (2678400 s)
     * before cursorBefore; false leaves the caches as they were and ends the scan.
     */
    private boolean fillCacheBefore(long after) {
        boolean hasCache = true;
        if (arrangeManager.hasCalendarMissed(after + 86400L)) {
            long first = cursorBefore - 2678400L;
            dayCache = arrangeManager.getCalendarMarks(first);
            mDays = arrangeManager.getCalendarRecurring(first);
            mWorks = arrangeManager.getCalendarSingle(first);
            mWeeks = arrangeManager.getCalendarFinished(first);
            mMonths = arrangeManager.getCalendarMissed(first);
            mYears = arrangeManager.getCalendarPending(first);
        } else if (arrangeManager.hasCalendarAfter(after + 86400L)) {
            long first = cursorBefore - 2678400L;
            dayCache = arrangeManager.getCalendarMarks(first);
            mDays = arrangeManager.getCalendarRecurring(first);
            mWorks = arrangeManager.getCalendarSingle(first);
            mWeeks = arrangeManager.getCalendarFinished(first);
            mMonths = arrangeManager.getCalendarMissed(first);
            mYears = arrangeManager.getCalendarPending(first);
        } else { hasCache = false; }
        return hasCache;
    }

    /**
     * Checks use the parameter as given and the caches load from cursorAfter itself, with no
     * 31-day offset.
     */
    private boolean fillCacheAfter(long before) {
        boolean hasCache = true;
        if(arrangeManager.hasCalendarRecurring(before)) {
            dayCache = arrangeManager.getCalendarMarks(cursorAfter);
            mDays = arrangeManager.getCalendarRecurring(cursorAfter);
            mWorks = arrangeManager.getCalendarSingle(cursorAfter);
            mWeeks = arrangeManager.getCalendarFinished(cursorAfter);
            mMonths = arrangeManager.getCalendarMissed(cursorAfter);
            mYears = arrangeManager.getCalendarPending(cursorAfter);
        } else if(arrangeManager.hasCalendarFinished(before)) {
            dayCache = arrangeManager.getCalendarMarks(cursorAfter);
            mDays = arrangeManager.getCalendarRecurring(cursorAfter);
            mWorks = arrangeManager.getCalendarSingle(cursorAfter);
            mWeeks = arrangeManager.getCalendarFinished(cursorAfter);
            mMonths = arrangeManager.getCalendarMissed(cursorAfter);
            mYears = arrangeManager.getCalendarPending(cursorAfter);
        } else { hasCache = false; }
        return hasCache;
    }

    /**
     * Same paging as collectAllBefore, but marked days contribute getCalendarUpcoming items and
     * refills go through fillArrangeCacheBefore.
     */
    private void collectArrangeBefore() {
        repeatCount++;
        for (int i = 0; i < 30; i++) {
            if (hasEventOn(cursorBefore)) {
                ArrayList<ArrangeInfo> collect = arrangeManager.getCalendarUpcoming(cursorBefore);
                collected.addAll(collect);
                if (collected.size() >= pageSize) {
                    cursorBefore -= 86400L;
                    break;
                }
            }
            cursorBefore -= 86400L;
        }
        if (collected.size() < pageSize) {
           if (fillArrangeCacheBefore(cursorBefore) && repeatCount < 50) {
                Logger2.infoWithTag(TAG, "findArrangeBefore, repeatTime=" + repeatCount);
                collectArrangeBefore();
            }
        }
    }

    private void collectArrangeAfter() {
        repeatCount++;
        for (int i = 0; i < 30; i++) {
            if (hasEventOn(cursorAfter)) {
                ArrayList<ArrangeInfo> collect = arrangeManager.getCalendarUpcoming(cursorAfter);
                collected.addAll(0, collect);
                if (collected.size() >= pageSize) {
                    cursorAfter += 86400L;
                    break;
                }
            }
            cursorAfter += 86400L;
        }
        if (collected.size() < pageSize) {
            if(fillArrangeCacheAfter(cursorAfter) && repeatCount < 50) {
                Logger2.infoWithTag(TAG, "findArrangeAfter, repeatTime=" + repeatCount);
                collectArrangeAfter();
            }
        }
    }

    /**
     * Like fillCacheBefore, with hasCalendarPending as the first check.
     */
    private boolean fillArrangeCacheBefore(long after) {
        boolean hasCache = true;
        if(arrangeManager.hasCalendarPending(after + 86400L)) {
            long first = cursorBefore - 2678400L;
            dayCache = arrangeManager.getCalendarMarks(first);
            mDays = arrangeManager.getCalendarRecurring(first);
            mWorks = arrangeManager.getCalendarSingle(first);
            mWeeks = arrangeManager.getCalendarFinished(first);
            mMonths = arrangeManager.getCalendarMissed(first);
            mYears = arrangeManager.getCalendarPending(first);
        } else if(arrangeManager.hasCalendarAfter(after + 86400L)) {
            long first = cursorBefore - 2678400L;
            dayCache = arrangeManager.getCalendarMarks(first);
            mDays = arrangeManager.getCalendarRecurring(first);
            mWorks = arrangeManager.getCalendarSingle(first);
            mWeeks = arrangeManager.getCalendarFinished(first);
            mMonths = arrangeManager.getCalendarMissed(first);
            mYears = arrangeManager.getCalendarPending(first);
        } else { hasCache = false; }
        return hasCache;
    }

    /**
     * Like fillCacheAfter, with hasCalendarSingle as the first check.
     */
    private boolean fillArrangeCacheAfter(long before) {
        boolean hasCache = true;
        if (arrangeManager.hasCalendarSingle(before)) {
            dayCache = arrangeManager.getCalendarMarks(cursorAfter);
            mDays = arrangeManager.getCalendarRecurring(cursorAfter);
            mWorks = arrangeManager.getCalendarSingle(cursorAfter);
            mWeeks = arrangeManager.getCalendarFinished(cursorAfter);
            mMonths = arrangeManager.getCalendarMissed(cursorAfter);
            mYears = arrangeManager.getCalendarPending(cursorAfter);
        } else if (arrangeManager.hasCalendarFinished(before)) {
            dayCache = arrangeManager.getCalendarMarks(cursorAfter);
            mDays = arrangeManager.getCalendarRecurring(cursorAfter);
            mWorks = arrangeManager.getCalendarSingle(cursorAfter);
            mWeeks = arrangeManager.getCalendarFinished(cursorAfter);
            mMonths = arrangeManager.getCalendarMissed(cursorAfter);
            mYears = arrangeManager.getCalendarPending(cursorAfter);
        } else { hasCache = false; }
        return hasCache;
    }

    /**
     * One manager call is the page. Any non-empty page moves the cursor to its last item's
     * reminded_at2; only a full page also appends getCalendarByMonth items at that time not
     * already present.
     */
    private void collectMemoBefore() {
        ArrayList<ArrangeInfo> collect = arrangeManager.getCalendarByWeek(cursorBefore);
        if (!ValidateUtil.isEmpty(collect)) {
            int step = collect.size();
            int last = step - 1;
            cursorBefore = collect.get(last).reminded_at2;
            if (step == pageSize) {
                Logger2.infoWithTag(TAG, "findMemoBefore ==");
                ArrayList<ArrangeInfo> plus = arrangeManager.getCalendarByMonth(cursorBefore);
                // A result of one item is skipped entirely, as is an empty one.
                if (!ValidateUtil.isEmpty(plus) && plus.size() != 1) {
                    Logger2.infoWithTag(TAG, "findMemoBefore == step 去重");
                    ArrayList<ArrangeInfo> dup = new ArrayList<>();
                    for (int i = 0; i < plus.size(); i++) {
                        ArrangeInfo x = plus.get(i);
                        String mark = x._id;
                        long xTime = x.reminded_at2;
                        // Walks back from index pageSize − 1 only while times equal x's, so just
                        // the trailing same-time run is compared: with the last two items at T
                        // having ids a and b, and plus [a, b, c] at T, only c is appended, giving
                        // 21.
                        for (int j = pageSize - 1; j >= 0; j--) {
                            ArrangeInfo y = collect.get(j);
                            String _id = y._id;
                            if (xTime != y.reminded_at2) break;
                            if (mark.equals(_id)) {
                                dup.add(x);
                                break;
                            }
                        }
                    }
                    plus.removeAll(dup);
                    collect.addAll(plus);
                }
            }
        }
        collected.addAll(collect);
    }

    /**
     * Forward mirror: the cursor comes from the first item, the comparison walks over the leading
     * same-time run, and new items are prepended.
     */
    private void collectMemoAfter() {
        ArrayList<ArrangeInfo> collect = arrangeManager.getCalendarByYear(cursorAfter);
        if (!ValidateUtil.isEmpty(collect)) {
            cursorAfter = collect.get(0).reminded_at2;
            if (collect.size() == pageSize) {
                Logger2.infoWithTag(TAG, "findMemoAfter ==");
                ArrayList<ArrangeInfo> plus = arrangeManager.getCalendarByMonth(cursorAfter);
                if (!ValidateUtil.isEmpty(plus) && plus.size() != 1) {
                    Logger2.infoWithTag(TAG, "findMemoAfter == step 去重");
                    ArrayList<ArrangeInfo> dup = new ArrayList<>();
                    for (int i = 0; i < plus.size(); i++) {
                        ArrangeInfo x = plus.get(i);
                        String mark = x._id;
                        long xTime = x.reminded_at2;
                        for (int j = 0; j < collect.size(); j++) {
                            ArrangeInfo y = collect.get(j);
                            String _id = y._id;
                            if (xTime != y.reminded_at2) break;
                            if (mark.equals(_id)) {
                                dup.add(x);
                                break;
                            }
                        }
                    }
                    plus.removeAll(dup);
                    collect.addAll(0, plus);
                }
            }
        }
        collected.addAll(collect);
    }

    /**
     * The mark table is consulted first; the recurrence lists are scanned only for unmarked days.
     */
    private boolean hasEventOn(long currentDay) {
        if (dayCache != null && dayCache.size() > 0) {
            int check = (int) ((currentDay - 57600L) / 86400L);
            if (dayCache.get(check, false)) return true;
        }
        for (ArrangeInfo info : mDays)
            if(isOccurInDay(info, currentDay)) return true;
        // DateUtils receives milliseconds; index 0 is used as day of month and 1 as month.
        int[] array = DateUtils.toDayMonthYear(currentDay * 1000);
        int dayOfMonth = array[0];
        int monthOfYear = array[1];
        int dayOfWeek = DateUtils.getDayOfWeek(currentDay * 1000);
        if (dayOfWeek > 1 && dayOfWeek < 7) { // workday recurrences
            for (ArrangeInfo info : mWorks)
                if (isOccurInDay(info, currentDay))
                    return true;
        }
        for (ArrangeInfo info : mWeeks)
            if(dayOfWeek == info.recurrence.dayOfWeek && isOccurInDay(info, currentDay)) return true;
        for (ArrangeInfo info : mMonths)
            if(dayOfMonth == info.recurrence.dayOfMonth && isOccurInDay(info, currentDay)) return true;
        for (ArrangeInfo info : mYears)
            if(monthOfYear == info.recurrence.monthOfYear && dayOfMonth == info.recurrence.dayOfMonth
                    && isOccurInDay(info, currentDay))
                return true;
        return false;
    }

    // Day lies within the recurrence's start/end range and is not an excepted date
    private static boolean isOccurInDay(ArrangeInfo info, long day) {
        // An end_at of 0 means open-ended; otherwise start is inclusive and end exclusive, so day
        // == end_at is out. exceptDates must hold the exact day value passed, aligned like the
        // cursors.
        boolean outOfRange = info.recurrence.end_at == 0L ? day < info.recurrence.start_at
                : day < info.recurrence.start_at || day >= info.recurrence.end_at;
        if (outOfRange) return false;
        return ValidateUtil.isEmpty(info.recurrence.exceptDates) || !info.recurrence.exceptDates.contains(day);
    }

    /**
     * These three forward to the manager singleton; none touch this helper's caches, cursors or
     * collected list.
     */
    public void addArrange(ArrangeInfo information) {
        arrangeManager.finishArrange(mContext, information);
    }

    public void updateArrange(ArrangeInfo information) {
        arrangeManager.deleteArrange(mContext, information);
    }

    public void deleteArrange(ArrangeInfo information) {
        arrangeManager.clearArrangeMarks(information.reminded_at2);
    }

    /**
     * Any value other than 0, 1 or 2 yields null, which makes both queries return an empty list.
     */
    private Filter toFilter(int value) {
        Filter filter = null;
        if (value == 0) {
            filter = Filter.ALL;
        } else if (value == 1) {
            filter = Filter.ARRANGE;
        } else if (value == 2) {
            filter = Filter.MEMO;
        }
        return filter;
    }

}
