package vlor.net.airing.comp.manager;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.PrefsUtil;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.data.service.ServiceFactory;

/**
 * The user's own preferences: the trusted white list (kept in step with the server through
 * UserApi), the new-user guide flag and the count of "uncertain recipient" warnings.
 */
public class UserPreferenceManager {
    private static final String KEY_WHITE_LIST = "white_list";
    private static final String KEY_GUIDE_LOADED = "guide_loaded_";
    private static final String KEY_AUTO_TRUST = "auto_trust";
    private static final String KEY_RETRY_COUNT = "uncertain_retry_count";
    /** How many times the uncertain-recipient warning is shown. */
    private static final int MAX_RETRIES = 3;

    private static UserPreferenceManager instance;

    public static synchronized UserPreferenceManager getInstance() {
        if (instance == null) {
            instance = new UserPreferenceManager();
        }
        return instance;
    }

    private ArrayList<Long> getWhiteList() {
        List<Long> list = PrefsUtil.getObjectList(KEY_WHITE_LIST, Long.class);
        return list == null ? new ArrayList<Long>() : new ArrayList<>(list);
    }

    /** Stores the white list that came with the login settings. */
    public void updateWhiteList(UserSettingInfo settings) {
        PrefsUtil.put(KEY_WHITE_LIST, settings == null || settings.white_list == null
                ? new ArrayList<Long>() : settings.white_list);
    }

    /** A copy of the trusted mobiles. */
    public ArrayList<Long> getOtherTrustedUsers() {
        return getWhiteList();
    }

    public boolean isTrustedId(String mobile) {
        for (Long id : getWhiteList()) {
            if (String.valueOf(id).equals(mobile)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the mobile to the server's white list; listener gets (true, null) or (false, message). */
    public void addTrusted(final String mobile, final ChangeListener listener) {
        ServiceFactory.create(UserApi.class).addToWhitelist(mobile).enqueue(new ResultCallback<Object>() {
            @Override
            public void onData(Object data) {
                ArrayList<Long> list = getWhiteList();
                if (!list.contains(Long.valueOf(mobile))) {
                    list.add(Long.valueOf(mobile));
                }
                PrefsUtil.put(KEY_WHITE_LIST, list);
                listener.onChanged(true, null);
            }

            @Override
            public void showMessage(int code, Object data, String msg) {
                listener.onChanged(false, msg);
            }
        });
    }

    public void removeTrusted(final String mobile, final ChangeListener listener) {
        ServiceFactory.create(UserApi.class).deleteFromWhitelist(mobile).enqueue(new ResultCallback<Object>() {
            @Override
            public void onData(Object data) {
                ArrayList<Long> list = getWhiteList();
                list.remove(Long.valueOf(mobile));
                PrefsUtil.put(KEY_WHITE_LIST, list);
                listener.onChanged(true, null);
            }

            @Override
            public void showMessage(int code, Object data, String msg) {
                listener.onChanged(false, msg);
            }
        });
    }

    /** Set once the server has checked the phone contacts (it then trusts them on its side). */
    public void setAutoTrustEnabled(boolean enabled) {
        PrefsUtil.putBoolean(KEY_AUTO_TRUST, enabled);
    }

    /** A new user asks the server for the guide messages until they have come. */
    public boolean needsGuide() {
        return UserSession.isNewUser() && !PrefsUtil.getBoolean(KEY_GUIDE_LOADED + UserSession.getMobile(), false);
    }

    /** Marks the guide messages as received, so they are asked for no more. */
    public void setGuideLoaded(boolean loaded) {
        PrefsUtil.putBoolean(KEY_GUIDE_LOADED + UserSession.getMobile(), loaded);
    }

    public boolean isCurrentUser(String mobile) {
        return mobile != null && mobile.equals(UserSession.getMobile());
    }

    public boolean hasRetriesLeft() {
        return PrefsUtil.getInt(KEY_RETRY_COUNT, 0) < MAX_RETRIES;
    }

    public void incrementRetryCount() {
        PrefsUtil.putInt(KEY_RETRY_COUNT, PrefsUtil.getInt(KEY_RETRY_COUNT, 0) + 1);
    }
}
