/*
 * Opens another user's profile from the avatar on their message on Home, then goes through its
 * actions. Trusting first requires saving the user as a phone contact through the system insert
 * screen; after that the trust tag shows and the server's white list holds their number. The call
 * option starts a tel: intent, the appbar's right text opens the history screen with that user,
 * and the write button starts a compose screen and finishes the profile. A second test messages
 * the robot user, opens its profile from the row showing 小艾, checks its about details, and checks
 * that its history holds the reply.
 */
package vlor.net.airing.account;

import vlor.net.airing.PhoneContactsProvider;
import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.view.account.activity.UserActivity;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.msgs.activity.MsgHistoryActicity;
import vlor.net.airing.widget.custom.Appbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen reached from a message's avatar on the timeline, for another user, oneself and the robot. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProfileTest {

    @Test
    public void otherUserFromTheirMessage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        VerifyInfo me = TestLogin.login("13822220001");
        VerifyInfo other = TestLogin.login("13822220002");
        People.send(other, me.user, "周五一起吃饭");
        TestLogin.login(me.user.mobile);
        HomeActivity home = People.home();
        AccUi.tap(People.avatarOf(home, "周五一起吃饭"));
        UserActivity user = AccUi.next(home, UserActivity.class);
        // The number is shown masked: the first three and last four digits, with the middle as
        // stars.
        assertNotNull(AccUi.text(user, "138****0002"));

        // trusting needs a phone contact: the screen offers to save one first
        View trust = user.findViewById(R.id.iv_date_ltag);
        // With no matching phone contact, the first trust tap offers to save one. The 600 ms idle
        // lets the follow-up dialog appear before its button is pressed.
        AccUi.tap(trust);
        AccUi.dialogButton("保存");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AccUi.dialogButton("新建联系人");
        Intent insert = shadowOf(user).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("13822220002", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // the contacts app saved it
        PhoneContactsProvider.phoneContacts(new String[]{"老王", "13822220002"});
        shadowOf(user).receiveResult(insert, android.app.Activity.RESULT_OK, null);
        TestServer.waitFor(() -> AccUi.text(user, "老王") != null, 5000);

        // With the contact saved, a second tap really trusts the user. The server keeps the white
        // list as phone numbers stored as longs.
        AccUi.tap(trust);
        TestServer.waitFor(() -> user.findViewById(R.id.iv_date_stag).getVisibility() == View.VISIBLE, 5000);
        assertTrue(People.whitelist(me).contains(13822220002L));

        // call
        AccUi.tap(user.findViewById(R.id.rLayout_date_info));
        AccUi.dialogButton("呼 叫");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:13822220002", call.getDataString());

        // chat history
        AccUi.tap(((Appbar) user.findViewById(R.id.appbar)).getRightTextView());
        Intent history = shadowOf(user).getNextStartedActivity();
        assertEquals(MsgHistoryActicity.class.getName(), history.getComponent().getClassName());
        assertEquals("13822220002", ((UserInfo) history.getSerializableExtra("EXTRA_USERINFO")).mobile);

        // write a message to them
        AccUi.tap(user.findViewById(R.id.btn_date_add));
        Intent write = shadowOf(user).getNextStartedActivity();
        assertEquals("13822220002", ((UserInfo) write.getSerializableExtra("EXTRA_TO_USER")).mobile);
        // Starting the compose screen also finishes the profile.
        assertTrue(user.isFinishing());
    }

    @Test
    public void robotFromItsReply() {
        VerifyInfo me = TestLogin.login("13822220011");
        People.send(me, vlor.net.airing.comp.manager.ContactsManager.getRobotUser(), "你好");
        HomeActivity home = People.home();
        AccUi.tap(People.avatarOf(home, "小艾"));
        UserActivity user = AccUi.next(home, UserActivity.class);
        assertNotNull(AccUi.text(user, "智聆"));
        assertNotNull(AccUi.text(user, "关于智聆"));
        assertNotNull(AccUi.text(user, "版本"));

        // its chat history lists what was said to it and its answer
        AccUi.tap(((Appbar) user.findViewById(R.id.appbar)).getRightTextView());
        MsgHistoryActicity history = AccUi.next(user, MsgHistoryActicity.class);
        // Gives the history time to load from the server before the reply text is looked for.
        TestServer.settle(500);
        assertNotNull(AccUi.text(history, "收到：你好"));
    }
}
