/*
 * Drives the message compose screen. handleIntent builds a draft MessageInfo from the launching
 * intent, which may be a repost, a direct recipient or a parsed lexer result, and hands it to the
 * view. The view's actions then edit the draft's voice, location, reminder time, recipients,
 * arrange flag and media, and addMediaWithText starts sending. Sending runs as a chain:
 * uncertain-recipient confirmation, an optional named-entity lookup, then finishCompose uploads
 * the voice, then each media item in order, and finally submitMessage posts the draft. Results of
 * launched screens come back through onActivityResult, matched on the request codes used by the
 * launch methods.
 */
package vlor.net.airing.view.main.compose;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;

import com.yongchun.library.model.LocalMedia;
import com.yongchun.library.view.ImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.BitmapUtils;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.AppPaths;
import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.comp.manager.PhotoPicker;
import vlor.net.airing.comp.manager.UserPreferenceManager;
import vlor.net.airing.data.api.FileApi;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.bean.AddMsgResult;
import vlor.net.airing.data.bean.ContsGroupInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.LexerResultInfo;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.NamedEntityInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.TextInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.Md5Util;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.MsgEditIntents.MsgEditPresenter;
import vlor.net.airing.view.main.navigation.MsgEditIntents.MsgEditView;
import vlor.net.airing.view.main.navigation.PreviewDeleteIntents;
import vlor.net.airing.view.main.navigation.PreviewSelectIntents;
import vlor.net.airing.view.message.intent.ContactsIntents;
import vlor.net.airing.view.message.intent.LocationIntents;

public class ComposePresenter extends PagedPresenterBase<MsgEditView> implements MsgEditPresenter {
    /**
     * Draft being composed. It is created in handleIntent, edited by every action, and the same
     * object gets upload ids written into it and is then submitted.
     */
    private MessageInfo message;
    private ContactsManager contactManager;
    /**
     * Sent to the contact picker so it can show groups as already chosen, and replaced by the
     * picker's returned groups; handleIntent also adds groups matched from lexer names.
     */
    private ArrayList<ContsGroupInfo> selectedGroups = new ArrayList<>();//选中的用户组
    private AudioManager2 mediaManager;
    private boolean fromLexer, arrangeChanged; // fromLexer: composed from a lexer result
    private boolean isInit; // set once arrange was toggled manually
    private boolean warnedUncertain;
    /**
     * Recipient whose name was tapped before the picker opened through startUserPicker;
     * pickRecipients resets it to null so a later request-202 result removes no uncertain
     * placeholders.
     */
    private UserInfo userInfo;
    /**
     * Keyed by image_id. For a forwarded message each URI-type LocalMedia carries that id as its
     * path, which uploadMediaFrom uses to reuse the ImageInfo instead of uploading again.
     */
    private HashMap<String, ImageInfo> imageInfos = new HashMap<>(); // uploaded image infos
    /**
     * Ordered media list that finishCompose uploads; replaced wholesale by takePhoto,
     * addMediaWithText and most picker results.
     */
    private ArrayList<LocalMedia> localMedias = new ArrayList<>(); // selected localMedias
    /**
     * Created with no Looper argument, so the delayed resend in confirmUncertainUsers runs on the
     * looper of the thread that built the presenter.
     */
    private Handler handler = new Handler();

