/*
 * Builds the message-composing keyboard: a toolbar of six buttons plus three function panels
 * registered under keys 1 (emoticons), 2 (clock) and 3 (voice), which the base panel switches
 * between. A toolbar click is ignored while recording. Otherwise it is first offered to
 * OnKeyboardEventListener. For the four panel buttons, a true result only moves the highlight;
 * false, or no listener, also opens the matching panel, recording or soft keyboard. Voice and
 * clock panel events are forwarded to the same listener. initEmoticon must run before the picture
 * button or the emoticon accessors are used. saveState and revertState remember and restore which
 * panel was open.
 */
package vlor.net.airing.widget.keyboard;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import vlor.net.airing.widget.pickerview.TimePickerView;
import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PermissionUtil;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.PermissionUtils;

/**
 * <p>消息发送输入框+键盘</p>
 */
public class MsgEditKeyBoard extends KeyBoardPanel {
    /**
     * Keys passed to addFuncView and toggleFuncView, and also stored in state; revertState treats
     * any value other than these three as the soft keyboard.
     */
    private static final int FUNC_TYPE_EMOTION = 1;
    private static final int FUNC_TYPE_CLOCK = 2;
    private static final int FUNC_TYPE_VOICE = 3;

    /**
     * Inflated once in the constructor; only four of its buttons are kept as fields because only
     * those four are ever highlighted.
     */
    private View toolbar;
    private View imgText;
    private View imgVoice;
    private View imgClock;
    private View imgPicture;
    /**
     * Created in the constructor and never replaced, unlike emoticonService, which stays null
     * until initEmoticon is called.
     */
    private KeyBoardClockView clockView;
    private EmoticonPanelService emoticonService;
    private VoicePanelService voiceService;

    /** 上次选中状态 */
    private int state;

    /**
     * Optional; every call through it is null-checked, so events are simply dropped when no
     * listener is set.
     */
    private OnKeyboardEventListener onKeyboardEventListener;

