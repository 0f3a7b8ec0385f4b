package vlor.net.airing.plan;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.view.main.activity.ArrangeActivity;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.view.plan.activity.PublishActivity;
import vlor.net.airing.view.plan.activity.ReviseActivity;
import vlor.net.airing.view.plan.contract.PlanContract;
import vlor.net.airing.widget.calendar.util.DateUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PlanDayTest {
    private PlanActivity plan;

    private RecyclerView list() {
        return plan.findViewById(R.id.recyclerView);
    }

    /** The row (arrangement) whose text is shown. */
    private View row(String text) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.text_content);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private String title() {
        return ((TextView) plan.findViewById(R.id.calendar_title_date)).getText().toString();
    }

    @Test
    public void dayPlanRowsActionsAndVoiceDays() throws Exception {
        TestLogin.login("13800001201");
        long day = DateUtils.getTodayStartMillis() / 1000 + 86400;
        PlanFixtures.createOnServer("看牙医", day + 20 * 3600 + 1800, "NO");
        PlanFixtures.createOnServer("晨跑", day - 86400 + 7 * 3600, "DAILY");

        // Home syncs the arrangements; its plan icon opens today, where the daily run is listed
        plan = PlanFixtures.openPlanFromHome();
        assertEquals(DateUtil.formatTime0(day - 86400, plan), title());
        TestServer.waitFor(() -> list().getAdapter().getItemCount() == 2, 5000);

        // voice: "明天" moves the calendar to tomorrow with both arrangements
        SpeechRecognizer.speak("明天");
        TestServer.waitFor(() -> DateUtil.formatTime0(day, plan).equals(title()), 5000);
        assertEquals(3, list().getAdapter().getItemCount());
        // the evening one's calendar dot is on its own day (days are keyed in China time)
        assertTrue(ArrangeManager.getInstance().getArrangeFlags(day).get((int) ((day - 57600) / 86400), false));

        // alarm mode of a single arrangement: RING -> SILENT, stored on the server
        Editor.tap(row("看牙医").findViewById(R.id.group_right_alarm));
        TestServer.waitFor(() -> "SILENT".equals(serverMode("看牙医")), 5000);

        // delete "only this one" of the daily run: the day is excepted on the server and leaves the list
        Editor.tap(row("晨跑").findViewById(R.id.group_right_delete));
        PlanFixtures.clickInDialog("仅删除此事件");
        TestServer.waitFor(() -> list().getAdapter().getItemCount() == 2, 5000);
        assertTrue(PlanFixtures.onServer("晨跑").recurrence.exceptDates.contains(day));

        // delete the single one: the server marks it deleted, the day shows its placeholder row
        Editor.tap(row("看牙医").findViewById(R.id.group_right_delete));
        TestServer.waitFor(() -> list().getAdapter().getItemCount() == 1, 5000);
        assertEquals("DELETED", PlanFixtures.onServer("看牙医").status);

        // voice: "昨天" goes back to today (listening is re-armed 2 s after a result)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SpeechRecognizer.speak("昨天");
        TestServer.waitFor(() -> DateUtil.formatTime0(day - 86400, plan).equals(title()), 5000);

        // an incremental sync (as a push with an arrangement starts it) brings a calendar entry onto the open day
        PlanFixtures.createOnServer("日历会议", day - 86400 + 12 * 3600, "NO", "ARRANGE", "CAL");
        ArrangeManager.getInstance().sync();
        TestServer.waitFor(() -> list().getAdapter().getItemCount() == 3, 5000);
        Editor.idle(Duration.ofMillis(20));
        assertEquals("此安排来自于系统日历", ((TextView) row("日历会议").findViewById(R.id.text_source)).getText().toString());

        // voice: "今日安排" reads the day's arrangements aloud on the arrangement screen
        Editor.idle(Duration.ofSeconds(2));
        SpeechRecognizer.speak("今日安排");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        TestServer.waitFor(() -> app.peekNextStartedActivity() != null, 5000);
        Intent read = app.getNextStartedActivity();
        assertEquals(ArrangeActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(2, ((List<?>) read.getSerializableExtra("arrangeInfos")).size());

        // add opens the create screen for the selected day
        Editor.tap(plan.findViewById(R.id.add));
        Intent add = shadowOf(plan).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), add.getComponent().getClassName());
    }

    private String serverMode(String text) {
        try {
            return PlanFixtures.onServer(text).reminded_mode;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
