package vlor.net.airing.comp;

import android.Manifest;
import android.content.Intent;

import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import android.view.View;
import android.widget.PopupWindow;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.view.main.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-use guides that Home shows from its queue. */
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

    @Test
    public void newUserGetsTheAddArrangeGuideOnTheDemoRowThenTheNextOne() {
        Device.newProcess(AlarmScheduler.class, ArrangeManager.class, MessageManager.class, ContactsManager.class,
                AsrManager.class, GuideManager.class);
        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        // the app's first start, without an account
        GuideManager.init();
        // a new user logs in; the code screen stores the server's new-user flag and resets the guides
        VerifyInfo login = TestLogin.login("13800000071");
        UserSession.setNewUser(login.is_new_user);
        GuideManager.init();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(Device.app(), HomeActivity.class))
                .setup().windowFocusChanged(true).get();
        TestServer.settle(1500);
        // the user pulls the timeline down: a new user's refresh asks for the guide messages
        ((RefreshRecyclerView2) home.findViewById(R.id.refresh_recycler)).onRefresh();
        TestServer.settle(1500);
        View demoRow = home.getWindow().getDecorView().findViewWithTag("guide_add_arrange");
        assertNotNull("the server's DEMO message is on the timeline, with its arrange button", demoRow);

        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        PopupWindow guide = shadowOf(Device.app()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        assertEquals("the add-arrangement guide comes first, the next waits", 4, PrefsUtil.getInt("guide_over", 0));

        guide.getContentView().findViewById(R.id.img_guide).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals("the new-message guide waits while the reply to the robot is open", 4, PrefsUtil.getInt("guide_over", 0));

        // the user answers the robot in the reply bar that the first arrangement sync opened: it closes again
        ((android.widget.EditText) home.findViewById(R.id.edit_content)).setText("你好");
        android.widget.TextView action = home.findViewById(R.id.text_action);
        action.performClick();
        TestServer.settle(1000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4 | 64, PrefsUtil.getInt("guide_over", 0));
        assertNotSame(guide, shadowOf(Device.app()).getLatestPopupWindow());
    }
}
