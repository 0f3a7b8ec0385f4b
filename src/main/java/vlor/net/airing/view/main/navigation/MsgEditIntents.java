/*
 * Declares the message editor's view and presenter contracts and four builders for Intents to
 * MsgEditActivity. The view shows users, media, voice, location, reminder and timestamp state, and
 * the presenter receives the matching edits and picks. Each builder sets at most one extra, each
 * under a distinct key, so the extra that is present tells which builder made the intent. The
 * new-message builder sets none.
 */
package vlor.net.airing.view.main.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import vlor.net.airing.data.bean.LexerResultInfo;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.MsgEditActivity;

public class MsgEditIntents implements BaseContract {
    @SuppressWarnings("all")
    public interface MsgEditView extends BaseDialogView {
        void showUsers(ArrayList<UserInfo> userInfos);
        void showSelectedUsers(ArrayList<UserInfo> selectedUsers);
        void showMedia(ArrayList<LocalMedia> medias);
        void startVoiceRecording();
        void removeVoiceView();
        void revertKeyboardState();
        void removeLocationView();
        void removeReminderView();
        /**
         * recipients maps String keys to boxed Long values, so looking up a missing key returns
         * null.
         */
        void showReminderChoices(HashMap<String, Long> recipients, List<String> keywords);
        void showMessage(MessageInfo info, ArrayList<LocalMedia> media, boolean send);
        void showLocationChoices(List<String> tags);
        void showLocation(LocationInfo info);
        /**
         * The timestamp is a boxed Long, so null is a legal argument, and unboxing it inside an
         * implementation would throw NullPointerException.
         */
        void showTimestamp(Long timestamp);
        void showUserFilter(ArrayList<UserInfo> users, String filter);
        void showVoicePlaying(MessageInfo info);
        void showVoiceStopped(MessageInfo info);
        void setArrangeSwitch(boolean isVoiceMode);
    }
    @SuppressWarnings("all")
    public interface MsgEditPresenter extends ActivityView {
        boolean isVoiceEnabled();
        /**
         * timestamp is a boxed Long like the one in showTimestamp, so the same null rule applies.
         */
        void applyTimeAndPlaces(Long timestamp, List<String> places);
        void attachVoice(VoiceInfo voiceInfo);
        void takePhoto(Activity activity, ArrayList<LocalMedia> medias);
        void addMediaWithText(String text, ArrayList<LocalMedia> medias);
        /**
         * medias1 and medias2 share a type, so swapping them compiles silently and mixes up the
         * two lists.
         */
        void previewSelected(ArrayList<LocalMedia> medias1, ArrayList<LocalMedia> medias2, int media1);
        void pickRecipients(boolean hasContent);
        void pickNineImages(Activity activity, ArrayList<LocalMedia> medias);
        void previewForDelete(ArrayList<LocalMedia> medias, int position);
        void setScheduleTime(Date dateTime);
        void attachLocation(LocationInfo info);
        void removeUser(UserInfo userInfo);
        void pickLocation();
        void playVoice();
        void clearLocation();
        void clearReminderTime();
        void removeVoice();
        void toggleArrange();
        void onUsersSelected(ArrayList<UserInfo> users);
    }
    public static Intent buildNewMessageIntent(Context context) {
        // No extra is set, so none of the three keys used by the builders below is present.
        return new Intent(context, MsgEditActivity.class);
    }
    public static Intent buildToUserIntent(Context context, UserInfo userInfo) {
        return new Intent(context, MsgEditActivity.class)
                .putExtra("EXTRA_TO_USER", userInfo);
    }
    public static Intent buildEditMessageIntent(Context context, MessageInfo messageInfo) {
        // This uses the same "EXTRA_MESSAGE_INFO" key as MsgBackIntents, but the target here is
        // MsgEditActivity.
        return new Intent(context, MsgEditActivity.class)
                .putExtra("EXTRA_MESSAGE_INFO", messageInfo);
    }
    public static Intent buildLexerResultIntent(Context context, LexerResultInfo lexerResultInfo) {
        // LexerResultInfo must be a type Intent.putExtra accepts, such as Serializable or
        // Parcelable.
        return new Intent(context, MsgEditActivity.class)
                .putExtra("EXTRA_LEXER_RESULT_INFO", lexerResultInfo);
    }
}
