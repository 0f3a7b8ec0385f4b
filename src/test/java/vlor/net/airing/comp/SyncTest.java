/*
 * Tests that ArrangeManager brings server data into the local store: a full pull of many
 * arrangements, an incremental pull that adds a proxy arrangement and a conflict tip, and the
 * festival and placeholder pulls. Completion is watched through EventBus. An Events instance is
 * registered on the default bus before each test, records the code of every EventEnum posted and
 * is unregistered afterwards, while the tests poll its list with TestServer.waitFor.
 */
package vlor.net.airing.comp;

import net.elvinia.app.library.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.ArrangeConflictChecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The arrangements, festivals and placeholders pulled from the server into the phone. */
@RunWith(AppTestRunner.class)
public class SyncTest {
    public static class Events {
        final List<Integer> got = new ArrayList<>();

        @Subscribe
        public void onEvent(EventEnum e) {
            got.add(e.event);
        }
    }

    private final Events events = new Events();

    @Before
    public void start() {
        Device.newProcess(AlarmScheduler.class, ArrangeManager.class, MessageManager.class, ContactsManager.class,
                ArrangeConflictChecker.class);
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() {
        // Unregistering stops the default bus from holding and notifying this test's instance
        // after the test ends.
        EventBus.getDefault().unregister(events);
    }

    /**
     * A one-off arrangement (recurrence mode NO) with its reminder time in epoch seconds.
     */
    private static ArrangeInfo arrange(String text, long remindedAt) {
        ArrangeInfo a = new ArrangeInfo();
        a.type_mode = "ARRANGE";
        a.recurrence_mode = "NO";
        a.text = text;
        a.reminded_at = remindedAt;
        return a;
    }

    @Test
    public void fullPullInPagesThenIncrementalWithConflictTip() {
        VerifyInfo other = TestLogin.login("13800000402");
        VerifyInfo me = TestLogin.login("13800000401");
        // Two days ahead, in seconds, so every arrangement lies in the future.
        long base = System.currentTimeMillis() / 1000 + 2 * 86400;
        List<ArrangeInfo> mine = new ArrayList<>();
        // 55 arrangements an hour apart run from base to base + 54 h, which touches at most four
        // calendar days; the loop below covers those four.
        for (int i = 0; i < 55; i++) {
            mine.add(arrange("安排" + i, base + i * 3600));
        }
        // Created on the server directly, not in the local store, so only a sync can bring them to
        // the phone.
        Device.body(ServiceFactory.create(ArrangeApi.class).batchCreateArrangements(mine));

        ArrangeManager.getInstance().sync();
        TestServer.waitFor(() -> events.got.contains(EventEnum.EVENT_ARRANGE_SYNC_SUCCESS), 10000);
        int stored = 0;
        // The sum comes to 55 only if each call returns the arrangements of the single day
        // starting at its argument.
        for (int day = 0; day < 4; day++) {
            stored += ArrangeManager.getInstance().getArrangesAfter(
                    net.elvinia.app.library.util.DateUtils.getDayStartMillis(base * 1000) / 1000 + day * 86400).size();
        }
        assertEquals(55, stored);
        // A per-user flag whose key ends with the mobile number, expected to be set once the full
        // pull has succeeded.
        assertTrue(PrefsUtil.getBoolean("sp_arrange_success1813800000401", false));

        // the other user arranges something for me at the time of my "安排0"
        TestLogin.login("13800000402");
        // Built while the other account is logged in, at base, the same time as my first
        // arrangement; the current user then switches back.
        ArrangeInfo forMe = arrange("一起吃饭", base);
        forMe.source = "PROXY";
        forMe.proxy_user = me.user;
        forMe = Device.body(ServiceFactory.create(ArrangeApi.class).createArrangement(forMe));
        TestLogin.login("13800000401");

        // This second sync has to pick up the proxy arrangement; EVENT_PROXY_ARRANGE_SYNC_END
        // marks that part as done.
        ArrangeManager.getInstance().sync();
        TestServer.waitFor(() -> events.got.contains(EventEnum.EVENT_PROXY_ARRANGE_SYNC_END), 10000);
        assertNotNull(ArrangeManager.getInstance().getArrangeByEventId(forMe._id));
        // the clash with my own arrangement is told in the message list
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // forMe was reassigned, so the lambda needs this effectively final copy of its id.
        String id = forMe._id;
        assertTrue(MessageManager.getInstance().getMessages().stream()
                .anyMatch(m -> "CONFLICT_TIP".equals(m.subtype) && id.equals(m.reference_id)));
    }

    @Test
    public void festivalsAndPlaceholdersArePulled() {
        TestLogin.login("13800000403");
        // Both pulls are started before waiting, and the wait below needs the results of both.
        ArrangeManager.getInstance().pullFestivals();
        ArrangeManager.getInstance().pullPlaceHolders();
        // Start of that day in the default zone, in epoch seconds, used as the day to ask
        // festivals for.
        long newYear = java.time.LocalDate.parse("2027-01-01").atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
        // The test server is expected to supply exactly two placeholders.
        TestServer.waitFor(() -> ArrangeManager.getInstance().getPlaceHolders().size() == 2
                && !ArrangeManager.getInstance().getFestivals(newYear).isEmpty(), 10000);
        assertTrue(ArrangeManager.getInstance().getFestivals(newYear).stream().anyMatch(f -> "元旦".equals(f.title)));
    }
}
