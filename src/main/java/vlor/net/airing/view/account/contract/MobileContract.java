/*
 * Links MobileActivity with its presenter. createIntent opens the screen, and the presenter
 * interface takes the submitted number and protocol clicks.
 */
package vlor.net.airing.view.account.contract;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.view.account.activity.MobileActivity;
import vlor.net.airing.view.base.contract.FormView;
import vlor.net.airing.view.base.contract.FormViewBase;

/**
 * 手机号输入
 */
public class MobileContract {

    public static Intent createIntent(Context context) {
        return new Intent(context, MobileActivity.class);
    }

    public interface MobileView extends FormViewBase {

    }

    public interface MobilePresenter extends FormView {

        /**
         * MobileActivity passes the number here already trimmed.
         */
        void submitMobile(String mobile);

        void onProtocolClick();
    }
}
