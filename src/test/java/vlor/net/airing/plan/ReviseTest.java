/*
 * Exercises the revise screen opened from a day plan's rows. It turns a one-off into a weekly
 * arrangement, splits a daily run from the chosen day into a workday run, asks before leaving when
 * only an image was removed, and retitles a memo without touching its time. Each test logs in with
 * its own number, creates data on the server, syncs ArrangeManager and waits for it before
 * building PlanActivity, so the rows are there on first layout. row finds a laid-out list child by
 * its text. saveAndReturn saves, waits for the screen to finish and hands its result to the plan,
 * as Robolectric does not deliver results between activities built by hand.
 */
package vlor.net.airing.plan;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.main.activity.PreviewDeleteActivity;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.view.plan.activity.ReviseActivity;
import vlor.net.airing.view.plan.contract.PlanContract;
import vlor.net.airing.widget.custom.NineGridView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReviseTest {
    /**
     * Each test sets this before calling row or saveAndReturn.
     */
    private PlanActivity plan;

    private View row(String text) {
        RecyclerView list = plan.findViewById(R.id.recyclerView);
        // Only attached children are scanned, so the row must be laid out. An AssertionError is
        // thrown if no child shows the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.text_content);
            if (t != null && text.equals(t.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    /** Saves the revise screen and hands its result back to the plan, as the system does. */
    private void saveAndReturn(ReviseActivity revise, ShadowActivity.IntentForResult started) {
        Editor.save(revise);
        TestServer.waitFor(revise::isFinishing, 5000);
        shadowOf(plan).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(revise).getResultIntent());
        // The 100 ms settle lets the plan reload after the result before rows are looked up again.
        TestServer.settle(100);
    }

    @Test
    public void reviseSingleToWeeklyAndDailySeriesFromTheDay() throws Exception {
        TestLogin.login("13800001204");
        long day = DateUtils.getTodayStartMillis() / 1000 + 86400;
        // The server-assigned id is kept, so the revise can be shown to update this same
        // arrangement.
        String dentist = PlanFixtures.createOnServer("看牙医", day + 10 * 3600, "NO")._id;
        // The daily run starts at 7:00 on the day before, so day falls inside it. Together with
        // the one-off, the day has two arrangements.
        PlanFixtures.createOnServer("晨跑", day - 86400 + 7 * 3600, "DAILY");
        ArrangeManager.getInstance().sync();
        TestServer.waitFor(() -> ArrangeManager.getInstance().getArrangesOnDay(day).size() == 2, 5000);
        plan = Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(RuntimeEnvironment.getApplication(), day)).setup().get();
        TestServer.settle(300);

        // single -> recurring: the same arrangement becomes weekly with the new title
        Editor.tap(row("看牙医").findViewById(R.id.group_right_edit));
        ShadowActivity.IntentForResult edit = shadowOf(plan).getNextStartedActivityForResult();
        ReviseActivity revise = Robolectric.buildActivity(ReviseActivity.class, edit.intent).setup().get();
        assertEquals("看牙医", ((TextView) revise.findViewById(R.id.et_revise_title)).getText().toString());
        Editor.type(revise, "复诊");
        Editor.tap(revise.findViewById(R.id.tv_repeat_week));
        saveAndReturn(revise, edit);
        ArrangeInfo weekly = PlanFixtures.onServer("复诊");
        // The id is unchanged: the one-off was revised in place, not created anew.
        assertEquals(dentist, weekly._id);
        assertEquals("WEEKLY", weekly.recurrence_mode);
        // The retitled row must be listed after the reload; row throws if it is missing.
        row("复诊");

        // recurring -> recurring "for future events": the old run ends at this day, a workday run starts here
        Editor.tap(row("晨跑").findViewById(R.id.group_right_edit));
        // The choice between this event and future events is made in a dialog before the revise
        // screen opens.
        PlanFixtures.clickInDialog("针对将来事件存储");
        edit = shadowOf(plan).getNextStartedActivityForResult();
        revise = Robolectric.buildActivity(ReviseActivity.class, edit.intent).setup().get();
        Editor.type(revise, "夜跑");
        Editor.tap(revise.findViewById(R.id.tv_repeat_work));
        // a time off this day is refused with an alert that its button closes
        int turned = Editor.pickTime(revise, -1);
        Editor.save(revise);
        // Pressing the alert's button closes it, and the revise screen stays open for another try.
        PlanFixtures.clickInDialog(revise.getString(R.string.alert_revise_confirm));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(revise.isFinishing());
        // Turning by -turned puts the wheel back on this screen's day. For example, +2 is undone
        // by -2.
        Editor.pickTime(revise, -turned);
        saveAndReturn(revise, edit);
        // The old run now ends at the split day, and the new workday run starts on it.
        assertEquals(day, PlanFixtures.onServer("晨跑").recurrence.end_at);
        ArrangeInfo workdays = PlanFixtures.onServer("夜跑");
        assertEquals("WORKDAY", workdays.recurrence_mode);
        assertEquals(day, workdays.recurrence.start_at);
    }

    @Test
    public void removingAnImageAloneAsksBeforeLeaving() throws Exception {
        TestLogin.login("13800001207");
        long day = DateUtils.getTodayStartMillis() / 1000 + 86400;
        // The arguments follow the order used by PlanFixtures: no id, the text, source NEW,
        // recurrence NO, type ARRANGE. Two 64-pixel images are attached below.
        ArrangeInfo a = new ArrangeInfo(null, "看展", "NEW", "NO", "ARRANGE");
        a.reminded_at = day + 14 * 3600;
        a.images = new ArrayList<>();
        for (String id : new String[]{"festival-thumb", "festival-big"}) {
            ImageInfo img = new ImageInfo();
            img.image_id = id;
            img.width = img.high = 64;
            a.images.add(img);
        }
        ServiceFactory.create(ArrangeApi.class).createArrangement(a).execute();
        ArrangeManager.getInstance().sync();
        // The wait ensures the local cache holds the arrangement before the plan is built.
        TestServer.waitFor(() -> ArrangeManager.getInstance().getArrangesOnDay(day).size() == 1, 5000);
        plan = Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(RuntimeEnvironment.getApplication(), day)).setup().get();
        TestServer.settle(300);
        Editor.tap(row("看展").findViewById(R.id.group_right_edit));
        ReviseActivity revise = Robolectric.buildActivity(ReviseActivity.class,
                shadowOf(plan).getNextStartedActivityForResult().intent).setup().get();

        // the first image opens the preview; deleting it there and going back leaves one image
        Editor.tap(((ViewGroup) revise.findViewById(R.id.ng_revise_img)).getChildAt(0));
        ShadowActivity.IntentForResult preview = shadowOf(revise).getNextStartedActivityForResult();
        PreviewDeleteActivity del = Robolectric.buildActivity(PreviewDeleteActivity.class, preview.intent).setup().get();
        Editor.tap(del.findViewById(R.id.iv_preview_delete));
        del.onBackPressed();
        // The preview's own result code and intent are passed to the revise screen, which then
        // holds one image.
        shadowOf(revise).receiveResult(preview.intent, shadowOf(del).getResultCode(), shadowOf(del).getResultIntent());
        assertEquals(1, ((NineGridView) revise.findViewById(R.id.ng_revise_img)).getImgInfos().size());

        // back with only that change asks before leaving
        revise.onBackPressed();
        // Cancelling the leave prompt keeps the revise screen open with its change.
        PlanFixtures.clickInDialog(revise.getString(R.string.alert_btn_cancle));
        assertFalse(revise.isFinishing());
    }

    @Test
    public void aMemoRetitledWithoutATimeStaysAMemoWithoutAnAlarm() throws Exception {
        TestLogin.login("13800001232");
        long day = DateUtils.getTodayStartMillis() / 1000 + 86400;
        ArrangeInfo memo = PlanFixtures.createOnServer("买牛奶", day + 8 * 3600, "NO", "MEMO");
        ArrangeManager.getInstance().sync();
        // The wait goes by the memo's id, so it ends only once this memo is in the local cache.
        TestServer.waitFor(() -> ArrangeManager.getInstance().getArrangeByEventId(memo._id) != null, 5000);
        plan = Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(RuntimeEnvironment.getApplication(), day)).setup().get();
        TestServer.settle(300);
        Editor.tap(row("买牛奶").findViewById(R.id.group_right_edit));
        ShadowActivity.IntentForResult edit = shadowOf(plan).getNextStartedActivityForResult();
        ReviseActivity revise = Robolectric.buildActivity(ReviseActivity.class, edit.intent).setup().get();
        // Only the title changes: no time, repeat or notice is picked.
        Editor.type(revise, "买酸奶");
        saveAndReturn(revise, edit);

        ArrangeInfo stored = PlanFixtures.onServer("买酸奶");
        assertEquals(memo._id, stored._id);
        assertEquals("MEMO", stored.type_mode);
        // The memo keeps its id, its MEMO type and its original reminder time.
        assertEquals(memo.reminded_at, stored.reminded_at);
        assertEquals(-1, ArrangeManager.getInstance().getArrangeByEventId(memo._id).alarm_time);
    }
}
