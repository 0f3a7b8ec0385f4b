/*
 * Shows a user's profile and handles the actions on it. handleIntent chooses a view type from the
 * passed user: 2000 for ROBOT, 2001 for the viewer's own PERSONAL profile (fetched fresh from the
 * server), 2002 for another PERSONAL user, and 2003 otherwise. refreshView fills the display
 * fields, and later clicks branch on the same view type: editing the name or avatar for 2001,
 * calling or toggling trust for 2002. onActivityResult applies the edited name (1000) and avatar
 * (1001), and reattaches the contacts manager after a contact screen (1003).
 */
package vlor.net.airing.view.account.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.comp.manager.CallManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.RobotIdGenerator;
import vlor.net.airing.comp.manager.UserPreferenceManager;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.Aliases;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.MessageUtils;
import vlor.net.airing.utils.PhoneUtils;
import vlor.net.airing.view.account.contract.TrustUsersContract;
import vlor.net.airing.view.account.contract.UserContract;
import vlor.net.airing.view.account.contract.UserNameContract;
import vlor.net.airing.view.account.contract.UserPhotoContract;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.view.msgs.contract.MsgHistoryRouter;
import vlor.net.airing.widget.tagView.Tag;

/**
 * 用户资料展示
 */
public class UserProfilePresenter extends PagedPresenterBase<UserContract.UserView>
        implements UserContract.UserPresenter {
    /**
     * Starts as the user passed in the intent. For the viewer's own profile it is replaced by the
     * server copy when that fetch succeeds.
     */
    private UserInfo userInfo;
    // 用户的显示名称
    private String mName;
    // 手机号
    private String mobile;
    /**
     * Masked form of mobile for display; reset to empty when the user has no mobile.
     */
    private String maskedMobile;
    // 联系人名称
    private String contactName;
    // 头像
    private String avatarDisplay;

    /**
     * Created in handleIntent, like trustManager, so the other methods need handleIntent to have
     * run first.
     */
    private UserApi accountApi;
    // 视图类型
    private int viewType;

    /**
     * Looked up only for another person's profile, and changed by onTrustClick only after the
     * manager confirms.
     */
    private boolean trusted;

    private UserPreferenceManager trustManager;

    /**
     * Rebuilt on each buildTags call that finds aliases.
     */
    private int[] tagColors;

    @Override
    public void handleIntent(Intent intent) {
        // 2003 is the default and stays for unknown types, a missing user or a missing intent,
        // which all show an empty profile.
        viewType = 2003;
        accountApi = ServiceFactory.create(UserApi.class);
        trustManager = UserPreferenceManager.getInstance();

        if (intent != null) {
            userInfo = (UserInfo) intent.getSerializableExtra("EXTRA_DATE");
            if (userInfo != null) {
                if ("ROBOT".equals(userInfo.type)) {
                    viewType = 2000;
                    // A ROBOT user gets a fixed display name and no avatar, contact name, mobile
                    // or tags.
                    getView().showUserInfo(viewType, trusted, "", "智聆", "", "", null);
                } else if ("PERSONAL".equals(userInfo.type)) {
                    // 个人用户
                    final boolean isSelf = MessageUtils.isSelf(userInfo);
                    // For the viewer's own profile the latest user is fetched. On success
                    // refreshView shows it with tags; on failure it shows the user from the intent
                    // without tags.
                    if (isSelf) {
                        viewType = 2001;
                        ApiCall<Result<UserInfo>> apiCall = accountApi.getMyUser();
                        getView().attachView(apiCall);
                        apiCall.enqueue(new ResultCallback<UserInfo>() {
                            @Override
                            public void onData(UserInfo userInfo) {
                                handleUser(userInfo);
                            }

                            public void handleUser(UserInfo userInfo) {
                                UserProfilePresenter.this.userInfo = userInfo;
                                refreshView(isSelf, true);
                            }

                            @Override
                            public void showMessage(int result, UserInfo userInfo, String msg) {
                                handleUserFailure(result, userInfo, msg);
                            }

                            public void handleUserFailure(int result, UserInfo userInfo, String msg) {
                                refreshView(isSelf, false);
                            }
                        });
                    } else {
                        // Trust is looked up by mobile before refreshView, so the first display
                        // already shows the right trust state.
                        trusted = trustManager.isTrustedId(userInfo.mobile);
                        viewType = 2002;
                        refreshView(isSelf, false);
                    }
                } else {
                    getView().showUserInfo(viewType, trusted, "", "", "", "", null);
                }
            } else {
                getView().showUserInfo(viewType, trusted, "", "", "", "", null);
            }
        } else {
            getView().showUserInfo(viewType, trusted, "", "", "", "", null);
        }
    }

    /**
     * Builds the avatar, name, contact name and masked mobile from userInfo, then shows them all
     * in one showUserInfo call. Tags are built only for the viewer's own profile after a
     * successful fetch; otherwise tags is null.
     */
    private void refreshView(boolean isSelf, boolean netSuccess) {
        ArrayList<Tag> tags = null;
        if (isSelf && netSuccess) {
            tags = buildTags();
        }

        avatarDisplay = "";
        String avatarUrl = RobotIdGenerator.getAvatarUrl(userInfo);
        if (FormatUtils.isNotBlank(avatarUrl)) {
            avatarDisplay = avatarUrl;
        }

        mName = "";
        String name = RobotIdGenerator.getName(userInfo);
        if (FormatUtils.isNotBlank(name)) {
            mName = name;
        }

        // When the user has no mobile, maskedMobile is cleared but mobile keeps any earlier value.
        maskedMobile = "";
        if (FormatUtils.isNotBlank(userInfo.mobile)) {
            mobile = userInfo.mobile;
            maskedMobile = FormatUtils.maskPhone(userInfo.mobile);
        }

        // Only the viewer's own profile gets a fixed name when the name is blank. Other profiles
        // look up a contacts name instead, and an empty lookup leaves contactName unchanged.
        if (isSelf) {
            if (FormatUtils.isBlank(mName)) {
                mName = "我自己";
            }
        } else {
            String mContactName = ContactsManager.getDisplayName(userInfo.mobile, "");
            if (FormatUtils.isNotBlank(mContactName)) {
                contactName = mContactName;
            }
        }

        // Names longer than 12 characters are cut to 12 and given "...": a 15-character name shows
        // its first 12 characters and then "...".
        if (FormatUtils.isNotBlank(mName) && mName.length() > 12) {
            mName = mName.substring(0, 12) + "...";
        }

        if (FormatUtils.isNotBlank(contactName) && contactName.length() > 12) {
            contactName = contactName.substring(0, 12) + "...";
        }
        getView().showUserInfo(viewType, trusted, avatarDisplay, mName, contactName, maskedMobile, tags);
    }

    /**
     * Turns each non-blank alias into a styled tag. It returns null when the user has no aliases,
     * and an empty list when every alias is blank.
     */
    private ArrayList<Tag> buildTags() {
        ArrayList<Tag> listTags = null;
        if (!ValidateUtil.isEmpty(userInfo.aliases)) {
            int i = 0;

            tagColors = new int[5];
            tagColors[0] = Color.parseColor("#ef72c6");
            tagColors[1] = Color.parseColor("#3bc8ca");
            tagColors[2] = Color.parseColor("#95d78d");
            tagColors[3] = Color.parseColor("#5394e4");
            tagColors[4] = Color.parseColor("#9586bd");

            listTags = new ArrayList<>();
            for (Aliases aliases : userInfo.aliases) {
                if (!FormatUtils.isBlank(aliases.name)) {
                    // build tag
                    Tag tag = new Tag(aliases.name);
                    tag.radius = 0.f;
                    // i counts only non-blank aliases, so colours follow on without gaps: aliases
                    // [a, blank, b, c, d, e, f] get colours 0, 1, 2, 3, 4, 0.
                    tag.tagTextColor = tagColors[i % 5];
                    tag.tagTextSize = 16f;
                    listTags.add(tag);
                    i++;
                }
            }
        }
        return listTags;
    }

    /**
     * For the viewer's own profile this opens the name editor with request code 1000. For another
     * person it opens the call sheet, but only if mobile is a valid phone number.
     */
    @Override
    public void onInfoClick(final Activity activity) {
        if (viewType == 2001) {
            // 编辑用户名称
            getView().launchForResult(UserNameContract.createIntent(activity, userInfo.name), 1000);
        }

        if (viewType == 2002 && PhoneUtils.isValidPhone(mobile)) {
            getView().showCallSheet();
        }
    }

    /**
     * itemId becomes the request code, and onActivityResult applies a returned avatar only when it
     * is 1001. The editor allows changes only when the view type is 2001.
     */
    @Override
    public void openAvatar(Activity activity, int itemId, byte[] bitmapByte) {
        // 编辑头像
        getView().launchForResult(UserPhotoContract.createIntent(activity,
                avatarDisplay, bitmapByte, viewType == 2001), itemId);
    }

    @Override
    public void writeToUser(final Activity activity) {
        getView().launch(MsgEditIntents.buildToUserIntent(activity, userInfo));
    }

    /**
     * Reads the contacts name for mobile again after an address-book change.
     */
    @Override
    public void onNameClick() {
        // 名称
        String dispalyName = ContactsManager.getDisplayName(mobile, "");
        // Updates when no contact name was shown yet, or when the address book now gives a
        // different non-empty name. An empty name that stays empty still sets contactName to ""
        // and calls showNames.
        boolean contactChanged = (TextUtils.isEmpty(contactName) ||
                (!TextUtils.isEmpty(dispalyName) && !contactName.equals(dispalyName)));
        if (contactChanged) {
            contactName = dispalyName;
            getView().showNames(mName, contactName, maskedMobile);
        }
    }

    @Override
    public void callUser() {
        // 打电话
        new CallManager(mContext).callNumber(mobile);
    }

    /**
     * For the viewer's own profile this opens the trusted-users list. For another person with a
     * mobile, a number not in the contacts is first offered for saving. A saved contact toggles
     * trust, and trusted and the friend tag change only after the manager confirms.
     */
    @Override
    public void onTrustClick() {
        if (viewType == 2001) {
            getView().launch(TrustUsersContract.createIntent(mContext));
        } else if (viewType == 2002 && !TextUtils.isEmpty(mobile)) {
            // 是否为已有联系人
            if (!ContactsManager.contains(mobile)) {
                // 非联系人
                getView().showAlertWithCancel("",
                        "添加到通讯录后才能信任Ta，把\""
                                + mobile + "\"保存到通讯录？", "取消", null, "保存",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the user confirms saving, the add-contact sheet is opened
                                // after a 500 ms delay.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getView().showAddFriendSheet();
                                    }
                                }, 500);
                            }
                        });
            } else {
                if (trusted) {
                    // 取消信任
                    getView().showLoading();
                    // A failed change leaves trusted as it was and shows obj as a toast when it is
                    // not null; the add branch below does the same.
                    trustManager.removeTrusted(mobile, new ChangeListener() {
                        @Override
                        public void onChanged(boolean isChanged, Object obj) {
                            if (getView() != null) {
                                getView().hideLoading();
                                if (isChanged) {
                                    trusted = false;
                                    getView().showFriendTag(trusted);
                                } else if (obj != null) {
                                    getView().showToast(obj.toString());
                                }
                            }
                        }
                    });
                } else {
                    // 设置为信任用户
                    getView().showLoading();
                    trustManager.addTrusted(mobile, new ChangeListener() {
                        @Override
                        public void onChanged(boolean isChanged, Object obj) {
                            if (getView() != null) {
                                getView().hideLoading();
                                if (isChanged) {
                                    trusted = true;
                                    getView().showFriendTag(trusted);
                                } else if (obj != null) {
                                    getView().showToast(obj.toString());
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the system insert-contact screen with mobile filled in as a mobile-type number.
     * Request code 1003 brings the flow back to onActivityResult.
     */
    @Override
    public void insertContact() {
        // 新建联系人
        AnalyticsUtils.recordEvent(AppConstants2.EVENT_SAVE_CONTACT);

        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_INSERT, uri);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        getView().launchForResult(intent, 1003);
    }

    @Override
    public void insertOrEditContact() {
        // 新建或编辑联系人
        Intent intentInsert = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        // This MIME type asks for the system chooser between making a new contact and adding the
        // number to an existing one. The number is filled in as a work-type number.
        intentInsert.setType("vnd.android.cursor.item/contact");
        intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE, mobile);
        intentInsert.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
        // The intent is launched only if some activity can handle it; otherwise the call does
        // nothing.
        if (intentInsert.resolveActivity(mContext.getPackageManager()) != null) {
            getView().launchForResult(intentInsert, 1003);
        }
    }

    @Override
    public void openChatHistory(final Activity activity) {
        getView().launch(MsgHistoryRouter.createIntent(activity, userInfo));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A returned name updates userInfo, mName and the view, and is logged as a name edit. A
        // missing data intent skips all of this.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // 设置名称
            if (data != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "name");
                AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_EDIT_PROFILE, map);

                String name = data.getStringExtra("name");
                userInfo.name = name;
                mName = name;
                getView().setName(name);
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // 设置头像
            if (data != null) {
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "img");
                AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_EDIT_PROFILE, map);

                // The raw address is stored on userInfo, and the displayed image uses the form
                // converted by ContactUtils.getFileUrl.
                String avatarUrl = data.getStringExtra("avatarUrl");
                userInfo.avatar = avatarUrl;
                avatarDisplay = ContactUtils.getFileUrl(userInfo.avatar);
                getView().showAvatar(avatarDisplay);
            }
        } else if (requestCode == 1003) {
            // Request 1003 is handled for any result code and reattaches this view to
            // ContactsManager.
            ContactsManager.getInstance(mContext).attachView(getView());
        }
    }
}
