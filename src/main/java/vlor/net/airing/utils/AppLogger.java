/*
 * Holds one static JLog Logger, set up by initLogger, and forwards error and info calls to it.
 * initLogger must run before the forwarding methods. Until then the logger field is null, and the
 * resulting NullPointerException is caught and printed by each method.
 */
package vlor.net.airing.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jiongbull.jlog.Logger;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.AppStateUtils;
import net.elvinia.app.library.util.DeviceUtils;

public class AppLogger {
    private static Logger logger;

    public static void initLogger(Context ctx, boolean debug, String note) {
        List<String> levels = new ArrayList<>();
        levels.add("DEBUG");
        levels.add("INFO");
        levels.add("WARN");
        levels.add("ERROR");
        try {
            // File logging keeps the DEBUG through ERROR levels. The file prefix joins the app
            // name, the device model and the caller's note, falling back to "airing" when the app
            // name is empty.
            String appName = AppStateUtils.getAppName(ctx);
            if (TextUtils.isEmpty(appName)) {
                appName = "airing";
            }
            logger = Logger.Builder.newBuilder(ctx, "airing")
                    .setDebug(debug)
                    .setLogDir("airing")
                    .setWriteToFile(true)
                    .setLogLevelsForFile(levels)
                    .setLogPrefix(appName + DeviceUtils.getDeviceModel() + "_" + note)
                    .build();
        } catch (Exception e) {
            // If building the full configuration throws, a default logger with only the "airing"
            // tag is built, so later calls still have a logger.
            logger = Logger.Builder.newBuilder(ctx, "airing")
                    .build();
        }
    }

    public static void error(String tag, String msg) {
        try {
            logger.e(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void info(String msg) {
        try {
            logger.i(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void info(String tag, String msg) {
        try {
            logger.i(tag, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
