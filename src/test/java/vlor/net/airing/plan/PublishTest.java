/*
 * Creates arrangements on the publish screen opened from a day plan's add button, then checks the
 * server copy. The first test types a title, records a clip too short to keep and then one long
 * enough, picks the time, notice and daily repeat, and saves. It then hands the result back to the
 * plan and checks that the day reloads. The second test saves a title that begins with a space and
 * no time. The editor steps all go through Editor, and every server read waits until the publish
 * screen has finished.
 */
package vlor.net.airing.plan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.view.plan.activity.PublishActivity;
import vlor.net.airing.view.plan.contract.PlanContract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PublishTest {
    @Test
    public void createFromThePlanSavesToServerAndShowsOnTheDay() throws Exception {
        // The microphone permission is granted before the screen exists, so recording can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestLogin.login("13800001203");
        // The plan opens two days after today, so the shown time falls on that day.
        long day = DateUtils.getTodayStartMillis() / 1000 + 2 * 86400;
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(RuntimeEnvironment.getApplication(), day)).setup().get();
        TestServer.settle(300);
        Editor.tap(plan.findViewById(R.id.add));
        Intent add = shadowOf(plan).getNextStartedActivityForResult().intent;
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, add).setup().get();

        Editor.type(publish, "交电费");
        // a recording under one second is thrown away
        Editor.record(publish, Duration.ofMillis(300));
        assertEquals(publish.getString(R.string.toast_message_recording_less), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) publish.findViewById(R.id.tv_revise_voice_time)).getText().toString());
        // 1100 ms is kept, which is why the stored duration must be at least 1.
        Editor.record(publish, Duration.ofMillis(1100));
        Editor.pickShownTime(publish);
        // The minute wheel is set to 10, and the stored ahead_time is 10 * 60 = 600 s.
        Editor.pickNotice(publish, 10);
        // This tap picks the daily repeat, which the server copy shows as DAILY.
        Editor.tap(publish.findViewById(R.id.tv_repeat_day));
        Editor.save(publish);
        TestServer.waitFor(publish::isFinishing, 5000);

        ArrangeInfo stored = PlanFixtures.onServer("交电费");
        assertEquals("ARRANGE", stored.type_mode);
        assertEquals("DAILY", stored.recurrence_mode);
        assertEquals(600, stored.ahead_time);   // 10 minutes ahead, a duration in seconds
        // The shown time is confirmed unchanged, so the repeat starts at this screen's day start.
        assertEquals(day, stored.recurrence.start_at);
        assertTrue(stored.voice.duration >= 1);
        assertNotNull(stored.voice.voice_id);

        // back on the plan, the result reloads the day with the new arrangement
        shadowOf(plan).receiveResult(add, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        RecyclerView list = plan.findViewById(R.id.recyclerView);
        // The day's list reloads from the result alone, before any settle.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aTitleStartedWithASpaceCanBeSaved() throws Exception {
        TestLogin.login("13800001231");
        long day = DateUtils.getTodayStartMillis() / 1000 + 86400;
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(RuntimeEnvironment.getApplication(), day)).setup().get();
        TestServer.settle(300);
        Editor.tap(plan.findViewById(R.id.add));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                shadowOf(plan).getNextStartedActivityForResult().intent).setup().get();

        // setText replaces the whole text each time, so the final title is " 交电费" with its leading
        // space. onServer must be given exactly that text.
        Editor.type(publish, " ");
        Editor.type(publish, " 交电费");
        Editor.save(publish);
        TestServer.waitFor(publish::isFinishing, 5000);
        ArrangeInfo stored = PlanFixtures.onServer(" 交电费");
        assertNotNull(stored);
        // No time was picked on this screen, and the stored type is MEMO.
        assertEquals("MEMO", stored.type_mode);
    }
}
