/*
 * Sends the push service's broadcasts to the app the way the system delivers them, then idles the
 * main looper so the manifest receiver has run before any assert. Each test starts from fresh
 * singletons and a fresh default EventBus, with an Events subscriber registered that records every
 * NewMessageEvent, and unregisters it afterwards. The tests check that the registration id is
 * stored and that a chat push counts as unread, syncs the announced arrangement, posts an event
 * and a notification opening Home. They also check that a system message counts, and that a plan
 * reminder's notification opens the plan about a day ahead until all notifications are cleared.
 */
package vlor.net.airing.comp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import net.elvinia.app.library.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import vlor.net.airing.AppTestRunner;
import vlor.net.airing.TestLogin;
import vlor.net.airing.TestServer;
import vlor.net.airing.comp.manager.AlarmScheduler;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.NewMessageEvent;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.main.activity.HomeActivity;
import vlor.net.airing.view.plan.activity.PlanActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the push service's broadcasts do, delivered as the system delivers them to the manifest receiver. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PushTest {
    public static class Events {
        final List<NewMessageEvent> got = new ArrayList<>();

        @Subscribe
        public void onEvent(NewMessageEvent e) {
            got.add(e);
        }
    }

    private final Events events = new Events();

    @Before
    public void start() {
        // newProcess also drops EventBus's default instance, so registration must come after it.
        // Registering first would put the subscriber on a bus that is then discarded.
        Device.newProcess(AlarmScheduler.class, ArrangeManager.class, MessageManager.class, ContactsManager.class);
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(events);
    }

    /**
     * The package and the category both set to the app's package address the broadcast to the
     * app's own receiver. The extras string is JSON whose "type" picks how the push is handled.
     */
    private static void push(String title, String alert, String extras) {
        Intent i = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(Device.app().getPackageName())
                .addCategory(Device.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, title).putExtra(JPushInterface.EXTRA_MESSAGE, alert)
                .putExtra(JPushInterface.EXTRA_EXTRA, extras);
        Device.app().sendBroadcast(i);
        // Idling runs the receiver and anything it posted to the main thread before the test reads
        // prefs or notifications.
        ShadowLooper.idleMainLooper();
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The user has left the app: its process is no longer in the foreground. */
    private static void inBackground() {
        // Reports a single app process with IMPORTANCE_CACHED, so anything that asks the activity
        // manager finds the app not in the foreground.
        android.app.ActivityManager.RunningAppProcessInfo p = new android.app.ActivityManager.RunningAppProcessInfo(
                Device.app().getPackageName(), android.os.Process.myPid(), null);
        p.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((android.app.ActivityManager) Device.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(p));
    }

    @Test
    public void registrationIdIsKept() {
        Device.app().sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID).setPackage(Device.app().getPackageName())
                .addCategory(Device.app().getPackageName()).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-4711"));
        ShadowLooper.idleMainLooper();
        assertEquals("reg-4711", PrefsUtil.getString("registration_id", null));
    }

    @Test
    public void chatMessageCountsUnreadSyncsAndNotifies() {
        TestLogin.login("13800000201");
        // an arrangement made on the server (another device), announced by the push
        ArrangeInfo a = new ArrangeInfo();
        a.type_mode = "ARRANGE";
        a.text = "周五聚餐";
        // One day ahead, in seconds, like the other reminded_at values.
        a.reminded_at = System.currentTimeMillis() / 1000 + 86400;
        // The arrangement exists only on the server, so only the push can bring it into the local
        // store.
        a = Device.body(ServiceFactory.create(ArrangeApi.class).createArrangement(a));
        // The count is read after login and before the push, so the asserts measure only what the
        // pushes add.
        int unread = PrefsUtil.getInt("unread_msg");
        inBackground();

        push("小艾", "你有一条新安排", "{\"type\":1001,\"message_id\":\"m-1\",\"arrangement_id\":\"" + a._id + "\"}");
        String id = a._id;
        // Waits up to 5000 ms until the arrangement named in the push extras has been synced into
        // the local store.
        TestServer.waitFor(() -> ArrangeManager.getInstance().getArrangeByEventId(id) != null, 5000);

        assertEquals(unread + 1, PrefsUtil.getInt("unread_msg"));
        assertEquals(NewMessageEvent.EVENT_RECEIVER_NEW, events.got.get(0).event);
        // the app is in the background: the new-message notification opens Home, which clears the notifications
        Notification n = notifications().getAllNotifications().get(0);
        Intent home = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The Home intent carries EXTRA_CLEAN_MESSAGE set to true.
        assertTrue(home.getBooleanExtra("EXTRA_CLEAN_MESSAGE", false));

        // a system message counts too
        push("系统", "欢迎", "{\"type\":1003,\"message_id\":\"s-1\"}");
        assertEquals(unread + 2, PrefsUtil.getInt("unread_msg"));
        assertEquals(2, events.got.get(1).event);
    }

    @Test
    public void planReminderOpensThePlanAndAllNotificationsAreCleared() {
        TestLogin.login("13800000202");
        // Two pushes of types 1004 and 1000 leave two notifications.
        push("智聆", "明天有3个安排", "{\"type\":1004}");
        push("智聆", "新版本上线了", "{\"type\":1000}");
        assertEquals(2, notifications().size());

        Notification plan = null;
        // The plan notification is picked by its text. The loop keeps the last match.
        for (Notification n : notifications().getAllNotifications()) {
            if ("明天有3个安排".equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                plan = n;
            }
        }
        assertNotNull(plan);
        // The pending intent can hold a stack of intents. The last one is the screen shown on top,
        // and it must be the plan.
        Intent[] opened = shadowOf(plan.contentIntent).getSavedIntents();
        Intent planIntent = opened[opened.length - 1];
        assertEquals(PlanActivity.class.getName(), planIntent.getComponent().getClassName());
        long tomorrow = System.currentTimeMillis() / 1000 + 86400;
        // The plan's "unix" extra is in seconds and must lie within 60 s of now plus 86,400 s.
        assertTrue(Math.abs(planIntent.getLongExtra("unix", 0) - tomorrow) < 60);

        vlor.net.airing.comp.receiver.NotificationReceiver.cancelAllNotifications(Device.app());
        assertEquals(0, notifications().size());
    }
}
