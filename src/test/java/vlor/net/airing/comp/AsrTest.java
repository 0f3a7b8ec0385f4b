/*
 * Tests the voice-command path on the plan screen. Setup clears the managers' singletons, grants
 * record-audio and overlay permission, and logs in. It then saves one arrangement for 23:00 today
 * and opens the plan for today, so the float ball window exists before each test. The first test
 * feeds an unmatched phrase, lets listening re-arm, passes a pause and resume, and expects the
 * spoken command to start ArrangeActivity with the stored arrangement. The second test turns
 * commands off with the float help popup's switch and expects the same command to start nothing.
 */
package vlor.net.airing.comp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.iflytek.cloud.SpeechRecognizer;

import net.elvinia.app.library.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.view.main.activity.ArrangeActivity;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.view.plan.contract.PlanContract;
import vlor.net.airing.widget.custom.FloatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Voice commands heard on a screen that registers keywords (the plan), and the float help popup's switch. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AsrTest {
    /**
     * Kept as a field so the second test can drive the plan screen through pause and resume after
     * the switch is turned off.
     */
    private ActivityController<PlanActivity> plan;

    @Before
    public void start() {
        // AsrManager is among the cleared singletons because both tests change its listener and
        // its enabled state, which would otherwise leak from one test into the next.
        Device.newProcess(AlarmScheduler.class, ArrangeManager.class, MessageManager.class, ContactsManager.class,
                AsrManager.class);
        // Both permissions are granted before the plan screen is built in this method, since the
        // first test expects the float ball window to be there already.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        TestLogin.login("13800000601");
        ArrangeInfo a = new ArrangeInfo();
        a._id = "asr-1";
        a.type_mode = "ARRANGE";
        a.status = "ENABLE";
        a.recurrence_mode = "NO";
        a.text = "给妈妈打电话";
        // The time is in seconds: today's start in milliseconds divided by 1000, plus 23 × 3600 =
        // 82,800 s. For a day starting at 1,700,000,000,000 ms this gives 1,700,082,800, which is
        // 23:00 on the day the plan is opened for.
        a.reminded_at = DateUtils.getTodayStartMillis() / 1000 + 23 * 3600;
        ArrangeManager.getInstance().saveArrange(Device.app(), a);
        // The plan intent takes today's start in seconds, the same unit as reminded_at, and
        // setup() runs the screen up to resumed.
        plan = Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(Device.app(), DateUtils.getTodayStartMillis() / 1000)).setup();
        TestServer.settle(300);
    }

    /**
     * The float ball and its popup are added through the window manager, not to the activity's
     * view tree, so they are found in the shadow window manager's list of views.
     */
    private static List<View> windows() {
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(
                Device.app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /**
     * Returns the first FloatView among those windows, or null when none has been added.
     */
    private static FloatView floatBall() {
        for (View v : windows()) {
            if (v instanceof FloatView) {
                return (FloatView) v;
            }
        }
        return null;
    }

    @Test
    public void spokenCommandReadsTodaysPlan() {
        assertNotNull(floatBall());
        SpeechRecognizer.speak("随便说说");
        TestServer.settle(300);
        // An unmatched phrase starts no screen.
        assertNull(shadowOf(Device.app()).getNextStartedActivity());

        // listening is re-armed 2 s after each result; a screen's timed pause and its resume leave it listening
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        AsrManager.getInstance().pauseCurrAsrListener(true);
        AsrManager.getInstance().resumeCurrAsrListener();
        SpeechRecognizer.speak("今日安排");
        TestServer.settle(300);
        Intent started = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(ArrangeActivity.class.getName(), started.getComponent().getClassName());
        // The extra is read as an ArrayList, and its first element must be the arrangement saved
        // in setup, identified by its text.
        ArrayList<?> read = (ArrayList<?>) started.getSerializableExtra("arrangeInfos");
        assertEquals("给妈妈打电话", ((ArrangeInfo) read.get(0)).text);
    }

    @Test
    public void floatHelpPopupSwitchesVoiceCommandsOff() {
        floatBall().performClick();
        View popup = null;
        // The loop keeps the last window that holds the switch, so a later popup wins over an
        // earlier one.
        for (View v : windows()) {
            if (v.findViewById(R.id.img_switch) != null) {
                popup = v;
            }
        }
        assertNotNull(popup);
        assertTrue(AsrManager.getInstance().isAsrEnabled());
        popup.findViewById(R.id.img_switch).performClick();
        assertFalse(AsrManager.getInstance().isAsrEnabled());

        // with commands off the screen no longer reacts to them
        plan.pause().resume();
        SpeechRecognizer.speak("今日安排");
        // 2500 ms is longer than the 2 s re-arm delay, so a listener that came back would have had
        // time to react.
        TestServer.settle(2500);
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }
}
