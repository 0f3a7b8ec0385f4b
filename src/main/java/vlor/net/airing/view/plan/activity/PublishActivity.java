/*
 * Builds a new alarm or memo from a title, an optional recorded voice clip, a location, a
 * nine-cell image grid and a reminder time with lead time and repeat mode. Picker popups, the
 * image panel and the voice recorder each write their results into fields of this activity and
 * flip a has* flag. Every such change calls updateSaveState, so the app-bar save text is active
 * only when something was entered. Saving runs as a chain: upload the voice if a path exists, then
 * the images, then submitArrange packs everything into an ArrangeInfo for the presenter. At submit
 * time the has* flags decide which stored values survive, so clearing a section mainly resets its
 * flag.
 */
package vlor.net.airing.view.plan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.HashMap;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.presenter.BasePresenter;

import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.comp.manager.PhotoPicker;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.Recurrence;
import vlor.net.airing.data.bean.VoiceInfo;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.ViewUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.navigation.PreviewDeleteIntents;
import vlor.net.airing.view.main.navigation.PreviewSelectIntents;
import vlor.net.airing.view.message.intent.LocationIntents;
import vlor.net.airing.view.plan.contract.PublishContract;
import vlor.net.airing.view.plan.edit.ArrangeCreatePresenter;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.custom.NineGridView;
import vlor.net.airing.widget.keyboard.EmoticonPanelService;
import vlor.net.airing.widget.keyboard.KeyBoardClockView;
import vlor.net.airing.widget.keyboard.KeyBoardClockView2;
import vlor.net.airing.widget.keyboard.VoicePanelService;

/**
 * <ul>
 * <li>
 * 新建闹铃或备忘，可以添加语音、图片、地点和提醒时间
 * </li>
 * </ul>
 */
