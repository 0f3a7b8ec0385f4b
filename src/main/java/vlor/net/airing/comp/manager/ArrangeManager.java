/*
 * A process-wide singleton that sits in front of local arrangement storage (two DAOs, a tag cache,
 * and the festival and placeholder managers) and the arrangement web API. Local edits go through
 * saveArrange, deleteArrange and finishArrange, which write to the DAO and then reschedule alarms
 * through AiringReportManager. sync() uses a per-user preference flag to choose between two paths:
 * a full paged pull keyed on the saved update time, or an incremental paged fetch keyed on the
 * newest created timestamp. Both paths run as chained asynchronous callbacks that request again
 * while a page is full, and they release the shared syncing flag on their last page or on failure.
 * Festival and placeholder pulls page the same way but share no state.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ValidateUtil;
import vlor.net.airing.AIRingApp;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.data.bean.PlaceHolderInfo;
import vlor.net.airing.data.bean.PlanInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.dao.ArrangeDao;
import vlor.net.airing.data.dao.ArrangeDao2;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.ArrangeConflictChecker;

public class ArrangeManager {
    private static ArrangeManager instance;
    /**
     * Reassigned to the application context on every getInstance() call. The sync callbacks use it
     * when they reschedule alarms.
     */
    private static Context mContext;
    private String TAG = "ArrangeManager";
    private ArrangeDao arrangeDb;
    private ArrangeDao2 calendarDb;
    private ArrangeApi api;
    /**
     * True while a sync chain is in flight, and sync() does nothing while it is set. Only the
     * final branches of the pull and sync callbacks reset it, so a chain that never calls back
     * leaves every later sync() as a no-op.
     */
    private boolean syncing;
    /**
     * Collects every page that syncArranges receives, so the conflict checker gets the whole batch
     * once at the end. sync() creates it lazily and empties it before each run.
     */
    private ArrayList<ArrangeInfo> pendingArranges;

    private ArrangeManager(Context context) {
        this.arrangeDb = new ArrangeDao(context);
        this.calendarDb = new ArrangeDao2(context);
        this.api = ServiceFactory.create(ArrangeApi.class);
        arrangeCache = new ArrangeCache(context);
        festivalManager = new FestivalManager(context);
        placeHolderManager = new PlaceHolderManager(context);
    }

    /**
     * These are static but assigned in the constructor, so they stay null until the first
     * getInstance() call and are then shared by every method.
     */
    private static ArrangeCache arrangeCache;
    private static FestivalManager festivalManager;
    private static PlaceHolderManager placeHolderManager;

    /**
     * Double-checked lazy creation. The first call builds the manager from the application
     * context.
     */
    public static ArrangeManager getInstance() {
        mContext = AIRingApp.getContext();
        if (instance == null) {
            synchronized (MessageManager.class) {
                if (instance == null) {
                    instance = new ArrangeManager(mContext);
                }
            }
        }
        return instance;
    }

    public void saveArrange(Context context, ArrangeInfo arrange) {
        this.saveArrange(context, arrange, false);
    }

    public void saveArrange(Context context, ArrangeInfo arrange, boolean addMemo) {
        this.saveArrange(context, arrange, addMemo, false);
    }

    /**
     * A null arrange does nothing, not even alarm rescheduling.
     */
    public void saveArrange(Context context, ArrangeInfo arrange, boolean addMemo, boolean modifyRecurrence) {
        if (arrange != null) {
            // Any recurrence_mode other than null, empty or the literal NO takes the recurring
            // insert. For example, both null and NO go to insertArrange.
            if (!TextUtils.isEmpty(arrange.recurrence_mode) && !"NO".equals(arrange.recurrence_mode)) {
                this.arrangeDb.insertRecurringArrange(arrange);
            } else {
                this.arrangeDb.insertArrange(arrange);
            }

            // addMemo also records a tag, which feeds getUnreadArrangeUnix().
            if (addMemo) {
                arrangeCache.saveArrange(arrange);
            }

            // Only entries whose type_mode is ARRANGE and that are saved with modifyRecurrence set
            // are passed to the conflict checker.
            if (modifyRecurrence && "ARRANGE".equals(arrange.type_mode)) {
                ArrangeConflictChecker.getInstance().addArrange(arrange);
            }

            // Runs after either insert path so that the next alarm reflects the change.
            AiringReportManager.changeAlarmTime(context);
        }
    }

    /**
     * Expects a non-null arrange. markDeleted marks the row deleted and does not go through the
     * recurrence routing that saveArrange uses.
     */
    public void deleteArrange(Context context, ArrangeInfo arrange) {
        this.arrangeDb.markDeleted(arrange);
        AiringReportManager.changeAlarmTime(context);
    }

    public ArrangeInfo getLatestArrange() {
        return this.arrangeDb.getNextArrangeToday();
    }

    /**
     * Uses the same recurrence routing rule as saveArrange but updates rows instead of inserting
     * them.
     */
    public void finishArrange(Context context, ArrangeInfo arrange) {
        if (arrange != null) {
            if (!TextUtils.isEmpty(arrange.recurrence_mode) && !"NO".equals(arrange.recurrence_mode)) {
                this.arrangeDb.updateRecurringArrange(arrange);
            } else {
                this.arrangeDb.updateArrange(arrange);
            }

            AiringReportManager.changeAlarmTime(context);
        }
    }

    public SparseArray<Boolean> getArrangeFlags(long startAt) {
        // The window runs from startAt minus 5,356,800 to startAt plus 5,356,800. For example, a
        // startAt of 10,000,000 queries 4,643,200 through 15,356,800.
        return this.arrangeDb.getDayMarks(startAt - 5356800L, startAt + 5356800L);
    }

    public ArrayList<ArrangeInfo> getArrangeByDays(long at) {
        // Same ±62-day window for each of these recurrence getters.
        return this.arrangeDb.getDailyRecurrences(at - 5356800L, at + 5356800L);
    }

    public ArrayList<ArrangeInfo> getArrangeByWorks(long at) {
        return this.arrangeDb.getWorkdayRecurrences(at - 5356800L, at + 5356800L);
    }

    public ArrayList<ArrangeInfo> getArrangeByWeeks(long at) {
        return this.arrangeDb.getWeeklyRecurrences(at - 5356800L, at + 5356800L);
    }

    public ArrayList<ArrangeInfo> getArrangeByMonths(long at) {
        return this.arrangeDb.getMonthlyRecurrences(at - 5356800L, at + 5356800L);
    }

    public ArrayList<ArrangeInfo> getArrangeByYears(long at) {
        return this.arrangeDb.getYearlyRecurrences(at - 5356800L, at + 5356800L);
    }

    public ArrangeInfo getArrangeById(String messageId) {
        return this.arrangeDb.getArrangeByMessageId(messageId);
    }

    public ArrangeInfo getArrangeByEventId(String eventId) {
        return this.arrangeDb.getArrangeById(eventId);
    }

    public ArrayList<ArrangeInfo> getArrangesOnDay(long dayTime) {
        return this.arrangeDb.getTypeArrangesOfDay(dayTime);
    }

    public ArrayList<ArrangeInfo> getArrangesAfter(long dayTime) {
        return this.arrangeDb.getArrangesOfDay(dayTime);
    }

    /**
     * Festivals come first in the result, followed by that day's arrangements. Both element types
     * are added into one PlanInfo list.
     */
    public ArrayList<PlanInfo> getPlanInfos(long dayTime) {
        ArrayList<PlanInfo> plans = new ArrayList();
        plans.addAll(festivalManager.getFestivals(dayTime));
        plans.addAll(this.arrangeDb.getArrangesOfDay(dayTime));
        return plans;
    }

    /**
     * Once a full pull has completed for the current user, sync() fetches only newly created
     * entries. Otherwise it runs the full paged pull again.
     */
    public void sync() {
        if (!this.syncing) {
            // The flag key ends with the user's mobile number, or with nothing when no one is
            // logged in. pullArranges sets it true when a pull finishes and false when a pull
            // fails, so a failed pull is retried as a full pull on the next sync().
            if (PrefsUtil.getBoolean("sp_arrange_success18" + this.getMobileKey(), false)) {
                this.syncing = true;
                if (this.pendingArranges == null) {
                    this.pendingArranges = new ArrayList();
                }

                // Emptied before the first page so that the batch handed to the conflict checker
                // holds only this run's entries.
                this.pendingArranges.clear();
                this.syncArranges();
            } else {
                this.syncing = true;
                this.pullArranges();
            }
        }

    }

    /**
     * Runs only once: it acts only while the first_correct_arrange preference is true, and it
     * clears that preference before querying, so later calls just log. It hands alarms that
     * expired before now to MessageManager as missed-arrangement tips.
     */
    private void checkMissedArranges() {
        Logger2.errorWithTag(this.TAG, "upMissArrange");
        if (PrefsUtil.getBoolean("first_correct_arrange", false)) {
            Logger2.errorWithTag(this.TAG, "upMissArrange  TRUE");
            PrefsUtil.putBoolean("first_correct_arrange", false);
            // Dividing currentTimeMillis by 1000 gives seconds, which is the unit passed to
            // getExpiredAlarms.
            ArrayList<ArrangeInfo> list = this.arrangeDb.getExpiredAlarms(System.currentTimeMillis() / 1000L);
            if (!ValidateUtil.isEmpty(list)) {
                Logger2.errorWithTag(this.TAG, "upMissArrange list !=null");
                MessageManager.getInstance().addMissedArrangeTip(list);
            }
        }
    }

    public void pullArranges() {
        // Read fresh on each recursive call. The same value is passed back to saveArranges for
        // this page.
        long syncTime = this.arrangeDb.getSavedSyncTime();
        this.api.getArrangementsByUpdate(syncTime, 50).enqueue(new ResultCallback() {
            @Override
            public void showMessage(int code, Object t, String info) {
                this.handleFailure(code, (List) t, info);
            }

            @Override
            public void onData(Object t) {
                this.handleArranges((List) t);
            }

            public void handleArranges(List<ArrangeInfo> data) {
                // A null or empty page means nothing newer is available, and it is treated as a
                // completed pull.
                if (data != null && data.size() > 0) {
                    ArrangeManager.this.arrangeDb.saveArranges(data, true, syncTime);
                    // a full page means more may follow
                    if (data.size() == 50) {
                        // The recursion keeps syncing true across pages. The chain ends only on a
                        // short page, an empty page or a failure.
                        ArrangeManager.this.pullArranges();
                    } else {
                        // On completion: mark the full pull done for this user so the next sync()
                        // goes incremental, post the success event, check for missed alarms and
                        // reschedule, then release the syncing flag last.
                        PrefsUtil.putBoolean("sp_arrange_success18" + ArrangeManager.this.getMobileKey(), true);
                        EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_ARRANGE_SYNC_SUCCESS));
                        ArrangeManager.this.checkMissedArranges();
                        AiringReportManager.changeAlarmTime(ArrangeManager.mContext);
                        ArrangeManager.this.syncing = false;
                    }
                } else {
                    PrefsUtil.putBoolean("sp_arrange_success18" + ArrangeManager.this.getMobileKey(), true);
                    EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_ARRANGE_SYNC_SUCCESS));
                    ArrangeManager.this.checkMissedArranges();
                    AiringReportManager.changeAlarmTime(ArrangeManager.mContext);
                    ArrangeManager.this.syncing = false;
                }

            }

            public void handleFailure(int code, List<ArrangeInfo> data, String msg) {
                // Clearing the flag forces the next sync() back to a full pull.
                PrefsUtil.putBoolean("sp_arrange_success18" + ArrangeManager.this.getMobileKey(), false);
                // A 401 suppresses the error event, but the cleanup below still runs.
                if (code != 401) {
                    EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_ARRANGE_SYNC_ERROR));
                }

                ArrangeManager.this.checkMissedArranges();
                AiringReportManager.changeAlarmTime(ArrangeManager.mContext);
                ArrangeManager.this.syncing = false;
            }
        });
    }

    public void syncArranges() {
        // The cursor is the newest created timestamp already stored, sent together with the
        // PROXY,CAL filter string. This method relies on sync() having created pendingArranges.
        long syncTime = this.arrangeDb.getLastCreatedTs();
        this.api.getArrangements(syncTime, "PROXY,CAL", 50).enqueue(new ResultCallback() {
            @Override
            public void showMessage(int code, Object t, String info) {
                this.handleFailure(code, (List) t, info);
            }

            @Override
            public void onData(Object t) {
                this.handleArranges((List) t);
            }

            public void handleArranges(List<ArrangeInfo> data) {
                if (data != null && data.size() > 0) {
                    // Saved with false and 0 instead of the update-time values that pullArranges
                    // passes. The same page is also tagged in the cache, so its days appear in
                    // getUnreadArrangeUnix().
                    ArrangeManager.this.arrangeDb.saveArranges(data, false, 0L);
                    ArrangeManager.arrangeCache.saveArranges(data);
                    ArrangeManager.this.pendingArranges.addAll(data);
                    // a full page means more may follow
                    if (data.size() == 50) {
                        ArrangeManager.this.syncArranges();
                    } else {
                        EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_PROXY_ARRANGE_SYNC_END));
                        ArrangeManager.this.checkMissedArranges();
                        AiringReportManager.changeAlarmTime(ArrangeManager.mContext);
                        if (ArrangeManager.this.pendingArranges.size() > 0) {
                            // Copy the list and then clear the original, so the conflict checker
                            // gets its own list while pendingArranges is reused by the next
                            // sync().
                            ArrayList<ArrangeInfo> temp = new ArrayList();
                            temp.addAll(ArrangeManager.this.pendingArranges);
                            ArrangeManager.this.pendingArranges.clear();
                            ArrangeConflictChecker.getInstance().addArranges(temp);
                        }

                        ArrangeManager.this.pendingArranges.clear();
                        ArrangeManager.this.syncing = false;
                    }
                } else {
                    // An empty page finishes the same way as a short page, including flushing full
                    // pages received earlier. For example, if the previous page had exactly 50
                    // entries, those 50 are handed over here.
                    EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_PROXY_ARRANGE_SYNC_END));
                    ArrangeManager.this.checkMissedArranges();
                    AiringReportManager.changeAlarmTime(ArrangeManager.mContext);
                    if (ArrangeManager.this.pendingArranges.size() > 0) {
                        ArrayList<ArrangeInfo> temp = new ArrayList();
                        temp.addAll(ArrangeManager.this.pendingArranges);
                        ArrangeManager.this.pendingArranges.clear();
                        ArrangeConflictChecker.getInstance().addArranges(temp);
                    }

                    ArrangeManager.this.pendingArranges.clear();
                    ArrangeManager.this.syncing = false;
                }

            }

            // Unlike a failure in pullArranges, this keeps the full-pull flag. It still flushes
            // the pages already received to the conflict checker, and it posts the end event
            // rather than an error event unless the code is 401.
            public void handleFailure(int code, List<ArrangeInfo> data, String msg) {
                if (code != 401) {
                    EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_PROXY_ARRANGE_SYNC_END));
                }

                ArrangeManager.this.checkMissedArranges();
                AiringReportManager.changeAlarmTime(ArrangeManager.mContext);
                if (ArrangeManager.this.pendingArranges.size() > 0) {
                    ArrayList<ArrangeInfo> temp = new ArrayList();
                    temp.addAll(ArrangeManager.this.pendingArranges);
                    ArrangeManager.this.pendingArranges.clear();
                    ArrangeConflictChecker.getInstance().addArranges(temp);
                }

                ArrangeManager.this.pendingArranges.clear();
                ArrangeManager.this.syncing = false;
            }
        });
    }

    public SparseArray<Boolean> getUnreadArrangeUnix() {
        return arrangeCache.getUnreadMarks();
    }

    /**
     * Unread state here is a single preference flag, separate from the per-day tag marks. Nothing
     * in this class sets it to true.
     */
    public boolean hasUnreadArrange() {
        return PrefsUtil.getBoolean("arrange_has_unread", false);
    }

    public void clearUnreadArrange() {
        PrefsUtil.putBoolean("arrange_has_unread", false);
    }

    public void clearArrangeMarks(long day) {
        arrangeCache.clearMarks(day);
    }

    public ArrayList<FestivalInfo> getFestivals(long at) {
        // Festivals use the same window as the arrangement getters: at plus or minus 5,356,800.
        return festivalManager.getFestivals(at - 5356800L, at + 5356800L);
    }

    public void pullFestivals() {
        // Pages of 50 starting from festivalManager's last update time, and a full page triggers
        // another request. There is no syncing guard, and failures end silently with no event.
        this.api.getFestivals(festivalManager.getLastUpdateTime(), 50).enqueue(new ResultCallback() {
            @Override
            public void showMessage(int code, Object t, String info) {
                this.handleFailure(code, (List) t, info);
            }

            @Override
            public void onData(Object t) {
                this.handleFestivals((List) t);
            }

            public void handleFestivals(List<FestivalInfo> data) {
                if (data != null && data.size() > 0) {
                    ArrangeManager.festivalManager.saveFestivals(data);
                    if (data.size() == 50) {
                        ArrangeManager.this.pullFestivals();
                    }
                }

            }

            public void handleFailure(int code, List<FestivalInfo> data, String msg) {
            }
        });
    }

    public ArrayList<PlaceHolderInfo> getPlaceHolders() {
        return placeHolderManager.getPlaceHolders();
    }

    public void pullPlaceHolders() {
        this.api.getPlaceholders(placeHolderManager.getUpdateTime()).enqueue(new ResultCallback() {
            @Override
            public void showMessage(int code, Object t, String info) {
                this.handleFailure(code, (List) t, info);
            }

            @Override
            public void onData(Object t) {
                this.handlePlaceHolders((List) t);
            }

            public void handlePlaceHolders(List<PlaceHolderInfo> data) {
                if (data != null && data.size() > 0) {
                    ArrangeManager.placeHolderManager.setPlaceHolders(data);
                    // Requests again after every non-empty response, so the chain stops only when
                    // the server returns null, an empty list or a failure.
                    ArrangeManager.this.pullPlaceHolders();
                }

            }

            public void handleFailure(int code, List<PlaceHolderInfo> data, String msg) {
            }
        });
    }

    /**
     * Returns an empty string when there is no logged-in user, so the sync flag key is then just
     * the bare prefix.
     */
    private String getMobileKey() {
        return UserSession.getUserInfo() != null ? UserSession.getUserInfo().mobile : "";
    }

    public SparseArray<Boolean> getCalendarMarks(long at) {
        // The marks window starts 86,400 before at and ends 2,764,800 after it. For example, an at
        // of 1,000,000 gives 913,600 through 3,764,800. The range getters below start at at
        // itself.
        return this.calendarDb.getDayMarks(at - 86400L, at + 2764800L);
    }

    public ArrayList<ArrangeInfo> getCalendarRecurring(long at) {
        // Each of these range getters returns whatever the named calendarDb query yields for at
        // through at plus 2,764,800. This one uses getDailyRecurrences.
        return this.calendarDb.getDailyRecurrences(at, at + 2764800L);
    }

    public ArrayList<ArrangeInfo> getCalendarSingle(long at) {
        return this.calendarDb.getWorkdayRecurrences(at, at + 2764800L);
    }

    public ArrayList<ArrangeInfo> getCalendarFinished(long at) {
        return this.calendarDb.getWeeklyRecurrences(at, at + 2764800L);
    }

    public ArrayList<ArrangeInfo> getCalendarMissed(long at) {
        return this.calendarDb.getMonthlyRecurrences(at, at + 2764800L);
    }

    public ArrayList<ArrangeInfo> getCalendarPending(long at) {
        return this.calendarDb.getYearlyRecurrences(at, at + 2764800L);
    }

    public ArrayList<ArrangeInfo> getCalendarAfter(long day) {
        // The single-day lookups pass the day value unchanged to the matching calendarDb query.
        return this.calendarDb.getDayArranges(day);
    }

    public ArrayList<ArrangeInfo> getCalendarUpcoming(long day) {
        return this.calendarDb.getDayArrangesOfType(day);
    }

    public ArrayList<ArrangeInfo> getCalendarByDay(long day) {
        return this.calendarDb.getDayArrangesAsc(day);
    }

    public ArrayList<ArrangeInfo> getCalendarByWeek(long startDay) {
        return this.calendarDb.getMemosBefore(startDay);
    }

    public ArrayList<ArrangeInfo> getCalendarByMonth(long start) {
        return this.calendarDb.getMemosAt(start);
    }

    public ArrayList<ArrangeInfo> getCalendarByYear(long startDay) {
        return this.calendarDb.getMemosAfter(startDay);
    }

    public boolean hasCalendarRecurring(long recurrenceStart) {
        // The existence checks pass recurrenceStart unchanged to the matching calendarDb
        // predicate.
        return this.calendarDb.hasUpcomingArrange(recurrenceStart);
    }

    public boolean hasCalendarSingle(long recurrenceStart) {
        return this.calendarDb.hasUpcomingArrangeOfType(recurrenceStart);
    }

    public boolean hasCalendarFinished(long recurrenceStart) {
        return this.calendarDb.hasActiveArrange(recurrenceStart);
    }

    public boolean hasCalendarMissed(long recurrenceStart) {
        return this.calendarDb.hasPastArrange(recurrenceStart);
    }

    public boolean hasCalendarPending(long recurrenceStart) {
        return this.calendarDb.hasPastArrangeOfType(recurrenceStart);
    }

    public boolean hasCalendarAfter(long recurrenceStart) {
        return this.calendarDb.hasStartedArrange(recurrenceStart);
    }
}
