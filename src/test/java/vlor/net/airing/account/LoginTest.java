/*
 * Takes the logged-out Home timeline to its login tip, then through the mobile-number screen and
 * the code screen against the test server. The mobile screen refuses an empty number (button not
 * clickable), a short number (toast) and an unaccepted agreement. The code screen refuses a code
 * before one is requested, and refuses a wrong code. Requesting a code starts a 60-second
 * countdown driven by the main looper clock. A correct code finishes the code screen with
 * RESULT_OK and stores the session and push alias; its result then closes the mobile screen and
 * changes the timeline tip to a success text.
 */
package vlor.net.airing.account;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestServer;
import vlor.net.airing.view.account.activity.MobileActivity;
import vlor.net.airing.view.account.activity.VerifyActivity;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.main.navigation.HomeIntents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the logged-out timeline's "快速登录" tip, through the mobile and code screens. */
@RunWith(AppTestRunner.class)
// a small phone: the welcome messages overflow the timeline, and scrolling it shows the login tip
@Config(qualifiers = "w360dp-h320dp-xxhdpi")
public class LoginTest {
    static final String PHONE = "13811112222";

    @Test
    public void loginFromTheTimelineTip() {
        Application app = RuntimeEnvironment.getApplication();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, HomeIntents.buildHomeIntent(app)).setup().get();
        // Lets the server's answers for the logged-out timeline arrive before the list is read.
        TestServer.settle(1500);
        View list = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST").getView();
        RecyclerView rv = ((RefreshRecyclerView2) list.findViewById(R.id.refresh_recycler)).getRecyclerView();
        // A small upward scroll (negative dy) on the overflowing timeline brings the tip row into
        // view.
        rv.scrollBy(0, -50);
        TestServer.settle(300);
        assertEquals("快速登录", ((TextView) list.findViewById(R.id.btn_new_msg)).getText().toString());
        AccUi.tap(list.findViewById(R.id.group_new_msg));
        MobileActivity mobile = AccUi.next(home, MobileActivity.class);

        EditText num = mobile.findViewById(R.id.et_account_num);
        View next = mobile.findViewById(R.id.btn_account_next);
        assertFalse("an empty phone is refused", next.isClickable());
        // Seven digits make the button clickable, but the number fails the format check and only
        // raises a toast.
        num.setText("1381111");
        AccUi.tap(next);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        num.setText(PHONE);
        // With a valid number, the first tap on the agreement toggle disables the button and the
        // second tap re-enables it, which shows the agreement starts out accepted.
        AccUi.tap(mobile.findViewById(R.id.iv_account_accede));
        assertFalse("the agreement must be accepted", next.isClickable());
        AccUi.tap(mobile.findViewById(R.id.iv_account_accede));
        assertTrue(next.isClickable());
        AccUi.tap(next);
        VerifyActivity verify = AccUi.next(mobile, VerifyActivity.class);
        assertNotNull(AccUi.text(verify, PHONE));

        EditText code = verify.findViewById(R.id.et_account_num);
        // Submitting before any code has been requested only shows a toast.
        code.setText("123456");
        AccUi.tap(verify.findViewById(R.id.btn_account_next));
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

        TextView time = verify.findViewById(R.id.tv_account_time);
        AccUi.tap(time);
        // The countdown shows 60 straight after the tap, before any looper time has passed.
        assertEquals("60", time.getText().toString());
        assertFalse(time.isEnabled());
        // Waits until the server has recorded a code for PHONE, so the request has really gone out
        // before the clock is advanced.
        TestServer.waitFor(() -> TestServer.get().lastCode(PHONE) != null, 5000);
        TestServer.settle(300);
        // The countdown ticks on main-looper delays: idling one second turns 60 into 59, and a
        // further 60 s runs it out, re-enabling the view with the re-get text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(time.isEnabled());
        assertEquals(verify.getString(R.string.verify_reget), time.getText().toString());

        String sent = TestServer.get().lastCode(PHONE);
        // Chooses a six-digit code that must differ from the one sent: 111111 if the server sent
        // 000000, otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        AccUi.tap(verify.findViewById(R.id.btn_account_next));
        TestServer.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(UserSession.isLoggedIn());

        // Snapshot of the server's session records taken before the correct login; a later change
        // shows the startup tasks reached the server for the new user.
        String sessions = TestServer.get().sessionsJson();
        code.setText(sent);
        AccUi.tap(verify.findViewById(R.id.btn_account_next));
        TestServer.waitFor(verify::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(PHONE, UserSession.getMobile());
        // On login, the mobile number is stored as the push alias under the key alias in this
        // preferences file.
        assertEquals(PHONE, app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getString("alias", null));
        // the calendar import asks for the calendar; the user allows it (and, asked next, the location)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE);
        // The permission request that follows login starts DexterActivity. Building it from the
        // started intent lets the request be answered with the grants above.
        Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9)); // no location fix: the location gives up after 8 s
        // the startup tasks run again for the new user: the app session reaches the server
        TestServer.waitFor(() -> !TestServer.get().sessionsJson().equals(sessions), 5000);
        // Hands the code screen's result back to the mobile screen, which finishes itself in
        // response.
        AccUi.result(mobile, verify);
        assertTrue(mobile.isFinishing());
        TestServer.settle(1500);
        assertEquals("快速登录已成功！", ((TextView) list.findViewById(R.id.text_new_msg)).getText().toString());
    }
}
