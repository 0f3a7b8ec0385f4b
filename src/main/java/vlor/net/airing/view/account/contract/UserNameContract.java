/*
 * Calls for editing a user's name. createIntent passes the current name under the "name" extra
 * key, the view shows it, and the presenter receives the submitted one.
 */
package vlor.net.airing.view.account.contract;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.view.account.activity.UserNameActivity;
import vlor.net.airing.view.base.contract.BaseContract;

/**
 * 用户名
 */
public class UserNameContract {

    public static Intent createIntent(Context context, String name) {
        return new Intent(context, UserNameActivity.class)
                .putExtra("name", name);
    }

    public interface UserNameView extends BaseContract.BaseDialogView {

        void showName(String name);

    }

    public interface UserNamePresenter extends BaseContract.ActivityView {

        void onNameSubmit(String name);

    }
}
