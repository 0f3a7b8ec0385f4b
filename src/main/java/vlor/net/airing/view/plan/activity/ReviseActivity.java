/*
 * Edits one existing reminder or memo entry. The presenter calls showArrange with the entry and a
 * base time, and that call fills the title, voice, location, time, lead-time, repeat and image
 * rows. Taps, picker callbacks and activity results then change a shared set of has, changed and
 * removed flags, and each change is followed by refreshSaveState, which decides whether saving is
 * allowed. Saving validates the reminder and picks a save path with getArrangeType. It then chains
 * voice upload, media upload and saveArrange through presenter callbacks, and saveArrange writes
 * the edited fields back into the entry and passes it to one of four presenter calls. Back
 * handling closes open popups first and asks before leaving when unsaved edits exist.
 */
package vlor.net.airing.view.plan.activity;

import android.content.Context;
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
import java.util.HashMap;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ToastUtil;
import net.elvinia.app.library.util.ValidateUtil;
import net.elvinia.app.library.view.contract.Contract;

import sj.keyboard.utils.EmoticonsKeyboardUtils;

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
import vlor.net.airing.utils.JsonUtils;
import vlor.net.airing.utils.MediaUtils;
import vlor.net.airing.utils.ViewUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.navigation.PreviewDeleteIntents;
import vlor.net.airing.view.main.navigation.PreviewSelectIntents;
import vlor.net.airing.view.message.intent.LocationIntents;
import vlor.net.airing.view.plan.contract.ReviseContract;
import vlor.net.airing.view.plan.edit.ArrangeEditPresenter2;
import vlor.net.airing.widget.custom.Appbar;
import vlor.net.airing.widget.custom.NineGridView;
import vlor.net.airing.widget.keyboard.EmoticonPanelService;
import vlor.net.airing.widget.keyboard.KeyBoardClockView;
import vlor.net.airing.widget.keyboard.KeyBoardClockView2;
import vlor.net.airing.widget.keyboard.VoicePanelService;

/**
 * Implements the image grid's click listener. Taps on the grid either toggle the emoticon panel or
 * open a preview where images can be deleted.
 */
public class ReviseActivity extends BaseActivity implements ReviseContract.ReviseView, NineGridView.OnImageClickListener {
    //-----------------------status-------------------------//
    private String recurrenceMode;
    /**
     * True while the entry has no time set, and saveArrange then stores it as "MEMO" with zero
     * lead time. It is set from the loaded type_mode and by switchToMemoMode, and cleared when a
     * time is confirmed in the date picker.
     */
    private boolean isMemoMode;
    /**
     * Set only by setRecurrenceMode, which runs only in showArrange. It therefore always describes
     * the entry as it was loaded, not the repeat option chosen on screen.
     */
    private boolean isRecurring;
    /**
     * Save path code from 1 to 4, computed by getArrangeType just before saving. saveArrange
     * branches on it.
     */
    private int type;
    //---------------date temp--------------//
    private boolean wasMemo;
    /**
     * Reminder seconds of an entry loaded as a memo. saveArrange restores this value when the
     * entry is still a memo, so an untouched memo keeps its stored time. Stays -1 for entries
     * loaded as arranges.
     */
    private long originalRemindedAt = -1;
    /**
     * Panel height in pixels, taken from the keyboard library's default keyboard height in
     * showArrange. It sizes the bottom spacer, the emoticon panel and every popup picker.
     */
    private int keyboardHeight = -1;
    /**
     * Server id of a newly recorded voice, filled by onVoiceUploaded. saveArrange builds a
     * VoiceInfo only when this is not blank.
     */
    private String voiceId;
    /**
     * Recorded length in seconds as a decimal string. saveArrange parses it with Integer.parseInt
     * whenever voiceId is not blank.
     */
    private String voiceDuration;
    /**
     * Images and emoticon of the entry as loaded. saveArrange writes them back unchanged when
     * checkImagesChanged finds no media difference.
     */
    private ArrayList<ImageInfo> originalImages;
    private ArrangeInfo originalArrangeInfo;
    private String originalEmoticon;
    /**
     * Reminder time in seconds confirmed in the date picker. -1 means no new time was picked in
     * this session, and saveArrange then keeps the stored reminded_at. switchToMemoMode resets it
     * to -1.
     */
    private long remindTime = -1;
    /**
     * Local file of a new recording. A non-blank value makes the save chain upload the voice
     * before anything else. clearVoice empties it.
     */
    private String voiceAudioPath;
    /**
     * Day start in seconds, passed in by the presenter with the entry. Recurring reminders are
     * moved onto this day, and isValidReminder requires the final reminder to lie within 86400
     * seconds after it.
     */
    private long baseTime;
    /**
     * Loaded time of day of a recurring reminder, shifted onto baseTime.
     */
    private long remindedAtTemp;
    /**
     * Matches the save button's bright or dimmed colour. onAppbarClick ignores save taps while
     * this is false.
     */
    private boolean canSave;
    private String[] aheadOptions = new String[]{"不提前", "10分钟", "20分钟", "30分钟"};

    //-----------------------icon temp--------------------------//
    private boolean hasVoice;
    /**
     * Three groups of flags. The has flags say whether a row currently holds content and drive
     * refreshSaveState. The changed flags feed hasUnsavedChanges. The removed flags make
     * saveArrange null a field even when the loaded entry had one.
     */
    private boolean voiceChanged;
    private boolean voiceRemoved;
    /**
     * False for memos and for entries without a time. Only a confirmed pick in the date picker, or
     * loading a timed arrange, sets it to true.
     */
    private boolean hasTime;
    private boolean timeChanged;
    private boolean hasLocation;
    private boolean locationChanged;
    private boolean locationRemoved;
    private boolean hasImages;
    /**
     * Set whenever the media set reported by the panel or the preview screen is empty. saveArrange
     * then clears emoticon and images whatever imagesChanged says.
     */
    private boolean imagesRemoved;
    /**
     * Not set by the media callbacks. checkImagesChanged recomputes it before saving and before
     * leaving.
     */
    private boolean imagesChanged;
    /**
     * Set on any text edit, even one that restores the original title.
     */
    private boolean titleChanged;
    /**
     * Emoticon and image list returned by the media upload through onEmoticonAndImagesChanged.
     * saveArrange uses them only when imagesChanged is true.
     */
    private String emoticonText;
    private ArrayList<ImageInfo> imageListSnapShot;
    /**
     * Media list built once from the loaded entry. It is the baseline that checkImagesChanged
     * compares the current selection against.
     */
    private ArrayList<LocalMedia> originalImageList;
    //--------------------objects--------------------------//
    private Resources resources;
    /**
     * Location returned by the location picker in this session. Null means nothing was picked, and
     * saveArrange then keeps or drops the loaded location depending on locationRemoved.
     */
    private LocationInfo locationInfo;
    private ArrangeInfo arrangeInfo;
    /**
     * Date-time picker and its popup. Both are built on the first showTimePicker call and reused
     * afterwards, so the picker keeps the last value chosen.
     */
    private KeyBoardClockView clockView;
    /**
     * Lead-time picker shown in timePopup. It is built on the first showNotifyPicker call, and
     * switchToMemoMode resets it to zero if it exists.
     */
    private KeyBoardClockView2 clockView2;
    private PopupWindow clockPopup;
    private PopupWindow timePopup;
    /**
     * Rebuilt together with voiceService and voicePopupView on every startRecording call.
     */
    private PopupWindow voicePopup;
    private VoicePanelService voiceService;
    private View voicePopupView;
    private EmoticonPanelService emoticonService;
    private InputMethodManager inputMethodManager;
    private View emoticonPanelView;
    /**
     * Each animation object below is created once and reused. Its duration is reset on every
     * request, so two views started in the same step run with the last duration set.
     */
    private AlphaAnimation fadeOutAnim;
    private AlphaAnimation fadeInAnim;
    private TranslateAnimation slideDownAnim;
    private TranslateAnimation slideUpAnim;
    private ScaleAnimation scaleUpAnim;
    private ScaleAnimation scaleDownAnim;

