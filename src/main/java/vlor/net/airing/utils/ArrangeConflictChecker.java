/*
 * Checks arrangements for reminder times that clash with entries already scheduled in the next
 * seven days and passes any clashes to the message manager. Callers add a single arrangement or a
 * batch; batches wait in a FIFO queue and are checked one at a time, guarded by the processing
 * flag. Each check reloads the week's calendar from ArrangeManager, records conflicts, and posts
 * the next processQueue call to the main looper. When the queue drains, the conflicts gathered
 * across all batches are reported in one addConflictTips call and the shared lists are cleared.
 */
package vlor.net.airing.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.bean.ArrangeInfo;
import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.ValidateUtil;

public class ArrangeConflictChecker {

    private String TAG = "ArrangeConflictHelper";

    private ArrangeManager arrangeManager = ArrangeManager.getInstance();

    private MessageManager reminderManager = MessageManager.getInstance();

    private static ArrangeConflictChecker instance;

    /**
     * Lazily created singleton. The second null check inside the class lock stops two threads that
     * both saw null from each creating an instance.
     */
    public static ArrangeConflictChecker getInstance() {
        if (instance == null) {
            synchronized (ArrangeConflictChecker.class) {
                if (instance == null) {
                    instance = new ArrangeConflictChecker();
                }
            }
        }
        return instance;
    }

    // 待处理队列
    private ArrayList<ArrayList<ArrangeInfo>> pendingBatches;
    // 7天内的安排
    private ArrayList<ArrangeInfo> weekArrangements;
    // 冲突挂钟
    private ArrayList<ArrangeInfo> conflictArrangements;

    /**
     * True from the start of a batch's check until its results are recorded; while it is set,
     * processQueue returns without starting another batch.
     */
    private boolean processing;

    private ArrangeConflictChecker() {
    }

    /**
     * 将一批安排加入冲突检测队列并开始处理
     */
    public void addArranges(ArrayList<ArrangeInfo> batch) {
        // The queue is created on first use here, because processQueue reads it without a null
        // check.
        if (pendingBatches == null) {
            pendingBatches = new ArrayList<>();
        }
        // Null or empty batches are dropped without touching the queue.
        if (ValidateUtil.isEmpty(batch)) {
            return;
        }
        enqueue(batch, true);
        processQueue();
    }

    public void addArrange(ArrangeInfo arrange) {
        if (pendingBatches == null) {
            pendingBatches = new ArrayList<>();
        }
        // Wraps the single arrangement as a one-element batch so it goes through the same queue.
        ArrayList<ArrangeInfo> arrangeInfos = new ArrayList<ArrangeInfo>();
        arrangeInfos.add(arrange);
        enqueue(arrangeInfos, true);
        processQueue();
    }

    /**
     * Adding at the tail and removing the head both go through this one synchronized method, so
     * queue changes are serialised on this instance. The batch argument is ignored when removing.
     */
    private synchronized void enqueue(ArrayList<ArrangeInfo> batch, boolean isAdd) {
        if (isAdd) {
            pendingBatches.add(batch);
        } else {
            pendingBatches.remove(0);
        }
    }

    // 递归处理队列
    private synchronized void processQueue() {
        // Conflicts keep accumulating across batches until the queue is empty.
        if (conflictArrangements == null) {
            conflictArrangements = new ArrayList<>();
        }
        if (processing) {
            return;
        }
        if (pendingBatches.size() > 0) {
            // The head is taken and removed before checking, so a batch added during the check
            // waits its turn.
            ArrayList<ArrangeInfo> arrangeList = pendingBatches.get(0);
            enqueue(null, false);
            checkConflicts(arrangeList);
        } else {
            // The list is copied before clearing, so the reported list is unaffected by the clear
            // and by later batches.
            ArrayList<ArrangeInfo> conflicts = new ArrayList<>();
            conflicts.addAll(conflictArrangements);
            conflictArrangements.clear();
            pendingBatches.clear();
            weekArrangements.clear();
            // Nothing is reported when no batch found a clash.
            if (conflicts.size() > 0) {
                reminderManager.addConflictTips(conflicts);
            }
        }
    }

