/*
 * Declares how TrustUsersActivity and its presenter talk. The view receives contact lists, the
 * presenter handles invites and trust changes, and createIntent opens the screen.
 */
package vlor.net.airing.view.account.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ContactsInfo;
import vlor.net.airing.data.listener.SuccessListener;
import vlor.net.airing.view.account.activity.TrustUsersActivity;
import vlor.net.airing.view.base.contract.BaseContract;

/**
 * 信任用户
 */

public class TrustUsersContract {

    public static Intent createIntent(Context context) {
        return new Intent(context, TrustUsersActivity.class);
    }

    public interface TrustUsersView extends BaseContract.BaseDialogView {

        void showContacts(ArrayList<ContactsInfo> data);

    }

    public interface TrustUsersPresenter extends BaseContract.ActivityView {

        void inviteUsers();

        void pickContactsToInvite();

        /**
         * The listener signals success. The activity then redraws the tag from info.isTrust, so
         * implementations should update that field before calling it.
         */
        void setTrust(ContactsInfo info, SuccessListener listener);
    }
}
