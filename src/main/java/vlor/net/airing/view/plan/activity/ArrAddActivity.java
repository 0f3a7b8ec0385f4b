/*
 * Edits an ArrangeInfo handed in through showArrange. The editable parts are the title text, one
 * recorded voice clip, a picked location, a reminder time with an advance-notice offset and a
 * repeat mode, and an emoticon/image grid. Each control sets a has* flag, which refreshSaveButton
 * turns into canSubmit, and a *Changed or *Deleted flag, which submitArrange reads later. Tapping
 * the appbar's right text starts a chain through the presenter: voice upload, then
 * onVoiceUploaded, then image processing, then onEmoticonAndImagesChanged. The chain ends in
 * submitArrange, which writes the edits back and calls saveArrange. The time, notice and voice
 * pickers are full-screen PopupWindows whose inner panel is keyboardHeight tall, and the label
 * animations are cached instances that are re-timed on each request.
 */
package vlor.net.airing.view.plan.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import vlor.net.airing.widget.pickerview.TimePickerView;
import com.yongchun.library.model.LocalMedia;
import com.yongchun.library.view.ImageSelectorActivity;

import java.util.ArrayList;
import java.util.Date;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.PhotoPicker;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.Recurrence;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.MediaUtils;
import vlor.net.airing.utils.ViewUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.navigation.PreviewDeleteIntents;
import vlor.net.airing.view.main.navigation.PreviewSelectIntents;
import vlor.net.airing.view.message.intent.LocationIntents;
import vlor.net.airing.view.plan.contract.ArrAddContract;
import vlor.net.airing.view.plan.edit.ArrangeEditPresenter;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.custom.NineGridView;
import vlor.net.airing.widget.keyboard.EmoticonPanelService;
import vlor.net.airing.widget.keyboard.KeyBoardClockView;
import vlor.net.airing.widget.keyboard.KeyBoardClockView2;
import vlor.net.airing.widget.keyboard.VoicePanelService;

/**
 * Serves two roles: it is the presenter's view (showArrange, onVoiceUploaded,
 * onEmoticonAndImagesChanged, finishWithSuccess and the voice animation callbacks) and the grid's
 * click listener for the add cell and image taps.
 */
public class ArrAddActivity extends BaseActivity implements ArrAddContract.ArrAddView, NineGridView.OnImageClickListener {

    /**
     * Stays -1 until showArrange reads the default keyboard height; after that it sizes the
     * spacer, the emoticon panel and the picker popups.
     */
    private int keyboardHeight = -1;// 键盘高度
    /**
     * Set by applyRepeatMode, and true only when the loaded recurrence_mode is neither blank nor
     * "NO"; it decides whether reminded_at is moved onto dayStart, and it feeds computeRepeatType.
     */
    private boolean isRepeating = false;

    private ArrangeInfo arrangeInfo;
    /**
     * Non-null only after a location result arrives in onActivityResult; submitArrange then writes
     * it over arrangeInfo.location.
     */
    private LocationInfo pickedLocation;//  位置

    /**
     * voiceId is filled by onVoiceUploaded, voiceDuration and voicePath by onRecordingFinished;
     * clearVoice sets all three back to empty strings.
     */
    private String voiceId; // 如果有存储的ID
    private String voiceDuration;
    private String voicePath;
    /**
     * Image list from onEmoticonAndImagesChanged; submitArrange uses it only when mediaChanged is
     * true.
     */
    private ArrayList<ImageInfo> pendingImages;

    /**
     * Advance-notice offset in the unit the notice picker reports (its callback names it
     * milliseconds); clearReminder and a memo save reset it to 0.
     */
    private long aheadTime = 0;// 提前的时间
    /**
     * Reminder in seconds picked in this session; -1 means no new pick, so submitArrange leaves
     * reminded_at as loaded.
     */
    private long reminderTime = -1;// 提醒时间
    /**
     * reminded_at of an arrangement loaded as MEMO, put back by submitArrange if it is still a
     * memo on save.
     */
    private long memoRemindedAt = -1;// 便签提醒
    /**
     * True while no reminder time is active; submitArrange then saves type_mode "MEMO". isMemo
     * below records only how the arrangement was loaded.
     */
    private boolean isMemoMode;// 备忘录模式

    /**
     * textChanged, voiceChanged, locationChanged and timeChanged feed hasUnsavedChanges; the
     * *Deleted and imagesCleared flags make submitArrange write null for that field.
     */
    private boolean textChanged;// 文本更改
    private boolean voiceChanged;// 音频更改
    private boolean locationChanged;// 位置修改
    private boolean timeChanged;// 时间修改
    private boolean mediaChanged;
    private boolean voiceDeleted;// 语音删除
    private boolean locationDeleted;// 位置删除
    private boolean imagesCleared;// 图片清除
    /**
     * Images as loaded, written back unchanged when checkMediaChanged finds no media edit.
     */
    private ArrayList<ImageInfo> originalImages;

    private boolean hasImages;// 有图片
    private boolean isMemo;
    private String emoticonCode;// 表情Code
    /**
     * Result of computeRepeatType, stored at save time; only the value 4 changes what
     * submitArrange writes.
     */
    private int type;
    /**
     * Baseline list that checkMediaChanged compares against currentMedias.
     */
    private ArrayList<LocalMedia> originalMedias;
    private String originalEmoticon;// 原来的表情
    /**
     * Either one of the six strings set by the repeat options or the loaded recurrence_mode
     * accepted by applyRepeatMode; compared against "NO" in computeRepeatType.
     */
    private String repeatMode;// 重复模式

    /**
     * Both lengths are captured around each edit so that afterTextChanged can detect
     * empty/non-empty transitions.
     */
    private int textLengthBefore;// 之前文本的长度
    private int textLengthAfter;// 输入文本的长度

    private boolean canSubmit;
    private boolean hasVoice;//是不有语音的
    private boolean hasLocation;// 位置
    private boolean hasTime;//  时间

    /**
     * Seconds: the time of day of the loaded reminder placed on dayStart, used only for repeating
     * arrangements.
     */
    private long remindedTime;//提醒的时间
    /**
     * Start of the day being shown, in seconds, since it is added to values already divided by
     * 1000.
     */
    private long dayStart;//开始天
    private boolean isRecording = false;// 录制状态
    /**
     * Each *First flag is true while that row's label has not yet slid up, so a later pick plays
     * the slide-up once and skips it afterwards.
     */
    private boolean notifyFirst = true;
    private boolean timeFirst = true;// 时间第一个
    private boolean localFirst = true;// local第一个

    /**
     * The animation objects are created once and shared; each getter resets the duration on the
     * shared instance before returning it.
     */
    private AlphaAnimation fadeOutAnim;//渐变消失的动画
    private AlphaAnimation fadeInAnim;//渐变出现的动画
    private ScaleAnimation scaleUpAnim;// 缩放进入动画
    private ScaleAnimation scaleDownAnim;// 缩放退出动画
    private TranslateAnimation slideUpAnim;//滑动向上的动画
    /**
     * Pixel distance for the label slides, from 28dp; it must be set before the first slide
     * animation is built, because the translation is fixed at creation.
     */
    private int translateDistance = 0;// 转换距离
    private TranslateAnimation slideDownAnim;//滑动向下的动画

