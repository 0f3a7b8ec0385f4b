/*
 * Implements the quick-reply bar at the bottom of a message list: a one-row toolbar with an add
 * icon, a title, an edit field, a voice icon and an action text, plus one voice panel under key 0.
 * The bar stays hidden until startFastReply shows it and sets isFastReply; cancelFastReply hides
 * it and resets the reply state. changeToolbarStatus recomputes every toolbar view from
 * isFastReply, the typed text, the finished recording and whether a panel is shown. It runs after
 * text edits, voice events and panel visibility changes. OnKeyboardEventListener may intercept
 * toolbar clicks and receives the reply to send.
 */
package vlor.net.airing.widget.keyboard;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import vlor.net.airing.R;
import vlor.net.airing.data.bean.UserInfo;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.MessageUtils;
import vlor.net.airing.widget.custom.MyTextWatcher;

/**
 * <p>底部快速回复输入框+键盘</p>
 */
public class MsgListKeyBoard extends KeyBoardPanel {
    /**
     * ACTION_SEND and ACTION_CANCEL serve two roles: they are the mode argument of
     * changeToolbarStatus, and they are the Integer tag on textAction that the click handler
     * compares with equals.
     */
    private static final int TYPE_REPLY_TEXT = 0;
    private static final int TYPE_REPLY_VOICE = 1;
    /**
     * The only function key this keyboard registers; showing it starts a recording.
     */
    private static final int FUNC_TYPE_VOICE = 0;
    private static final int ACTION_SEND = 0;
    private static final int ACTION_CANCEL = 1;

    private View toolbar;
    ImageView imgAdd;
    EditText editContent;
    ImageView imgVoice;
    TextView textTitle;
    TextView textAction;
    private String userName;
    UserInfo userInfo;
    /**
     * Holds the last finished recording for the reply. It is cleared when a new recording starts
     * (status 1) and when the reply is cancelled.
     */
    private VoiceInfo voiceInfo;
    private VoicePanelService voiceService;

    /**
     * 是否在快速回复中
     */
    private boolean isFastReply;

    /**
     * Receives status changes and the reply to send; it may also consume toolbar clicks by
     * returning true.
     */
    private OnKeyboardEventListener mListener;

    /**
     * Receives true when a fast reply starts and false when it is cancelled.
     */
    private OnReplyStateChangedListener onReplyStateChangedListener;

