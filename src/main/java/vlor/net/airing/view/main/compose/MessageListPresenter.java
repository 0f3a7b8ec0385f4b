/*
 * Drives the main message list screen. It loads pages of messages through the shared
 * MessageManager and pushes each resulting list into the view. It also turns actions on single
 * messages (play voice, delete, report, arrange, share, reply, save a sender as a contact) into
 * API calls whose success callbacks update the view. handleIntent must run before anything else,
 * because it creates the API, manager and audio objects and registers this presenter with the
 * event bus, the message manager and the contacts manager; release undoes those registrations.
 * After each load or change callback, the items field is replaced from the manager so getItem
 * positions match what the view shows.
 */
package vlor.net.airing.view.main.compose;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.AiringReportManager;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.comp.manager.ChimeManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.comp.manager.ShareManager;
import vlor.net.airing.data.api.FileApi;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.api.UserApi;
import vlor.net.airing.data.bean.AddMsgResult;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.EventEnum;
import vlor.net.airing.data.bean.LexerResultInfo;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.NewMessageEvent;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.TextInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.JsonUtils;
import vlor.net.airing.utils.Md5Util;
import vlor.net.airing.utils.MessageUtils;
import vlor.net.airing.utils.PushUtils;
import vlor.net.airing.view.account.activity.MobileActivity;
import vlor.net.airing.view.base.paged.PagedList;
import vlor.net.airing.view.main.navigation.MessageContract;
import vlor.net.airing.view.main.navigation.MsgBackIntents;
import vlor.net.airing.view.message.intent.ContactsIntents;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.view.plan.contract.ArrAddContract;

/**
 * 消息列表视图的 Presenter
 */
public class MessageListPresenter extends PagedList<MessageContract.MessageView> implements ContactsManager.ContactsChangeListener, MessageManager.OnChangeListener,MessageContract.MessagePresenter {

    /**
     * Created in handleIntent, so every method that calls the message API depends on handleIntent
     * having run first.
     */
    private MessageApi messageApi;
    /**
     * True while the latest request is a first-page load. messageListener reads it to decide
     * between scrolling to the top with the result toast and showing the no-more-messages toast.
     */
    public boolean isSelected;
    private ArrangeManager syncManager;
    /**
     * Set after the first result the listener accepts. loadPage uses it to pick loadFirst or
     * loadRecommend, and the login event resets it to false so the next first page is loaded from
     * scratch.
     */
    private boolean isInit;
    private MessageManager messageManager;
    private AudioManager2 mediaManager;

