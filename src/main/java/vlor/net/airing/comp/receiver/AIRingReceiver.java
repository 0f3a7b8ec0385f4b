/*
 * Relays every broadcast it gets to AIRingService as a wakeful start, so a partial wake lock is
 * held until the service releases it.
 */
package vlor.net.airing.comp.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import vlor.net.airing.comp.service.AIRingService;
import vlor.net.airing.utils.AppLogger;

/**
 * 广播接收者，将收到的 Intent 转交给 AIRingService 处理
 */
public class AIRingReceiver extends WakefulBroadcastReceiver {
    private static final String TAG = AIRingReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLogger.info(TAG, "AIRingReceiver action: " + intent.getAction());
        // setClass retargets the incoming intent itself, so the service sees the original action
        // and extras.
        startWakefulService(context, intent.setClass(context, AIRingService.class));
    }
}