    //--------------propertys--------------//
    private long aheadTime = 0;
    /**
     * True from recorder status 1 until the recording finishes or the popup closes. While true,
     * back presses are ignored and onPause cancels the recording instead of stopping playback.
     */
    private boolean isRecording;
    /**
     * The isFirst flags mark a row whose icon is still in the large, unset position. The first
     * value picked plays the raise animation once, and clearing a row sets its flag back to true.
     */
    private boolean isFirstNotifySet = true;
    private boolean isFirstTimeSet = true;
    private boolean isFirstLocationSet = true;
    /**
     * Title lengths before and after each edit. They are used only to detect a change between an
     * empty and a non-empty title.
     */
    private int titleLengthBefore;
    private int titleLengthAfter;
    /**
     * Vertical shift, in pixels, of raised labels and icons. showArrange sets it to 28dp before
     * any slide animation is built, because the slide animations read it only when first created.
     */
    private int slideDistance = 0;
    private final int ANIM_DURATION_LONG = 600;
    private final int ANIM_DURATION_SHORT = 200;
    private final int ANIM_DURATION_NONE = 0;
    /**
     * Request codes for screens launched for a result and handled in onActivityResult. Image
     * selector and camera results use ImageSelectorActivity's own codes instead.
     */
    private final int REQUEST_LOCATION = 1000;
    private final int REQUEST_IMAGE = 1001;
    private final int REQUEST_EMOTICON = 1002;
    /**
     * Turns true the first time the emoticon panel reports a set change. From then on the panel
     * service, not the grid, holds the selected media.
     */
    private boolean isInit;

    //------------------view-------------------//
    @BindView(R.id.line_notify)
    View mLineNotify;
    @BindView(R.id.parent_revise)
    RelativeLayout parent;
    @BindView(R.id.scroll_revise)
    ScrollView content;
    @BindView(R.id.et_revise_title)
    EditText mEditTitle;
    @BindView(R.id.tv_revise_title)
    TextView mTitle;
    @BindView(R.id.ng_revise_img)
    NineGridView mImgNine;
    @BindView(R.id.rLayout_revise_voice)
    RelativeLayout mLayoutVoice;
    @BindView(R.id.iv_revise_voice_voice)
    ImageView mVoiceVoice;
    @BindView(R.id.tv_revise_voice_time)
    TextView mVoiceTime;
    @BindView(R.id.iv_revise_voice_delete)
    ImageView mVoiceDelete;
    @BindView(R.id.iv_revise_voice_audio)
    ImageView mVoiceAudio;
    @BindView(R.id.iv_revise_local_local)
    ImageView mLocalLocal;
    @BindView(R.id.tv_revise_local_text)
    TextView mLocalText;
    @BindView(R.id.iv_revise_local_delete)
    ImageView mLocalDelete;
    @BindView(R.id.iv_revise_local_right)
    ImageView mLocalRight;
    @BindView(R.id.tv_revise_time_text)
    TextView mTimeText;
    @BindView(R.id.iv_revise_time_delete)
    ImageView mTimeDelete;
    @BindView(R.id.iv_revise_time_right)
    ImageView mTimeRight;
    @BindView(R.id.iv_revise_time_time)
    ImageView mTimeTime;
    /**
     * The lead-time row, its divider and the repeat row are hidden for memos. showViews shows them
     * again once a time is confirmed.
     */
    @BindView(R.id.rLayout_revise_notify)
    View mLayoutNotify;
    @BindView(R.id.tv_revise_notify)
    TextView mNotifyTime;
    @BindView(R.id.tv_revise_notify_title)
    TextView mNotifyTitle;
    /**
     * The six repeat options act as a single-choice group. onClick clears all of them with
     * resetRepeatSelection and then selects one.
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
    @BindView(R.id.lLayout_revise_mode)
    View mLayoutMode;
    /**
     * Spacer under the content, sized to keyboardHeight in showArrange. It is shown together with
     * the emoticon panel so the scroll view can bring content above the panel.
     */
    @BindView(R.id.view_img_bottom)
    View mImgBottom;

    /**
     * The base class keeps the returned presenter in presenter. Every presenter call in this class
     * casts it to ArrangeEditPresenter2, so createArrangePresenter must return that type.
     */
    @Override
    protected Contract.Presenter createPresenter() {
        return createArrangePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_revise;
    }

    /**
     * Subclasses can override this to supply another ArrangeEditPresenter2.
     */
    protected ArrangeEditPresenter2 createArrangePresenter() {
        return new ArrangeEditPresenter2();
    }

