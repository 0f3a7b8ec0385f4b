/*
 * Drives the message history page for one contact taken from the launching Intent. handleIntent
 * loads the stored messages into the view. loadMore asks MessageManager for an older page keyed by
 * a timestamp and receives it in onMessages. deleteAll asks for confirmation before deleteMessages
 * calls MessageManager and closes the page on success. The messages field, set in handleIntent,
 * supplies the timestamps for both requests.
 */
package vlor.net.airing.view.msgs.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.comp.manager.RobotIdGenerator;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.msgs.contract.MsgHistoryRouter.MsgHistoryPresenter;
import vlor.net.airing.view.msgs.contract.MsgHistoryRouter.MsgHistoryView;

public class MsgHistoryPresenterImpl extends PagedPresenterBase<MsgHistoryView>
        implements MessageManager.ListCallback, MsgHistoryPresenter {

    private UserInfo userInfo;
    private List<MessageInfo> messages;
    private MessageManager messageManager;

    @Override
    public void handleIntent(Intent intent) {
        userInfo = (UserInfo) getExtra(intent, "EXTRA_USERINFO");
        if (userInfo != null && !TextUtils.isEmpty(userInfo.mobile)) {
            // A robot contact without an _id is given one from RobotIdGenerator before its
            // messages are looked up.
            if ("ROBOT".equals(userInfo.type) && userInfo._id == null) {
                userInfo._id = RobotIdGenerator.getRobotId();
            }
            messageManager = MessageManager.getInstance();
            // hasMore is passed as true, so load-more starts enabled whatever the first batch
            // holds.
            getView().prependMessages(messages = messageManager.getMessagesWith(userInfo), true);
        } else {
            getView().finishWithResultCode(0);
        }
    }

    @Override
    public void loadMore() {
        // The cursor is the created_ts of the oldest message held (the adapter adds each page to
        // this same list); with nothing loaded,
        // Long.MAX_VALUE is passed instead.
        long len = ValidateUtil.isEmpty(messages) ? Long.MAX_VALUE : messages.get(messages.size() - 1).created_ts;
        messageManager.loadChatWith(userInfo, len, this);
    }

    @Override
    public void onMessages(int code, List<MessageInfo> messages, boolean hasMore, String msg) {
        // finishLoading runs on both branches, so the refresh view leaves its loading state even
        // on failure; the page list is handed to the view, and the parameter shadows the messages
        // field instead of being stored in it.
        if (code == 200) {
            getView().appendMessages(messages, hasMore);
            getView().finishLoading();
        } else {
            getView().showToast(msg);
            getView().finishLoading();
        }
    }

    @Override
    public void deleteAll() {
        getView().showAlertWithCancel("", "确定要删除与\"" + ContactsManager.getDisplayName(userInfo, false) + "\"的所有消息记录吗？",
                "取消", null, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteMessages();
            }
        });
    }

    private void deleteMessages() {
        // Uses the created_ts of the first held message, or 0 when no messages are held.
        long timestamp = ValidateUtil.isEmpty(messages) ? 0L : messages.get(0).created_ts;
        getView().showLoading();
        MessageManager.getInstance().loadOlderWith(userInfo, timestamp, new ChangeListener() {
            @Override
            public void onChanged(boolean done, Object res) {
                // Loading is hidden whatever the outcome; only a done result shows the success
                // toast and closes the page.
                getView().hideLoading();
                if (done) {
                    getView().showToast("删除消息成功");
                    getView().finishWithResultCode(0);
                }
            }
        });
    }
}