    @Override
    public void handleIntent(Intent intent) {
        // The managers are created here, so every method using contactManager or mediaManager,
        // including release, depends on handleIntent having run first.
        contactManager = ContactsManager.getInstance();
        mediaManager = AudioManager2.create(mContext);
        message = getExtra(intent, "EXTRA_MESSAGE_INFO");
        if (message != null) {
            // A reposted message keeps its text without the mention prefix. Its _id moves to
            // repost_id and is cleared, so the submitted draft carries no id of its own and
            // references the original instead.
            if (!ValidateUtil.isBlank(message.text))
                message.text = message.text.replace(AppConstants.MENTION_PREFIX, "");
            message.source = "REPOST";
            message.repost_id = message._id;
            message._id = null;
        } else {
            message = new MessageInfo();
            message.source = "NEW";
        }
        // Recipients are always rebuilt from the intent, so a repost does not inherit the
        // original's recipients.
        message.to_users = new ArrayList<>();
        UserInfo userInfo = getExtra(intent, "EXTRA_TO_USER");
        if (userInfo != null) {
            userInfo.name = ContactsManager.getDisplayName(userInfo, false);
            // The direct recipient's mention replaces any text set above, including reposted text.
            message.text = ContactUtils.mentionWithSpace(userInfo.name); // mention the recipient
            message.to_users.add(userInfo);
            // Messages to the robot user start with arrange switched off.
            if (userInfo.equals(ContactsManager.getRobotUser()))
                message.allow_arrange = false;
        }
        LexerResultInfo lexerResultInfo = getExtra(intent, "EXTRA_LEXER_RESULT_INFO");
        // A lexer result overrides text, reminder time, location label and arrange flag with the
        // parsed values.
        if (lexerResultInfo != null) {
            fromLexer = true;
            message.text = lexerResultInfo.getShowSource();
            message.reminded_at = lexerResultInfo.time;
            if (!TextUtils.isEmpty(lexerResultInfo.location)) {
                message.location = new LocationInfo();
                message.location.custom_label = lexerResultInfo.location;
            }
            if (lexerResultInfo.classify != null) {
                message.allow_arrange = lexerResultInfo.classify.needReminded;
            }
            // Each distinct parsed name found in the text is resolved in turn. One matching
            // contact becomes a mention, and a group with members becomes one mention per member.
            // No match, or several contacts sharing the name, becomes an uncertain placeholder
            // marked with the double mention form. If the same name appears twice in the list,
            // only the first is processed because nameList records it.
            if (!TextUtils.isEmpty(message.text)
                    && !ValidateUtil.isEmpty(lexerResultInfo.names)) {
                ArrayList<String> nameList = new ArrayList<>();
                for (LexerResultInfo.LexerNameInfo nameInfo : lexerResultInfo.names) { // Retrieving the name entity information
                    if (message.text.contains(nameInfo.name) && !nameList.contains(nameInfo.name)) { // includes name and has not dealt with
                        nameList.add(nameInfo.name); // cache dealt name
                        // Looked up by name first; an empty result falls through to the group
                        // lookup below.
                        ArrayList<UserInfo> userInfoList = contactManager.getUserInfosByGroupName(nameInfo.name);
                        if (ValidateUtil.isEmpty(userInfoList)) {
                            ContsGroupInfo contsGroupInfo = contactManager.getGroup(nameInfo.name); // try group
                            if (contsGroupInfo != null && !ValidateUtil.isEmpty(contsGroupInfo.userInfos)) {
                                message.to_users.addAll(contsGroupInfo.userInfos);
                                // For a group with members A and B, the name in the text becomes
                                // the mention of A followed by the mention of B, and both are
                                // added as recipients.
                                String to_replace = "";
                                for (UserInfo user : contsGroupInfo.userInfos) { // replace all group name to mention link
                                    to_replace += ContactUtils.mentionWithSpace(user.name);
                                }
                                message.text = message.text.replaceAll(nameInfo.name, to_replace);
                                if (selectedGroups == null)
                                    selectedGroups = new ArrayList<>();
                                selectedGroups.add(contsGroupInfo); // Caches the recognized group of recipients
                            } else {
                                UserInfo tempUserInfo = new UserInfo();
                                tempUserInfo.name = nameInfo.name;
                                tempUserInfo._is_uncertain = true; //Set up for uncertain
                                message.to_users.add(tempUserInfo); // add an uncertain user
                                message.text = message.text.replaceAll(nameInfo.name, ContactUtils.mentionDouble(nameInfo.name)); //content to replace, automatic analysis
                            }
                        } else if (userInfoList.size() == 1) {
                            message.to_users.add(userInfoList.get(0));
                            message.text = message.text.replaceAll(nameInfo.name, ContactUtils.mentionWithSpace(nameInfo.name));
                        } else {
                            UserInfo tempUserInfo = new UserInfo();
                            tempUserInfo.name = nameInfo.name;
                            tempUserInfo._is_uncertain = true;
                            message.to_users.add(tempUserInfo);
                            message.text = message.text.replaceAll(nameInfo.name, ContactUtils.mentionDouble(nameInfo.name));// 停留在混沌待定状态
                        }
                    }
                }
            }
        }
        // Passes a different value depending on whether the draft came from a lexer result.
        GuideManager.markFeedbackGuide(fromLexer ? 256 : 128);

        // An emoticon is carried as an EMOTION media item whose path is the drawable resource id
        // as text; uploadMediaFrom turns it back into the resource name.
        if (!TextUtils.isEmpty(message.emoticon)) {
            localMedias.add(new LocalMedia(LocalMedia.ImgType.EMOTION,
                    String.valueOf(ResourceUtil.getIdentifierId(mContext, "drawable", message.emoticon))));
        }
        if (!ValidateUtil.isEmpty(message.images)) {
            for (ImageInfo imageInfo : message.images) { // for forward message
                imageInfos.put(imageInfo.image_id, imageInfo); // store image to forward
                localMedias.add(new LocalMedia(LocalMedia.ImgType.URI, imageInfo.image_id));
            }
        }
        // The single image is added only if the images list did not already hold the same
        // image_id. message.image is then cleared, so only the images list is submitted.
        if (message.image != null) {
            if (imageInfos.get(message.image.image_id) == null) {
                imageInfos.put(message.image.image_id, message.image); // store forward image
                localMedias.add(new LocalMedia(LocalMedia.ImgType.URI, message.image.image_id));
            }
        }
        message.image = null;

        // The view receives the built draft and the initial media list; fromLexer tells it the
        // text came from parsing.
        getView().showMessage(message, localMedias, fromLexer);
    }

