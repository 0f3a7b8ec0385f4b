/*
 * Walks rows of the timeline's menu in a running HomeActivity after logging in against the test
 * server. The rows covered are the daily-broadcast and chime-hour popups, the reply box, and the
 * invite popup. Each row is reached through FastHome.menu's long press, and popups are found as
 * the application shadow's latest popup window. Results are checked in toasts, scheduled alarms,
 * started intents and the settings a fresh login returns from the server.
 */
package vlor.net.airing.fast;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.ChimeManager;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.view.main.activity.HomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The timeline's menu row: daily broadcast, chime hours, reply to the robot, invite friends. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class HomeMenuTest {
    /**
     * A number used only by this test, so the settings the server stores do not mix with other
     * tests.
     */
    private static final String ME = "13800000101";

    @Test
    public void broadcastAndChimeSettings() {
        TestLogin.login(ME);
        HomeActivity home = FastHome.open();

        FastHome.tap(FastHome.menu(home, R.id.group_menu1));
        View day = popup().getContentView();
        // Choosing the next day is what the server later stores as broadcast content TOMORROW.
        FastHome.tap(day.findViewById(R.id.text_next_day));
        FastHome.tap(day.findViewById(R.id.btn_confirm));
        TestServer.waitFor(() -> home.getString(R.string.toast_setting_ok).equals(ShadowToast.getTextOfLatestToast()), 3000);
        Intent daily = scheduled("vlor.net.airing.ACTION_REPORT_ARRANGES");
        assertNotNull("daily broadcast scheduled", daily);
        // The daily broadcast must fall after now and within the next 24 hours.
        long at = daily.getLongExtra("reportTime", 0);
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + 24 * 3600 * 1000L);

        // Resetting lets the next check see only the chime popup's toast.
        ShadowToast.reset();
        FastHome.tap(FastHome.menu(home, R.id.group_menu2));
        PopupWindow hours = popup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the popup is laid out
        RecyclerView grid = hours.getContentView().findViewById(R.id.recycler_view);
        // The adapter position equals the hour, so positions 7 and 22 toggle 07:00 and 22:00.
        for (int h : new int[]{7, 22}) {
            FastHome.tap(grid.findViewHolderForAdapterPosition(h).itemView.findViewById(R.id.layout_hour));
        }
        FastHome.tap(hours.getContentView().findViewById(R.id.btn_confirm));
        assertEquals(home.getString(R.string.toast_setting_ok), ShadowToast.getTextOfLatestToast());
        TestServer.settle(500);
        // ChimeManager reads the hours back as a list of HH:mm:ss strings.
        assertEquals(Arrays.asList("07:00:00", "22:00:00"), new ChimeManager().getChimeAt());

        // what the server stored, as a new login reads it
        UserSettingInfo stored = TestLogin.login(ME).settings;
        assertEquals("TOMORROW", stored.broadcast.content);
        assertEquals(Arrays.asList("07:00:00", "22:00:00"), stored.chime_at);
    }

    @Test
    public void replyToRobotCancelsOrSends() {
        TestLogin.login("13800000102");
        HomeActivity home = FastHome.open();
        FastHome.tap(FastHome.menu(home, R.id.group_menu4));
        View list = home.getFragmentManager().findFragmentByTag("FRAGMENT_MSG_LIST").getView();
        // The reply input is inside the timeline fragment, not a popup.
        EditText input = list.findViewById(R.id.edit_content);
        assertTrue(input.isShown());
        assertEquals("想对智聆说点什么？", input.getHint().toString());
        assertFalse("timeline's home button hidden while replying", list.findViewById(R.id.group_home).isShown());
        // with text and no soft keyboard on screen (the host has no input method) the action cancels the reply
        input.setText("你好");
        TextView action = list.findViewById(R.id.text_action);
        assertEquals(home.getString(R.string.text_cancel), action.getText().toString());
        FastHome.tap(action);
        assertFalse(input.isShown());
        assertTrue(list.findViewById(R.id.group_home).isShown());

        // with the soft keyboard up (as the keyboard's layout reports it) the action sends, and the robot answers
        FastHome.tap(FastHome.menu(home, R.id.group_menu4));
        ((vlor.net.airing.widget.keyboard.MsgListKeyBoard) list.findViewById(R.id.home_keyboard)).OnSoftPop(600);
        input.setText("你好");
        assertEquals(home.getString(R.string.text_send), action.getText().toString());
        FastHome.tap(action);
        // The sent text is prefixed with the robot's mention.
        TestServer.waitFor(() -> ImgPreviewTest.findText(list, "@小艾 你好") != null, 5000);
        ((net.elvinia.app.library.widget.refresh.RefreshRecyclerView2) list.findViewById(R.id.refresh_recycler)).onRefresh();
        // U+2005 is a four-per-em space, which follows the mention in the robot's echoed answer.
        TestServer.waitFor(() -> ImgPreviewTest.findText(list, "收到：@小艾\u2005 你好") != null, 5000);
    }

    @Test
    public void inviteFriends() {
        TestLogin.login("13800000103");
        HomeActivity home = FastHome.open();
        FastHome.tap(FastHome.menu(home, R.id.group_menu_recommend));
        FastHome.tap(popup().getContentView().findViewById(R.id.group_share_wechat));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The share may arrive wrapped in a chooser, so it is unwrapped to the ACTION_SEND inside.
        Intent sent = Intent.ACTION_CHOOSER.equals(share.getAction()) ? share.getParcelableExtra(Intent.EXTRA_INTENT) : share;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text carries the app's package name.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("pkgname=vlor.net.airing"));

        FastHome.tap(FastHome.menu(home, R.id.group_menu_recommend));
        FastHome.tap(popup().getContentView().findViewById(R.id.group_share_sms));
        // Sharing by SMS first opens ContactsActivity for a result, so recipients can be picked.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertNotNull("contacts picker opened", pick);
        assertEquals(vlor.net.airing.view.message.activity.ContactsActivity.class.getName(), pick.intent.getComponent().getClassName());
    }

    /**
     * Returns the most recent popup and fails unless it is showing.
     */
    private static PopupWindow popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("popup shown", w != null && w.isShowing());
        return w;
    }

    /**
     * Same lookup as FastAlarmTest.scheduled: the first scheduled alarm whose saved intent has
     * this action, or null.
     */
    private static Intent scheduled(String action) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }
}
