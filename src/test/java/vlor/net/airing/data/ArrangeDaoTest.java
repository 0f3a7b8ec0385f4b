/*
 * Robolectric tests of the arrangement store: ArrangeDao and ArrangeDao2 day queries over one-off
 * and recurring rows, deletion, sync replacement and per-user separation, then ArrangeManager's
 * conflict tips and MemoHelper's memo paging. setUp sets the default zone to Asia/Shanghai, logs a
 * user in through UserSession and opens a new ArrangeDao; restore puts the zone back. Times are
 * epoch seconds counted from MON, so each expected day follows from adding whole days and hours to
 * it. The manager tests log in a user of their own because the managers are shared singletons.
 */
package vlor.net.airing.data;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.Recurrence;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.dao.ArrangeDao2;
import vlor.net.airing.data.dao.ArrangeDao;
import vlor.net.airing.utils.MemoHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The arrange table's day queries (China time), and the rules on stored arrangements: week conflicts, memo paging. */
@RunWith(AppTestRunner.class)
public class ArrangeDaoTest {
    /**
     * Seconds in a day and in an hour.
     */
    static final long DAY = 86400L, H = 3600L;
    /** Monday 2024-03-04 00:00 +08:00, in seconds. */
    static final long MON = 1709481600L;

    /**
     * The default zone before the test, put back in restore so later tests keep their own zone.
     */
    private TimeZone saved;
    private ArrangeDao dao;
    private Application app;
    private ArrangeManager arranges;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // Day starts are computed in the default zone, so MON and its offsets fall on local
        // midnights only under +08:00.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        login("13800000001");
        app = RuntimeEnvironment.getApplication();
        dao = new ArrangeDao(app);
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    static void login(String mobile) {
        UserInfo u = new UserInfo();
        u.mobile = mobile;
        // A null mobile saves no user, which leaves nobody logged in.
        UserSession.saveUser(mobile == null ? null : u);
    }

    static ArrangeInfo arrange(String id, String type, String mode, long at) {
        // Recurring ones get a recurrence starting at the local start of their first day, e.g. at
        // = MON + 9 h gives start_at = MON.
        ArrangeInfo a = new ArrangeInfo(null, id, "NEW", mode, type);
        a._id = id;
        a.reminded_at = at;
        a.status = "ENABLE";
        a.reminded_mode = "RING";
        if (mode != null && !"NO".equals(mode)) {
            a.recurrence = new Recurrence();
            a.recurrence.start_at = DateUtils.getDayStartMillis(at * 1000) / 1000;
        }
        return a;
    }

    private static List<String> ids(List<ArrangeInfo> list) {
        List<String> ids = new ArrayList<>();
        for (ArrangeInfo a : list) ids.add(a._id);
        return ids;
    }

    /** A week of one-offs and recurrences around Monday MON. */
    private void storeWeek() {
        dao.insertArrange(arrange("A", "ARRANGE", "NO", MON + 9 * H));
        dao.insertArrange(arrange("M", "MEMO", "NO", MON + 10 * H));
        // A daily rule begun a week earlier at 08:00, with Tuesday excepted; except dates are
        // given as day starts in seconds.
        ArrangeInfo daily = arrange("R", "ARRANGE", "DAILY", MON - 7 * DAY + 8 * H);
        daily.recurrence.exceptDates = new ArrayList<>(Arrays.asList(MON + DAY));
        dao.insertRecurringArrange(daily);
        // W and K begin on MON itself, at 07:00 and 06:00.
        dao.insertRecurringArrange(arrange("W", "ARRANGE", "WORKDAY", MON + 7 * H));
        dao.insertRecurringArrange(arrange("K", "ARRANGE", "WEEKLY", MON + 6 * H));
        dao.insertRecurringArrange(arrange("Mo", "ARRANGE", "MONTHLY", MON - 33 * DAY + 12 * H)); // 31 Jan
        dao.insertRecurringArrange(arrange("Y", "ARRANGE", "YEARLY", MON - 4 * DAY + 11 * H));    // 29 Feb
    }

