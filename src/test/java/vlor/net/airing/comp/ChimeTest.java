package vlor.net.airing.comp;

import android.os.SystemClock;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ChimeManager;

import static org.junit.Assert.assertEquals;

/**
 * The whole-hour chime at the hour the user chose. The report classes read the device clock, which the test sets
 * (Robolectric's clock, seen by the instrumented report package) to just before that hour.
 */
@RunWith(AppTestRunner.class)
@Config(instrumentedPackages = "vlor.net.airing.comp.manager")
public class ChimeTest {
    @Test
    public void chimeRingsAtTheChosenHour() {
        Device.newProcess(AlarmScheduler.class);
        TestLogin.login("13800000111");
        new ChimeManager().updateChimeTimes(new ArrayList<>(Arrays.asList("15:00:00")));
        TestServer.waitFor(() -> UserSession.getChimeTimes() != null && UserSession.getChimeTimes().contains("15:00:00"), 5000);
        long hour = DateUtils.getTodayStartMillis() + 15 * 3600_000L;
        SystemClock.setCurrentTimeMillis(hour - 5000);

        Device.runStartedServices();
        Device.fire("vlor.net.airing.ACTION_REPORT_WHOLE_TIME");

        assertEquals(hour, PrefsUtil.getLong("last_whole_time", 0L));
    }
}
