/*
 * Lists the stored groups with those passed in EXTRA_SELECTED marked, and routes create, edit,
 * delete and final selection. Create launches the editor with request code 102 and edit with 101,
 * recording the row in editPosition. onActivityResult takes the returned EXTRA_GROUP_INFO and
 * either replaces that row or appends a new one. onGroupsSelected ends the screen with the chosen
 * list under EXTRA_SELECTED.
 */
package vlor.net.airing.view.message.presenter;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.message.intent.ContsGroupEditIntents;
import vlor.net.airing.view.message.intent.ContsGroupIntents;

public class GroupListPresenter extends PagedPresenterBase<ContsGroupIntents.ContsGroupView> implements
    ContsGroupIntents.ContsGroupPresenter {

  private ContactsManager groupManager;
  /**
   * Row of the group last sent to the editor. Only one edit is tracked, and the 101 result writes
   * back to this row.
   */
  private int editPosition;

  @Override
  public void handleIntent(Intent intent) {

    groupManager = ContactsManager.getInstance(mContext);
    ArrayList<ContsGroupInfo> list = groupManager.getAllGroups();
    ArrayList<ContsGroupInfo> selectedList = getListExtra(intent, "EXTRA_SELECTED");
    getView().showGroups(list, selectedList);
  }

  @Override
  public void createGroup() {

    Intent intent = ContsGroupEditIntents.createEditIntent(mContext);
    // The result for 102 adds the returned group to the view.
    getView().launchForResult(intent, 102);
  }

  @Override
  public void editGroup(int position, ContsGroupInfo groupInfo) {

    Intent intent = ContsGroupEditIntents.createEditIntentForGroup(mContext, groupInfo);
    // The position is kept here, because the edit screen's result holds only the group.
    editPosition = position;
    // The position also travels in the intent as EXTRA_POSITION.
    intent.putExtra("EXTRA_POSITION", position);
    getView().launchForResult(intent, 101);
  }

  @Override
  public void onGroupDeleted(int position, ContsGroupInfo groupInfo) {

    groupManager.deleteGroup(groupInfo);
    // The group is deleted from storage first, then the view row at the same position is removed.
    getView().removeGroup(position, groupInfo);
  }

  @Override
  public void onGroupsSelected(ArrayList<ContsGroupInfo> list) {

    Intent intent = new Intent();
    intent.putExtra("EXTRA_SELECTED", list);
    getView().finishWithResultData(Activity.RESULT_OK, intent);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Cancelled results are ignored for both request codes, so the list is left as it was.
    if (resultCode == Activity.RESULT_OK) {
      // Read before branching. For request codes other than 101 and 102 it goes unused.
      ContsGroupInfo groupInfo = (ContsGroupInfo) getExtra(data, "EXTRA_GROUP_INFO");
      if (requestCode == 101) {
        getView().replaceGroup(editPosition, groupInfo);
      } else if (requestCode == 102) {
        getView().addGroup(groupInfo);
      }
    }
  }
}