    @Test
    public void dayListsJoinOneOffsWithTheRecurrencesOfThatDay() {
        storeWeek();
        // Monday lists its rows by time of day: K 06:00, W 07:00, R 08:00, A 09:00, M 10:00; Mo
        // and Y do not fall on it, and the typed query leaves out the MEMO.
        assertEquals(Arrays.asList("K", "W", "R", "A", "M"), ids(dao.getArrangesOfDay(MON)));
        assertEquals(Arrays.asList("K", "W", "R", "A"), ids(dao.getTypeArrangesOfDay(MON)));
        // K is weekly on Mondays and A and M are one-offs of Monday, which leaves only W.
        assertEquals("Tuesday is excepted for the daily one", Arrays.asList("W"), ids(dao.getArrangesOfDay(MON + DAY)));
        assertEquals("no workday on Saturday", Arrays.asList("R"), ids(dao.getArrangesOfDay(MON + 5 * DAY)));
        // A week later the one-offs are gone and the three rules remain.
        assertEquals(Arrays.asList("K", "W", "R"), ids(dao.getArrangesOfDay(MON + 7 * DAY)));
        assertTrue(ids(dao.getArrangesOfDay(MON + 27 * DAY)).contains("Mo"));   // 31 March
        assertFalse(ids(dao.getArrangesOfDay(MON + 57 * DAY)).contains("Mo"));  // 30 April: no 31st
        // Y first falls on MON − 4 days, so 1461 − 4 days from MON is exactly 1461 days (four
        // years) after it, and 361 days from MON is 365 days after it; Y is expected on the first
        // and not on the second.
        long feb29of2028 = MON + (1461 - 4) * DAY, feb28of2025 = MON + 361 * DAY;
        assertTrue(ids(dao.getArrangesOfDay(feb29of2028)).contains("Y"));
        assertFalse(ids(dao.getArrangesOfDay(feb28of2025)).contains("Y"));

        // The calendar's list: each occurrence carries its own time on that day.
        List<ArrangeInfo> calendar = new ArrangeDao2(app).getDayArrangesAsc(MON + 7 * DAY);
        assertEquals(Arrays.asList("K", "W", "R"), ids(calendar));
        assertEquals(MON + 7 * DAY + 6 * H, calendar.get(0).reminded_at2);
        assertEquals(MON + 7 * DAY + 8 * H, calendar.get(2).reminded_at2);

        // Day marks use the calendar card's key for a day: (day start - 16 h) / 1 day.
        long key = (MON - 16 * H) / DAY;
        // Within the queried range Monday is marked and the next key is expected to be unmarked.
        assertTrue(dao.getDayMarks(MON - DAY, MON + 2 * DAY).get((int) key, false));
        assertFalse(dao.getDayMarks(MON - DAY, MON + 2 * DAY).get((int) key + 1, false));
    }

    @Test
    public void aDailyRuleWithoutRecurrenceIsListedOnEveryDay() {
        ArrangeInfo endless = arrange("E", "ARRANGE", "DAILY", MON + 8 * H);
        // No recurrence at all, so no start or end date limits the daily rule.
        endless.recurrence = null;
        dao.insertRecurringArrange(endless);
        assertEquals(Arrays.asList("E"), ids(dao.getArrangesOfDay(MON + DAY)));
        List<ArrangeInfo> calendar = new ArrangeDao2(app).getDayArrangesAsc(MON + DAY);
        assertEquals(Arrays.asList("E"), ids(calendar));
        // The occurrence keeps the 08:00 of reminded_at on the asked day.
        assertEquals(MON + DAY + 8 * H, calendar.get(0).reminded_at2);
    }

    @Test
    public void endsDeletesSyncReplacesAndUsersAreKeptApart() {
        storeWeek();
        ArrangeInfo daily = dao.getArrangeById("R");
        // end_at is exclusive: with it at Thursday's start, Wednesday still lists R and Thursday
        // does not.
        daily.recurrence.end_at = MON + 3 * DAY;
        dao.updateRecurringArrange(daily);
        assertTrue(ids(dao.getArrangesOfDay(MON + 2 * DAY)).contains("R"));
        assertFalse("the end day is out", ids(dao.getArrangesOfDay(MON + 3 * DAY)).contains("R"));

        // Only the id of the passed arrangement has to match; the deleted row is hidden from
        // lookups and day lists.
        dao.markDeleted(arrange("A", "ARRANGE", "NO", 0));
        assertNull(dao.getArrangeById("A"));
        assertFalse(ids(dao.getArrangesOfDay(MON)).contains("A"));

        ArrangeInfo synced = arrange("M", null, "NO", MON + 11 * H);
        synced.text = "from the server";
        // Synced with a null type and a new time of 11:00, the server copy replaces the local M.
        dao.saveArranges(new ArrayList<>(Arrays.asList(synced)), true, 0L);
        assertEquals("from the server", dao.getArrangeById("M").text);
        assertEquals("an empty type is taken as ARRANGE", "ARRANGE", dao.getArrangeById("M").type_mode);
        // A is deleted and M has moved to 11:00, so M now comes after R.
        assertEquals(Arrays.asList("K", "W", "R", "M"), ids(dao.getArrangesOfDay(MON)));

        login("13900000002");
        // Rows are kept per logged-in user, so a second user sees neither the day list nor M by
        // its id.
        assertTrue(dao.getArrangesOfDay(MON).isEmpty());
        assertNull(dao.getArrangeById("M"));
    }

