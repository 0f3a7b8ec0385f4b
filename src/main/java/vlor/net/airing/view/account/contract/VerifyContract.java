/*
 * Calls for checking a phone number by code. createIntent passes the number under "phone", the
 * view shows it, and the presenter sends a code and checks the one entered.
 */
package vlor.net.airing.view.account.contract;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.view.account.activity.VerifyActivity;
import vlor.net.airing.view.base.contract.FormView;
import vlor.net.airing.view.base.contract.FormViewBase;

/**
 * 手机号验证
 */
public class VerifyContract {

    public static Intent createIntent(Context context, String phone) {
        return new Intent(context, VerifyActivity.class)
                .putExtra("phone", phone);
    }

    public interface VerifyView extends FormViewBase {

        void showMobile(String mobile);
    }

    public interface VerifyPresenter extends FormView {

        void onVerifyCode(String code);

        void onSendCode();

    }
}
