package vlor.net.airing;

import java.io.File;

/**
 * Where the app talks to and where it keeps its files. The server comes from the system property
 * "airing.server" (it must end in "/"), else the loopback default; the folders lie under the app's
 * files dir and each path ends in "/".
 */
public class AppPaths {

    public static final String BASE_URL = System.getProperty("airing.server", "http://127.0.0.1:8080/");

    public static final String API_BASE_URL = BASE_URL;

    public static final String FILE_DIR = dir("");

    public static final String IMAGE_CACHE_DIR = dir("image/cache/");

    public static final String IMAGE_SAVE_DIR = dir("image/save/");

    public static final String IMAGE_TEMP_DIR = dir("image/temp/");

    public static final String voiceDir = dir("voice/");

    private static String dir(String sub) {
        File dir = new File(AIRingApp.getContext().getFilesDir(), sub);
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
