/*
 * From one's own profile, opens the trusted-users screen with two phone contacts, one of whom has
 * an account on the test server. Tapping the registered contact's tag adds their number to the
 * server's white list, and tapping it again removes the number; each change is waited for through
 * the tag's selected state. The invite sheet's share option sends a text containing the app's
 * package name, either directly or inside a chooser. The SMS option opens a picker, and the
 * selection it returns becomes an smsto: intent carrying the invite text.
 */
package vlor.net.airing.account;

import vlor.net.airing.PhoneContactsProvider;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.view.account.activity.TrustUsersActivity;
import vlor.net.airing.view.account.activity.UserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Trusted contacts and invites, from one's own profile. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TrustTest {

    @Test
    public void trustedContactsAndInvites() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        PhoneContactsProvider.phoneContacts(new String[]{"老李", "13833330013"}, new String[]{"小张", "13833330014"});
        // Logging in once creates 老李's account on the server, so the contact check matches him; 小张
        // never logs in.
        TestLogin.login("13833330013"); // 老李 uses the app too
        // This login supplies the VerifyInfo used for the white-list checks; ownProfile logs in
        // again with the same number.
        VerifyInfo me = TestLogin.login("13833330003");
        UserActivity user = SelfTest.ownProfile("13833330003");
        // Home has read the phone's contacts and checked with the server who uses the app
        TestServer.waitFor(() -> !ContactsManager.getInstance().getContactsSet().isEmpty(), 5000);
        AccUi.tap(user.findViewById(R.id.iv_date_ltag));
        TrustUsersActivity trust = AccUi.next(user, TrustUsersActivity.class);
        TestServer.settle(300);
        // The name text sits deep inside its row. Climbing the parents until a view contains
        // img_tag reaches the row container.
        View row = AccUi.text(trust, "老李");
        while (row.findViewById(R.id.img_tag) == null) {
            row = (View) row.getParent();
        }
        View tag = row.findViewById(R.id.img_tag);
        assertFalse(tag.isSelected());
        AccUi.tap(tag);
        // The tag's selection changes only after the server call returns, so it is polled.
        TestServer.waitFor(tag::isSelected, 5000);
        assertTrue(People.whitelist(me).contains(13833330013L));
        AccUi.tap(tag);
        TestServer.waitFor(() -> !tag.isSelected(), 5000);
        assertFalse(People.whitelist(me).contains(13833330013L));

        // invite by share
        AccUi.tap(trust.findViewById(R.id.group_invite));
        View wechat = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.group_share_wechat);
        int[] at = new int[2];
        wechat.getLocationInWindow(at);
        // The share options must sit in the lower half of the window.
        assertTrue("the options sit at the bottom", at[1] > wechat.getRootView().getHeight() / 2);
        AccUi.tap(wechat);
        Intent share = shadowOf(app).getNextStartedActivity();
        // When the share is wrapped in a chooser, the real intent is taken from EXTRA_INTENT.
        Intent sent = Intent.ACTION_CHOOSER.equals(share.getAction()) ? share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("pkgname=vlor.net.airing"));

        // invite by SMS: pick people, then the messaging app opens with them
        AccUi.tap(trust.findViewById(R.id.group_invite));
        AccUi.tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.group_share_sms));
        Intent pick = shadowOf(trust).getNextStartedActivityForResult().intent;
        ArrayList<UserInfo> picked = new ArrayList<>();
        picked.add(new UserInfo("小张", "13833330014"));
        // Returns the picker's result as a list of UserInfo under EXTRA_SELECTED_USERS, and the
        // screen builds the SMS intent from it.
        shadowOf(trust).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("EXTRA_SELECTED_USERS", picked));
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("smsto:13833330014", sms.getDataString());
        assertEquals(trust.getString(R.string.invite_share_content_sms), sms.getStringExtra("sms_body"));
    }
}
