/*
 * Robolectric tests of the background work that opening HomeActivity and logging in start. Each
 * test begins with Device.newProcess for the managers it touches, an installed PhoneBook and a set
 * of granted permissions. It logs numbers in through TestLogin, then polls with TestServer.waitFor
 * until the result shows in ContactsManager, ArrangeManager, UserSession, preferences or the test
 * server's stored sessions. The work runs asynchronously, so each assertion follows a wait on a
 * condition that implies the work has finished.
 */
package vlor.net.airing.comp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.ChimeManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.comp.manager.StartupManager;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.main.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What Home starts (contacts scan and check, session with location, settings) and what a login starts. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartupTest {
    @Before
    public void start() {
        Device.newProcess(AlarmScheduler.class, ArrangeManager.class, MessageManager.class, ContactsManager.class,
                StartupManager.class, vlor.net.airing.utils.ArrangeConflictChecker.class);
        PhoneBook.install();
        // Granting these up front lets Home get past its permission requests; the location test
        // denies three of them again before it opens Home.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    private static void openHome() {
        // setup() takes the activity through create, start and resume on the main thread, which is
        // when Home launches its startup work.
        Robolectric.buildActivity(HomeActivity.class, new Intent(Device.app(), HomeActivity.class)).setup();
    }

    /**
     * Linear search by exact name over the cached contacts; it returns null until the scan has
     * stored that name, which is why the wait below checks for null first.
     */
    private static UserInfo contact(String name) {
        for (UserInfo u : ContactsManager.getInstance().getAllUserInfos()) {
            if (name.equals(u.name)) {
                return u;
            }
        }
        return null;
    }

    @Test
    public void homeScansPhoneContactsAndMarksRegisteredOnes() {
        // Logging in 502 first makes it a known account on the test server; the second login
        // leaves 501 as the current user.
        TestLogin.login("13800000502");
        TestLogin.login("13800000501");
        // A registered number written with country code and separators, an unregistered mobile and
        // a short landline; the assertions expect the first stored as bare digits, the second
        // unregistered and the third left out, for 2 contacts.
        PhoneBook.addPhone(1, "张三", "+86 138-0000-0502");
        PhoneBook.addPhone(2, "李四", "13900000009");
        PhoneBook.addPhone(3, "座机", "010-1234");

        openHome();
        // Polls for up to 10000 ms until the scan has stored the contact and the server check has
        // flagged it as registered.
        TestServer.waitFor(() -> contact("张三") != null && contact("张三")._is_register, 10000);

        assertEquals("13800000502", contact("张三").mobile);
        assertTrue(!contact("李四")._is_register);
        assertEquals(2, ContactsManager.getInstance().getAllUserInfos().size());
        assertEquals("张三", ContactsManager.getDisplayName("13800000502", "13800000502"));

        // the contacts put in a group, as the group editor saves it
        vlor.net.airing.data.bean.ContsGroupInfo group = new vlor.net.airing.data.bean.ContsGroupInfo();
        // Asked before any group exists, the generator gives the first numbered name; after this
        // save it gives the next number, as the last assertion checks.
        group.name = ContactsManager.getInstance().generateGroupName();
        group.userInfos = new ArrayList<>(Arrays.asList(contact("张三"), contact("李四")));
        ContactsManager.getInstance().saveGroup(group);
        vlor.net.airing.data.bean.ContsGroupInfo saved = ContactsManager.getInstance().getAllGroups().get(0);
        assertEquals("群发组1", saved.name);
        // The joined names are expected in the opposite order to the list passed in, so this exact
        // string depends on how saveGroup orders the members.
        assertEquals("李四、张三", saved.userNames);
        assertEquals("群发组2", ContactsManager.getInstance().generateGroupName());
    }

    @Test
    public void homeUploadsTheSessionWithItsLocationAndCachesDefaults() throws Exception {
        TestLogin.login("13800000801");
        LocationManager lm = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        // A network-provider fix timed now; the server side is expected to turn these coordinates
        // into the city asserted below.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.915119);
        fix.setLongitude(116.403963);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(fix);
        // the first start: contacts and location not yet allowed; the user allows each as it is asked
        String[] asked = {Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // Denied so that Home has to ask for them through Dexter, as on a first start.
        shadowOf(Device.app()).denyPermissions(asked);
        // Dexter keeps a static instance; nulling it lets initialize bind a fresh one instead of
        // keeping the instance from an earlier test.
        java.lang.reflect.Field dexter = com.karumi.dexter.Dexter.class.getDeclaredField("instance");   // a new process: Dexter bound to this app
        dexter.setAccessible(true);
        dexter.set(null, null);
        com.karumi.dexter.Dexter.initialize(Device.app());

        openHome();
        // Granting only after Home has asked, then building DexterActivity from the intent Home
        // started, lets Dexter find the permissions allowed when it checks them.
        shadowOf(Device.app()).grantPermissions(asked);
        Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, shadowOf(Device.app()).getNextStartedActivity()).setup();
        // Runs the main-looper callbacks due within one second, so the work posted after the grant
        // gets to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestServer.waitFor(() -> TestServer.get().sessionsJson().contains("\"city\":\"北京市\""), 10000);
        // app_default_setting is cached only once the defaults have been fetched; its content is
        // expected to include a 12:00:00 time.
        TestServer.waitFor(() -> PrefsUtil.getString("app_default_setting", null) != null, 5000);

        assertEquals("北京市", UserSession.getLocationInfo().city);
        assertTrue(PrefsUtil.getString("app_default_setting", null).contains("12:00:00"));
    }

    @Test
    public void loginSendsPendingChimeTimesAndImportsTheCalendar() {
        // chime hours chosen while logged out wait for the login
        new ChimeManager().updateChimeTimes(new ArrayList<>(Arrays.asList("07:00:00", "22:00:00")));
        // Gives the chime update 500 ms to settle before the calendar event is added and anyone
        // logs in.
        TestServer.settle(500);
        // Tomorrow at 10:00 in milliseconds: today's start plus 86400000 plus 10 × 3600000; the
        // event lasts one hour.
        long at = DateUtils.getTodayStartMillis() + 86400_000L + 10 * 3600_000L;
        PhoneBook.addEvent(7, "体检", at, at + 3600_000L);

        TestLogin.login("13800000802");
        // refreshTasks starts the post-login work, which here has to import the calendar and send
        // the pending chime times.
        StartupManager.getInstance().refreshTasks();

        // getArrangesAfter takes seconds: at / 1000 − 36000 is tomorrow's start, so the query
        // begins on the event's day.
        TestServer.waitFor(() -> !ArrangeManager.getInstance().getArrangesAfter(at / 1000 - 10 * 3600).isEmpty(), 10000);
        assertEquals("体检", ArrangeManager.getInstance().getArrangesAfter(at / 1000 - 10 * 3600).get(0).text);
        TestServer.waitFor(() -> UserSession.getChimeTimes() != null && UserSession.getChimeTimes().contains("22:00:00"), 5000);
        // Both times chosen before the login are expected back in their original order.
        assertEquals(Arrays.asList("07:00:00", "22:00:00"), new ChimeManager().getChimeAt());
    }
}
