package vlor.net.airing.comp;

import android.Manifest;
import android.content.Intent;

import net.elvinia.app.library.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.view.main.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** B7: the first-use guides that Home shows from its queue. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class GuideTest {
    @Test
    public void newMessageGuideFollowsOnHome() {
        Device.newProcess(AlarmScheduler.class, ArrangeManager.class, MessageManager.class, ContactsManager.class,
                AsrManager.class, GuideManager.class);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // a first start without an account: the arrangement guides are left out, the new-message guide stays queued
        GuideManager.init();
        // Home is shown and its window has the focus
        Robolectric.buildActivity(HomeActivity.class, new Intent(Device.app(), HomeActivity.class)).setup()
                .windowFocusChanged(true);
        TestServer.settle(500);
        assertEquals(4 | 2 | 16, PrefsUtil.getInt("guide_over", 0));

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(4 | 2 | 16 | 64, PrefsUtil.getInt("guide_over", 0));
    }
}
