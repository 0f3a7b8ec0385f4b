package vlor.net.airing.comp.manager;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedList;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.view.main.navigation.AlarmIntents;
import vlor.net.airing.view.main.navigation.ArrangeIntents;

/**
 * Queue of the alarm screen (AlarmActivity) and the spoken list screen (ArrangeActivity). One of
 * them is shown at a time; each screen clears its live flag and calls dispatchNext when it closes.
 */
public class NotifyManager {
    private static final String TAG = "NotifyManager";
    private static final String EXTRA_DEFAULT_BROADCAST = "defaultBroadcast";

    private static Context context;
    private static final LinkedList<Intent> queue = new LinkedList<>();
    private static boolean alarmLive;
    private static boolean voiceLive;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void addAlarm(ArrangeInfo arrangeInfo) {
        enqueue(AlarmIntents.buildAlarmIntent(context, arrangeInfo));
    }

    /** The timed daily list, read with the user's broadcast setting. */
    public static void addVoice(ArrayList<ArrangeInfo> arrangeInfos) {
        addVoice(arrangeInfos, false);
    }

    /** A list read on request; defaultBroadcast true reads it with the default (today's) greeting. */
    public static void addVoice(ArrayList<ArrangeInfo> arrangeInfos, boolean defaultBroadcast) {
        enqueue(ArrangeIntents.buildArrangeIntent(context, arrangeInfos)
                .putExtra(EXTRA_DEFAULT_BROADCAST, defaultBroadcast));
    }

    public static synchronized void setAlarmLive(boolean live) {
        alarmLive = live;
    }

    public static synchronized void setVoiceLive(boolean live) {
        voiceLive = live;
    }

    private static synchronized void enqueue(Intent intent) {
        queue.add(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        dispatchNext();
    }

    /** Starts the next queued screen unless one is showing. */
    public static synchronized void dispatchNext() {
        if (alarmLive || voiceLive || queue.isEmpty() || context == null) {
            return;
        }
        Intent intent = queue.poll();
        if (intent.hasExtra(EXTRA_DEFAULT_BROADCAST)) {
            voiceLive = true;
            UserSession.setDefaultBroadcast(intent.getBooleanExtra(EXTRA_DEFAULT_BROADCAST, false));
            UserSession.setArrangeShowing(true);
        } else {
            alarmLive = true;
        }
        AppLogger.info(TAG, "dispatchNext " + intent.getComponent() + ", queued: " + queue.size());
        context.startActivity(intent);
    }
}