    private Resources resources;

    private InputMethodManager inputMethodManager;// 键盘管理者
    private PopupWindow notifyPopup;// notify弹出对话框
    private KeyBoardClockView2 notifyClock;// 键盘表
    /**
     * Durations and delay in milliseconds, passed to the animation getters.
     */
    private final int longDuration = 600;// 长的时间
    private final int shortDuration = 200;// 短的时间
    private final int noDelay = 0;// 没有延迟

    /**
     * Request codes matched in onActivityResult for the location, preview-delete and
     * preview-select screens.
     */
    private final int locationRequest = 1000;// 定位请求
    private final int imageRequest = 1001;// 图片请求
    private final int emoticonRequest = 1002;// 表情请求
    /**
     * Bound to the thread that constructs the activity; showEmoticonPanel uses it to post a scroll
     * that runs after the current layout work.
     */
    private Handler handler = new Handler();

    private boolean emoticonPanelShown = false;// 表情面板展示
    /**
     * True until emoticonView has been added to parent; it stops a second addView of the same
     * panel.
     */
    private boolean panelNotAttached = true;
    /**
     * Permission result from the emoticon service, reused when the panel is reopened.
     */
    private boolean emoticonPermitted = false;// 表情允许


    @BindView(R.id.et_revise_title)
    EditText mEditTitle;

    @BindView(R.id.line_notify)
    View mLineNotify;

    /**
     * Repeat options; onClick and clearReminder clear all six before selecting one, so at most one
     * is selected.
     */
    @BindView(R.id.tv_repeat_no)
    TextView mRepeatNo;
    @BindView(R.id.tv_repeat_day)
    TextView mRepeatDay;
    @BindView(R.id.tv_repeat_work)
    TextView mRepeatWork;
    @BindView(R.id.tv_repeat_week)
    TextView mRepeatWeek;
    @BindView(R.id.tv_repeat_month)
    TextView mRepeatMonth;
    @BindView(R.id.tv_repeat_year)
    TextView mRepeatYear;

    /**
     * Repeat-mode row; it is hidden for memos and shown again once a reminder time is picked.
     */
    @BindView(R.id.lLayout_revise_mode)
    View mLayoutMode;

    @BindView(R.id.rLayout_revise_notify)
    View mLayoutNotify;

    @BindView(R.id.parent_revise)
    RelativeLayout parent;//最父的容器
    @BindView(R.id.scroll_revise)
    ScrollView content;
    @BindView(R.id.rLayout_revise_voice)
    RelativeLayout mLayoutVoice;//该布局包含语音图标和时间等元素
    @BindView(R.id.iv_revise_voice_voice)
    ImageView mVoiceVoice;//语音的文件控件
    @BindView(R.id.tv_revise_voice_time)
    TextView mVoiceTime;//语音时间的文件控件

    @BindView(R.id.ng_revise_img)
    NineGridView mImgNine;//表情和图片视图

    @BindView(R.id.iv_revise_voice_delete)
    ImageView mVoiceDelete;//删除语音文件

    @BindView(R.id.iv_revise_local_delete)
    ImageView mLocalDelete;//删除位置

    @BindView(R.id.iv_revise_time_delete)
    ImageView mTimeDelete;//删除时间

    @BindView(R.id.iv_revise_voice_audio)
    ImageView mVoiceAudio;//语音文件
    @BindView(R.id.iv_revise_local_local)
    ImageView mLocalLocal;//位置定位
    @BindView(R.id.iv_revise_time_time)
    ImageView mTimeTime;

    @BindView(R.id.tv_revise_title)
    TextView mTitle;

    @BindView(R.id.tv_revise_notify_title)
    TextView mNotifyTitle;
    @BindView(R.id.iv_revise_time_right)
    ImageView mTimeRight;

    @BindView(R.id.tv_revise_notify)
    TextView mNotifyTime;//显示提醒的内容

    @BindView(R.id.tv_revise_time_text)
    TextView mTimeText;

    /**
     * Spacer under the grid, keyboardHeight tall; it is shown while the emoticon panel is open so
     * the content can scroll clear of the panel.
     */
    @BindView(R.id.view_img_bottom)
    View mImgBottom;

    @BindView(R.id.tv_revise_local_text)
    TextView mLocalText;//显示地址的内容

    @BindView(R.id.iv_revise_local_right)
    ImageView mLocalRight;//地址

    /**
     * The clock view and its popup are built on the first showTimePicker call and reused
     * afterwards.
     */
    private KeyBoardClockView clockView;//时钟
    private PopupWindow clockPopup;//pupup时钟对话框

    /**
     * Becomes true the first time the emoticon service reports a selection; from then on
     * currentMedias reads the service instead of the grid.
     */
    private boolean isInit;
    /**
     * Rebuilt on every startRecording call along with a new VoicePanelService.
     */
    private PopupWindow voicePopup;//语音pupup提示符

    private EmoticonPanelService emoticonService;
    private VoicePanelService voiceService;//  语音面板服务
    private View voicePanelView;// 语音面板视图
    private View emoticonView;// 表情视图

