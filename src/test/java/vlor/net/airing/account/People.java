package vlor.net.airing.account;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.navigation.HomeIntents;

import static org.robolectric.Shadows.shadowOf;

/** Users on the replacement server who write to each other through the app's own APIs, and Home's timeline. */
final class People {
    private People() {
    }

    /** {@code from} (logged in as it) sends text to {@code to}. */
    static MessageInfo send(VerifyInfo from, UserInfo to, String text) {
        TestLogin.login(from.user.mobile);
        MessageInfo m = new MessageInfo();
        m.type = "MESSAGE";
        m.text = text;
        m.to_users = new ArrayList<>();
        m.to_users.add(to);
        try {
            return ServiceFactory.create(MessageApi.class).createMessage(m).execute().body().data.message;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The white list that the server keeps for the user (as a new login hands it over). */
    static List<Long> whitelist(VerifyInfo user) {
        return TestLogin.login(user.user.mobile).settings.white_list;
    }

    static HomeActivity home() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeIntents.buildHomeIntent(app)).setup().get();
        TestServer.settle(1500);
        return home;
    }

    /** The avatar on the timeline row that shows the text. */
    static View avatarOf(HomeActivity home, String text) {
        View list = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST").getView();
        RecyclerView rv = ((RefreshRecyclerView2) list.findViewById(R.id.refresh_recycler)).getRecyclerView();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (AccUi.text(row, text) != null) {
                return row.findViewById(R.id.drawee_photo);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