    /**
     * Does setup, not intent parsing. It registers with the event bus, the message manager and the
     * contacts manager, and release removes exactly these registrations, so the two must be called
     * as a pair.
     */
    @Override
    public void handleIntent(Intent intent) {
        EventBus.getDefault().register(this);
        messageApi = ServiceFactory.create(MessageApi.class);
        messageManager = MessageManager.getInstance();
        messageManager.setOnChangeListener(this);
        mediaManager = AudioManager2.create(mContext);
        syncManager = ArrangeManager.getInstance();
        ContactsManager.getInstance().addChangeListener(this);
    }
    /**
     * Shared by all three load paths. code 0 is a normal load, and toastMsg "NONE" means nothing
     * more was loaded. code 12345 carries a scroll position in toastMsg, so toastMsg must then
     * parse as an int. Any other unlisted code goes to showLoadError with toastMsg.
     */
    private MessageManager.ResultCallback messageListener = new MessageManager.ResultCallback() {
        @Override
        public void onComplete(int code, boolean setData, String toastMsg) {
            // Load results can arrive after the view has detached, and every branch below calls
            // into the view, so such results are dropped here.
            if (getView() == null)
                return;
            if (code == 0) {
                isInit = true;
                // The items field is replaced with the manager's list before it is handed to the
                // view, so later getItem(position) calls index the same list the view displays.
                items = messageManager.getMessages();
                getView().setData(items, setData);
                // Example: a first-page load with toastMsg "2 new" scrolls to the top and shows "2
                // new". A load-more with "NONE" fails this test, because isSelected is false, and
                // falls through to the no-more toast. A first-page load with "NONE" does not
                // scroll and also shows the no-more toast.
                if (isSelected && !"NONE".equals(toastMsg)) {
                    getView().scrollToPosition(0);
                    if (!TextUtils.isEmpty(toastMsg)){
                        getView().showToast(toastMsg);
                    }
                } else if ("NONE".equals(toastMsg)) {
                    getView().showToast("没有更多消息");
                }
            } else if (code == 12345) {
                isInit = true;
                items = messageManager.getMessages();
                getView().setData(items, setData);
                // Integer.parseInt throws NumberFormatException unless toastMsg is a plain integer
                // string.
                getView().scrollToPosition(Integer.parseInt(toastMsg));
            } else if (code == 401) {
                // A 401 clears the push alias and the session token but still shows whatever
                // messages the manager holds, scrolled to the last entry, the same as a 400.
                PushUtils.setAlias("");
                isInit = true;
                //清除用户信息
                UserSession.setToken("");
                items = messageManager.getMessages();
                getView().setData(items, setData);
                getView().scrollToPosition(items.size() - 1);
            } else if (code == 400) {
                isInit = true;
                items = messageManager.getMessages();
                getView().setData(items, setData);
                getView().scrollToPosition(items.size() - 1);
            } else {
                getView().showLoadError(code, toastMsg);
            }
        }
    };
    /**
     * Every path reports to messageListener. The first page sets isSelected, then uses loadFirst
     * until a load has been accepted and loadRecommend afterwards, and also starts an arrangement
     * sync for logged-in users. Later pages clear isSelected and call loadMore.
     */
    @Override
    protected void loadPage(int page, int pageSize) {
        if (page == getFirstPage()) {
            isSelected = true;
            if (!isInit) {
                messageManager.loadFirst(messageListener);
            } else {
                messageManager.loadRecommend(messageListener, true);
            }
            if (UserSession.isLoggedIn()) {
                syncManager.sync();
            }
        } else {
            isSelected = false;
            messageManager.loadMore(messageListener);
        }
    }

