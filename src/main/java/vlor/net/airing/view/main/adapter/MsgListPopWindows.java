/*
 * Shows two popups over a message list: a full-screen dimmed view of a voice message's text, and a
 * paged menu of actions for one message placed near its anchor view. Each popup and its holder are
 * built on first use and reused on later calls, with their content refilled each time. For the
 * menu, MsgOptionHolder.setup picks the actions from the login state, the pause flag, the list
 * type and the message, and measure sizes the root view so showOptions can place it. A tap on an
 * action closes the popup and passes the message, position and action tag to the
 * OptionClickListener.
 */
package vlor.net.airing.view.main.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.OptionInfo;
import vlor.net.airing.utils.MessageUtils;

public class MsgListPopWindows {
    public interface OptionClickListener {
        /**
         * tag is the action's tag string from the holder, such as "reply" or "delete".
         */
        void onOptionClick(MessageInfo msg, int position, String tag);
    }

    private PopupWindow optionsPopup;
    private MsgOptionHolder optionHolder;
    private TextView contentText;
    private PopupWindow voiceTextPopup;
    private Context mContext;

    public MsgListPopWindows(Context context) {
        this.mContext = context;
    }

    /**
     * 语音转文字内容
     */
    public void showVoiceText(View anchor, String text) {
        // Built once; a tap anywhere on its root view closes it, and later calls only replace the
        // text before showing it again.
        if (voiceTextPopup == null) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pop_msg_voice_text, null);
            contentText = (TextView) rootView.findViewById(R.id.text_content);
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voiceTextPopup.dismiss();
                }
            });

            voiceTextPopup = new PopupWindow(rootView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
            voiceTextPopup.setBackgroundDrawable(new ColorDrawable(0x60000000));
            voiceTextPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        contentText.setText(text);
        voiceTextPopup.showAtLocation(anchor, 0, 0, 0);
    }

    /**
     * 消息item选项
     */
    public void showOptions(View anchor, View dimView, final int possition, final MessageInfo msg, boolean isPause, final OptionClickListener optionClickListener, int type) {
        // Built once, so the type passed on the first call stays in the holder and the type given
        // on later calls is not used.
        if (optionsPopup == null || optionHolder == null) {
            View rootView = LayoutInflater.from(mContext).inflate(R.layout.pop_msg_item_option, null);
            optionHolder = new MsgOptionHolder(rootView, type);

            optionsPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            optionsPopup.setAnimationStyle(R.style.popup_msg_options_anim);
            optionsPopup.setBackgroundDrawable(new BitmapDrawable());
            optionsPopup.setOutsideTouchable(true);
            optionsPopup.setFocusable(true);
        }

        // setup ends in measure, so popupWidth and popupHeight fit this message's options before
        // the placement below uses them.
        optionHolder.setup(possition, isPause, msg, optionClickListener);

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x = location[0];
        // Starts with the popup's bottom edge at the anchor's top on screen.
        int y = location[1] - optionHolder.popupHeight;

        int screenWidth = DisplayUtils.getScreenWidth(mContext);
        //设置弹窗水平位置
        if (anchor.getWidth() >= optionHolder.popupWidth) {
            x += (anchor.getWidth() - optionHolder.popupWidth) / 2;
        } else {
            if (!MessageUtils.isSelf(msg.from_user)) {
                if (x + optionHolder.popupWidth / 2 > screenWidth / 2) {
                    x = (screenWidth - optionHolder.popupWidth) / 2;
                }
            } else {
                x = x + anchor.getWidth() - optionHolder.popupWidth;
                if (x + optionHolder.popupWidth / 2 < screenWidth / 2) {
                    x = (screenWidth - optionHolder.popupWidth) / 2;
                }
            }
        }

        //设置弹窗垂直位置
        if (y < 0) {
            // When the popup would start above the screen and the anchor reaches past the screen's
            // bottom, y moves to mid-screen.
            if (y + anchor.getHeight() > DisplayUtils.getScreenHeight(mContext)) {
                y = DisplayUtils.getScreenHeight(mContext) / 2;
            }
        }

        // A top inside the status bar plus 45dp is replaced by half of y plus the anchor height.
        // Example: y 40 and anchor height 200 give 120.
        if (y < DisplayUtils.getStatusBarHeight(mContext) + DisplayUtils.dipToPixelsFromContext(mContext, 45f)) {
            y = (y + anchor.getHeight()) / 2;
        }

        // Last, the popup is kept from running past the bottom of the screen.
        if (y > DisplayUtils.getScreenHeight(mContext) - optionHolder.popupHeight) {
            y = DisplayUtils.getScreenHeight(mContext) - optionHolder.popupHeight;
        }

        optionsPopup.showAtLocation(anchor, 0, x, y);

        // The dim view is tinted while the menu shows and cleared on dismiss; with no dim view, no
        // dismiss listener is set here.
        if (dimView != null) {
            dimView.setBackgroundColor(ResourceUtil.getColor(R.color.black_15));
            optionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    dimView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
                }
            });
        }
    }

    /**
     * Inner class, so an option tap can close the outer optionsPopup; holds the menu's views and
     * the current option list.
     */
    public class MsgOptionHolder {

        @BindView(R.id.img_left)
        View mImgLeft;
        @BindView(R.id.img_right)
        ImageView mImgRight;

        /**
         * Five dividers for four option slots: index i goes with slot i, and index pageSize shows
         * only when the options exceed one page.
         */
        private ArrayList<View> lineViews;
        private ArrayList<TextView> optionTexts;

        private View rootView;

        /**
         * pageSize may not exceed the four option slots, and lineViews needs pageSize + 1 entries,
         * because showPage indexes both with it.
         */
        private int pageSize = 4;
        private int currentPage;

        private int position;
        private int type;

        private ArrayList<OptionInfo> options;

        private MessageInfo messageInfo;
        public int popupWidth;
        public int popupHeight;

        /**
         * These tags serve as action ids: they are set as view tags, switched on in onClick and
         * handed to the listener.
         */
        private final String leftTag = "left";
        private final String rightTag = "right";
        private final String replyTag = "reply";
        private final String shareTag = "share";
        private final String reportTag = "report";
        private final String deleteTag = "delete";
        private final String forwardTag = "forward";
        private final String arrangeTag = "arrange";
        private final String translateTag = "translate";
        private final String groupAddTag = "group_add";
        OptionClickListener listener;

        public MsgOptionHolder(View rootView, int type) {
            lineViews = new ArrayList<>();
            optionTexts = new ArrayList<>();
            options = new ArrayList<>();
            this.type = type;
            this.rootView = rootView;
            ButterKnife.bind(this, rootView);
            // The arrows carry the left and right tags so onClick can tell them from option slots.
            mImgLeft.setTag(leftTag);
            mImgRight.setTag(rightTag);

            lineViews.add(rootView.findViewById(R.id.line_view_0));
            lineViews.add(rootView.findViewById(R.id.line_view_1));
            lineViews.add(rootView.findViewById(R.id.line_view_2));
            lineViews.add(rootView.findViewById(R.id.line_view_3));
            lineViews.add(rootView.findViewById(R.id.line_view_4));

            optionTexts.add((TextView) rootView.findViewById(R.id.text_option_0));
            optionTexts.add((TextView) rootView.findViewById(R.id.text_option_1));
            optionTexts.add((TextView) rootView.findViewById(R.id.text_option_2));
            optionTexts.add((TextView) rootView.findViewById(R.id.text_option_3));
        }


        public void setup(int position, boolean isPause, MessageInfo msg, OptionClickListener clickListener) {
            // The option list is rebuilt each call. Logged out gives only delete; a paused message
            // gives only translate; type 3 gives translate for voice-only messages, then delete.
            // Otherwise options are added in a fixed order, each under its own condition: reply,
            // forward, group add, translate, arrange, share, delete, report.
            options.clear();
            this.position = position;
            messageInfo = msg;
            this.listener = clickListener;

            if (!UserSession.isLoggedIn()) {
                options.add(new OptionInfo(deleteTag, ResourceUtil.getString(R.string.text_delete_sp)));
                measure();
            } else if (isPause) {
                options.add(new OptionInfo(translateTag, ResourceUtil.getString(R.string.text_transform_voice)));
                measure();
            } else if (type == 3) {
                if (MessageUtils.isVoiceOnly(msg, MessageUtils.highlightMentions(msg))) {
                    options.add(new OptionInfo(translateTag, ResourceUtil.getString(R.string.text_transform_voice)));
                }
                options.add(new OptionInfo(deleteTag, ResourceUtil.getString(R.string.text_delete_sp)));
                measure();
            } else {
                boolean isSelf = MessageUtils.isSelf(messageInfo.from_user);
                // Reply needs a sender other than the current user that is not of type COMPANY.
                if (!isSelf&&!"COMPANY".equals(messageInfo.from_user.type)) {
                    //不是自己发的
                    options.add(new OptionInfo(replyTag, ResourceUtil.getString(R.string.text_reply_sp)));
                }

                if ("PERSONAL".equals(messageInfo.from_user.type)) {
                    //个人消息
                    options.add(new OptionInfo(forwardTag, ResourceUtil.getString(R.string.text_forward_sp)));
                }

                // Group add needs a PERSONAL sender and more than one recipient.
                if ("PERSONAL".equals(messageInfo.from_user.type) && !ValidateUtil.isEmpty(messageInfo.to_users) && messageInfo.to_users.size() > 1) {
                    options.add(new OptionInfo(groupAddTag, ResourceUtil.getString(R.string.text_group_add)));
                }

                if(MessageUtils.isVoiceOnly(msg, MessageUtils.highlightMentions(msg))){
                    options.add(new OptionInfo(translateTag, ResourceUtil.getString(R.string.text_transform_voice)));
                }

                // Arrange is offered when allow_arrange is false and the message is not LOCAL,
                // SOLAR_TERM or WEATHER.
                if (!(msg.allow_arrange) && !"LOCAL".equals(msg.type) && !"SOLAR_TERM".equals(msg.subtype) && !"WEATHER".equals(msg.subtype)) {
                    options.add(new OptionInfo(arrangeTag, ResourceUtil.getString(R.string.text_add_arrange)));
                }


                if (!"LOCAL".equals(msg.type) && !"WEATHER".equals(msg.subtype)) {
                    options.add(new OptionInfo(shareTag, ResourceUtil.getString(R.string.text_share_sp)));
                }

                // Delete is always present in this branch.
                options.add(new OptionInfo(deleteTag, ResourceUtil.getString(R.string.text_delete_sp)));

                if (!isSelf&&"PERSONAL".equals(messageInfo.from_user.type)) {
                    //不是自己发的
                    options.add(new OptionInfo(reportTag, ResourceUtil.getString(R.string.text_report_sp)));
                }

                measure();
            }
        }

        @OnClick({R.id.img_left, R.id.img_right,
                R.id.text_option_0, R.id.text_option_1, R.id.text_option_2, R.id.text_option_3})
        public void onClick(View view) {
            // Option slots get their tags from showPage, so a tapped slot reports the tag of the
            // option it shows at that moment.
            switch ((String) view.getTag()) {
                case leftTag:
                    showPage(currentPage - 1);
                    break;
                case rightTag:
                    // Before paging right, the root view's current size is written into its layout
                    // params, so the popup keeps the size of the page it was showing even when the
                    // next page has fewer options.
                    rootView.getLayoutParams().width = rootView.getWidth();
                    rootView.getLayoutParams().height = rootView.getHeight();
                    showPage(currentPage + 1);

                    break;
                default:
                    // Any other tag is an action: the popup closes before the listener runs.
                    optionsPopup.dismiss();
                    listener.onOptionClick(messageInfo, position, (String) view.getTag());
                    break;
            }


        }


        private void measure() {
            // Shows page one and measures with unspecified specs, so the size showOptions uses for
            // placement is page one's content size.
            showPage(0);
            rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            popupWidth = rootView.getMeasuredWidth();
            popupHeight = rootView.getMeasuredHeight();
        }

        /**
         * Example: 6 options, page 1 gives start 4 and end 8. Texts 0 and 1 show options 4 and 5,
         * the rest hide. The right arrow stays visible, since 4 < 6, but is unselected and
         * unclickable, since 8 >= 6 (no option lies past the end).
         */
        private void showPage(int page) {
            currentPage = page;
            int start = page * pageSize;
            int end = (page + 1) * pageSize;
            int size = options.size();

            // The left arrow shows on every page except the first.
            mImgLeft.setVisibility(start == 0 ? View.GONE : View.VISIBLE);
            for (int i = 0; i < pageSize; i++) {
                if (start + i < size) {
                    optionTexts.get(i).setVisibility(View.VISIBLE);
                    optionTexts.get(i).setTag(options.get(start + i).tag);
                    optionTexts.get(i).setText(options.get(start + i).text);
                    // A slot's divider hides only for the very first option, so page one has no
                    // leading line.
                    lineViews.get(i).setVisibility((start + i == 0) ? View.GONE : View.VISIBLE);
                } else {
                    lineViews.get(i).setVisibility(View.GONE);
                    optionTexts.get(i).setVisibility(View.GONE);
                }
            }
            mImgRight.setSelected(end < size);
            mImgRight.setClickable(!(end >= size));
            mImgRight.setVisibility(pageSize < size ? View.VISIBLE : View.GONE);
            lineViews.get(pageSize).setVisibility(pageSize >= size ? View.GONE : View.VISIBLE);
        }
    }
}
