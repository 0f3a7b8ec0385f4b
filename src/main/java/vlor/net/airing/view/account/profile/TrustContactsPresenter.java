/*
 * Shows the address book with trusted people marked, and toggles trust for a contact. handleIntent
 * matches the trusted ids from UserPreferenceManager against contacts' mobiles. Ids with no
 * matching contact are added to the front of the list as placeholder entries. setTrust calls
 * addTrust or removeTrust, which update the contact flag only after the manager confirms. The
 * invite flow opens a contact picker with request code 121, then sends the chosen users to the
 * server as invites and texts them an SMS invite.
 */
package vlor.net.airing.view.account.profile;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.ShareManager;
import vlor.net.airing.comp.manager.UserPreferenceManager;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.ContactsInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.data.listener.SuccessListener;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.view.account.contract.TrustUsersContract;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.message.intent.ContactsIntents;

/**
 * 信任用户接口
 */
public class TrustContactsPresenter extends PagedPresenterBase<TrustUsersContract.TrustUsersView>
        implements TrustUsersContract.TrustUsersPresenter {
    /**
     * Both managers are set in handleIntent, which must run before setTrust or the trust helpers
     * use trustManager.
     */
    private ContactsManager contactsManager;
    private UserPreferenceManager trustManager;

    @Override
    public void handleIntent(Intent intent) {
        contactsManager = ContactsManager.getInstance(mContext);
        trustManager = UserPreferenceManager.getInstance();

        // Ids that match a contact are removed from this list below, so afterwards it holds only
        // ids with no contact.
        ArrayList<Long> otherTrustedUsers = trustManager.getOtherTrustedUsers();
        LinkedHashSet<ContactsInfo> contactsInfos = contactsManager.getContactsSet();

        if (!ValidateUtil.isEmpty(otherTrustedUsers)) {
            Set<Long> sets = new HashSet<>();
            for (ContactsInfo contactsInfo : contactsInfos) {
                // Long.parseLong throws NumberFormatException for a mobile that is not a plain
                // decimal number, such as "138 0000 0000". Such a contact is not matched here.
                long mobile;
                try {
                    mobile = Long.parseLong(contactsInfo.mobile);
                } catch (NumberFormatException e) {
                    continue;
                }
                // The parsed long is boxed for contains, so mobile "13800000000" matches the id
                // 13800000000L.
                if (otherTrustedUsers.contains(mobile)) {
                    contactsInfo.isTrust = true;
                    sets.add(mobile);
                }
            }
            // Matched ids are removed after the loop rather than inside it, because removing
            // during the loop would change the list while it is being read.
            otherTrustedUsers.removeAll(sets);
        }

        ArrayList<ContactsInfo> tempList = new ArrayList<>();
        tempList.addAll(contactsInfos);

        // Each leftover id becomes a placeholder contact marked trusted and is inserted at index
        // 0. Leftover ids [5, 7] therefore give [7, 5, contacts...].
        if (!ValidateUtil.isEmpty(otherTrustedUsers)) {
            for (Long uniId : otherTrustedUsers) {
                ContactsInfo contactsInfo = new ContactsInfo("？？", String.valueOf(uniId));
                contactsInfo.isTrust = true;
                tempList.add(0, contactsInfo);
            }
        }

        getView().showContacts(tempList);
    }

    /**
     * Flips the contact's current state; the flag changes only when the manager reports a change.
     */
    @Override
    public void setTrust(ContactsInfo contactsInfo, SuccessListener successListener) {
        // 处理信任逻辑

        if (contactsInfo.isTrust) {
            removeTrust(contactsInfo, successListener);
        } else {
            addTrust(contactsInfo, successListener);
        }
    }

    /**
     * Shares the app name and invite text with a fixed download page through ShareManager.
     */
    @Override
    public void inviteUsers() {
        ShareManager.shareWebpageWithImage(mContext, 0,
                ResourceUtil.getString(R.string.app_name),
                ResourceUtil.getString(R.string.invite_share_content),
                "http://a.app.qq.com/o/simple.jsp?pkgname=vlor.net.airing",
                null);
    }

    /**
     * Request code 121 is matched in onActivityResult.
     */
    @Override
    public void pickContactsToInvite() {
        // 选择邀请用户
        getView().launchForResult(ContactsIntents.createInstalledDisabledIntent(mContext),
                121);
    }

    /**
     * Shows loading until the manager answers, and ignores the answer if the view has gone. A
     * change marks the contact trusted and calls the listener; no change shows obj as a toast when
     * it is not null.
     */
    private void addTrust(final ContactsInfo contact, final SuccessListener successListener) {
        getView().showLoading();
        trustManager.addTrusted(contact.mobile, new ChangeListener() {
            @Override
            public void onChanged(boolean isChanged, Object obj) {
                if (getView() != null) {
                    getView().hideLoading();
                    if (isChanged) {
                        contact.isTrust = true;
                        successListener.onSuccess();
                    } else if (obj != null) {
                        getView().showToast(obj.toString());
                    }
                }
            }
        });
    }

    /**
     * Same as addTrust, except that a confirmed change clears the contact's trusted flag.
     */
    private void removeTrust(final ContactsInfo contact, final SuccessListener successListener) {
        getView().showLoading();
        trustManager.removeTrusted(contact.mobile, new ChangeListener() {
            @Override
            public void onChanged(boolean isChanged, Object obj) {
                if (getView() != null) {
                    getView().hideLoading();
                    if (isChanged) {
                        contact.isTrust = false;
                        successListener.onSuccess();
                    } else if (obj != null) {
                        getView().showToast(obj.toString());
                    }
                }
            }
        });
    }

    /**
     * The picked users arrive under "EXTRA_SELECTED_USERS". A non-empty list is sent to the server
     * as invites and also texted the SMS invite; an empty list does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 121 && resultCode == Activity.RESULT_OK) {
            ArrayList<UserInfo> list = getListExtra(data, "EXTRA_SELECTED_USERS");
            if (!ValidateUtil.isEmpty(list)) {
                // 邀请用户
                submitInvites(list);
                // 短信分享(发短信)
                ShareManager.sendSmsToUsers(mContext, list,
                        ResourceUtil.getString(R.string.invite_share_content_sms));
            }
        }
    }

    private void submitInvites(ArrayList<UserInfo> list) {
        ArrayList<ContactsInfo> contacts = new ArrayList<>();
        // Each picked user is reduced to a contact holding only name and mobile for the invite
        // request.
        for (UserInfo userInfo : list) {
            contacts.add(new ContactsInfo(userInfo.name, userInfo.mobile));
        }
        ServiceFactory.create(UserApi.class).inviteUsers(contacts).enqueue(new ResultCallback<ArrayList<String>>() {
            @Override
            public void showMessage(int result, ArrayList<String> list, String msg) {
                showInvitedMessage(result, list, msg);
            }

            @Override
            public void onData(ArrayList<String> list) {
                onInvitedList(list);
            }

            public void onInvitedList(ArrayList<String> list) {

            }

            public void showInvitedMessage(int result, ArrayList<String> list, String msg) {

            }
        });
    }
}
