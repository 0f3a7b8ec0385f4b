/*
 * Two users swap 25 alternating messages through the message API. The first user then opens the
 * chat history with the other user from the other's profile, which is reached by tapping the
 * avatar on the newest timeline row. The test checks that only part of the history is bound when
 * the screen opens. It checks that repeatedly scrolling to the end of the list and back up pulls
 * older pages until all 25 are loaded. Finally, confirming delete-all must finish the screen, show
 * the success toast and leave the server's history with that user empty.
 */
package vlor.net.airing.account;

import android.support.v7.widget.RecyclerView;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.account.activity.UserActivity;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.msgs.activity.MsgHistoryActicity;
import vlor.net.airing.view.msgs.adapter.MessageAdapter;
import vlor.net.airing.widget.custom.Appbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The chat history with one user, opened from their profile; older pages load from the server; delete all. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ChatHistoryTest {

    @Test
    public void historyLoadsOlderPagesAndDeletes() throws IOException {
        VerifyInfo me = TestLogin.login("13844440001");
        VerifyInfo other = TestLogin.login("13844440002");
        for (int i = 1; i <= 25; i++) {
            People.send(i % 2 == 0 ? me : other, (i % 2 == 0 ? other : me).user, "第" + i + "条");
        }
        // People.send leaves the last sender logged in, so logging in as me again makes Home and
        // the history screen belong to me.
        TestLogin.login(me.user.mobile);
        HomeActivity home = People.home();
        AccUi.tap(People.avatarOf(home, "第25条"));
        UserActivity user = AccUi.next(home, UserActivity.class);
        AccUi.tap(((Appbar) user.findViewById(R.id.appbar)).getRightTextView());
        MsgHistoryActicity history = AccUi.next(user, MsgHistoryActicity.class);
        RecyclerView rv = ((RefreshRecyclerView2) history.findViewById(R.id.recycler_view)).getRecyclerView();
        assertNotNull("rows are bound", AccUi.text(rv, "第25条"));
        assertTrue("my own row has room for its text", AccUi.text(rv, "第24条").getWidth() > 0);
        int first = ((MessageAdapter) rv.getAdapter()).getDataCount();

        // scrolling up to the oldest row asks for older pages, until there are none
        for (int i = 0; i < 4; i++) {
            // Each round jumps to the last adapter position, scrolls up 2000 px and lets the
            // server reply. The loop always runs four rounds, so the count asserted below is what
            // shows that paging reached all 25 rows.
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            rv.scrollBy(0, -2000);
            TestServer.settle(600);
        }
        MessageAdapter adapter = (MessageAdapter) rv.getAdapter();
        // first < 25 shows the opening load was a partial page, so reaching 25 can only come from
        // the loads triggered by scrolling.
        assertTrue(first < 25);
        assertEquals(25, adapter.getDataCount());

        // delete all, confirmed
        AccUi.tap(((Appbar) history.findViewById(R.id.appbar)).getRightImageView());
        AccUi.dialogButton("确定");
        TestServer.waitFor(history::isFinishing, 5000);
        assertTrue(ShadowToast.showedToast("删除消息成功"));
        // Asks the server directly with the largest possible cursor and a page size of 20; the
        // session is still mine, so this lists my history with the other user.
        List<MessageInfo> left = ServiceFactory.create(MessageApi.class)
                .getHistoryMessages(other.user._id, Long.MAX_VALUE, 20).execute().body().data;
        assertEquals(0, left.size());
    }
}
