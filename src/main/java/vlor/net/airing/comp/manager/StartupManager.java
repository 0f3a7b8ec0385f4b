package vlor.net.airing.comp.manager;

import android.os.Handler;
import android.os.Looper;

import com.karumi.dexter.Dexter;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.DataUploadApi;
import vlor.net.airing.data.bean.SessionInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AppLogger;

/**
 * Start-up tasks: on every start of the home screen (onStart) and after a login (refreshTasks).
 */
public class StartupManager {
    private static final String TAG = "StartupManager";

    private static StartupManager instance;

    public static synchronized StartupManager getInstance() {
        if (instance == null) {
            instance = new StartupManager();
        }
        return instance;
    }

    /**
     * Locates the phone and then uploads this session with the location, caches the app's
     * default settings and checks which phone contacts are registered.
     */
    public void onStart() {
        locateAndUpload();
        new ChimeManager().syncDefaultSetting();
        ContactsManager.getInstance().syncContacts();
    }

    /** Dexter takes one request at a time: while one is open (Home's contacts), the location is asked after it. */
    private void locateAndUpload() {
        if (Dexter.isRequestOngoing()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    locateAndUpload();
                }
            }, 500);
            return;
        }
        LocateManager.locate(AIRingApp.getContext(), new Runnable() {
            @Override
            public void run() {
                uploadSession();
            }
        });
    }

    /**
     * After a login: uploads the chime times changed while logged out, imports the phone's
     * calendar (then pulls the arranges it made), and runs the tasks of onStart.
     */
    public void refreshTasks() {
        new ChimeManager().syncSettingsAfterLogin();
        new CalendarManager(AIRingApp.getContext()).importCalendarEvents(new CalendarManager.CalendarCallback() {
            @Override
            public void onResult(boolean success) {
                AppLogger.info(TAG, "importCalendarEvents: " + success);
                if (success) {
                    ArrangeManager.getInstance().sync();
                }
            }
        });
        onStart();
    }

    private void uploadSession() {
        SessionInfo sessionInfo = new SessionInfo();
        sessionInfo.location = UserSession.getLocationInfo();
        ServiceFactory.create(DataUploadApi.class).createSession(sessionInfo).enqueue(new ResultCallback<Object>() {
            @Override
            public void onData(Object data) {
                AppLogger.info(TAG, "session uploaded");
            }

            @Override
            public void showMessage(int code, Object data, String msg) {
                AppLogger.info(TAG, "session upload failed: " + code + " " + msg);
            }
        });
    }
}
