/*
 * Shows full-screen, focusable PopupWindows over an Activity and runs their controls through small
 * holder classes that report choices via the listener interfaces at the end. The set-day, set-hour
 * and three add popups share one order: inflate the layout, stop AsrManager's current listener,
 * dim the activity and blur the anchor view behind the content with a dismiss hook that undoes the
 * dimming and restarts that listener, show centered, then construct a holder that ButterKnife
 * binds to the view. Holders report on confirm and then dismiss, so every exit through dismissal
 * reaches the restore hook. The float-help popup instead scales out from the floating view's
 * location, and the share popup dims without blur and slides from the bottom.
 */
package vlor.net.airing.comp.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.widget.holder.HeaderAwareAdapter;
import net.elvinia.app.library.widget.holder.ViewHolderHelper;

import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.bean.HourInfo;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.data.listener.PositionListener;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.main.adapter.HourAdapter;
import vlor.net.airing.widget.blurview.Blurry;
import vlor.net.airing.widget.pickerview.TimePickerView;
import vlor.net.airing.widget.keyboard.PopClockView;

public class PopupManager {

    /**
     * Asks for a broadcast day choice and a time of day; results arrive through
     * DaySelectListener.onDaySelected only after the user confirms.
     */
    public static void showSetDayPopup(Context context, View view, final Activity activity, DaySelectListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.act_set_day, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Stopped here and restarted by the dismiss hook that applyBlurBackground installs with
        // restartAsr true.
        AsrManager.getInstance().stopCurrAsrListener();
        applyBlurBackground(activity, view, contentView, popupWindow, true);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Shown after applyBlurBackground has dimmed the window and set the dismiss hook.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // The holder is built after the window is shown; its constructor binds the views and fills
        // them from the saved settings.
        new SetDayHolder(context, popupWindow, contentView, listener);
    }

    /**
     * Same flow as the day popup, with an hour grid; picks arrive through HourSelectListener.
     */
    public static void showSetHourPopup(Context context, View view, final Activity activity, HourSelectListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.act_set_hour, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        AsrManager.getInstance().stopCurrAsrListener();
        applyBlurBackground(activity, view, contentView, popupWindow, true);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        new SetHourHolder(context, popupWindow, contentView, listener);
    }

    /**
     * Confirm-only popup for the arrange layout; ConfirmListener fires on its confirm button.
     */
    public static void showAddArrangePopup(Context context, View view, final Activity activity, ConfirmListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_arrange_add, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        AsrManager.getInstance().stopCurrAsrListener();
        applyBlurBackground(activity, view, contentView, popupWindow, true);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        new AddArrangeHolder(popupWindow, contentView, listener);
    }

    /**
     * Same flow with the message layout and AddMsgHolder.
     */
    public static void showAddMsgPopup(Context context, View view, final Activity activity, ConfirmListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop_msg_add, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        AsrManager.getInstance().stopCurrAsrListener();
        applyBlurBackground(activity, view, contentView, popupWindow, true);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        new AddMsgHolder(popupWindow, contentView, listener);
    }

