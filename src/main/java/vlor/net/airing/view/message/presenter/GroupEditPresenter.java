/*
 * Builds or edits one contact group and returns it to the caller. handleIntent loads the group
 * passed in EXTRA_GROUP_INFO, or makes a new one with a generated name and the members from
 * EXTRA_USER_INFOS, marks which members are local contacts and shows it. pickMembers launches the
 * user picker with request code 101, and onActivityResult marks the users it returns and shows
 * them. saveGroup checks the name and member count, stores the group through ContactsManager and
 * ends the screen with the stored group. handleIntent must run first, since it sets
 * contactManager, editingGroup and isNewGroup.
 */
package vlor.net.airing.view.message.presenter;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.message.intent.ContactsIntents;
import vlor.net.airing.view.message.intent.ContsGroupEditIntents;

public class GroupEditPresenter extends PagedPresenterBase<ContsGroupEditIntents.ContsGroupEditPresenter> implements
    ContsGroupEditIntents.ContsGroupEditView {

  /**
   * The group on screen. After a save it is replaced by the object that contactManager.saveGroup
   * returns.
   */
  private ContsGroupInfo editingGroup;
  private ContactsManager contactManager;
  /**
   * True only when no group came in the intent. It relaxes the name check for edits and enables
   * the success toast.
   */
  private boolean isNewGroup;
  /**
   * Equal to the literal 101 that pickMembers passes, so picker results match this check.
   */
  private final int requestCodeUsers = 101;

  @Override
  public void handleIntent(Intent intent) {

    contactManager = ContactsManager.getInstance(mContext);
    editingGroup = (ContsGroupInfo) getExtra(intent, "EXTRA_GROUP_INFO");
    if (editingGroup == null) {
      isNewGroup = true;
      editingGroup = new ContsGroupInfo();
      editingGroup.name = contactManager.generateGroupName();
      // May be null. The branch below then gives it an empty list.
      editingGroup.userInfos = getListExtra(intent, "EXTRA_USER_INFOS");
    }
    // userInfos is never null after this, so the size check in saveGroup needs no null test.
    if (editingGroup.userInfos != null) {
      markContacts(editingGroup.userInfos);
    } else {
      editingGroup.userInfos = new ArrayList<>();
    }
    getView().showGroupInfo(isNewGroup, editingGroup);
  }

  @Override
  public void pickMembers() {

    // The current member list goes into the picker intent.
    getView().launchForResult(ContactsIntents.createUsersIntent(mContext, editingGroup.userInfos), 101);
  }

  @Override
  public void saveGroup(String groupName) {

    if (ValidateUtil.isBlank(groupName)) {
      getView().showToast("群组名称不能为空");
    } else if (!isNewGroup && groupName.equals(editingGroup.name) ||
        !contactManager.isGroupNameExists(groupName)) {
      // One member, or none, is refused here and nothing is stored.
      if (editingGroup.userInfos.size() < 2) {
        getView().showToast("群组成员不能少于2个人");
      } else {
        editingGroup.name = groupName;
        // The returned object is kept, so the result Intent carries what the manager stored.
        editingGroup = contactManager.saveGroup(editingGroup);
        // Edits end without a toast.
        if (isNewGroup) getView().showToast("新建群发组成功");
        Intent intent = new Intent();
        intent.putExtra("EXTRA_GROUP_INFO", editingGroup);
        getView().finishWithResultData(Activity.RESULT_OK, intent);
      }
    } else {
      getView().showToast("群组名称已存在");
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    if (requestCode == requestCodeUsers && resultCode == Activity.RESULT_OK) {
      // The list may be null. markContacts then returns it unchanged.
      ArrayList<UserInfo> selectedUsers = getListExtra(data, "EXTRA_SELECTED_USERS");
      getView().showUsers(markContacts(selectedUsers));
    }
  }

  /**
   * Sets _is_contact from a lookup by mobile number, and for contacts replaces name with the
   * resolved display name. The users are changed in place and the same list is returned; a null or
   * empty list is returned as is.
   */
  private ArrayList<UserInfo> markContacts(ArrayList<UserInfo> infos) {

    if (!ValidateUtil.isEmpty(infos)) {
      for (UserInfo userInfo : infos) {
        userInfo._is_contact = ContactsManager.contains(userInfo.mobile);
        if (userInfo._is_contact) {
          userInfo.name = ContactsManager.resolveDisplayName(userInfo.mobile, userInfo.name, userInfo.name, false);
        }
      }
    }
    return infos;
  }
}
