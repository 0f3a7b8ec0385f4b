/*
 * Declares the calls between the profile screen and its presenter. The view shows the name,
 * avatar, tags and friend state, plus the call or add-friend sheets. The presenter handles taps,
 * contact insert or edit, avatar viewing, writing to the user and chat history. createIntent
 * passes the UserInfo as an extra.
 */
package vlor.net.airing.view.account.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.view.account.activity.UserActivity;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.widget.tagView.Tag;

/**
 * 个人信息
 */
public class UserContract {

    public static Intent createIntent(Context context, UserInfo info) {
        // The user is passed under the key "EXTRA_DATE", so UserActivity must read it with that
        // same key. UserInfo must be Parcelable or Serializable for this putExtra call to compile.
        return new Intent(context, UserActivity.class)
                .putExtra("EXTRA_DATE", info);
    }

    public interface UserView extends BaseContract.BaseDialogView {

        void setName(String name);

        void showFriendTag(boolean isFriend);

        void showAvatar(String avatar);

        void showNames(String nickName, String name, String phone);

        /**
         * Fills the whole profile in one call, and region here is a single string.
         */
        void showUserInfo(int level, boolean isVip, String avatar, String name,
                          String desc, String region, ArrayList<Tag> tags);

        void showCallSheet();

        void showAddFriendSheet();

    }

    public interface UserPresenter extends BaseContract.ActivityView {

        void onNameClick();

        void callUser();

        void onTrustClick();

        void insertOrEditContact();

        void insertContact();

        /**
         * bytes is handed on to the avatar screen. Its result comes back with requestCode.
         */
        void openAvatar(Activity context, int requestCode, byte[] bytes);

        void onInfoClick(Activity context);

        void writeToUser(Activity context);

        void openChatHistory(Activity context);
    }
}
