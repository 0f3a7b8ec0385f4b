/*
 * Checks Home's message timeline for a logged-in user. A friend posts 25 numbered messages, the
 * newest with a place, and the test waits for that newest one to show. It taps the place to open
 * the map, pulls to refresh to pick up a later message, and scrolls to the end twice until the
 * oldest message is loaded.
 */
package vlor.net.airing.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.view.main.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The timeline of a logged-in user: first load, pull for new messages, load older ones, row taps. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TimelineTest {
    @Before
    public void newProcess() {
        Ui.newProcess();
    }

    @Test
    public void firstLoadPullLoadMoreAndLocationTap() {
        TestLogin.login("13800000030");
        String friend = TestLogin.login("13800000031").access_token;
        // Only message 25 carries a location, and as the newest it is the first to load and the
        // one tapped below.
        for (int i = 1; i <= 25; i++) {
            Ui.call(friend, "i/messages/create", "{\"text\":\"第" + i + "条\",\"to_users\":[{\"mobile\":\"13800000030\"}]"
                    + (i == 25 ? ",\"location\":{\"label\":\"西湖\",\"latitude\":30.25,\"longitude\":120.14}" : "") + "}");
        }
        TestLogin.login("13800000030");
        HomeActivity home = Ui.home();
        TestServer.waitFor(() -> Ui.text(home, "第25条") != null, 5000);
        RefreshRecyclerView2 list = home.findViewById(R.id.refresh_recycler);
        RecyclerView rv = list.getRecyclerView();
        // Item count after the first load, used as the base of the load-more threshold below.
        int first = rv.getAdapter().getItemCount();

        // the location row opens the map
        Ui.tap(Ui.text(home, "西湖"));
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals("西湖", ((vlor.net.airing.data.bean.LocationInfo) map.getSerializableExtra("EXTRA_LOCATION_INFO")).label);

        // pull: a message sent meanwhile shows up
        Ui.call(friend, "i/messages/create", "{\"text\":\"新来的\",\"to_users\":[{\"mobile\":\"13800000030\"}]}");
        // Calls the refresh handler directly instead of simulating a pull gesture.
        list.onRefresh();
        TestServer.waitFor(() -> Ui.text(home, "新来的") != null, 5000);

        // load more: scrolling to the oldest row asks for the five older ones
        assertNull(Ui.text(home, "第1条"));
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Refresh added one row, so the count first reaches first + 1. Exceeding first + 5 also
        // needs a batch of older rows: with first = 20, one new row plus five older gives 26,
        // which passes.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() > first + 5, 5000);
        // A second scroll to the new last row asks for the next batch, which must bring in message
        // 1.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        TestServer.waitFor(() -> Ui.text(home, "第1条") != null, 5000);
    }
}
