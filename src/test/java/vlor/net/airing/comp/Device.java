package vlor.net.airing.comp;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;

import vlor.net.airing.comp.service.AIRingService;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The system's part in the background jobs: starting the app's service for the intents it is asked to start, alarms. */
final class Device {
    private static ServiceController<AIRingService> service;
    private static int startId;

    private Device() {
    }

    /**
     * Robolectric gives each test a new Application but keeps the classes' static state: a new process starts with
     * the app's singletons unset, so they are dropped here (as Fresco's are between tests).
     */
    static void newProcess(Class<?>... singletons) {
        try {
            for (Class<?> c : singletons) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            // screens of earlier tests (never destroyed) stay subscribed to the process-wide bus
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            for (String flag : new String[]{"alarmLive", "voiceLive"}) {
                java.lang.reflect.Field f = vlor.net.airing.comp.manager.NotifyManager.class.getDeclaredField(flag);
                f.setAccessible(true);
                f.setBoolean(null, false);
            }
            java.lang.reflect.Field q = vlor.net.airing.comp.manager.NotifyManager.class.getDeclaredField("queue");
            q.setAccessible(true);
            ((java.util.List<?>) q.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers every service start the app asked for to AIRingService (created on the first one). */
    static void runStartedServices() {
        ShadowLooper.idleMainLooper();
        Intent i;
        while ((i = shadowOf(app()).getNextStartedService()) != null) {
            if (service == null || service.get().getApplication() != app()) {
                service = Robolectric.buildService(AIRingService.class, i).create();
            }
            service.withIntent(i).startCommand(0, ++startId);
            ShadowLooper.idleMainLooper();
        }
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /** The alarm goes off: its broadcast reaches the manifest receiver, which starts the service. */
    static Intent fire(String action) {
        ShadowAlarmManager.ScheduledAlarm a = alarm(action);
        assertNotNull("no alarm for " + action, a);
        Intent sent = shadowOf(a.operation).getSavedIntent();
        alarms().fireAlarm(a);
        runStartedServices();
        return sent;
    }

    static <T> T body(net.elvinia.app.library.http.ApiCall<vlor.net.airing.data.bean.Result<T>> call) {
        try {
            return call.execute().body().data;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
