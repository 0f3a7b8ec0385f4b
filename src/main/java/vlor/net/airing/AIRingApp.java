/*
 * Runs the start-up calls for logging, the image cache, Dexter, Countly analytics, push and
 * reports once when the process starts, and gives static code a way to reach the current activity.
 */
package vlor.net.airing;

import android.app.Activity;

import com.karumi.dexter.Dexter;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.CountlyConfig;

import net.elvinia.app.library.BaseApplication;
import net.elvinia.app.library.util.ImageCacheInitializer;

import vlor.net.airing.comp.manager.AiringReportManager;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.PushUtils;

/**
 * The application: keeps the activity stack (BaseApplication) and runs the start-up calls of the app's parts.
 */
public class AIRingApp extends BaseApplication {

    public static Activity getCurrentActivity() {
        return BaseApplication.getCurrentActivity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLogger.initLogger(this, false, "app");
        ImageCacheInitializer.init(this);
        Dexter.initialize(this);
        // Reading AppPaths.BASE_URL loads AppPaths, whose static fields create their folders under
        // AIRingApp.getContext(), so the context must already be available when this line runs.
        Countly.sharedInstance().init(new CountlyConfig(this, getString(R.string.app_name), AppPaths.BASE_URL));
        PushUtils.init(this);
        AiringReportManager.init(this);
    }
}
