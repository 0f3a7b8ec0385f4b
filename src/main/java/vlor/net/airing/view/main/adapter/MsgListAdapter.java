/*
 * Renders a RecyclerView of MessageInfo items. getItemViewType turns each message's type and
 * subtype strings into an integer view type, layoutForViewType picks the layout for that type, and
 * bindMessageHolder sends each holder to a bind method for its kind; most of these start with
 * bindCommonFields, which sets the avatar, title, padding and long-press menu. Voice animation
 * runs through voiceImageViews, keyed by the number stored in VoiceInfo.imageView and checked
 * against each ImageView's tag, so start and stop calls only touch a view that still shows that
 * voice. Clock and timer rows register in timerHolders and are redrawn by two Runnables posted on
 * handler, which destory() cancels. Long presses open MsgListPopWindows, and the chosen action
 * comes back through onOptionClick unless a separate popListener was supplied.
 */
package vlor.net.airing.view.main.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ImageLoader;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;
import net.elvinia.app.library.widget.refresh.RecyclerViewHolder;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.comp.manager.NotifyManager;
import vlor.net.airing.comp.manager.RobotIdGenerator;
import vlor.net.airing.comp.manager.UserPreferenceManager;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.data.bean.WeatherInfo;
import vlor.net.airing.data.listener.ChangeListener;
import vlor.net.airing.data.listener.ItemClickListener;
import vlor.net.airing.data.listener.SuccessListener;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.AnimationHelper;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.MediaUtils;
import vlor.net.airing.utils.MessageUtils;
import vlor.net.airing.utils.ScheduleConflicts;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.contract.PlanContract;
import vlor.net.airing.view.web.contract.WebIntents;

/**
 * 主消息列表
 */
public class MsgListAdapter extends RecyclerView.Adapter implements MsgListPopWindows.OptionClickListener {
    /**
     * Mode flag, 1 unless the two-argument constructor sets it. A value of 1 enables the large
     * bottom padding on the first row, robot-avatar reply and the arrange-button shake. A value of
     * 3 turns off the avatar profile click and the arrange click. The value is also passed through
     * to the popup menu.
     */
    private int							type				= 1;
    private Context						mContext;
    private BaseContract.BaseDialogView	hostView;
    private MessageActionListener		listener;
    private MessageActionPresenter		presenter;
    private MsgListPopWindows			popWindows;
    /**
     * Created in every constructor and shared by all rows, so starting a new clip goes through the
     * same player; releasePlayer() frees it.
     */
    protected AudioManager2				voicePlayer;							// 语音播放器
    /**
     * Stays null until addMessage or addData runs. When it is null, addData adopts the caller's
     * list object itself, so later adds and removes change that same list.
     */
    private List<MessageInfo>			messages;
    /**
     * Arrange button of the last row whose unarranged ring was tapped. Only one is held at a time,
     * so a second tap replaces the first.
     */
    private ImageView					pendingArrangeView;					// 待点击设置日程按钮

    /**
     * Marker put on the arrange button's tag when it is tapped. getPendingArrangeView accepts the
     * stored button only while the tag still equals this value.
     */
    private final String				clickArrangeTag		= "TAG_CLICK_ARRANGE";
    /**
     * Maps the key in VoiceInfo.imageView to the ImageView drawn for it. The key is the adapter
     * position for normal rows and outerPosition * 1000 + cardPosition inside missed-arrange
     * cards, so the two ranges stay apart while a card list holds fewer than 1000 items.
     */
    private SparseArray<ImageView>		voiceImageViews		= new SparseArray<>();	// 记录语音播放动画View
    /**
     * Holders bound as CLOCK or TIMER quick-set rows. A set is used so rebinding the same holder
     * does not add a duplicate; each holder's text_type tag carries the message most recently
     * bound to it.
     */
    private HashSet<RecyclerViewHolder>	timerHolders		= new HashSet<>();
    /**
     * Due time, in epoch milliseconds, of the pending clock post; -1 means no clock post is scheduled.
     */
    private long						nextClockDelay		= -1;
    /**
     * The no-argument Handler uses the looper of the thread that builds the adapter, so both
     * runnables run on that thread together with the binding code.
     */
    private Handler						handler				= new Handler();
    /**
     * Rebinds every TIMER row. bindTimerDigits posts this runnable again one second later for each
     * timer it draws, so it keeps ticking while any timer holder exists and stops once none are
     * left.
     */
    private Runnable					timerRunnable		= new Runnable() {
        @Override
        public void run() {
            for (RecyclerViewHolder holder : timerHolders) {
                View typeView = holder.findView(R.id.text_type);
                MessageInfo info = (MessageInfo) typeView.getTag();
                // timerHolders also holds CLOCK rows; those are left to clockRunnable.
                if ("TIMER".equals(info.subtype))
                    bindTimerDigits(holder, info);
            }
        }
    };
    /**
     * Runs once, when the earliest pending clock is due, and rebinds every CLOCK row. Past-due
     * clocks switch to the white "over" look, and the next future clock schedules a fresh post.
     */
    private Runnable					clockRunnable		= new Runnable() {
        @Override
        public void run() {
            boolean isFirst = true;
            for (RecyclerViewHolder holder : timerHolders) {
                View typeView = holder.findView(R.id.text_type);
                MessageInfo info = (MessageInfo) typeView.getTag();
                if ("CLOCK".equals(info.subtype)) {
                    // nextClockDelay is cleared only before the first clock is rebound. Later
                    // clocks in the same pass then compete against the due time chosen by the
                    // earlier ones, which leaves one post for the nearest future clock. The set
                    // has no fixed order, so any clock may come first.
                    if (isFirst) {
                        nextClockDelay = -1;
                        isFirst = false;
                    }
                    bindTimerDigits(holder, info);
                }
            }
        }
    };

    /**
     * 未到时的数字图标
     */
    private static final int[] ringIcons = new int[] {
            R.drawable.icon_ring_0,
            R.drawable.icon_ring_1,
            R.drawable.icon_ring_2,
            R.drawable.icon_ring_3,
            R.drawable.icon_ring_4,
            R.drawable.icon_ring_5,
            R.drawable.icon_ring_6,
            R.drawable.icon_ring_7,
            R.drawable.icon_ring_8,
            R.drawable.icon_ring_9,
            R.drawable.icon_ring_dot,
            R.drawable.icon_msg_fast_active};

