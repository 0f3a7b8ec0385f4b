/*
 * Carries out the actions offered on a message: opening editors, group chat, profiles, maps, image
 * previews and the mobile screen, and sending voice-to-text, report, arrange, text-analysis, share
 * and delete requests. Each public method first checks that the view is still set and its input
 * present, then either launches an intent through the view or enqueues an API call attached to the
 * view. Most callbacks check the view again before touching the UI. destory clears every
 * reference, so calls made afterwards return at once and UI work from late responses is skipped.
 */
package vlor.net.airing.view.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.comp.manager.AiringReportManager;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.comp.manager.ShareManager;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.LexerResultInfo;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.TextInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.data.listener.SuccessListener;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.JsonUtils;
import vlor.net.airing.utils.MessageUtils;
import vlor.net.airing.view.account.activity.MobileActivity;
import vlor.net.airing.view.account.contract.UserContract;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.navigation.ImgPreviewIntents;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.view.message.intent.ContsGroupEditIntents;
import vlor.net.airing.view.message.intent.LocationDetailIntents;
import vlor.net.airing.view.plan.contract.ArrAddContract;
import vlor.net.airing.widget.alertview.OnItemClickListener;

/**
 * 事件操作窗口 Presenter
 */
public class MessageActionPresenter {

    /**
     * Set in the constructor and cleared by destory; every public method tests it for null to tell
     * whether the screen is still there.
     */
    private BaseDialogView view;
    private Context mContext;
    private View rootView;
    /**
     * Created only when the first voice text arrives and reused for later ones.
     */
    private MsgListPopWindows popWindows; //弹出窗口帮助类
    private MessageApi api;

    public MessageActionPresenter(BaseDialogView view) {
        this.view = view;
        mContext = view.getContext();
        rootView = view.getRootView();

        api = ServiceFactory.create(MessageApi.class);
    }

    /**
     * Requests still in flight finish after this and find view null. Because every public method
     * checks view first, a call made after this never reaches the now-null api.
     */
    public void destory() {
        view = null;
        rootView = null;
        mContext = null;
        popWindows = null;
        api = null;
    }

    public void openShareMessage(MessageInfo message) {
        if (view == null || message == null) {
            return;
        }
        view.launch(MsgEditIntents.buildEditMessageIntent(mContext, message));
    }

    //打开群聊
    public void openGroupChat(MessageInfo message) {
        // A group needs at least two recipients, so a missing list or one with zero or one user
        // opens nothing.
        if (view == null || message == null || message.to_users == null || message.to_users.size() < 2) {
            return;
        }

        view.launch(ContsGroupEditIntents.createEditIntentForUsers(mContext, message.to_users));
    }

    //聊天语音
    public void playVoice(MessageInfo message) {
        if (view == null || message == null || message.voice == null) {
            return;
        }
        // The voice id is sent to the server, and the returned text is shown in a popup anchored
        // on the root view.
        ApiCall<Result<String>> call = api.getVoiceText(message.voice.voice_id);
        view.attachView(call);
        call.enqueue(new ResultCallback<String>() {
            @Override
            public void onData(String voiceText) {
                handleVoice(voiceText);
            }

            public void handleVoice(String voiceText) {
                if (view == null) {
                    return;
                }
                // Built lazily here so the popup exists only once a voice text has been fetched.
                if (popWindows == null) {
                    popWindows = new MsgListPopWindows(mContext);
                }
                popWindows.showVoiceText(rootView, voiceText);
            }
        });
    }

    //举报消息
    public void reportMessage(MessageInfo message) {
        if (view == null || message == null) {
            return;
        }

        // Only a toast confirms success; the message itself is not changed locally.
        ApiCall<Result<Object>> call = api.informMessage(message._id);
        view.attachView(call);
        call.enqueue(new ResultCallback<Object>() {
            @Override
            public void onData(Object data) {
                if (view == null) {
                    return;
                }

                view.showToastRes(R.string.toast_message_report_ok);
            }
        });
    }

