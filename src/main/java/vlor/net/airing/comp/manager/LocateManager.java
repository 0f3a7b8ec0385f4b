package vlor.net.airing.comp.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import vlor.net.airing.utils.LocationHelper;

/**
 * Runs a task once the location request started through LocationHelper has ended, whether or
 * not it got a fix (LocationHelper then has saved the location in the session).
 */
public class LocateManager {
    /** LocationHelper gives up after 6 s; the task runs at the latest after this. */
    private static final long TIMEOUT = 8000;

    private static Runnable pendingTask;

    public static void locate(Context context, final Runnable onFinished) {
        synchronized (LocateManager.class) {
            pendingTask = onFinished;
        }
        LocationHelper.getInstance().startLocating(context);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only this request's task; a later locate() has its own timeout.
                if (pendingTask == onFinished) {
                    onLocateFinished();
                }
            }
        }, TIMEOUT);
    }

    public static void onLocateFinished() {
        Runnable task;
        synchronized (LocateManager.class) {
            task = pendingTask;
            pendingTask = null;
        }
        if (task != null) {
            task.run();
        }
    }
}