    /**
     * 已到时的数字图标
     */
    private static final int[] ringIconsWhite = new int[] {
            R.drawable.icon_ring_0_w,
            R.drawable.icon_ring_1_w,
            R.drawable.icon_ring_2_w,
            R.drawable.icon_ring_3_w,
            R.drawable.icon_ring_4_w,
            R.drawable.icon_ring_5_w,
            R.drawable.icon_ring_6_w,
            R.drawable.icon_ring_7_w,
            R.drawable.icon_ring_8_w,
            R.drawable.icon_ring_9_w,
            R.drawable.icon_ring_dot_w,
            R.drawable.icon_msg_fast_disable};

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns RecyclerViewHolder
        // instances.
        bindMessageHolder((RecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageHolder(parent, viewType);
    }

    /**
     * Removes both pending posts so neither runnable fires again. It also resets nextClockDelay so
     * that a later clock bind schedules again instead of being blocked by a stale due time.
     */
    public void destory() {
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(clockRunnable);
        nextClockDelay = -1;
        presenter.destory();
    }

    public interface MessageActionListener {

        /**
         * Fired by the "reply" popup option and by a long press on a robot's avatar when type is
         * 1.
         */
        void onReply(MessageInfo info);

        /**
         * 设置提醒成功
         */
        void onArrangeDone(MessageInfo info);

        /**
         * 点击好友头像
         */
        void onAvatarClick(UserInfo user);

        /**
         * 语音播放状态更改
         */
        void onVoicePlayStateChanged(boolean isPlaying);

        /**
         * 消息删除
         */
        void onMessageDeleted(MessageInfo info);
    }

    /**
     * Uses the default type 1 and no popListener, so popup option clicks come back to this
     * adapter's onOptionClick.
     */
    public MsgListAdapter(BaseContract.BaseDialogView hostView) {
        this.hostView = hostView;
        this.mContext = hostView.getContext();
        this.presenter = new MessageActionPresenter(hostView);
        voicePlayer = AudioManager2.create(mContext);
    }

    /**
     * Same as the default constructor, but with a caller-chosen type.
     */
    public MsgListAdapter(BaseContract.BaseDialogView hostView, int type) {
        this.type = type;
        this.hostView = hostView;
        this.mContext = hostView.getContext();
        this.presenter = new MessageActionPresenter(hostView);
        voicePlayer = AudioManager2.create(mContext);
    }

    /**
     * Keeps type at 1. Popup option clicks go to the given listener instead of this adapter, so
     * the adapter's own onOptionClick handling is skipped.
     */
    public MsgListAdapter(BaseContract.BaseDialogView hostView, MsgListPopWindows.OptionClickListener listener) {
        this.hostView = hostView;
        this.mContext = hostView.getContext();
        this.presenter = new MessageActionPresenter(hostView);
        voicePlayer = AudioManager2.create(mContext);
        this.popListener = listener;
    }

    /**
     * May stay null; every call site checks listener before using it.
     */
    public void setListener(MessageActionListener listener) {
        this.listener = listener;
    }

    public ImageView getPendingArrangeView() {
        // bindTextMessage clears the button's tag each time it binds. If the row is rebound before
        // saveArrange reports success, this returns null, and the success callback then does not
        // grey out a button that now belongs to another message.
        if (pendingArrangeView != null && clickArrangeTag.equals(pendingArrangeView.getTag())) {
            return pendingArrangeView;
        } else
            return null;
    }

    public void releasePlayer() {
        // Releases the shared player. Later taps on a voice row still call voicePlayer.play on the
        // released instance.
        if (voicePlayer != null)
            voicePlayer.release();
    }

    public void addMessage(MessageInfo info) {
        // Creates the list lazily and refreshes the whole list instead of notifying a single
        // insertion.
        if (messages == null)
            messages = new ArrayList<>();
        messages.add(info);
        notifyDataSetChanged();
    }

    public void addData(List<MessageInfo> msgs) {
        // On an empty adapter the given list becomes the backing list. Otherwise its items are
        // appended, and the full list is redrawn either way.
        if (this.messages == null)
            this.messages = msgs;
        else
            this.messages.addAll(msgs);
        notifyDataSetChanged();
    }

    public void removeMessage(MessageInfo info) {
        // Does not notify the adapter; the caller must refresh so the removed row disappears.
        if (messages != null)
            messages.remove(info);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing before the first add.
        return messages == null ? 0 : messages.size();
    }

    // This is used to specify the layout file per view type
    @Override
    public int getItemViewType(int position) {
        // Maps type and subtype to a view type, with -1 for anything unknown. A message with a
        // null type or subtype, or an unlisted pair, gets -1. Failures such as a null list or a
        // bad position are logged and also give -1. Example: type LOCAL with subtype TIMER gives
        // 43.
        MessageInfo info = null;
        try {
            info = messages.get(position);
            if (info == null || info.type == null || info.subtype == null)
                return -1;
            switch (info.type) {
                case "MESSAGE":
                    if ("USER_SEND".equals(info.subtype) ||
                            "SOLAR_TERM".equals(info.subtype) ||
                            "BACKEND_SEND".equals(info.subtype)) {
                        return 0;
                    } else if ("ARRANGE_COUNT".equals(info.subtype)) {
                        return 20;
                    } else if ("WEATHER".equals(info.subtype)) {
                        return 50;
                    }
                    // An unlisted MESSAGE subtype breaks out of the switch and falls through to
                    // -1, the unknown layout.
                    break;
                case "RECOMMEND":
                    if ("WELCOME".equals(info.subtype) ||
                            "PREVIEW".equals(info.subtype) ||
                            "BROADCAST".equals(info.subtype))
                        return 21;
                    // A RECOMMEND message with any other subtype is drawn as a normal text row
                    // (type 0).
                    return 0;
                case "DEMO":
                    if ("DEMO".equals(info.subtype))
                        return 10;
                    break;
                case "STORY":
                    // STORY and LOGIN map to 21 whatever their subtype, as long as the subtype is
                    // not null (checked above).
                    return 21;
                case "LOGIN":
                    return 21;
                case "LOCAL":
                    if ("CLOCK".equals(info.subtype) ||
                            "TIMER".equals(info.subtype)) {
                        return 43;
                    } else if ("MENU".equals(info.subtype)) {
                        return 44;
                    } else if ("SPLIT".equals(info.subtype)) {
                        return 42;
                    } else if ("MISS".equals(info.subtype)) {
                        return 45;
                    } else if ("MISS_TIP".equals(info.subtype)) {
                        return 46;
                    } else if ("FRONT_REMIND".equals(info.subtype)) {
                        return 47;
                    } else if ("CONFLICT_TIP".equals(info.subtype)) {
                        return 48;
                    } else if ("WAIT".equals(info.subtype)) {
                        return 49;
                    } else if ("EXPLAIN".equals(info.subtype)) {
                        return 51;
                    }
                    break;
                case "NOTIFICATION":
                    if ("ARRANGED".equals(info.subtype) ||
                            "RECEIVED".equals(info.subtype) ||
                            "SYNC_CAL".equals(info.subtype) ||
                            "INSTALLED".equals(info.subtype)) {
                        return 2;
                    } else if ("CONTACTS".equals(info.subtype)) {
                        return 3;
                    }
                    break;
            }
        } catch (Exception e) {
            Logger2.errorWithTagThrowable("MsgListAdapter", "getItemViewType error. position: "+position, e);
        }
        return -1;
    }

    /**
     * 找到业务类型对应的页面
     */
    private int layoutForViewType(int viewType) {
        // Types 0 and 10 share the normal layout, and both are bound by bindTextMessage. Any other
        // number, including -1, inflates the unknown-item layout, which bindMessageHolder leaves
        // unbound.
        int layoutId = R.layout.item_msg_list_normal;
        if (viewType == 0) {
            layoutId = R.layout.item_msg_list_normal;
        } else if (viewType == 20) {
            layoutId = R.layout.item_msg_list_airing;
        } else if (viewType == 2) {
            layoutId = R.layout.item_msg_list_notify;
        } else if (viewType == 3) {
            layoutId = R.layout.item_msg_list_advert_friends;
        } else if (viewType == 21) {
            layoutId = R.layout.item_msg_list_login;
        } else if (viewType == 10) {
            layoutId = R.layout.item_msg_list_normal;
        } else if (viewType == 44) {
            layoutId = R.layout.item_msg_list_menu;
        } else if (viewType == 43) {    // 快速设置页面
            layoutId = R.layout.item_msg_list_fast;
        } else if (viewType == 45) {
            layoutId = R.layout.item_msg_list_card;
        } else if (viewType == 46) {
            layoutId = R.layout.item_msg_list_miss_tip;
        } else if (viewType == 42) {
            layoutId = R.layout.item_msg_list_split;
        } else if (viewType == 47) {
            layoutId = R.layout.item_msg_list_front_remind;
        } else if (viewType == 48) {
            layoutId = R.layout.item_msg_list_simple2;
        } else if (viewType == 49) {
            layoutId = R.layout.item_msg_list_wait;
        } else if (viewType == 51) {
            layoutId = R.layout.item_msg_list_explain;
        } else if (viewType == 50) {
            layoutId = R.layout.item_msg_list_weather;
        } else {
            layoutId = R.layout.item_view_unknow;
        }
        return layoutId;
    }

    /**
     * 注册holder
     */
    public RecyclerViewHolder createMessageHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent so layout params resolve, but with attachToRoot false,
        // because the RecyclerView attaches the view itself.
        return new RecyclerViewHolder(LayoutInflater.from(mContext).inflate(layoutForViewType(viewType), parent, false));
    }

    /**
     * Switches on the view type stored in the holder instead of recomputing it from the message.
     * Types without a case, such as -1, are left as inflated. Any exception while binding one row
     * is logged, and the list keeps drawing.
     */
    public void bindMessageHolder(RecyclerViewHolder holder, int position) {
        try {
            final MessageInfo info = messages.get(position);
            switch (holder.getItemViewType()) {
                case 0:
                    bindTextMessage(holder, info, position);
                    break;
                case 20:
                    bindCountMessage(holder, info, position);
                    break;
                case 21:
                    bindImageMessage(holder, info, position);
                    break;
                case 2:
                    // item_msg_list_notify holds only the logo and the notice text.
                    holder.setText(R.id.text_content, info.text);
                    holder.setVisible(R.id.img_logo, "INSTALLED".equals(info.subtype));
                    break;
                case 3:
                    bindContactsMessage(holder, info, position);
                    break;
                case 44:
                    // The listener passed is null, so bindMenuMessage attaches no menu click
                    // handlers here. bindMissArrange then binds the same holder, so the common
                    // fields are set twice.
                    bindMenuMessage(holder, info, position, null);
                    bindMissArrange(holder, info, position);
                    break;
                case 51:
                    bindExplainMessage(holder, info, position);
                    break;
                case 50:
                    bindWeatherMessage(holder, info, position);
                    break;
                case 45:
                    bindMissArrange(holder, info, position);
                    break;
                case 46:
                    bindIgnoreMessage(holder, info, position);
                    break;
                case 47:
                    bindJumpMessage(holder, info, position);
                    break;
                case 48:
                    bindActionMessage(holder, info, position);
                    break;
                case 49:
                    bindThinkMessage(holder, info, position);
                    break;
                case 43:
                    bindFastMessage(holder, info, position);
                    break;
                case 10: // demo
                    bindTextMessage(holder, info, position);
                    break;
            }
        } catch (Exception e) {
            Logger2.errorWithTagThrowable("MsgListAdapter", "onBindViewHolder error.", e);
        }
    }

