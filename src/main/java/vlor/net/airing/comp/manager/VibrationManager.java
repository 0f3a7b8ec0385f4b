package vlor.net.airing.comp.manager;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibration for a new message.
 */
public class VibrationManager {
    /** Pause, buzz, pause, buzz, in milliseconds. */
    private static final long[] PATTERN = {0, 300, 200, 300};

    public static VibrationManager newInstance() {
        return new VibrationManager();
    }

    public void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(PATTERN, -1);
        }
    }
}
