package vlor.net.airing.view.main.navigation;

import java.util.ArrayList;
import java.util.List;

import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.base.contract.ListContract.ListPresenterView;
import vlor.net.airing.view.base.contract.ListContract.ListView;
import vlor.net.airing.view.main.adapter.MsgListAdapter.MessageActionListener;

/**
 * MessageView extends the shared ListView, and MessagePresenter extends ListPresenterView. Each
 * adds message-specific calls to its base list contract.
 */
public class MessageContract implements BaseContract {
    @SuppressWarnings("all")
    public interface MessageView extends ListView {
        void showLoading3Hide();
        void showMessageRange(int start, int end, List messageInfos);
        void showMessageDetail(MessageInfo messageInfo);
        void scrollToPosition2(int ignorePosition, int anchorPosition);
        void showMessageStatus(int status, String keyword, boolean scrollToAnchor);
        void setLoadMoreEnabled(boolean enabled);
        void setRefreshing(boolean refreshing);
        void hideLoading3();
        void showLoading3();
        void showError(String message);
        void setEnable(boolean enable);
        void showMessageSummary(MessageInfo messageInfo);
        void showMessageFooter(MessageInfo messageInfo);
    }

    @SuppressWarnings("all")
    public interface MessagePresenter extends ListPresenterView, MessageActionListener {
        void onItemClicked(int position);
        void onItemMoved(int position);
        void onItemSwiped(int position);
        void onVoiceAttached(UserInfo userInfo, String localPath, VoiceInfo voiceInfo);
        void onLoadMore();
        void onRefreshList();
        void onFilter();
        void onSearch();
        /**
         * The new name comes first and the old one second. Swapping them at a call site would
         * rename the wrong tag.
         */
        void onNameChanged(String tagName, String oldTagName);
        /**
         * Only the deleted tags are passed, not the full remaining set.
         */
        void onTagsChanged(ArrayList<String> deletedTags);
        void onPinMessage(MessageInfo messageInfo);
        void onCopyMessage(MessageInfo messageInfo);
        void onDeleteMessage(MessageInfo messageInfo);
        void onShareMessage(MessageInfo messageInfo);
        void onForwardMessage(MessageInfo messageInfo);
        void onEditMessage(MessageInfo messageInfo);
    }
}
