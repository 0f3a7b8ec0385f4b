/*
 * Shows the main message feed as a reverse-ordered list and sends user actions on it to a
 * MessageContract.MessagePresenter, which holds the items. getItemViewType maps each MessageInfo's
 * type and subtype to a view-type number, and getLayoutIdForType maps that number to a row layout.
 * bindItem then fills the row, binding normal and notice rows in this class and handing most other
 * kinds to MsgListAdapter. Around the list it also drives a floating home button, a status tip, a
 * new-message banner, voice playback icons, onboarding guides, fast reply through MsgListKeyBoard,
 * and voice commands through AsrManager. These paths share state held in fields and view tags,
 * such as voiceViews, homeVisible and the clickArrange and guide_add_arrange tags.
 */
package vlor.net.airing.view.main.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.view.contract.Contract;
import net.elvinia.app.library.widget.refresh.RecyclerViewHolder;
import net.elvinia.app.library.widget.refresh.RefreshRecyclerView2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.ArrangeManager;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.GuideManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.comp.manager.PopupManager;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.NewMessageEvent;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.data.listener.ItemClickListener;
import vlor.net.airing.data.listener.PositionListener;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.utils.AnalyticsEvents;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.AnimationHelper;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.MediaUtils;
import vlor.net.airing.utils.MessageUtils;
import vlor.net.airing.utils.NameExtractor;
import vlor.net.airing.utils.ScheduleConflicts;
import vlor.net.airing.view.account.contract.TrustUsersContract;
import vlor.net.airing.view.base.fragment.BaseRefreshFragment;
import vlor.net.airing.view.main.adapter.MsgListAdapter;
import vlor.net.airing.view.main.adapter.MsgListPopWindows;
import vlor.net.airing.view.main.compose.MessageListPresenter;
import vlor.net.airing.view.main.navigation.ImgPreviewIntents;
import vlor.net.airing.view.main.navigation.MessageContract;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.view.main.navigation.MsgVoiceIntents;
import vlor.net.airing.view.message.intent.ContsGroupEditIntents;
import vlor.net.airing.view.message.intent.LocationDetailIntents;
import vlor.net.airing.view.plan.activity.PlanActivity;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.keyboard.MsgListKeyBoard;

/**
 * 消息列表
 */
