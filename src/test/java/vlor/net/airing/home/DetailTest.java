/*
 * Sets up, through the server API, a message from one account to another. It then adds a
 * NOTIFICATION of subtype RECEIVED from the second account, whose reference_id is that message's
 * _id. After logging back in as the sender, tapping the notice row on home must start
 * MsgBackActivity showing the referenced text. Deleting the message there by long press finishes
 * the detail with RESULT_OK and removes it from the server's list. A second tap on the notice then
 * shows only the "该消息已删除" toast.
 */
package vlor.net.airing.home;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.MsgBackActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A notice row in the timeline opens the message it is about. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DetailTest {
    @Before
    public void newProcess() {
        Ui.newProcess();
    }

    @Test
    public void noticeRowOpensTheReferencedMessage() {
        String me = TestLogin.login("13800000060").access_token;
        String friend = TestLogin.login("13800000061").access_token;
        // The created message's "message"._id becomes the notice's reference_id below.
        JsonNode mine = Ui.call(me, "i/messages/create", "{\"text\":\"周末一起爬山\",\"to_users\":[{\"mobile\":\"13800000061\"}]}");
        // the notice the service sends about it
        Ui.call(friend, "i/messages/create", "{\"type\":\"NOTIFICATION\",\"subtype\":\"RECEIVED\",\"text\":\"13800000061 收到了你的消息\",\"reference_id\":\""
                + mine.get("message").get("_id").asText() + "\",\"to_users\":[{\"mobile\":\"13800000060\"}]}");
        // The friend's login switched the session, so the sender logs in again before home opens.
        TestLogin.login("13800000060");
        HomeActivity home = Ui.home();
        TestServer.waitFor(() -> Ui.text(home, "收到了你的消息") != null, 5000);
        Ui.tap(Ui.text(home, "收到了你的消息"));
        // Waits because the row's tap may start the detail only after asynchronous loading.
        TestServer.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 5000);
        Intent back = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgBackActivity.class.getName(), back.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(MsgBackActivity.class, back).setup().get();
        TestServer.settle(300);
        assertNotNull(Ui.text(detail, "周末一起爬山"));

        // deleting it there closes the detail with OK, and the server no longer lists it
        Ui.text(detail, "周末一起爬山").performLongClick();
        TestServer.settle(100);
        Ui.anywhere(detail, "删除").performClick();
        TestServer.waitFor(detail::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // JsonNode.path returns a missing node instead of null, so entries without text read as ""
        // rather than throwing.
        for (JsonNode m : Ui.call(me, "o/v2/messages?size=20", null)) {
            assertNotEquals("周末一起爬山", m.path("text").asText());
        }
        // its notice now says so
        Ui.tap(Ui.text(home, "收到了你的消息"));
        TestServer.waitFor(() -> "该消息已删除".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }
}
