/*
 * Tests the app's timed reports end to end. Arrangements are created on the test server and also
 * saved locally. The alarm scheduled for an action is fired through Device, which hands the
 * resulting service starts to AIRingService. The screen the service asks for is then built from
 * its own intent. Setup clears the singletons and runs the service starts already queued when the
 * app started. The tests cover a one-off alarm, the daily list read aloud with weather, a local
 * timer, a report with no user, and NotifyManager's queue, which starts each screen only after the
 * one before is destroyed.
 */
package vlor.net.airing.comp;

import android.app.Activity;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.TextView;

import com.iflytek.cloud.SpeechSynthesizer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestLogin;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.AiringReportManager;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.main.activity.AlarmActivity;
import vlor.net.airing.view.main.activity.ArrangeActivity;
import vlor.net.airing.widget.lrcview.LrcView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Timed reports from the alarm broadcast through AIRingService to the ringing and briefing screens. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ReportTest {

    @Before
    public void start() {
        Device.newProcess(vlor.net.airing.comp.manager.AlarmScheduler.class, ArrangeManager.class, MessageManager.class,
                ContactsManager.class);
        // the app's start sent its daemon broadcast; the system starts AIRingService for it
        Device.runStartedServices();
    }

    /**
     * remindedAt is in seconds. The arrangement is saved on the server first and then locally, and
     * the server's copy, with its _id, is returned.
     */
    private static ArrangeInfo createArrange(String text, long remindedAt) {
        ArrangeInfo a = new ArrangeInfo();
        a.type_mode = "ARRANGE";
        a.text = text;
        a.reminded_at = remindedAt;
        // no reminded_mode, as the create screen and the calendar import save it: a missing mode rings
        a.recurrence_mode = "NO";
        a = Device.body(ServiceFactory.create(ArrangeApi.class).createArrangement(a));
        ArrangeManager.getInstance().saveArrange(Device.app(), a);
        return a;
    }

    /**
     * Takes the next started activity intent, checks its component, and builds the screen from
     * that same intent so the screen gets its extras. A start must be pending when this is called.
     */
    private static <T extends Activity> ActivityController<T> startedScreen(Class<T> type) {
        Intent i = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup();
    }

    @Test
    public void alarmOfStoredArrangementRingsAlarmScreen() {
        TestLogin.login("13800000101");
        // Twenty seconds ahead, so the save has scheduled an alarm for the fire below to find.
        createArrange("去机场接人", System.currentTimeMillis() / 1000 + 20);

        Device.fire("vlor.net.airing.ACTION_REPORT_ALARM_TIME");

        ActivityController<AlarmActivity> alarm = startedScreen(AlarmActivity.class);
        assertEquals("去机场接人", ((TextView) alarm.get().findViewById(R.id.tv_alarm)).getText().toString());
        // Idling lets the layout pass run; before that the text view has width 0.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the text has room", alarm.get().findViewById(R.id.tv_alarm).getWidth() > 0);
        // the ringing screen lifts the keyguard: the system allows it as the manifest asks for it
        assertEquals(android.content.pm.PackageManager.PERMISSION_GRANTED, Device.app().getPackageManager()
                .checkPermission(android.Manifest.permission.DISABLE_KEYGUARD, Device.app().getPackageName()));
        // the one-off alarm is spent: nothing else rings until the screen closes
        assertNull(Device.alarm("vlor.net.airing.ACTION_REPORT_ALARM_TIME"));
        // Destroying the screen ends the alarm, so later tests do not start with a ringing screen
        // still open.
        alarm.pause().stop().destroy();
    }

    @Test
    public void dailyListIsReadWithWeatherAndFollowedByLrc() {
        TestLogin.login("13800000102");
        // now is read once, so both arrangement times and the broadcast time come from the same
        // instant.
        long now = System.currentTimeMillis();
        createArrange("上午开会", now / 1000 + 600);
        createArrange("下午看牙", now / 1000 + 900);
        // the user sets the daily list to be read now, as the broadcast settings popup does
        UserSettingInfo setting = UserSession.getUserSetting();
        setting.broadcast.content = "TODAY";
        // broadcast_at is the wall time 15 s from now as HH:mm:ss. For example, at 09:59:50 it
        // becomes "10:00:05".
        setting.broadcast.broadcast_at = new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date(now + 15000));
        UserSession.saveUserSetting(Device.body(ServiceFactory.create(UserApi.class).createUserSetting(setting)));
        // Reschedules the daily-list alarm from the setting just saved, so the fire below finds
        // it.
        AiringReportManager.changeArrangesTime(Device.app());
        // Clears the record of spoken lines so the asserts see only this report's speech.
        SpeechSynthesizer.SPOKEN.clear();

        Device.fire("vlor.net.airing.ACTION_REPORT_ARRANGES");

        ActivityController<ArrangeActivity> screen = startedScreen(ArrangeActivity.class);
        LrcView lrc = screen.get().findViewById(R.id.lrcView);
        // Sixty seconds of main-looper time let the speech run through and the lyric view scroll.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(SpeechSynthesizer.SPOKEN.toString(), SpeechSynthesizer.SPOKEN.get(0).contains("今日安排"));
        assertTrue(SpeechSynthesizer.SPOKEN.toString(), SpeechSynthesizer.SPOKEN.contains("今天晴，15到25度，今日不限行"));
        assertTrue(SpeechSynthesizer.SPOKEN.toString(), SpeechSynthesizer.SPOKEN.stream().anyMatch(s -> s.contains("下午看牙")));
        assertTrue(lrc.getScrollY() > 0);
        // when the list is read the screen closes itself
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void fastTimerOfLocalMessageRings() {
        TestLogin.login("13800000103");
        // a timer said to the robot, stored as SpeechPresenter stores it
        MessageInfo timer = new MessageInfo();
        timer.from_user = ContactsManager.getRobotUser();
        timer.type = "LOCAL";
        timer.subtype = "TIMER";
        timer.text = "10秒";
        // Ten seconds ahead, in seconds, and stored as a LOCAL message of subtype TIMER.
        timer.reminded_at = System.currentTimeMillis() / 1000 + 10;
        MessageManager.getInstance().addMessage(timer);
        // The fast alarm is rescheduled after the message is added, so it picks up the new timer.
        AiringReportManager.changeFastAlarm(Device.app());

        Device.fire("vlor.net.airing.ACTION_FAST_ALARM");

        ActivityController<AlarmActivity> alarm = startedScreen(AlarmActivity.class);
        assertEquals("\"10秒\"的计时结束", ((TextView) alarm.get().findViewById(R.id.tv_title)).getText().toString());
        alarm.pause().stop().destroy();
    }

    @Test
    public void reportWithoutBroadcastSettingReleasesTheWakeLock() {
        // With no token there is no logged-in user, and so no broadcast setting for the report.
        UserSession.setToken(null);
        // The lock's state is recorded first, because the assert only needs the report to leave it
        // as it found it.
        boolean heldBefore = isWakeLockHeld();
        // The report broadcast is sent directly instead of through a scheduled alarm, with the
        // current time as its "reportTime" extra.
        Intent report = new Intent("vlor.net.airing.ACTION_REPORT_ARRANGES").setPackage(Device.app().getPackageName())
                .putExtra("reportTime", System.currentTimeMillis());
        Device.app().sendBroadcast(report);
        Device.runStartedServices();
        assertEquals(heldBefore, isWakeLockHeld());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void notifyQueueShowsOneScreenAtATime() {
        TestLogin.login("13800000104");
        ArrangeInfo first = createArrange("吃药", System.currentTimeMillis() / 1000 + 3600);
        ArrangeInfo second = createArrange("取快递", System.currentTimeMillis() / 1000 + 7200);
        java.util.ArrayList<ArrangeInfo> today = new java.util.ArrayList<>(java.util.Arrays.asList(first, second));
        // NotifyManager is initialised before anything is queued, and newProcess has already
        // emptied its queue and cleared its flags.
        vlor.net.airing.comp.manager.NotifyManager.init(Device.app());
        // the plan asks for the day to be read; two alarms come while it is being read
        vlor.net.airing.comp.manager.NotifyManager.addVoice(today, true);
        vlor.net.airing.comp.manager.NotifyManager.addAlarm(first);
        vlor.net.airing.comp.manager.NotifyManager.addAlarm(second);

        ActivityController<ArrangeActivity> reading = startedScreen(ArrangeActivity.class);
        // While the list is being read, both alarms wait, and no second screen starts.
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        // Destroying the reading screen releases the queue. The alarms then start in the order
        // they were added.
        reading.pause().stop().destroy();

        ActivityController<AlarmActivity> alarm = startedScreen(AlarmActivity.class);
        assertEquals("吃药", ((TextView) alarm.get().findViewById(R.id.tv_alarm)).getText().toString());
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
        alarm.pause().stop().destroy();

        alarm = startedScreen(AlarmActivity.class);
        assertEquals("取快递", ((TextView) alarm.get().findViewById(R.id.tv_alarm)).getText().toString());
        alarm.pause().stop().destroy();
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    /** The wake lock that the app's reports hold (WakeLockUtils' one). */
    private static boolean isWakeLockHeld() {
        // Reads WakeLockUtils' static wakeLock field by reflection. A lock that was never created
        // counts as not held.
        try {
            java.lang.reflect.Field f = vlor.net.airing.utils.WakeLockUtils.class.getDeclaredField("wakeLock");
            f.setAccessible(true);
            PowerManager.WakeLock lock = (PowerManager.WakeLock) f.get(null);
            return lock != null && lock.isHeld();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