    @Override
    public boolean isVoiceEnabled() {
        // A local recording asks before re-recording. Cancelling the dialog reverts the keyboard
        // state; confirming starts voice recording. This method always returns true.
        if (message.voice != null && message.voice.localPath != null) {
            getView().showAlertWithCancel("提示", "是否重新录制语音？", "取消", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getView().revertKeyboardState();
                }
            }, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getView().startVoiceRecording();
                }
            });
        } else {
            // With no local recording, meaning no voice or one that is only uploaded, recording
            // starts without asking.
            getView().startVoiceRecording();
        }
        return true;
    }

    @Override
    public void removeVoice() {
        // Clearing the voice also makes finishCompose skip the voice upload.
        message.voice = null;
        getView().removeVoiceView();
    }

    @Override
    public void attachVoice(VoiceInfo voice) {
        // A voice with a localPath is uploaded first by finishCompose, and isVoiceEnabled asks
        // before replacing it.
        message.voice = voice;
    }

    @Override
    public void playVoice() { // play voice
        if (message == null || message.voice == null)
            return; // no voice play
        // A local file that still exists wins; otherwise the uploaded voice_id is turned into a
        // remote URL. If neither is usable, nothing plays.
        String playPath = null;
        if (!TextUtils.isEmpty(message.voice.localPath) && new File(message.voice.localPath).exists()) {
            playPath = message.voice.localPath;
        } else if (!TextUtils.isEmpty(message.voice.voice_id)) {
            playPath = ContactUtils.getFileUrl(message.voice.voice_id);
        }
        if (!TextUtils.isEmpty(playPath)) {
            getView().showVoicePlaying(message);
            mediaManager.play(playPath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The view may have been detached before playback ends, so it is checked
                    // before updating.
                    if (getView() != null)
                        getView().showVoiceStopped(message);
                }
            });
        }
    }

    @Override
    public void pickLocation() { // pick a location
        // The current location is passed so the picker can start from it; the result arrives as
        // request 201 in onActivityResult.
        getView().launchForResult(LocationIntents.createLocationIntentWithInfo(mContext, message.location), 201);
    }

    @Override
    public void clearLocation() { // clear location
        message.location = null;
        getView().removeLocationView();
        // Arrange is switched off only when the user has not toggled it manually and no reminder
        // time remains; clearReminderTime applies the same rule using the location.
        if (!isInit && message.reminded_at == null) {
            message.allow_arrange = false;
            getView().setArrangeSwitch(message.allow_arrange);
        }
    }

    @Override
    public void setScheduleTime(final Date date) { // reminded time
        // A time in the past needs confirmation. The draft changes only if the user confirms, and
        // cancelling leaves both time and arrange untouched.
        if (new Date().after(date)) { // passed datetime
            getView().showAlertWithCancel(null, "所选时间已经过了当前时间，确定选择这个时间吗？",
                    "取消", null, "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (!isInit) { // Changes are recorded only
                                message.allow_arrange = true;
                                getView().setArrangeSwitch(message.allow_arrange);
                            }
                            // Stored in whole seconds: 90,500 ms becomes 90 because integer
                            // division drops the remainder.
                            message.reminded_at = date.getTime() / 1000;
                            getView().showTimestamp(message.reminded_at);
                        }
                    });
        } else {
            // Setting a time turns arrange on unless the user has toggled it manually, which
            // toggleArrange records in isInit.
            if (!isInit) { // Changes are recorded only
                message.allow_arrange = true;
                getView().setArrangeSwitch(message.allow_arrange);
            }
            message.reminded_at = date.getTime() / 1000;
            getView().showTimestamp(message.reminded_at);
        }
    }

    @Override
    public void clearReminderTime() { // clear reminder time
        message.reminded_at = null;
        getView().removeReminderView();
        // Mirror of clearLocation: arrange is turned off only when neither a reminder time nor a
        // location remains.
        if (!isInit && message.location == null) {
            message.allow_arrange = false;
            getView().setArrangeSwitch(message.allow_arrange);
        }
    }

    @Override
    public void pickRecipients(boolean enabled) { // select contact to compose
        // Clearing the tapped user means the result, under request 202 or 203, removes no
        // uncertain placeholders by chain.
        userInfo = null;
        // Uncertain placeholders are not real contacts, so only resolved recipients are
        // preselected in the picker.
        ArrayList<UserInfo> selectedUsers = new ArrayList<>();
        for (UserInfo userInfo : message.to_users) {
            if (!userInfo._is_uncertain)
                selectedUsers.add(userInfo);
        }
        // When enabled is true the request is 203, whose result replaces the recipients outright;
        // otherwise it is 202, whose result keeps the uncertain placeholders.
        getView().launchForResult(ContactsIntents.createUsersAndGroupsIntent(
                mContext, selectedUsers, selectedGroups), enabled
                ? 203 : 202);
    }

    @Override
    public void removeUser(UserInfo userInfo) {
        // The warning shows only while confirmUncertainUsers has not yet warned and the stored
        // retry budget allows it; each shown warning uses up one retry.
        if (!warnedUncertain && UserPreferenceManager.getInstance().hasRetriesLeft()) {
            String uncertainNames = "";
            int num = 0;
            UserInfo _userInfo = userInfo;
            // Walks the linked recipients before the tapped one and prepends their names so the
            // text keeps list order; counting stops at the third uncertain name.
            while ((_userInfo = _userInfo._previous) != null) {
                if (_userInfo._is_uncertain) {
                    num++;
                    if (num <= 2) {//name than 2 just load 2
                        uncertainNames = "\"" + _userInfo.name + "\"、" + uncertainNames;
                    } else {
                        break;
                    }
                }
            }
            // The tapped user counts too if uncertain. Example: A (uncertain) comes before the
            // tapped B (resolved), with C and D, both uncertain, after it. A is counted first, B
            // is skipped, C makes two, and D makes three and stops the walk, giving the names of A
            // and C plus the suffix for more.
            if (userInfo._is_uncertain) {//do when name no more than 2
                num++;
                if (num <= 2)
                    uncertainNames = uncertainNames + "\"" + userInfo.name + "\"、";
            }
            _userInfo = userInfo;
            while ((_userInfo = _userInfo._next) != null) {
                if (_userInfo._is_uncertain) {
                    num++;
                    if (num <= 2) {
                        uncertainNames = uncertainNames + "\"" + _userInfo.name + "\"、";
                    } else {
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(uncertainNames)) { // name not blank
                UserPreferenceManager.getInstance().incrementRetryCount();
                // Drops the trailing separator. With more than two uncertain names a suffix
                // meaning there are others is added, and the pronoun is singular only when exactly
                // one name was counted.
                uncertainNames = uncertainNames.substring(0, uncertainNames.length() - 1);
                if (num > 2)
                    uncertainNames = uncertainNames + "等";
                uncertainNames = uncertainNames + "可能不在您的通讯录中，如果继续发送，" + (num == 1 ? "他" : "他们") + "将收不到本消息，去通讯录看看是否有这个人？";
                getView().showAlertWithCancel(null, uncertainNames, "取消",
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        }, "去通讯录", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming opens the picker for the tapped user; cancelling does
                                // nothing.
                                startUserPicker(userInfo);
                            }
                        });
            } else {
                // No uncertain user is in the chain, so the picker opens directly without using a
                // retry.
                startUserPicker(userInfo);
            }
        } else {
            startUserPicker(userInfo);
        }

    }

    public void startUserPicker(UserInfo userInfo) {
        // Remembered so the request-202 result can drop the uncertain placeholders linked to this
        // user once real contacts are chosen.
        this.userInfo = userInfo;
        // Preselection matches pickRecipients, but the result here always comes back as request
        // 202.
        ArrayList<UserInfo> selectedUsers = new ArrayList<>();
        for (UserInfo tempUserInfo : message.to_users) {
            if (!tempUserInfo._is_uncertain)
                selectedUsers.add(tempUserInfo);
        }
        Intent intent = ContactsIntents.createUsersAndGroupsIntent(mContext, selectedUsers, selectedGroups);
        getView().launchForResult(intent, 202);
    }

    @Override
    public void onUsersSelected(ArrayList<UserInfo> selectedUsers) {
        // Replaces the recipient list with the given list object itself; nothing is copied.
        message.to_users = selectedUsers;
    }

    @Override
    public void toggleArrange() { //just change arrange
        // Marks arrange as manually controlled, so later location and time changes stop switching
        // it automatically on this screen.
        isInit = true;
        arrangeChanged = false;
        message.allow_arrange = !message.allow_arrange;
        HashMap<String, String> data = new HashMap<>();
        data.put("type", message.allow_arrange ? "yes" : "no");
        // Records whether arrange was turned on or off as an analytics segment.
        AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_ARRANGE_TOGGLE, data);
        getView().setArrangeSwitch(message.allow_arrange);

    }

    @Override
    public void takePhoto(Activity activity, ArrayList<LocalMedia> imgInfos) {
        // Keeps the caller's list so the camera result appends the new photo to it in
        // onActivityResult.
        this.localMedias = imgInfos;
        PhotoPicker.getInstance().startImageChooser(activity, PhotoPicker.requestCameraCode);
    }

    @Override
    public void pickNineImages(Activity mContext, ArrayList<LocalMedia> selectedMedias) {
        PhotoPicker.getInstance().pickNineImages(mContext, selectedMedias);
    }

    @Override
    public void previewForDelete(ArrayList<LocalMedia> imgInfos, int position) { // preview when delete a pic
        // The preview's result arrives as request 204 and replaces the media list.
        getView().launchForResult(PreviewDeleteIntents.buildPreviewDeleteIntent(mContext, imgInfos, position),
                204);
    }

    @Override
    public void previewSelected(ArrayList<LocalMedia> mediaInfos, ArrayList<LocalMedia> allBigs, int position) {
        // The full selection is put in UserSession before launch, while only allBigs goes in the
        // intent; the returned selection arrives as request 205.
        UserSession.setImageList(mediaInfos);
        getView().launchForResult(PreviewSelectIntents.buildPreviewSelectIntent(mContext, allBigs, position),
                205);
    }

    @Override
    public void addMediaWithText(final String text, final ArrayList<LocalMedia> localMedias) {
        // Text and media are taken fresh from the view each time. images is reset because the
        // upload chain appends to it, so a rerun after confirmation does not duplicate images.
        message.text = text;
        this.localMedias = localMedias;
        message.images = new ArrayList<>();

        // Any uncertain recipient stops sending here until the user confirms dropping them.
        for (UserInfo userInfo : message.to_users) {
            if (userInfo._is_uncertain) { // for sure user here
                confirmUncertainUsers(message.to_users);
                return;
            }
        }
        // Named entities are looked up only for typed drafts that have text and arrange on, with
        // at least one of location or reminder time still missing; otherwise the draft is sent as
        // it is.
        if (!fromLexer && !TextUtils.isEmpty(text) && message.allow_arrange
                && (message.location == null || message.reminded_at == null)) {
            ApiCall<Result<NamedEntityInfo>> call = ServiceFactory.create(MessageApi.class)
                    .recognizeNamedEntities(new TextInfo(text));
            getView().attachView(call);
            call.enqueue(new ResultCallback() {
                @Override
                public void onData(Object data) {
                    handleNamedEntities((NamedEntityInfo) data);
                }

                public void handleNamedEntities(NamedEntityInfo entityInfo) {
                    if (getView() != null) {
                        // Time suggestions come first, and only while no reminder time is set.
                        // Place suggestions are offered only when the time step does not apply and
                        // no location is set.
                        if (entityInfo != null && message.reminded_at == null && message.allow_arrange
                                && !ValidateUtil.isEmpty(entityInfo.times)) { // All time entity
                            // Merges the list of time maps into one ordered map; a repeated label
                            // keeps its first position but takes the later value.
                            LinkedHashMap<String, Long> timesMap = new LinkedHashMap<>();
                            for (LinkedHashMap<String, Long> map : entityInfo.times) {
                                timesMap.putAll(map);
                            }
                            if (timesMap.isEmpty()) applyTimeAndPlaces(null, entityInfo.places); // no time after all: go on to the places
                            else getView().showReminderChoices(timesMap, entityInfo.places);
                        } else if (entityInfo != null && message.location == null
                                && !ValidateUtil.isEmpty(entityInfo.places)) {
                            getView().showLocationChoices(entityInfo.places);
                        } else {
                            // Also reached when the response is null or offers nothing usable. If
                            // the view is gone, nothing happens and the draft is not sent.
                            finishCompose(); // for nothing time entity
                        }
                    }
                }
            });
        } else {
            finishCompose();
        }
    }

    private void confirmUncertainUsers(final ArrayList<UserInfo> userInfos) {
        // Once set, removeUser no longer shows its own warning.
        warnedUncertain = true; // warn about uncertain users only once
        String uncertainNames = "";
        int num = 0;
        // At most two names are collected; a third uncertain one only raises num to three and ends
        // the loop, which triggers the suffix for more.
        for (UserInfo userInfo : userInfos) { // collect uncertain people
            if (userInfo._is_uncertain) {
                num++;
                if (num > 2) {
                    break;
                }
                uncertainNames = uncertainNames + "\"" + userInfo.name + "\"、";
            }
        }
        // Reached only with at least one uncertain recipient, so the string always ends with the
        // separator trimmed here.
        uncertainNames = uncertainNames.substring(0, uncertainNames.length() - 1);
        if (num > 2)
            uncertainNames = uncertainNames + "等"; // more than 2 show "..."
        uncertainNames = uncertainNames + "可能不在您的通讯录中，可以点击姓名到通讯录里查看是否有这个人。如果继续发送，"
                + (num == 1 ? "他" : "他们") + "将收不到本消息，是否继续发送？";
        getView().showAlertWithCancel(null, uncertainNames, "取消", null, "继续发送",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // userInfos is message.to_users, so each removal shifts later items left,
                        // and stepping j back keeps the loop on the same index. Each removed
                        // placeholder's double mention in the text reverts to the plain name.
                        for (int j = 0; j < userInfos.size(); j++) {
                            UserInfo userInfo = userInfos.get(j);
                            if (userInfo._is_uncertain) {
                                j--;
                                message.text = message.text.replace(
                                        ContactUtils.mentionDouble(userInfo.name), userInfo.name);
                                message.to_users.remove(userInfo); // remove the uncertain user
                            }
                        }
                        // After half a second the send restarts with the cleaned draft, and the
                        // uncertain check then passes.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                addMediaWithText(message.text, localMedias);
                            }
                        }, 500);
                    }
                });
    }

    @Override
    public void applyTimeAndPlaces(Long timestamp, List<String> locations) {
        // A null timestamp leaves any existing reminder time as it is.
        if (timestamp != null)
            message.reminded_at = timestamp;
        // Places are offered only if no location is set yet; otherwise sending continues.
        if (message.location == null && !ValidateUtil.isEmpty(locations)) {
            getView().showLocationChoices(locations);
        } else {
            finishCompose(); // for all tags seleted or no tag
        }
    }

    @Override
    public void attachLocation(LocationInfo location) {
        // A null location keeps the current one but still continues to sending.
        if (location != null)
            message.location = location;
        finishCompose();
    }

    private void finishCompose() {
        // The loading indicator stays until the send succeeds or any step fails; each failure path
        // hides it.
        getView().showLoading();
        // The order is voice, then media, then the message itself. Only a voice with a local path
        // is uploaded; an already uploaded voice keeps its voice_id.
        if (message.voice != null && !TextUtils.isEmpty(message.voice.localPath)) { // audio file
            uploadVoice(message);
        } else if (!ValidateUtil.isEmpty(localMedias)) { // non-empty media info list
            uploadMediaFrom(0, message); // upload all images
        } else { // no media to upload
            submitMessage(message);
        }
    }

    private void uploadVoice(final MessageInfo message) {
        File file = new File(message.voice.localPath);
        // A missing recording aborts the whole send with a toast, and the draft is kept for
        // another attempt.
        if (!file.exists()) { // audio not exist
            getView().hideLoading();
            getView().showToastRes(R.string.toast_voice_not_exists);
        } else {
            // The callback's showMessage is its failure path here, and its data is read as a log
            // id string.
            ServiceFactory.create(FileApi.class).uploadVoiceFile(Md5Util.fileMd5(file), file)
                    .enqueue(new ResultCallback() {
                        @Override
                        public void showMessage(int code, Object data, String msg) {
                            onUploadFailed(code, (String) data, msg);
                        }

                        @Override
                        public void onData(Object data) { // successful upload
                            onVoiceUploaded((String) data);
                        }

                        public void onVoiceUploaded(String voice_id) { // continue with media or send
                            // If the view has gone, the remaining uploads and the send are
                            // skipped.
                            if (getView() != null) {
                                // The returned id is stored on the draft's voice so the submitted
                                // message references the uploaded file.
                                message.voice.voice_id = voice_id;
                                if (!ValidateUtil.isEmpty(localMedias)) {
                                    uploadMediaFrom(0, message);
                                } else {
                                    submitMessage(message);
                                }
                            }
                        }

                        public void onUploadFailed(int code, String logId, String msg) {
                            // Lets the base callback report the failure, then stops the loading
                            // state; the chain ends here.
                            super.showMessage(code, logId, msg);
                            if (getView() != null)
                                getView().hideLoading();
                        }
                    });
        }

    }

    private void uploadMediaFrom(final int position, final MessageInfo message) {
        // Recursion ends after the last item; each step handles one item and passes position + 1.
        // Example: for EMOTION, URI and CAMERA items, step 0 sets the emoticon, step 1 adds the
        // cached ImageInfo, and step 2 uploads and on success calls step 3, which submits.
        if (position >= localMedias.size()) {
            submitMessage(message); // go send when no media need upload
        } else {
            LocalMedia localMedia = localMedias.get(position);
            if(localMedia.type == LocalMedia.ImgType.EMOTION){ //from the preset emoticon
                // The path holds a drawable id as text, set in handleIntent; it is parsed and
                // turned back into the resource name for the draft.
                message.emoticon = ResourceUtil.getResourceName(mContext, Integer.parseInt(localMedia.getPath()));
                uploadMediaFrom(position + 1, message);
            }else if (localMedia.type == LocalMedia.ImgType.URI) {
                // URI items are forwarded images whose path is the image_id key into imageInfos.
                message.images.add(imageInfos.get(localMedia.getPath())); // already uploaded, no need to upload again
                uploadMediaFrom(position + 1, message);
            } else {
                // Other items are local files. uploadImage continues the chain from its callback,
                // so images upload one at a time in list order.
                uploadImage(position, localMedia.getPath()); // handle image one by one
            }
        }
    }

    private void uploadImage(final int position, String path) {
        final File srcFile = new File(path);
        // A missing source file aborts the send, and no later items are uploaded.
        if (!srcFile.exists()) { // image not exist
            getView().hideLoading();
            getView().showToastRes(R.string.toast_image_not_exists);
            return;
        }
        //send compressed images
        File outDir = new File(AppPaths.IMAGE_CACHE_DIR);
        if (!outDir.exists()) {
            outDir.mkdirs(); // create root directory if not exist
        }
        final ImageInfo imageInfo = new ImageInfo();
        // The compressed copy keeps the source file name in the image cache directory, so a later
        // file with the same name overwrites it.
        File outFile = new File(outDir, srcFile.getName());
        // Returns the compressed width and height, which are stored as the image's dimensions.
        int[] size = BitmapUtils.compressImageFile(srcFile.getAbsolutePath(), outFile); // compress to define px size
        imageInfo.width = size[0]; // set width and high property
        imageInfo.high = size[1];

        // The compressed file, not the original, is hashed and uploaded.
        ServiceFactory.create(FileApi.class).uploadImageFile(Md5Util.fileMd5(outFile), outFile)
                .enqueue(new ResultCallback() {
                    @Override
                    public void showMessage(int code, Object data, String msg) {
                        onUploadFailed(code, (String) data, msg);
                    }

                    @Override
                    public void onData(Object data) {
                        onImageUploaded((String) data);
                    }

                    // Ignored if the view has gone, which also stops the remaining uploads and the
                    // send.
                    public void onImageUploaded(String image_id) {
                        if (getView() != null) {
                            imageInfo.image_id = image_id;
                            // Images are appended in upload order, which matches the media list
                            // order.
                            message.images.add(imageInfo);
                            uploadMediaFrom(position + 1, message); // next picture
                        }
                    }

                    public void onUploadFailed(int code, String logId, String msg) {
                        super.showMessage(code, logId, msg);
                        if (getView() != null)
                            getView().hideLoading();
                    }
                });

    }

    private void submitMessage(final MessageInfo message) { // send message at last
        // Sending with an emoticon records its name as an analytics segment before the request.
        if (!ValidateUtil.isBlank(this.message.emoticon)) {
            HashMap<String, String> data = new HashMap<>();
            data.put("type", this.message.emoticon);
            AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_EMOTICON_SEND, data);
        }

        ServiceFactory.create(MessageApi.class).createMessage(message).enqueue(new ResultCallback() {
            @Override
            public void showMessage(int code, Object data, String msg) {
                handleSendFailure(code, (AddMsgResult) data, msg);
            }

            @Override
            public void onData(Object data) {
                onMessageSent((AddMsgResult) data);
            }

            public void onMessageSent(AddMsgResult result) {
                // Usage counts and the local message store are updated even if the view has gone;
                // only the UI steps depend on it.
                ContactsManager.getInstance(mContext).increaseUsersUseCount(message.to_users);
                MessageManager.getInstance().addMessageWithRobot(result.message);
                if (getView() != null) {
                    getView().hideLoading();
                    handleSendResult(result);
                }
            }

            // On failure the base callback reports it and loading stops; the draft is left as it
            // is, so sending can be retried.
            public void handleSendFailure(int code, AddMsgResult data, String msg) {
                super.showMessage(code, data, msg);
                if (getView() != null)
                    getView().hideLoading();
            }

        });
    }

    private void handleSendResult(AddMsgResult result) {
        // An arrangement returned with the result is saved locally; if the sent message has no
        // reminder time, its alarm time is set to -1 first.
        if (result != null && result.arrangement != null) {
            if (result.message != null && result.message.reminded_at == null)
                result.arrangement.alarm_time = -1L; // no alarm without reminder time
            ArrangeManager.getInstance().saveArrange(mContext, result.arrangement, true, true);
        }
        ArrayList<UserInfo> _userInfos = new ArrayList<>();
        if (result != null && result.message != null && !ValidateUtil.isEmpty(result.message.to_users)) {
            // The robot user is removed before the scan, so it is never reported as an inactive
            // recipient.
            result.message.to_users.remove(ContactsManager.getRobotUser());
            for (UserInfo userInfo : result.message.to_users) { // collect inactive recipients
                if (!userInfo.active) {
                    _userInfos.add(userInfo);
                }
            }
        }
        // With no inactive recipients the screen closes with RESULT_OK; otherwise the view is
        // given those recipients and the sent text instead of closing.
        if (ValidateUtil.isEmpty(_userInfos)) {
            getView().showToastRes(R.string.toast_message_send_ok);
            getView().finishWithResultCode(Activity.RESULT_OK);
        } else {
            getView().showUserFilter(_userInfos, result.message.text); // show inactive recipients
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The keyboard state is restored for every returning screen, including cancelled ones.
        getView().revertKeyboardState();
        if (resultCode == Activity.RESULT_OK) { // processed
            if (requestCode == 201) { // select location recording
                // Choosing a location turns arrange on unless it was toggled manually.
                if (!isInit) { //Changes are recorded only
                    message.allow_arrange = true;
                    getView().setArrangeSwitch(message.allow_arrange);
                }
                message.location = getExtra(data, "EXTRA_LOCATION_INFO"); // got location
                getView().showLocation(message.location);
            } else if (requestCode == 202) {
                // Rebuilds recipients from the picker's users plus the current uncertain
                // placeholders, so unresolved names survive a normal pick.
                selectedGroups = getListExtra(data, "EXTRA_SELECTED_GROUPS");
                ArrayList<UserInfo> selectedUsers = getListExtra(data, "EXTRA_SELECTED_USERS");
                for (UserInfo userInfo : message.to_users) {
                    if (userInfo._is_uncertain) { // processed uncertain info for result returned
                        selectedUsers.add(userInfo);
                    }
                }
                // When the picker was opened for a tapped user, that user, if uncertain, and every
                // uncertain user linked through _previous and _next are removed, because the
                // picked contacts stand in for them.
                if (this.userInfo != null) {
                    if (this.userInfo._is_uncertain)
                        selectedUsers.remove(this.userInfo);
                    // remove old uncertain user
                    UserInfo tempUserInfo = this.userInfo;
                    while ((tempUserInfo = tempUserInfo._previous) != null) {
                        if (tempUserInfo._is_uncertain)
                            selectedUsers.remove(tempUserInfo);
                    }
                    tempUserInfo = this.userInfo;
                    while ((tempUserInfo = tempUserInfo._next) != null) {
                        if (tempUserInfo._is_uncertain)
                            selectedUsers.remove(tempUserInfo);
                    }
                }
                message.to_users = selectedUsers;
                getView().showUsers(message.to_users);
            } else if (requestCode == 203) {
                selectedGroups = getListExtra(data, "EXTRA_SELECTED_GROUPS");
                // Request 203 takes the picker's users as the whole list, so uncertain
                // placeholders are dropped.
                message.to_users = getListExtra(data, "EXTRA_SELECTED_USERS");
                getView().showSelectedUsers(message.to_users);
            } else if (requestCode == 206) {
            } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) { // images picked by the chooser
                // The image chooser's output list replaces the current media list.
                localMedias = getListExtra(data, "outputList");
                getView().showMedia(localMedias);
            } else if (requestCode == ImageSelectorActivity.REQUEST_CAMERA) { // photo taken with the camera
                // The camera path is read from PhotoPicker and appended as a CAMERA item, which
                // uploadMediaFrom treats as a local file to upload.
                if (localMedias == null)
                    localMedias = new ArrayList<>();
                String cameraPath = PhotoPicker.getInstance().getPhotoPath();
                localMedias.add(new LocalMedia(LocalMedia.ImgType.CAMERA, cameraPath));
                getView().showMedia(localMedias); // now just have back from camera
            } else if (requestCode == 204) { // go back from large image drawing delete
                // The preview returns the surviving media, which replace the list; request 205
                // does the same with the reselected media.
                localMedias = getListExtra(data, "imgInfos");
                getView().showMedia(localMedias);
            } else if (requestCode == 205) {
                localMedias = getListExtra(data, "selectInfo");
                getView().showMedia(localMedias);
            }
        }
    }

    @Override
    public void release() {
        // Frees the audio manager created in handleIntent.
        mediaManager.release();
    }

}
