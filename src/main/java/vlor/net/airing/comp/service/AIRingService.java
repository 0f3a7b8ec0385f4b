/*
 * Started background service that passes each start intent to AiringReportManager and then
 * releases the wake lock taken by the wakeful receiver that started it.
 */
package vlor.net.airing.comp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import vlor.net.airing.comp.daemon.DaemonReceiver;
import vlor.net.airing.comp.manager.AiringReportManager;
import vlor.net.airing.comp.receiver.AIRingReceiver;
import vlor.net.airing.utils.AppLogger;

/**
 * AIRing 后台服务
 */
public class AIRingService extends Service {
    private static final String TAG = AIRingService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws; the service is only used through start intents.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        AppLogger.info(TAG, "AIRingService->onCreate");
        // Report setup runs once per service instance, before the first onStartCommand.
        AiringReportManager.initRingReport(this);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.info(TAG, "AIRingService->onStartCommand");
        AiringReportManager.handleReportIntent(this, intent);

        // START_STICKY restarts can deliver a null intent, which has no wake lock to release.
        if (intent != null) {
            // Release happens after the report intent has been handed off, so the device stays
            // awake up to that point.
            AIRingReceiver.completeWakefulIntent(intent);
            DaemonReceiver.completeWakefulIntent(intent);
        }

        // The system recreates the service after it is killed, which is why a null intent is
        // expected above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        AppLogger.info(TAG, "AIRingService->destory");
        super.onDestroy();
    }
}
