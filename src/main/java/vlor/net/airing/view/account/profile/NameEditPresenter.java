/*
 * Edits the user's display name. handleIntent shows the current name from the "name" extra.
 * onNameSubmit sends the new name with the session user's id to the server. On success it caches
 * the returned user, shows a toast, closes the page with the new name under "name", and posts a
 * user-info-changed event.
 */
package vlor.net.airing.view.account.profile;

import android.app.Activity;
import android.content.Intent;

import net.elvinia.app.library.http.ApiCall;

import org.greenrobot.eventbus.EventBus;

import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.account.contract.UserNameContract;
import vlor.net.airing.view.base.paged.PagedPresenterBase;

/**
 * 用户名编辑
 */
public class NameEditPresenter extends PagedPresenterBase<UserNameContract.UserNameView>
        implements UserNameContract.UserNamePresenter {
    @Override
    public void handleIntent(Intent intent) {
        // A null intent leaves the name field without a starting value.
        if (intent != null) {
            String name = intent.getStringExtra("name");
            getView().showName(name);
        }
    }

    @Override
    public void onNameSubmit(String name) {
        // Only the name and the session user's id are set, so a user must be in the session before
        // submit.
        UserInfo user = new UserInfo();
        user.name = name;
        user._id = UserSession.getUserInfo()._id;

        ApiCall<Result<UserInfo>> apiCall = ServiceFactory.create(UserApi.class).updateUser(user);
        getView().attachView(apiCall);
        apiCall.enqueue(new ResultCallback<UserInfo>() {
            @Override
            public void onData(UserInfo userInfo) {
                onUserUpdated(userInfo);
            }

            public void onUserUpdated(UserInfo userInfo) {
                UserSession.saveUser(userInfo);

                getView().showToastRes(R.string.toast_update_name_ok);

                // 缓存UserInfo对象
                UserSession.saveUser(userInfo);
                // 返回参数
                getView().finishWithResultData(Activity.RESULT_OK, buildResultIntent(userInfo));
                // 发送更新用户信息广播
                EventBus.getDefault().post(new EventEnum(EventEnum.EVENT_MSG_USER_INFO_CHANGED));
            }
        });
    }

    /**
     * The profile screen reads this extra under "name" after request code 1000.
     */
    private Intent buildResultIntent(UserInfo userInfo) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("name", userInfo.name);
        return resultIntent;
    }
}
