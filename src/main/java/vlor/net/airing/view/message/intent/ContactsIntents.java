/*
 * Builds Intents that open ContactsActivity and declares the two interfaces of that screen. The
 * factory methods differ only in their extras. One sets just the installed-disabled flag. The
 * others set the selected users and groups plus whether groups are shown, and both convenience
 * methods route through createContactsIntent. ContactsPresenter lists the callbacks for selection
 * and group changes, while ContactsView lists what is drawn: the contact lists, selection
 * refreshes and invite mode.
 */
package vlor.net.airing.view.message.intent;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.message.activity.ContactsActivity;

public class ContactsIntents {

    /**
     * Carries only EXTRA_INSTALLED_DISABLE and none of the selection extras that
     * createContactsIntent sets.
     */
    public static Intent createInstalledDisabledIntent(Context context) {
        return new Intent(context, ContactsActivity.class)
                .putExtra("EXTRA_INSTALLED_DISABLE", true);
    }

    public static Intent createUsersIntent(Context context,
                                           ArrayList<UserInfo> infos) {
        // Passing null groups still puts the EXTRA_SELECTED_GROUPS key on the Intent, with a null
        // value, and sets EXTRA_IS_SHOW_GROUP to false.
        return createContactsIntent(context, infos, null, false);
    }

    public static Intent createUsersAndGroupsIntent(Context context,
                                                    ArrayList<UserInfo> users, ArrayList<ContsGroupInfo> groups) {
        return createContactsIntent(context, users, groups, true);
    }

    /**
     * The ArrayLists go in through the Serializable overload of putExtra, so their elements need
     * to be Serializable when the Intent is parceled to start the activity.
     */
    public static Intent createContactsIntent(Context context,
                                              ArrayList<UserInfo> userInfos, ArrayList<ContsGroupInfo> groupInfos,
                                              boolean isShowGroup) {
        return new Intent(context, ContactsActivity.class)
                .putExtra("EXTRA_SELECTED_GROUPS", groupInfos)
                .putExtra("EXTRA_IS_SHOW_GROUP", isShowGroup)
                .putExtra("EXTRA_SELECTED_USERS", userInfos);
    }

    /**
     * Callbacks for user actions: toggling a user, adding, removing or updating a group,
     * confirming the selected users, or asking for the group manager.
     */
    public interface ContactsPresenter extends BaseContract.ActivityView {
        void onUsersSelected(ArrayList<UserInfo> userInfos);

        void openGroupManager();

        void showMessage(String message);

        void onGroupAdded(ContsGroupInfo info);

        void onGroupRemoved(ContsGroupInfo info);

        void onGroupUpdated(ContsGroupInfo info);

        void onUserToggled(UserInfo info);
    }

    /**
     * showContacts receives the full groups and users alongside their selected subsets, so the
     * view can mark which entries start out chosen.
     */
    public interface ContactsView extends BaseContract.BaseDialogView {
        void showContacts(ArrayList<ContsGroupInfo> groups, ArrayList<ContsGroupInfo> selectedGroups,
                          ArrayList<UserInfo> recentUsers,
                          ArrayList<UserInfo> contactUsers,
                          ArrayList<UserInfo> selectedUsers);

        void refreshSelection();

        void updateSelection();

        void setInviteMode(boolean invite);
    }
}
