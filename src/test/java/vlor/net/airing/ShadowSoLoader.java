package vlor.net.airing;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up: the JVM that runs the app has no Android native-library folder (nativeLibraryDir is null), so
 * SoLoader is put in its test mode instead of scanning one. Fresco then decodes with Java memory (BUFFER_MEMORY).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