    /** The managers are app-wide singletons: their rows go under a user of their own. */
    private void useManagers() {
        login("13800000077");
        arranges = ArrangeManager.getInstance();
    }

    @Test
    public void savedArrangementsClashingWithinTheWeekLeaveATip() {
        useManagers();
        // clash is the day after tomorrow at 09:00, in seconds.
        long today = DateUtils.getTodayStartMillis() / 1000;
        long clash = today + 2 * DAY + 9 * H;
        arranges.saveArrange(app, arrange("clash-existing", "ARRANGE", "NO", clash), false, false);
        // A daily one from tomorrow meets it on its second day; a single one without a recurrence mode on its own day.
        arranges.saveArrange(app, arrange("clash-daily", "ARRANGE", "DAILY", today + DAY + 9 * H), false, true);
        arranges.saveArrange(app, arrange("clash-single", "ARRANGE", null, clash), false, true);
        // An hour after the others, so it is expected to leave no tip.
        arranges.saveArrange(app, arrange("clash-free", "ARRANGE", "NO", clash + H), false, true);
        // Idling 3 s lets the checks posted to the main looper finish before the messages are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Map<String, Long> tips = new HashMap<>();
        for (MessageInfo m : MessageManager.getInstance().getMessages()) {
            // Only tips whose reference starts with clash- are kept, because the singleton
            // managers can hold messages from other tests.
            if ("CONFLICT_TIP".equals(m.subtype) && m.reference_id.startsWith("clash-")) tips.put(m.reference_id, m.reminded_at);
        }
        // Two tips are expected, for the daily rule and the single one; the daily tip carries the
        // clash time, not its own first time a day earlier.
        assertEquals(2, tips.size());
        assertEquals(Long.valueOf(clash), tips.get("clash-daily"));
        assertEquals(Long.valueOf(clash), tips.get("clash-single"));
    }

    private void memo(String id, long at) {
        arranges.saveArrange(app, arrange(id, "MEMO", "NO", at));
    }

    private static Set<String> memoIds(List<ArrangeInfo> page) {
        Set<String> ids = new HashSet<>();
        for (ArrangeInfo a : page) ids.add(a._id);
        // A set smaller than the page would mean a memo was returned twice.
        assertEquals("no memo twice on a page", page.size(), ids.size());
        return ids;
    }

    @Test
    public void memoPagesCutThroughASharedTimeWithoutRepeats() {
        useManagers();
        long center = MON;
        // 18 memos at their own times, then 4 at one time: the page of 20 ends inside that time.
        for (int i = 1; i <= 18; i++) {
            // before i lies i hours before center and after i lies a day plus i hours after it;
            // the shared times at 30 h lie further out than all 18.
            memo("before" + i, center - i * H);
            memo("after" + i, center + DAY + i * H);
        }
        for (int k = 1; k <= 4; k++) {
            memo("beforeSame" + k, center - 30 * H);
            memo("afterSame" + k, center + DAY + 30 * H);
        }
        MemoHelper helper = new MemoHelper();
        helper.resetWithFilter(center, 2);
        Set<String> before = memoIds(helper.queryBefore());
        // Newest first, before1 to before18 fill 18 places and the four shared ones follow; a page
        // of 20 would stop two into the shared time, but the page is expected to take all four,
        // giving 22.
        assertEquals(22, before.size());
        assertTrue(before.contains("beforeSame1") && before.contains("beforeSame4") && before.contains("before18"));
        // Every before-memo has been returned, so a second query finds nothing older.
        assertTrue("nothing older", helper.queryBefore().isEmpty());

        Set<String> after = memoIds(helper.queryAfter());
        assertEquals(22, after.size());
        // The after side runs the same way: after1 to after18, then all four shared ones, 22 in
        // total.
        assertTrue(after.contains("afterSame1") && after.contains("afterSame4") && after.contains("after1"));
    }
}
