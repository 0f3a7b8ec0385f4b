/*
 * Backs a picker for users and, optionally, whole groups. handleIntent loads all contacts, recent
 * users, the preselected users and groups, and the group list when EXTRA_IS_SHOW_GROUP is set.
 * Selecting a group adds its members to selectedUsers. Unselecting a group removes the members no
 * other selected group holds, and unselecting a user drops selected groups left without a selected
 * member. Results from the group manager (101) and group editor (102) are merged back, and
 * onUsersSelected returns users and groups.
 */
package vlor.net.airing.view.message.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.message.intent.ContactsIntents;
import vlor.net.airing.view.message.intent.ContsGroupEditIntents;
import vlor.net.airing.view.message.intent.ContsGroupIntents;

public class UserGroupSelectPresenter extends PagedPresenterBase<ContactsIntents.ContactsView> implements
    ContactsIntents.ContactsPresenter {

  /**
   * allGroups stays null unless groups are shown. When empty it holds one placeholder group
   * "暂无群发组" with id -1.
   */
  private ArrayList<ContsGroupInfo> selectedGroups, allGroups;
  private ArrayList<UserInfo> contactUsers = new ArrayList<>(), selectedUsers, recentUsers = new ArrayList<>();
  private ContactsManager contactManager;
  /**
   * installedDisable comes from EXTRA_INSTALLED_DISABLE. It sets invite mode, and its negation is
   * passed when loading recent users.
   */
  private boolean showGroups, installedDisable;

  @Override
  public void handleIntent(Intent intent) {

    contactManager = ContactsManager.getInstance(mContext);
    contactUsers.addAll(contactManager.getAllUserInfos());
    installedDisable = intent.getBooleanExtra("EXTRA_INSTALLED_DISABLE", false);
    // getUserInfos is called with 20 and the negated flag.
    recentUsers.addAll(contactManager.getUserInfos(20, !installedDisable));
    selectedUsers = getListExtra(intent, "EXTRA_SELECTED_USERS");
    if (selectedUsers == null) selectedUsers = new ArrayList<>();
    showGroups = intent.getBooleanExtra("EXTRA_IS_SHOW_GROUP", false);
    if (showGroups) {
      allGroups = contactManager.getContactGroups();
      if (ValidateUtil.isEmpty(allGroups)) {
        // The placeholder keeps the group section from being empty.
        allGroups.add(new ContsGroupInfo("暂无群发组", -1));
      }
    }
    selectedGroups = getListExtra(intent, "EXTRA_SELECTED_GROUPS");
    if (selectedGroups == null) selectedGroups = new ArrayList<>();
    getView().setInviteMode(installedDisable);
    getView().showContacts(allGroups, selectedGroups, recentUsers, contactUsers, selectedUsers);
  }

  @Override
  public void showMessage(String alphabet) {

    if (TextUtils.isEmpty(alphabet)) {
      getView().showContacts(allGroups, selectedGroups, recentUsers, contactUsers, selectedUsers);
    } else {
      // Contacts are searched with (false, 0) and recents with (true, 20). Groups are passed as
      // null, so the view gets no group list while filtering.
      ArrayList<UserInfo> newContacts = contactManager.searchUsers(alphabet, false, 0);
      ArrayList<UserInfo> newRecentConts = contactManager.searchUsers(alphabet, true, 20);
      getView().showContacts(null, selectedGroups, newRecentConts, newContacts, selectedUsers);
    }
  }

  @Override
  public void onUserToggled(UserInfo userInfo) {

    // remove returning true means the user was selected, so this call unselects. Otherwise the
    // user is added.
    if (selectedUsers.remove(userInfo)) {

      // drop selected groups that no longer have any selected member
      for (int i = 0; i < selectedGroups.size(); i++) {
        boolean disabled = true;
        ContsGroupInfo groupInfo = selectedGroups.get(i);
        // A group stays only if at least one of its members is still selected.
        for (UserInfo info : groupInfo.userInfos) {
          if (selectedUsers.contains(info)) {
            disabled = false;
            break;
          }
        }
        if (disabled) {
          selectedGroups.remove(i);
          // Steps back because removal shifts the next group into index i. For [G1, G2] with G1
          // removed, G2 moves to 0 and is still checked.
          i--;
        }
      }
    } else {
      selectedUsers.add(userInfo);
    }
    getView().updateSelection();
  }

  @Override
  public void onUsersSelected(ArrayList<UserInfo> list) {

    // Users come from the argument, groups from this presenter's state.
    Intent intent = new Intent().putExtra("EXTRA_SELECTED_USERS", list).putExtra("EXTRA_SELECTED_GROUPS", selectedGroups);
    getView().finishWithResultData(Activity.RESULT_OK, intent);
  }

  @Override
  public void onGroupAdded(ContsGroupInfo groupInfo) {

    Intent addIntent = ContsGroupEditIntents.createEditIntentForGroup(mContext, groupInfo);
    // applyGroupEdit reads both EXTRA_GROUP_SOURCE and EXTRA_GROUP_INFO from the result. If either
    // is missing it changes nothing.
    addIntent.putExtra("EXTRA_GROUP_SOURCE", groupInfo);
    getView().launchForResult(addIntent, 102);
  }

  /**
   * Swaps the old group's members out of selectedUsers and adds the new group's, then puts the new
   * group at the old one's index in allGroups. selectedGroups is not changed.
   */
  private void applyGroupEdit(Intent data) {
    ContsGroupInfo source = (ContsGroupInfo) getExtra(data, "EXTRA_GROUP_SOURCE");
    ContsGroupInfo target = (ContsGroupInfo) getExtra(data, "EXTRA_GROUP_INFO");
    if (source == null || target == null) return;

    for (UserInfo info : source.userInfos) {
      selectedUsers.remove(info);
    }
    // Found through ContsGroupInfo equality. At -1 the group list is left as is.
    int src = allGroups.indexOf(source);
    if (src > -1) {
      allGroups.remove(src);
      allGroups.add(src, target);
    }
    for (UserInfo info : target.userInfos) {
      if (!selectedUsers.contains(info)) selectedUsers.add(info);
    }
    getView().showContacts(allGroups, selectedGroups, recentUsers, contactUsers, selectedUsers);
  }

  @Override
  public void onGroupRemoved(ContsGroupInfo groupInfo) {

    contactManager.deleteGroup(groupInfo);
    // Removed by equality. When this empties the list, the placeholder is added below.
    allGroups.remove(groupInfo);
    // a deleted group is unchosen too, and the section keeps its placeholder row as in handleIntent
    if (selectedGroups.contains(groupInfo)) onGroupUpdated(groupInfo);
    if (allGroups.isEmpty()) allGroups.add(new ContsGroupInfo("暂无群发组", -1));
    getView().showContacts(allGroups, selectedGroups, recentUsers, contactUsers, selectedUsers);
  }

  @Override
  public void onGroupUpdated(ContsGroupInfo groupInfo) {

    // Toggle: a selected group is unselected, and each of its members is kept only if another
    // selected group holds it. A user in both G1 and G2 stays selected when only G1 is unselected.
    if (selectedGroups.remove(groupInfo)) {
      for (UserInfo info : groupInfo.userInfos) {
        boolean disabled = true;
        for (ContsGroupInfo group : selectedGroups) {
          if (group.userInfos.contains(info)) {
            disabled = false;
            break;
          }
        }
        if (disabled) {
          selectedUsers.remove(info);
        }
      }
    } else {
      // Selecting a group appends its members, with no duplicates.
      for (UserInfo info : groupInfo.userInfos) {
        if (!selectedUsers.contains(info)) selectedUsers.add(info);
      }
      selectedGroups.add(groupInfo);
    }
    getView().refreshSelection();
  }

  @Override
  public void openGroupManager() {

    // The current groups go to the manager as its preselection, and the result arrives with code
    // 101.
    Intent intent = ContsGroupIntents.createEditIntent(mContext, selectedGroups);
    getView().launchForResult(intent, 101);
  }

  /**
   * With result true it uses the list the manager returned. Otherwise it keeps the current groups
   * but still drops those no longer stored. Each removal and addition goes through the
   * onGroupUpdated toggle, then selectedGroups is replaced and groups are reloaded.
   */
  private void applySelection(boolean result, Intent data) {

    ArrayList<ContsGroupInfo> newArr;
    if (result) {
      newArr = getListExtra(data, "EXTRA_SELECTED");
    } else {
      newArr = new ArrayList<>();
      newArr.addAll(selectedGroups);
    }

    // 取消群发选择
    ArrayList<ContsGroupInfo> removeArr = new ArrayList<>();
    // A null or empty returned list unselects every group.
    if (ValidateUtil.isEmpty(newArr)) {
      removeArr.addAll(selectedGroups);
    } else {
      ArrayList<ContsGroupInfo> allArr = contactManager.getAllGroups();
      for (ContsGroupInfo info : selectedGroups) {
        if (!newArr.contains(info)) {
          removeArr.add(info);
        } else if (!allArr.contains(info)) { // 本地删除
          removeArr.add(info);
          // Such a group is also removed from newArr, so it is not reselected below.
          newArr.remove(info);
        }
      }
    }
    // Each entry here is currently selected, so the toggle unselects it and releases its members.
    // This runs before the additions.
    for (ContsGroupInfo info : removeArr) {
      onGroupUpdated(info);
    }
    // 新增群发选择
    ArrayList<ContsGroupInfo> addArr = new ArrayList<>();
    if (!ValidateUtil.isEmpty(newArr)) {
      for (ContsGroupInfo info : newArr) {
        // Only groups not yet selected are toggled, so the toggle selects them.
        if (!selectedGroups.contains(info)) addArr.add(info);
      }
    }
    for (ContsGroupInfo info : addArr) {
      onGroupUpdated(info);
    }

    // The final set is newArr, whatever order the toggles above left.
    selectedGroups.clear();
    if (!ValidateUtil.isEmpty(newArr)) {
      selectedGroups.addAll(newArr);
    }
    allGroups = contactManager.getContactGroups();
    // The placeholder is added only when groups are shown.
    if (showGroups && allGroups != null && allGroups.isEmpty()) {
      allGroups.add(new ContsGroupInfo("暂无群发组", -1));
    }
    getView().showContacts(allGroups, selectedGroups, recentUsers, contactUsers, selectedUsers);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Code 101 refreshes even when cancelled, which drops groups deleted elsewhere. Code 102 is
    // handled only on RESULT_OK.
    if (requestCode == 101) {
      applySelection(resultCode == Activity.RESULT_OK, data);
    } else {
      if (resultCode == Activity.RESULT_OK && requestCode == 102) {
        applyGroupEdit(data);
      }
    }
  }
}