public class MsgListFragment extends BaseRefreshFragment
        implements GuideManager.GuideCallback,
        MessageContract.MessageView, MsgListPopWindows.OptionClickListener,
        Appbar.OnAppbarClickListener,
        MsgListKeyBoard.OnKeyboardEventListener, MsgListKeyBoard.OnReplyStateChangedListener {

    @BindView(R.id.img_home)
    ImageView mImgHome;
    /**
     * Target view that AnimationHelper.showAddArrangeSuccess animates toward the app bar after an
     * arrangement succeeds.
     */
    @BindView(R.id.img_arrange_anmi)
    View mImgArrangeAnmi;
    @BindView(R.id.group_home)
    View mGroupHome;
    @BindView(R.id.home_keyboard)
    MsgListKeyBoard mKeyboard;
    /**
     * Status tip container. The flag it was last shown with is kept as the tag of mTextNewMsg, and
     * onClick reads that tag back.
     */
    @BindView(R.id.group_new_msg)
    View mGroupNewMsg;
    @BindView(R.id.text_new_msg)
    TextView mTextNewMsg;
    @BindView(R.id.btn_new_msg)
    TextView mBtnNewMsg;
    /**
     * New-message back banner. Its tag holds the first new position set by showNewMessageBanner.
     */
    @BindView(R.id.group_msg_back)
    View mGroupMsgBack;
    @BindView(R.id.text_msg_back)
    TextView mTextMsgBack;
    @BindView(R.id.appbar)
    Appbar mAppbar;
    /**
     * Created in initView. bindItem uses it for most row kinds, and its showPopWindow supplies the
     * long-press menus of normal rows.
     */
    private MsgListAdapter adapter;
    private MsgListPopWindows popWindows;
    /**
     * Running sum of every vertical delta seen by the scroll listener. Only its distance from
     * scrollAnchor is ever compared, so its absolute value has no meaning.
     */
    private int scrollOffset;
    /**
     * Extreme scroll offset since the home button last changed state: the highest offset while the
     * button is shown, and the lowest while it is hidden.
     */
    private int scrollAnchor;
    /**
     * Set by the host through setFastModeListener and may be null. Every use in this class checks
     * it for null first.
     */
    private FastModeListener fastModeListener;
    /**
     * Day of the month whose calendar icon is on the app bar. onResume compares it with the
     * current day so the icon changes after midnight.
     */
    private int day;
    private MessageUtils messageUtils = new MessageUtils(this);
    /**
     * Maps adapter position to the voice icon bound there. bindMessageItem fills it, and
     * showVoicePlaying and showVoiceStopped look entries up through info.voice.imageView. Entries
     * are overwritten on rebind and not removed, so a lookup can return a view that now shows
     * another message; the _id tag check in those methods screens that out.
     */
    private SparseArray<ImageView> voiceViews = new SparseArray<>();
    /**
     * Last status handled by onStatusChange. It starts at -1 so the first real status differs from
     * it, and ASR is paused or resumed only when the status changes.
     */
    private int speechStatus = -1;

    @Override
    protected Contract.Presenter createPresenter() {
        // Goes through createMessagePresenter so a subclass can supply another MessagePresenter.
        // Every cast of presenter in this class assumes it implements
        // MessageContract.MessagePresenter.
        return createMessagePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_msg_list;
    }

    protected MessageContract.MessagePresenter createMessagePresenter() {
        return new MessageListPresenter();
    }

    @Override
    protected int getItemViewType(int position) {
        // -1 is returned when the item, its type or its subtype is missing, or when no branch
        // below matches. getLayoutIdForType then gives the unknown-item layout, and bindItem binds
        // nothing.
        int result = -1;
        //检查数据是否完整
        MessageInfo info = (MessageInfo) ((MessageContract.MessagePresenter) presenter).getItem(position);
        if (info == null || info.type == null || info.subtype == null) {
            return result;
        }
        // The numbers are shared with getLayoutIdForType and bindItem, so a new kind needs a
        // matching case in all three. For example, MESSAGE with WEATHER gives 50, which selects
        // the weather layout and bindWeatherMessage, and NOTIFICATION with CONTACTS gives 3.
        switch (info.type) {
            case "RECOMMEND":
                if ("WELCOME".equals(info.subtype)
                        || "PREVIEW".equals(info.subtype)
                        || "BROADCAST".equals(info.subtype)) {
                    //欢迎语，空白页
                    result = 21;
                } else {
                    //推荐
                    result = 0;
                }
                break;
            // LOGIN and STORY use the welcome layout whatever their subtype is.
            case "LOGIN":
            case "STORY":
                //故事
                return 21;
            case "MESSAGE":
                if ("USER_SEND".equals(info.subtype)
                        || "SOLAR_TERM".equals(info.subtype)
                        || "BACKEND_SEND".equals(info.subtype)) {
                    //消息
                    result = 0;
                } else if ("ARRANGE_COUNT".equals(info.subtype)) {
                    result = 1;
                } else if ("WEATHER".equals(info.subtype)) {
                    //天气
                    return 50;
                }
                break;
            case "NOTIFICATION":
                if ("ARRANGED".equals(info.subtype)
                        || "RECEIVED".equals(info.subtype)
                        || "SYNC_CAL".equals(info.subtype)
                        || "INSTALLED".equals(info.subtype)) {
                    //通知
                    result = 2;
                } else if ("CONTACTS".equals(info.subtype)) {
                    //通讯录
                    result = 3;
                }
                break;
            case "LOCAL":
                if ("CLOCK".equals(info.subtype)
                        || "TIMER".equals(info.subtype)) {
                    //闹钟，计时器
                    result = 30;
                } else if ("MENU".equals(info.subtype)) {
                    //菜单
                    result = 12;
                } else if ("SPLIT".equals(info.subtype)) {
                    //分隔符
                    result = 42;
                } else if ("MISS".equals(info.subtype)) {
                    //漏安排
                    result = 13;
                } else if ("MISS_TIP".equals(info.subtype)) {
                    result = 14;
                } else if ("FRONT_REMIND".equals(info.subtype)) {
                    result = 15;
                } else if ("CONFLICT_TIP".equals(info.subtype)) {
                    result = 16;
                } else if ("WAIT".equals(info.subtype)) {
                    result = 17;
                } else if ("EXPLAIN".equals(info.subtype)) {
                    result = 18;
                }
                break;
            // Only the DEMO subtype gets 40. It is bound as a normal message, and bindItem also
            // tags it for the guide. Other DEMO subtypes stay at -1.
            case "DEMO":
                if ("DEMO".equals(info.subtype)) {
                    result = 40;
                }
            default:
                break;
        }
        return result;
    }

    @Override
    protected int getLayoutIdForType(int itemViewType) {
        int layoutId = R.layout.item_msg_list_normal;
        // Types 0 and 40 share the normal layout. -1 and any number not listed fall to
        // item_view_unknow.
        switch (itemViewType) {
            case 0:
                layoutId = R.layout.item_msg_list_normal;
                break;
            case 21:
                //欢迎语，故事
                layoutId = R.layout.item_msg_list_login;
                break;
            case 2:
                layoutId = R.layout.item_msg_list_notify;
                break;
            case 1:
                layoutId = R.layout.item_msg_list_airing;
                break;
            case 3:
                layoutId = R.layout.item_msg_list_advert_friends;
                break;
            case 12:
                layoutId = R.layout.item_msg_list_menu;
                break;
            case 30:
                layoutId = R.layout.item_msg_list_fast;
                break;
            case 42:
                layoutId = R.layout.item_msg_list_split;
                break;
            case 13:
                layoutId = R.layout.item_msg_list_card;
                break;
            case 14:
                layoutId = R.layout.item_msg_list_miss_tip;
                break;
            case 17:
                layoutId = R.layout.item_msg_list_wait;
                break;
            case 15:
                layoutId = R.layout.item_msg_list_front_remind;
                break;
            case 16:
                layoutId = R.layout.item_msg_list_simple2;
                break;
            case 18:
                layoutId = R.layout.item_msg_list_explain;
                break;
            case 40:
                layoutId = R.layout.item_msg_list_normal;
                break;
            case 50:
                layoutId = R.layout.item_msg_list_weather;
                break;
            default:
                layoutId = R.layout.item_view_unknow;
                break;
        }
        return layoutId;
    }

    @Override
    protected void bindItem(final RecyclerViewHolder holder, final int position, int type) {
        // Hides the back banner once a row past the stored first new position is bound, that is,
        // once the list has moved beyond the new messages.
        if (mGroupMsgBack.getVisibility() == View.VISIBLE
                && mGroupMsgBack.getTag() != null
                && (int) mGroupMsgBack.getTag() < position) {
            mGroupMsgBack.setVisibility(View.GONE);
        }
        MessageContract.MessagePresenter messagePresenter = (MessageContract.MessagePresenter) presenter;
        // A type with no branch here, including -1, leaves the row as inflated.
        if (type == 0) {
            //普通模式
            bindMessageItem(holder, position);
        } else if (type == 1) {
            //撩
            adapter.bindCountMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 2) {
            // 通知
            bindTextItem(holder, position);
        } else if (type == 3) {
            adapter.bindContactsMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 21) {
            //欢迎语，故事
            adapter.bindImageMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 12) {
            //菜单
            adapter.bindMenuMessage(holder, (MessageInfo) messagePresenter.getItem(position), position, menuClickListener);
        } else if (type == 30) {
            adapter.bindFastMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 40) {
            //演示
            bindMessageItem(holder, position);
            // Has to run after bindMessageItem, which clears this tag. getGuideTarget,
            // onGuideTargetClick and getGuideLocations find the demo row's arrange button by this
            // tag.
            holder.setTag(R.id.img_arrange, "guide_add_arrange");
        } else if (type == 13) {
            //漏安排
            adapter.bindMissArrange(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 14) {
            //忽略漏安排tip
            adapter.bindIgnoreMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 15) {
            adapter.bindJumpMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 16) {
            //安排冲突
            adapter.bindActionMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 17) {
            adapter.bindThinkMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 18) {
            adapter.bindExplainMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        } else if (type == 50) {
            adapter.bindWeatherMessage(holder, (MessageInfo) messagePresenter.getItem(position), position);
        }
    }

    /**
     * 普通模式
     */
    private void bindMessageItem(final RecyclerViewHolder holder, final int position) {
        final MessageInfo info = (MessageInfo) ((MessageContract.MessagePresenter) presenter).getItem(position);
        adapter.bindCommonFields(holder, info, position);

        //是否自己发送
        final boolean isSelf = MessageUtils.isSelf(info.from_user);

        // A non-empty arrangement summary adds a feedback toggle. Its open state lives on
        // info.isShowFeedback, so it survives view recycling and is restored without animation on
        // rebind.
        CharSequence summary = MessageUtils.getArrangeSummary(info);
        if (TextUtils.isEmpty(summary)) {
            holder.setVisible(R.id.img_feedback, false);
            holder.setVisible(R.id.text_feedback, false);
        } else {
            updateFeedback(holder, info, false);
            holder.setVisible(R.id.img_feedback, true);
            holder.setText(R.id.text_feedback, summary);
            holder.setOnClickListener(R.id.img_feedback, v -> {
                //反馈
                info.isShowFeedback = !info.isShowFeedback;
                updateFeedback(holder, info, true);
            });
        }
        // The mention-highlighted text. It decides the voice-only and image-only layouts below and
        // is what the text view shows.
        final CharSequence content = MessageUtils.highlightMentions(info);

        //气泡
        int msgType;
        if (MessageUtils.isVoiceOnly(info, content)) {
            holder.setVisible(R.id.img_window, false);
            if (isSelf) {
                holder.setBackgroundRes(R.id.group_msg_normal, R.drawable.icon_msg_sender_bg2);
                msgType = 0;
            } else {
                holder.setBackgroundRes(R.id.group_msg_normal, R.drawable.icon_msg_receiver_bg2);
                msgType = 2;
            }
            holder.setPaddings(R.id.group_msg_normal, R.dimen.space_px_30, R.dimen.space_px_20, R.dimen.space_px_30, R.dimen.space_px_20);
        } else {
            holder.setVisible(R.id.img_window, true);
            if (isSelf) {
                //自己发的有内容
                if (TextUtils.isEmpty(info.emoticon)
                        && (info.image == null || TextUtils.isEmpty(info.image.image_id))) {
                    msgType = 2;
                    holder.setBackgroundRes(R.id.group_msg_normal, R.color.colorPrimaryGreen);
                } else {
                    msgType = 1;
                    holder.setBackgroundRes(R.id.group_msg_normal, R.color.green_10);
                }
                holder.setImageRes(R.id.img_window, R.drawable.icon_msg_sender_bg);
            } else {
                holder.setBackgroundRes(R.id.group_msg_normal, R.color.white);
                //别人发的有内容
                holder.setImageRes(R.id.img_window, R.drawable.icon_msg_receiver_bg);
                msgType = 2;
            }
            // Messages with a single content type get less padding at the top and bottom.
            if (MessageUtils.hasSingleContentType(info)) {
                holder.setPaddings(R.id.group_msg_normal, R.dimen.space_px_30, R.dimen.space_px_10, R.dimen.space_px_30, R.dimen.space_px_30);
            } else {
                holder.setPaddings(R.id.group_msg_normal, R.dimen.space_px_30, R.dimen.space_px_20, R.dimen.space_px_30, R.dimen.space_px_40);
            }
        }

        //安排按钮
        if (info.allow_arrange) {
            holder.setVisible(R.id.img_arrange, true);
            if (MessageUtils.isArrangedByMe(info)) {
                //已安排，可点击取消
                holder.setImageRes(R.id.img_arrange, R.drawable.icon_arrow_gray_circle);
            } else {
                //未安排
                if (PrefsUtil.getBoolean("msg_arrange_alarm", true)) {
                    AnimationHelper.shakeHorizontal(holder.findView(R.id.img_arrange)).start();
                }
                holder.setImageRes(R.id.img_arrange, R.drawable.icon_ring_purple);
            }

            // The click tags this button clickArrange before asking the presenter, so
            // showArrangeAdded can find and animate the button when success comes back.
            holder.setOnClickListener(R.id.img_arrange, v -> {
                if (MessageUtils.isArrangedByMe(info)) {
                    ScheduleConflicts.checkDeletedArrange(this, info);
                } else {
                    //安排
                    holder.setTag(R.id.img_arrange, "clickArrange");
                    ((MessageContract.MessagePresenter) presenter).arrangeMessage(info);
                }
            });
        } else {
            holder.setVisible(R.id.img_arrange, false);
        }
        // Cleared on every bind because holders are recycled. The "clickArrange" tag set on click
        // is searched for across the whole view by showArrangeAdded, so a stale tag would
        // animate whichever row reused this view.
        holder.setTag(R.id.img_arrange, null);

        //消息宽度和对齐
        final LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) holder.findView(R.id.group_msg_normal).getLayoutParams();
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.findView(R.id.group_msg_content).getLayoutParams();
        if (MessageUtils.hasAnyContent(info)) {
            //多个内容
            linearLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            linearLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (isSelf) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
        }

        //drawee emoticon 系统表情 和  自定义表情
        final SimpleDraweeView emoticonView = (SimpleDraweeView) holder.findView(R.id.drawee_emoticon);
        // The emoticon is looked up as a drawable by name and scaled to the screen width minus
        // 100.
        if (!TextUtils.isEmpty(info.emoticon)) {
            emoticonView.setOnClickListener(null);
            emoticonView.setVisibility(View.VISIBLE);
            //emoticon默认显示大小是0，会导致显示问题。
            emoticonView.getLayoutParams().height = 1;
            ImageLoader.showResourceWithAspect(emoticonView,
                    ResourceUtil.getIdentifierId(getContext(), "drawable", info.emoticon),
                    DisplayUtils.getScreenWidth(getContext()) - 100,
                    ScalingUtils.ScaleType.FIT_XY);
        } else if (info.image != null && !TextUtils.isEmpty(info.image.image_id)) {
            emoticonView.setVisibility(View.VISIBLE);
            emoticonView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            emoticonView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            final String url = ContactUtils.getFileUrl(info.image.image_id);
            // A missing size shows a square. Example: 600 by 400 gives 1.5, which is above 0.75,
            // so the view takes 1.5 with FIT_XY. 300 by 800 gives 0.375, so the view is clamped to
            // 0.75 and CENTER_CROP trims the image.
            if (info.image.width == 0 || info.image.high == 0) {
                //未知
                emoticonView.setAspectRatio(1.0f);
                ImageLoader.showWithHierarchy(url, emoticonView, ScalingUtils.ScaleType.FIT_XY, R.color.black_10);
            } else {
                float aspectRatio = info.image.width * 1.0f / info.image.high;
                if (aspectRatio > 0.75) {
                    //宽图
                    emoticonView.setAspectRatio(aspectRatio);
                    ImageLoader.showWithHierarchy(url, emoticonView, ScalingUtils.ScaleType.FIT_XY, R.color.black_10);

                } else {
                    //长图
                    emoticonView.setAspectRatio(0.75f);
                    ImageLoader.showWithHierarchy(url, emoticonView, ScalingUtils.ScaleType.CENTER_CROP, R.color.black_10);
                }
            }
        } else {
            emoticonView.setVisibility(View.GONE);
        }
        // Built from the message for the preview screen. With more than one entry the count label
        // shows, so three entries read "3张".
        final ArrayList mediaList = MediaUtils.buildMessageMediaList(getContext(), info);
        if (mediaList != null && mediaList.size() > 1) {
            holder.setVisible(R.id.text_more, true);
            holder.setText(R.id.text_more, mediaList.size() + "张");
        } else {
            holder.setVisible(R.id.text_more, false);
        }
        // Replaces the listener cleared above. The emoticon, image and hidden cases all open the
        // preview at index 0 on click.
        emoticonView.setOnClickListener(v -> {
            startActivity(ImgPreviewIntents.buildImgPreviewIntent(getContext(), mediaList, 0));
        });
        // A long press on the picture opens the same option menu as the text, anchored on the
        // content group.
        emoticonView.setOnLongClickListener(v -> {
            adapter.showPopWindow(holder.findView(R.id.group_msg_content), info, position, false, holder.findView(R.id.img_window));
            return true;
        });

        //text content
        TextView textView = (TextView) holder.findView(R.id.text_content);
        if (TextUtils.isEmpty(content)) {
            textView.setVisibility(View.GONE);
        } else {
            // The text is set first and then replaced by a linkified copy of itself.
            // LinkMovementMethod makes those link spans respond to taps.
            textView.setText(content);
            textView.setVisibility(View.VISIBLE);
            //去掉点击控件的背景色
            textView.setHighlightColor(0);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(MessageUtils.linkifyUrls(getActivity(), textView.getText()));
            textView.setOnLongClickListener(v -> {
                //长按事件
                adapter.showPopWindow(holder.findView(R.id.group_msg_content), info, position, false, holder.findView(R.id.img_window));
                return true;
            });
        }
        // The fourth argument is true only when the message has content besides the voice.
        holder.setOnLongClickListener(R.id.group_voice, v -> {
            final boolean voiceOnly = MessageUtils.isVoiceOnly(info, content);
            adapter.showPopWindow(holder.findView(R.id.group_voice), info, position, !voiceOnly, holder.findView(R.id.img_window));
            return true;
        });
        // Image-only messages hide the whole bubble. The remind time, voice and location below are
        // then skipped, and the voice icon is not registered in voiceViews.
        final boolean singleImageType = MessageUtils.isImageOnly(info, content);

        if (singleImageType) {
            //emoticon已展示，取消默认说明
            holder.setVisible(R.id.group_msg_normal, false);
        } else {
            holder.setVisible(R.id.group_msg_normal, true);
            //remind time
            if (info.reminded_at != null && info.reminded_at != 0) {
                holder.setVisible(R.id.group_remind_at, true);
                holder.setVisible(R.id.img_remind_time, true);
                holder.setVisible(R.id.text_remind_time, true);
                holder.setVisible(R.id.text_remind_date, true);

                holder.setText(R.id.text_remind_time, DateUtils.formatSeconds(info.reminded_at, "HH:mm"));
                holder.setText(R.id.text_remind_date, DateUtils.formatSeconds(info.reminded_at, "MM月dd日"));
            } else if (!TextUtils.isEmpty(info.title)) {
                holder.setVisible(R.id.group_remind_at, true);
                holder.setVisible(R.id.text_remind_time, true);
                holder.setVisible(R.id.img_remind_time, false);
                holder.setVisible(R.id.text_remind_date, false);

                holder.setText(R.id.text_remind_time, info.title);
            } else {
                holder.setVisible(R.id.group_remind_at, false);
            }
            if (info.voice == null) {
                //语音
                holder.setVisible(R.id.group_voice, false);
            } else {
                holder.setVisible(R.id.group_voice, true);

                // msgType 2 gets the green voice style, and 0 and 1 get the gray one.
                if (msgType == 2) {
                    holder.setBackgroundRes(R.id.group_voice, R.drawable.img_voice_bg2);
                    holder.setImageRes(R.id.img_voice, R.drawable.icon_revise_voice_green);
                } else {
                    holder.setBackgroundRes(R.id.group_voice, R.drawable.img_voice_bg);
                    holder.setImageRes(R.id.img_voice, R.drawable.icon_voice_play_gray3);
                }

                holder.setText(R.id.text_voice, info.voice.duration + " \"");

                // For a voice-only message the voice group loses its top margin and its background
                // becomes transparent, overriding the background chosen just above.
                if (MessageUtils.isVoiceOnly(info, content)) {
                    holder.setMarginTop(R.id.group_voice, 0);

                    holder.setBackgroundRes(R.id.group_voice, R.color.transparent);
                } else {
                    holder.setMarginTop(R.id.group_voice, R.dimen.space_px_20);
                }

                final int minWidth = DisplayUtils.dipToPixels(getContext(), 65);
                final int maxWidth = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dipToPixelsFromContext(getContext(), 150);
                // Width grows linearly with duration up to 15 seconds. With a minWidth of 130 px
                // and a maxWidth of 730 px, a 5-second clip gives 130 + 600 / 15 * 5 = 330 px.
                // Clips of 15 seconds or longer all get 730 px.
                holder.findView(R.id.group_voice).getLayoutParams().width = (int) (minWidth + (maxWidth - minWidth) / 15.0 * Math.min(info.voice.duration, 15));
                holder.setOnClickListener(R.id.group_voice, v -> {
                    ((MessageContract.MessagePresenter) presenter).playVoice(info);
                });
                // The adapter position is the key into voiceViews. showVoicePlaying and
                // showVoiceStopped use it to find this row's ImageView.
                info.voice.imageView = position;
            }
            // The icon is tagged with the message id and msgType and registered under its position
            // even when there is no voice. This lets the playing and stopped helpers check that
            // the view still belongs to the message.
            final ImageView imageView = (ImageView) holder.findView(R.id.img_voice);
            imageView.setTag(info._id);
            imageView.setTag(R.id.img_tag, msgType);
            voiceViews.put(position, imageView);
            // Restores the icon from info.voice.isPlaying, because a rebind can happen in the
            // middle of playback.
            if (info.voice != null) {
                if (info.voice.isPlaying) {
                    showVoicePlaying(info);
                } else {
                    showVoiceStopped(info);
                }
            }

            //地理位置
            if (info.location == null) {
                holder.setVisible(R.id.group_location, false);
            } else {
                holder.setVisible(R.id.group_location, true);
                // Only the user's own text-only bubble, which is green, uses the plain location
                // icon; every other case uses the green icon.
                if (msgType == 2 && isSelf) {
                    holder.setImageRes(R.id.img_location, R.drawable.icon_local);
                } else {
                    holder.setImageRes(R.id.img_location, R.drawable.icon_local_green);
                }
                holder.setOnClickListener(R.id.group_location, v -> {
                    startActivity(LocationDetailIntents.createLocationDetailIntent(getContext(), info.location));
                });
                // The custom label comes first and the place label follows in full-width brackets.
                // A custom label "Home" and a place label "Main St" give "Home（Main St）", and with
                // no custom label only "Main St" shows.
                String label = info.location.custom_label;
                if (!TextUtils.isEmpty(info.location.label)) {
                    if (TextUtils.isEmpty(label)) {
                        label = info.location.label;
                    } else {
                        label = label + "（" + info.location.label + "）";
                    }
                }
                holder.setText(R.id.text_location, label);
                // A zero latitude or longitude swaps in the no-location icon, overriding the icon
                // chosen above.
                if (info.location.latitude == 0 || info.location.longitude == 0) {
                    holder.setImageRes(R.id.img_location, R.drawable.icon_location_none);
                }
            }
        }
    }

    /**
     * 设置反馈
     */
    private void updateFeedback(RecyclerViewHolder holder, MessageInfo info, boolean animated) {
        // animated is true only after a tap. On bind the state is applied at once. The open event
        // is recorded on every call while the feedback is open, rebinds included.
        if (info.isShowFeedback) {
            AnalyticsUtils.recordEvent(AppConstants2.EVENT_FEEDBACK_OPEN);
            if (animated) {
                AnimationHelper.expandOnPreDraw(holder.findView(R.id.text_feedback));
                AnimationHelper.switchImageWithFlip((ImageView) holder.findView(R.id.img_feedback),
                        R.drawable.icon_feedback_open, R.drawable.icon_feedback_close);
            } else {
                holder.setVisible(R.id.text_feedback, true);
                holder.setImageRes(R.id.img_feedback, R.drawable.icon_feedback_close);
            }
        } else {
            if (animated) {
                AnimationHelper.collapseView(holder.findView(R.id.text_feedback), ViewGroup.LayoutParams.WRAP_CONTENT);
                AnimationHelper.switchImageWithFlip((ImageView) holder.findView(R.id.img_feedback),
                        R.drawable.icon_feedback_close, R.drawable.icon_feedback_open);
            } else {
                holder.setVisible(R.id.text_feedback, false);
                holder.setImageRes(R.id.img_feedback, R.drawable.icon_feedback_open);
            }
        }
    }

    /**
     * 通知
     */
    private void bindTextItem(final RecyclerViewHolder holder, final int position) {
        //通知
        final MessageInfo info = (MessageInfo) ((MessageContract.MessagePresenter) presenter).getItem(position);

        //间距
        if (position == 0) {
            // Row 0 is laid out at the bottom of the reversed list, so only it gets the
            // space_px_178 bottom padding. The top padding is 20 when the next row is also a
            // notice (type 2) and 40 otherwise. The bounds check keeps getItemViewType from being
            // asked about a position past the end.
            if (position < getRefreshAdapter().getItemCount() - 1
                    && getItemViewType(position + 1) == 2) {
                holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_20, 0,
                        R.dimen.space_px_178);
            } else {
                holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_40, 0,
                        R.dimen.space_px_178);
            }
        } else {
            if (position < getRefreshAdapter().getItemCount() - 1
                    && getItemViewType(position + 1) == 2) {
                holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_20, 0, 0);
            } else {
                holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_40, 0, 0);
            }
        }
        if (TextUtils.isEmpty(info.text)) {
            holder.setText(R.id.text_content, "");
        } else {
            final TextView view = (TextView) holder.findView(R.id.text_content);
            //去掉点击空间的高亮背景色
            view.setHighlightColor(0);
            view.setMovementMethod(LinkMovementMethod.getInstance());

            // info.text is rewritten only once per item. Without isInit, every rebind would
            // prepend the time again and repeat the name replacement.
            if (!info.isInit) {
                info.isInit = true;
                //处理名字替换，安排，邀请，通知
                List<String> names = NameExtractor.extractNames(info.text);
                for (String name : names) {
                    //显示名字
                    info.text = info.text.replace(name, ContactsManager.getDisplayName(name, name));
                    if ("INSTALLED".equals(info.subtype)
                            && ContactsManager.contains(name)) {
                        info.title = name;
                    }
                }
                //加上创建时间
                info.text = DateUtils.formatMillis(info.created_ts, "MM月dd日 HH:mm  ")
                        + info.text;
            }

            //内容
            String highlightText = "消息";
            if ("INSTALLED".equals(info.subtype) && !TextUtils.isEmpty(info.title)) {
                //已安装好友，显示联系人名称
                String displayName = ContactsManager.getDisplayName(info.title, info.title);
                if (!TextUtils.isEmpty(displayName)) {
                    highlightText = displayName;
                }
            }
            // Only the first occurrence is coloured. If the keyword "消息" starts at index 10, the
            // span covers characters 10 to 11 (end 12, exclusive). When the keyword is absent,
            // plain text is shown.
            int indicesOfKeyword = info.text.indexOf(highlightText);
            if (indicesOfKeyword == -1) {
                view.setText(info.text);
            } else {
                Spannable spannable = new SpannableString(info.text);
                spannable.setSpan(new ForegroundColorSpan(
                                getResources().getColor(R.color.colorPrimaryPurple)),
                        indicesOfKeyword, indicesOfKeyword + highlightText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(spannable);
            }
            holder.setVisible(R.id.img_logo, "INSTALLED".equals(info.subtype));
            //监听查看
            view.setOnClickListener(v -> {
                // Notices other than INSTALLED pass the position to openReferencedMessage. INSTALLED ones
                // open a chat with the contact in title, and do nothing without one.
                if (!"INSTALLED".equals(info.subtype)) {
                    ((MessageContract.MessagePresenter) presenter).openReferencedMessage(position);
                } else {
                    //已安装好友，直接对话
                    if (!TextUtils.isEmpty(info.title)) {
                        UserInfo userInfo = new UserInfo(
                                ContactsManager.getDisplayName(info.title, info.title), info.title);
                        launch(MsgEditIntents.buildToUserIntent(context, userInfo));
                    }
                }
            });
        }
    }

    /**
     * MenuClickListener
     */
    private ItemClickListener menuClickListener = new ItemClickListener() {
        @Override
        public void onClick(View view) {
            // Menu taps are ignored while recording. An open fast reply is closed before the menu
            // acts.
            if (mKeyboard.isRecording()) {
                return;
            }
            if (mKeyboard.isFastReply()) {
                mKeyboard.closeSoftKeyboard();
            }
            String type = "";
            switch (view.getId()) {
                case R.id.group_menu1://播报
                    type = "broadcast";
                    PopupManager.showSetDayPopup(getContext(), mKeyboard, context, new PopupManager.DaySelectListener() {
                        @Override
                        public void onDaySelected(String value, String label) {
                            ((MessageContract.MessagePresenter) presenter).saveBroadcastSetting(value, label);
                        }
                    });
                    break;
                case R.id.group_menu2://整点
                    type = "whole_time";
                    PopupManager.showSetHourPopup(getContext(), mKeyboard, context, new PopupManager.HourSelectListener() {
                        @Override
                        public void onHoursSelected(ArrayList<String> timeStrList) {
                            ((MessageContract.MessagePresenter) presenter).saveChimeTimes(timeStrList);
                        }
                    });
                    break;
                case R.id.group_menu3://快速
                    type = "fast";
                    if (fastModeListener != null) {
                        fastModeListener.startFastMode();
                    }
                    break;
                case R.id.group_menu4://艾特
                    type = "at";
                    mKeyboard.startFastReply(ContactsManager.getRobotUser(), "想对智聆说点什么？");
                    break;
                case R.id.group_menu_recommend://推荐
                    type = "recommend";
                    // Option 0 of the popup shares an invite, and any other option invites
                    // friends.
                    PopupManager.showShareInvitePopup(getActivity(), R.string.trust_users_invite_cancel2, new PositionListener() {
                        @Override
                        public void onItemSelected(int position) {
                            if (position == 0) {
                                ((MessageContract.MessagePresenter) presenter).shareInvite();
                            } else {
                                ((MessageContract.MessagePresenter) presenter).inviteFriends();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            // The menu type is recorded after the switch. An unknown view id records an empty
            // type.
            HashMap<String, String> map = new HashMap<>();
            map.put("type", type);
            AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_MSG_MENU_CLICK, map);
        }
    };

    @Override
    protected void initView() {
        adapter = new MsgListAdapter(this, this);
        // The presenter must also implement MsgListAdapter.MessageActionListener, or this cast
        // throws.
        adapter.setListener((MsgListAdapter.MessageActionListener) presenter);

        super.initView();

        // The app bar icon is chosen by the day of the month, so the 7th looks for
        // icon_calendar_7. It is set only when that drawable exists.
        day = Calendar.getInstance().get(Calendar.DATE);
        final String val = "icon_calendar_" + day;
        final int resId = ResourceUtil.getIdentifierId(getContext(), "drawable", val);
        if (resId > 0) {
            mAppbar.setRightImageRes(resId);
        }
        mAppbar.setOnAppbarClickListener(this);

        // A long press on the app bar's left image asks the presenter to show its menu.
        mAppbar.getLeftImageView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MessageContract.MessagePresenter) presenter).showMenu();
                return true;
            }
        });

        mKeyboard.setOnKeyboardEventListener(this);
        mKeyboard.setOnReplyStateChangedListener(this);
        // Reverses both the refresh view and its LinearLayoutManager, so position 0 is drawn at
        // the bottom.
        setReverseLayout(true);
        GuideManager.initGuides(getContext(), this);

        getRecyclerView2().addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Hysteresis in pixels. The home button flips only after moving more than this far
            // back from the anchor.
            private int threshold = 30;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                //滑动超过阈值，自动隐藏或显示首页按钮
                Logger2.info("dy: "+dy);
                // Example: while the button is shown, the anchor rises with the offset to 200.
                // When the offset drops to 169 the gap is 31, so the button fades out and the
                // hidden branch takes over. That branch lowers the anchor to 169 and fades the
                // button back in once the offset passes 199.
                if (homeVisible) {
                    if (scrollOffset >= scrollAnchor) {
                        scrollAnchor = scrollOffset;
                    } else if (scrollAnchor - scrollOffset > threshold) {
                        homeVisible = false;

                        // The button is disabled before it fades out, so taps on the invisible
                        // button do nothing.
                        mGroupHome.setEnabled(false);
                        ObjectAnimator.ofFloat(mGroupHome, "alpha", 1, 0)
                                .setDuration(500).start();
                    }
                } else {
                    if (scrollOffset <= scrollAnchor) {
                        scrollAnchor = scrollOffset;
                    } else if (scrollOffset - scrollAnchor > threshold) {
                        homeVisible = true;

                        mGroupHome.setEnabled(true);
                        ObjectAnimator.ofFloat(mGroupHome, "alpha", 0, 1)
                                .setDuration(500).start();
                    }
                }

                //未登录时提示快速登录
                if (UserSession.isLoggedIn()) {
                    return;
                }

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    int lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    Logger2.info("lastItemPosition: " + lastVisibleItemPosition);
                    // If the last item is not visible, the login tip with flag 3 shows; reaching
                    // the last item hides it. showMessageStatus ignores a repeat of the flag
                    // already visible, so this can run on every scroll event.
                    if (lastVisibleItemPosition < ((MessageContract.MessagePresenter) presenter).getItemCount() - 1) {
                        Logger2.info("showNewMessageTip");
                        showMessageStatus(3, "快速登录，玩转智聆吧。", false);
                    } else {
                        Logger2.info("hideMessageTip");
                        hideNewMessageTip();
                    }
                }
            }
        });
        getRecyclerView2().setOnOverScrollListener(new RefreshRecyclerView2.OnOverScrollListener() {

            @Override
            public void onOverScrollUpdate(int state, float scrollY) {
                // Ignored while refreshing, so the spinning frame set by onRefresh stays.
                if (getRecyclerView2().isRefreshing()) {
                    return;
                }
                switch (state) {
                    case 0:
                        mImgHome.setImageResource(R.drawable.icon_msg_home_1);
                        mGroupHome.setBackgroundResource(R.drawable.icon_msg_home_bg_1);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        //向下拖
                        int pos = Math.abs((int) (scrollY / (DisplayUtils.getAppScreenHeight() / 180)));
                        pos += 1;
                        // Only frames 1 to 15 exist. Past frame 15 the last frame that was set
                        // stays on screen.
                        if (pos >= 1 && pos <= 15) {
                            final int resId = ResourceUtil.getIdentifierId(getContext(), "drawable", "icon_msg_home_" + pos);
                            final int resBgId = ResourceUtil.getIdentifierId(getContext(), "drawable", "icon_msg_home_bg_" + pos);

                            mImgHome.setImageResource(resId);
                            mGroupHome.setBackgroundResource(resBgId);
                        }
                        break;
                }
            }
        });

        mGroupHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens the new text message editor, and the long press below opens the
                // voice message screen. When the user is not logged in, both only show a toast.
                if (UserSession.isLoggedIn()) {
                    //跳转公开编辑页
                    launch(MsgEditIntents.buildNewMessageIntent(getContext()));
                    AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_HOME_CLICK, "type", "text");
                } else {
                    showToast("您还没有登录哦");
                }
            }
        });

        mGroupHome.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (UserSession.isLoggedIn()) {
                    launch(MsgVoiceIntents.buildMsgVoiceIntent(getContext()));
                    AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_HOME_CLICK, "type", "voice");
                } else {
                    showToast("您还没有登录哦");
                }
                return true;
            }
        });

    }

    @Override
    public void onRefresh(int refreshType) {
        // Type 1 shows the last drag frame and spins it without end. showLoadError and setData stop
        // it with clearAnimation and put frame 1 back.
        if (refreshType == 1) {
            //加载
            mImgHome.setImageResource(R.drawable.icon_msg_home_15);
            mGroupHome.setBackgroundResource(R.drawable.icon_msg_home_bg_15);

            // Pivots on the view's centre. One turn takes 500 ms.
            RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(500);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            mImgHome.startAnimation(rotateAnimation);
        }
        super.onRefresh(refreshType);
    }

    @Override
    public void showLoadError(int code, String message) {
        mImgHome.setImageResource(R.drawable.icon_msg_home_1);
        mGroupHome.setBackgroundResource(R.drawable.icon_msg_home_bg_1);
        mImgHome.clearAnimation();
        super.showLoadError(code, message);
    }

    @Override
    public void setData(List data, boolean hasNext) {
        mImgHome.setImageResource(R.drawable.icon_msg_home_1);
        mGroupHome.setBackgroundResource(R.drawable.icon_msg_home_bg_1);
        mImgHome.clearAnimation();
        super.setData(data, hasNext);
    }

    @OnClick({R.id.group_new_msg, R.id.group_msg_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.group_new_msg:
                //跳转到顶部，同步安排，快速登录
                Object tag = mTextNewMsg.getTag();
                // The tip's flag decides the action. A tip with no flag does nothing.
                if (tag instanceof Integer) {
                    int type = (int) tag;
                    if (type == 1) {
                        scrollToPosition(0);
                    } else if (type == 2) {
                        //同步安排
                        ArrangeManager.getInstance().sync();
                    } else if (type == 3) {
                        ((MessageContract.MessagePresenter) presenter).openLogin();
                    }
                }
                break;
            case R.id.group_msg_back:
                mGroupMsgBack.setVisibility(View.GONE);
                // The tag is always an Integer here, because the group is only made visible in
                // showNewMessageBanner right after the tag is set.
                int first = (int) mGroupMsgBack.getTag();
                // Places the first new message about three fifths of the screen height from the
                // edge. A 1920 px screen gives 1920 / 5 * 3 = 1152, with integer division done
                // first.
                scrollToPositionWithOffset2(first, DisplayUtils.getAppScreenHeight() / 5 * 3);
                break;
            default:
                break;
        }
    }

    @Override
    public void startRobotFastReply() {
        //已登录时开始对智聆的快速回复
        if (UserSession.isLoggedIn()) {
            mKeyboard.startFastReply(ContactsManager.getRobotUser(), "想对智聆说点什么？");
        }
    }

    @Override
    public void showMessageRange(int type, int newCount, List list) {
        // Type 0 replaces the list and jumps to the start. Type 1 replaces it without scrolling.
        // Any other type keeps the reader's place unless they are already at the first item.
        if (type == 0) {
            setMessageList(list);
            scrollToPosition(0);
        } else if (type == 1) {
            setMessageList(list);
        } else {
            // The cast assumes the list uses a LinearLayoutManager, as setReverseLayout also does.
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getRecyclerView2().getRecyclerView().getLayoutManager();
            int first = linearLayoutManager.findFirstVisibleItemPosition();
            if (first <= 0) {
                //如果当前已在第一条
                setMessageList(list);
                scrollToPosition(0);
            } else {
                //当前第一条显示位置
                View firstView = linearLayoutManager.findViewByPosition(first);
                // Distance from the bottom of the screen to the bottom of the first visible row,
                // adjusted by the list's top. It is reused as the scroll offset after the reload.
                int offset = DisplayUtils.getAppScreenHeight() - firstView.getBottom() - getRecyclerView2().getTop();
                setMessageList(list);
                showMessageStatus(1, "您有" + newCount + "条新消息", true);
                // New items enter before the old ones, pushing the first visible row down by
                // newCount. If the first visible position was 3 and 5 messages arrived, the same
                // row is now at position 8.
                int newFirst = newCount + first;
                try {
                    scrollToPositionWithOffset2(newFirst, offset);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void showVoicePlaying(MessageInfo info) {
        // isPlaying is set before the lookup, so a row that is off screen or recycled shows the
        // playing state when bindMessageItem binds it again. The view must hold an
        // AnimationDrawable after setImageResource for the cast below.
        info.voice.isPlaying = true;
        if (voiceViews.get(info.voice.imageView) != null) {
            final ImageView imageView = voiceViews.get(info.voice.imageView);
            if (info._id.equals(imageView.getTag())) {
                // The msgType saved by bindMessageItem: 2 gets green, and other values get gray.
                int type = (int) imageView.getTag(R.id.img_tag);
                if (type != 2) {
                    imageView.setImageResource(R.drawable.anim_voice_playing_gray);
                } else {
                    imageView.setImageResource(R.drawable.anim_voice_playing_green);
                }
                AnimationDrawable frameAnimation =
                        (AnimationDrawable) imageView.getDrawable();
                frameAnimation.start();
            }
        }
    }

    @Override
    public void showVoiceStopped(MessageInfo info) {
        // Cleared before the lookup, for the same reason as in showVoicePlaying.
        info.voice.isPlaying = false;
        if (voiceViews.get(info.voice.imageView) != null) {
            final ImageView imageView = voiceViews.get(info.voice.imageView);
            if (info._id.equals(imageView.getTag())) {
                int type = (int) imageView.getTag(R.id.img_tag);
                if (type != 2) {
                    imageView.setImageResource(R.drawable.icon_voice_play_gray3);
                } else {
                    imageView.setImageResource(R.drawable.icon_voice_play_green3);
                }
            }
        }
    }

    @Override
    public void setReverseLayout(boolean enabled) {
        // The refresh view and its LinearLayoutManager are both switched, so their ordering
        // agrees.
        getRecyclerView2().setReverseLayout(enabled);
        ((LinearLayoutManager) getRecyclerView2().getRecyclerView().getLayoutManager()).setReverseLayout(enabled);
    }

    @Override
    public void updateArrangeBadge(boolean enabled) {
        //显示安排红点
        if (getActivity() != null) {
            // The badge follows ArrangeManager's unread flag. The update is skipped when the
            // fragment has no activity.
            mAppbar.setRightImageTagVisibility(ArrangeManager.getInstance().hasUnreadArrange() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMessageStatus(int flag, String text, final boolean autoHide) {
        // Showing the flag that is already visible does nothing, so a repeated call does not
        // restart the animation.
        if (mGroupNewMsg.getVisibility() == View.VISIBLE && mTextNewMsg.getTag() != null
                && mTextNewMsg.getTag().equals(flag)) {
            return;
        }
        // Flags 2 and 3 show a button. onClick reads the flag back from mTextNewMsg: 1 scrolls to
        // the top, 2 syncs arrangements, 3 calls openLogin.
        if (flag == 2) {
            mBtnNewMsg.setVisibility(View.VISIBLE);
            mBtnNewMsg.setText("继续");
        } else if (flag == 3) {
            mBtnNewMsg.setVisibility(View.VISIBLE);
            mBtnNewMsg.setText("快速登录");
        } else {
            mBtnNewMsg.setVisibility(View.GONE);
        }
        mTextNewMsg.setTag(flag);
        mTextNewMsg.setText(text);

        // Stops any running tip animation so its end listener cannot hide the tip just shown.
        mGroupNewMsg.clearAnimation();
        Animation animation;
        // With autoHide the tip plays anim_msg_new_tip and hides itself at the end. Otherwise it
        // stays until hideNewMessageTip plays the out animation.
        if (autoHide) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_msg_new_tip);
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_msg_new_tip_in);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mGroupNewMsg.setVisibility(View.VISIBLE);
                mGroupNewMsg.setClickable(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (autoHide) {
                    mGroupNewMsg.setVisibility(View.GONE);
                    mGroupNewMsg.setClickable(false);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The view is visible and clickable before the animation starts, not only from
        // onAnimationStart.
        mGroupNewMsg.setVisibility(View.VISIBLE);
        mGroupNewMsg.startAnimation(animation);
        mGroupNewMsg.setClickable(true);
    }

    @Override
    public void hideNewMessageTip() {
        // Does nothing when the tip is already gone. Otherwise the out animation plays and the tip
        // is hidden when it ends.
        if (mGroupNewMsg.getVisibility() == View.VISIBLE) {
            mGroupNewMsg.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_msg_new_tip_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mGroupNewMsg.setVisibility(View.VISIBLE);
                    mGroupNewMsg.setClickable(true);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mGroupNewMsg.setVisibility(View.GONE);
                    mGroupNewMsg.setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mGroupNewMsg.setVisibility(View.VISIBLE);
            mGroupNewMsg.startAnimation(animation);
            mGroupNewMsg.setClickable(true);
        }
    }

    @Override
    public void cancelFastReply() {
        mKeyboard.cancelFastReply();
    }

    @Override
    public void showArrangeAdded(final boolean enabled) {
        // Stops the shake that bindMessageItem plays on arrange buttons the user has not arranged
        // yet.
        PrefsUtil.putBoolean("msg_arrange_alarm", false);
        // Finds the button tagged by the arrange click and clears the tag, so a later success does
        // not animate the same view again.
        ImageView anim = (ImageView) getView().findViewWithTag("clickArrange");
        if (anim != null) {
            anim.setTag(null);
            AnimationHelper.showAddArrangeSuccess(anim, mImgArrangeAnmi,
                    mAppbar.getRightImageView(), mAppbar.getRightTagView(), true);
        }
        // Waits 1500 ms before the permission check, and shows the miss and explain tips after it
        // reports back.
        mAppbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                //检查安排权限
                GuideManager.checkArrangePermission(getActivity(), mAppbar, enabled, new ResultListener() {
                    @Override
                    public void onResult(boolean e) {
                        //展示result后的指导图
                        MessageManager.getInstance().showMissFirstTip();
                        MessageManager.getInstance().showExplainFirstTip();
                    }
                });
            }
        }, 1500L);
    }

    @Override
    public void onAppbarClick(View view, int type) {
        ((MessageContract.MessagePresenter) presenter).onItemSwiped(type);
    }

    @Override
    public void onStatusChange(int status) {
        // Speech counts as active only at status 0.
        if (fastModeListener != null) {
            fastModeListener.setSpeechActive(status == 0);
        }
        // ASR is resumed on 0 and paused on any other value, and only when the status changes.
        if (speechStatus != status) {
            speechStatus = status;
            Logger2.infoWithTag("SpeechManag","onStatusChange status: "+status);
            if (status == 0) {
                //the status have been changed to be none at now
                AsrManager.getInstance().resumeCurrAsrListener();
            } else {
                AsrManager.getInstance().pauseCurrAsrListener(false);
            }
        }
    }

    @Override
    public boolean onToolbarClick(int type) {
        // Returns false while a fast reply is open, and true otherwise.
        return !mKeyboard.isFastReply();
    }

    @Override
    public void onFastReplySend(UserInfo toUser, String text, VoiceInfo voice) {
        ((MessageContract.MessagePresenter) presenter).onVoiceAttached(toUser, text, voice);
    }

    /**
     * Whether the home button is currently shown. The scroll listener flips it, and
     * getGuideLocations hides the home guide while it is false.
     */
    private boolean homeVisible = true;

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so events arrive only while the fragment is
        // resumed.
        EventBus.getDefault().register(this);
        updateArrangeBadge(true);
        Logger2.infoWithTag("SpeechManager", "onResume");

        int day = Calendar.getInstance().get(Calendar.DATE);
        //更换icon
        if (this.day != day) {
            this.day = day;
            final String val = "icon_calendar_" + day;
            final int resId = ResourceUtil.getIdentifierId(getContext(), "drawable", val);
            if (resId > 0) {
                mAppbar.setRightImageRes(resId);
            }
        }

        // Voice command listening starts only when a host listener exists and fast mode is off.
        if (fastModeListener != null && !fastModeListener.isFastMode()) {
            AsrManager.getInstance().startAsrListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

        // Cancels an unfinished recording, stops listening and releases audio playback when the
        // fragment leaves the screen.
        if (mKeyboard.isRecording()) {
            mKeyboard.cancelRecording();
        }
        Logger2.infoWithTag("SpeechManager", "onPause");
        AsrManager.getInstance().stopAsrListener(this);
        AudioManager2.create(getContext()).abandonPlayback();
    }

    /**
     * With priority 1 this subscriber runs before lower-priority ones. EventBus allows
     * cancelEventDelivery only in a POSTING subscriber, so it stops the two handled events from
     * reaching them.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 1)
    public void onMessageEvent(NewMessageEvent event) {
        if (event.event == NewMessageEvent.EVENT_RECEIVER_NEW || event.event == NewMessageEvent.EVENT_ARRANGE_BACK) {
            EventBus.getDefault().cancelEventDelivery(event);
            MessageManager.getInstance().loadRecommend(null, false);
        }
    }

    @Override
    public View getGuideTarget(int type) {
        // Type 4 points at the demo row's arrange button only while it is visible, and type 64 at
        // the home button. Any other type has no target.
        if (type == 4) {
            View child = getView().findViewWithTag("guide_add_arrange");
            if (child != null && child.getVisibility() == View.VISIBLE) {
                return child;
            }
        } else if (type == 64) {
            return mGroupHome;
        }
        return null;
    }

    @Override
    public void onGuideTargetClick(int type) {
        // A tap on the type 4 guide is passed to the tagged arrange button, so the guide acts like
        // the real click.
        if (type == 4) {
            View child = getView().findViewWithTag("guide_add_arrange");
            if (child != null) {
                child.performClick();
            }
        }
    }

    @Override
    public View getAnchorView() {
        return mAppbar;
    }

    @Override
    public void setGuidePadding(int padding) {
        // Reserves bottom space in the list so a guide does not cover rows.
        getRecyclerView2().setPadding(0, 0, 0, padding);
    }

    @Override
    public boolean getGuideLocations(int type, int[] locations) {
        boolean visible = false;
        // Returns false when the target is missing or hidden. The home guide is also suppressed
        // while the button is scrolled away, with no fast mode listener, or in fast mode.
        if (type == 4) {
            if (getView() == null) {
                return visible;
            }
            View child = getView().findViewWithTag("guide_add_arrange");
            if (child != null && child.getVisibility() == View.VISIBLE) {
                child.getLocationInWindow(locations);
            } else {
                return visible;
            }
        } else if (type == 64) {
            if (!homeVisible || mGroupHome.getVisibility() != View.VISIBLE
                    || fastModeListener == null || fastModeListener.isFastMode()) {
                return visible;
            }
            mGroupHome.getLocationInWindow(locations);
        }
        // Even after the coordinates are filled in, the guide shows only if the fragment is
        // visible and its window has focus. For other types, locations are left untouched.
        return isVisible() && getActivity().hasWindowFocus();
    }

    @Override
    public void showVoiceText(String errorMsg) {
        // The popup is created on first use and reused afterwards.
        if (this.popWindows == null) {
            this.popWindows = new MsgListPopWindows(getContext());
        }
        this.popWindows.showVoiceText(mAppbar, errorMsg);
    }

    /**
     * 设置消息列表
     */
    public void setMessageList(List messageList) {
        // Replaces the item list reference and redraws every row.
        this.items = messageList;
        notifyDataSetChanged();
    }

    @Override
    public void showNewMessageBanner(int firstPosition, int newCount) {
        // One new message or fewer hides the banner. Otherwise the first position is kept as the
        // tag for onClick and bindItem.
        if (newCount <= 1) {
            mGroupMsgBack.setVisibility(View.GONE);
        } else {
            mGroupMsgBack.setTag(firstPosition);
            mTextMsgBack.setText(newCount + "条新消息");
            mGroupMsgBack.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startFastReply(MessageInfo info) {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        // Replies to a robot sender go to the robot user with a prompt. Other senders get a plain
        // fast reply to from_user.
        if ("ROBOT".equals(info.from_user.type)) {
            //机器人回复
            mKeyboard.startFastReply(ContactsManager.getRobotUser(), "想对智聆说点什么？");
        } else {
            mKeyboard.startFastReply(info.from_user);
        }
    }

    @Override
    public void onOptionClick(MessageInfo info, int position, String option) {
        // Each option maps to one action. The option is recorded to analytics afterwards,
        // including options no case handles.
        switch (option) {
            case "reply":
                //回复
                mKeyboard.startFastReply(info.from_user);
                break;
            case "forward":
                //转发
                launch(MsgEditIntents.buildEditMessageIntent(getContext(), info));
                break;
            case "group_add":
                //添加
                launch(ContsGroupEditIntents.createEditIntentForUsers(getContext(), info.to_users));
                break;
            case "translate":
                //翻译
                ((MessageContract.MessagePresenter) presenter).showVoiceText(info);
                break;
            case "delete":
                //删除
                ((MessageContract.MessagePresenter) presenter).deleteMessage(position);
                break;
            case "report":
                //举报
                ((MessageContract.MessagePresenter) presenter).reportMessage(info);
                break;
            case "share":
                //分享
                ((MessageContract.MessagePresenter) presenter).shareMessage(info);
                break;
            case "arrange":
                //安排
                ((MessageContract.MessagePresenter) presenter).editAsArrange(info);
                break;
            default:
                break;
        }
        AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_MSG_OPTION_CLICK, "type", option);
    }

    /**
     * Implemented by the host so the fragment can start fast mode, ask whether it is on and report
     * speech activity.
     */
    public interface FastModeListener {
        void startFastMode();

        boolean isFastMode();

        void setSpeechActive(boolean enable);
    }

    public void setFastModeListener(FastModeListener fastModeListener) {
        this.fastModeListener = fastModeListener;
    }

    public void setKeyboardLocked(boolean lock) {
        // Locking disables the keyboard and stops voice commands. Unlocking enables the keyboard
        // and starts listening again.
        mKeyboard.setEnabled(!lock);
        if (lock) {
            AsrManager.getInstance().stopAsrListener(this);
        } else {
            AsrManager.getInstance().startAsrListener(this);
        }
    }

    @Override
    public void onStateChanged(boolean refresh) {
        // The home button is hidden while the keyboard's reply state reports refresh.
        mGroupHome.setVisibility(refresh ? View.GONE : View.VISIBLE);
    }

    @Override
    public void attachView(AsrManager.MatchResult result) {
        // Each index comes from the items built in createPopupItems. Unknown indices do nothing,
        // but are still recorded.
        switch (result.matchIndex) {
            case 100000:
                mKeyboard.startFastReply(ContactsManager.getRobotUser(), "想对智聆说点什么？");
                break;
            case 100001:
                if (fastModeListener != null) {
                    fastModeListener.startFastMode();
                }
                break;
            case 100002:
                launch(new Intent(getContext(), PlanActivity.class));
                break;
            case 100003:
                launch(TrustUsersContract.createIntent(getContext()));
                break;
            case 100004:
                launch(MsgVoiceIntents.buildVoiceCommandIntent(getContext()));
                break;
            default:
                break;
        }
        AnalyticsEvents.trackPageEvent(10, result.matchIndex);

    }

    @Override
    protected List<AsrManager.SpeechItem> createPopupItems() {
        // Several phrases can share one index, and attachView handles every index listed. The
        // Login variants are used for the robot, trust list and new-message commands.
        List<AsrManager.SpeechItem> speechItems = new ArrayList<>();
        speechItems.add(AsrManager.createFinalItem(100001, "快捷闹铃"));
        speechItems.add(AsrManager.createPartialItem(100001, "语音闹铃"));
        speechItems.add(AsrManager.createPartialItem(100001, "语音闹铃"));
        speechItems.add(AsrManager.createPartialItem(100001, "快捷闹钟"));

        speechItems.add(AsrManager.createFinalLoginItem(100000, "智聆"));

        speechItems.add(AsrManager.createFinalItem(100002, "我的安排"));
        speechItems.add(AsrManager.createPartialItem(100002, "日历"));
        speechItems.add(AsrManager.createPartialItem(100002, "我的日程"));

        speechItems.add(AsrManager.createFinalLoginItem(100003, "信任联系人"));
        speechItems.add(AsrManager.createPartialLoginItem(100003, "信任列表"));
        speechItems.add(AsrManager.createPartialLoginItem(100003, "信任人"));


        speechItems.add(AsrManager.createFinalLoginItem(100004, "新建"));
        speechItems.add(AsrManager.createPartialLoginItem(100004, "加号"));
        speechItems.add(AsrManager.createPartialLoginItem(100004, "加一"));
        speechItems.add(AsrManager.createPartialLoginItem(100004, "发语音消息"));
        return speechItems;
    }
}