    @Override
    protected Contract.Presenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_revise;
    }

    /**
     * Fills the screen from arrange and the day start in seconds. When arrange is null, only the
     * sizes, the title and the spacer are set up, and no watcher or rows are prepared.
     */
    @Override
    public void showArrange(ArrangeInfo arrange, long dayStart) {
        translateDistance = DisplayUtils.dipToPixelsFromContext(this, 28f); //初始化影片属性
        keyboardHeight = sj.keyboard.utils.EmoticonsKeyboardUtils.getDefKeyboardHeight(this);

        // resources must be assigned before refreshSaveButton, which reads colors from it.
        resources = this.getResources();
        refreshSaveButton();
        appbar.setTitleText("加入安排");

        // The spacer gets keyboard height now, but it only becomes visible in showEmoticonPanel.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = keyboardHeight;
        mImgBottom.setLayoutParams(params);

        this.arrangeInfo = arrange;
        if (arrangeInfo != null) {

            // Runs before the reminder block because isRepeating, set here, decides whether
            // reminded_at is moved onto dayStart.
            applyRepeatMode(arrangeInfo.recurrence_mode);
            this.dayStart = dayStart;

            // Loaded text lifts the title label at once, with no delay.
            if (FormatUtils.isNotBlank(arrangeInfo.text)) {
                mEditTitle.setText(arrangeInfo.text);
                mTitle.startAnimation(getSlideUpSet(noDelay));
            }
            // The watcher is attached after setText, so filling in the loaded text does not set
            // textChanged.
            mEditTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    textLengthBefore = s.length();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit sets the flag, even one that restores the original text.
                    textChanged = true;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    textLengthAfter = s.length();
                    refreshSaveButton();
                    // Only empty/non-empty transitions move the label.
                    // Typing the first character (0 to 1) lifts the title; clearing the last (1 to
                    // 0) drops it.
                    if (textLengthBefore == 0 && textLengthAfter > 0) {
                        mTitle.startAnimation(getSlideUpSet(shortDuration));
                    } else if (textLengthBefore > 0 && textLengthAfter == 0) {
                        mTitle.startAnimation(getSlideDownSet(longDuration));
                    }
                }
            });
            // One clip is allowed, so an existing voice disables and grays the record button until
            // clearVoice re-enables it.
            if (arrangeInfo.voice != null) {
                hasVoice = true;
                mLayoutVoice.setVisibility(View.VISIBLE);
                mVoiceDelete.setVisibility(View.VISIBLE);
                // The duration is followed by two apostrophes, for example 5 shows as 5''.
                mVoiceTime.setText(arrangeInfo.voice.duration + "''");

                mLayoutVoice.startAnimation(getFadeInAnim(noDelay));
                mVoiceDelete.startAnimation(getFadeInAnim(noDelay));
                mVoiceAudio.startAnimation(getSlideUpSet(noDelay));
                mVoiceAudio.setEnabled(false);
                mVoiceAudio.setImageResource(R.drawable.icon_revise_audio_gray);

            }

            if (arrangeInfo.location != null) {
                hasLocation = true;
                mLocalDelete.setVisibility(View.VISIBLE);
                mLocalText.setVisibility(View.VISIBLE);

                mLocalDelete.startAnimation(getFadeInAnim(noDelay));
                // The label text combines both names: custom "A" with label "B" gives "A（B）", an
                // empty custom label gives "B", and an empty label leaves the custom label as it
                // is.
                String custom_label = arrange.location.custom_label;
                if (!TextUtils.isEmpty(arrange.location.label)) {

                    if (TextUtils.isEmpty(custom_label)) {
                        custom_label = arrange.location.label;
                    } else {
                        custom_label += "（" + arrange.location.label + "）";
                    }
                }
                mLocalText.setText(custom_label);
                mLocalText.startAnimation(getFadeInAnim(noDelay));
                mLocalRight.startAnimation(getFadeOutAnim(noDelay));
                mLocalLocal.startAnimation(getSlideUpSet(noDelay));
                mLocalLocal.setImageResource(R.drawable.icon_revise_local_gray);
                // Cleared so that a later pick from the location screen does not replay the icon
                // slide.
                localFirst = false;
            }

            // reminded_at is in seconds, as the multiplications by 1000 around it show.
            if (arrangeInfo.reminded_at != 0) {
                if (isRepeating) {
                    // The millisecond offset returned for the stored reminder is converted to
                    // seconds and added to dayStart; for example an offset of 30600000 becomes
                    // dayStart + 30600.
                    remindedTime = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000 + dayStart;//计算时间增日
                    // Written back so that showTimePicker starts its clock at the moved time, and
                    // so that a save without a new pick keeps it.
                    arrangeInfo.reminded_at = remindedTime;
                    mTimeText.setText(DateUtils.formatSeconds(remindedTime, "yyyy年MM月dd日  HH:mm"));
                } else
                    mTimeText.setText(DateUtils.formatSeconds(arrangeInfo.reminded_at, "yyyy年MM月dd日  HH:mm"));

                // A memo keeps its reminded_at in memoRemindedAt but shows no time, and its notice
                // and repeat rows are hidden.
                if ("MEMO".equals(arrange.type_mode)) {// 便签模式
                    isMemo = true;// 当前便签模式status=true
                    isMemoMode = true;
                    hasTime = false;// 当前时间状态为false
                    memoRemindedAt = arrange.reminded_at;// 将便签到达时间更新

                    mLayoutNotify.setVisibility(View.GONE);
                    mLineNotify.setVisibility(View.GONE);
                    mLayoutMode.setVisibility(View.GONE);
                    mTimeText.setText("");
                } else {
                    hasTime = true;

                    mTimeDelete.setVisibility(View.VISIBLE);
                    mTimeText.setVisibility(View.VISIBLE);
                    mTimeDelete.startAnimation(getFadeInAnim(noDelay));
                    mTimeText.startAnimation(getFadeInAnim(noDelay));
                    mTimeRight.startAnimation(getFadeOutAnim(noDelay));
                    mTimeTime.startAnimation(getSlideUpSet(noDelay));
                    mTimeTime.setImageResource(R.drawable.icon_revise_time_gray);
                    timeFirst = false;
                }
            }

            // Both branches clear notifyFirst and lift the notice title, so the picker never
            // replays that slide.
            if (arrangeInfo.ahead_time != 0) {//提醒消息
                aheadTime = arrangeInfo.ahead_time;
                mNotifyTime.setText(FormatUtils.formatAdvanceTime(arrangeInfo.ahead_time));
                notifyFirst = false;
                mNotifyTitle.startAnimation(getSlideUpSet(noDelay));
            } else {
                mNotifyTime.setText("不提前");
                notifyFirst = false;
                mNotifyTitle.startAnimation(getSlideUpSet(noDelay));
            }

            // Originals kept for a save in which checkMediaChanged reports no media edit.
            originalEmoticon = arrange.emoticon;
            originalImages = arrange.images;

            // Built twice: one list is kept as the baseline for checkMediaChanged, and the other
            // fills the grid.
            originalMedias = MediaUtils.buildMediaList(this, arrange);
            ArrayList<LocalMedia> list = MediaUtils.buildMediaList(this, arrange);
            if (list.size() != 0) {
                hasImages = true;
                mImgNine.init(list);
            } else {
                mImgNine.init();
            }

            mImgNine.setOnImageClickListener(this);

            // Called again after the has* flags above are set, because the earlier call ran before
            // any of them.
            refreshSaveButton();
        }
    }

    protected ArrangeEditPresenter newPresenter() {
        return new ArrangeEditPresenter();
    }

    /**
     * If the emoticon panel is open, any listed tap only closes it and is consumed; the tap's own
     * action runs only when the panel was already closed.
     */
    @OnClick({R.id.rLayout_revise_time, R.id.iv_revise_time_delete, R.id.rLayout_revise_local,
            R.id.iv_revise_local_delete, R.id.rLayout_revise_voice, R.id.iv_revise_voice_delete,
            R.id.iv_revise_voice_audio, R.id.rLayout_revise_notify, R.id.parent_revise,
            R.id.tv_repeat_no, R.id.tv_repeat_day, R.id.tv_repeat_work,
            R.id.tv_repeat_week, R.id.tv_repeat_month, R.id.tv_repeat_year, R.id.scroll_content})
    public void onClick(View v) {
        if (hideEmoticonPanel()) {
            return;
        }
        switch (v.getId()) {
            case R.id.parent_revise:
                hideEmoticonPanel();
                break;
            case R.id.scroll_content:
                hideEmoticonPanel();
                break;
            case R.id.rLayout_revise_voice:
                ((ArrangeEditPresenter) presenter).playVoice(arrangeInfo, voicePath);
                break;
            case R.id.iv_revise_voice_delete:
                clearVoice();
                break;
            case R.id.iv_revise_voice_audio:
                startRecording();
                break;
            case R.id.rLayout_revise_local:
                pickLocation();
                break;
            case R.id.iv_revise_local_delete:
                clearLocation();
                break;
            case R.id.rLayout_revise_time:
                showTimePicker();
                break;
            case R.id.iv_revise_time_delete:
                clearReminder();
                break;
            case R.id.rLayout_revise_notify:
                showNotifyPicker();
                break;
            // Each repeat option clears the selection, selects itself and stores its mode string,
            // which computeRepeatType reads at save time.
            case R.id.tv_repeat_no:
                clearRepeatSelection();
                mRepeatNo.setSelected(true);
                repeatMode = "NO";
                break;
            case R.id.tv_repeat_day:
                clearRepeatSelection();
                mRepeatDay.setSelected(true);
                repeatMode = "DAILY";
                break;
            case R.id.tv_repeat_work:
                clearRepeatSelection();
                mRepeatWork.setSelected(true);
                repeatMode = "WORKDAY";
                break;
            case R.id.tv_repeat_week:
                clearRepeatSelection();
                mRepeatWeek.setSelected(true);
                repeatMode = "WEEKLY";
                break;
            case R.id.tv_repeat_month:
                clearRepeatSelection();
                mRepeatMonth.setSelected(true);
                repeatMode = "MONTHLY";
                break;
            case R.id.tv_repeat_year:
                clearRepeatSelection();
                mRepeatYear.setSelected(true);
                repeatMode = "YEARLY";
                break;
        }
    }

    /**
     * Returns the arrangement to memo state: no reminder, repeat "NO", notice offset 0, repeat and
     * notice rows hidden, and the time icon slid back down.
     */
    private void clearReminder() {
        isMemoMode = true;
        hasTime = false;
        refreshSaveButton();
        timeChanged = true;
        timeFirst = true;
        // -1 stops submitArrange from writing reminderTime; isMemoMode then makes it compute a
        // memo reminded_at instead.
        reminderTime = -1;

        clearRepeatSelection();
        mLayoutMode.setVisibility(View.GONE);
        mRepeatNo.setSelected(true);
        repeatMode = "NO";

        mLayoutNotify.setVisibility(View.GONE);
        mLineNotify.setVisibility(View.GONE);

        aheadTime = 0;
        // notifyClock exists only after showNotifyPicker has run once; before that the clock
        // starts from aheadTime when it is built.
        if (notifyClock != null)
            notifyClock.setTime(aheadTime);
        mNotifyTime.setText("不提前");
        mTimeDelete.startAnimation(getFadeOutAnim(longDuration));
        // The fill-after fade leaves the button in layout at alpha 0, so it is disabled to keep
        // the hidden button from taking taps.
        mTimeDelete.setEnabled(false);
        mTimeText.setText("");
        mTimeTime.startAnimation(getSlideDownSet(longDuration));
        mTimeTime.setImageResource(R.drawable.icon_revise_time_purple);
        mTimeRight.startAnimation(getFadeInAnim(longDuration));
    }

    /**
     * locationDeleted makes submitArrange write a null location and makes pickLocation open an
     * empty picker.
     */
    private void clearLocation() {
        pickedLocation = null;// 当前位置为空
        locationDeleted = true;// 当前位置已删除
        hasLocation = false;// 当前位置为false
        refreshSaveButton();
        locationChanged = true;
        localFirst = true;
        mLocalDelete.startAnimation(getFadeOutAnim(longDuration));
        mLocalDelete.setEnabled(false);//将删除设置为禁用

        mLocalText.setText("");
        mLocalLocal.startAnimation(getSlideDownSet(longDuration));
        mLocalLocal.setImageResource(R.drawable.icon_revise_local_purple);

        mLocalRight.startAnimation(getFadeInAnim(longDuration));
    }

    /**
     * The empty strings make onAppbarClick skip the upload and submitArrange skip building a
     * VoiceInfo.
     */
    private void clearVoice() {
        voiceDuration = "";
        voicePath = "";
        voiceId = "";
        voiceDeleted = true;
        voiceChanged = true;
        hasVoice = false;// 语音已被删除
        refreshSaveButton();

        mVoiceVoice.setImageResource(R.drawable.icon_voice_play_purple3);
        mLayoutVoice.startAnimation(getFadeOutAnim(shortDuration));//淡出动画
        mLayoutVoice.setEnabled(false);
        mVoiceDelete.startAnimation(getFadeOutAnim(shortDuration));//淡出动画
        mVoiceDelete.setEnabled(false);// 设置为禁用

        mVoiceAudio.startAnimation(getSlideDownSet(longDuration));
        mVoiceAudio.setEnabled(true);
        mVoiceAudio.setImageResource(R.drawable.icon_revise_audio_purple);

        ((ArrangeEditPresenter) presenter).stopVoice();
    }

    /**
     * Builds the notice popup on first use and reuses it afterwards. A tap on the dim layer around
     * the clock dismisses the popup without changing aheadTime.
     */
    private void showNotifyPicker() {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }

        if (notifyClock == null) {
            notifyClock = new KeyBoardClockView2(this, TimePickerView.Type.HOURS_MINS);
            // The starting value is applied only here, at creation; clearReminder later resets the
            // clock through setTime.
            notifyClock.setTime(aheadTime);
            RelativeLayout popupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_arrange, null);
            popupLayout.setBackgroundDrawable(getResources().getDrawable(R.color.colorPopupBg));
            RelativeLayout.LayoutParams relativeParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, keyboardHeight);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            popupLayout.addView(notifyClock, relativeParams);
            notifyPopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            notifyPopup.setTouchable(true);
            notifyPopup.setOutsideTouchable(true);
            notifyPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyPopup.dismiss();
                }
            });
            notifyClock.setOnTimeSelectListener(new KeyBoardClockView2.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(long milliseconds) {
                    mNotifyTime.setText(FormatUtils.formatAdvanceTime(milliseconds));
                    // The picked offset is kept as given and is written to ahead_time unless the
                    // save ends in memo mode.
                    aheadTime = milliseconds;
                    if (notifyFirst)
                        mNotifyTitle.startAnimation(getSlideUpSet(longDuration));
                    notifyFirst = false;
                    notifyPopup.dismiss();
                }
            });
        }
        notifyPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    /**
     * Opens the location screen with, in order of preference, the location picked this session, an
     * empty picker after a delete, or the arrangement's loaded location.
     */
    private void pickLocation() {
        ((ArrangeEditPresenter) presenter).stopVoice();
        if (pickedLocation != null) {
            launchForResult(LocationIntents.createLocationIntentWithInfo(this, pickedLocation), locationRequest);
        } else if (locationDeleted) {
            launchForResult(LocationIntents.createLocationIntent(this), locationRequest);
        } else {

            launchForResult(LocationIntents.createLocationIntentWithInfo(this,
                    arrangeInfo.location), locationRequest);
        }
    }

    /**
     * 隐藏表情
     */
    private boolean hideEmoticonPanel() {
        // Returns true only when the panel was open, which lets onClick consume the tap.
        boolean consume = false;
        if (emoticonPanelShown) {
            consume = true;

            mImgBottom.setVisibility(View.GONE);
            emoticonView.setVisibility(View.GONE);
            mImgNine.showAddButton();
            emoticonPanelShown = false;
        }
        return consume;
    }

    /**
     * On first open, the service is created and its permission result arrives through onPerResult
     * and setupEmoticonPanel; later opens reuse the stored permission.
     */
    private void toggleEmoticonPanel() {
        if (emoticonPanelShown) {
            mImgBottom.setVisibility(View.GONE);
            emoticonView.setVisibility(View.GONE);
            mImgNine.showAddButton();
            emoticonPanelShown = false;
        } else {
            if (emoticonService == null) {
                emoticonService = new EmoticonPanelService(this,
                        new EmoticonPanelService.OnEmoticonPerListener() {
                            @Override
                            public void onPerResult(boolean granted) {
                                emoticonPermitted = granted;
                                setupEmoticonPanel(emoticonPermitted);
                            }
                        });
            } else {

                showEmoticonPanel(emoticonPermitted);
            }
        }

    }


    /**
     * When granted, builds the panel view, wires its callbacks and shows it. When denied, it drops
     * the service, so the next toggle creates a new one and asks again.
     */
    private void setupEmoticonPanel(boolean granted) {
        if (granted) {
            emoticonView = emoticonService.initView();

            emoticonService.setOnEmoticonClickLisenter(new EmoticonPanelService.OnEmoticonClickLisenter() {
                @Override
                public boolean onClickBtn(int type) {
                    // Type 1 starts the camera chooser and type 0 the nine-image picker; the
                    // results return through onActivityResult.
                    if (type == 1) {
                        PhotoPicker.getInstance().startImageChooser(ArrAddActivity.this, PhotoPicker.requestCameraCode);
                    } else if (type == 0) {
                        PhotoPicker.getInstance().pickNineImages(ArrAddActivity.this,
                                emoticonService.getSelectedMedias());
                    }
                    return true;
                }

                @Override
                public boolean onClickEmoticon(int pos, LocalMedia emoticonInfo) {
                    // The full media list is stored in UserSession while the intent carries the
                    // selection and position; the result returns under emoticonRequest.
                    UserSession.setImageList(emoticonService.getAllMedias());
                    launchForResult(PreviewSelectIntents.buildPreviewSelectIntent(ArrAddActivity.this,
                            emoticonService.getSelectedMedias(), pos), emoticonRequest);
                    return true;
                }
            });
            emoticonService.setOnEmoticonChangedLisenter(new EmoticonPanelService.OnEmoticonChangedLisenter2() {
                @Override
                public void onEmoticonSetChanged(ArrayList<LocalMedia> selectedEmoticons) {
                    // Switches currentMedias over to the service, which now owns the selection.
                    isInit = true;
                    mImgNine.set(selectedEmoticons);

                    // An empty selection marks the images as cleared, so submitArrange writes null
                    // emoticon and images.
                    hasImages = selectedEmoticons.size() != 0;
                    imagesCleared = !hasImages;
                    refreshSaveButton();
                }
            });
            showEmoticonPanel(emoticonPermitted);
        } else {
            emoticonService = null;
            showToastRes(R.string.permiss_prompt_denied_storage);
        }
    }

    /**
     * Type 1 is the add cell: it hides the keyboard and toggles the panel. Any other type opens
     * the preview-delete screen at pos with the current list, returning under imageRequest.
     */
    @Override
    public void onImageClick(int type, int pos, LocalMedia medias) {
        if (type == 1) {
            hideKeyboard();
            toggleEmoticonPanel();
        } else {
            launchForResult(PreviewDeleteIntents.buildPreviewDeleteIntent(this,
                    currentMedias(), pos), imageRequest);
        }
    }

    /**
     * On first showing, the panel is seeded from the grid's current images and added to parent at
     * the bottom, keyboardHeight tall. Afterwards it is only made visible again. Nothing happens
     * when granted is false.
     */
    private void showEmoticonPanel(boolean granted) {
        if (granted) {
            if (panelNotAttached) {
                emoticonService.initPictureData();
                emoticonService.initSelectdEmoticons(mImgNine.getImgInfos());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                parent.addView(emoticonView, params);
                panelNotAttached = false;
            }
            else{
                emoticonService.initPictureData();
                emoticonView.setVisibility(View.VISIBLE);
            }
            mImgBottom.setVisibility(View.VISIBLE);
            emoticonPanelShown = true;
            // The scroll is posted so that it runs after the newly visible spacer and panel have
            // been laid out; scrolling at once would stop short.
            mImgNine.hideAddButton(); handler.post(new Runnable() {
                @Override
                public void run() {
                    content.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });

        }
    }

    /**
     * Creates a new service and popup on each call and starts recording. The popup is shown on
     * status 0 and dismissed on status 2 or 3 or when recording finishes; status 2 also shows an
     * error toast.
     */
    public void startRecording() {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }

        voiceService = new VoicePanelService(this);
        voiceService.setOnVoicePanelEventListener(new VoicePanelService.OnVoicePanelEventListener() {
            @Override
            public void onStatusChange(int status) {

                if (status == 0) {
                    voicePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                } else if (status == 1) {
                    isRecording = true;
                } else if (status == 3) {
                    voicePopup.dismiss();
                    isRecording = false;
                } else if (status == 2) {
                    voicePopup.dismiss();
                    isRecording = false;
                    showToastRes(R.string.toast_recording_start_error);

                }

            }

            @Override
            public void onRecordingFinished(int duration, String path) {

                isRecording = false;
                voicePopup.dismiss();

                // A duration below 1, for example 0, is rejected with a toast, and the previous
                // voice state stays as it was.
                if (duration < 1) {
                    ToastUtil.showToastRes(ArrAddActivity.this, R.string.toast_message_recording_less);
                    return;
                }
                voiceDeleted = false;
                voiceChanged = true;

                hasVoice = true;
                refreshSaveButton();
                // Kept as a decimal string; submitArrange parses it back with Integer.parseInt.
                voiceDuration = duration + "";
                voicePath = path;

                mLayoutVoice.setVisibility(View.VISIBLE);
                mVoiceDelete.setVisibility(View.VISIBLE);
                mVoiceTime.setText(voiceDuration + "''");
                mVoiceAudio.startAnimation(getSlideUpSet(shortDuration));
                mVoiceAudio.setEnabled(false);
                mVoiceAudio.setImageResource(R.drawable.icon_revise_audio_gray);

                mLayoutVoice.startAnimation(getFadeInAnim(longDuration));
                mLayoutVoice.setEnabled(true);
                mVoiceDelete.startAnimation(getFadeInAnim(longDuration));
                mVoiceDelete.setEnabled(true);
            }

        });
        voicePanelView = voiceService.initView(false);
        RelativeLayout popupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_arrange, null);
        popupLayout.setBackgroundDrawable(getResources().getDrawable(R.color.colorPopupBg));
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, keyboardHeight);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        popupLayout.addView(voicePanelView, relativeParams);
        voicePopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        voicePopup.setTouchable(true);
        // Outside touches do not dismiss this popup, and the null click listeners let taps on the
        // layer do nothing, so only the status and finish callbacks close it.
        voicePopup.setOutsideTouchable(false);
        voicePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupLayout.setOnClickListener(null);
        voicePanelView.setOnClickListener(null);

        // Recording is started only after the popup exists, because the status-0 callback shows
        // voicePopup.
        voiceService.startRecoiding();

    }

    /**
     * Builds the date-time popup on first use. The clock starts at reminded_at × 1000 when
     * repeating or when reminded_at is non-zero, and otherwise at the clock's own default.
     */
    private void showTimePicker() {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }

        if (clockView == null) {
            clockView = new KeyBoardClockView(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
            if (isRepeating) {
                clockView.setTime(new Date(arrangeInfo.reminded_at * 1000));
            } else {
                if (arrangeInfo.reminded_at != 0) {
                    clockView.setTime(new Date(arrangeInfo.reminded_at * 1000));
                }
            }
            RelativeLayout popupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_arrange, null);
            popupLayout.setBackgroundDrawable(getResources().getDrawable(R.color.colorPopupBg));
            RelativeLayout.LayoutParams relativeParams =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, keyboardHeight);
            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            popupLayout.addView(clockView, relativeParams);
            clockPopup = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT);
            clockPopup.setTouchable(true);
            clockPopup.setOutsideTouchable(true);
            clockPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clockPopup.dismiss();
                }
            });

            clockView.setOnTimeSelectListener(new KeyBoardClockView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, boolean manualTouched) {
                    // Only a selection with manualTouched false applies the time; the popup is
                    // dismissed in either case.
                    if (!manualTouched) {
                        // Picking a time leaves memo mode and shows the repeat and notice rows
                        // that memos hide.
                        isMemoMode = false;

                        hasTime = true;

                        refreshSaveButton();

                        timeChanged = true;

                        showViews(mLayoutMode, mLayoutNotify, mLineNotify);

                        // Milliseconds are truncated to whole seconds, for example 90500 becomes
                        // 90.
                        reminderTime = date.getTime() / 1000;
                        mTimeText.setText(DateUtils.formatSeconds(reminderTime, "yyyy年MM月dd日  HH:mm"));

                        if (timeFirst) {
                            mTimeTime.startAnimation(getSlideUpSet(longDuration));
                            mTimeTime.setImageResource(R.drawable.icon_revise_time_gray);

                            mTimeText.setVisibility(View.VISIBLE);
                            mTimeText.startAnimation(getFadeInAnim(longDuration));

                            mTimeDelete.setVisibility(View.VISIBLE);
                            mTimeText.setVisibility(View.VISIBLE);
                            mTimeDelete.startAnimation(getFadeInAnim(longDuration));
                            mTimeDelete.setEnabled(true);

                            mTimeRight.startAnimation(getFadeOutAnim(longDuration));
                        }
                        timeFirst = false;
                    }
                    clockPopup.dismiss();
                }
            });
        }
        clockPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }


    /**
     * Only RESULT_OK results are handled, and they are dispatched by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == locationRequest) {
                if (data != null) {
                    // Only the label is shown here, unlike showArrange, which joins the custom
                    // label and the label.
                    pickedLocation = (LocationInfo) data.getSerializableExtra("EXTRA_LOCATION_INFO");
                    locationDeleted = false;
                    hasLocation = true;
                    refreshSaveButton();
                    locationChanged = true;

                    mLocalDelete.setVisibility(View.VISIBLE);
                    mLocalText.setVisibility(View.VISIBLE);
                    mLocalText.setText(pickedLocation.label);
                    if (localFirst) {
                        mLocalLocal.startAnimation(getSlideUpSet(longDuration));
                        mLocalLocal.setImageResource(R.drawable.icon_revise_local_gray);
                        mLocalDelete.startAnimation(getFadeInAnim(longDuration));
                        mLocalDelete.setEnabled(true);
                        mLocalRight.startAnimation(getFadeOutAnim(longDuration));
                    }
                    localFirst = false;
                }
            } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                ArrayList<LocalMedia> resultList = (ArrayList<LocalMedia>) data.getExtras().getSerializable("outputList");
                emoticonService.setSelectdEmoticons(resultList);
            } else if (requestCode == ImageSelectorActivity.REQUEST_CAMERA) {
                String imagePath = PhotoPicker.getInstance().getPhotoPath();
                emoticonService.addSelectdEmoticon(new LocalMedia(LocalMedia.ImgType.CAMERA, imagePath));
            } else if (requestCode == imageRequest) {
                ArrayList<LocalMedia> photoInfoList = (ArrayList<LocalMedia>) data.getExtras().getSerializable("imgInfos");
                // Once the service owns the selection, the edited list goes back to it; otherwise
                // the grid is updated directly and the image flags are recomputed here.
                if (isInit) {
                    emoticonService.setSelectdEmoticons(photoInfoList);
                } else {
                    mImgNine.set(photoInfoList);
                    // An empty list gives hasImages false and imagesCleared true, so a save writes
                    // null emoticon and images.
                    hasImages = photoInfoList.size() == 0 ? false : true;
                    imagesCleared = hasImages ? false : true;
                    refreshSaveButton();
                }
            } else if (requestCode == emoticonRequest) {
                ArrayList<LocalMedia> photoInfoList = (ArrayList<LocalMedia>) data.getExtras().getSerializable("selectInfo");
                emoticonService.setSelectdEmoticons(photoInfoList);
            }
        }
    }

    /**
     * The right text saves only when canSubmit is true; the early return for a disabled button
     * also skips super.onAppbarClick.
     */
    @Override
    public void onAppbarClick(View v, int flag) {
        if (flag == Appbar.RIGHT_TEXT) {
            if (!canSubmit) {
                return;
            }
            // type is computed here because submitArrange may run later, from onEmoticonAndImagesChanged or
            // onVoiceUploaded, and reads it for the Recurrence decision.
            type = computeRepeatType();

            // mediaChanged is computed before the chain starts, because onVoiceUploaded reads it
            // later.
            checkMediaChanged();
            // A recorded file is uploaded first, and onVoiceUploaded continues once it has a file id.
            // Without a recording, images are processed when the media check is true and images
            // exist (onEmoticonAndImagesChanged then submits); otherwise the arrangement is submitted directly.
            if (FormatUtils.isNotBlank(voicePath)) {
                ((ArrangeEditPresenter) presenter).uploadVoice(voicePath);
            } else {
                if (mediaChanged && hasImages) {
                    ((ArrangeEditPresenter) presenter).processImages(currentMedias());
                } else submitArrange();
            }
        }
        // Reached for every other flag, and for a save once the chain has been started.
        super.onAppbarClick(v, flag);
    }

    /**
     * Applies the edits to the arrangement and saves it.
     */
    private void submitArrange() {
        // Written unconditionally, so an emptied title saves as an empty string.
        arrangeInfo.text = mEditTitle.getText().toString();

        // voiceId is non-blank only after onVoiceUploaded stored an id; clearVoice resets it to an empty
        // string. voiceDuration holds the decimal string set in onRecordingFinished.
        if (FormatUtils.isNotBlank(voiceId)) {
            VoiceInfo voice = new VoiceInfo();
            voice.voice_id = voiceId;
            // voiceDuration comes from onRecordingFinished in the same session as the upload that
            // set voiceId.
            voice.duration = Integer.parseInt(voiceDuration);
            arrangeInfo.voice = voice;
        }

        // Checked after the new clip is set, so a delete wins; onRecordingFinished clears
        // voiceDeleted, so a new recording after a delete is kept.
        if (voiceDeleted) {
            arrangeInfo.voice = null;
        }

        // With mediaChanged true, the values stored by onEmoticonAndImagesChanged are written, and a blank code
        // or an empty list becomes null. Otherwise the emoticon and images read in showArrange are
        // put back.
        if (mediaChanged) {
            if (FormatUtils.isNotBlank(emoticonCode)) {
                arrangeInfo.emoticon = emoticonCode;
            } else {
                arrangeInfo.emoticon = null;
            }
            if (ValidateUtil.isEmpty(pendingImages)) {
                arrangeInfo.images = null;
            } else {

                arrangeInfo.images = pendingImages;
            }
        } else {
            arrangeInfo.emoticon = originalEmoticon;
            arrangeInfo.images = originalImages;
        }

        // Applied last among the media writes, so clearing the grid nulls both fields whichever
        // branch ran above.
        if (imagesCleared) {
            arrangeInfo.emoticon = null;
            arrangeInfo.images = null;
        }

        if (pickedLocation != null) {
            arrangeInfo.location = pickedLocation;
        }

        // A delete overrides a pick; onActivityResult clears locationDeleted when a new location
        // arrives.
        if (locationDeleted) {
            arrangeInfo.location = null;
        }
        //修订时间戳
        arrangeInfo.updated_ts = System.currentTimeMillis();

        // Traced cases: a memo given a time saves as ARRANGE at reminderTime with reminded_mode
        // RING; an untouched memo keeps memoRemindedAt; a cleared reminder saves as MEMO with
        // ahead_time 0.
        if (reminderTime != -1) {
            arrangeInfo.type_mode = "ARRANGE";
            arrangeInfo.reminded_at = reminderTime;
        }
        arrangeInfo.ahead_time = aheadTime;
        if (isMemoMode) {
            arrangeInfo.type_mode = "MEMO";
            arrangeInfo.ahead_time = 0;
            // Memo time is the seconds elapsed today added to dayStart, for example 36900 at 10:15
            // gives dayStart + 36900.
            arrangeInfo.reminded_at = (DateUtils.getTodayElapsedMillis() / 1000 + dayStart);
        }
        // For an arrangement that stays a memo, this replaces the value computed just above with
        // its loaded time.
        if (isMemo && isMemoMode) {
            arrangeInfo.reminded_at = memoRemindedAt;
        }
        if (isMemo && !isMemoMode && reminderTime != -1) {
            arrangeInfo.reminded_mode = "RING";
        }
        arrangeInfo.source = "NEW";

        // Only type 4, a non-repeating arrangement given a repeat mode, writes recurrence. It sets
        // end_at 0 and start_at to the start of the reminder's day in seconds; the other types
        // keep the loaded recurrence fields.
        if (type == 4) {
            arrangeInfo.recurrence_mode = repeatMode;
            arrangeInfo.recurrence = new Recurrence();
            arrangeInfo.recurrence.end_at = 0;
            arrangeInfo.recurrence.start_at = DateUtils.getDayStartMillis(arrangeInfo.reminded_at * 1000) / 1000;
        }
        ((ArrangeEditPresenter) presenter).saveArrange(arrangeInfo, !isMemoMode);
    }

    /**
     * Reports success with an empty result intent and closes the screen.
     */
    @Override
    public void finishWithSuccess() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stores the processed emoticon code and image list, which submitArrange writes when
     * mediaChanged is true.
     */
    @Override
    public void onEmoticonAndImagesChanged(String emoticonCode, ArrayList<ImageInfo> pendingImages) {
        this.emoticonCode = emoticonCode;
        this.pendingImages = pendingImages;
        submitArrange();

    }

    /**
     * Stores the uploaded id for submitArrange, then makes the same images-or-submit choice as
     * onAppbarClick.
     */
    @Override
    public void onVoiceUploaded(String fileId) {
        voiceId = fileId;
        if (mediaChanged && hasImages) {
            ((ArrangeEditPresenter) presenter).processImages(currentMedias());
        } else submitArrange();
    }

    @Override
    public void startVoicePlayAnim() {
        mVoiceVoice.setImageResource(R.drawable.anim_voice_playing_purple);
        AnimationDrawable voiceAnim = (AnimationDrawable) mVoiceVoice.getDrawable();
        voiceAnim.start();
    }

    @Override
    public void stopVoicePlayAnim() {
        mVoiceVoice.setImageResource(R.drawable.icon_voice_play_purple3);
    }

    /**
     * Clears repeat mode selection.
     */
    private void clearRepeatSelection() {
        mRepeatNo.setSelected(false);
        mRepeatDay.setSelected(false);
        mRepeatWork.setSelected(false);
        mRepeatWeek.setSelected(false);
        mRepeatMonth.setSelected(false);
        mRepeatYear.setSelected(false);
    }

    /**
     * Computes arrangement modify type.
     */
    private int computeRepeatType() {
        // The four branches cover every combination of loaded repeat state and chosen mode: 1
        // repeating to "NO", 2 repeating to repeating, 3 none to "NO", 4 none to repeating.
        if (isRepeating && "NO".equals(repeatMode)) {
            return 1;
        } else if (isRepeating && !"NO".equals(repeatMode)) {
            return 2;
        } else if (!isRepeating && "NO".equals(repeatMode)) {
            return 3;
        } else if (!isRepeating && !"NO".equals(repeatMode)) {
            return 4;
        }
        return 0;
    }

    /**
     * Applies specified repeat mode on the selection UI.
     */
    private void applyRepeatMode(String repeatMode) {

        // Blank or "NO" selects the no-repeat option. Any other string counts as repeating, but
        // only the five known modes select an option.
        if (FormatUtils.isEmpty(repeatMode) || "NO".equals(repeatMode)) {
            isRepeating = false;
            this.repeatMode = "NO";

            mRepeatNo.setSelected(true);

            return;
        }
        isRepeating = true;
        this.repeatMode = repeatMode;

        if ("DAILY".equals(repeatMode)) {
            mRepeatDay.setSelected(true);
        } else if ("WORKDAY".equals(repeatMode)) {
            mRepeatWork.setSelected(true);
        } else if ("WEEKLY".equals(repeatMode)) {
            mRepeatWeek.setSelected(true);
        } else if ("MONTHLY".equals(repeatMode)) {
            mRepeatMonth.setSelected(true);
        } else if ("YEARLY".equals(repeatMode)) {
            mRepeatYear.setSelected(true);
        }
    }

    /**
     * Makes each of the three views visible, setting visibility only on those not already visible.
     */
    private void showViews(View views0, View views1, View views2) {
        if (views0.getVisibility() != View.VISIBLE) {
            views0.setVisibility(View.VISIBLE);
        }
        if (views1.getVisibility() != View.VISIBLE) {
            views1.setVisibility(View.VISIBLE);
        }
        if (views2.getVisibility() != View.VISIBLE) {
            views2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The change flags are never cleared once set. mediaChanged is recomputed by
     * checkMediaChanged here and on save.
     */
    private boolean hasUnsavedChanges() {
        checkMediaChanged();
        // Image edits have no flag of their own and are caught only through the mediaChanged value
        // recomputed just above.
        return textChanged || locationChanged || voiceChanged || timeChanged || mediaChanged;
    }

    /**
     * Refreshes the save button clickable style.
     */
    private void refreshSaveButton() {
        // Saving is enabled when any part is present: for example an empty title with only a
        // location still enables it, and a blank title with nothing else greys it out.
        if (((hasVoice || hasLocation || hasTime || hasImages) ||
                (FormatUtils.isNotBlank(mEditTitle.getText().toString())))) {
            canSubmit = true;
            appbar.getRightTextView().setTextColor(resources.getColor(R.color.white));
        } else {
            canSubmit = false;
            appbar.getRightTextView().setTextColor(resources.getColor(R.color.white_44));
        }
    }

    /**
     * Checks whether the media list has been modified or not.
     */
    private void checkMediaChanged() {
            // mediaChanged takes the value returned by MediaUtils.isMediaListChanged. When it is
            // true, submitArrange writes emoticonCode and pendingImages, onAppbarClick and
            // onVoiceUploaded run processImages, and hasUnsavedChanges reports pending changes.
            mediaChanged = MediaUtils.isMediaListChanged(originalMedias, currentMedias());
        if (mediaChanged) {
            mediaChanged = true;
        } else {
            mediaChanged = false;
        }
    }

    /**
     * The input method manager is fetched on first use; hiding uses the title field's window
     * token.
     */
    private void hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(mEditTitle.getWindowToken(), 0);
    }

    /**
     * Before isInit is set, the grid holds the images; afterwards the emoticon service's selection
     * is the current list.
     */
    private ArrayList<LocalMedia> currentMedias() {
        return isInit ? emoticonService.getSelectedMedias() : mImgNine.getImgInfos();
    }

    /**
     * Back is ignored while recording; otherwise it closes, in order, the alert, the time popup or
     * the notice popup, one per press. Next it asks the presenter to confirm when edits are
     * pending, and otherwise leaves.
     */
    @Override
    public void onBackPressed() {
        if (isRecording){
            // 录音时忽略返回键
        }else if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        } else if (clockPopup != null && clockPopup.isShowing()) {
            clockPopup.dismiss();
        } else if (notifyPopup != null && notifyPopup.isShowing()) {
            notifyPopup.dismiss();
        } else if (hasUnsavedChanges()) {
            ((ArrangeEditPresenter) presenter).confirmQuit();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Leaving the screen cancels a recording in progress, or else stops any voice playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRecording) {

            if (voiceService != null)
                voiceService.cancelRecording();
        } else {

            ((ArrangeEditPresenter) presenter).stopVoice();
        }

    }


    /**
     * The fill-after animations leave views at their end state; since the instance is shared,
     * setting the duration also affects any view still running it.
     */
    private AlphaAnimation getFadeOutAnim(int durationMillis) {//渐变
        if (fadeOutAnim == null) {
            fadeOutAnim = new AlphaAnimation(1, 0);
            fadeOutAnim.setFillAfter(true);
        }
        fadeOutAnim.setDuration(durationMillis);
        return fadeOutAnim;
    }

    private AlphaAnimation getFadeInAnim(int durationMillis) {
        if (fadeInAnim == null) {
            fadeInAnim = new AlphaAnimation(0, 1);
            fadeInAnim.setFillAfter(true);
        }
        fadeInAnim.setDuration(durationMillis);
        return fadeInAnim;
    }

    private ScaleAnimation getScaleDownAnim(int durationMillis) {
        if (scaleDownAnim == null) {
            // Shrinks to 90% around the view's top-left corner, because both pivots are 0 relative
            // to self.
            scaleDownAnim = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            scaleDownAnim.setFillAfter(true);
        }
        scaleDownAnim.setDuration(durationMillis);
        return scaleDownAnim;
    }

    private ScaleAnimation getScaleUpAnim(int durationMillis) {
        if (scaleUpAnim == null) {
            scaleUpAnim = new ScaleAnimation(0.9f, 1f, 0.9f, 1f,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            scaleUpAnim.setFillAfter(true);
        }
        scaleUpAnim.setDuration(durationMillis);
        return scaleUpAnim;
    }

    public TranslateAnimation getSlideUpAnim(int durationMillis) {
        if (slideUpAnim == null) {
            // Moves up by translateDistance pixels; the distance is fixed when the animation is
            // first built.
            slideUpAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
                    0f, TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE, -translateDistance);
            slideUpAnim.setFillAfter(true);
        }
        slideUpAnim.setDuration(durationMillis);
        return slideUpAnim;
    }

    public TranslateAnimation getSlideDownAnim(int durationMillis) {
        if (slideDownAnim == null) {
            slideDownAnim = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
                    0f, TranslateAnimation.ABSOLUTE, -translateDistance, TranslateAnimation.ABSOLUTE, 0f);
            slideDownAnim.setFillAfter(true);
        }
        slideDownAnim.setDuration(durationMillis);
        return slideDownAnim;
    }

    /**
     * A new set on each call, combining the shared slide-down and scale-up instances with one
     * shared timing.
     */
    public AnimationSet getSlideDownSet(int durationMillis) {
        AnimationSet slideDownSet = new AnimationSet(true);
        slideDownSet.addAnimation(getSlideDownAnim(durationMillis));
        slideDownSet.addAnimation(getScaleUpAnim(durationMillis));
        slideDownSet.setFillAfter(true);
        return slideDownSet;
    }

    /**
     * The reverse of getSlideDownSet: the shared slide-up and scale-down instances, used to lift a
     * label above its filled content.
     */
    public AnimationSet getSlideUpSet(int durationMillis) {
        AnimationSet slideUpSet = new AnimationSet(true);
        slideUpSet.addAnimation(getSlideUpAnim(durationMillis));
        slideUpSet.addAnimation(getScaleDownAnim(durationMillis));
        slideUpSet.setFillAfter(true);
        return slideUpSet;
    }


}
