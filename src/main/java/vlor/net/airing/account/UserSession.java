package vlor.net.airing.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.utils.JsonUtils;

/**
 * The logged-in user: token, user info (mobile), settings, last location and flags, kept in
 * SharedPreferences "user_session" (objects as JSON). Logged in = a token is
 * stored; an empty token logs out and clears the user and the settings.
 */
public class UserSession {

    private static final String PREFS = "user_session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER = "user";
    private static final String KEY_SETTING = "user_setting";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_NEW_USER = "new_user";

    /** Parsed copies of the stored JSON, kept while the stored text is unchanged. */
    private static String userJson, settingJson;
    private static UserInfo user;
    private static UserSettingInfo setting;
    private static boolean arrangeShowing;
    private static boolean defaultBroadcast;
    /** Media list handed from a compose screen to the image select screen. */
    private static ArrayList<LocalMedia> imageList;

    private static SharedPreferences prefs() {
        return AIRingApp.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static <T> T read(String key, Class<T> cls) {
        String json = prefs().getString(key, null);
        return json == null ? null : JsonUtils.fromJson(json, cls);
    }

    private static void write(String key, Object value) {
        if (value == null) prefs().edit().remove(key).apply();
        else prefs().edit().putString(key, JsonUtils.toJson(value)).apply();
    }

    public static String getAccessToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public static void setToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
        if (TextUtils.isEmpty(token)) {
            saveUser((UserInfo) null);
            saveUserSetting(null);
        }
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /** Saves a login: token, user and the user's settings. */
    public static void saveUser(String token, UserInfo userInfo, UserSettingInfo settings) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
        saveUser(userInfo);
        saveUserSetting(settings);
    }

    public static void saveUser(UserInfo userInfo) {
        write(KEY_USER, userInfo);
    }

    /** The stored user, or null when none is stored. */
    public static synchronized UserInfo getUserInfo() {
        String json = prefs().getString(KEY_USER, null);
        if (json == null || !json.equals(userJson)) {
            user = json == null ? null : JsonUtils.fromJson(json, UserInfo.class);
            userJson = json;
        }
        return user;
    }

    /** The user's mobile, "" when no user is stored. */
    public static String getMobile() {
        UserInfo info = getUserInfo();
        return info == null || info.mobile == null ? "" : info.mobile;
    }

    public static synchronized UserSettingInfo getUserSetting() {
        String json = prefs().getString(KEY_SETTING, null);
        if (json == null || !json.equals(settingJson)) {
            setting = json == null ? null : JsonUtils.fromJson(json, UserSettingInfo.class);
            settingJson = json;
        }
        return setting;
    }

    public static void saveUserSetting(UserSettingInfo settingInfo) {
        write(KEY_SETTING, settingInfo);
    }

    /** The user's chime times, empty when none are set. */
    public static ArrayList<String> getChimeTimes() {
        UserSettingInfo settingInfo = getUserSetting();
        return settingInfo == null || settingInfo.chime_at == null ? new ArrayList<String>() : settingInfo.chime_at;
    }

    /** The user's daily broadcast setting, or null. */
    public static UserSettingInfo.BroadcastInfo getBroadcastInfo() {
        UserSettingInfo settingInfo = getUserSetting();
        return settingInfo == null ? null : settingInfo.broadcast;
    }

    /** Set while a day list is read on request (not the timed daily report). */
    public static void setDefaultBroadcast(boolean forced) {
        defaultBroadcast = forced;
    }

    public static boolean isDefaultBroadcast() {
        return defaultBroadcast;
    }

    /** The last known location, or null. */
    public static LocationInfo getLocationInfo() {
        return read(KEY_LOCATION, LocationInfo.class);
    }

    public static void saveLocation(LocationInfo location) {
        write(KEY_LOCATION, location);
    }

    public static void setNewUser(boolean newUser) {
        prefs().edit().putBoolean(KEY_NEW_USER, newUser).apply();
    }

    /** Whether the last login was the first of this user (the server's is_new_user). */
    public static boolean isNewUser() {
        return prefs().getBoolean(KEY_NEW_USER, false);
    }

    public static void setArrangeShowing(boolean showing) {
        arrangeShowing = showing;
    }

    /** Whether the arrangement briefing screen is showing. */
    public static boolean isArrangeShowing() {
        return arrangeShowing;
    }

    public static void setImageList(ArrayList<LocalMedia> images) {
        imageList = images;
    }

    public static ArrayList<LocalMedia> getImageList() {
        return imageList;
    }
}
