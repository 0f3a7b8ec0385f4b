/*
 * Builds Intents for ContsGroupEditActivity in three forms: with no extras, with an existing group
 * under EXTRA_GROUP_INFO, or with a list of users under EXTRA_USER_INFOS. It also declares the
 * screen's two interfaces. ContsGroupEditView carries the actions of picking members and saving
 * under a name. ContsGroupEditPresenter displays the users and the group info, with a flag telling
 * whether the group is new.
 */
package vlor.net.airing.view.message.intent;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.message.activity.ContsGroupEditActivity;

public class ContsGroupEditIntents {

    /**
     * Supplies neither a group nor a user list to the activity.
     */
    public static Intent createEditIntent(Context context) {
        return new Intent(context, ContsGroupEditActivity.class);
    }

    public static Intent createEditIntentForGroup(Context context, ContsGroupInfo info){
        return new Intent(context, ContsGroupEditActivity.class)
                .putExtra("EXTRA_GROUP_INFO", info);
    }

    public static Intent createEditIntentForUsers(Context context, ArrayList<UserInfo> infos){
        return new Intent(context, ContsGroupEditActivity.class)
                .putExtra("EXTRA_USER_INFOS", infos);
    }

    public interface ContsGroupEditView extends BaseContract.ActivityView {
        void pickMembers();

        void saveGroup(String groupName);
    }


    /**
     * showGroupInfo's isNew flag tells the display whether info is a group being created rather
     * than one being edited.
     */
    public interface ContsGroupEditPresenter extends BaseContract.BaseDialogView {
        void showUsers(ArrayList<UserInfo> users);

        void showGroupInfo(boolean isNew, ContsGroupInfo info);

    }

}
