/*
 * Handles the home screen. An intent can ask to clear all app notifications. refreshHome first
 * makes sure the record-audio permission has been requested, then attaches the view to the
 * contacts manager and starts the startup manager, and two seconds later checks for an update.
 */
package vlor.net.airing.view.main.compose;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;

import net.elvinia.app.library.util.PermissionUtil;

import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.StartupManager;
import vlor.net.airing.comp.receiver.NotificationReceiver;
import vlor.net.airing.comp.update.UpdateChecker;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.utils.PermissionUtils;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.HomeIntents;

public class HomePresenter extends PagedPresenterBase<HomeIntents.HomeView>
        implements HomeIntents.HomePresenter {
    @Override
    public void handleIntent(Intent intent) {
        handleHomeIntent(intent);
    }

    @Override
    public void handleHomeIntent(Intent intent) {
        // The extra defaults to false, so notifications are cleared only when it is explicitly
        // true.
        if (intent.getBooleanExtra("EXTRA_CLEAN_MESSAGE", false)) {
            NotificationReceiver.cancelAllNotifications(mContext);
        }
    }

    @Override
    public void refreshHome() {
        if (!PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestRecordAudioPermission(getView(),
                    new ResultListener() {
                        @Override
                        public void onResult(boolean shouldShowRequestPermissionRationale) {
                            //获取联系人
                            ContactsManager.getInstance().attachView(getView());
                            StartupManager.getInstance().onStart();
                        }
                    }
            );
        } else {
            //获取联系人
            ContactsManager.getInstance().attachView(getView());
            StartupManager.getInstance().onStart();
        }

        // Check update.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UpdateChecker.checkUpdate(getView());
            }
        }, 2000);
    }
}
