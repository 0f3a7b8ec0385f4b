/*
 * Keeps one shared partial wake lock, created on the first acquire, plus a count of outstanding
 * acquires. Both methods lock on the class. A release takes effect only while the count is above
 * zero, so extra releases are ignored.
 */
package vlor.net.airing.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtils {

    private static PowerManager.WakeLock wakeLock = null;

    private static int count;

    public synchronized static  void acquireWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                    | PowerManager.ON_AFTER_RELEASE, "wakeLockUtil");
        }
        if (wakeLock != null) {
            count++;
            // The lock is acquired with no timeout, so it stays held until a matching
            // releaseWakeLock call.
            wakeLock.acquire();
            AppLogger.info("WakeLockUtil", "acquireWakeLock count: "+count + ", isHeld: "+wakeLock.isHeld());
        }
    }

    public synchronized static  void releaseWakeLock(Context context) {

        if (wakeLock != null && count > 0) {
            count--;
            wakeLock.release();
            AppLogger.info("WakeLockUtil", "releaseWakeLock count: "+count + ", isHeld: "+wakeLock.isHeld());
        }
    }
}