    /**
     * Called by the presenter with the entry to edit and the day start in seconds. It sizes the
     * spacer, reads the repeat mode and then sets each row from the entry. Zero-length animations
     * make views jump straight to their final state. When event is null, only the spacer, the
     * resources and the save colour are set.
     */
    @Override
    public void showArrange(ArrangeInfo event, long baseTime) {
        slideDistance = DisplayUtils.dipToPixelsFromContext(this, 28.0F);
        keyboardHeight = EmoticonsKeyboardUtils.getDefKeyboardHeight(this);
        resources = getResources();
        // Must come after resources is assigned, because refreshSaveState reads colours from it. A
        // second call at the end takes in the has flags set below.
        refreshSaveState();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Height equals the keyboard height, so when the emoticon panel is attached at the bottom
        // of parent it does not cover content that can be scrolled above it.
        params.height = keyboardHeight;
        mImgBottom.setLayoutParams(params);
        arrangeInfo = event;
        if (arrangeInfo != null) {
            setRecurrenceMode(arrangeInfo.recurrence_mode);
            // Only recurring entries are deep-copied. Types 1 and 2 in saveArrange need the
            // untouched series to end it, while the edited entry becomes a new one.
            if (isRecurring) {
                cloneArrangeInfo(event);
            }
            this.baseTime = baseTime;
            if (FormatUtils.isNotBlank(arrangeInfo.text)) {
                mEditTitle.setText(arrangeInfo.text);
                // Raises the hint label at once when a title exists, which is the raised state the
                // text watcher assumes for a non-empty title.
                mTitle.startAnimation(slideUpAndScaleDown(ANIM_DURATION_NONE));
            }
            mEditTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    titleLengthBefore = s.length();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Marked on every keystroke. hasUnsavedChanges never compares the text with
                    // the loaded title.
                    titleChanged = true;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    titleLengthAfter = s.length();
                    refreshSaveState();
                    // Only the change between an empty and a non-empty title moves the hint label.
                    if (titleLengthBefore == 0 && titleLengthAfter > 0) {
                        mTitle.startAnimation(slideUpAndScaleDown(ANIM_DURATION_SHORT));
                    } else if (titleLengthBefore > 0 && titleLengthAfter == 0) {
                        mTitle.startAnimation(slideDownAndScaleUp(ANIM_DURATION_LONG));
                    }
                }
            });
            if (arrangeInfo.voice != null) {
                hasVoice = true;
                // Shows the duration followed by two single quotes, the seconds mark used on this
                // row. Example: a duration of 5 shows as 5''.
                mVoiceTime.setText(arrangeInfo.voice.duration + "''");
                mLayoutVoice.setVisibility(View.VISIBLE);
                mVoiceDelete.setVisibility(View.VISIBLE);
                mLayoutVoice.startAnimation(fadeInAnimation(ANIM_DURATION_NONE));
                mVoiceDelete.startAnimation(fadeInAnimation(ANIM_DURATION_NONE));
                mVoiceAudio.startAnimation(slideUpAndScaleDown(ANIM_DURATION_NONE));
                // The record button stays disabled while a voice exists, so at most one voice is
                // kept. clearVoice enables it again.
                mVoiceAudio.setEnabled(false);
                mVoiceAudio.setImageResource(R.drawable.icon_revise_audio_gray);
            }
            if (arrangeInfo.location != null) {
                hasLocation = true;
                mLocalDelete.setVisibility(View.VISIBLE);
                mLocalText.setVisibility(View.VISIBLE);
                mLocalDelete.startAnimation(fadeInAnimation(ANIM_DURATION_NONE));
                // Combines the labels. When both exist the result is the custom label followed by
                // the place label in full-width parentheses, for example A（B). When only one
                // exists, that one is shown.
                String customLabel = arrangeInfo.location.custom_label;
                if (!TextUtils.isEmpty(arrangeInfo.location.label)) {
                    if (TextUtils.isEmpty(customLabel)) {
                        customLabel = arrangeInfo.location.label;
                    } else {
                        customLabel = customLabel + "（" + arrangeInfo.location.label + "）";
                    }
                }
                mLocalText.setText(customLabel);
                mLocalText.startAnimation(fadeInAnimation(ANIM_DURATION_NONE));
                mLocalRight.startAnimation(fadeOutAnimation(ANIM_DURATION_NONE));
                mLocalLocal.startAnimation(slideUpAndScaleDown(ANIM_DURATION_NONE));
                mLocalLocal.setImageResource(R.drawable.icon_revise_local_gray);
                isFirstLocationSet = false;
            }
            // A zero reminded_at means no time is stored. A non-zero value can belong to an
            // arrange or a memo, and type_mode tells them apart below.
            if (arrangeInfo.reminded_at != 0) {
                if (isRecurring) {
                    // Takes the stored time of day and adds it to baseTime. For example, if
                    // DateUtils yields 30600000 ms, the reminder becomes baseTime + 30600 seconds.
                    remindedAtTemp = DateUtils.getTimeOfDayMillis(arrangeInfo.reminded_at * 1000) / 1000 + this.baseTime;
                    // Written back into the entry so that showTimePicker and isValidReminder work
                    // from the day being edited.
                    arrangeInfo.reminded_at = remindedAtTemp;
                    mTimeText.setText(DateUtils.formatSeconds(remindedAtTemp, "yyyy年MM月dd日  HH:mm"));
                } else {
                    mTimeText.setText(DateUtils.formatSeconds(arrangeInfo.reminded_at, "yyyy年MM月dd日  HH:mm"));
                }

                // Memos still carry a reminded_at. Its value is saved in originalRemindedAt, the
                // time-related rows are hidden, and the text is cleared so the row looks unset.
                if ("MEMO".equals(arrangeInfo.type_mode)) {
                    wasMemo = true;
                    isMemoMode = true;
                    hasTime = false;
                    originalRemindedAt = arrangeInfo.reminded_at;
                    mLayoutNotify.setVisibility(View.GONE);
                    mLineNotify.setVisibility(View.GONE);
                    mLayoutMode.setVisibility(View.GONE);
                    mTimeText.setText("");
                } else {
                    hasTime = true;
                    mTimeDelete.setVisibility(View.VISIBLE);
                    mTimeText.setVisibility(View.VISIBLE);
                    mTimeDelete.startAnimation(fadeInAnimation(ANIM_DURATION_NONE));
                    mTimeText.startAnimation(fadeInAnimation(ANIM_DURATION_NONE));
                    mTimeRight.startAnimation(fadeOutAnimation(ANIM_DURATION_NONE));
                    mTimeTime.startAnimation(slideUpAndScaleDown(ANIM_DURATION_NONE));
                    mTimeTime.setImageResource(R.drawable.icon_revise_time_gray);
                    isFirstTimeSet = false;
                }
            }
            // Both branches end the same way and differ only in the text. So after loading, the
            // lead-time label is always raised and isFirstNotifySet is false.
            if (arrangeInfo.ahead_time != 0) {
                aheadTime = arrangeInfo.ahead_time;
                mNotifyTime.setText(FormatUtils.formatAdvanceTime(arrangeInfo.ahead_time));
                isFirstNotifySet = false;
                mNotifyTitle.startAnimation(slideUpAndScaleDown(ANIM_DURATION_NONE));
            } else {
                mNotifyTime.setText("不提前");
                isFirstNotifySet = false;
                mNotifyTitle.startAnimation(slideUpAndScaleDown(ANIM_DURATION_NONE));
            }
            originalEmoticon = arrangeInfo.emoticon;
            originalImages = arrangeInfo.images;
            // originalImageList serves as the change baseline, and the grid receives its own list
            // built by the same call.
            originalImageList = MediaUtils.buildMediaList(this, arrangeInfo);
            ArrayList<LocalMedia> list = MediaUtils.buildMediaList(this, arrangeInfo);
            if (list.size() != 0) {
                hasImages = true;
                mImgNine.init(list);
            } else {
                mImgNine.init();
            }
            mImgNine.setOnImageClickListener(this);
            refreshSaveState();
        }
    }

    /**
     * Any tap first closes an open emoticon panel and does nothing else. One tap is spent
     * dismissing the panel before a row can react.
     */
    @OnClick({R.id.iv_revise_voice_audio, R.id.iv_revise_voice_delete, R.id.rLayout_revise_voice,
            R.id.iv_revise_local_delete, R.id.rLayout_revise_local,
            R.id.iv_revise_time_delete, R.id.rLayout_revise_time,
            R.id.rLayout_revise_notify, R.id.scroll_content, R.id.parent_revise,
            R.id.tv_repeat_no, R.id.tv_repeat_day, R.id.tv_repeat_work, R.id.tv_repeat_week, R.id.tv_repeat_month, R.id.tv_repeat_year})
    public void onClick(View view) {
        if (hideEmoticonPanel()) {
            return;
        }
        switch (view.getId()) {
            case R.id.parent_revise:
            case R.id.scroll_content:
                hideEmoticonPanel();
                break;
            // The presenter receives both the entry and the local recording path when playing.
            case R.id.rLayout_revise_voice:
                ((ArrangeEditPresenter2) presenter).playVoice(arrangeInfo, voiceAudioPath);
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
                switchToMemoMode();
                break;
            case R.id.rLayout_revise_notify:
                showNotifyPicker();
                break;
            // Repeat choices only change recurrenceMode. No changed flag is set, and
            // getArrangeType reads the mode at save time.
            case R.id.tv_repeat_no:
                resetRepeatSelection();
                mRepeatNo.setSelected(true);
                recurrenceMode = "NO";
                break;
            case R.id.tv_repeat_day:
                resetRepeatSelection();
                mRepeatDay.setSelected(true);
                recurrenceMode = "DAILY";
                break;
            case R.id.tv_repeat_work:
                resetRepeatSelection();
                mRepeatWork.setSelected(true);
                recurrenceMode = "WORKDAY";
                break;
            case R.id.tv_repeat_week:
                resetRepeatSelection();
                mRepeatWeek.setSelected(true);
                recurrenceMode = "WEEKLY";
                break;
            case R.id.tv_repeat_month:
                resetRepeatSelection();
                mRepeatMonth.setSelected(true);
                recurrenceMode = "MONTHLY";
                break;
            case R.id.tv_repeat_year:
                resetRepeatSelection();
                mRepeatYear.setSelected(true);
                recurrenceMode = "YEARLY";
                break;
            default:
                break;
        }
    }

    /**
     * Turns the entry into a memo. remindTime goes back to -1, repeat is forced to "NO", lead time
     * is zeroed in both the field and the picker, and the lead-time and repeat rows are hidden.
     * isFirstTimeSet becomes true again so the next picked time replays the raise animation.
     */
    private void switchToMemoMode() {
        isMemoMode = true;
        hasTime = false;
        // Runs after hasTime is cleared, so the save button reflects the memo state.
        refreshSaveState();
        timeChanged = true;
        isFirstTimeSet = true;
        remindTime = -1;
        resetRepeatSelection();
        mLayoutMode.setVisibility(View.GONE);
        mRepeatNo.setSelected(true);
        recurrenceMode = "NO";
        mLayoutNotify.setVisibility(View.GONE);
        mLineNotify.setVisibility(View.GONE);
        aheadTime = 0;
        if (clockView2 != null) {
            clockView2.setTime(aheadTime);
        }
        mNotifyTime.setText("不提前");
        mTimeDelete.startAnimation(fadeOutAnimation(ANIM_DURATION_LONG));
        mTimeDelete.setEnabled(false);
        mTimeText.setText("");
        mTimeTime.startAnimation(slideDownAndScaleUp(ANIM_DURATION_LONG));
        mTimeTime.setImageResource(R.drawable.icon_revise_time_purple);
        mTimeRight.startAnimation(fadeInAnimation(ANIM_DURATION_LONG));
    }

    /**
     * locationRemoved makes saveArrange null the location, and makes pickLocation open an empty
     * picker instead of the loaded location.
     */
    private void clearLocation() {
        locationInfo = null;
        locationRemoved = true;
        hasLocation = false;
        refreshSaveState();
        locationChanged = true;
        isFirstLocationSet = true;
        mLocalDelete.startAnimation(fadeOutAnimation(ANIM_DURATION_LONG));
        mLocalDelete.setEnabled(false);
        mLocalText.setText("");
        mLocalLocal.startAnimation(slideDownAndScaleUp(ANIM_DURATION_LONG));
        mLocalLocal.setImageResource(R.drawable.icon_revise_local_purple);
        mLocalRight.startAnimation(fadeInAnimation(ANIM_DURATION_LONG));
    }

    /**
     * Sets the voice fields to empty strings, so the isNotBlank checks in the save chain skip the
     * voice upload and the VoiceInfo. voiceRemoved makes saveArrange drop any stored voice, and
     * playback is stopped at the end.
     */
    private void clearVoice() {
        voiceId = "";
        voiceAudioPath = "";
        voiceDuration = "";
        voiceRemoved = true;
        voiceChanged = true;
        hasVoice = false;
        refreshSaveState();
        mVoiceVoice.setImageResource(R.drawable.icon_voice_play_purple3);
        mLayoutVoice.startAnimation(fadeOutAnimation(ANIM_DURATION_SHORT));
        mLayoutVoice.setEnabled(false);
        mVoiceDelete.startAnimation(fadeOutAnimation(ANIM_DURATION_SHORT));
        mVoiceDelete.setEnabled(false);
        mVoiceAudio.startAnimation(slideDownAndScaleUp(ANIM_DURATION_LONG));
        mVoiceAudio.setEnabled(true);
        mVoiceAudio.setImageResource(R.drawable.icon_revise_audio_purple);
        ((ArrangeEditPresenter2) presenter).stopVoice();
    }

    /**
     * Builds the lead-time popup on first use and reuses it later. A selection stores aheadTime,
     * shows it through FormatUtils.formatAdvanceTime and raises the label the first time. Tapping
     * the dimmed area closes the popup and leaves aheadTime unchanged.
     */
    private void showNotifyPicker() {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }
        if (clockView2 == null) {
            clockView2 = new KeyBoardClockView2(this, TimePickerView.Type.HOURS_MINS);
            clockView2.setTime(aheadTime);
            // Popup layout shared with the date picker and the recorder: a full-screen dimmed
            // layout with the picker pinned to its bottom at keyboard height.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_arrange, null);
            layout.setBackgroundDrawable(getResources().getDrawable(R.color.colorPopupBg));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, keyboardHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(clockView2, params);
            timePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            timePopup.setTouchable(true);
            timePopup.setOutsideTouchable(true);
            timePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePopup.dismiss();
                }
            });
            clockView2.setOnTimeSelectListener(new KeyBoardClockView2.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(long time) {
                    mNotifyTime.setText(FormatUtils.formatAdvanceTime(time));
                    aheadTime = time;
                    if (isFirstNotifySet) {
                        mNotifyTitle.startAnimation(slideUpAndScaleDown(ANIM_DURATION_LONG));
                    }
                    isFirstNotifySet = false;
                    timePopup.dismiss();
                }
            });
        }
        timePopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Stops playback, then chooses where the location picker starts. The location picked in this
     * session comes first. A removed location opens an empty picker. Otherwise the entry's stored
     * location is used.
     */
    private void pickLocation() {
        ((ArrangeEditPresenter2) presenter).stopVoice();
        if (locationInfo != null) {
            launchForResult(LocationIntents.createLocationIntentWithInfo(this, locationInfo), REQUEST_LOCATION);
        } else if (locationRemoved) {
            launchForResult(LocationIntents.createLocationIntent(this), REQUEST_LOCATION);
        } else {
            launchForResult(LocationIntents.createLocationIntentWithInfo(this, arrangeInfo.location), REQUEST_LOCATION);
        }
    }

    /**
     * Whether the emoticon panel is visible. handler posts the scroll so it runs after the layout
     * pass.
     */
    private boolean isPanelShown = false;
    private Handler handler = new Handler();

    /**
     * 隐藏表情面板
     *
     * @return 是否要隐藏表情面板
     */
    private boolean hideEmoticonPanel() {
        // Returns true only when it actually hid the panel, which lets onClick consume that tap.
        if (isPanelShown) {
            mImgBottom.setVisibility(View.GONE);
            emoticonPanelView.setVisibility(View.GONE);
            mImgNine.showAddButton();
            isPanelShown = false;
            return true;
        }
        return false;
    }

    /**
     * The panel view is added to parent only on its first show, and later shows just change its
     * visibility. hasStoragePermission caches the result of the permission request made by
     * EmoticonPanelService.
     */
    private boolean isPanelFirstShow = true;
    private boolean hasStoragePermission = false;

    /**
     * 切换表情面板
     */
    private void toggleEmoticonPanel() {
        // Three cases. A visible panel is hidden. With no service yet, one is created, which
        // requests storage permission and continues in onEmoticonPermission. With an existing
        // service, the panel is shown using the cached permission.
        if (isPanelShown) {
            mImgBottom.setVisibility(View.GONE);
            emoticonPanelView.setVisibility(View.GONE);
            mImgNine.showAddButton();
            isPanelShown = false;
        } else if (emoticonService == null) {
            emoticonService = new EmoticonPanelService(this, new EmoticonPanelService.OnEmoticonPerListener() {
                @Override
                public void onPerResult(boolean isOk) {
                    hasStoragePermission = isOk;
                    onEmoticonPermission(hasStoragePermission);
                }
            });
        } else {
            showEmoticonPanel(hasStoragePermission);
        }
    }

    /**
     * 权限结果回调，有权限时初始化表情面板
     */
    private void onEmoticonPermission(boolean isOk) {
        // On a grant, the panel view is built and its listeners set before the first show. On a
        // denial, the service is dropped so the next tap creates it and asks again.
        if (isOk) {
            emoticonPanelView = emoticonService.initView();
            emoticonService.setOnEmoticonClickLisenter(new EmoticonPanelService.OnEmoticonClickLisenter() {

                @Override
                public boolean onClickEmoticon(int postion, LocalMedia item) {
                    // All media go to UserSession, while the intent carries the selection and the
                    // tapped position. The preview's result returns as REQUEST_EMOTICON.
                    UserSession.setImageList(emoticonService.getAllMedias());
                    launchForResult(PreviewSelectIntents.buildPreviewSelectIntent(ReviseActivity.this, emoticonService.getSelectedMedias(), postion), REQUEST_EMOTICON);
                    return true;
                }

                @Override
                public boolean onClickBtn(int type) {
                    // Type 1 opens the camera and type 0 the nine-image picker. Other values do
                    // nothing but still report the click as handled.
                    if (type == 1) {
                        PhotoPicker.getInstance().startImageChooser(ReviseActivity.this, PhotoPicker.requestCameraCode);
                    } else if (type == 0) {
                        PhotoPicker.getInstance().pickNineImages(ReviseActivity.this, emoticonService.getSelectedMedias());
                    }
                    return true;
                }
            });
            emoticonService.setOnEmoticonChangedLisenter(new EmoticonPanelService.OnEmoticonChangedLisenter2() {

                @Override
                public void onEmoticonSetChanged(ArrayList<LocalMedia> datas) {
                    // The first set change moves ownership of the selection to the service, as
                    // getCurrentMedias shows. The grid is redrawn and the image flags are updated
                    // from the new size.
                    isInit = true;
                    mImgNine.set(datas);
                    hasImages = datas.size() != 0;
                    imagesRemoved = !hasImages;
                    refreshSaveState();
                }
            });
            showEmoticonPanel(hasStoragePermission);
        } else {
            emoticonService = null;
            showToastRes(R.string.permiss_prompt_denied_storage);
        }
    }

    @Override
    public void onImageClick(int type, int position, LocalMedia item) {
        // Type 1 hides the keyboard and toggles the emoticon panel. Any other type opens a delete
        // preview of the current media at the tapped position, with the result returning as
        // REQUEST_IMAGE.
        if (type == 1) {
            hideKeyboard();
            toggleEmoticonPanel();
        } else {
            launchForResult(PreviewDeleteIntents.buildPreviewDeleteIntent(this, getCurrentMedias(), position), REQUEST_IMAGE);
        }
    }

    /**
     * 显示表情面板
     */
    private void showEmoticonPanel(boolean isOk) {
        // Does nothing without permission. On the first show, the service is seeded with the
        // grid's images and the panel is attached to the bottom of parent at keyboard height.
        // Later shows only reload picture data. The scroll to the bottom is posted so it runs
        // after the spacer becomes visible.
        if (isOk) {
            if (isPanelFirstShow) {
                emoticonService.initPictureData();
                emoticonService.initSelectdEmoticons(mImgNine.getImgInfos());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, keyboardHeight);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                parent.addView(emoticonPanelView, params);
                isPanelFirstShow = false;
            } else {
                emoticonService.initPictureData();
                emoticonPanelView.setVisibility(View.VISIBLE);
            }
            mImgBottom.setVisibility(View.VISIBLE);
            isPanelShown = true;
            mImgNine.hideAddButton();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    content.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Builds a new recorder service and popup on every call and starts recording at once. Status 0
     * shows the popup and 1 marks recording. Statuses 3 and 2 close the popup, and 2 also shows an
     * error toast. A finished recording replaces the voice state and disables the record button.
     */
    public void startRecording() {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }
        voiceService = new VoicePanelService(this);
        voiceService.setOnVoicePanelEventListener(new VoicePanelService.OnVoicePanelEventListener() {
            @Override
            public void onStatusChange(final int status) {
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
                // A duration below 1, such as 0 from a quick tap, only shows a toast and leaves
                // the existing voice state untouched.
                if (duration < 1) {
                    ToastUtil.showToastRes(ReviseActivity.this, R.string.toast_message_recording_less);
                } else {
                    voiceRemoved = false;
                    voiceChanged = true;
                    hasVoice = true;
                    refreshSaveState();
                    voiceDuration = duration + "";
                    voiceAudioPath = path;
                    mLayoutVoice.setVisibility(View.VISIBLE);
                    mVoiceDelete.setVisibility(View.VISIBLE);
                    mVoiceTime.setText(voiceDuration + "''");
                    mVoiceAudio.startAnimation(slideUpAndScaleDown(ANIM_DURATION_SHORT));
                    mVoiceAudio.setEnabled(false);
                    mVoiceAudio.setImageResource(R.drawable.icon_revise_audio_gray);
                    mLayoutVoice.startAnimation(fadeInAnimation(ANIM_DURATION_LONG));
                    mLayoutVoice.setEnabled(true);
                    mVoiceDelete.startAnimation(fadeInAnimation(ANIM_DURATION_LONG));
                    mVoiceDelete.setEnabled(true);
                }
            }
        });
        voicePopupView = voiceService.initView(false);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_arrange, null);
        layout.setBackgroundDrawable(getResources().getDrawable(R.color.colorPopupBg));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, keyboardHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(voicePopupView, params);
        voicePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        voicePopup.setTouchable(true);
        // Unlike the picker popups, outside touches and taps on the layout are ignored, so the
        // recording popup stays open until the service closes it.
        voicePopup.setOutsideTouchable(false);
        voicePopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        layout.setOnClickListener(null);
        voicePopupView.setOnClickListener(null);
        voiceService.startRecoiding();
    }

    /**
     * Builds the date-time popup once. The picker starts at the entry's reminder when the entry is
     * recurring, where showArrange has already moved it onto baseTime, or when the reminder is
     * non-zero. A confirmed pick leaves memo mode, stores remindTime and shows the lead-time and
     * repeat rows. A cancel only closes the popup.
     */
    private void showTimePicker() {
        if (appbar != null) {
            ViewUtils.hideSoftInputForView(appbar);
        }
        if (clockView == null) {
            clockView = new KeyBoardClockView(this, TimePickerView.Type.MONTH_DAY_HOUR_MIN);
            if (isRecurring) {
                clockView.setTime(new Date(arrangeInfo.reminded_at * 1000));
            } else if (arrangeInfo.reminded_at != 0) {
                clockView.setTime(new Date(arrangeInfo.reminded_at * 1000));
            }

            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pop_arrange, null);
            layout.setBackgroundDrawable(getResources().getDrawable(R.color.colorPopupBg));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, keyboardHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(clockView, params);
            clockPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            clockPopup.setTouchable(true);
            clockPopup.setOutsideTouchable(true);
            clockPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clockPopup.dismiss();
                }
            });
            clockView.setOnTimeSelectListener(new KeyBoardClockView.OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, boolean isCancel) {
                    if (!isCancel) {
                        isMemoMode = false;
                        hasTime = true;
                        refreshSaveState();
                        timeChanged = true;
                        showViews(mLayoutMode, mLayoutNotify, mLineNotify);
                        // Converts milliseconds to seconds by integer division. For example, 90500
                        // ms becomes 90.
                        remindTime = date.getTime() / 1000;
                        mTimeText.setText(DateUtils.formatSeconds(remindTime, "yyyy年MM月dd日  HH:mm"));
                        if (isFirstTimeSet) {
                            mTimeTime.startAnimation(slideUpAndScaleDown(ANIM_DURATION_LONG));
                            mTimeTime.setImageResource(R.drawable.icon_revise_time_gray);
                            mTimeText.setVisibility(View.VISIBLE);
                            mTimeText.startAnimation(fadeInAnimation(ANIM_DURATION_LONG));
                            mTimeDelete.setVisibility(View.VISIBLE);
                            mTimeText.setVisibility(View.VISIBLE);
                            mTimeDelete.startAnimation(fadeInAnimation(ANIM_DURATION_LONG));
                            mTimeDelete.setEnabled(true);
                            mTimeRight.startAnimation(fadeOutAnimation(ANIM_DURATION_LONG));
                        }
                        isFirstTimeSet = false;
                    }
                    clockPopup.dismiss();
                }
            });
        }

        clockPopup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Fill-after keeps the view transparent after the fade ends. A duration of 0 applies the end
     * state at once.
     */
    private AlphaAnimation fadeOutAnimation(int duration) {
        if (fadeOutAnim == null) {
            fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnim.setFillAfter(true);
        }
        fadeOutAnim.setDuration(duration);
        return fadeOutAnim;
    }

    private AlphaAnimation fadeInAnimation(int duration) {
        if (fadeInAnim == null) {
            fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnim.setFillAfter(true);
        }
        fadeInAnim.setDuration(duration);
        return fadeInAnim;
    }

    /**
     * Shrinks to 90% in both directions, with the pivot at the view's top-left corner (0, 0).
     */
    private ScaleAnimation scaleDownAnimation(int duration) {
        if (scaleDownAnim == null) {
            scaleDownAnim = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleDownAnim.setFillAfter(true);
        }
        scaleDownAnim.setDuration(duration);
        return scaleDownAnim;
    }

    private ScaleAnimation scaleUpAnimation(int duration) {
        if (scaleUpAnim == null) {
            scaleUpAnim = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            scaleUpAnim.setFillAfter(true);
        }
        scaleUpAnim.setDuration(duration);
        return scaleUpAnim;
    }

    /**
     * Moves the view up by slideDistance pixels. The distance is captured when the animation is
     * created, so slideDistance must already be set on the first call.
     */
    public TranslateAnimation slideUpAnimation(int duration) {
        if (slideUpAnim == null) {
            slideUpAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, -slideDistance);
            slideUpAnim.setFillAfter(true);
        }
        slideUpAnim.setDuration(duration);
        return slideUpAnim;
    }

    public TranslateAnimation slideDownAnimation(int duration) {
        if (slideDownAnim == null) {
            slideDownAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, -slideDistance,
                    Animation.ABSOLUTE, 0.0f);
            slideDownAnim.setFillAfter(true);
        }
        slideDownAnim.setDuration(duration);
        return slideDownAnim;
    }

    /**
     * Returns a new set on each call that combines the shared slide and scale animations with one
     * duration. Fill-after leaves the view lowered and at full size, which is the unset look of a
     * row.
     */
    public AnimationSet slideDownAndScaleUp(int duration) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideDownAnimation(duration));
        set.addAnimation(scaleUpAnimation(duration));
        set.setFillAfter(true);
        return set;
    }

    /**
     * Raises a view and shrinks it to 90%, the look used for hint labels and row icons once their
     * row holds a value.
     */
    public AnimationSet slideUpAndScaleDown(int duration) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(slideUpAnimation(duration));
        set.addAnimation(scaleDownAnimation(duration));
        set.setFillAfter(true);
        return set;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Location results update the location row. Image
        // selector, camera and emoticon-preview results go to the panel service. A grid preview
        // result goes to the service after isInit and to the grid before it.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_LOCATION) {
                if (data != null) {
                    locationInfo = (LocationInfo) data.getSerializableExtra("EXTRA_LOCATION_INFO");
                    locationRemoved = false;
                    hasLocation = true;
                    refreshSaveState();
                    locationChanged = true;
                    mLocalDelete.setVisibility(View.VISIBLE);
                    mLocalText.setVisibility(View.VISIBLE);
                    // Shows only the plain label, whereas showArrange combines the custom label
                    // with it.
                    mLocalText.setText(locationInfo.label);
                    if (isFirstLocationSet) {
                        mLocalLocal.startAnimation(slideUpAndScaleDown(ANIM_DURATION_LONG));
                        mLocalLocal.setImageResource(R.drawable.icon_revise_local_gray);
                        mLocalDelete.startAnimation(fadeInAnimation(ANIM_DURATION_LONG));
                        mLocalDelete.setEnabled(true);
                        mLocalRight.startAnimation(fadeOutAnimation(ANIM_DURATION_LONG));
                    }
                    isFirstLocationSet = false;
                }
            } else if (requestCode == ImageSelectorActivity.REQUEST_IMAGE) {
                ArrayList<LocalMedia> photoList = (ArrayList<LocalMedia>) data.getExtras().getSerializable("outputList");
                emoticonService.setSelectdEmoticons(photoList);
            } else if (requestCode == ImageSelectorActivity.REQUEST_CAMERA) {
                String path = PhotoPicker.getInstance().getPhotoPath();
                LocalMedia photo = new LocalMedia(LocalMedia.ImgType.CAMERA, path);
                emoticonService.addSelectdEmoticon(photo);
            } else if (requestCode == REQUEST_IMAGE) {
                ArrayList<LocalMedia> datas = (ArrayList<LocalMedia>) data.getExtras().getSerializable("imgInfos");
                if (isInit) {
                    emoticonService.setSelectdEmoticons(datas);
                } else {
                    mImgNine.set(datas);
                    hasImages = datas.size() != 0;
                    imagesRemoved = !hasImages;
                    refreshSaveState();
                }
            } else if (requestCode == REQUEST_EMOTICON) {
                ArrayList<LocalMedia> selectInfos = (ArrayList<LocalMedia>) data.getExtras().getSerializable("selectInfo");
                emoticonService.setSelectdEmoticons(selectInfos);
            }
        }
    }