public class PublishActivity extends BaseActivity implements PublishContract
        .PublishView, NineGridView.OnImageClickListener
{
    /**
     * Root layout; all popups are shown centred on it, and the image panel is added to it as a
     * bottom-aligned child.
     */
    @BindView(R.id.parent_revise)
    RelativeLayout   parent;
    /**
     * Scrolled to the bottom after the image panel opens, so the grid stays visible above the
     * panel.
     */
    @BindView(R.id.scroll_revise)
    ScrollView       content;
    /**
     * Label that shrinks and slides up when the title field gets its first character, and returns
     * when the field is emptied again.
     */
    @BindView(R.id.tv_revise_title)
    TextView         mTitle;        // title，以及标题
    @BindView(R.id.et_revise_title)
    EditText         mEditTitle;
    // **************************************************** views
    // ****************************************************
    @BindView(R.id.rLayout_revise_voice)
    RelativeLayout   mLayoutVoice;  // 语音，以及语音时间的布局
    @BindView(R.id.iv_revise_voice_voice)
    ImageView        mVoiceVoice;
    @BindView(R.id.tv_revise_voice_time)
    TextView         mVoiceTime;
    @BindView(R.id.iv_revise_voice_delete)
    ImageView        mVoiceDelete;
    @BindView(R.id.iv_revise_voice_audio)
    ImageView        mVoiceAudio;
    @BindView(R.id.rLayout_revise_local)
    RelativeLayout   mLayoutLocal;  // 地点布局
    @BindView(R.id.iv_revise_local_local)
    ImageView        mLocalLocal;
    @BindView(R.id.iv_revise_local_delete)
    ImageView        mLocalDelete;
    @BindView(R.id.iv_revise_local_right)
    ImageView        mLocalRight;
    @BindView(R.id.tv_revise_local_text)
    TextView         mLocalText;
    /**
     * Shows the current media selection; tapping its add cell reaches onImageClick with which
     * equal to 1.
     */
    @BindView(R.id.ng_revise_img)
    NineGridView     mImgNine;      // 九宫格
    /**
     * Spacer whose height is set to keyboardHeight in initView and shown together with the image
     * panel, so the scroll content can reach above the panel that covers the bottom of the screen.
     */
    @BindView(R.id.view_img_bottom)
    View             mImgBottom;
    @BindView(R.id.iv_revise_time_time)
    ImageView        mTimeTime;
    @BindView(R.id.iv_revise_time_delete)
    ImageView        mTimeDelete;
    @BindView(R.id.iv_revise_time_right)
    ImageView        mTimeRight;
    @BindView(R.id.tv_revise_time_text)
    TextView         mTimeText;
    /**
     * Row of six repeat options, hidden until a reminder time is picked and hidden again by
     * clearTime.
     */
    @BindView(R.id.lLayout_revise_mode)
    View             mLayoutMode;   // 闹铃重复模式
    @BindView(R.id.tv_repeat_no)
    TextView         mRepeatNo;
    @BindView(R.id.tv_repeat_day)
    TextView         mRepeatDay;
    @BindView(R.id.tv_repeat_work)
    TextView         mRepeatWork;
    @BindView(R.id.tv_repeat_week)
    TextView         mRepeatWeek;
    @BindView(R.id.tv_repeat_month)
    TextView         mRepeatMonth;
    @BindView(R.id.tv_repeat_year)
    TextView         mRepeatYear;
    /**
     * Lead-time row, hidden together with its divider until a reminder time is picked.
     */
    @BindView(R.id.rLayout_revise_notify)
    View             mLayoutNotify;
    @BindView(R.id.tv_revise_notify)
    TextView         mNotifyTime;
    @BindView(R.id.tv_revise_notify_title)
    TextView         mNotifyTitle;
    @BindView(R.id.line_notify)
    View             mLineNotify;
    // *************************************************************************
    private PopupWindow voicePopup;
    private View         voiceView;

    /**
     * Built once in showTimePicker and reused; onBackPressed dismisses it when it is showing.
     */
    private PopupWindow clockPopup;
    /**
     * Built once in showNotifyPicker and reused in the same way as clockPopup.
     */
    private PopupWindow notifyPopup;

    // **************************************************** popups
    // ****************************************************
    private KeyBoardClockView   clockView;  // 时间选择器
    private KeyBoardClockView2  notifyClock;// 闹铃设置，提前选择器
    private EmoticonPanelService emoticonService;
    private VoicePanelService    voiceService;   // 语音操作界面

    private View emoticonView;
    private InputMethodManager inputManager;
    /**
     * Height in pixels of every bottom panel (both pickers, the recorder and the image panel),
     * taken in initView from the keyboard library's default keyboard height; it holds -1 only
     * until initView runs.
     */
    private int keyboardHeight = -1;

    /**
     * Seconds elapsed since midnight at initView time; added to baseTime to date a memo. For
     * example, opening the screen at 09:30 gives 34200.
     */
    private long   nowSeconds;
    /**
     * Chosen reminder in epoch seconds, or -1 while no time is picked; submitArrange tests for -1.
     */
    private long   remindTime  = -1;
    /**
     * Lead time from the notify picker, copied to ahead_time on submit; 0 means no lead.
     */
    private long   aheadTime   = 0;
    /**
     * Seconds value received in initView; the time picker starts at baseTime plus today's elapsed
     * time, and memos are stamped baseTime + nowSeconds.
     */
    private long   baseTime;
    /**
     * One of NO, DAILY, WORKDAY, WEEKLY, MONTHLY or YEARLY, kept in step with the selected repeat
     * label and copied to recurrence_mode on submit.
     */
    private String recurrenceMode;
    // **************************************************** bean
    // ****************************************************
    private ArrangeInfo arrangeInfo;
    private String      voicePath;
    /**
     * Remote id received in onVoiceReady; submitArrange builds a VoiceInfo only from a non-blank
     * id.
     */
    private String      voiceId;
    /**
     * Recording length in whole seconds, stored as text; submitArrange turns it back into an int
     * with Integer.parseInt.
     */
    private String      voiceDuration;
    private LocationInfo     location;
    /**
     * Upload results delivered through submitContent; submitArrange uses them only while hasImages
     * is true.
     */
    private String           emoticonUrl;
    private ArrayList<ImageInfo> images;
    // **************************************************** 状态
    // ****************************************************
    private boolean   canSave      = false;
    /**
     * Section flags: submitArrange drops a section's data when its flag is false, whatever values
     * are still stored.
     */
    private boolean   hasVoice     = false;
    private boolean   hasLocation  = false;
    private boolean   hasTime      = false;
    private boolean   hasImages    = false;

    private Resources      resources;
    private ScaleAnimation scaleDownAnim;
    private ScaleAnimation scaleUpAnim;
    private AlphaAnimation fadeInAnim;
    private AlphaAnimation fadeOutAnim;
    private TranslateAnimation slideInAnim;
    private TranslateAnimation slideOutAnim;

    private String[] notifyOptions = {"不提前", "10分钟", "20分钟", "30分钟"};
    private boolean  isRecording = false; // 是否正在录音，决定返回按钮功能
    private int prevTitleLength;    // 之前标题长度，以判断隐藏控件的时机
    private int curTitleLength;
    /**
     * Gate the one-time icon animations: each flag is true while its section is empty and is
     * cleared after the first value is set. The matching clear method sets it back to true, so the
     * next pick animates again.
     */
    private boolean firstNotify   = true;
    private boolean firstTime     = true;
    private boolean firstLocation = true;

    @Override
    protected BasePresenter createPresenter()
    {
        // The presenter comes from createArrangePresenter, which is protected so a subclass can
        // supply its own ArrangeCreatePresenter; every presenter call in this class casts to that
        // type.
        return createArrangePresenter();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.act_revise;
    }

    protected ArrangeCreatePresenter createArrangePresenter()
    {
        return new ArrangeCreatePresenter();
    }

    /**
     * Slide distance in pixels for the icon animations (28dp, converted in initView). The slide
     * animations are cached on first use, so this must be set before any of them is created.
     */
    private int slideDistance = 0;
    @Override
    public void initView(long base)
    {
        // Integer division drops the milliseconds, for example 34,200,456 ms becomes 34200 s.
        nowSeconds = DateUtils.getTodayElapsedMillis() / 1000;
        baseTime = base;
        resources =  getResources();
        // Starts with the no-repeat label selected, matching the initial recurrenceMode.
        mRepeatNo.setSelected(true);
        recurrenceMode = "NO";
        mLayoutMode.setVisibility(View.GONE);
        appbar.setTitleText("新 建");
        TextView tv = appbar.getRightTextView();
        // The save text starts dim until updateSaveState finds some input.
        tv.setTextColor(resources.getColor(R.color.white_44));
        arrangeInfo = new ArrangeInfo();
        slideDistance = DisplayUtils.dipToPixelsFromContext(this, 28F);
        keyboardHeight = sj.keyboard.utils.EmoticonsKeyboardUtils.getDefKeyboardHeight(this);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the height is then overwritten with
        // keyboardHeight, so the spacer matches the panel exactly.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.height = keyboardHeight;
        mImgBottom.setLayoutParams(params);
        mEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int
                    count, int
                    after) {
                // Length before the edit, compared with the length after it in afterTextChanged.
                prevTitleLength = s.length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int
                    before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                curTitleLength = s.length();
                // Any title change can flip the save state, because a non-blank title alone is
                // enough to save.
                updateSaveState();
                // Animation changes only when the title crosses between empty and
                // non-empty. Going from "a" to "ab" does not animate, and pasting into an empty field
                // fires once.
                if(prevTitleLength == 0 && curTitleLength > 0) {
                    mTitle.startAnimation(exitAnimation(SHORT_DURATION));
                } else if(prevTitleLength > 0 && curTitleLength == 0) {
                    mTitle.startAnimation(enterAnimation(LONG_DURATION));
                }
            }
        });
        // Default lead-time state: the "no lead" text, with the title label pushed straight into
        // its exit pose.
        mNotifyTime.setText("不提前");
        // Clearing firstNotify here means the check in onTimeSelect finds it false, so that
        // callback does not animate the label.
        firstNotify = false;
        // A zero-length exit animation with fill-after jumps the label directly to its shrunk,
        // raised state.
        mNotifyTitle.startAnimation(exitAnimation(ZERO_DURATION));
        mLayoutNotify.setVisibility(View.GONE);
        mLineNotify.setVisibility(View.GONE);
        // After init, taps on the add cell and on images arrive in onImageClick.
        mImgNine.init();
        mImgNine.setOnImageClickListener(this);
    }

    @SuppressWarnings("ConstantConditions")
    @OnClick({R.id.parent_revise, R.id.scroll_content, R.id
            .rLayout_revise_voice,
            R.id.rLayout_revise_local, R.id.iv_revise_voice_audio, R.id
                    .iv_revise_voice_delete,
            R.id.iv_revise_local_delete, R.id.rLayout_revise_time, R.id
                    .iv_revise_time_delete,
            R.id.rLayout_revise_notify, R.id.tv_repeat_no, R.id
                    .tv_repeat_day, R.id.tv_repeat_work,
            R.id.tv_repeat_week, R.id.tv_repeat_month, R.id.tv_repeat_year})
    public void onClick(View view)
    {
        // If the image panel is open, the tap only closes it, so a first tap anywhere just
        // dismisses the panel. By the time the switch runs the panel is already closed, so the two
        // background cases below call checkEmoticonPanel again only as a no-op.
        if (checkEmoticonPanel()) return;
        switch (view.getId()) {
            case R.id.parent_revise:
                checkEmoticonPanel();
                break;
            case R.id.scroll_content:
                checkEmoticonPanel();
                break;
            case R.id.rLayout_revise_voice:    // 播放这段语音
                ((ArrangeCreatePresenter) presenter).playVoice
                        (arrangeInfo, voicePath);
                break;
            case R.id.iv_revise_voice_delete:  // 删除这段语音
                clearVoice();
                break;
            case R.id.iv_revise_voice_audio:   // 录一段语音
                startRecording();
                break;
            case R.id.rLayout_revise_local:    // 选择地点
                pickLocation();
                break;
            case R.id.iv_revise_local_delete:  // 删除这段地点
                clearLocation();
                break;
            case R.id.rLayout_revise_time:     // 选择时间
                showTimePicker();
                break;
            case R.id.iv_revise_time_delete:   // 删除选择的时间
                clearTime();
                break;
            case R.id.rLayout_revise_notify:   // 提前提醒时间选项
                showNotifyPicker();
                break;
            // Each repeat case first deselects all six labels so exactly one stays selected, then
            // stores the matching mode string.
            case R.id.tv_repeat_no:            // 设置不重复
                clearRepeatSelection();
                mRepeatNo.setSelected(true);
                recurrenceMode = "NO";
                break;
            case R.id.tv_repeat_day:           // 设置按天重复
                clearRepeatSelection();
                mRepeatDay.setSelected(true);
                recurrenceMode = "DAILY";
                break;
            case R.id.tv_repeat_work:          // 设置工作日重复
                clearRepeatSelection();
                mRepeatWork.setSelected(true);
                recurrenceMode = "WORKDAY";
                break;
            case R.id.tv_repeat_week:          // 按周重复
                clearRepeatSelection();
                mRepeatWeek.setSelected(true);
                recurrenceMode = "WEEKLY";
                break;
            case R.id.tv_repeat_month:         // 按月重复
                clearRepeatSelection();
                mRepeatMonth.setSelected(true);
                recurrenceMode = "MONTHLY";
                break;
            case R.id.tv_repeat_year:          // 按年重复
                clearRepeatSelection();
                mRepeatYear.setSelected(true);
                recurrenceMode = "YEARLY";
                break;
        }
    }

    /** 删除时间 */
    private void clearTime()
    {
        // Returns the time section to its initial state: the -1 sentinel, repeat back to NO and
        // hidden, lead time 0 and hidden, and firstTime set so the next pick replays the icon
        // animations.
        hasTime = false;
        remindTime = -1;
        firstTime = true;
        clearRepeatSelection();
        mLayoutMode.setVisibility(View.GONE);
        mRepeatNo.setSelected(true);
        recurrenceMode = "NO";
        mLayoutNotify.setVisibility(View.GONE);
        mLineNotify.setVisibility(View.GONE);
        aheadTime = 0;
        // The notify picker exists only after it has been opened once; when it exists, its wheel
        // is reset to 0 to match aheadTime.
        if (notifyClock != null) notifyClock.setTime(aheadTime);
        mNotifyTime.setText("不提前");
        updateSaveState();
        // The delete icon is faded and disabled rather than hidden; fill-after on the fade keeps
        // it invisible.
        mTimeDelete.startAnimation(fadeOut(LONG_DURATION));
        mTimeDelete.setEnabled(false);
        mTimeText.setText("");
        mTimeTime.startAnimation(enterAnimation(LONG_DURATION));
        mTimeTime.setImageResource(R.drawable.icon_revise_time_purple);
        mTimeRight.startAnimation(fadeIn(LONG_DURATION));
    }

    /** 删除地点 */
    private void clearLocation()
    {
        // With the location nulled, pickLocation opens the plain picker instead of one seeded with
        // the old place.
        location = null;
        hasLocation = false;
        firstLocation = true;
        updateSaveState();
        mLocalDelete.startAnimation(fadeOut(LONG_DURATION));
        mLocalDelete.setEnabled(false);
        mLocalText.setText("");
        mLocalLocal.startAnimation(enterAnimation(LONG_DURATION));
        mLocalLocal.setImageResource(R.drawable.icon_revise_local_purple);
        mLayoutLocal.setEnabled(true);
        mLocalRight.startAnimation(fadeIn(LONG_DURATION));
    }

    /** 清除语音 */
    private void clearVoice()
    {
        // Clears the path, id and length so that neither the upload branch in onAppbarClick nor
        // the VoiceInfo step in submitArrange picks up the old clip. The presenter then stops
        // playback of the removed clip.
        voiceDuration = "";
        voicePath = "";
        voiceId = "";
        hasVoice = false;
        updateSaveState();
        mVoiceVoice.setImageResource(R.drawable.icon_voice_play_purple3);
        mLayoutVoice.startAnimation(fadeOut(SHORT_DURATION));
        mLayoutVoice.setEnabled(false);
        mVoiceDelete.startAnimation(fadeOut(SHORT_DURATION));
        mVoiceDelete.setEnabled(false);
        mVoiceAudio.startAnimation(enterAnimation(LONG_DURATION));
        mVoiceAudio.setEnabled(true);
        mVoiceAudio.setImageResource(R.drawable.icon_revise_audio_purple);
        ((ArrangeCreatePresenter) presenter).stopVoice();
    }

    /** 显示选择闹铃提醒时间 */
    private void showNotifyPicker()
    {
        // Hides the soft keyboard first so it does not sit over the picker popup.
        if (appbar != null)
        {
            ViewUtils.hideSoftInputForView(appbar);
        }
        // The popup and the picker are built only on first use; later calls go straight to
        // showAtLocation, and the wheel keeps its last value.
        if (notifyClock == null) {
            notifyClock = new KeyBoardClockView2(this, TimePickerView.Type
                    .HOURS_MINS);
            notifyClock.setTime(aheadTime);
            RelativeLayout contentView = (RelativeLayout) LayoutInflater.from
                    (this).inflate(R.layout.pop_arrange, null);
            contentView.setBackgroundDrawable(getResources()
                    .getDrawable(R.color.colorPopupBg));
            // Wrap-content width and keyboardHeight height, aligned to the bottom, so the picker
            // sits where the keyboard would be.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (-2, keyboardHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentView.addView(notifyClock, params);
            // A full-screen popup whose tinted content view acts as a backdrop; a tap on it
            // outside the picker reaches the content click listener and dismisses the popup.
            notifyPopup = new PopupWindow(contentView, WindowManager
                    .LayoutParams.MATCH_PARENT,
                                          WindowManager.LayoutParams
                                                  .MATCH_PARENT);
            notifyPopup.setTouchable(true);
            notifyPopup.setOutsideTouchable(true);
            notifyPopup.setSoftInputMode(WindowManager.LayoutParams
                                                 .SOFT_INPUT_ADJUST_RESIZE);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyPopup.dismiss();
                }
            });
            notifyClock.setOnTimeSelectListener(new KeyBoardClockView2
                                                        .OnTimeSelectListener() {
                @Override
                public void onTimeSelect(long time)
                {
                    // The lead chosen on the hours and minutes wheel is formatted for display and
                    // stored unchanged in aheadTime.
                    mNotifyTime.setText(FormatUtils.formatAdvanceTime(time));
                    aheadTime = time;
                    if(firstNotify) {
                        mNotifyTitle.startAnimation(exitAnimation
                                (LONG_DURATION));
                    }
                    firstNotify = false;
                    notifyPopup.dismiss();
                }
            });
        }
        notifyPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /** 选择地点 */
    private void pickLocation()
    {
        ((ArrangeCreatePresenter) presenter).stopVoice();
        // Playback is stopped first. A previously chosen location seeds the picker, and the result
        // returns to onActivityResult under LOCATION_REQUEST.
        if (location != null) {
            launchForResult(LocationIntents.createLocationIntentWithInfo
                    (this, location),
                            LOCATION_REQUEST);
        } else {
            launchForResult(LocationIntents.createLocationIntent(this),
                            LOCATION_REQUEST);
        }
    }

    /**
     * Animation lengths in milliseconds; ZERO_DURATION jumps straight to the end state.
     */
    private final int LONG_DURATION = 600;
    private final int SHORT_DURATION = 200;
    private final int ZERO_DURATION = 0;
    /**
     * Request codes for launchForResult, matched in onActivityResult alongside the image
     * selector's own codes.
     */
    private final int LOCATION_REQUEST = 1000;
    private final int IMG_REQUEST = 1001;
    private final int SELECT_REQUEST = 1002;
    /**
     * Used only to post the scroll-to-bottom so it runs after the panel is laid out.
     */
    private Handler handler = new Handler();


    /** 关闭显示在九宫格下方的表情板 */
    private boolean checkEmoticonPanel()
    {
        // Returns true only when it actually closed the panel, which lets onClick swallow that
        // tap.
        if (emoticonShown) {
            mImgBottom.setVisibility(View.GONE);
            emoticonView.setVisibility(View.GONE);
            mImgNine.showAddButton();
            emoticonShown = false;
            return true;
        }
        return false;
    }

    /**
     * emoticonShown tracks whether the panel is visible, firstEmoticonAdd means its view is not
     * yet attached to parent, and emoticonGranted holds the last storage-permission result.
     */
    private boolean emoticonShown     = false;
    private boolean firstEmoticonAdd  = true;
    private boolean emoticonGranted   = false;

    /**
     * 显示在九宫格下方的表情板
     */
    private void toggleEmoticonPanel()
    {
        // Three paths. An open panel is closed. With no service yet, one is created, and its
        // permission callback then initializes and shows the panel. Otherwise the existing service
        // is reused with the stored permission result.
        if (emoticonShown) {
            mImgBottom.setVisibility(View.GONE);
            emoticonView.setVisibility(View.GONE);
            mImgNine.showAddButton();
            emoticonShown = false;
        } else if (emoticonService == null) {
            emoticonService = new EmoticonPanelService(this,
                                                       new
                                                               EmoticonPanelService
                                                               .OnEmoticonPerListener() {
                @Override
                public void onPerResult(boolean perGranted) {
                    emoticonGranted = perGranted;
                    initEmoticonPanel(emoticonGranted);
                }
            });
        } else {
            showEmoticonPanel(emoticonGranted);
        }
    }

    /**
     * 初始化表情板
     */
    private void initEmoticonPanel(boolean perGranted)
    {
        // Reads the field, which the permission callback set to the same value just before this
        // call. On denial the service is dropped, so the next tap creates a new one and asks for
        // permission again.
        if (emoticonGranted) {
            emoticonView = emoticonService.initView();
            emoticonService.setOnEmoticonClickLisenter(new EmoticonPanelService.OnEmoticonClickLisenter() {
                @Override
                public boolean onClickBtn(int type)
                {
                    // Button types from the panel: 1 starts the camera and 0 opens the multi-image
                    // picker with the current selection. Both results come back through
                    // onActivityResult.
                    if (type == 1) {    // 拍照
                        PhotoPicker
                                .getInstance()
                                .startImageChooser(PublishActivity
                                                           .this, PhotoPicker
                                                           .requestCameraCode);
                    } else if (type == 0) { // 选图
                        PhotoPicker.getInstance().pickNineImages(PublishActivity
                                                                         .this,
                                                                 emoticonService
                                                                         .getSelectedMedias());
                    }
                    return true;
                }

                @Override
                public boolean onClickEmoticon(int position, LocalMedia info)
                {
                    // The full media list goes into UserSession before the preview opens, while
                    // the intent itself carries only the selection and the tapped position.
                    UserSession.setImageList(emoticonService.getAllMedias());
                    launchForResult(PreviewSelectIntents
                                            .buildPreviewSelectIntent
                                                    (PublishActivity.this,
                                                     emoticonService.getSelectedMedias(),
                                                     position),
                                    SELECT_REQUEST);
                    return true;
                }
            });
            emoticonService.setOnEmoticonChangedLisenter(new EmoticonPanelService
                    .OnEmoticonChangedLisenter2() {
                @Override
                public void onEmoticonSetChanged(ArrayList<LocalMedia> set)
                {
                    // The grid mirrors the panel's selection, and an empty set turns hasImages off
                    // so the save text can dim again.
                    mImgNine.set(set);
                    hasImages = set.size() > 0;
                    updateSaveState();
                }
            });
            showEmoticonPanel(emoticonGranted);
        } else {
            emoticonService = null;
            showToastRes(R.string.permiss_prompt_denied_storage);
        }
    }

    /**
     * 显示表情键盘
     *
     * @param perGranted 文件读写权限授权结果
     */
    private void showEmoticonPanel(boolean perGranted)
    {
        // Does nothing when storage permission was denied.
        if (perGranted) {
            // The first show attaches the panel to parent, bottom-aligned at keyboardHeight; later
            // shows only make it visible again. Picture data is reloaded on every show.
            if (firstEmoticonAdd) {
                emoticonService.initPictureData();
                RelativeLayout.LayoutParams params = new RelativeLayout
                        .LayoutParams(WindowManager
                                              .LayoutParams.MATCH_PARENT,
                                      keyboardHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                parent.addView(emoticonView, params);
                firstEmoticonAdd = false;
            } else {
                emoticonService.initPictureData();
                emoticonView.setVisibility(View.VISIBLE);
            }
            // The spacer appears with the panel, and the grid's add cell is hidden while the panel
            // is open.
            mImgBottom.setVisibility(View.VISIBLE);
            emoticonShown = true;
            mImgNine.hideAddButton();
            // Posted so that fullScroll runs after the next layout pass, when the spacer's height
            // counts toward the scroll range.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    content.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    @Override
    public void onImageClick(int which, int position, LocalMedia info)
    {
        // which 1 is the add cell: the keyboard goes down, then the panel toggles. Any other tap
        // opens a preview that can remove images, and its result returns under IMG_REQUEST.
        if (which == 1) {
            hideKeyboard();
            toggleEmoticonPanel();
        } else {
            launchForResult(PreviewDeleteIntents.buildPreviewDeleteIntent
                            (PublishActivity.this, emoticonService
                                     .getSelectedMedias(),
                             position),
                            IMG_REQUEST);
        }
    }

    /**
     * 开始录音
     */
    private void startRecording()
    {
        if (appbar != null)
        {
            ViewUtils.hideSoftInputForView(appbar);
        }
        // Each recording builds a new service, a new view and a new popup.
        voiceService = new VoicePanelService(this);
        voiceService
                .setOnVoicePanelEventListener(new VoicePanelService.OnVoicePanelEventListener() {
                    @Override
                    public void onStatusChange(int statusCode) {
                        // Status codes from the panel: 0 shows the popup, 1 marks recording as
                        // running, 2 means recording could not start, and 3 closes the popup
                        // without a result.
                        if (statusCode == 0) {
                            voicePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
                        } else if (statusCode == 1) {
                            isRecording = true;
                        } else if (statusCode == 2) { // 录音无法开始
                            voicePopup.dismiss();
                            isRecording = false;
                            showToastRes(R.string.toast_recording_start_error);
                        } else if (statusCode == 3) {
                            voicePopup.dismiss();
                            isRecording = false;
                        }
                    }

                    @Override
                    public void onRecordingFinished(int recordTime,
                                                    String recordPath)
                    {
                        isRecording = false;
                        voicePopup.dismiss();
                        // Clips under one second are rejected with a toast and leave the voice
                        // fields unchanged. For example, recordTime 0 only shows the toast, while
                        // recordTime 5 is stored and displayed as 5''.
                        if (recordTime < 1) {
                            ToastUtil.showToastRes(PublishActivity.this, R.string
                                    .toast_message_recording_less);
                        } else {
                            hasVoice = true;
                            updateSaveState();
                            // Kept as a string both for display and for parseInt in submitArrange.
                            voiceDuration = recordTime + "";
                            voicePath = recordPath;
                            // 设置显示出来
                            mLayoutVoice.setVisibility(View.VISIBLE);
                            mVoiceDelete.setVisibility(View.VISIBLE);
                            mVoiceTime.setText(voiceDuration + "''");
                            // While a clip exists, the record button is shrunk away, greyed and
                            // disabled; clearVoice reverses this.
                            mVoiceAudio.startAnimation(exitAnimation(SHORT_DURATION));
                            mVoiceAudio.setEnabled(false);
                            mVoiceAudio.setImageResource(R.drawable.icon_revise_audio_gray);
                            mLayoutVoice.startAnimation(fadeIn(LONG_DURATION));
                            mLayoutVoice.setEnabled(true);
                            mVoiceDelete.startAnimation(fadeIn(LONG_DURATION));
                            mVoiceDelete.setEnabled(true);
                        }
                    }
                });
        voiceView = voiceService.initView(false);
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.pop_arrange, null);
        contentView.setBackgroundDrawable(getResources().getDrawable(R.color
                                                                             .colorPopupBg));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (-2, keyboardHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.addView(voiceView, params);
        // The last argument makes the popup focusable, and outside touches are off. With the click
        // listeners cleared below, a tap on the backdrop cannot close the recorder, which closes
        // only through the status and finish callbacks.
        voicePopup = new PopupWindow(contentView, WindowManager.LayoutParams
                .MATCH_PARENT,
                                     WindowManager.LayoutParams.MATCH_PARENT,
                                     true);
        voicePopup.setTouchable(true);
        voicePopup.setOutsideTouchable(false);
        voicePopup.setSoftInputMode(WindowManager.LayoutParams
                                            .SOFT_INPUT_ADJUST_RESIZE);

        contentView.setOnClickListener(null);
        voiceView.setOnClickListener(null);
        // Started last, after voicePopup is assigned, because the status callback for code 0 shows
        // that popup.
        voiceService.startRecoiding(); // 开始录音
    }

    /** 显示闹铃时间选择器 */
    private void showTimePicker()
    {
        if (appbar != null)
        {
            ViewUtils.hideSoftInputForView(appbar);
        }
        // Built once, like the notify picker; later calls show the same popup with its last date.
        if (clockView == null) {
            clockView = new KeyBoardClockView(this, TimePickerView.Type
                    .MONTH_DAY_HOUR_MIN);
            // baseTime is in seconds and the elapsed part is in milliseconds, so the base is
            // scaled first. The wheel therefore opens at the current time of day on the base day.
            long millis = baseTime * 1000 + DateUtils
                    .getTodayElapsedMillis();
            clockView.setTime(new Date(millis));
            RelativeLayout contentView = (RelativeLayout) LayoutInflater.from
                    (this).inflate(R.layout.pop_arrange, null);
            contentView.setBackgroundDrawable(getResources()
                                                      .getDrawable(R.color
                                                                           .colorPopupBg));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (-2, keyboardHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentView.addView(clockView, params);
            clockPopup = new PopupWindow(contentView, WindowManager
                    .LayoutParams.MATCH_PARENT,
                                         WindowManager.LayoutParams
                                                 .MATCH_PARENT);
            clockPopup.setTouchable(true);
            clockPopup.setOutsideTouchable(true);
            clockPopup.setSoftInputMode(WindowManager.LayoutParams
                                                .SOFT_INPUT_ADJUST_RESIZE);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clockPopup.dismiss();
                }
            });
            clockView.setOnTimeSelectListener(new KeyBoardClockView
                                                      .OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, boolean cancel)
                {
                    // A cancel only dismisses the popup. Otherwise the time is stored and the
                    // repeat and lead-time rows appear.
                    if (!cancel) {
                        hasTime = true;
                        showViews(mLayoutMode, mLayoutNotify, mLineNotify);
                        updateSaveState();
                        // Converts milliseconds to epoch seconds, for example 1,700,000,040,000 ms
                        // becomes 1,700,000,040.
                        remindTime = date.getTime() / 1000;
                        mTimeText.setText(DateUtils.formatSeconds
                                                  (remindTime,
                                                   "yyyy年MM月dd日  HH:mm"));
                        // The icon swap and fades run only on the first pick after an empty state;
                        // later picks change only the text.
                        if(firstTime) {
                            mTimeTime.startAnimation(exitAnimation(LONG_DURATION));
                            mTimeTime.setImageResource(R.drawable.icon_revise_time_gray);
                            mTimeText.setVisibility(View.VISIBLE);
                            mTimeText.startAnimation(fadeIn(LONG_DURATION));
                            mTimeDelete.setVisibility(View.VISIBLE);
                            mTimeText.setVisibility(View.VISIBLE);
                            mTimeDelete.startAnimation(fadeIn(LONG_DURATION));
                            mTimeDelete.setEnabled(true);
                            mTimeRight.startAnimation(fadeOut(LONG_DURATION));
                        }
                        firstTime = false;
                    }
                    clockPopup.dismiss();
                }
            });
        }
        clockPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 显示控件
     */
    private void showViews(View l, View m, View n)
    {
        // Each view is made visible only if it is not already, so repeated picks leave visible
        // rows alone.
        if(l.getVisibility() != View.VISIBLE) {
            l.setVisibility(View.VISIBLE);
        }
        if (m.getVisibility() != View.VISIBLE) {
            m.setVisibility(View.VISIBLE);
        }
        if(n.getVisibility() != View.VISIBLE) {
            n.setVisibility(View.VISIBLE);
        }
    }

    // ********************************* 动画 *********************************

    private AlphaAnimation fadeOut(int millSeconds)
    {
        // Each animation is created once and cached. Every call resets the duration of that shared
        // instance and returns it, and fill-after keeps the end alpha applied after it finishes.
        if (fadeOutAnim == null) {
            fadeOutAnim = new AlphaAnimation(1F, 0F);
            fadeOutAnim.setFillAfter(true);
        }
        fadeOutAnim.setDuration(millSeconds);
        return fadeOutAnim;
    }

    private AlphaAnimation fadeIn(int millSeconds)
    {
        if (fadeInAnim == null) {
            fadeInAnim = new AlphaAnimation(0F, 1F);
            fadeInAnim.setFillAfter(true);
        }
        fadeInAnim.setDuration(millSeconds);
        return fadeInAnim;

    }

    /** 缩小 */
    private ScaleAnimation scaleDown(int millSeconds)
    {
        if (scaleDownAnim == null) {
            // Scales from 1 to 0.9 on both axes. Pivot type 1 is Animation.RELATIVE_TO_SELF, and
            // with pivot 0,0 the view shrinks toward its top-left corner.
            scaleDownAnim = new ScaleAnimation(1F, 0.9F, 1F, 0.9F, 1, 0F, 1, 0F);
            scaleDownAnim.setFillAfter(true);
        }
        scaleDownAnim.setDuration(millSeconds);
        return scaleDownAnim;
    }

    /** 放大 */
    private ScaleAnimation scaleUp(int millSeconds)
    {
        if (scaleUpAnim == null) {
            scaleUpAnim = new ScaleAnimation(0.9F, 1F, 0.9F, 1F, 1, 0F, 1, 0F);
            scaleUpAnim.setFillAfter(true);
        }
        scaleUpAnim.setDuration(millSeconds);
        return scaleUpAnim;
    }

    /** 向上滑动 */
    public TranslateAnimation slideOut(int millSeconds)
    {
        if (slideOutAnim == null) {
            // Moves the view up by slideDistance pixels, the value read when the animation is
            // first created.
            slideOutAnim = new TranslateAnimation(Animation.ABSOLUTE, 0F,
                                                  Animation.ABSOLUTE, 0F,
                                                  Animation.ABSOLUTE, 0F,
                                                  Animation.ABSOLUTE, -slideDistance);
            slideOutAnim.setFillAfter(true);
        }
        slideOutAnim.setDuration(millSeconds);
        return slideOutAnim;
    }

    /** 向下滑回原位 */
    public TranslateAnimation slideIn(int millSeconds)
    {
        if (slideInAnim == null) {
            // The reverse of slideOut: it starts slideDistance above the view and ends at its
            // laid-out position.
            slideInAnim = new TranslateAnimation(Animation.ABSOLUTE, 0F,
                                                 Animation.ABSOLUTE, 0F,
                                                 Animation.ABSOLUTE, -slideDistance,
                                                 Animation.ABSOLUTE, 0F);
            slideInAnim.setFillAfter(true);
        }
        slideInAnim.setDuration(millSeconds);
        return slideInAnim;
    }

    /** 放大并向下滑回原位 */
    public AnimationSet enterAnimation(int millis)
    {
        // A new set on each call, combining the cached slide-in and scale-up. true shares one
        // interpolator, and the view ends at full size in its normal place, undoing exitAnimation.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideIn(millis));
        set.addAnimation(scaleUp(millis));
        set.setFillAfter(true);
        return set;
    }

    /** 缩小并向上滑动*/
    public AnimationSet exitAnimation(int millis)
    {
        // Shrinks the view to 90% and lifts it; with fill-after, the icon keeps that pose until
        // enterAnimation is run on it.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideOut(millis));
        set.addAnimation(scaleDown(millis));
        set.setFillAfter(true);
        return set;
    }


    // **************************************************** 回调 ****************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK are ignored for every request.
        if (resultCode == RESULT_OK) {
            if (requestCode == LOCATION_REQUEST) {  // 选择地点后的返回
                if (data != null) {
                    // Reads the chosen place; its label is shown as text beside a now visible
                    // delete icon.
                    location = (LocationInfo) data.getSerializableExtra("EXTRA_LOCATION_INFO");
                    hasLocation = true;
                    updateSaveState();
                    mLocalDelete.setVisibility(View.VISIBLE);
                    mLocalText.setVisibility(View.VISIBLE);
                    mLocalText.setText(location.label);
                    // Icon and arrow animations run only on the first location after an empty
                    // state.
                    if(firstLocation) {
                        mLocalLocal.startAnimation(exitAnimation(LONG_DURATION));
                        mLocalLocal.setImageResource(R.drawable.icon_revise_local_gray);
                        mLocalDelete.startAnimation(fadeIn(LONG_DURATION));
                        mLocalDelete.setEnabled(true);
                        mLocalRight.startAnimation(fadeOut(LONG_DURATION));
                    }
                    firstLocation = false;
                }
            } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) { // 返回选中的图片列表
                // The image selector returns a serializable list under "outputList"; camera
                // results are read instead from the path stored in PhotoPicker.
                ArrayList medias = (ArrayList) data.getExtras().getSerializable("outputList");
                emoticonService.setSelectdEmoticons(medias);
            } else if (requestCode == ImageSelectorActivity.REQUEST_CAMERA) {  // 拍照返回图片路径
                String path = PhotoPicker.getInstance().getPhotoPath();
                LocalMedia info = new LocalMedia(LocalMedia.ImgType.CAMERA, path);
                emoticonService.addSelectdEmoticon(info);
            } else if (requestCode == IMG_REQUEST) {
                ArrayList medias = (ArrayList) data.getExtras().getSerializable("imgInfos");
                emoticonService.setSelectdEmoticons(medias);
            } else if (requestCode == SELECT_REQUEST) {
                ArrayList medias = (ArrayList) data.getExtras().getSerializable("selectInfo");
                emoticonService.setSelectdEmoticons(medias);
            }
        }
    }

    /** 保存的回调 */
    @Override
    public void onAppbarClick(View v, int which)
    {
        // Only the right text triggers a save here; every click is passed to the base handler
        // afterwards.
        if (which == Appbar.RIGHT_TEXT) {
            if (!canSave) return;
            AnalyticsUtils.recordEvent(AppConstants2.EVENT_ARRANGE_SAVE);
            // Save chain: voice upload first, then images, then submitArrange, with onVoiceReady
            // and submitContent continuing the chain. The voice branch is chosen by the stored
            // path, not by hasVoice.
            if (FormatUtils.isNotBlank(voicePath)) {
                ((ArrangeCreatePresenter) presenter).uploadVoice
                        (voicePath);
            } else if (hasImages) {
                ((ArrangeCreatePresenter) presenter).uploadImages(emoticonService.getSelectedMedias());
            } else {
                submitArrange();
            }
        }
        super.onAppbarClick(v, which);
    }

    /** 组装闹铃信息并提交 */
    private void submitArrange()
    {
        // The title is copied exactly as typed, including when it is empty.
        arrangeInfo.text = mEditTitle.getText()
                .toString();
        // A voice is attached when an id was received, and the hasVoice check right after removes
        // it again if the clip was cleared.
        if (FormatUtils.isNotBlank(voiceId)) {
            VoiceInfo voiceInfo = new VoiceInfo();
            voiceInfo.voice_id = voiceId;
            voiceInfo.duration = Integer.parseInt(voiceDuration);
            arrangeInfo.voice = voiceInfo;
        }
        if(!hasVoice) arrangeInfo.voice = null;
        // Images, emoticon and location follow the same pattern: attached when present, then
        // overridden to null when their flag is false.
        if (!ValidateUtil.isEmpty(images)) {
            arrangeInfo.images = images;
        }
        if (FormatUtils.isNotBlank(emoticonUrl)) {
            arrangeInfo.emoticon = emoticonUrl;
        }
        if (!hasImages) {
            arrangeInfo.images = null;
            arrangeInfo.emoticon = null;
        }
        if (location != null) {
            arrangeInfo.location = location;
        }
        if (!hasLocation) {
            arrangeInfo.location = null;
        }
        // Created and updated times share one millisecond value, while reminded_at is in seconds.
        arrangeInfo.updated_ts = System.currentTimeMillis();
        arrangeInfo.created_ts = arrangeInfo.updated_ts;
        // The -1 sentinel means no time was picked: the item becomes a memo dated baseTime +
        // nowSeconds, so a screen opened at 09:30 with base B gives B + 34200.
        if(remindTime != -1) {
            arrangeInfo.type_mode = "ARRANGE";
            arrangeInfo.reminded_at = remindTime;
        }else {
            arrangeInfo.type_mode = "MEMO";
            arrangeInfo.reminded_at = baseTime + nowSeconds;
        }
        arrangeInfo.ahead_time = aheadTime;
        // hasTime has the last word: even with a stored remindTime, a false flag forces a memo
        // with no lead time.
        if(!hasTime) {
            arrangeInfo.type_mode = "MEMO";
            arrangeInfo.ahead_time = 0;
            arrangeInfo.reminded_at = baseTime + nowSeconds;
        }
        arrangeInfo.recurrence_mode = recurrenceMode;
        // Any mode other than NO gets a Recurrence that starts at the beginning of the reminder's
        // day, converted from seconds to milliseconds, then to day start, then back to seconds,
        // with end_at 0. An analytics event records the mode.
        if(!"NO".equals(recurrenceMode)) {
            arrangeInfo.recurrence = new Recurrence();
            arrangeInfo.recurrence.start_at = DateUtils.getDayStartMillis(arrangeInfo.reminded_at * 1000) / 1000;
            arrangeInfo.recurrence.end_at = 0;
            HashMap<String, String> map = new HashMap<>();
            map.put("type", recurrenceMode);
            AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_ARRANGE_REPEAT, map);
        }
        // Marked as a new item; setAlarm also receives hasTime.
        arrangeInfo.source = "NEW";
        ((ArrangeCreatePresenter) presenter).setAlarm
                (arrangeInfo, hasTime);
    }

    /** 返回结果并关闭 */
    @Override
    public void finishWithResult(long unix)
    {
        // The caller receives the value under the "unix" extra together with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("unix", unix);
        setResult(RESULT_OK, intent);
        finish();
    }

    /** 图片信息就绪后提交 */
    @Override
    public void submitContent(String emoticon, ArrayList<ImageInfo> imageInfos)
    {
        // Stores the image upload results, then submits.
        emoticonUrl = emoticon;
        images = imageInfos;
        submitArrange();
    }

    /** 语音上传完毕 */
    @Override
    public void onVoiceReady(String remote_voice)
    {
        // Continues the save chain after the voice upload: images next if any are selected,
        // otherwise submit directly.
        voiceId = remote_voice;
        if(hasImages) {
            ((ArrangeCreatePresenter) presenter).uploadImages(emoticonService.getSelectedMedias());
        } else {
            submitArrange();
        }
    }

    @Override
    public void playVoiceAnimation()
    {
        // The cast needs the drawable set here to be an AnimationDrawable; it is started right
        // after being set.
        mVoiceVoice.setImageResource(R.drawable.anim_voice_playing_purple);
        AnimationDrawable ad = (AnimationDrawable) mVoiceVoice.getDrawable();
        ad.start();
    }

    @Override
    public void stopVoiceAnimation()
    {
        // Replacing the drawable with the static icon ends the playing animation.
        mVoiceVoice.setImageResource(R.drawable.icon_voice_play_purple3);
    }

    /**
     * 更新保存件的状态
     */
    private void updateSaveState()
    {
        // Any filled section or a non-blank title enables saving; white text marks the enabled
        // state and white_44 the disabled one.
        if(hasLocation || hasVoice || hasImages || hasTime || FormatUtils.isNotBlank(mEditTitle.getText().toString()))
        {
            canSave = true;
            TextView textView = appbar.getRightTextView();
            textView.setTextColor(resources.getColor(R.color.white));
        } else {
            canSave = false;
            TextView textView = appbar.getRightTextView();
            textView.setTextColor(resources.getColor(R.color.white_44));
        }
    }

    /**
     * Deselects all six repeat labels; callers then select exactly one.
     */
    private void clearRepeatSelection()
    {
        mRepeatNo.setSelected(false);
        mRepeatDay.setSelected(false);
        mRepeatWork.setSelected(false);
        mRepeatWeek.setSelected(false);
        mRepeatMonth.setSelected(false);
        mRepeatYear.setSelected(false);
    }

    private void hideKeyboard()
    {
        // The input manager is fetched on first use and cached.
        if (inputManager == null)
            inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(mEditTitle.getWindowToken(), 0);
    }

    // **************************************************** 系统回调 ****************************************************
    @Override
    public void onBackPressed()
    {
        // While recording, back does nothing and the recorder callbacks close the popup. Otherwise
        // back closes, in order, an open alert, the time popup or the notify popup. With unsaved
        // input it asks before quitting, and with none it leaves normally.
        if (isRecording) {
            // 此时，有可能在录音

        } else if (alertView != null && alertView.isShowing()) {
            alertView.dismiss();
        } else if (clockPopup != null && clockPopup.isShowing()) {
            clockPopup.dismiss();
        } else if (notifyPopup != null && notifyPopup.isShowing()) {
            notifyPopup.dismiss();
        } else if (canSave) {
            ((ArrangeCreatePresenter) presenter).showQuitAlert();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the screen cancels an active recording; when nothing is recording, it stops
        // voice playback instead.
        if (isRecording) {
            // 正在录音时取消录音
            if (voiceService != null) {
                voiceService.cancelRecording();
            }
        } else {
            ((ArrangeCreatePresenter) presenter).stopVoice();
        }
    }
}
