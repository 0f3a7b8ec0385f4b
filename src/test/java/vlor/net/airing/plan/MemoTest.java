/*
 * Checks the memo timeline opened from a tomorrow's day plan that holds one arrangement and one
 * memo: ordering, the memo filter, deletion and the reload of the plan on return. shown and
 * collect walk the view tree depth first, gathering the text of each visible text_content view.
 * Their order is therefore layout order. rowOf climbs from a text to the ancestor that holds the
 * delete control, so a row's buttons can be tapped.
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

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.view.plan.activity.MemoActivity;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.view.plan.contract.PlanContract;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MemoTest {
    /** The texts of the shown rows, top to bottom. */
    private static List<String> shown(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // isShown is false when the view or any of its ancestors is hidden. Rows removed by the
        // filter therefore drop out of the list.
        if (v.getId() == R.id.text_content && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static View rowOf(View root, String text) {
        // The climb stops at the first ancestor whose subtree contains group_right_delete, which
        // is the row holding that text.
        View t = PlanFixtures.find(root, text);
        while (t.findViewById(R.id.group_right_delete) == null) t = (View) t.getParent();
        return t;
    }

    @Test
    public void memoTimelineFiltersAndDeletes() throws Exception {
        TestLogin.login("13800001206");
        long day = DateUtils.getTodayStartMillis() / 1000 + 86400;
        // This one-off at 9:00 takes the default type ARRANGE; the memo below is set at 8:00.
        PlanFixtures.createOnServer("开会", day + 9 * 3600, "NO");
        PlanFixtures.createOnServer("买牛奶", day + 8 * 3600, "NO", "MEMO");
        ArrangeManager.getInstance().sync();
        // The wait counts only ArrangeInfo entries, because the day's plan list can hold other
        // kinds of entries.
        TestServer.waitFor(() -> ArrangeManager.getInstance().getPlanInfos(day).stream().filter(p -> p instanceof ArrangeInfo).count() == 2, 5000);
        PlanActivity plan = Robolectric.buildActivity(PlanActivity.class,
                PlanContract.createIntent(RuntimeEnvironment.getApplication(), day)).setup().get();
        TestServer.settle(300);

        Editor.tap(plan.findViewById(R.id.right_image));
        ShadowActivity.IntentForResult started = shadowOf(plan).getNextStartedActivityForResult();
        MemoActivity memo = Robolectric.buildActivity(MemoActivity.class, started.intent).setup().get();
        TestServer.settle(300);
        View root = memo.getWindow().getDecorView();
        // The 9:00 arrangement is listed above the 8:00 memo.
        assertEquals(List.of("开会", "买牛奶"), shown(root)); // latest first

        // filter "备忘": only the memo stays
        Editor.tap(memo.findViewById(R.id.filter));
        // The option's text contains a space, and clickInDialog needs the exact text.
        PlanFixtures.clickInDialog("备 忘");
        TestServer.settle(200);
        assertEquals(List.of("买牛奶"), shown(root));

        // delete it: the server marks it deleted, the timeline empties
        Editor.tap(rowOf(root, "买牛奶").findViewById(R.id.group_right_delete));
        // The deletion is asynchronous, so the test polls until no row is shown before reading the
        // server.
        TestServer.waitFor(() -> shown(root).isEmpty(), 5000);
        assertEquals("DELETED", PlanFixtures.onServer("买牛奶").status);

        // back: the plan is told to reload and lists only the arrangement
        memo.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(memo).getResultCode());
        // The memo screen's result is handed to the plan by hand, as the system would. The count
        // below is read after the plan's reload.
        shadowOf(plan).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(memo).getResultIntent());
        TestServer.settle(100);
        assertEquals(2, ((RecyclerView) plan.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
