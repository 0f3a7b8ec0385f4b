/*
 * Shows a single message taken from the intent with its feedback part switched on. It finishes the
 * page when the message is missing or deleted, and confirms when an arrangement is added.
 */
package vlor.net.airing.view.main.compose;

import android.app.Activity;
import android.content.Intent;

import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.MsgBackIntents;

/**
 * 反馈的控制中心
 */
public class MessageDetailPresenter extends PagedPresenterBase<MsgBackIntents.MsgBackView>
        implements MsgBackIntents.MsgBackPresenter {

    private MessageInfo messageInfo;

    @Override
    public void handleIntent(Intent intent) {
        messageInfo = (MessageInfo) getExtra(intent, "EXTRA_MESSAGE_INFO");
        // Without a message the page closes with RESULT_CANCELED, before anything is shown.
        if (null == messageInfo) {
            getView().finishWithResultCode(Activity.RESULT_CANCELED);
            return;
        }
        // The flag is set on the received object before the view gets it.
        messageInfo.isShowFeedback = true;
        getView().showBackMessage(messageInfo);
    }

    /**
     * Avatar clicks, replies and voice state changes are accepted and ignored.
     */
    @Override
    public void onAvatarClick(UserInfo user) {
    }

    @Override
    public void onReply(MessageInfo messageInfo) {
    }

    @Override
    public void onArrangeDone(MessageInfo messageInfo) {
        // Both result callbacks check that a view is still attached before using it.
        if (getView() != null) {
            getView().showArrangeAdded();
        }
    }

    @Override
    public void onMessageDeleted(MessageInfo messageInfo) {
        if (getView() != null) {
            // Deletion closes the page with RESULT_OK.
            getView().finishWithResultCode(Activity.RESULT_OK);
        }
    }

    @Override
    public void onVoicePlayStateChanged(boolean isPlaying) {
    }
}