    /**
     * Same flow with the white-list layout; AddWhiteListHolder handles both confirm and cancel.
     */
    public static void showAddWhiteListPopup(Context context, View view, final Activity activity, ConfirmListener listener) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.pop__whitelist_add, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        AsrManager.getInstance().stopCurrAsrListener();
        applyBlurBackground(activity, view, contentView, popupWindow, true);
        popupWindow.setAnimationStyle(R.style.popup_anim);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        new AddWhiteListHolder(popupWindow, contentView, listener);
    }

    /**
     * Dims and blurs like the show methods but passes restartAsr false, so dismissing leaves
     * AsrManager's listener as the caller set it.
     */
    public static void prepareWindow(final Activity activity, View parentView, View contentView, PopupWindow popupWindow) {
        applyBlurBackground(activity, parentView, contentView, popupWindow, false);
    }

    /**
     * Sets the activity window alpha to 0.3 and installs a dismiss listener that puts it back to
     * 1, replacing any dismiss listener the popup already had, then draws a blurred capture of
     * parentView, radius 25 and sampling 5, into contentView.
     */
    public static void applyBlurBackground(final Activity activity, View parentView, View contentView, PopupWindow popupWindow, final boolean restartAsr) {
        try {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 0.3f;
            activity.getWindow().setAttributes(params);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                    params.alpha = 1f;
                    activity.getWindow().setAttributes(params);
                    if (restartAsr) {
                        AsrManager.getInstance().restartCurrAsrListener();
                    }
                }
            });
            Blurry.with(activity.getApplicationContext()).radius(25).sampling(5).capture(parentView).into(contentView);
        } catch (Exception e) {
            // Any failure is only printed; steps that ran before it, such as the dimming, stay in
            // effect and the caller still shows the popup.
            e.printStackTrace();
        }
    }

    /**
     * Shows a help panel listing the given commands with a switch for AsrManager's enabled flag,
     * and animates it out from and back to the floating view's position.
     */
    public static void showFloatHelpPopup(final Context context, View view, Collection<String> commands) {
        final View popView = LayoutInflater.from(context).inflate(R.layout.pop_float_help, null);

        String helpTitle = ResourceUtil.getString(R.string.pop_float_help_title);
        SpannableStringBuilder builder = new SpannableStringBuilder(helpTitle);
        Drawable drawable = ResourceUtil.getDrawable2(R.drawable.icon_float);
        int iconWidth = ResourceUtil.getDimensionPixelOffset2(R.dimen.text_size_px_34);
        // Square icon sized to a text-size dimension so it sits in the line like a character.
        drawable.setBounds(0, 0, iconWidth, iconWidth);
        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The title must contain an X: the first X is drawn as the icon, and a title without one
        // gives index -1, which setSpan rejects.
        builder.setSpan(span, helpTitle.indexOf("X"), helpTitle.indexOf("X") + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView textTitle = (TextView) popView.findViewById(R.id.text_title);
        textTitle.setText(builder);

        final ImageView switchView = (ImageView) popView.findViewById(R.id.img_switch);
        // The switch starts from the current enabled state, and each tap toggles it and re-reads
        // the state rather than flipping the image blindly.
        if (AsrManager.getInstance().isAsrEnabled()) {
            switchView.setImageResource(R.drawable.icon_switch_open_normal);
        } else {
            switchView.setImageResource(R.drawable.icon_switch_close_normal);
        }
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AsrManager.getInstance().toggleAsrEnabled();
                if (AsrManager.getInstance().isAsrEnabled()) {
                    switchView.setImageResource(R.drawable.icon_switch_open_normal);
                } else {
                    switchView.setImageResource(R.drawable.icon_switch_close_normal);
                }
            }
        });

        // Copied into a List for the adapter in the collection's iteration order; an empty
        // collection gives an empty list.
        List<String> list = new ArrayList<>();
        list.addAll(commands);
        RecyclerView recyclerView = (RecyclerView) popView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new HeaderAwareAdapter<String>(R.layout.item_float_command, list) {
            @Override
            protected void convert(ViewHolderHelper helper, String item) {
                convertCommand(helper, item);
            }

            protected void convertCommand(ViewHolderHelper helper, String item) {
                // Each command is shown inside curly double quotes.
                helper.setText(R.id.text_command, "“" + item + "”");
            }
        });

        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A background drawable is what lets outside touches dismiss a PopupWindow on older
        // platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);

        int[] location = new int[2];
        // Fills location with the floating view's x and y, used as the animation's starting
        // offsets.
        AsrManager.getInstance().getFloatViewLocation(location);
        Logger2.info("PopupManager", "location: " + location[0] + ", " + location[1]);
        // Paused while the help is open; the dismiss listener below restarts it.
        AsrManager.getInstance().stopCurrAsrListener();
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // animation
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.1f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.1f, 1f);
        // Starts shifted right by the floating view's x and slides to 0, its laid-out position.
        PropertyValuesHolder locationX = PropertyValuesHolder.ofFloat("translationX", location[0], 0);
        // A tenth of the app screen height minus 20dp; for example, with a 1920px height and
        // density 3 that is 192 - 60 = 132px, so a floating view at y = 1000 gives startHeight 868
        // and the panel starts 868px lower.
        int screenHeight = DisplayUtils.getAppScreenHeight() / 10 - DisplayUtils.dipToPixelsFromContext(view.getContext(), 20.0F);
        int startHeight = location[1] - screenHeight;
        PropertyValuesHolder locationY = PropertyValuesHolder.ofFloat("translationY", startHeight, 0);
        if (location[0] == 0) {
            // 悬浮球左滑
            popView.setPivotX(0);
        } else {
            // 悬浮球右滑
            popView.setPivotX(1.0f);
        }
        if (startHeight > 0) {
            // 悬浮球下滑
            popView.setPivotY(1.0f);
        } else {
            // 悬浮球上滑
            popView.setPivotY(0);
        }
        // One animator runs both ways: forward here over 250 ms from 10% scale and the offsets to
        // full size in place, and in reverse on tap.
        final ObjectAnimator popWindowAnim = ObjectAnimator.ofPropertyValuesHolder(popView, scaleX, scaleY, locationX, locationY).setDuration(250);
        popWindowAnim.setInterpolator(new AccelerateInterpolator());
        popWindowAnim.setStartDelay(200);
        // Hidden during the 200 ms start delay so the panel does not show at full size in place
        // before the animation begins; onAnimationStart makes it visible.
        popView.setVisibility(View.GONE);
        popWindowAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                popView.setVisibility(View.VISIBLE);
            }
        });
        popWindowAnim.start();
        // A tap anywhere on the panel clears this listener so repeat taps cannot restart the
        // reverse, plays the animation backwards with no delay, and dismisses the window when it
        // ends.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setOnClickListener(null);
                popWindowAnim.setInterpolator(new AccelerateInterpolator());
                popWindowAnim.setStartDelay(0);
                popWindowAnim.reverse();
                // Added right after reverse starts and well before its 250 ms end, so
                // onAnimationEnd still fires for it.
                popWindowAnim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        popupWindow.dismiss();
                    }
                });
            }
        });
        // Runs on every dismissal, outside touches included; this popup never dims the window, so
        // only the listener is restarted.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                AsrManager.getInstance().restartCurrAsrListener();
            }
        });
    }

    // 分享给微信好友或短信群发等弹窗
    public static void showShareInvitePopup(final Activity activity, int sentence, final PositionListener listener) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pop_trust_users_invite, null);
        ((TextView) contentView.findViewById(R.id.text_cancle)).setText(sentence);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // Outside touches do not dismiss; the cancel text or either share row closes it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Fully transparent background drawable.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        popupWindow.setAnimationStyle(R.style.popup_anim2);
        // Dims directly instead of through applyBlurBackground, so no blur is drawn; the dismiss
        // listener below undoes it.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.3f;
        activity.getWindow().setAttributes(params);
        AsrManager.getInstance().stopCurrAsrListener();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1f;
                activity.getWindow().setAttributes(params);
                AsrManager.getInstance().restartCurrAsrListener();
            }
        });
        // Anchored to the window's decor view, bottom-centered.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        contentView.findViewById(R.id.text_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.group_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the window alpha and AsrManager's listener are
                // restored before the listener acts.
                popupWindow.dismiss();
                listener.onItemSelected(0);
            }
        });
        contentView.findViewById(R.id.group_share_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.onItemSelected(1);
            }
        });
    }

    /**
     * Holds the broadcast day choice in type and the time in clockView until confirm; exactly one
     * of the three day tabs is selected at a time.
     */
    public static class SetDayHolder implements View.OnClickListener {
        @BindView(R.id.group_report_time)
        LinearLayout mGroupTime;
        @BindView(R.id.text_close)
        TextView mTextClose;
        @BindView(R.id.text_curr_day)
        TextView mTextCurrDay;
        @BindView(R.id.text_next_day)
        TextView mTextNextDay;

        private Context context;
        private PopClockView clockView;
        private PopupWindow window;
        /**
         * "TODAY", "TOMORROW", "NO", or whatever the saved setting held, null when there is none.
         */
        private String type;
        private DaySelectListener listener;

        public SetDayHolder(Context context, PopupWindow window, View view, DaySelectListener listener) {
            this.window = window;
            this.context = context;
            this.listener = listener;
            ButterKnife.bind(this, view);
            initView();
        }

        private void initView() {
            UserSettingInfo.BroadcastInfo info = UserSession.getBroadcastInfo();
            // Default time when no broadcast info is saved; a saved broadcast_at is parsed with
            // the same HH:mm:ss pattern.
            String time = "08:00:00";
            if (info != null)
                time = info.broadcast_at;
            clockView = new PopClockView(context, TimePickerView.Type.HOURS_MINS);
            mGroupTime.addView(clockView);
            clockView.setTime(DateUtils.parseDate(time, "HH:mm:ss"));

            // If no saved value matches TODAY or TOMORROW, the close tab is shown selected but
            // type keeps the saved value, which may be null, until a tab is tapped; confirming
            // first reports that value as is.
            if (UserSession.getUserSetting() != null && UserSession.getUserSetting().broadcast != null)
                type = UserSession.getUserSetting().broadcast.content;
            if ("TODAY".equals(type)) {
                mTextCurrDay.setSelected(true);
            } else if ("TOMORROW".equals(type)) {
                mTextNextDay.setSelected(true);
            } else {
                mTextClose.setSelected(true);
            }
        }

        /**
         * These ids must match the list the view binder registers for this holder.
         */
        @OnClick({R.id.btn_cancle, R.id.btn_confirm, R.id.text_curr_day, R.id.text_next_day, R.id.text_close})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.text_curr_day:
                    type = "TODAY";
                    // Clearing all three before selecting one keeps the tabs mutually exclusive.
                    clearDayStates();
                    mTextCurrDay.setSelected(true);
                    break;
                case R.id.text_next_day:
                    type = "TOMORROW";
                    clearDayStates();
                    mTextNextDay.setSelected(true);
                    break;
                case R.id.text_close:
                    type = "NO";
                    clearDayStates();
                    mTextClose.setSelected(true);
                    break;
                case R.id.btn_cancle:
                    window.dismiss();
                    break;
                case R.id.btn_confirm:
                    // The choice is reported before the window closes and runs the dismiss hook.
                    confirmSelection();
                    window.dismiss();
                    break;
            }
        }

        private void confirmSelection() {
            // Formatted back with the pattern used to parse it; a 7:30 pick with zero seconds
            // gives "07:30:00".
            String time = DateUtils.formatMillis(clockView.getTime().getTime(), "HH:mm:ss");
            if (listener != null) {
                listener.onDaySelected(type, time);
            }
        }

        private void clearDayStates() {
            mTextCurrDay.setSelected(false);
            mTextNextDay.setSelected(false);
            mTextClose.setSelected(false);
        }
    }

    /**
     * Shows 24 hour cells in a three-column grid of eight rows, preselecting hours found in the
     * saved chime times, and on confirm reports the cells whose isSelect flag is set.
     */
    public static class SetHourHolder implements View.OnClickListener {
        @BindView(R.id.recycler_view)
        RecyclerView mRecycleView;

        private Context context;
        private PopupWindow window;
        private HourAdapter adapter;
        private boolean hasSelection;
        /**
         * Shared with the adapter; getSelectedHours reads isSelect from these same objects at
         * confirm time.
         */
        private ArrayList<HourInfo> hours;
        private HourSelectListener listener;

        public SetHourHolder(Context context, PopupWindow window, View view, HourSelectListener listener) {
            this.window = window;
            this.context = context;
            this.listener = listener;
            ButterKnife.bind(this, view);
            initView();
        }

        private void initView() {
            // Current chime times; hasSelection stays false when the list is null or empty, which
            // also keeps contains from being called on null.
            ArrayList<String> chimeAt = new ChimeManager().getChimeAt();
            if (chimeAt != null && chimeAt.size() > 0)
                hasSelection = true;

            hours = new ArrayList<>();
            for (int i = 0; i < 24; i++) {
                HourInfo info = new HourInfo();
                info.hour = i;
                info.name = FormatUtils.formatHour(i);
                // An hour is preselected when its FormatUtils.formatHourMinute text appears among
                // the chime times.
                if (hasSelection && chimeAt.contains(FormatUtils.formatHourMinute(i))) {
                    info.isSelect = true;
                }
                hours.add(info);
            }
            adapter = new HourAdapter(R.layout.item_set_hour, hours);
            mRecycleView.setHasFixedSize(true);
            mRecycleView.setLayoutManager(new GridLayoutManager(context, 3));
            mRecycleView.setAdapter(adapter);
        }

        @OnClick({R.id.btn_cancle, R.id.btn_confirm})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_cancle:
                    window.dismiss();
                    break;
                case R.id.btn_confirm:
                    confirm();
                    window.dismiss();
                    break;
            }
        }

        private void confirm() {
            if (listener != null) {
                listener.onHoursSelected(getSelectedHours());
            }
        }

        private ArrayList<String> getSelectedHours() {
            ArrayList<String> selectedHours = new ArrayList<>();
            for (HourInfo info : hours) {
                if (info.isSelect) {
                    // Hours are zero-padded to two digits: 7 gives "07:00:00", 14 gives
                    // "14:00:00"; results come in ascending hour order and are empty when nothing
                    // is selected.
                    if (info.hour > 9) {
                        selectedHours.add(info.hour + ":00:00");
                    } else {
                        selectedHours.add("0" + info.hour + ":00:00");
                    }
                }
            }
            return selectedHours;
        }
    }

    /**
     * Reacts only to the confirm button; any other dismissal skips the listener.
     */
    public static class AddArrangeHolder implements View.OnClickListener {
        private PopupWindow window;
        private ConfirmListener listener;

        public AddArrangeHolder(PopupWindow window, View view, ConfirmListener listener) {
            this.window = window;
            this.listener = listener;
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.btn_confirm})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_confirm:
                    confirm();
                    window.dismiss();
                    break;
            }
        }

        private void confirm() {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    /**
     * Same as AddArrangeHolder, for the message popup.
     */
    public static class AddMsgHolder implements View.OnClickListener {
        private PopupWindow window;
        private ConfirmListener listener;

        public AddMsgHolder(PopupWindow window, View view, ConfirmListener listener) {
            this.window = window;
            this.listener = listener;
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.btn_confirm})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_confirm:
                    confirm();
                    window.dismiss();
                    break;
            }
        }

        private void confirm() {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    /**
     * Cancel only dismisses; confirm calls the listener first, then dismisses.
     */
    public static class AddWhiteListHolder implements View.OnClickListener {
        private PopupWindow window;
        private ConfirmListener listener;

        public AddWhiteListHolder(PopupWindow window, View view, ConfirmListener listener) {
            this.window = window;
            this.listener = listener;
            ButterKnife.bind(this, view);
        }

        @OnClick({R.id.btn_confirm, R.id.btn_cancel})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_confirm:
                    confirm();
                    window.dismiss();
                    break;
                case R.id.btn_cancel:
                    window.dismiss();
                    break;
            }
        }

        private void confirm() {
            if (listener != null) {
                listener.onConfirm();
            }
        }
    }

    /**
     * type is "TODAY", "TOMORROW", "NO" or the saved value; time is an HH:mm:ss string.
     */
    public interface DaySelectListener {
        void onDaySelected(String type, String time);
    }

    /**
     * Each entry is "HH:00:00"; the list may be empty.
     */
    public interface HourSelectListener {
        void onHoursSelected(ArrayList<String> selectedHours);
    }

    /**
     * Called on confirm, before the window is dismissed.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