    /**
     * An existing local file is preferred; otherwise a remote URL is built from voice_id. With
     * neither, nothing happens. Speech recognition is paused before playback and resumed only in
     * the completion callback, so a playback that never completes leaves it paused.
     */
    @Override
    public void playVoice(final MessageInfo message) {
        if (message == null || message.voice == null)
            return;
        String localPath = null;
        if(!TextUtils.isEmpty(message.voice.localPath)&&new File(message.voice.localPath).exists()){
            localPath = message.voice.localPath;
        }else if (!TextUtils.isEmpty(message.voice.voice_id)) {
            localPath = ContactUtils.getFileUrl(message.voice.voice_id);
        }
        if (!TextUtils.isEmpty(localPath)) {
            getView().showVoicePlaying(message);
            AsrManager.getInstance().pauseCurrAsrListener(false);
            mediaManager.play(localPath, new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    getView().showVoiceStopped(message);
                    AsrManager.getInstance().resumeCurrAsrListener();
                }
            });
        }
    }

    /**
     * Fetches the transcript of the message's voice by voice_id. Only successful data reaches
     * onData, where it is cast to String to match the Result<String> call type.
     */
    @Override
    public void showVoiceText(MessageInfo message) {
        if (message == null || message.voice == null)
            return;
        final ApiCall<Result<String>> call = messageApi.getVoiceText(message.voice.voice_id);
        getView().attachView(call);
        call.enqueue(new ResultCallback() {
            @Override
            public void onData(Object data) {
                handleText((String) data);
            }

            public void handleText(String text) {
                getView().showVoiceText(text);
            }
        });
    }

    /**
     * LOCAL messages are removed from the manager with no server call, and a CLOCK or TIMER
     * subtype also reschedules alarms through changeFastAlarm. Any other message is removed from
     * the list only after the server confirms the delete.
     */
    @Override
    public void deleteMessage(final int position) {
        final MessageInfo item = (MessageInfo) getItem(position);
        if ("LOCAL".equals(item.type)) {
            messageManager.removeMessageAt(position);
            getView().notifyDataSetChanged();
            if ("CLOCK".equals(item.subtype) || "TIMER".equals(item.subtype)) {
                AiringReportManager.changeFastAlarm(mContext);
            }
            getView().showToastRes(R.string.toast_message_remove_ok);
        } else {
            final ApiCall<Result<Object>> call = messageApi.deleteMessage(item._id);
            getView().attachView(call);
            call.enqueue(new ResultCallback<Object>() {
                @Override
                public void onData(Object data) {
                    messageManager.removeMessageAt(position);
                    getView().notifyDataSetChanged();
                    getView().showToastRes(R.string.toast_message_remove_ok);
                }
            });
        }
    }

    /**
     * The message is reported by its server id. The view shows the confirmation toast only if the
     * call succeeds.
     */
    @Override
    public void reportMessage(MessageInfo item) {
        final ApiCall<Result<Object>> call = messageApi.informMessage(item._id);
        getView().attachView(call);
        call.enqueue(new ResultCallback<Object>() {
            @Override
            public void onData(Object data) {
                getView().showToastRes(R.string.toast_message_report_ok);
            }
        });
    }

    /**
     * Requires login. The category is MEMO when the message has no reminder time and ARRANGE
     * otherwise. The server-created arrangement is then saved locally through the sync manager,
     * and the message is marked as arranged.
     */
    @Override
    public void arrangeMessage(final MessageInfo message) {
        if (!UserSession.isLoggedIn()) {
            getView().showToast("您还没有登录哦");
            return;
        }
        AnalyticsUtils.recordEvent(AppConstants2.EVENT_MESSAGE_ARRANGE);
        String category = message.reminded_at == null ? "MEMO" : "ARRANGE";
        final ArrangeInfo arrangeInfo = new ArrangeInfo(message._id, message.text, "MESSAGE", "NO", category);
        final ApiCall<Result<ArrangeInfo>> call = messageApi.createArrangement(arrangeInfo);
        getView().attachView(call);
        call.enqueue(new ResultCallback() {
            @Override
            public void onData(Object data) {
                handleArrange((ArrangeInfo) data);
            }

            public void handleArrange(ArrangeInfo arrange) {
                // For a memo, alarm_time is set to -1 before the arrangement is saved locally.
                if (message.reminded_at == null)
                    arrange.alarm_time = -1L;
                MessageUtils.arrangeMessage(message);
                syncManager.saveArrange(mContext, arrange, true, true);
                if (getView() != null)
                    getView().showArrangeAdded("DEMO".equals(message.subtype));
            }
        });
    }

    /**
     * Empty text opens the arrangement editor with the message as it is. Otherwise the text is
     * first run through lexer analysis so a detected time and place can prefill the editor.
     */
    @Override
    public void editAsArrange(final MessageInfo message) {
        if (TextUtils.isEmpty(message.text)) {
            getView().launch(ArrAddContract.buildArrAddIntent(mContext, message));
            return;
        }
        final ApiCall<Result<LexerResultInfo>> call = messageApi.analyzeLexer(new TextInfo(message.text, TextInfo.FROM_TEXT));
        getView().attachView(call);
        call.enqueue(new ResultCallback() {
            @Override
            public void onData(Object data) {
                handleLexer((LexerResultInfo) data);
            }

            public void handleLexer(LexerResultInfo result) {
                // The JSON round trip makes a deep copy, so the time and location edits below
                // never change the message held in the list.
                MessageInfo messageInfo = JsonUtils.fromJson(JsonUtils.toJson(message), MessageInfo.class);
                if (messageInfo.reminded_at == null && result.time != null && result.timePos != null) {
                    messageInfo.reminded_at = result.time;
                    // The detected time phrase is cut out using substring semantics, where
                    // endIndex is exclusive. Example: "call mom at 5pm" with timePos 9..15 leaves
                    // "call mom ". This only happens when the message has no reminder yet and the
                    // lexer returned both a time and its position.
                    messageInfo.text = messageInfo.text.substring(0, result.timePos.beginIndex)
                            + messageInfo.text.substring(result.timePos.endIndex, messageInfo.text.length());
                }
                // A detected place is used only when the message has no location, and it is stored
                // as a custom label only.
                if (messageInfo.location == null && !TextUtils.isEmpty(result.location)) {
                    messageInfo.location = new LocationInfo();
                    messageInfo.location.custom_label = result.location;
                }
                getView().launch(ArrAddContract.buildArrAddIntent(mContext, messageInfo));
            }
        });
    }

    /**
     * Request code used by both contact intents; onActivityResult matches on it.
     */
    static final int REQUEST_INSERT_CONTACT = 302;

    /**
     * Shares the invite page with flag 0, the same flag value the message share below uses for its
     * second sheet option.
     */
    @Override
    public void shareInvite() {
        ShareManager.shareWebpageWithImage(mContext, 0, ResourceUtil.getString(R.string.app_name), ResourceUtil.getString(R.string.invite_share_content),
                "http://a.app.qq.com/o/simple.jsp?pkgname=vlor.net.airing", null);
    }

    /**
     * Request code for the contact picker opened by inviteFriends; its result is handled in
     * onActivityResult.
     */
    static final int REQUEST_INVITE = 303;

    @Override
    public void inviteFriends() {
        getView().launchForResult(ContactsIntents.createInstalledDisabledIntent(mContext), REQUEST_INVITE);
    }

    @Override
    public void openLogin() {
        getView().launch(new Intent(mContext, MobileActivity.class));
    }

    /**
     * Only types 5 and 1 have an effect; any other swipe type is ignored.
     */
    @Override
    public void onItemSwiped(int type) {
        if (type == 5) {
            AnalyticsUtils.recordEvent(AppConstants2.EVENT_MESSAGE_PLAN);
            getView().launch(new Intent(mContext, PlanActivity.class));
        } else if (type == 1) {
            getView().hideNewMessageTip();
        }
    }

    /**
     * The menu message is stamped with the created_ts of the entry at index 0, or with the current
     * time when the list is empty. addMenuMessage changes the manager's list, so the view is only
     * told to redraw.
     */
    @Override
    public void showMenu() {
        AnalyticsUtils.recordEvent(AppConstants2.EVENT_MESSAGE_MENU);
        final long time;
        if (!ValidateUtil.isEmpty(messageManager.getMessages())) {
            time = messageManager.getMessages().get(0).created_ts;
            // 菜单消息已在顶部时只需滚动过去
            if ("MENU".equals(messageManager.getMessages().get(0).subtype)) {
                getView().scrollToPosition(0);
                return;
            }
        } else {
            time = DateUtils.getDate().getTime();
        }
        MessageManager.getInstance().addMenuMessage(time);
        getView().notifyDataSetChanged();
    }

    /**
     * A missing session setting or broadcast block is created, so a user with no saved settings
     * still sends a complete object. The result is stored in the session and alarm times are
     * recomputed only after the server accepts it. The analytics event records the content and
     * time arguments.
     */
    @Override
    public void saveBroadcastSetting(final String content, final String time) {
        UserSettingInfo settingInfo = UserSession.getUserSetting();
        if (settingInfo == null)
            settingInfo = new UserSettingInfo();
        if (settingInfo.broadcast == null)
            settingInfo.broadcast = new UserSettingInfo.BroadcastInfo();
        settingInfo.broadcast.content = content;
        settingInfo.broadcast.broadcast_at = time;
        final ApiCall<Result<UserSettingInfo>> call = ServiceFactory.create(UserApi.class).createUserSetting(settingInfo);
        getView().attachView(call);
        call.enqueue(new ResultCallback() {
            @Override
            public void onData(Object data) {
                handleSetting((UserSettingInfo) data);
            }

            public void handleSetting(UserSettingInfo result) {
                UserSession.saveUserSetting(result);
                AiringReportManager.changeArrangesTime(mContext);
                getView().showToastRes(R.string.toast_setting_ok);
                HashMap<String,String> events = new HashMap<>();
                events.put("type",content);
                events.put("time",time);
                AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_BROADCAST_SETTING, events);
            }
        });
    }

    /**
     * Chime times are updated locally with no server call in this method, and the success toast is
     * shown at once.
     */
    @Override
    public void saveChimeTimes(ArrayList<String> tags) {
        new ChimeManager().updateChimeTimes(tags);
        getView().showToastRes(R.string.toast_setting_ok);
    }
    /**
     * Does nothing when the row has no reference_id. The referenced message is looked up in the
     * manager first and fetched from the server only when it is not found there. A null result, or
     * one deleted for this user, shows the deleted toast instead of opening it.
     */
    @Override
    public void openReferencedMessage(int pos) {
        MessageInfo item = (MessageInfo) getItem(pos);
        if (!TextUtils.isEmpty(item.reference_id)) {
            MessageInfo msg = messageManager.findMessage(item.reference_id);
            if (msg != null) {
                getView().launch(MsgBackIntents.buildMsgBackIntent(mContext, msg));
            } else {
                final ApiCall<Result<MessageInfo>> call = messageApi.getMessage(item.reference_id);
                getView().attachView(call);
                call.enqueue(new ResultCallback() {
                    @Override
                    public void onData(Object data) {
                        handleMessage((MessageInfo) data);
                    }

                    public void handleMessage(MessageInfo message) {
                        if (message == null || MessageManager.isDeletedForMe(message)) {
                            getView().showToast("该消息已删除");
                        } else {
                            getView().launch(MsgBackIntents.buildMsgBackIntent(mContext, message));

                        }
                    }
                });
            }
        }
    }
    /**
     * Called by the message manager after a removal; the row data already changed there, so only a
     * redraw is needed.
     */
    @Override
    public void onMessageDeleted(MessageInfo message) {
        getView().notifyDataSetChanged();
    }

    @Override
    public void onArrangeDone(final MessageInfo message) {
        if (getView() != null)
            getView().showArrangeAdded("DEMO".equals(message.subtype));
    }
    /**
     * After the user confirms, the contact choice sheet opens 500 ms later through a Handler
     * rather than directly inside the click handler.
     */
    @Override
    public void onAvatarClick(final UserInfo user) {
        getView().showAlertWithCancel("", "把\"" + user.mobile + "\"保存到通讯录？", "取消", null, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showContactOptions(user);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void onVoicePlayStateChanged(boolean isPlaying) {
    }
    @Override
    public void onReply(MessageInfo message) {
        getView().startFastReply(message);
    }

    /**
     * Position 0 creates a new contact and position 1 adds to an existing one. Any other position,
     * such as cancel, does nothing.
     */
    private void showContactOptions(final UserInfo user) {
        getView().showActionSheet("取消", new String[] {"新建联系人", "添加到现有联系人",},
            new vlor.net.airing.widget.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 0) {
                        insertNewContact(user);
                    } else if (position == 1) {
                        addToExistingContact(user);
                    }
                }
            });
    }
    /**
     * Opens the contacts insert screen with the user's mobile prefilled as a mobile-type phone;
     * its result comes back under REQUEST_INSERT_CONTACT.
     */
    private void insertNewContact(UserInfo user) {

        /*将用户添加到通讯录*/
        AnalyticsUtils.recordEvent(AppConstants2.EVENT_ADD_CONTACT);
        Uri baseUri = ContactsContract.Contacts.CONTENT_URI;
        Intent intent = new Intent(Intent.ACTION_INSERT, baseUri);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, user.mobile);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        getView().launchForResult(intent, REQUEST_INSERT_CONTACT);
    }
    /**
     * The intent is launched only if resolveActivity finds a handler. Without that check,
     * startActivity would throw ActivityNotFoundException on a device that has no contacts editor.
     */
    private void addToExistingContact(UserInfo user) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);

        intent.putExtra(ContactsContract.Intents.Insert.PHONE, user.mobile);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            getView().launchForResult(intent, REQUEST_INSERT_CONTACT);
        }
    }

    /**
     * Builds a reply addressed to the user, whose display name falls back to the mobile number,
     * with text prefixed by a mention of that name. A voice with a local path is uploaded first
     * and then posted; otherwise the text is posted directly. The analytics event records "record"
     * or "text" to match.
     */
    @Override
    public void onVoiceAttached(UserInfo user, String text, VoiceInfo info) {
        MessageInfo reply = new MessageInfo();
        reply.to_users = new ArrayList<>();
        final String userName = ContactsManager.getDisplayName(user.mobile, user.mobile);
        reply.to_users.add(new UserInfo(userName, user.mobile));
        reply.text = ContactUtils.mentionWithSpace(userName) + text;
        reply.voice = info;
        String record_type;
        if (reply.voice != null && !TextUtils.isEmpty(reply.voice.localPath)) {
            record_type = "record";
            sendVoiceMessage(reply);
        } else {
            record_type = "text";
            postMessage(reply);
        }
        HashMap<String, String> events = new HashMap<>();
        events.put("type",record_type);
        AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_SEND_TO_USER, events);


    }

    /**
     * Writes _id into message_id on the caller's object before sending it. The server returns a
     * share URL. The image is the single image if present, else the first of images, else none.
     */
    @Override
    public void shareMessage(final MessageInfo message) {
        message.message_id = message._id;
        final ApiCall<Result<String>> call = messageApi.shareMessage(message);
        getView().attachView(call);
        call.enqueue(new ResultCallback() {
            @Override
            public void onData(Object data) {
                handleShareUrl((String) data);
            }

            public void handleShareUrl(final String shareUrl) {
                final String images;
                if (message.image != null) {
                    images = ContactUtils.getFileUrl(message.image.image_id);
                } else if (message.images != null && message.images.size() > 0) {
                    images = ContactUtils.getFileUrl(message.images.get(0).image_id);
                } else {
                    images = null;
                }
                getView().showActionSheet("取 消", new String[] {"朋友圈", "微信好友", },
                    new vlor.net.airing.widget.alertview.OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only the two share options act; cancel or any other position shares
                            // nothing.
                            if (position < 2 && position >= 0) {
                                String description;
                                CharSequence content = MessageUtils.highlightMentions(message);
                                // When the highlighted text is null or only whitespace, the
                                // default share description string is used instead.
                                if (content != null && !TextUtils.isEmpty(content.toString().trim())) {
                                    description = content.toString();
                                } else {
                                    description = ResourceUtil.getString(R.string.msg_share_content);
                                }
                                // 1: 朋友圈, 0: 微信好友
                                int flag = position == 0 ? 1 : 0;
                                ShareManager.shareWebpageWithImage(mContext, flag, ResourceUtil.getString(R.string.app_name), description, shareUrl, images);
                            }
                        }
                    });
            }
        });
    }
    /**
     * A missing local file shows a toast and sends nothing. The upload is keyed by the file's MD5,
     * and the returned id is written into message.voice before posting, so the posted message
     * refers to the uploaded file.
     */
    private void sendVoiceMessage(final MessageInfo message) {
        final File voice = new File(message.voice.localPath);
        if (!voice.exists()) {
            getView().showToastRes(R.string.toast_voice_not_exists);
        } else {
            final ApiCall<Result<String>> call = ServiceFactory.create(FileApi.class).uploadVoiceFile(Md5Util.fileMd5(voice), voice);
            getView().attachView(call);
            call.enqueue(new ResultCallback() {
                @Override
                public void onData(Object data) {
                    handleVoiceId((String) data);
                }

                public void handleVoiceId(String voice_id) {
                    // If the view has detached by the time the upload finishes, the message is not
                    // posted.
                    if (getView() != null) {
                        message.voice.voice_id = voice_id;
                        postMessage(message);
                    }
                }
            });
        }
    }
    /**
     * On success the fast-reply box is closed and the server's returned message is added through
     * addMessageWithRobot, not the local draft.
     */
    private void postMessage(MessageInfo message) {
        final ApiCall<Result<AddMsgResult>> call = ServiceFactory.create(MessageApi.class).createMessage(message);
        getView().attachView(call);
        call.enqueue(new ResultCallback() {
            @Override
            public void onData(Object data) {
                handleAddResult((AddMsgResult) data);
            }

            public void handleAddResult(AddMsgResult result) {
                if (getView() != null) {
                    getView().cancelFastReply();
                    MessageManager.getInstance().addMessageWithRobot(result.message);
                }
            }
        });
    }
    /**
     * For the contact editor, the contacts manager is re-attached whatever the resultCode.
     * Invitations are sent by SMS only on RESULT_OK and only when at least one user was selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_INSERT_CONTACT:
                ContactsManager.getInstance(mContext).attachView(getView());
                break;
            case REQUEST_INVITE:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<UserInfo> users = getListExtra(data, "EXTRA_SELECTED_USERS");
                    if (!ValidateUtil.isEmpty(users)) {
                        ShareManager.sendSmsToUsers(mContext, users, ResourceUtil.getString(R.string.invite_share_content_sms));
                    }
                }
                break;
        }
    }
    /**
     * Registered with the contacts manager in handleIntent. It only redraws rows and leaves the
     * items list unchanged.
     */
    @Override
    public void onContactsChanged() {
        getView().notifyDataSetChanged();
    }

    /**
     * The items reference is refreshed before the range update, so positions passed to later calls
     * index the changed list.
     */
    @Override
    public void onChanged(int messageFlag, int newlyAdded) {
        items = messageManager.getMessages();
        getView().showMessageRange(messageFlag, newlyAdded, items);
    }

    /**
     * Reverses each registration made in handleIntent and releases the audio player; after this no
     * manager or event bus callbacks reach the presenter.
     */
    @Override
    public void release() {
        ContactsManager.getInstance(mContext).removeChangeListener(this);
        messageManager.setOnChangeListener(null);
        EventBus.getDefault().unregister(this);
        mediaManager.release();
    }
    /**
     * Delivered on the main thread, and every branch requires an attached view. After login,
     * isInit is reset and local messages are cleared before refresh, so the next first page runs
     * through loadFirst rather than loadRecommend.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventEnum obj) {
        Logger2.infoWithTag("onMessageEvent", "onMessageEvent: " + obj);
        if (obj.event == EventEnum.EVENT_ARRANGE_SYNC_ERROR && getView() != null) {
            getView().showMessageStatus(2, "安排页数据同步未完成，请继续同步。", false);
        } else if (obj.event == EventEnum.EVENT_ARRANGE_SYNC_SUCCESS && getView() != null) {
            getView().startRobotFastReply();
        } else if (obj.event == EventEnum.EVENT_MSG_USER_INFO_CHANGED && getView() != null) {
            getView().notifyDataSetChanged();
        } else if (obj.event == EventEnum.EVENT_PROXY_ARRANGE_SYNC_END && getView() != null) {
            getView().updateArrangeBadge(true);
        } else if (obj.event == EventEnum.EVENT_USER_LOGIN && getView() != null) {
            isInit = false;
            messageManager.clearLocalMessages();
            GuideManager.initGuides(mContext, (GuideManager.GuideCallback) getView());
            PrefsUtil.putBoolean("is_first_load", false);
            getView().showMessageStatus(0, "快速登录已成功！", true);
            getView().setReverseLayout(true);
            getView().refresh();
        } else if (obj.event == EventEnum.EVENT_INSERT_MSG && getView() != null) {
            // Finds the first SPLIT entry and shows the new-message banner at its index, with the
            // count taken from obj.obj, which must be an Integer for the cast. With no SPLIT entry
            // nothing is shown.
            for (int j = 0; j < messageManager.getMessages().size(); j++) {
                if ("SPLIT".equals(messageManager.getMessages().get(j).subtype)) {
                    getView().showNewMessageBanner(j, (int) obj.obj);
                    return;
                }
            }
        }
    }

    /**
     * Uses POSTING mode, so it runs on whichever thread posted the event, unlike the main-thread
     * handler above.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 0)
    public void onMessageEvent(NewMessageEvent obj) {
        if (obj.event == NewMessageEvent.EVENT_CREATE_NEW && getView() != null) {
            getView().refresh();
        }
    }

}
