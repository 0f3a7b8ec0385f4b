/*
 * Chooses the daily chime times the app uses and keeps them in step with the server. The source
 * depends on login state and the "chime_not_change" preference, which defaults to true: the cached
 * server default setting or a built-in list, the locally saved "chime_times" list, or the times
 * held in UserSession. updateChimeTimes clears the flag and stores the list locally before
 * uploading it. Only a successful upload sets the flag back and drops the local copy, and
 * syncSettingsAfterLogin resends a change that has not been uploaded yet.
 */
package vlor.net.airing.comp.manager;

import java.util.ArrayList;
import java.util.HashMap;

import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ValidateUtil;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.AppSettingInfo;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AnalyticsUtils;

public class ChimeManager {

    private String TAG = "ChimeManager";

    public ChimeManager() {
    }

    /**
     * 获取响铃时间
     */
    public ArrayList<String> getChimeAt() {
        ArrayList<String> chime_at;
        // A logged-out user who never changed the times gets defaults. A pending local change wins
        // over everything else, whether the user is logged in or not.
        if (!UserSession.isLoggedIn() && PrefsUtil.getBoolean("chime_not_change", true)) { // 未登录 未修改 默认
            Logger2.errorWithTag(TAG, "未登录 未修改 默认");
            // The cached server default comes from saveDefaultSetting and is used only if it
            // exists and its chime_at list is non-empty.
            AppSettingInfo defaultSetting = PrefsUtil.getObject("app_default_setting", AppSettingInfo.class);
            if (defaultSetting != null && !ValidateUtil.isEmpty(defaultSetting.chime_at)) {
                Logger2.errorWithTag(TAG, "未登录 未修改 服务端默认");
                chime_at = defaultSetting.chime_at;
            }else{ // 默认时间值
                Logger2.errorWithTag(TAG, "未登录 未修改 本地默认");
                chime_at = new ArrayList<>();
                // Built-in fallback of four "HH:mm:ss" times, used when no usable server default
                // is cached.
                chime_at.add("09:00:00");
                chime_at.add("12:00:00");
                chime_at.add("18:00:00");
                chime_at.add("21:00:00");
            }
        }else if(!PrefsUtil.getBoolean("chime_not_change", true)){
            Logger2.errorWithTag(TAG, "改变  未同步 取本地配置");
            // 本地 改变
            chime_at = (ArrayList<String>) PrefsUtil.getObjectList("chime_times", String.class);
        }else{
            Logger2.errorWithTag(TAG, "已同步， 取服务端设置");
            // 服务端
            chime_at = UserSession.getChimeTimes();
        }
        return chime_at;
    }

    /**
     * 同步默认配置
     */
    public void syncDefaultSetting(){
        // The request runs asynchronously. Only a delivered result reaches saveDefaultSetting, and
        // showMessage does nothing, so the earlier cache is kept in that case.
        ServiceFactory.create(UserApi.class).getAppSettings().enqueue(new ResultCallback<AppSettingInfo>(){
            @Override
            public void onData(AppSettingInfo data) {
                saveDefaultSetting(data);
            }

            @Override
            public void showMessage(int status, AppSettingInfo data, String msg) {

            }
        });
    }

    /**
     * A null result removes the cache, so getChimeAt falls back to the built-in times.
     */
    private void saveDefaultSetting(AppSettingInfo appSettingInfo) {
        if (appSettingInfo != null) {
            PrefsUtil.put("app_default_setting", appSettingInfo);
        }else{
            PrefsUtil.remove("app_default_setting");
        }
    }

    /**
     * 设置Chime时间
     */
    public void updateChimeTimes(ArrayList<String> chimeTimes){
        Logger2.errorWithTag(TAG, "弹框确认调用 start");

        // Only chime_at is replaced. The other fields of the stored user setting are sent as they
        // are, and a new empty setting is used when none is stored.
        UserSettingInfo settingInfo = UserSession.getUserSetting();
        if (settingInfo == null) {
            settingInfo = new UserSettingInfo();
        }
        settingInfo.chime_at = chimeTimes;

        // Written before the request so the new times are kept even if the upload never succeeds.
        // getChimeAt then reads them locally, and syncSettingsAfterLogin can resend them.
        PrefsUtil.put("chime_not_change", false);
        PrefsUtil.put("chime_times", chimeTimes);

        ServiceFactory.create(UserApi.class).createUserSetting(settingInfo).enqueue(new ResultCallback<UserSettingInfo>() {
            @Override
            public void onData(UserSettingInfo data) {
                Logger2.errorWithTag(TAG, "弹框确认调用 success");
                // After the server accepts the times, resetting the flag and removing the local
                // copy send getChimeAt back to the server-side setting saved just below.
                PrefsUtil.put("chime_not_change", true);
                PrefsUtil.remove("chime_times");

                UserSession.saveUserSetting(data);
                // The analytics value lists each time's hour followed by " | ". For example,
                // ["09:00:00", "21:00:00"] gives "09 | 21 | ", and an empty or null list is
                // recorded as "null".
                HashMap<String, String> valueMap = new HashMap<>();
                if (!ValidateUtil.isEmpty(chimeTimes)) {
                    String seg = "";
                    for (String time : chimeTimes) {
                        String[] split = time.split(":");
                        if (split.length > 0) {
                            seg += split[0] + " | ";
                        }
                    }
                    valueMap.put("time", seg);
                }else{
                    valueMap.put("time", "null");
                }
                AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_CHIME_TIME, valueMap);
            }

            @Override
            public void showMessage(int status, UserSettingInfo data, String msg) {
            }
        });
    }

    /**
     * 登录后 同步设置
     */
    public void syncSettingsAfterLogin(){
        // There is nothing to resend unless updateChimeTimes left an unconfirmed change.
        if (PrefsUtil.getBoolean("chime_not_change", true)) {
            Logger2.errorWithTag(TAG, "登录后 同步设置调用 return  已同步");
        }else {
            Logger2.errorWithTag(TAG, "登录后 同步设置调用 start");
            // Resends the stored list with the same success handling as updateChimeTimes,
            // including the analytics event.
            ArrayList<String> chimeTimes = (ArrayList<String>) PrefsUtil.getObjectList("chime_times", String.class);

            UserSettingInfo settingInfo = UserSession.getUserSetting();
            if (settingInfo == null) {
                settingInfo = new UserSettingInfo();
            }
            settingInfo.chime_at = chimeTimes;

            ServiceFactory.create(UserApi.class).createUserSetting(settingInfo).enqueue(new ResultCallback<UserSettingInfo>() {
                @Override
                public void onData(UserSettingInfo data) {
                    Logger2.errorWithTag(TAG, "登录后 同步设置调用 success");
                    PrefsUtil.put("chime_not_change", true);
                    PrefsUtil.remove("chime_times");

                    UserSession.saveUserSetting(data);
                    HashMap<String, String> valueMap = new HashMap<>();
                    if (!ValidateUtil.isEmpty(chimeTimes)) {
                        String seg = "";
                        for (String time : chimeTimes) {
                            String[] split = time.split(":");
                            if (split.length > 0) {
                                seg += split[0] + " | ";
                            }
                        }
                        valueMap.put("time", seg);
                    }else{
                        valueMap.put("time", "null");
                    }
                    AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_CHIME_TIME, valueMap);
                }

                @Override
                public void showMessage(int status, UserSettingInfo data, String msg) {
                }
            });
        }
    }
}
