package vlor.net.airing.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.activity.MsgEditActivity;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.widget.custom.Appbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M3: write a message from Home: an empty one can't be sent; "@" offers the contacts; send reaches the friend. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ComposeTest {
    @Before
    public void newProcess() {
        Ui.newProcess();
    }

    @Test
    public void mentionAContactAndSend() {
        String friend = TestLogin.login("13800000071").access_token;
        TestLogin.login("13800000070");
        Ui.phoneContacts(new String[]{"李四", "13800000071"});
        HomeActivity home = Ui.home();
        TestServer.waitFor(() -> !ContactsManager.getInstance().getAllContacts().isEmpty(), 5000);
        home.findViewById(R.id.group_home).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        MsgEditActivity compose = Robolectric.buildActivity(MsgEditActivity.class, intent).setup().get();
        TestServer.settle(300);
        TextView send = ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView();
        assertFalse(send.isClickable());

        EditText edit = compose.findViewById(R.id.edit_msg_text);
        // "@李": no recent contact matches, so the screen offers the contact picker
        edit.getText().append("@");
        edit.getText().append("李");
        TestServer.settle(100);
        compose.findViewById(R.id.text_contact_select).performClick();
        Intent picker = shadowOf(compose).getNextStartedActivity();
        ArrayList<UserInfo> picked = new ArrayList<>();
        picked.add(new UserInfo("李四", "13800000071"));
        shadowOf(compose).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("EXTRA_SELECTED_USERS", picked).putExtra("EXTRA_SELECTED_GROUPS", new ArrayList<>()));
        TestServer.settle(100);
        edit.getText().append("一起吃饭吧");
        TestServer.settle(100);
        assertTrue(edit.getText().toString().contains("李四"));
        assertTrue(send.isClickable());
        send.performClick();
        TestServer.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(compose.isFinishing());

        JsonNode got = Ui.call(friend, "o/v2/messages?size=20", null);
        JsonNode last = got.get(got.size() - 1);
        assertTrue(last.get("text").asText().contains("一起吃饭吧"));
        assertEquals("13800000071", last.get("to_users").get(0).get("mobile").asText());
    }

    @Test
    public void aPlacePickedOnTheMapGoesWithTheMessage() {
        String me = TestLogin.login("13800000072").access_token;
        HomeActivity home = Ui.home();
        TestServer.settle(300);
        home.findViewById(R.id.group_home).performClick();
        MsgEditActivity compose = Robolectric.buildActivity(MsgEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestServer.settle(300);
        ((EditText) compose.findViewById(R.id.edit_msg_text)).getText().append("看看这里");

        compose.findViewById(R.id.img_location).performClick();
        LocationInfo place = new LocationInfo();
        place.label = "西湖";
        place.latitude = 30.25;
        place.longitude = 120.14;
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("EXTRA_LOCATION_INFO", place));
        TestServer.settle(100);

        ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView().performClick();
        TestServer.waitFor(() -> compose.isFinishing(), 8000);
        JsonNode mine = Ui.call(me, "o/v2/messages?size=20", null);
        JsonNode last = mine.get(mine.size() - 1);
        assertEquals("看看这里", last.get("text").asText());
        assertEquals("西湖", last.get("location").get("label").asText());
    }

    @Test
    public void aRecipientWithoutTheAppIsOfferedAnInvite() {
        TestLogin.login("13800000073");
        Ui.home();
        Intent toUser = MsgEditIntents.buildToUserIntent(RuntimeEnvironment.getApplication(), new UserInfo("王五", "13800000079"));
        MsgEditActivity compose = Robolectric.buildActivity(MsgEditActivity.class, toUser).setup().get();
        TestServer.settle(300);
        ((EditText) compose.findViewById(R.id.edit_msg_text)).getText().append("周末见");
        ((Appbar) compose.findViewById(R.id.appbar)).getRightTextView().performClick();
        TestServer.waitFor(() -> Ui.anywhere(compose, "还没有安装小艾") != null, 5000);
        assertTrue(Ui.anywhere(compose, "还没有安装小艾").getText().toString().startsWith("13800000079共1人"));
        assertFalse(compose.isFinishing());
    }
}
