/*
 * Declares the message list contracts. The view is a list view that also handles new-message tips,
 * fast reply, arrange badges, voice playback state and layout direction. The presenter is a list
 * presenter that also serves as the adapter's MessageActionListener. Some presenter actions take
 * an int position and others take a MessageInfo, so a caller must hold whichever one the method
 * asks for.
 */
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

public class MessageContract implements BaseContract {
    @SuppressWarnings("all")
    public interface MessageView extends ListView {
        void hideNewMessageTip();
        /**
         * messageInfos is a raw List, so any element type compiles, and callers and implementers
         * have to agree on what it holds.
         */
        void showMessageRange(int type, int newCount, List messageInfos);
        void startFastReply(MessageInfo messageInfo);
        /**
         * firstPosition and newCount are both int; swapping them compiles but shows the wrong
         * banner.
         */
        void showNewMessageBanner(int firstPosition, int newCount);
        void showMessageStatus(int status, String keyword, boolean scrollToAnchor);
        void showArrangeAdded(boolean enabled);
        void updateArrangeBadge(boolean refreshing);
        void cancelFastReply();
        void startRobotFastReply();
        void showVoiceText(String message);
        void setReverseLayout(boolean enable);
        void showVoicePlaying(MessageInfo messageInfo);
        void showVoiceStopped(MessageInfo messageInfo);
    }

    @SuppressWarnings("all")
    public interface MessagePresenter extends ListPresenterView, MessageActionListener {
        void deleteMessage(int position);
        void openReferencedMessage(int position);
        void onItemSwiped(int position);
        void onVoiceAttached(UserInfo userInfo, String localPath, VoiceInfo voiceInfo);
        void inviteFriends();
        void shareInvite();
        void showMenu();
        void openLogin();
        /**
         * The content comes first and the time second. Swapping them at a call site would save
         * the wrong broadcast setting.
         */
        void saveBroadcastSetting(String content, String time);
        /**
         * The full list of chosen chime times is passed; it replaces the saved one.
         */
        void saveChimeTimes(ArrayList<String> chimeTimes);
        void arrangeMessage(MessageInfo messageInfo);
        void playVoice(MessageInfo messageInfo);
        void shareMessage(MessageInfo messageInfo);
        void editAsArrange(MessageInfo messageInfo);
        void reportMessage(MessageInfo messageInfo);
        /**
         * This shares its name with MessageView.showVoiceText, but the presenter version takes a
         * MessageInfo while the view version takes the text String.
         */
        void showVoiceText(MessageInfo messageInfo);
    }
}