    private void checkConflicts(final ArrayList<ArrangeInfo> arrangeList) {
        // Set before loading, so a nested processQueue call made from this batch returns early.
        processing = true;
        if (weekArrangements == null) {
            weekArrangements = new ArrayList<>();
        }
        weekArrangements.clear();

        // Times are Unix seconds. The window runs from now to the start of today plus seven days;
        // for example, a day starting at 1,700,000,000 gives limitSeconds 1,700,604,800.
        long dayStartSecond = DateUtils.getTodayStartMillis() / 1000;
        long todaySecond = System.currentTimeMillis() / 1000;
        long daySeconds = 24 * 3600;
        long weekSeconds = 7 * daySeconds;

        long limitSeconds = dayStartSecond + weekSeconds;

        // Loads the seven days one at a time from today's midnight, appending each day's entries
        // in day order.
        for (int i = 0; i < 7; i++) {
            ArrayList<ArrangeInfo> calendarInfos = arrangeManager.getCalendarByDay(dayStartSecond);
            weekArrangements.addAll(calendarInfos);
            dayStartSecond += daySeconds;
        }
        // 没有安排时
        if (weekArrangements.size() == 0) {
            // With no existing entries nothing can clash, so the batch is skipped and the next one
            // starts at once, called directly rather than posted.
            processing = false;
            processQueue();
        } else {
            // The check runs on the calling thread, because run() is called directly on the
            // Runnable.
            new Runnable() {
                @Override
                public void run() {
                    try {
                        for (int i = 0; i < arrangeList.size(); i++) {
                            ArrangeInfo arrange = arrangeList.get(i);
                            // Only entries whose type_mode is "ARRANGE" are checked.
                            if (!"ARRANGE".equals(arrange.type_mode)) {
                                continue;
                            }
                            // A blank or "NO" recurrence means a single reminder at reminded_at;
                            // otherwise collectRemindTimes lists each occurrence between now and
                            // the limit.
                            if (FormatUtils.isBlank(arrange.recurrence_mode) || "NO".equals(arrange.recurrence_mode)) {
                                long aReminded = arrange.reminded_at;
                                String aid = arrange._id;
                                // Times outside the window are ignored; both bounds are inclusive.
                                if (aReminded >= todaySecond && aReminded <= limitSeconds) {
                                    for (int j = 0; j < weekArrangements.size(); j++) {
                                        ArrangeInfo existing = weekArrangements.get(j);
                                        // The scan stops at the first entry later than the time,
                                        // so it finds every match only if the week list is in
                                        // ascending reminded_at2 order.
                                        if (existing.reminded_at2 > aReminded) {
                                            break;
                                        }
                                        if (existing.reminded_at2 == aReminded) {
                                            // An entry with the same id is the arrangement itself,
                                            // not a clash. At most one conflict record is kept per
                                            // time, holding the new arrangement's id and the
                                            // clashing time.
                                            if (!aid.equals(existing._id)) {
                                                ArrangeInfo arrangeInfo = new ArrangeInfo(aid, aReminded);
                                                conflictArrangements.add(arrangeInfo);
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A recurring arrangement gets one conflict record per clashing
                                // occurrence; for example, a daily 9:00 reminder that meets
                                // existing 9:00 entries on two days yields two records.
                                ArrayList<Long> testTimes = new ArrayList<>();
                                ArrangeTimeUtils.collectRemindTimes(arrange, testTimes, todaySecond, limitSeconds);
                                if (testTimes.size() == 0) {
                                    continue;
                                }
                                String aid = arrange._id;
                                for (int k = 0; k < testTimes.size(); k++) {
                                    long time = testTimes.get(k);
                                    if (time >= todaySecond && time <= limitSeconds) {
                                        for (int j = 0; j < weekArrangements.size(); j++) {
                                            ArrangeInfo existing = weekArrangements.get(j);
                                            if (existing.reminded_at2 > time) {
                                                break;
                                            }
                                            if (existing.reminded_at2 == time) {
                                                if (!aid.equals(existing._id)) {
                                                    ArrangeInfo arrangeInfo = new ArrangeInfo(aid, time);
                                                    conflictArrangements.add(arrangeInfo);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        processing = false;
                        // The next batch is posted to the main looper rather than called directly,
                        // so this batch finishes its own call stack first.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                processQueue();
                            }
                        });
                    } catch (Exception e) {
                        // On any exception the batch is abandoned with whatever conflicts it
                        // already recorded, and the queue still moves on.
                        processing = false;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                processQueue();
                            }
                        });
                    }
                }
            }.run();
        }
    }
}