    /**
     * The voice and clock panels are built here. The emoticon panel needs a FragmentActivity, so
     * it is added later through initEmoticon.
     */
    public MsgEditKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initToobar();
        initVoicePanel();
        initClockPanel();
    }

    private void initToobar() {
        toolbar = mInflater.inflate(R.layout.view_msg_edit_keyboard_toolbar, null);
        imgText = toolbar.findViewById(R.id.img_text);
        imgVoice = toolbar.findViewById(R.id.img_voice);
        imgClock = toolbar.findViewById(R.id.img_clock);
        imgPicture = toolbar.findViewById(R.id.img_picture);
        // All six buttons share one click listener, which dispatches on the view id; location and
        // contact have no panel and only notify the listener.
        toolbar.findViewById(R.id.img_voice).setOnClickListener(onToolbarClickListener);
        toolbar.findViewById(R.id.img_text).setOnClickListener(onToolbarClickListener);
        toolbar.findViewById(R.id.img_clock).setOnClickListener(onToolbarClickListener);
        toolbar.findViewById(R.id.img_picture).setOnClickListener(onToolbarClickListener);
        toolbar.findViewById(R.id.img_location).setOnClickListener(onToolbarClickListener);
        toolbar.findViewById(R.id.img_contact).setOnClickListener(onToolbarClickListener);
        // Registered with no edit field, since this toolbar holds buttons only.
        addToolbar(toolbar, null);
    }

    private void initVoicePanel() {
        voiceService = new VoicePanelService(getContext());
        // The voice panel view is built with the flag false here, while the quick-reply keyboard
        // builds its voice panel with true.
        addFuncView(FUNC_TYPE_VOICE, voiceService.initView(false));
        voiceService.setOnVoicePanelEventListener(new VoicePanelService.OnVoicePanelEventListener() {

            @Override
            public void onStatusChange(int status) {
                // Status 0 opens the voice panel and pauses the current speech-recognition
                // listener. Status 1 is ignored. Any other status, for example 2, switches back to
                // the soft keyboard and resumes speech recognition.
                if (status == 0) {
                    toggleFuncView(FUNC_TYPE_VOICE);
                    AsrManager.getInstance().pauseCurrAsrListener(false);
                } else if (status != 1 && status != 0) {
                    toggleSoftKeyboard();
                    AsrManager.getInstance().resumeCurrAsrListener();
                }
            }

            @Override
            public void onRecordingFinished(int durationSeconds, String filePath) {
                if (onKeyboardEventListener != null) {
                    // The path and duration are wrapped into a VoiceInfo; with no listener set,
                    // the finished recording is not passed on.
                    onKeyboardEventListener.onRecordingFinished(new VoiceInfo(filePath, durationSeconds));
                }
            }
        });
    }

    private void initClockPanel() {
        clockView = new KeyBoardClockView(getContext(), TimePickerView.Type.MONTH_DAY_HOUR_MIN);
        addFuncView(FUNC_TYPE_CLOCK, clockView);
        clockView.setOnTimeSelectListener(new KeyBoardClockView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, boolean isDelete) {
                if (onKeyboardEventListener != null) {
                    // The date and the delete flag from the clock view are passed through
                    // unchanged.
                    onKeyboardEventListener.onClockTimeChanged(date, isDelete);
                }
            }
        });
    }

    /**
     * Must be called before startSelectEmoticon, which throws a RuntimeException while
     * emoticonService is still null.
     */
    public void initEmoticon(FragmentActivity act) {
        emoticonService = new EmoticonPanelService(act);
        addFuncView(FUNC_TYPE_EMOTION, emoticonService.initView());
    }

    /**
     * Returns true when the back press was used to close an open panel, so the caller should not
     * handle it further.
     */
    public boolean onBackPressed() {
        if (isShow()) {
            closePanel();
            return true;
        }
        return false;
    }

    /**
     * Stores -1 when the soft keyboard is up, otherwise whichever function key the layout
     * currently shows.
     */
    public void saveState() {
        state = isSoftKeyboardPop() ? -1
                : mFuncLayout.getCurrentFuncKey();
    }

    /**
     * Reopens the saved panel if it was one of the three keys. Otherwise it opens the soft
     * keyboard with a delay: this covers -1, and also 0 when saveState has never run.
     */
    public void revertState() {
        Logger2.i("KeyBoardPanel", "revertState: " + state);
        if (state == FUNC_TYPE_EMOTION || state == FUNC_TYPE_VOICE
                || state == FUNC_TYPE_CLOCK) {
            toggleFuncView(state);
        } else {
            toggleSoftKeyboardDelay();
        }
    }

    /**
     * Returns false when no voice service exists.
     */
    public boolean isRecording() {
        return voiceService != null && voiceService.isRecording();
    }

    /**
     * 开始录音
     */
    public void startVoiceRecording() {
        // Starts recording directly; toolbar clicks are then ignored until isRecording turns
        // false.
        voiceService.startRecoiding();
    }

    /**
     * 取消录音
     */
    public void cancelVoiceRecording() {
        voiceService.cancelRecording();
    }

    /**
     * 开始输入文字
     */
    public void startInputText() {
        toggleSoftKeyboard();
    }

    /**
     * 开始选择时间
     */
    public void startSelectClock() {
        toggleFuncView(FUNC_TYPE_CLOCK);
    }

    /**
     * 取消日期选择
     */
    public void revertSelectClock() {
        // Passes null to the clock view to clear its current date; no listener callback is made
        // from here.
        if (clockView != null) {
            clockView.setCurrDate(null);
        }
    }

    /**
     * 开始选择表情
     */
    public void startSelectEmoticon() {
        if (emoticonService == null) {
            throw new RuntimeException("emoticonService is not init.");
        } else {
            // Picture data is loaded before the panel is toggled, both here and after a granted
            // request. If the user refuses, the panel stays closed.
            if (PermissionUtil.hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
                emoticonService.initPictureData();
                toggleFuncView(FUNC_TYPE_EMOTION);
            } else {
                PermissionUtils.requestPermissionFromCurrentActivity(
                        mContext.getString(R.string.permiss_prompt_title),
                        mContext.getString(R.string.permiss_prompt_content_storage),
                        "android.permission.READ_EXTERNAL_STORAGE",
                        new ResultListener() {
                            @Override
                            public void onResult(boolean isGranted) {
                                if (isGranted) {
                                    emoticonService.initPictureData();
                                    toggleFuncView(FUNC_TYPE_EMOTION);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Showing the voice panel puts up the context cover. Showing any other panel removes the
     * cover, cancels any recording and hides the voice view, so the voice view never stays open
     * alongside another panel. Hiding any panel also cancels recording.
     */
    @Override
    public void onFuncVisibilityChange(boolean isShow, int funcId) {
        if (isShow) {
            if (funcId == FUNC_TYPE_VOICE) {
                showContextCover();
            } else {
                hideContextCover();
                voiceService.cancelRecording();
                mFuncLayout.hideFuncView(FUNC_TYPE_VOICE);
            }
        } else {
            voiceService.cancelRecording();
        }
    }

    /**
     * Clears all four highlights so that, after the caller selects one, exactly one button appears
     * selected.
     */
    private void revertSelected() {
        imgText.setSelected(false);
        imgClock.setSelected(false);
        imgVoice.setSelected(false);
        imgPicture.setSelected(false);
    }

    /**
     * The argument is in seconds and is converted to milliseconds, for example 1600000000 becomes
     * 1600000000000. It is unboxed, so it must not be null.
     */
    public void setSelectedTime(Long selectedTime) {
        clockView.setTime(new Date(selectedTime * 1000));
    }

    /**
     * Requires initEmoticon to have run first, because it reads from emoticonService.
     */
    public ArrayList<LocalMedia> getSelectedEmoticons() {
        return emoticonService.getSelectedMedias();
    }

    public View getToolbar() {
        return toolbar;
    }

    public EmoticonPanelService getEmoticonService() {
        return emoticonService;
    }

    public void setOnKeyboardEventListener(OnKeyboardEventListener l) {
        this.onKeyboardEventListener = l;
    }
    /**
     * Keyboard Events Listener
     */
    public interface OnKeyboardEventListener {
        /**
         * Action codes passed to onToolbarClick. A true result tells the keyboard the listener has
         * handled the click, so only the highlight changes.
         */
        int ACTION_VOICE = 0;
        int ACTION_TEXT = 1;
        int ACTION_CLOCK = 2;
        int ACTION_EMOTICON = 3;
        int ACTION_LOCATION = 4;
        int ACTION_CONTACTS = 5;

        boolean onToolbarClick(int action);
        void onRecordingFinished(VoiceInfo voiceInfo);
        void onClockTimeChanged(Date date, boolean isDelete);
    }

    /**
     * Returns early while recording, so clicks during a recording change nothing and send no
     * analytics event.
     */
    private View.OnClickListener onToolbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (isRecording()) {
                return;
            }
            String type = "";
            switch (view.getId()) {
                case R.id.img_voice:
                    type = "record";
                    if (onKeyboardEventListener != null) {
                        // The voice button starts a recording straight away rather than toggling
                        // the voice panel; panel visibility is then driven by onStatusChange.
                        if (onKeyboardEventListener.onToolbarClick(OnKeyboardEventListener.ACTION_VOICE)) {
                            revertSelected();
                            imgVoice.setSelected(true);
                        } else {
                            startVoiceRecording();
                            revertSelected();
                            imgVoice.setSelected(true);
                        }
                    } else {
                        startVoiceRecording();
                        revertSelected();
                        imgVoice.setSelected(true);
                    }
                    break;
                case R.id.img_text:
                    type = "keyboard";
                    if (onKeyboardEventListener != null) {
                        if (onKeyboardEventListener.onToolbarClick(OnKeyboardEventListener.ACTION_TEXT)) {
                            revertSelected();
                            imgText.setSelected(true);
                        } else {
                            startInputText();
                            revertSelected();
                            imgText.setSelected(true);
                        }
                    } else {
                        startInputText();
                        revertSelected();
                        imgText.setSelected(true);
                    }
                    break;
                case R.id.img_clock:
                    type = "time";
                    if (onKeyboardEventListener != null) {
                        if (onKeyboardEventListener.onToolbarClick(OnKeyboardEventListener.ACTION_CLOCK)) {
                            revertSelected();
                            imgClock.setSelected(true);
                        } else {
                            startSelectClock();
                            revertSelected();
                            imgClock.setSelected(true);
                        }
                    } else {
                        startSelectClock();
                        revertSelected();
                        imgClock.setSelected(true);
                    }
                    break;
                case R.id.img_picture:
                    type = "img";
                    if (onKeyboardEventListener != null) {
                        if (onKeyboardEventListener.onToolbarClick(OnKeyboardEventListener.ACTION_EMOTICON)) {
                            revertSelected();
                            imgPicture.setSelected(true);
                        } else {
                            startSelectEmoticon();
                            revertSelected();
                            imgPicture.setSelected(true);
                        }
                    } else {
                        startSelectEmoticon();
                        revertSelected();
                        imgPicture.setSelected(true);
                    }
                    break;
                case R.id.img_location:
                    type = "local";
                    if (onKeyboardEventListener != null) {
                        // The listener's result is ignored for location and contact, and these
                        // buttons never change the highlight.
                        onKeyboardEventListener.onToolbarClick(OnKeyboardEventListener.ACTION_LOCATION);
                    }
                    break;
                case R.id.img_contact:
                    type = "at";
                    if (onKeyboardEventListener != null) {
                        onKeyboardEventListener.onToolbarClick(OnKeyboardEventListener.ACTION_CONTACTS);
                    }
                    break;
            }
            // One analytics event is sent per handled click, with a segmentation map holding the
            // single key "type" set by the matching case.
            HashMap<String, String> segmentation = new HashMap<>();
            segmentation.put("type", type);
            AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_EDIT_TOOLBAR_CLICK,
                    segmentation);
        }
    };
}