//---------------------------action bar ---------------------------//

    @Override
    public void onAppbarClick(View v, int id) {
        // Save taps are ignored while canSave is false. A recurring entry whose reminder falls
        // outside its base day gets an alert instead of a save. The base class receives every
        // click, including save.
        if (id == Appbar.RIGHT_TEXT) {
            if (!canSave) {
                return;
            }
            if (isValidReminder()) {
                // type and imagesChanged are fixed here, before any upload, and saveArrange reads
                // both values when the chain ends.
                type = getArrangeType();
                checkImagesChanged();
                // Save runs as a chain. A recorded voice is uploaded first and onVoiceUploaded
                // stores voiceId. Media are then sent through uploadImages and
                // onEmoticonAndImagesChanged. Only after that does saveArrange run, so voiceId and
                // the image snapshot are filled in before it reads them.
                if (FormatUtils.isNotBlank(voiceAudioPath)) {
                    ((ArrangeEditPresenter2) presenter).uploadVoice(voiceAudioPath);
                } else if (imagesChanged && hasImages) {
                    ((ArrangeEditPresenter2) presenter).uploadImages(getCurrentMedias());
                } else {
                    saveArrange();
                }
            } else {
                ((ArrangeEditPresenter2) presenter).showReviseAlert();
            }
        }
        super.onAppbarClick(v, id);
    }

    /**
     * Copies screen state into arrangeInfo in a fixed order, where later rules override earlier
     * ones: new voice then removal, media then removal, location then removal, new time then memo
     * mode. Example: a memo loaded with reminded_at R and left a memo first gets today's elapsed
     * seconds plus baseTime, then R again through the wasMemo rule. The result is then sent
     * through the presenter call chosen by type.
     */
    private void saveArrange() {
        arrangeInfo.text = mEditTitle.getText().toString();
        if (FormatUtils.isNotBlank(voiceId)) {
            VoiceInfo info = new VoiceInfo();
            info.voice_id = voiceId;
            // voiceId and voiceDuration both come from this session's recording, so voiceDuration
            // holds digits here.
            info.duration = Integer.parseInt(voiceDuration);
            arrangeInfo.voice = info;
        }
        if (voiceRemoved) {
            arrangeInfo.voice = null;
        }
        if (imagesChanged) {
            if (FormatUtils.isNotBlank(emoticonText)) {
                arrangeInfo.emoticon = emoticonText;
            } else {
                arrangeInfo.emoticon = null;
            }
            if (ValidateUtil.isEmpty(imageListSnapShot)) {
                arrangeInfo.images = null;
            } else {
                arrangeInfo.images = imageListSnapShot;
            }
        } else {
            // With no media difference, the loaded emoticon and images are kept as they were.
            arrangeInfo.emoticon = originalEmoticon;
            arrangeInfo.images = originalImages;
        }
        // Comes after the imagesChanged branch, so an emptied media set always clears both fields.
        if (imagesRemoved) {
            arrangeInfo.emoticon = null;
            arrangeInfo.images = null;
        }
        if (locationInfo != null) {
            arrangeInfo.location = locationInfo;
        }
        if (locationRemoved) {
            arrangeInfo.location = null;
        }
        arrangeInfo.updated_ts = System.currentTimeMillis();
        // A newly picked time makes the entry an arrange with that time. Without a pick, the
        // loaded reminded_at is kept, already shifted for recurring entries.
        if (remindTime != -1) {
            arrangeInfo.type_mode = "ARRANGE";
            arrangeInfo.reminded_at = remindTime;
        }
        arrangeInfo.ahead_time = aheadTime;
        // Memo mode overrides the time set above: lead time becomes zero and the reminder becomes
        // today's elapsed seconds plus baseTime.
        if (isMemoMode) {
            arrangeInfo.type_mode = "MEMO";
            arrangeInfo.ahead_time = 0L;
            arrangeInfo.reminded_at = DateUtils.getTodayElapsedMillis() / 1000 + baseTime;
        }
        // A memo that stays a memo gets its loaded reminder back, replacing the value set just
        // above.
        if (wasMemo && isMemoMode) {
            arrangeInfo.reminded_at = originalRemindedAt;
        }
        // A memo turned into an arrange with a newly picked time gets reminded_mode "RING".
        if (wasMemo && !isMemoMode && remindTime != -1) {
            arrangeInfo.reminded_mode = "RING";
        }
        // In type 3, the alarm flag passed to setAlarm is true unless the entry is now a memo.
        if (type == 3) {
            //修改备忘上片闹钟
            ((ArrangeEditPresenter2) presenter).setAlarm(arrangeInfo, isMemoMode ? false : true);
        } else if (type == 4) {
            //修改关闭循环设置循环
            arrangeInfo.recurrence_mode = recurrenceMode;
            // Type 4 starts an open-ended series (end_at 0) from the edited entry. The series
            // starts at the beginning of the reminder's day, in seconds.
            arrangeInfo.recurrence = new Recurrence();
            arrangeInfo.recurrence.end_at = 0;
            arrangeInfo.recurrence.start_at = DateUtils.getDayStartMillis(arrangeInfo.reminded_at * 1000) / 1000;

            // Records the chosen repeat mode as an analytics segment before the update.
            HashMap<String, String> relationIdMap = new HashMap<>();
            relationIdMap.put("type", recurrenceMode);
            AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_SET_RECURRENCE, relationIdMap);
            ((ArrangeEditPresenter2) presenter).updateReminder(arrangeInfo);
        } else if (type == 2) {
            //修改循环设置后增加循环
            arrangeInfo._id = null;
            // Type 2 splits the series. The edited copy loses its ids and becomes a new entry
            // whose series starts on the reminder's day and inherits the old end and excepted
            // dates. The original copy is ended at that same day start.
            arrangeInfo.message_id = null;
            arrangeInfo.proxy_user = null;
            arrangeInfo.recurrence_mode = recurrenceMode;
            arrangeInfo.recurrence.start_at = DateUtils.getDayStartMillis(arrangeInfo.reminded_at * 1000) / 1000;
            // originalArrangeInfo exists here, because types 1 and 2 require isRecurring and
            // showArrange clones the entry whenever isRecurring is true.
            arrangeInfo.recurrence.end_at = originalArrangeInfo.recurrence.end_at;
            arrangeInfo.recurrence.exceptDates = originalArrangeInfo.recurrence.exceptDates;
            arrangeInfo.created_ts = arrangeInfo.updated_ts;
            arrangeInfo.source = "NEW";

            originalArrangeInfo.updated_ts = System.currentTimeMillis();
            originalArrangeInfo.recurrence.end_at = DateUtils.getDayStartMillis(arrangeInfo.reminded_at * 1000) / 1000;

            HashMap<String, String> relationIdMap = new HashMap<>();
            relationIdMap.put("type", recurrenceMode);
            AnalyticsUtils.recordEventWithSegmentation(AppConstants2.EVENT_SET_RECURRENCE, relationIdMap);
            ((ArrangeEditPresenter2) presenter).stopRecurrence(arrangeInfo, originalArrangeInfo);
        } else if (type == 1) {
            //修改循环事件结束循环并增加一条备份事件
            arrangeInfo._id = null;
            // Type 1 ends the series at the reminder's day start and saves the edit as a new
            // one-off entry with no recurrence.
            arrangeInfo.message_id = null;
            arrangeInfo.proxy_user = null;
            arrangeInfo.created_ts = arrangeInfo.updated_ts;
            arrangeInfo.recurrence_mode = recurrenceMode;
            arrangeInfo.recurrence = null;
            arrangeInfo.source = "NEW";

            originalArrangeInfo.updated_ts = System.currentTimeMillis();
            originalArrangeInfo.recurrence.end_at = DateUtils.getDayStartMillis(arrangeInfo.reminded_at * 1000) / 1000;
            ((ArrangeEditPresenter2) presenter).stopRecurrenceWithAlarm(arrangeInfo, originalArrangeInfo, isMemoMode ? false : true);
        }
    }


    @Override
    public void onEmoticonAndImagesChanged(String emoticon, ArrayList<ImageInfo> images) {
        // Last step of the media upload. It stores the returned emoticon and image list, then
        // saves.
        this.emoticonText = emoticon;
        this.imageListSnapShot = images;
        saveArrange();
    }

    @Override
    public void onVoiceUploaded(String voice_id) {
        // Middle step after the voice upload. Media are uploaded next under the same condition
        // onAppbarClick uses; otherwise the save runs directly.
        this.voiceId = voice_id;
        if (imagesChanged && hasImages) {
            ((ArrangeEditPresenter2) presenter).uploadImages(getCurrentMedias());
        } else {
            saveArrange();
        }
    }

    /**
     * Applies only to recurring entries, which it updates in place with the new time or memo time
     * even when it then fails. The reminder must lie in [baseTime, baseTime + 86400] seconds, so
     * baseTime + 90000 fails. One-off entries always pass.
     */
    private boolean isValidReminder() {
        boolean isValidReminder = true;
        if (isRecurring) {
            arrangeInfo.updated_ts = System.currentTimeMillis();
            if (remindTime != -1) {
                arrangeInfo.reminded_at = remindTime;
            }
            if (isMemoMode) {
                arrangeInfo.reminded_at = DateUtils.getTodayElapsedMillis() / 1000 + baseTime;
            }
            long difference = arrangeInfo.reminded_at - baseTime;
            if (difference < 0 || difference > 86400) {
                isValidReminder = false;
            }
        }
        return isValidReminder;
    }

    private void resetRepeatSelection() {
        mRepeatNo.setSelected(false);
        mRepeatDay.setSelected(false);
        mRepeatWork.setSelected(false);
        mRepeatWeek.setSelected(false);
        mRepeatMonth.setSelected(false);
        mRepeatYear.setSelected(false);
    }

    /**
     * Maps the loaded repeat state and the chosen mode to a save path: recurring to "NO" is 1,
     * recurring to a repeat is 2, single to "NO" is 3, and single to a repeat is 4. The four
     * branches cover every case, so type is always set.
     */
    private int getArrangeType() {
        if (isRecurring && "NO".equals(recurrenceMode)) {
            //周期修改为单次
            type = 1;
        } else if (isRecurring && !"NO".equals(recurrenceMode)) {
            //周期修改为周期
            type = 2;
        } else if (!isRecurring && "NO".equals(recurrenceMode)) {
            //单次修改为单次
            type = 3;
        } else if (!isRecurring && !"NO".equals(recurrenceMode)) {
            //单次修改为周期
            type = 4;
        }
        return type;
    }

    /**
     * Deep copy through a JSON round trip, so later edits to arrangeInfo leave originalArrangeInfo
     * as it was loaded.
     */
    private void cloneArrangeInfo(ArrangeInfo arrangeInfo) {
        String clone = JsonUtils.toJson(arrangeInfo);
        originalArrangeInfo = JsonUtils.fromJson(clone, ArrangeInfo.class);
    }

    /**
     * An empty mode or "NO" counts as single. An unknown non-empty mode still marks the entry
     * recurring but selects no option.
     */
    private void setRecurrenceMode(String mode) {
        if (FormatUtils.isEmpty(mode) || "NO".equals(mode)) {
            isRecurring = false;
            recurrenceMode = "NO";
            mRepeatNo.setSelected(true);
        } else {
            isRecurring = true;
            recurrenceMode = mode;
            if ("DAILY".equals(mode)) {
                mRepeatDay.setSelected(true);
            } else if ("WORKDAY".equals(mode)) {
                mRepeatWork.setSelected(true);
            } else if ("WEEKLY".equals(mode)) {
                mRepeatWeek.setSelected(true);
            } else if ("MONTHLY".equals(mode)) {
                mRepeatMonth.setSelected(true);
            } else if ("YEARLY".equals(mode)) {
                mRepeatYear.setSelected(true);
            }
        }
    }

    /**
     * Makes the three given views visible and skips any that already are.
     */
    private void showViews(View mRepeatNo, View mTimeNotify, View mLineNotify) {
        if (mRepeatNo.getVisibility() != View.VISIBLE) {
            mRepeatNo.setVisibility(View.VISIBLE);
        }
        if (mTimeNotify.getVisibility() != View.VISIBLE) {
            mTimeNotify.setVisibility(View.VISIBLE);
        }
        if (mLineNotify.getVisibility() != View.VISIBLE) {
            mLineNotify.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes imagesChanged first. Any changed flag counts, even one for an edit that was later
     * undone.
     */
    private boolean hasUnsavedChanges() {
        checkImagesChanged();
        return titleChanged || locationChanged || voiceChanged || timeChanged || imagesChanged;
    }

    /**
     * Save is enabled when any content exists: voice, location, time, images or a non-blank title.
     * For example, a memo with no media, no voice, no location and a blank title stays disabled.
     */
    private void refreshSaveState() {
        if (hasVoice || hasLocation || hasTime || hasImages
                || FormatUtils.isNotBlank(mEditTitle.getText().toString())) {
            canSave = true;
            appbar.getRightTextView().setTextColor(resources.getColor(R.color.white));
        } else {
            canSave = false;
            appbar.getRightTextView().setTextColor(resources.getColor(R.color.white_44));
        }
    }

    private void checkImagesChanged() {
        // imagesChanged ends up true exactly when isMediaListChanged reports a difference
        // between the loaded list and the current one. That true value is what leads to uploadImages
        // and then to the snapshot being written in saveArrange.
        if (MediaUtils.isMediaListChanged(originalImageList, getCurrentMedias())) {
            imagesChanged = true;
        } else {
            imagesChanged = false;
        }
    }

    /**
     * Hides the keyboard using the title field's window token. The input manager is fetched once
     * and reused.
     */
    private void hideKeyboard() {
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(mEditTitle.getWindowToken(), 0);
    }

    /**
     * Source of truth for the current media, used by checkImagesChanged, the uploads and the
     * delete preview.
     */
    private ArrayList<LocalMedia> getCurrentMedias() {
        // Once the panel has reported a set change (isInit), the panel service holds the
        // selection. Before that, the grid holds it. getCurrentMedias and the REQUEST_IMAGE
        // result both follow this rule.
        return isInit ? emoticonService.getSelectedMedias() : mImgNine.getImgInfos();
    }

    /**
     * Back presses are ignored while recording. Otherwise they close, in order, the alert, the
     * date popup or the lead-time popup. With nothing open, the screen asks before leaving if
     * hasUnsavedChanges, and otherwise leaves.
     */
    @Override
    public void onBackPressed() {
        if (!isRecording) {
            if (alertView != null && alertView.isShowing()) {
                alertView.dismiss();
            } else if (clockPopup != null && clockPopup.isShowing()) {
                clockPopup.dismiss();
            } else if (timePopup != null && timePopup.isShowing()) {
                timePopup.dismiss();
            } else if (hasUnsavedChanges()) {
                ((ArrangeEditPresenter2) presenter).showQuitAlert();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Return path for the presenter: success with an empty result intent.
     */
    @Override
    public void finishWithSuccess() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void finishWithResult(long remindTime) {
        Intent intent = new Intent();
        intent.putExtra("unix", remindTime);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Leaving the screen cancels an active recording, or otherwise stops playback.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isRecording) {
            if (voiceService != null) {
                voiceService.cancelRecording();
            }
        } else {
            ((ArrangeEditPresenter2) presenter).stopVoice();
        }
    }

    @Override
    public void startVoicePlayAnim() {
        mVoiceVoice.setImageResource(R.drawable.anim_voice_playing_purple);
        AnimationDrawable anim = (AnimationDrawable) mVoiceVoice.getDrawable();
        anim.start();
    }

    @Override
    public void stopVoicePlayAnim() {
        mVoiceVoice.setImageResource(R.drawable.icon_voice_play_purple3);
    }
}
