/*
 * Holds the splash screen for about two seconds, then on the main thread either reports the module
 * as loaded on the first launch or opens the home screen and finishes on later ones. A stored
 * boolean under "splash_perms" tells the two cases apart.
 */
package vlor.net.airing.view.main.compose;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import net.elvinia.app.library.util.PrefsUtil;

import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.HomeIntents;
import vlor.net.airing.view.main.navigation.ModuleContract;

public class SplashPresenter extends PagedPresenterBase<ModuleContract.ModuleView> implements ModuleContract.ModulePresenter {

    private final String splashPermsKey = "splash_perms";
    private final long splashDelay = 2000L;

    private long startTime;

    @Override
    public void handleIntent(Intent intent) {
        startTime = SystemClock.uptimeMillis();
        scheduleNavigation();
    }

    private void scheduleNavigation() {
        // The wait is 2000 ms minus the time since handleIntent stamped startTime, so right after
        // that call it stays close to 2000 ms.
        long remainingDelay = splashDelay - (SystemClock.uptimeMillis() - startTime);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing happens if the view is gone when the delay ends.
                if (getView() != null) {
                    boolean isFirst = PrefsUtil.getBoolean(splashPermsKey, true);
                    if (isFirst) {
                        // Stored as false before calling the view, so only the first run takes
                        // this branch.
                        PrefsUtil.putBoolean(splashPermsKey, false);
                        getView().onModuleLoaded();
                    } else {
                        getView().launchAndFinish(HomeIntents.buildHomeIntent(mContext), true);
                    }
                }
            }
        }, remainingDelay);
    }
}
