/*
 * Starts ContsGroupActivity with the currently selected groups under EXTRA_SELECTED and declares
 * the interfaces for that screen. ContsGroupPresenter receives selection, create, edit and delete
 * actions. ContsGroupView applies the resulting changes to the displayed list.
 */
package vlor.net.airing.view.message.intent;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.message.activity.ContsGroupActivity;

public class ContsGroupIntents {


    public static Intent createEditIntent(Context context, ArrayList<ContsGroupInfo> groups) {
        return new Intent(context, ContsGroupActivity.class)
                .putExtra("EXTRA_SELECTED", groups);
    }

    public interface ContsGroupPresenter extends BaseContract.ActivityView {

        void onGroupsSelected(ArrayList<ContsGroupInfo> infos);

        void createGroup();

        /**
         * Edit and delete carry the list position along with the group, so the view's replaceGroup
         * and removeGroup can act on that row directly.
         */
        void editGroup(int position, ContsGroupInfo group);

        void onGroupDeleted(int position, ContsGroupInfo info);
    }


    public interface ContsGroupView extends BaseContract.BaseDialogView {
        void replaceGroup(int position, ContsGroupInfo info);
        void removeGroup(int position,  ContsGroupInfo info);

        /**
         * all is the full list, and selects is the subset to show as chosen.
         */
        void showGroups(ArrayList<ContsGroupInfo> all, ArrayList<ContsGroupInfo> selects);

        void addGroup( ContsGroupInfo info);
    }

}
