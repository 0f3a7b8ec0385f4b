/*
 * Schedules delayed work in two ways: system alarms that deliver a broadcast to this app at a
 * wall-clock time, and in-process java.util.Timer delays keyed by an int type. Each type has at
 * most one pending Timer, kept in a static SparseArray and only touched while holding the lock on
 * AlarmManager.class. A wake lock is acquired when a timer is added and released when it is
 * cancelled or fires. A firing task removes its own entry under that lock, then posts the listener
 * to the main thread, so callbacks never run on the Timer thread.
 */
package vlor.net.airing.comp.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.Timer;
import java.util.TimerTask;

import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.WakeLockUtils;

public class AlarmScheduler {

    private static final String TAG = AlarmScheduler.class.getSimpleName();

    private static AlarmScheduler instance;

    private final Context context;
    private final Handler handler;
    private final android.app.AlarmManager alarmManager;

    /**
     * Pending Timer per type; an entry exists only between addTimer with a positive delay and the
     * matching cancelTimer.
     */
    private static SparseArray<Timer> timers = new SparseArray<>();

    public interface TimeTriggerListener {

        void onTrigger();
    }

    private AlarmScheduler(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
        alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Double-checked lazy creation; only the first caller's context is used and later ones are
     * ignored.
     */
    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler(context);
                }
            }
        }
        return instance;
    }

    // 广播scheduler
    public void scheduleBroadcast(long triggerAtMillis, Intent i) {
        // Limited to this app, so the manifest receiver gets it (implicit broadcasts don't reach
        // manifest receivers from Android 8 on).
        i.setPackage(context.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT makes intents equal under Intent.filterEquals
        // share one PendingIntent, so rescheduling the same intent replaces its earlier alarm and
        // refreshes its extras. Type 0 is AlarmManager.RTC_WAKEUP, so triggerAtMillis is
        // wall-clock time.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        set(0, triggerAtMillis, operation);
    }

    /**
     * Uses the most exact call each API level allows: setExactAndAllowWhileIdle also fires during
     * Doze from M on, setExact is needed from KitKat on because plain set became inexact there,
     * and set is exact on older releases.
     */
    public void set(int type, long triggerAtMillis, PendingIntent operation) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } else if (sdk >= Build.VERSION_CODES.KITKAT && sdk < Build.VERSION_CODES.M) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

    // 取消广播AlarmManager
    public void cancelBroadcast(int type, Intent i) {
        cancelTimer(type);
        i.setPackage(context.getPackageName());
        // The intent must equal the scheduled one, package included, for cancel to match its
        // alarm.
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        cancel(operation);
    }

    public void cancel(PendingIntent operation) {
        alarmManager.cancel(operation);
    }

    // 定时器
    public void scheduleTimer(int type, long delayInMillis, TimeTriggerListener listener) {
        // The same lock guards addTimer, cancelTimer and AlarmTimerTask.run; it is reentrant, so
        // the nested synchronized blocks do not deadlock.
        synchronized (AlarmManager.class) {
            AppLogger.info(TAG, "exact type: " + type + ", delay: " + delayInMillis);
            // Cancelling first keeps one timer per type and releases the previous timer's wake
            // lock before a new one is taken.
            cancelTimer(type);
            addTimer(type, delayInMillis, listener);
        }
    }

    // 添加定时器
    private void addTimer(int type, long delayInMillis, TimeTriggerListener listener) {
        synchronized (AlarmManager.class) {
            AppLogger.info(TAG, "addTimer type: " + type + ", delay: " + delayInMillis);
            // A non-positive delay calls the listener at once on the caller's thread, inside the
            // lock, with no wake lock and no map entry.
            if (delayInMillis <= 0) {
                listener.onTrigger();
            } else {
                WakeLockUtils.acquireWakeLock(context);
                Timer timer = new Timer();
                AlarmTimerTask task = new AlarmTimerTask(type, listener);
                // The task keeps its own Timer so run can tell whether it is still the current one
                // for its type.
                task.timer = timer;
                timer.schedule(task, delayInMillis);
                timers.put(type, timer);
            }
        }
    }

    // 取消定时器
    private void cancelTimer(int type) {
        synchronized (AlarmManager.class) {
            Timer timer = timers.get(type);
            AppLogger.info(TAG, "cancelTimer type: " + type + ", timer: " + timer);
            if (timer != null) {
                timer.cancel();
                timers.delete(type);
                // Released only when a timer was found, pairing each acquire in addTimer.
                WakeLockUtils.releaseWakeLock(context);
            }
        }
    }

    private class AlarmTimerTask extends TimerTask {

        private int type;
        private TimeTriggerListener listener;
        private Timer timer;

        public AlarmTimerTask(int type, TimeTriggerListener listener) {
            this.type = type;
            this.listener = listener;
        }

        @Override
        public void run() {
            AppLogger.info(TAG, "AIAlarmTask run.");
            synchronized (AlarmManager.class) {
                // A task that fired but was replaced or cancelled before it got the lock finds
                // another timer or none in the map and returns without calling its listener.
                if (timers.get(type) != timer) {
                    return;
                }
                cancelTimer(type);
            }
            // The listener is posted after the lock is released, so it may schedule the same type
            // again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AppLogger.info(TAG, "handler onTimeTrigger.");
                    listener.onTrigger();
                }
            });
        }
    }
}
