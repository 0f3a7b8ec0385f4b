/*
 * Exercises the long-press option panel of a message a friend sent, running Home under Robolectric
 * against the test server. Each test logs in the sender and the receivers with TestLogin and posts
 * a message with Ui.call under the sender's token. It then logs back in as the receiver, builds
 * Home and waits for the message row to show. `option` opens the panel and finds one option by its
 * label, moving to the second page when needed. Each check clicks an option and asserts what
 * follows: a started activity, a toast, the keyboard's mode, or the row leaving the list.
 */
package vlor.net.airing.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.widget.keyboard.MsgListKeyBoard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The options of a friend's message (long press), each with what it does. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OptionsTest {
    /**
     * Used both as the posted message body and as the label that finds its row. Ui.text matches on
     * containment, so no other visible text may contain it.
     */
    private static final String TEXT = "周五下午3点开会";
    /**
     * Set by each test before its first `option` call, because `option` searches this activity.
     */
    private HomeActivity home;

    @Before
    public void newProcess() {
        // Clears the Dexter and AsrManager singletons and binds Dexter to this run's application,
        // so no state from an earlier test carries over.
        Ui.newProcess();
    }

    /**
     * Long-presses the row again on every call, so each lookup starts from a freshly opened panel.
     * If the label is on neither the first nor the second page, it returns null and the caller's
     * click throws.
     */
    private TextView option(String name) {
        Ui.text(home, TEXT).performLongClick();
        TestServer.settle(100);
        TextView o = Ui.anywhere(home, name);
        if (o == null) {
            // Reaches the page arrow through the root of "转发", which must be on the first page.
            // Only one page step is taken, so options past the second page are never found.
            Ui.anywhere(home, "转发").getRootView().findViewById(R.id.img_right).performClick();
            TestServer.settle(50);
            o = Ui.anywhere(home, name);
        }
        return o;
    }

    @Test
    public void everyOptionOfAFriendsMessage() {
        TestLogin.login("13800000040");
        TestLogin.login("13800000042");
        String friend = TestLogin.login("13800000041").access_token;
        Ui.call(friend, "i/messages/create", "{\"text\":\"" + TEXT + "\",\"to_users\":[{\"mobile\":\"13800000040\"},{\"mobile\":\"13800000042\"}]}");
        // The last login was the sender's, whose token was needed above; logging in again as the
        // receiver makes Home show that receiver's timeline.
        TestLogin.login("13800000040");
        home = Ui.home();
        TestServer.waitFor(() -> Ui.text(home, TEXT) != null, 5000);

        option("转发").performClick();
        Intent edit = shadowOf(home).getNextStartedActivity();
        // Forwarding hands the whole message to the started screen; the serialized extra still
        // carries the original text.
        assertEquals(TEXT, ((MessageInfo) edit.getSerializableExtra("EXTRA_MESSAGE_INFO")).text);
        option("加到群").performClick();
        assertNotNull(shadowOf(home).getNextStartedActivity());
        option("加入安排").performClick();
        // This screen starts after an asynchronous step, so the test polls with peek, which leaves
        // the intent queued, and only then consumes it with get.
        TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        assertEquals("vlor.net.airing.view.plan.activity.ArrAddActivity",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // second page: three options, and no page after it
        TextView report = option("举报");
        // On the last page the right arrow is not clickable, which shows there is no third page.
        assertFalse(report.getRootView().findViewById(R.id.img_right).isClickable());
        report.performClick();
        TestServer.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        option("分享").performClick();
        TestServer.waitFor(() -> Ui.anywhere(home, "朋友圈") != null, 5000);
        // Closes the share sheet so its window no longer holds text that the next Ui.anywhere
        // lookup could match.
        Ui.anywhere(home, "取 消").performClick();
        TestServer.settle(50);
        option("回复").performClick();
        // Reply puts the shared keyboard into fast-reply mode instead of opening another screen.
        assertTrue(((MsgListKeyBoard) home.findViewById(R.id.home_keyboard)).isFastReply());

        option("删除").performClick();
        TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // Gives the list time to drop the row after the success toast, before its absence is
        // asserted.
        TestServer.settle(300);
        assertNull(Ui.text(home, TEXT));
        // and stays gone after the next pull
        ((net.elvinia.app.library.widget.refresh.RefreshRecyclerView2) home.findViewById(R.id.refresh_recycler)).onRefresh();
        TestServer.settle(500);
        assertNull(Ui.text(home, TEXT));
    }

    @Test
    public void eightOptionsMakeTwoFullPagesAndNoThird() {
        TestLogin.login("13800000043");
        TestLogin.login("13800000045");
        String friend = TestLogin.login("13800000044").access_token;
        Ui.call(friend, "i/messages/create", "{\"voice\":{\"voice_id\":\"v-43\",\"duration\":3},"
                + "\"to_users\":[{\"mobile\":\"13800000043\"},{\"mobile\":\"13800000045\"}]}");
        TestLogin.login("13800000043");
        home = Ui.home();
        // Ui.find matches only shown views, so the wait ends once the voice row is actually on
        // screen.
        TestServer.waitFor(() -> Ui.find(home.getWindow().getDecorView(), R.id.group_voice) != null, 5000);
        Ui.find(home.getWindow().getDecorView(), R.id.group_voice).performLongClick();
        TestServer.settle(100);
        View right = Ui.anywhere(home, "转文字").getRootView().findViewById(R.id.img_right);
        assertTrue(right.isClickable());
        right.performClick();
        TestServer.settle(50);
        assertNotNull(Ui.anywhere(home, "举报"));
        assertFalse(right.isClickable());
    }

    @Test
    public void voiceToTextShowsWhatTheVoiceSaid() {
        TestLogin.login("13800000046");
        String friend = TestLogin.login("13800000047").access_token;
        Ui.call(friend, "i/messages/create", "{\"text\":\"明早八点出发\",\"voice\":{\"voice_id\":\"v-47\",\"duration\":2},"
                + "\"to_users\":[{\"mobile\":\"13800000046\"}]}");
        TestLogin.login("13800000046");
        home = Ui.home();
        TestServer.waitFor(() -> Ui.find(home.getWindow().getDecorView(), R.id.group_voice) != null, 5000);
        Ui.find(home.getWindow().getDecorView(), R.id.group_voice).performLongClick();
        TestServer.settle(100);
        Ui.anywhere(home, "转文字").performClick();
        TestServer.waitFor(() -> Ui.anywhere(home, "明早八点出发") != null
                && Ui.anywhere(home, "明早八点出发").getId() == R.id.text_content, 5000);
    }
}
