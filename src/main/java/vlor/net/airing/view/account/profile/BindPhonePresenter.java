/*
 * Binds a phone number. A valid number opens the verification screen with request code 1001, and a
 * RESULT_OK from that screen closes this page with RESULT_OK too. The terms page is fetched from
 * the server and opened in the web screen. handleIntent creates the API client, so it must run
 * before onProtocolClick.
 */
package vlor.net.airing.view.account.profile;

import android.app.Activity;
import android.content.Intent;

import net.elvinia.app.library.http.ApiCall;

import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.WebInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.PhoneUtils;
import vlor.net.airing.view.account.contract.MobileContract;
import vlor.net.airing.view.account.contract.VerifyContract;
import vlor.net.airing.view.base.paged.PagedView;
import vlor.net.airing.view.web.contract.WebIntents;

/**
 * 认证手机Presenter
 */
public class BindPhonePresenter extends PagedView<MobileContract.MobileView>
        implements MobileContract.MobilePresenter {
    /**
     * Null until handleIntent runs.
     */
    private UserApi accountApi;

    @Override
    public void handleIntent(Intent intent) {
        accountApi = ServiceFactory.create(UserApi.class);
    }

    @Override
    public void submitMobile(String phoneNum) {
        // 检查手机号
        if (PhoneUtils.isValidPhone(phoneNum)) {
            // 输入验证码
            getView().launchForResult(VerifyContract.createIntent(mContext, phoneNum), 1001);
        } else {
            // 手机号错误
            getView().showToast("请输入正确的手机号");
        }
    }

    @Override
    public void onProtocolClick() {
        // 协议网页
        ApiCall<Result<WebInfo>> apiCall = accountApi.getProtocol();
        getView().attachView(apiCall);
        apiCall.enqueue(new ResultCallback<WebInfo>() {
            @Override
            public void onData(WebInfo webInfo) {
                handleWebInfo(webInfo);
            }

            public void handleWebInfo(WebInfo webInfo) {
                // A null response opens no page.
                if (webInfo != null) {
                    getView().launch(WebIntents.createIntent(mContext, webInfo.title, webInfo.url));
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result only reaches the base class handling and leaves this
        // page open.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 认证手机完成
            getView().finishWithResultCode(Activity.RESULT_OK);
        }
    }
}