    public MsgListKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToobar();
        initVoicePanel();
    }

    /**
     * The toolbar itself is clickable too, so a tap anywhere outside the voice icon and action
     * text reaches the listener as ACTION_TOOLBAR.
     */
    private void initToobar() {
        toolbar = mInflater.inflate(R.layout.msg_list_keyboard_toolbar, null);
        toolbar.setOnClickListener(onToolbarClickListener);
        imgAdd = (ImageView) toolbar.findViewById(R.id.img_add);
        textTitle = (TextView) toolbar.findViewById(R.id.text_title);
        editContent = (EditText) toolbar.findViewById(R.id.edit_content);
        imgVoice = (ImageView) toolbar.findViewById(R.id.img_voice);
        imgVoice.setOnClickListener(onToolbarClickListener);

        textAction = (TextView) toolbar.findViewById(R.id.text_action);
        textAction.setOnClickListener(onToolbarClickListener);
        // The edit field is registered with the base panel along with the toolbar.
        addToolbar(toolbar, editContent);
        // Every text change re-runs the layout in send mode, so the action text appears once
        // something is typed and the voice icon comes back when the field is emptied.
        editContent.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // 当输入框为空，保留语音图片
                if (TextUtils.isEmpty(s.toString())) {
                    changeToolbarStatus(ACTION_SEND);
                } else {
                    changeToolbarStatus(ACTION_SEND);
                }
            }
        });
        // The bar stays hidden until startFastReply makes it visible.
        mKeyboardPanel.setVisibility(View.GONE);
    }

    public View getToolbar() {
        return toolbar;
    }

    private void initVoicePanel() {
        voiceService = new VoicePanelService(getContext());
        addFuncView(FUNC_TYPE_VOICE, voiceService.initView(true));
        voiceService.setOnVoicePanelEventListener(onVoicePanelEventListener);
    }

    /**
     * 开始快速回复信息
     */
    public void startFastReply(UserInfo userInfo) {
        startFastReply(userInfo, null);
    }

    /**
     * 开始快速回复信息
     */
    public void startFastReply(UserInfo userInfo, String hint) {
        // Order matters here: userInfo and isFastReply are set, and the text is cleared, before
        // changeToolbarStatus runs, because that method reads all of them. With no hint, the hint
        // becomes "回复" followed by the display name and a colon.
        mKeyboardPanel.setVisibility(View.VISIBLE);

        if (onReplyStateChangedListener != null) {
            onReplyStateChangedListener.onStateChanged(true);
        }
        this.userInfo = userInfo;

        // 填写回复:
        new MessageUtils(null);
        // The display name is kept in userName because the recording titles built in
        // changeToolbarStatus reuse it.
        userName = MessageUtils.getDisplayName(userInfo);
        isFastReply = true;
        editContent.setText(null);
        if (TextUtils.isEmpty(hint)) {
            editContent.setHint("回复" + userName + ":");
        } else {
            editContent.setHint(hint);
        }
        changeToolbarStatus(ACTION_SEND);
        // The keyboard toggle is posted to the edit field's queue, so it runs on the UI thread
        // after the current work. It is skipped if the keyboard is already up.
        if (!isSoftKeyboardPop()) {
            editContent.post(new Runnable() {
                @Override
                public void run() {
                    toggleSoftKeyboard();
                }
            });
        }
    }

    /**
     * 取消快速回复
     */
    public void cancelFastReply() {
        // isFastReply is cleared before changeToolbarStatus is called, so the bar returns to its
        // idle layout: add icon, "create" title and voice icon.
        mKeyboardPanel.setVisibility(View.GONE);
        if (onReplyStateChangedListener != null) {
            onReplyStateChangedListener.onStateChanged(false);
        }
        closePanel();
        userInfo = null;
        isFastReply = false;
        voiceInfo = null;
        editContent.setText(null);
        changeToolbarStatus(ACTION_SEND);
    }

    public void cancelRecording() {
        voiceService.cancelRecording();
    }

    public boolean onBackPressed() {
        if (isShow()) {
            closePanel();
            return true;
        }
        return false;
    }

    private VoicePanelService.OnVoicePanelEventListener onVoicePanelEventListener = new VoicePanelService.OnVoicePanelEventListener() {

        @Override
        public void onStatusChange(int status) {

            // Status 1 starts a new recording: the previous voiceInfo is dropped and the title
            // switches to the recording text. Statuses 2 and 3 return to text mode and the soft
            // keyboard. Other statuses are ignored.
            if (status == 1) {
                voiceInfo = null;
                changeToolbarStatus(ACTION_CANCEL);
            } else if (status == 3) {
                changeToolbarStatus(ACTION_SEND);
                toggleSoftKeyboard();
            } else if (status == 2) {
                changeToolbarStatus(ACTION_SEND);
                toggleSoftKeyboard();
            }
        }

        @Override
        public void onRecordingFinished(int durationSeconds, String filePath) {
            // With voiceInfo now set, changeToolbarStatus acts at once. If a panel is shown, it
            // sends the reply; if not, it cancels the whole fast reply.
            voiceInfo = new VoiceInfo(filePath, durationSeconds);
            changeToolbarStatus(ACTION_CANCEL);
        }
    };

    private View.OnClickListener onToolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // While recording, all toolbar clicks are ignored, including those the listener would
            // receive.
            if (isRecording()) {
                return;
            }
            // Only the voice icon gets its own code; the action text and the toolbar body both map
            // to ACTION_TOOLBAR.
            int action;
            switch (view.getId()) {
                case R.id.img_voice:
                    action = OnKeyboardEventListener.ACTION_VOICE;
                    break;
                default:
                    action = OnKeyboardEventListener.ACTION_TOOLBAR;
                    break;
            }
            if (mListener != null) {
                // A true result consumes the click, so neither the voice panel nor send/cancel is
                // triggered.
                if (mListener.onToolbarClick(action)) {
                    return;
                }
            }
            switch (view.getId()) {
                case R.id.img_voice:
                    toggleFuncView(FUNC_TYPE_VOICE);
                    break;
                case R.id.text_action:
                    // The tag comes from changeToolbarStatus: Cancel ends the fast reply, while
                    // Send passes the user, the typed text and any recording to the listener.
                    if (textAction.getTag().equals(ACTION_CANCEL)) {
                        cancelFastReply();
                    } else if (textAction.getTag().equals(ACTION_SEND)) {
                        if (mListener != null) {
                            mListener.onFastReplySend(userInfo, editContent.getText().toString(), voiceInfo);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Outside a fast reply the idle layout is always shown. Inside one, lastAction chooses the
     * text-entry layout (SEND) or the recording layout (CANCEL).
     */
    private void changeToolbarStatus(int lastAction) {
        if (!isFastReply) {
            imgAdd.setVisibility(View.VISIBLE);
            editContent.setVisibility(View.GONE);
            textTitle.setVisibility(View.VISIBLE);
            textTitle.setText(R.string.text_create);

            imgVoice.setVisibility(View.VISIBLE);
            textAction.setVisibility(View.GONE);
        } else {
            imgAdd.setVisibility(View.GONE);

            if (lastAction == ACTION_SEND) {
                textTitle.setVisibility(View.GONE);
                editContent.setVisibility(View.VISIBLE);
                // Example: with "hi" typed and a panel shown, the action reads Send with a
                // gradient tag of SEND. With "hi" typed and no panel shown, it reads Cancel. With
                // an empty field, the voice icon shows instead.
                boolean hasText = !TextUtils.isEmpty(editContent.getText().toString());
                if (hasText) {
                    imgVoice.setVisibility(View.GONE);
                    textAction.setVisibility(View.VISIBLE);
                    if (isShow()) {
                        // 有文字，键盘弹出 发送
                        textAction.setTag(ACTION_SEND);
                        textAction.setText(R.string.text_send);
                        // A vertical gradient runs from purple at y=0 to green at the text-size
                        // height; CLAMP keeps the end colours beyond that range.
                        Shader shader = new LinearGradient(0, 0, 0, getResources().getDimensionPixelOffset(R.dimen.text_size_px_34),
                                getResources().getColor(R.color.colorPrimaryPurple), getResources().getColor(R.color.colorPrimaryGreen), Shader.TileMode.CLAMP);
                        textAction.getPaint().setShader(shader);
                    } else {
                        // 有文字，键盘隐藏 取消
                        textAction.setTag(ACTION_CANCEL);
                        textAction.setText(R.string.text_cancel);
                        textAction.getPaint().setShader(null);
                    }
                } else {
                    textAction.setVisibility(View.GONE);
                    imgVoice.setVisibility(View.VISIBLE);
                }
            } else if (lastAction == ACTION_CANCEL) {
                // 进入录音模式
                editContent.setVisibility(View.GONE);
                textTitle.setVisibility(View.VISIBLE);
                boolean hasVoice = voiceInfo != null;
                if (hasVoice) {
                    textTitle.setText("回复" + userName + "的录音已完成。");
                } else {
                    textTitle.setText("回复" + userName + "的内容正在录音...");
                }
                if (hasVoice) {
                    imgVoice.setVisibility(View.GONE);
                    if (isShow()) {
                        // 录音完毕，键盘弹出 发送
                        textAction.setVisibility(View.GONE);
                        textAction.setTag(ACTION_SEND);
                    } else {
                        // 录音完毕，键盘隐藏 取消
                        textAction.setVisibility(View.VISIBLE);
                        textAction.setTag(ACTION_CANCEL);
                        textAction.getPaint().setShader(null);
                        textAction.setText(R.string.text_cancel);
                    }
                    // Runs as soon as a finished recording is shown: a CANCEL tag ends the reply
                    // at once, and a SEND tag hands the reply to the listener at once.
                    if (textAction.getTag().equals(ACTION_CANCEL)) {
                        cancelFastReply();
                    } else if (textAction.getTag().equals(ACTION_SEND)) {
                        if (mListener != null) {
                            mListener.onFastReplySend(userInfo, editContent.getText().toString(), voiceInfo);
                        }
                    }
                } else {
                    // While recording with no result yet, both the voice icon and the action text
                    // are hidden.
                    textAction.setVisibility(View.GONE);
                    imgVoice.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Showing the voice panel puts up a transparent cover and starts recording. Showing any other
     * panel returns to text mode and hides the voice view. On hide, the reply is kept if text was
     * typed and cancelled otherwise. The listener gets STATUS_ACTIVE on show and STATUS_IDLE on
     * hide.
     */
    @Override
    public void onFuncVisibilityChange(boolean isShow, int funcId) {
        AppLogger.info("onFuncVisibilityChange isShow: " + isShow + ", key: " + funcId);
        if (isShow) {
            if (funcId == FUNC_TYPE_VOICE) {
                showContextCover(R.color.transparent);
                voiceService.startRecoiding();
            } else {
                hideContextCover();
                changeToolbarStatus(ACTION_SEND);
                mFuncLayout.hideFuncView(FUNC_TYPE_VOICE);
            }
            if (mListener != null) {
                mListener.onStatusChange(OnKeyboardEventListener.STATUS_ACTIVE);
            }
        } else {
            hideContextCover();
            if (!TextUtils.isEmpty(editContent.getText().toString())) {
                changeToolbarStatus(ACTION_SEND);
            } else {
                cancelFastReply();
            }
            if (mListener != null) {
                mListener.onStatusChange(OnKeyboardEventListener.STATUS_IDLE);
            }
        }
    }

    public boolean isFastReply() {
        return isFastReply;
    }

    public boolean isRecording() {
        return voiceService.isRecording();
    }

    public void setOnKeyboardEventListener(OnKeyboardEventListener l) {
        this.mListener = l;
    }

    public void setOnReplyStateChangedListener(OnReplyStateChangedListener l) {
        this.onReplyStateChangedListener = l;
    }
    /**
     * Keyboard Events Listener
     */
    public interface OnKeyboardEventListener {
        /**
         * Codes passed to onStatusChange: ACTIVE when any panel is shown, IDLE when it is hidden.
         */
        public static final int STATUS_IDLE = 0;
        public static final int STATUS_ACTIVE = 1;

        /**
         * Action codes passed to onToolbarClick; ACTION_TOOLBAR covers every click except the
         * voice icon.
         */
        public static final int ACTION_VOICE = 0;
        public static final int ACTION_TOOLBAR = 1;

        void onStatusChange(int status);
        void onFastReplySend(UserInfo userInfo, String content, VoiceInfo voiceInfo);
        boolean onToolbarClick(int action);
    }

    /**
     * 回复状态改变事件监听器
     */
    public interface OnReplyStateChangedListener {
        public void onStateChanged(boolean isFastReply);
    }
}
