/*
 * Drives a message with a reminder time and one picture through the add editor and checks where
 * the saved arrangement ends up. ArrAddContract builds the editor's intent from the message, so
 * the editor is expected to open already filled in. After the save, TestServer.waitFor blocks
 * until the activity finishes, and only then are the server copy (through PlanFixtures) and
 * ArrangeManager's local day list read.
 */
package vlor.net.airing.plan;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.elvinia.app.library.util.DateUtils;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.view.plan.activity.ArrAddActivity;
import vlor.net.airing.view.plan.contract.ArrAddContract;
import vlor.net.airing.widget.custom.NineGridView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ArrAddTest {
    @Test
    public void messageWithTimeAndImageBecomesAnArrangement() throws Exception {
        TestLogin.login("13800001205");
        // The day is in seconds, so the milliseconds are divided by 1000, and three days of 86400
        // s are added. For example, a day start of 1,700,000,000,000 ms gives 1,700,000,000 +
        // 259,200 = 1,700,259,200.
        long day = DateUtils.getTodayStartMillis() / 1000 + 3 * 86400;
        MessageInfo msg = new MessageInfo();
        msg._id = "m-plan-1";
        msg.text = "交报告";
        // 15 * 3600 = 54,000 s past the day start sets the reminder to 15:00 of that day. The
        // server copy is compared against this same sum.
        msg.reminded_at = day + 15 * 3600;
        msg.image = new ImageInfo();
        msg.image.image_id = "festival-thumb";
        msg.image.width = msg.image.high = 64;

        // the message option "加入安排" opens the editor with the message
        ArrAddActivity add = Robolectric.buildActivity(ArrAddActivity.class,
                ArrAddContract.buildArrAddIntent(RuntimeEnvironment.getApplication(), msg)).setup().get();
        assertEquals("交报告", ((TextView) add.findViewById(R.id.et_revise_title)).getText().toString());
        assertEquals(1, ((NineGridView) add.findViewById(R.id.ng_revise_img)).getImgInfos().size());
        // The grid has one more child than it has images: the picture cell, followed by the cell
        // for adding a picture.
        assertEquals("the picture, then the add cell", 2, ((android.view.ViewGroup) add.findViewById(R.id.ng_revise_img)).getChildCount());

        // the voice row with no voice plays nothing (and does not crash)
        Editor.tap(add.findViewById(R.id.rLayout_revise_voice));
        Editor.save(add);
        // The result code and the server are read only after the save has finished the activity,
        // or the 5000 ms wait runs out.
        TestServer.waitFor(add::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        ArrangeInfo stored = PlanFixtures.onServer("交报告");
        assertEquals("ARRANGE", stored.type_mode);
        assertEquals(day + 15 * 3600, stored.reminded_at);
        assertEquals("festival-thumb", stored.images.get(0).image_id);
        // ArrangeManager is keyed by the same day start in seconds, so the saved arrangement must
        // already be in the local cache for that day.
        assertEquals(1, ArrangeManager.getInstance().getArrangesOnDay(day).size());
    }
}
