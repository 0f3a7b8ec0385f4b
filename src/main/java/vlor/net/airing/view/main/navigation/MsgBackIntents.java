/*
 * Declares the message-back screen's contracts and builds an Intent to MsgBackActivity carrying
 * one MessageInfo. The presenter adds no methods of its own but also serves as a
 * MessageActionListener.
 */
package vlor.net.airing.view.main.navigation;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.MsgBackActivity;
import vlor.net.airing.view.main.adapter.MsgListAdapter.MessageActionListener;

public class MsgBackIntents {
    @SuppressWarnings("all")
    public interface MsgBackView extends BaseDialogView {
        void showBackMessage(MessageInfo info);
        void showArrangeAdded();
    }
    @SuppressWarnings("all")
    public interface MsgBackPresenter extends ActivityView, MessageActionListener {

    }
    public static Intent buildMsgBackIntent(Context context, MessageInfo info) {
        Intent intent = new Intent(context, MsgBackActivity.class)
                .putExtra("EXTRA_MESSAGE_INFO", info);
        return intent;
    }
}