    /**
     * 通用字段
     */
    public void bindCommonFields(RecyclerViewHolder holder, final MessageInfo info, final int position) {
        // The row at adapter position 0 gets extra bottom padding, larger when type is 1. Other
        // rows get only top padding, and position 0 gets top padding too.
        if (position == 0 && type == 1) {
            holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_40, 0, R.dimen.space_px_178); // 左上右下
        } else if (position == 0) {
            holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_40, 0, R.dimen.space_px_40); // 左上右下
        } else {
            holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_40, 0, 0);
        }
        final boolean isSelf = MessageUtils.isSelf(info.from_user); // 是否是当前登录用户的消息
        // Not every item layout contains these badges, so each one is looked up before its
        // visibility is set.
        if (holder.findView(R.id.img_firend) != null)
            holder.setVisible(R.id.img_firend, !isSelf && UserPreferenceManager.getInstance().isTrustedId(info.from_user.mobile)); // 角标
        if (holder.findView(R.id.img_forward) != null)
            holder.setVisible(R.id.img_forward, isSelf && "REPOST".equals(info.source)); // 角标

        if (holder.findView(R.id.img_recommend) != null)
            holder.setVisible(R.id.img_recommend, "RECOMMEND".equals(info.type)); // 角标


        final SimpleDraweeView ivIcon = (SimpleDraweeView) holder.findView(R.id.drawee_photo);
        final View groupContent = holder.findView(R.id.group_msg_content);
        final TextView textTitle = (TextView) holder.findView(R.id.text_title); // 标题
        String fromName = MessageUtils.getDisplayName(info.from_user); // 发送者名称
        // Display names longer than 12 characters are cut to their first 12.
        if (fromName != null && fromName.length() > 12)
            fromName = fromName.substring(0, 12);
        long time;
        // created_ts is in milliseconds. When it is 0, created_at in seconds is scaled instead,
        // and the long literal keeps the product from overflowing. Example: created_at
        // 1,700,000,000 gives 1,700,000,000,000 ms.
        if (info.created_ts == 0)
            time = info.created_at * 1000L;
        else
            time = info.created_ts;
        String title;
        // Rows are recycled, so the right-align rule is always written one way or the other. The
        // other-user branch sets it to 0 to undo a rule left by an own-message row.
        if (isSelf) { // 靠右
            ((RelativeLayout.LayoutParams) ivIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ((RelativeLayout.LayoutParams) textTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            holder.setImageRes(R.id.img_window, R.drawable.icon_msg_sender_bg);
            // Own messages read date, time, then name. Others read name, then date and time, so
            // the name sits on the avatar's side.
            title = DateUtils.formatMillis(time, "MM-dd   HH:mm   ") + fromName;
        } else { // 靠左
            ((RelativeLayout.LayoutParams) ivIcon.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            ((RelativeLayout.LayoutParams) textTitle.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            holder.setImageRes(R.id.img_window, R.drawable.icon_msg_receiver_bg);
            title = fromName + DateUtils.formatMillis(time, "   MM-dd   HH:mm");
        }
        if ("ROBOT".equals(info.from_user.type)) {
            ImageLoader.showWithPlaceholder(RobotIdGenerator.getAvatarUrl(info.from_user), ivIcon, R.drawable.icon_admin_default);
        } else {
            ImageLoader.showWithPlaceholder(RobotIdGenerator.getAvatarUrl(info.from_user), ivIcon, R.drawable.icon_user_default);
        }

        // The title is plain unless the display name equals the sender's mobile number. In that
        // case the first 11 characters are colored and the title opens the sender through
        // onAvatarClick.
        if (TextUtils.isEmpty(fromName) || !fromName.equals(info.from_user.mobile)) {
            textTitle.setText(title);
            textTitle.setClickable(false);
        } else {
            final SpannableString spannableString = new SpannableString(title); // 11个字符长度
            spannableString.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.colorPrimaryPurple)), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textTitle.setText(spannableString);

            // 点击
            textTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onAvatarClick(info.from_user);
                }
            });
        }

        // Long-press on the avatar always consumes the event. It replies only for robot senders
        // when type is 1.
        holder.setOnLongClickListener(R.id.drawee_photo, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (type == 1) {
                    if ("ROBOT".equals(info.from_user.type)) {
                        if (listener != null) {
                            listener.onReply(info);
                        }
                    }
                }
                return true;
            }
        });

        // Opens the sender's profile unless type is 3.
        holder.setOnClickListener(R.id.drawee_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 3)
                    presenter.openUserProfile(info.from_user);
            }
        });

        // 长按弹出菜单
        groupContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(groupContent, info, position, false, holder.findView(R.id.img_window));
                return true;
            }
        });
    }

    /**
     * 绑定文本消息
     */
    public void bindTextMessage(final RecyclerViewHolder holder, final MessageInfo info, final int position) {
        bindCommonFields(holder, info, position);
        boolean isSelf = MessageUtils.isSelf(info.from_user); // 是否是当前登录的用户
        // An empty summary hides both feedback views. Otherwise the feedback toggle is shown and
        // bound.
        final CharSequence arrangeInfo = MessageUtils.getArrangeSummary(info);
        if (TextUtils.isEmpty(arrangeInfo)) {
            holder.setVisible(R.id.img_feedback, false);
            holder.setVisible(R.id.text_feedback, false);
        } else {    // 教学结果
            // The expanded state lives on the message (isShowFeedback), so a recycled row redraws
            // it without animation in whatever state the user left it.
            toggleFeedback(holder, info, false); // 根据状态设置
            holder.setVisible(R.id.img_feedback, true);
            holder.setText(R.id.text_feedback, arrangeInfo);
            holder.setOnClickListener(R.id.img_feedback, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag first, then animates toward the new state.
                    info.isShowFeedback = !info.isShowFeedback;
                    toggleFeedback(holder, info, true);
                }
            });
        }

        // iconColorFlag picks icon tints. 2 chooses the green voice icon and green playback
        // animation; 0 and 1 choose the gray ones. The value is stored on img_voice under img_tag,
        // where startVoiceAnim and stopVoiceAnim read it.
        int iconColorFlag = 1;
        // 文字背景
        CharSequence text = MessageUtils.highlightMentions(info);
        boolean isVoiceOnly = MessageUtils.isVoiceOnly(info, text);
        // A voice-only bubble drops the pointer image and uses the compact bubble background, with
        // flag 0 for own messages and 2 for others.
        if (isVoiceOnly) { // 语音消息
            holder.setVisible(R.id.img_window, false);
            if (isSelf) {
                holder.setBackgroundRes(R.id.group_msg_normal, R.drawable.icon_msg_sender_bg2);
                iconColorFlag = 0;
            } else {
                holder.setBackgroundRes(R.id.group_msg_normal, R.drawable.icon_msg_receiver_bg2);
                iconColorFlag = 2;
            }
            // 内容
            holder.setPaddings(R.id.group_msg_normal, R.dimen.space_px_30, R.dimen.space_px_20, R.dimen.space_px_30, R.dimen.space_px_20); // 左上右下
        } else {
            holder.setVisible(R.id.img_window, true);
            if (isSelf) {
                // Own text-only messages use the solid green background and flag 2. Own messages
                // with an emoticon or image use the light green background and flag 1.
                if (TextUtils.isEmpty(info.emoticon) && (info.image == null || TextUtils.isEmpty(info.image.image_id))) {
                    iconColorFlag = 2;
                    holder.setBackgroundRes(R.id.group_msg_normal, R.color.colorPrimaryGreen);
                } else {
                    iconColorFlag = 1;
                    holder.setBackgroundRes(R.id.group_msg_normal, R.color.green_10);
                }
                holder.setImageRes(R.id.img_window, R.drawable.icon_msg_sender_bg);
            } else {
                iconColorFlag = 2;
                holder.setBackgroundRes(R.id.group_msg_normal, R.color.white);
                holder.setImageRes(R.id.img_window, R.drawable.icon_msg_receiver_bg);
            }

            // Single-kind content gets tighter top and bottom padding than mixed content.
            if (MessageUtils.hasSingleContentType(info)) {
                holder.setPaddings(R.id.group_msg_normal, R.dimen.space_px_30, R.dimen.space_px_10, R.dimen.space_px_30, R.dimen.space_px_30); // 左上右下
            } else {
                holder.setPaddings(R.id.group_msg_normal, R.dimen.space_px_30, R.dimen.space_px_20, R.dimen.space_px_30, R.dimen.space_px_40); // 左上右下
            }
        }

        // Clearing the tag invalidates any arrange tap still pending on this recycled view (see
        // getPendingArrangeView).
        holder.setTag(R.id.img_arrange, null);
        // 设置日程
        if (info.allow_arrange) {
            holder.setVisible(R.id.img_arrange, true);
            if (MessageUtils.isArrangedByMe(info)) { // 已设置
                holder.setImageRes(R.id.img_arrange, R.drawable.icon_arrow_gray_circle);
            } else { // 未设置
                // The shake runs only for unarranged messages, only when type is 1, and only while
                // the msg_arrange_alarm preference is on (default true).
                if (type == 1 && PrefsUtil.getBoolean("msg_arrange_alarm", true)) // 增加闪烁
                    AnimationHelper.shakeHorizontal(holder.findView(R.id.img_arrange)).start();
                holder.setImageRes(R.id.img_arrange, R.drawable.icon_ring_purple);
            }

            holder.setOnClickListener(R.id.img_arrange, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 3)
                        return;
                    // Tapping an arranged message goes to the delete-arrange check. Tapping an
                    // unarranged one marks this button as the pending one and saves the arrange.
                    if (MessageUtils.isArrangedByMe(info)) {
                        ScheduleConflicts.checkDeletedArrange(hostView, info);
                    } else {
                        pendingArrangeView = (ImageView) holder.findView(R.id.img_arrange);
                        holder.setTag(R.id.img_arrange, clickArrangeTag); // 标记点击有效
                        presenter.saveArrange(info, new SuccessListener() {
                            @Override
                            public void onSuccess() {
                                // Looks the button up again instead of using the captured holder.
                                // If the row was rebound since the tap, the tag is gone and
                                // nothing is changed or reported.
                                ImageView imgArrange = getPendingArrangeView();
                                if (imgArrange != null) {
                                    imgArrange.setClickable(false);
                                    imgArrange.setImageResource(R.drawable.icon_ring_gray);
                                    if (listener != null)
                                        listener.onArrangeDone(info);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            holder.setVisible(R.id.img_arrange, false);
        }

        // Clears the tag again after the listener is installed, so only a tap made after this bind
        // can mark the button pending.
        holder.setTag(R.id.img_arrange, null);
        LinearLayout.LayoutParams textContentParams = (LinearLayout.LayoutParams) holder.findView(R.id.group_msg_normal).getLayoutParams();
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) holder.findView(R.id.group_msg_content).getLayoutParams();
        // Rows with content span the full width. Rows without content wrap to their size and are
        // pinned to the sender's side, with the opposite alignment rule cleared because the params
        // are reused.
        if (MessageUtils.hasAnyContent(info)) {
            textContentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            contentParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            textContentParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            contentParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            if (isSelf) {
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            } else {
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            }
        }

        // 绑定表情
        final SimpleDraweeView ivEmoticon = (SimpleDraweeView) holder.findView(R.id.drawee_emoticon);
        // A named emoticon is drawn from a drawable looked up by name. The click listener is
        // cleared first and replaced by the media picker listener below.
        if (!TextUtils.isEmpty(info.emoticon)) {
            ivEmoticon.setOnClickListener(null);
            ivEmoticon.setVisibility(View.VISIBLE);
            ivEmoticon.getLayoutParams().height = 1;
            ImageLoader.showResourceWithAspect(ivEmoticon, ResourceUtil.getIdentifierId(mContext, "drawable", info.emoticon), DisplayUtils.getScreenWidth(mContext) - 100, ScalingUtils.ScaleType.FIT_XY);
        } else {
            if (info.image != null && !TextUtils.isEmpty(info.image.image_id)) {
                ivEmoticon.setVisibility(View.VISIBLE);
                ivEmoticon.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                ivEmoticon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                String url = ContactUtils.getFileUrl(info.image.image_id);
                // Without stored dimensions the image is shown square. Otherwise the width/height
                // ratio is kept, but ratios of 0.75 or below are clamped to 0.75 and
                // centre-cropped. Example: 600x1200 gives 0.5, shown at 0.75 cropped; 1200x800
                // keeps 1.5 stretched to fit.
                if (info.image.width == 0 || info.image.high == 0) {
                    ivEmoticon.setAspectRatio(1);
                    ImageLoader.showWithHierarchy(url, ivEmoticon, ScalingUtils.ScaleType.FIT_XY, R.color.black_10);
                } else {
                    float ratio = 1f * info.image.width / info.image.high;
                    if (ratio > 0.75) {
                        ivEmoticon.setAspectRatio(ratio);
                        ImageLoader.showWithHierarchy(url, ivEmoticon, ScalingUtils.ScaleType.FIT_XY, R.color.black_10);
                    } else {
                        ivEmoticon.setAspectRatio(0.75f);
                        ImageLoader.showWithHierarchy(url, ivEmoticon, ScalingUtils.ScaleType.CENTER_CROP, R.color.black_10);
                    }
                }
            } else {
                ivEmoticon.setVisibility(View.GONE);
            }
        }

        // The count label appears only for two or more media items; the picker opened by a tap
        // receives the whole list.
        final ArrayList mediaObjects = MediaUtils.buildMessageMediaList(mContext, info);
        if (mediaObjects != null && mediaObjects.size() > 1) { // 多于一张时显示数量
            holder.setVisible(R.id.text_more, true);
            holder.setText(R.id.text_more, mediaObjects.size() + "张");
        } else {
            holder.setVisible(R.id.text_more, false);
        }

        ivEmoticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.openMediaPicker(mediaObjects);
            }
        });

        ivEmoticon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(holder.findView(R.id.group_msg_content), info, position, false, holder.findView(R.id.img_window));
                return true;
            }
        });

        final TextView textContent = (TextView) holder.findView(R.id.text_content);
        // Empty text hides the text view. Otherwise the text is linkified, with a transparent
        // highlight so tapped links do not flash.
        if (TextUtils.isEmpty(text)) {
            textContent.setVisibility(View.GONE);
        } else {
            textContent.setText(text);
            textContent.setVisibility(View.VISIBLE);
            textContent.setHighlightColor(0);
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(MessageUtils.linkifyUrlsWithCallback(mContext, textContent.getText(), new ChangeListener() {
                @Override public void onChanged(boolean success, Object object) {
                    // A successful link tap opens the URL (the callback object's string form) in
                    // the in-app web screen.
                    if (hostView != null && success) {
                        if (object != null) {
                            hostView.launch(WebIntents.createIntent(mContext, "正在跳转...", object.toString()));
                        }
                    }
                }
            }));

            // 长按弹出菜单
            textContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showPopWindow(holder.findView(R.id.group_msg_content), info, position, false, holder.findView(R.id.img_window));
                    return true;
                }
            });
        }

        final CharSequence finalText = text;
        // The fourth popup argument is the negation of isVoiceOnly, so it is true when the message
        // has content besides the voice.
        holder.setOnLongClickListener(R.id.group_voice, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isVoiceOnly = MessageUtils.isVoiceOnly(info, finalText);
                showPopWindow(holder.findView(R.id.group_voice), info, position, !isVoiceOnly, holder.findView(R.id.img_window));
                return true;
            }
        });

        // Image-only messages hide the bubble, so none of the reminder, voice or location binding
        // below runs for them.
        if (MessageUtils.isImageOnly(info, finalText)) {
            holder.setVisible(R.id.group_msg_normal, false);
        } else {
            holder.setVisible(R.id.group_msg_normal, true);
            // reminded_at is in seconds. When set, the reminder time and date are shown. Otherwise
            // a non-empty title is shown alone without the clock icon, and when neither exists the
            // reminder group is hidden.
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
                holder.setVisible(R.id.group_voice, false);
            } else {
                holder.setVisible(R.id.group_voice, true);
                // Flag 2 uses the green voice background and icon, other flags the gray pair. The
                // background is then made transparent when voice is the only content.
                if (iconColorFlag == 2) {
                    holder.setBackgroundRes(R.id.group_voice, R.drawable.img_voice_bg2);
                    holder.setImageRes(R.id.img_voice, R.drawable.icon_revise_voice_green);
                } else {
                    holder.setBackgroundRes(R.id.group_voice, R.drawable.img_voice_bg);
                    holder.setImageRes(R.id.img_voice, R.drawable.icon_voice_play_gray3);
                }
                holder.setText(R.id.text_voice, info.voice.duration + " \"");
                if (MessageUtils.isVoiceOnly(info, finalText)) {
                    holder.setMarginTop(R.id.group_voice, 0);
                    holder.setBackgroundRes(R.id.group_voice, R.color.transparent);
                } else {
                    holder.setMarginTop(R.id.group_voice, R.dimen.space_px_20);
                }

                // The minimum is 65 dp; the maximum is the screen width less 150 dp.
                int minRadioWidth = DisplayUtils.dipToPixels(mContext, 65);
                int maxRadioWidth = DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dipToPixelsFromContext(mContext, 150);
                final ViewGroup.LayoutParams lp = holder.findView(R.id.group_voice).getLayoutParams();
                // Width grows linearly from the minimum at 0 s to the maximum at 15 s, and longer
                // clips stay at the maximum. With a minimum of 195 px and a maximum of 630 px, a 5
                // s clip gives 435 / 15 * 5 + 195 = 340 px.
                lp.width = Math.min(maxRadioWidth, (int) ((maxRadioWidth - minRadioWidth) / 15.0 * info.voice.duration + minRadioWidth));
                // 语音点击
                holder.setOnClickListener(R.id.group_voice, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Plays the local file if its path exists on disk, otherwise the remote
                        // URL built from voice_id. With neither, the tap does nothing.
                        String path = null;
                        if (!TextUtils.isEmpty(info.voice.localPath) && new File(info.voice.localPath).exists()) {
                            path = info.voice.localPath;
                        } else if (!TextUtils.isEmpty(info.voice.voice_id)) {
                            path = ContactUtils.getFileUrl(info.voice.voice_id);
                        }
                        if (!TextUtils.isEmpty(path)) {
                            // Marks the voice as playing and starts the animation before playback.
                            // The completion callback stops the animation and reports the end to
                            // the listener.
                            playVoice(info);
                            if (listener != null) {
                                listener.onVoicePlayStateChanged(true);
                            }
                            // 播放语音
                            voicePlayer.play(path, new MediaPlayer.OnCompletionListener() {
                                @Override public void onCompletion(MediaPlayer mp) {
                                    stopVoice(info);
                                    if (listener != null) {
                                        listener.onVoicePlayStateChanged(false);
                                    }
                                }
                            });
                        }
                    }
                });

                // Records this row's position as the voice key in voiceImageViews, so start and
                // stop calls find this row's ImageView.
                info.voice.imageView = position;
            }
            final ImageView imgVoice = (ImageView) holder.findView(R.id.img_voice);
            // The tag holds the message id, which playVoice and stopVoice pass as the key. This
            // ImageView is registered for the position even when the message has no voice.
            imgVoice.setTag(info._id); // 记录id
            imgVoice.setTag(R.id.img_tag, iconColorFlag);
            voiceImageViews.put(position, imgVoice);
            if (info.voice != null) {
                // Restores the playing or stopped look from the model, because a rebind may happen
                // while a clip is still playing.
                if (info.voice.isPlaying) {
                    playVoice(info);
                } else {
                    stopVoice(info);
                }
            }

            if (info.location == null) { // 无定位
                holder.setVisible(R.id.group_location, false);
            } else { // 有定位
                holder.setVisible(R.id.group_location, true);
                // Own text-only bubbles (flag 2) get the plain location icon; every other case
                // gets the green one.
                if (iconColorFlag == 2 && isSelf) {
                    holder.setImageRes(R.id.img_location, R.drawable.icon_local);
                } else {
                    holder.setImageRes(R.id.img_location, R.drawable.icon_local_green);
                }

                holder.setOnClickListener(R.id.group_location, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.openLocation(info.location);
                    }
                });

                // The custom label comes first, with the place label appended in full-width
                // parentheses. Example: custom label "A" and label "B" show "A（B）". If there is no
                // custom label, the place label is shown alone.
                String address = info.location.custom_label;
                if (!TextUtils.isEmpty(info.location.label)) {
                    if (TextUtils.isEmpty(address))
                        address = info.location.label;
                    else
                        address = address + "（" + info.location.label + "）";
                }

                holder.setText(R.id.text_location, address); // 有地址
                // A zero latitude or longitude means only text is known, so the icon set above is
                // replaced by the no-location icon.
                if (info.location.latitude == 0 || info.location.longitude == 0) { // 仅仅有地址
                    holder.setImageRes(R.id.img_location, R.drawable.icon_location_none);
                }
            }
        }
    }

    /**
     * 富媒体消息
     */
    public void bindImageMessage(RecyclerViewHolder holder, final MessageInfo info, final int position) {
        bindCommonFields(holder, info, position);
        final SimpleDraweeView imgContent = (SimpleDraweeView) holder.findView(R.id.img_msg_img);
        if (info.image != null && !TextUtils.isEmpty(info.image.image_id)) {
            holder.setVisible(R.id.group_msg_img, true);
            // The view takes the image's own width/height ratio. The thumbnail is loaded when one
            // exists, otherwise the full image.
            imgContent.setAspectRatio(1f * info.image.width / info.image.high);
            if (TextUtils.isEmpty(info.image.thumb_id)) {
                ImageLoader.show(ContactUtils.getFileUrl(info.image.image_id), imgContent);
            } else {
                ImageLoader.show(ContactUtils.getFileUrl(info.image.thumb_id), imgContent);
            }
        } else {
            holder.setVisible(R.id.group_msg_img, false);
        }
        holder.setText(R.id.text_msg_info, info.text);
        // 是否需跳转登录
        if ("LOGIN".equals(info.subtype)) {
            holder.setVisible(R.id.text_login, true);
            holder.setOnClickListener(R.id.text_login, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.openMobileActivity();
                }
            });
        } else {
            holder.setVisible(R.id.text_login, false);
        }

        if ("BROADCAST".equals(info.subtype)) { // 播报
            holder.setVisible(R.id.img_play_tag, true);
            holder.setOnClickListener(R.id.img_msg_img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AnalyticsUtils.recordEvent(AppConstants2.EVENT_MSG_PLAY);
                        // The event data is read as a list of maps, each with reminded_at (parsed
                        // as a long) and text, and becomes ArrangeInfo items for NotifyManager to
                        // voice. Any missing key or bad number throws before addVoice, so nothing
                        // is queued and the error is only printed.
                        List<Map> notificationList = (List<Map>) info.event.data;
                        ArrayList<ArrangeInfo> arrangeInfos = new ArrayList<>();
                        for (Map map : notificationList) {
                            ArrangeInfo arrangeInfo = new ArrangeInfo();
                            arrangeInfo.reminded_at = Long.parseLong(map.get("reminded_at").toString());
                            arrangeInfo.text = map.get("text").toString();
                            arrangeInfos.add(arrangeInfo);
                        }

                        if (!ValidateUtil.isEmpty(arrangeInfos)) {
                            NotifyManager.init(mContext);
                            NotifyManager.addVoice(arrangeInfos, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if ("PREVIEW".equals(info.subtype)) { // 教学预览
            holder.setVisible(R.id.img_play_tag, true);
            holder.setOnClickListener(R.id.img_msg_img, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The is_init flag on the message limits the animated preview to the first
                    // tap; later taps do nothing.
                    if (!info.image.is_init) { // 首次查看,播放动画
                        AnalyticsUtils.recordEvent(AppConstants2.EVENT_MSG_PLAY);
                        info.image.is_init = true;
                        ImageLoader.showAnimated(imgContent, ContactUtils.getFileUrl(info.image.image_id), 1);
                    }
                }
            });
        } else {
            holder.setVisible(R.id.img_play_tag, false);
            // Other subtypes hide the play badge and make the image not clickable.
            holder.setClickable(R.id.img_msg_img, false);
        }
    }

    /**
     * 消息统计数量
     */
    public void bindCountMessage(final RecyclerViewHolder holder, final MessageInfo info, int position) {
        bindCommonFields(holder, info, position);
        final TextView text = (TextView) holder.findView(R.id.text_content);
        String startTag = "有";
        String endTag = "项";
        // Colors the text between the first "有" and the first "项", excluding "有". Example: in
        // "今天有3项安排", "有" is at 2 and "项" at 4, so span 3..4 colors "3".
        int start = info.text.indexOf(startTag);
        int end = info.text.indexOf(endTag);
        if (-1 != start && -1 != end) {
            SpannableString spannableString = new SpannableString(info.text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ResourceUtil.getColor(R.color.colorPrimaryPurple));
            spannableString.setSpan(colorSpan, start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(spannableString);

            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works in seconds: created_ts is divided by 1000, created_at is used as is.
                    // The plan screen opens one day (86400 s) after creation.
                    long time = 0;
                    if (info.created_ts == 0)
                        time = info.created_at;
                    else
                        time = info.created_ts / 1000;
                    if (hostView != null)
                        hostView.launch(PlanContract.createIntent(mContext, time + 24 * 3600));
                }
            });
        } else {
            text.setText(info.text);
            text.setOnClickListener(null);
        }
    }

    /**
     * 更新已添加好友
     */
    public void bindContactsMessage(RecyclerViewHolder holder, MessageInfo msg, int position) {
        // With no contacts the holder is left as it was. This method does not call
        // bindCommonFields and sets its own padding, without the type-1 variant.
        if (ValidateUtil.isEmpty(msg.contacts)) {
            return;
        }
        if (position == 0) {
            holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_40, 0, R.dimen.space_px_178); // 左上右下
        } else {
            holder.setPaddings(R.id.group_msg_item, 0, R.dimen.space_px_40, 0, 0);
        }
        // At most six contacts are shown, in views with ids group_contact_0 to group_contact_5
        // looked up by name at runtime. A slot whose id is missing is skipped, and only slots with
        // a contact are made visible here.
        for (int index = 0; index < msg.contacts.size() && index < 6; index++) {
            final UserInfo contact = msg.contacts.get(index);
            ViewGroup viewGroup = (ViewGroup) holder.findView(ResourceUtil.getIdentifierId(mContext, "id", "group_contact_" + index));
            if (viewGroup != null) {
                viewGroup.setVisibility(View.VISIBLE);
                SimpleDraweeView drawee = (SimpleDraweeView) viewGroup.findViewById(R.id.drawee_photo);
                ImageLoader.showWithPlaceholder(RobotIdGenerator.getAvatarUrl(contact), drawee, R.drawable.icon_user_default);
                ((TextView) viewGroup.findViewById(R.id.text_name)).setText(ContactsManager.getDisplayName(contact.mobile, contact.mobile));
                viewGroup.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // 进入用户信息
                        presenter.openUserProfile(contact);
                    }
                });
            }
        }
    }

    /**
     * 说明消息
     */
    public void bindExplainMessage(RecyclerViewHolder holder, MessageInfo info, int position) {
        bindCommonFields(holder, info, position);
        // Shows a fixed string resource rather than the message's own text.
        holder.setText(R.id.text_content, mContext.getResources().getString(R.string.msg_list_explain));
    }

    /**
     * 快捷功能入口
     */
    public void bindMenuMessage(RecyclerViewHolder holder, MessageInfo info, int position, final ItemClickListener listener) {
        bindCommonFields(holder, info, position);
        // Blinking is restarted on every bind of the menu row.
        AnimationHelper.blink(holder.findView(R.id.img_menu1));
        AnimationHelper.blink(holder.findView(R.id.img_menu2));
        AnimationHelper.blink(holder.findView(R.id.img_menu3));
        AnimationHelper.blink(holder.findView(R.id.img_menu4));
        AnimationHelper.blink(holder.findView(R.id.img_menu_recommend));

        // The first and fourth menu entries are shown only to logged-in users.
        holder.setVisible(R.id.group_menu1, UserSession.isLoggedIn());
        holder.setVisible(R.id.group_menu4, UserSession.isLoggedIn());
        if (listener != null) {
            // The shared listener is told the row's position before being attached to all five
            // entries, so its clicks can tell which row they came from.
            listener.setPosition(position); // 设置position
            holder.setOnClickListener(R.id.group_menu1, listener);
            holder.setOnClickListener(R.id.group_menu2, listener);
            holder.setOnClickListener(R.id.group_menu3, listener);
            holder.setOnClickListener(R.id.group_menu4, listener);
            holder.setOnClickListener(R.id.group_menu_recommend, listener);
        }
    }

    /**
     * 切换反馈栏
     */
    private void toggleFeedback(final RecyclerViewHolder holder, final MessageInfo msg, boolean isAnim) {
        // Records an analytics event each time the feedback is shown, including non-animated
        // redraws on rebind. Animation is used only when the user toggles it.
        if (msg.isShowFeedback) { // 显示反馈
            AnalyticsUtils.recordEvent(AppConstants2.EVENT_FEEDBACK_SHOW);
            if (isAnim) {
                AnimationHelper.expandOnPreDraw(holder.findView(R.id.text_feedback));
                AnimationHelper.switchImageWithFlip((ImageView) holder.findView(R.id.img_feedback), R.drawable.icon_feedback_open, R.drawable.icon_feedback_close);
            } else {
                holder.setVisible(R.id.text_feedback, true);
                holder.setImageRes(R.id.img_feedback, R.drawable.icon_feedback_close);
            }
        } else { // 隐藏反馈
            if (isAnim) {
                AnimationHelper.collapseView(holder.findView(R.id.text_feedback), ViewGroup.LayoutParams.WRAP_CONTENT);
                AnimationHelper.switchImageWithFlip((ImageView) holder.findView(R.id.img_feedback), R.drawable.icon_feedback_close, R.drawable.icon_feedback_open);
            } else {
                holder.setVisible(R.id.text_feedback, false);
                holder.setImageRes(R.id.img_feedback, R.drawable.icon_feedback_open);
            }
        }
    }

    /**
     * 等待中消息
     */
    public void bindThinkMessage(final RecyclerViewHolder holder,
                                 MessageInfo info, int position) {
        bindCommonFields(holder, info, position);
        // Hides the bubble pointer and starts the loading spin on the thinking icon.
        holder.setVisible(R.id.img_window, false);
        AnimationHelper.startLoadingAnimation((ImageView) holder.findView(R.id.img_think)); // 启动旋转
    }

    /**
     * 显示错过的日程
     */
    public void bindMissArrange(RecyclerViewHolder holder, final MessageInfo info, final int position) {
        bindCommonFields(holder, info, position);

        final TextView text = (TextView) holder.findView(R.id.text_content);
        String startTag = "有";
        String endTag = "个";
        // Colors the text between the first "有" and the first "个". Without both markers the text
        // is plain and its click listener is cleared.
        int start = info.text.indexOf(startTag);
        int end = info.text.indexOf(endTag);
        if (-1 != start && -1 != end) {
            SpannableString spannableString = new SpannableString(info.text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorPrimaryPurple));
            spannableString.setSpan(colorSpan, start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setText(spannableString);
        } else {
            text.setText(info.text);
            text.setOnClickListener(null);
        }

        final RecyclerView recyclerView = (RecyclerView) holder.findView(R.id.recycler_view);
        // The horizontal card list builds its adapter only when the view's tag holds none. It then
        // loads info.miss_arrange into it.
        HeaderAwareAdapter<ArrangeInfo> adapter = (HeaderAwareAdapter<ArrangeInfo>) recyclerView.getTag();

        if (adapter == null) {

            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            adapter = new HeaderAwareAdapter<ArrangeInfo>(R.layout.item_msg_list_card_miss, null) {

                @Override
                protected void convert(ViewHolderHelper holder, ArrangeInfo helper) {
                    bindMissItem(holder, helper);
                }

                protected void bindMissItem(ViewHolderHelper holder, final ArrangeInfo arrangeInfo) {
                    // Uses the outer row position captured when the card adapter was created.
                    // itemPosition * 1000 + the card position forms the card's voice key; outer
                    // row 3, card 2 gives 3002.
                    final int itemPosition = position;
                    // Every card but the last gets zero right padding; the last keeps a margin at
                    // the list's end.
                    if (holder.getPosition() != (getItemCount() - 1)){
                        holder.setPaddingRight(R.id.card_content, 0);
                    } else {
                        holder.setPaddingRight(R.id.card_content, R.dimen.space_px_20);
                    }
                    holder.setText(R.id.text_remind_time, DateUtils.formatSeconds(arrangeInfo.reminded_at, "HH:mm"));
                    // The alarm time shown is the reminder time less ahead_time, both in seconds.
                    holder.setText(R.id.text_alarm_time, "应响铃时间" + DateUtils.formatSeconds(arrangeInfo.reminded_at - arrangeInfo.ahead_time, "MM-dd   HH:mm"));
                    bindContentArea(holder,
                            arrangeInfo.text,
                            arrangeInfo.voice,
                            itemPosition * 1000 + holder.getPosition(),
                            arrangeInfo.location,
                            arrangeInfo.getImageUrls());

                    // 重设日程
                    holder.setOnClickListener(R.id.img_jump, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-setting a missed item first deletes the whole missed-arrange
                            // message, then runs the recurring-conflict check for that one
                            // arrange.
                            MessageManager.getInstance().deleteMessage(info);
                            ScheduleConflicts.checkRecurringConflict(hostView, arrangeInfo);
                        }
                    });
                }
            };

            recyclerView.setAdapter(adapter);
            recyclerView.setAdapter(adapter);
        }

        adapter.setNewData(info.miss_arrange);
    }

    /**
     * 显示不再提示
     */
    public void bindIgnoreMessage(final RecyclerViewHolder holder, MessageInfo info, int position) {
        bindCommonFields(holder, info, position);
        // Tapping greys the link immediately and records that the tip was shown.
        holder.setOnClickListener(R.id.text_ignore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.setTextColor(R.id.text_ignore, ResourceUtil.getColor(R.color.black_20));
                MessageManager.getInstance().markMissMsgTipShown();
            }
        });

        // The shown flag is re-read on every bind, so once the tip has been seen the link stays
        // grey and unclickable on recycled rows.
        if (MessageManager.getInstance().isMissMsgTipShown()) { // 显示过
            holder.setClickable(R.id.text_ignore, false);
            holder.setTextColor(R.id.text_ignore, ResourceUtil.getColor(R.color.black_20));
        } else {
            holder.setClickable(R.id.text_ignore, true);
            holder.setTextColor(R.id.text_ignore, ResourceUtil.getColor(R.color.colorPrimaryPurple));
        }

        // The link is shown only when the message does not allow arranging.
        holder.setVisible(R.id.text_ignore, !info.allow_arrange);
    }

    /**
     * 提前提醒消息
     */
    public void bindJumpMessage(RecyclerViewHolder holder, final MessageInfo info, int position) {
        bindCommonFields(holder, info, position);
        // The content area is keyed by this row's adapter position, in the same key range as
        // normal text rows.
        bindContentArea(holder, info.text, info.voice, position, info.location, info.getImageUrls());
        holder.setOnClickListener(R.id.img_jump, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes this message before opening the reminder-conflict flow for it.
                MessageManager.getInstance().deleteMessage(info);
                ScheduleConflicts.notifyReminderConflict(hostView, info);
            }
        });
    }

    /**
     * 绑定执行确认状态
     */
    public void bindActionMessage(final RecyclerViewHolder holder, final MessageInfo info, int position) {
        bindCommonFields(holder, info, position);
        holder.setVisible(R.id.drawee_emoticon, false);
        holder.setVisible(R.id.text_content, true);
        holder.setVisible(R.id.icon_action, true);
        // The body text is built from the conflict, and any emoticon view left by a recycled
        // layout is hidden.
        holder.setText(R.id.text_content, MessageUtils.buildReminderConflictText(info));
        holder.setImageRes(R.id.icon_action, R.drawable.icon_arrow_gray_circle);
        holder.setOnClickListener(R.id.icon_action, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the jump row: delete the message, then run the conflict
                // notification.
                MessageManager.getInstance().deleteMessage(info);
                ScheduleConflicts.notifyReminderConflict(hostView, info);
            }
        });
    }

    /**
     * 绑定天气信息
     */
    public void bindWeatherMessage(final RecyclerViewHolder holder, final MessageInfo info, int position) {
        bindCommonFields(holder, info, position);

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) holder.findView(R.id.group_msg_head).getLayoutParams();
        // The header keeps a 680:497 shape based on the app width less 102 dp. With a width of 680
        // px the header is 497 px tall, the weather icon 210 px square, and the icon's bottom
        // margin 185 px.
        int width = DisplayUtils.getAppScreenWidth() - DisplayUtils.dip2px(102);
        int height = (int) (width * 497f / 680f);
        layoutParams.height = height;

        // 天气图片
        RelativeLayout.LayoutParams weatherParams =
                (RelativeLayout.LayoutParams) holder.findView(R.id.drawee_weather).getLayoutParams();
        weatherParams.width = (int) (width * 210f / 680f);
        weatherParams.height = weatherParams.width;
        weatherParams.bottomMargin = (int) (width * 185f / 680f);

        SimpleDraweeView drawee = (SimpleDraweeView) holder.findView(R.id.drawee_emoticon);
        // 1.3682092 equals 680/497, so the background image matches the header's ratio.
        drawee.setAspectRatio(1.3682092f);

        String resUri;
        if (info.weather != null) {
            WeatherInfo weatherInfo = info.weather;

            // Night is only considered when the weather time falls within the calendar day the
            // message was created. sunset holds "sunrise|sunset" as two HH:mm values, and night
            // means the creation time of day is at or before sunrise or at or after sunset.
            // Example: "05:50|18:30" with a message at 20:00 gives night.
            long createdMillis = info.created_ts == 0 ? info.created_at * 1000L : info.created_ts;
            long today = DateUtils.getDayStartMillis(createdMillis) / 1000;
            boolean isForDay = weatherInfo.time >= today && weatherInfo.time < today + 86400L;
            boolean isNight = false;
            if (isForDay && !TextUtils.isEmpty(weatherInfo.sunset)) {
                try {
                    String[] array = weatherInfo.sunset.split("\\|");
                    if (array.length == 2) {
                        long sunrise = DateUtils.parseTimeOfDayMillis(array[0], "HH:mm");
                        long sunset = DateUtils.parseTimeOfDayMillis(array[1], "HH:mm");
                        long current = DateUtils.getTimeOfDayMillis(createdMillis);
                        isNight = current <= sunrise || current >= sunset;
                    }
                } catch (Exception e) {
                    // 解析失败按白天处理
                }
            }

            // 背景
            if (isNight) { // 夜间
                resUri = ImageLoader.getResourceUri(mContext, R.drawable.img_weather_night);
            } else { // 日间
                resUri = ImageLoader.getResourceUri(mContext, R.drawable.img_weather_day);
            }

            int resId;
            if (!TextUtils.isEmpty(weatherInfo.picture)) {
                // Only these four pictures have night variants, named with a "_night" suffix. A
                // name with no drawable (id 0) or an empty name falls back to "weather_0".
                if (isNight
                        && ("weather_00".equals(weatherInfo.picture)
                        || "weather_01".equals(weatherInfo.picture)
                        || "weather_03".equals(weatherInfo.picture)
                        || "weather_13".equals(weatherInfo.picture))) {
                    resId = ResourceUtil.getDrawableId(mContext, weatherInfo.picture + "_night");
                } else {
                    resId = ResourceUtil.getDrawableId(mContext, weatherInfo.picture);
                }

                if (resId == 0) {
                    resId = ResourceUtil.getDrawableId(mContext, "weather_0");
                }
            } else {
                resId = ResourceUtil.getDrawableId(mContext, "weather_0");
            }
            holder.setImageRes(R.id.drawee_weather, resId);

            holder.setText(R.id.text_city, !TextUtils.isEmpty(weatherInfo.location) ? weatherInfo.location : "");
            String textDate = DateUtils.formatSeconds(weatherInfo.time, "MM月dd日");
            // The date is wrapped in parentheses only when formatting gives text; otherwise the
            // field is cleared.
            holder.setText(R.id.text_date, !TextUtils.isEmpty(textDate) ? "(" + textDate + ")": "");
            holder.setText(R.id.text_content, info.text);
        } else {
            // Without weather data the day background and default icon are shown, and the texts
            // are cleared so a recycled row does not show another day's weather.
            resUri = ImageLoader.getResourceUri(mContext, R.drawable.img_weather_day);
            holder.setText(R.id.text_content, "");
            holder.setText(R.id.text_city, "");
            holder.setText(R.id.text_date, "");
            holder.setImageRes(R.id.drawee_weather, R.drawable.weather_0);
        }
        ImageLoader.show(resUri, drawee);
    }

    /**
     * 绑定快速设置
     */
    public void bindFastMessage(final RecyclerViewHolder holder, final MessageInfo info, final int position) {
        bindCommonFields(holder, info, position);
        if (info == null || info.from_user == null)
            return;
        // Registers the holder for the runnables and tags text_type with this message, so a tick
        // redraws whatever message the holder currently shows.
        timerHolders.add(holder);
        holder.setTag(R.id.text_type, info);

        if ("CLOCK".equals(info.subtype)) {
            // Clocks hide the seconds digits and second separator and use taller type and content
            // areas; timers show all six digits.
            holder.setVisible(R.id.img_split_2, false);
            holder.setVisible(R.id.img_second_1, false);
            holder.setVisible(R.id.img_second_2, false);
            // 闹钟
            holder.findView(R.id.group_time).getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_98);
            holder.findView(R.id.text_type).getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_182);
            holder.findView(R.id.text_content).getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_182);
            holder.setTextRes(R.id.text_type, R.string.msg_fast_type_clock);
        } else {
            holder.setVisible(R.id.img_split_2, true);
            holder.setVisible(R.id.img_second_1, true);
            holder.setVisible(R.id.img_second_2, true);
            holder.setTextRes(R.id.text_type, R.string.msg_fast_type_timer);
            holder.findView(R.id.group_time).getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_80);
            holder.findView(R.id.text_type).getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_178);
            holder.findView(R.id.text_content).getLayoutParams().height = ResourceUtil.getDimensionPixelOffset2(R.dimen.space_px_178);
        }

        holder.setOnLongClickListener(R.id.group_msg_item, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopWindow(holder.findView(R.id.group_msg_item), info, position, false, holder.findView(R.id.img_window));
                return true;
            }
        });
        // Draws the digits now. This also schedules the clock or timer refresh that later redraws
        // the row.
        bindTimerDigits(holder, info);
    }

    private void bindTimerDigits(RecyclerViewHolder holder, MessageInfo info) {
        // Both values are in seconds; remindAt is the time left until reminded_at and is zero or
        // negative once due.
        long now = DateUtils.getDate().getTime() / 1000;
        long remindAt = info.reminded_at - now;
        holder.setText(R.id.text_content, info.title);
        // The content color is reset to the normal green on every bind, because the due state
        // below sets a dimmer green on the same recycled view.
        holder.setTextColor(R.id.text_content, ResourceUtil.getColor(R.color.green_75));
        String digitString;
        int[] digitIcons = ringIcons;
        if ("CLOCK".equals(info.subtype)) {
            if (remindAt > 0) { // 显示正常圆形背景
                digitIcons = ringIcons;
                holder.setTextRes(R.id.text_type, R.string.msg_fast_type_clock);
                // nextClockDelay holds the earliest due time, in epoch milliseconds, across all
                // bound clocks. Only an earlier due time replaces the pending post. With clocks due
                // in 120 s and 30 s, a single post fires after 30000 ms and rebinds both.
                if (nextClockDelay == -1 || nextClockDelay > info.reminded_at * 1000) {
                    // Stores the due time in milliseconds and replaces any later pending post.
                    // Example: reminded_at 90 s from now posts clockRunnable after 90000 ms.
                    nextClockDelay = info.reminded_at * 1000;
                    handler.removeCallbacks(clockRunnable);
                    handler.postDelayed(clockRunnable, remindAt * 1000);
                }
            } else {
                // A due clock switches to the white digit set, the "over" label and the dimmer
                // text color.
                digitIcons = ringIconsWhite;
                holder.setTextRes(R.id.text_type, R.string.msg_fast_type_clock_over);
                holder.setTextColor(R.id.text_content, ResourceUtil.getColor(R.color.green_44));
            }
            // Clocks show the wall-clock time of reminded_at as six digits, not the time left.
            digitString = DateUtils.formatSeconds(info.reminded_at, "HHmmss");
        } else {
            if (remindAt > 0) { // 显示正常圆形背景
                digitIcons = ringIcons;
                digitString = DateUtils.formatDuration(remindAt, "");
                holder.setTextRes(R.id.text_type, R.string.msg_fast_type_timer);
            } else {
                // A finished timer shows all zeros in white, with the message text followed by the
                // "over" label.
                digitString = "000000";
                digitIcons = ringIconsWhite;
                holder.setTextColor(R.id.text_content, ResourceUtil.getColor(R.color.green_44));
                holder.setText(R.id.text_type, info.text + ResourceUtil.getString(R.string.msg_fast_type_timer_over));
            }
            // Any earlier post is removed before reposting, so however many timers are bound only
            // one tick is pending. It is reposted even after the timer finishes.
            handler.removeCallbacks(timerRunnable);
            handler.postDelayed(timerRunnable, 1000);
        }

        bindDigits(holder, digitIcons, digitString);
    }

    private void bindDigits(RecyclerViewHolder holder, int[] digits, String timerString) {
        // Slot 10 supplies both separators and slot 11 the background. Each of the first six
        // characters is parsed as a digit and used as an index. Example: "083015" selects images
        // 0, 8, 3, 0, 1, 5 for hours, minutes and seconds.
        holder.setImageRes(R.id.img_split_1, digits[10]);
        holder.setImageRes(R.id.img_split_2, digits[10]);
        holder.setBackgroundRes(R.id.drawee_content_bg, digits[11]);
        holder.setImageRes(R.id.img_hour_1, digits[Integer.parseInt("" + timerString.charAt(0))]);
        holder.setImageRes(R.id.img_hour_2, digits[Integer.parseInt("" + timerString.charAt(1))]);
        holder.setImageRes(R.id.img_minute_1, digits[Integer.parseInt("" + timerString.charAt(2))]);
        holder.setImageRes(R.id.img_minute_2, digits[Integer.parseInt("" + timerString.charAt(3))]);
        holder.setImageRes(R.id.img_second_1, digits[Integer.parseInt("" + timerString.charAt(4))]);
        holder.setImageRes(R.id.img_second_2, digits[Integer.parseInt("" + timerString.charAt(5))]);
    }

    /**
     * 绑定卡片内容区域: 文字、语音、定位或图片
     */
    private void bindContentArea(final ViewHolderHelper helper, CharSequence text, final VoiceInfo voice,
        final int position, final LocationInfo location, ArrayList<String> imageUrls) {
        // All four areas are hidden first, then only the first available kind is shown, in this
        // order: text, voice, location, images.
        helper.setVisible(R.id.group_voice, false);
        helper.setVisible(R.id.text_content, false);
        helper.setVisible(R.id.group_emotion, false);
        helper.setVisible(R.id.group_location, false);
        if (!TextUtils.isEmpty(text)) { // 绑定文字
            helper.setVisible(R.id.text_content, true);
            helper.setText(R.id.text_content, text);
        } else if (voice != null) { // 绑定语音
            helper.setVisible(R.id.group_voice, true);
            // The key joins voice_id and position as strings; the tag and the map entry use it so
            // animation calls reach only this card's icon.
            final String voiceKey = "" + voice.voice_id + position; // 保证唯一性
            voice.imageView = position;

            // 语音播放动画
            final ImageView imageView = (ImageView) helper.findView(R.id.img_voice);
            // Flag 2 makes the start and stop animation methods use the green drawables.
            imageView.setTag(R.id.img_tag, 2);
            imageView.setTag(voiceKey);
            voiceImageViews.put(voice.imageView, imageView);
            helper.setText(R.id.text_voice, String.valueOf(voice.duration));
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) helper.findView(R.id.group_voice_bg).getLayoutParams();
            // The layout weight equals the clip duration, so longer clips give the voice bar a
            // larger share of its row.
            params.weight = voice.duration;

            // 初始化界面
            if (voice.isPlaying)
                startVoiceAnim(voiceKey, voice);
            else
                stopVoiceAnim(voiceKey, voice);

            helper.setOnClickListener(R.id.group_voice_bg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the remote file for voice_id and animates until completion. Unlike
                    // text rows, this does not notify the listener.
                    startVoiceAnim(voiceKey, voice);
                    voicePlayer.play(ContactUtils.getFileUrl(voice.voice_id), new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            stopVoiceAnim(voiceKey, voice);
                        }
                    });
                }
            });
        } else if (location != null) {
            helper.setVisible(R.id.group_location, true);
            helper.setText(R.id.text_location, location.getShowInfo());
            // A zero coordinate shows the no-location icon; otherwise the green location icon.
            if (location.latitude == 0 || location.longitude == 0) {
                helper.setImageRes(R.id.img_location, R.drawable.icon_location_none);
            } else {
                helper.setImageRes(R.id.img_location, R.drawable.icon_local_green);
            }
        } else if (!ValidateUtil.isEmpty(imageUrls)) {
            helper.setVisible(R.id.group_emotion, true);
            SimpleDraweeView drawee = (SimpleDraweeView) helper.findView(R.id.drawee_emoticon);
            // Only the first image is drawn. Extra images are counted on the overlay; three URLs
            // give "+2".
            ImageLoader.showWithPlaceholder(imageUrls.get(0), drawee, R.color.black_10);
            if (imageUrls.size() == 1)
                helper.setVisible(R.id.text_emoticon, false);
            else {
                helper.setVisible(R.id.text_emoticon, true);
                helper.setText(R.id.text_emoticon, "+" + (imageUrls.size() - 1) + "\n查看更多");
            }
        }
    }

    /**
     * 长按菜单回调
     */
    MsgListPopWindows.OptionClickListener popListener;
    /**
     * The popup opens only for logged-in users or LOCAL messages, and never for the LOCAL WAIT
     * row. The popup window is created once and reused, and its choice goes to popListener when
     * set, otherwise to this adapter. Errors are only printed.
     */
    public void showPopWindow(View contentView, MessageInfo msg, int position, boolean isVoiceOnly, View animView) {
        try {
            if (UserSession.isLoggedIn() || "LOCAL".equals(msg.type)) { // 直接弹出
                if (!"LOCAL".equals(msg.type) || !"WAIT".equals(msg.subtype)) {
                    if (popWindows == null)
                        popWindows = new MsgListPopWindows(mContext);
                    if (popListener != null)
                        popWindows.showOptions(contentView, animView, position, msg, isVoiceOnly, popListener, type);
                    else
                        popWindows.showOptions(contentView, animView, position, msg, isVoiceOnly, this, type);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVoice(MessageInfo msg) {
        // Uses the message id as the key, which matches the tag bindTextMessage puts on the row's
        // voice icon.
        startVoiceAnim(msg._id, msg.voice);
    }

    public void startVoiceAnim(String voiceKey, VoiceInfo voice) {
        // The model flag is set before the view check, so a row rebound later still draws the
        // playing state.
        voice.isPlaying = true;

        if (voiceImageViews.get(voice.imageView) != null) { // 不仅更新数据模型,还要更新界面视图
            ImageView localImageView = voiceImageViews.get(voice.imageView);
            // The view at this key may now show another message. The tag check skips it unless it
            // still carries this key. Any img_tag value other than 2 selects the gray animation,
            // and the drawable is then cast and started as an AnimationDrawable.
            if (voiceKey.equals(localImageView.getTag())) {
                if ((int) localImageView.getTag(R.id.img_tag) != 2)
                    localImageView.setImageResource(R.drawable.anim_voice_playing_gray);
                else
                    localImageView.setImageResource(R.drawable.anim_voice_playing_green);
                AnimationDrawable frameAnimation = (AnimationDrawable) localImageView.getDrawable();
                frameAnimation.start();
            }
        }
    }

    public void stopVoice(MessageInfo msg) {
        stopVoiceAnim(msg._id, msg.voice);
    }

    public void stopVoiceAnim(String voiceKey, VoiceInfo voice) {
        // Clears the model flag first so a rebind draws the stopped icon even if no matching view
        // is found.
        voice.isPlaying = false;

        if (voiceImageViews.get(voice.imageView) != null) { // 空值保护
            ImageView localImageView = voiceImageViews.get(voice.imageView);
            // Resets only a view whose tag still matches this key, choosing the gray or green
            // still icon by its img_tag flag.
            if (voiceKey.equals(localImageView.getTag())) {
                if ((int) localImageView.getTag(R.id.img_tag) != 2)
                    localImageView.setImageResource(R.drawable.icon_voice_play_gray3);
                else
                    localImageView.setImageResource(R.drawable.icon_voice_play_green3);
            }
        }
    }

    /**
     * 长按菜单选项处理
     */
    @Override
    public void onOptionClick(final MessageInfo info, int position, String action) {
        // Every action except reply goes to the presenter. Unknown actions do nothing, but the
        // analytics event below is still recorded with the action name.
        switch (action) {
            case "reply": // 回复
                if (listener != null)
                    listener.onReply(info);
                break;
            case "forward": // 转发
                presenter.openShareMessage(info);
                break;
            case "group_add": // 加到群
                presenter.openGroupChat(info);
                break;
            case "translate":
                presenter.playVoice(info);
                break;
            case "delete": // 直接删除
                // The listener hears about a deletion only when the presenter reports success.
                presenter.removeMessage(info, new ChangeListener() {
                    @Override
                    public void onChanged(boolean success, Object returnData) {
                        if (success && listener != null)
                            listener.onMessageDeleted(info);
                    }
                });
                break;
            case "report": // 举报
                presenter.reportMessage(info);
                break;
            case "share": // 分享到外部
                presenter.shareMessage(info);
                break;
            case "arrange":
                presenter.parseAndOpenPlan(info);
                break;
            default:
                break;
        }
        AnalyticsUtils.recordEventWithKeyValue(AppConstants2.EVENT_MSG_OPTION, "type", action);
    }
}
