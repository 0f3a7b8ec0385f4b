package vlor.net.airing.utils;

import android.content.Context;
import android.media.AudioManager;

/**
 * Description : Utils for audio related.
 *
 */
public class AudioHelper {

    /**
     * Get ringer mode.
     *
     * @param ctx the context
     * @return one of the {@link AudioManager#RINGER_MODE_NORMAL}, {@link AudioManager#RINGER_MODE_SILENT},
     * {@link AudioManager#RINGER_MODE_VIBRATE}
     */
    public static int getRingerMode2(Context ctx){
       // ctx must not be null. The AudioManager value is returned unchanged, with no mapping.
       return ((AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }

}