    //安排时间
    public void saveArrange(final MessageInfo message, final SuccessListener listener) {
        if (view == null || message == null) {
            return;
        }

        AnalyticsUtils.recordEvent(AppConstants2.EVENT_ARRANGE); //记录事件 - 安排操作

        // A message without a reminder time is filed as a memo, one with a reminder as an
        // arrangement; the same null check later sets the stored alarm time.
        String catelog = message.reminded_at == null ? "MEMO" : "ARRANGE";

        ArrangeInfo arrInfo = new ArrangeInfo(message._id, message.text, "MESSAGE", "NO", catelog);

        ApiCall<Result<ArrangeInfo>> call = ServiceFactory.create(MessageApi.class).createArrangement(arrInfo);
        view.attachView(call);
        call.enqueue(new ResultCallback<ArrangeInfo>() {
            @Override
            public void onData(ArrangeInfo arrInfo) {
                handleArrange(arrInfo);
            }

            public void handleArrange(ArrangeInfo arrInfo) {
                if (view == null) {
                    return;
                }

                // For a memo the returned arrangement gets -1 as its alarm time before it is
                // saved.
                if (message.reminded_at == null) {
                    arrInfo.alarm_time = -1L;
                }

                //设置message为已安排状态
                MessageUtils.arrangeMessageAndSave(message);

                //保存到安排里面
                ArrangeManager.getInstance().saveArrange(mContext, arrInfo, true, true);

                // The listener runs only after the message is marked arranged and the arrangement
                // is saved locally.
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        });
    }

    //解析文本中的时间和地点后打开计划
    public void parseAndOpenPlan(final MessageInfo message) {
        if (view == null || message == null) {
            return;
        }

        // Because && binds tighter than ||, analysis is skipped when the text is empty or when
        // both time and location are already set. A message with a time but no location is still
        // analysed.
        if (TextUtils.isEmpty(message.text) || message.reminded_at != null && message.location != null) {
            view.launch(ArrAddContract.buildArrAddIntent(mContext, message));
            return;
        }

        //先分析文本
        ApiCall<Result<LexerResultInfo>> call = api.analyzeLexer(new TextInfo(message.text, TextInfo.FROM_TEXT));
        view.attachView(call);
        call.enqueue(new ResultCallback<LexerResultInfo>() {
            @Override
            public void onData(LexerResultInfo lexer) {
                handleLexerResult(lexer);
            }

            public void handleLexerResult(LexerResultInfo lexer) {
                if (view == null) {
                    return;
                }
                //复制一份消息
                MessageInfo msg = JsonUtils.fromJson(JsonUtils.toJson(message), MessageInfo.class);
                // msg is a JSON round-trip copy, so filling it in leaves the original message
                // unchanged. A time is taken only when the message had none and the analyser
                // returned both a time and its position. That span is cut from the text: for "call
                // mom at 5pm" with beginIndex 9 and endIndex 15, the text becomes "call mom ".
                if (msg.reminded_at == null && lexer.time != null && lexer.timePos != null) {
                    msg.reminded_at = lexer.time;
                    msg.text = msg.text.substring(0, lexer.timePos.beginIndex) + msg.text.substring(lexer.timePos.endIndex, msg.text.length());
                }
                // Only the custom label of the new location is filled, from the analyser's
                // location text.
                if (msg.location == null && !TextUtils.isEmpty(lexer.location)) {
                    msg.location = new LocationInfo();
                    msg.location.custom_label = lexer.location;
                }
                view.launch(ArrAddContract.buildArrAddIntent(mContext, msg));
            }
        });
    }

    //分享消息
    public void shareMessage(final MessageInfo message) {
        if (view == null || message == null) {
            return;
        }

        // The message is sent with message_id copied from _id, and the server replies with the
        // share URL.
        message.message_id = message._id;
        ApiCall<Result<String>> call = api.shareMessage(message);
        view.attachView(call);
        call.enqueue(new ResultCallback<String>() {
            @Override
            public void onData(String url) {
                handleShare(url);
            }

            public void handleShare(String url) {
                if (view == null) {
                    return;
                }

                // The single image wins; otherwise the first entry of images is used, and with
                // neither the link has no image.
                String linkImageUrl = null;
                if (message.image != null) {
                    linkImageUrl = ContactUtils.getFileUrl(message.image.image_id);
                } else if (message.images != null && message.images.size() > 0) {
                    linkImageUrl = ContactUtils.getFileUrl(message.images.get(0).image_id);
                }

                final String shareImageUrl = linkImageUrl;

                view.showActionSheet("取 消", new String[]{"朋友圈", "微信好友"},
                        new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object item, int position) {
                                // Only the two listed entries are handled. Position 0, the first
                                // entry, passes scene 1 and position 1 passes scene 0 to
                                // ShareManager.
                                if (position >= 2 || position < 0) {
                                    return;
                                }
                                CharSequence shareText = MessageUtils.highlightMentions(message);
                                // When the highlighted text is missing or only whitespace, a fixed
                                // share text from resources is used instead.
                                if (shareText == null || TextUtils.isEmpty(shareText.toString().trim())) {
                                    shareText = ResourceUtil.getString(R.string.msg_share_content);
                                }
                                int scene = position == 0 ? 1 : 0;
                                ShareManager.shareWebpageWithImage(mContext, scene, ResourceUtil.getString(R.string.app_name), shareText.toString(), url, shareImageUrl);
                            }
                        });
            }
        });
    }

    //删除
    public void removeMessage(final MessageInfo message, final ChangeListener listener) {
        if (view == null || message == null) {
            return;
        }

        // Local messages are removed without a server call. Clock and timer messages also need the
        // alarm state refreshed through AiringReportManager.
        if ("LOCAL".equals(message.type)) {
            MessageManager.getInstance().removeMessage(message);

            if ("CLOCK".equals(message.subtype) || "TIMER".equals(message.subtype)) {
                AiringReportManager.changeFastAlarm(mContext);
            }

            view.showToastRes(R.string.toast_message_remove_ok);

            if (listener != null) {
                listener.onChanged(true, message);
            }
        } else {
            ApiCall<Result<Object>> call = api.deleteMessage(message._id);
            view.attachView(call);
            call.enqueue(new ResultCallback<Object>() {
                @Override
                public void onData(Object data) {
                    // The message is removed locally before the view check, so the local copy goes
                    // even if the screen was destroyed while the request ran.
                    MessageManager.getInstance().removeMessage(message);

                    if (view == null) {
                        return;
                    }

                    view.showToastRes(R.string.toast_message_remove_ok);

                    if (listener != null) {
                        listener.onChanged(true, message);
                    }
                }
            });
        }
    }

    //查看用户资料
    public void openUserProfile(UserInfo user) {
        // Profiles open only in a logged-in session, and only for PERSONAL or ROBOT users; other
        // user types are ignored.
        if (view == null || user == null || !UserSession.isLoggedIn()) {
            return;
        }

        if (!"PERSONAL".equals(user.type) && !"ROBOT".equals(user.type)) {
            return;
        }

        AnalyticsUtils.recordEvent(AppConstants2.EVENT_VIEW_USER); //记录事件 - 查看个人信息

        view.launch(UserContract.createIntent(mContext, user));
    }

    public void openMediaPicker(ArrayList<LocalMedia> medias) {
        if (view == null || ValidateUtil.isEmpty(medias)) {
            return;
        }
        // The preview starts at index 0, the first media item in the list.
        view.launch(ImgPreviewIntents.buildImgPreviewIntent(mContext, medias, 0));
    }


    //打开地图查看
    public void openLocation(LocationInfo locationInfo) {
        if (view == null || locationInfo == null) {
            return;
        }

        view.launch(LocationDetailIntents.createLocationDetailIntent(mContext, locationInfo));
    }


    public void openMobileActivity() {
        if (view == null) {
            return;
        }
        view.launch(new Intent(mContext, MobileActivity.class));
    }

}
