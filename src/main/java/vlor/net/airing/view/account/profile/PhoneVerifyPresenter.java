/*
 * Drives a phone-number login: handleIntent reads the number and creates the user API, onSendCode
 * requests an SMS code and keeps the token the server returns, and onVerifyCode sends that token
 * with the typed code. On a successful check it stores the whitelist, the new-user flag and the
 * session, resets the guides, binds push to the phone, updates preferences, refreshes startup
 * tasks, broadcasts a login event and closes the screen with RESULT_OK. handleIntent must run
 * first, because both other methods use accountApi and phone.
 */
package vlor.net.airing.view.account.profile;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.AppStateUtils;
import net.elvinia.app.library.util.DeviceUtils;
import net.elvinia.app.library.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;

import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.StartupManager;
import vlor.net.airing.comp.manager.UserPreferenceManager;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.VerifyInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.utils.PushUtils;
import vlor.net.airing.view.account.contract.VerifyContract;
import vlor.net.airing.view.base.paged.PagedView;

public class PhoneVerifyPresenter extends PagedView<VerifyContract.VerifyView> implements VerifyContract.VerifyPresenter {
    /**
     * Server token from the latest onSendCode response; a second send replaces it, so verification
     * uses the most recently received token.
     */
    private String token;
    private String phone;
    private UserApi accountApi;

    @Override
    public void handleIntent(Intent intent) {
        accountApi = ServiceFactory.create(UserApi.class);
        phone = intent.getStringExtra("phone");
        getView().showMobile(phone);
    }

    @Override
    public void onSendCode() {
        // The device id is computed only when none is stored and is then cached under
        // "devices_id", so later sends reuse the stored value.
        String deviceId = PrefsUtil.getString("devices_id");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceUtils.getDeviceId(mContext);
            PrefsUtil.put("devices_id", deviceId);
        }
        // Defaults to an empty string when no push registration id has been stored.
        String registrationId = PrefsUtil.getString("registration_id", "");
        accountApi.sendVerificationCode(phone, AppStateUtils.getAppVersion(mContext), deviceId, registrationId).enqueue(new ResultCallback<String>() {
            @Override
            public void onData(String token) {
                // token stays null until this response arrives; until then onVerifyCode asks for
                // a code first.
                PhoneVerifyPresenter.this.token = token;
            }
        });
    }

    @Override
    public void onVerifyCode(String code) {
        // No code has been sent yet, so there is nothing to check against.
        if (token == null) {
            getView().showToast("请先获取验证码");
            return;
        }
        // The typed code is checked against the token from the send step, not against the phone
        // number.
        ApiCall<Result<VerifyInfo>> call = accountApi.checkVerificationCode(token, code);
        // The call is attached to the view before it is enqueued, so the view holds it before any
        // response can arrive.
        getView().attachView(call);
        call.enqueue(new ResultCallback<VerifyInfo>() {
            @Override
            public void onData(VerifyInfo data) {
                //标记白名单
                UserPreferenceManager.getInstance().updateWhiteList(data.settings);
                // The whitelist and new-user flag are written before the session is saved.
                UserSession.setNewUser(data.is_new_user);
                //保存用户记录
                UserSession.saveUser(data.access_token, data.user, data.settings);
                // After saveUser, so the guides are reset for a logged-in user.
                GuideManager.init();
                //绑定推送别名
                PushUtils.setAlias(phone);
                PrefsUtil.putLong("sp_sms_time", System.currentTimeMillis());
                // The key is built from the mobile number returned by the server, not from the
                // phone extra.
                PrefsUtil.putBoolean("sp_arrange_success18" + data.user.mobile, false);
                StartupManager.getInstance().refreshTasks();
                // Listeners hear about the login before the screen finishes.
                EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_USER_LOGIN));
                getView().finishWithResultCode(Activity.RESULT_OK);
            }
        });
    }
}
