/*
 * Drives the quick voice alarm end to end in a running HomeActivity. The menu row opens the
 * drawer, speech is fed through SpeechRecognizer.speak, and the test checks what the fast fragment
 * shows, which LOCAL messages MessageManager holds and what the AlarmManager shadow has scheduled.
 * FastHome provides activity start, taps and frame stepping. scheduled and text are static helpers
 * that other tests in the package can also use.
 */
package vlor.net.airing.fast;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.view.main.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's menu row opens the drawer's quick voice alarm; speech -> semantic analysis -> local timer + fast alarm. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FastAlarmTest {
    @Test
    public void spokenTimerFromDrawerIsSavedAndScheduled() {
        HomeActivity home = FastHome.open();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        FastHome.tap(FastHome.menu(home, R.id.group_menu3));
        FastHome.frames(home, 600); // the drawer slides open
        assertTrue("drawer open", drawer.isDrawerOpen(Gravity.LEFT));
        // The fast fragment lives inside the drawer and is found by its fragment tag.
        View fast = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_FAST").getView();
        TestServer.waitFor(() -> fast.findViewById(R.id.voice_view).isShown(), 3000);

        // Taken in seconds, to match reminded_at, and before speaking, so the expected window
        // cannot start later than the app's own clock.
        long before = System.currentTimeMillis() / 1000;
        SpeechRecognizer.speak("10分钟后提醒我喝水");
        TestServer.waitFor(() -> fast.findViewById(R.id.img_submit).isShown(), 5000);
        assertEquals(home.getString(R.string.msg_fast_type_timer), text(fast, R.id.text_type));
        // Ten minutes shows as a countdown of hours, minutes and seconds.
        assertEquals("00:10:00", text(fast, R.id.text_title));
        EditText event = fast.findViewById(R.id.edit_event);
        assertTrue(event.getText().toString(), event.getText().toString().contains("喝水"));

        FastHome.tap(fast.findViewById(R.id.img_submit));
        // a second tap while the drawer is still sliding shut saves nothing more
        assertTrue(fast.findViewById(R.id.img_submit).isShown());
        FastHome.tap(fast.findViewById(R.id.img_submit));
        FastHome.frames(home, 600); // the drawer slides shut

        // The TIMER messages are counted so the double tap can be shown to have saved only one.
        MessageInfo timer = null;
        int timers = 0;
        for (MessageInfo m : MessageManager.getInstance().getMessages()) {
            if ("LOCAL".equals(m.type) && "TIMER".equals(m.subtype)) {
                timer = m;
                timers++;
            }
        }
        assertNotNull("local timer message", timer);
        assertEquals(1, timers);
        assertEquals(event.getText().toString(), timer.title);
        // 10 minutes is 600 seconds; the 5 seconds of slack covers the time between reading the
        // clock and saving.
        assertTrue(timer.reminded_at >= before + 600 && timer.reminded_at <= before + 605);

        Intent fired = scheduled("vlor.net.airing.ACTION_FAST_ALARM");
        assertNotNull("fast alarm scheduled", fired);
        // The alarm's extra is in milliseconds, while reminded_at is in seconds.
        assertEquals(timer.reminded_at * 1000, fired.getLongExtra("reportTime", 0));
        assertFalse("drawer closed", drawer.isDrawerVisible(Gravity.LEFT));
    }

    @Test
    public void requestsOutOfRangeOrWithoutTimeSaveNothing() {
        HomeActivity home = FastHome.open();
        FastHome.tap(FastHome.menu(home, R.id.group_menu3));
        FastHome.frames(home, 600);
        View fast = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_FAST").getView();
        TestServer.waitFor(() -> fast.findViewById(R.id.voice_view).isShown(), 3000);

        // Thirty hours is outside the range the quick alarm accepts, so the subtitle shows the
        // too-large error and no submit button appears.
        SpeechRecognizer.speak("30个小时后提醒我");
        TestServer.waitFor(() -> fast.findViewById(R.id.text_subtitle).isShown(), 5000);
        assertEquals(home.getString(R.string.msg_fast_error_big), text(fast, R.id.text_subtitle));
        assertFalse(fast.findViewById(R.id.img_submit).isShown());

        FastHome.tap(fast.findViewById(R.id.img_voice)); // say it again
        assertTrue(fast.findViewById(R.id.voice_view).isShown());
        // Speech without any time in it leaves the title on the general error.
        SpeechRecognizer.speak("你好呀");
        TestServer.waitFor(() -> home.getString(R.string.msg_fast_error).equals(text(fast, R.id.text_title)), 5000);
        assertFalse(fast.findViewById(R.id.img_submit).isShown());

        for (MessageInfo m : MessageManager.getInstance().getMessages()) {
            // Neither TIMER nor CLOCK local messages were saved by the rejected requests.
            assertFalse("LOCAL".equals(m.type) && ("TIMER".equals(m.subtype) || "CLOCK".equals(m.subtype)));
        }
        assertEquals(null, scheduled("vlor.net.airing.ACTION_FAST_ALARM"));
    }

    /**
     * Returns the saved intent of the first scheduled alarm whose action matches, or null if there
     * is none.
     */
    static Intent scheduled(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Reads the text of the TextView with the given id under root.
     */
    static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
