/*
 * Drives a voice-recording panel for the keyboard. initView inflates and binds the layout,
 * startRecoiding checks the microphone permission, and startRecording waits half a second before
 * asking the audio manager to record. While recording, a main-thread timer ticks every 100 ms to
 * count down from 15 seconds and feed loudness to the voice line, and it finishes the take when
 * the countdown reaches zero. finishRecoiding or cancelRecording stop the recorder and report to
 * the listener; with echo shown, a finish animates a playable result chip into place. initView
 * must run before startRecoiding, because resetVoicePanel touches the bound views.
 */
package vlor.net.airing.widget.keyboard;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ToastUtil;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.PermissionUtils;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.widget.voiceline.VoiceLineView;

public class VoicePanelService {
    /**
     * Length cap in seconds; the timer finishes the recording when the countdown derived from it
     * reaches zero.
     */
    private static final long MAX_RECORDING_SECOND = 15;
    /**
     * Timer tick in milliseconds, used both for the countdown text and for sampling the recorder's
     * amplitude.
     */
    private static final long VOICE_LINE_REDRAWED = 100;

    /**
     * Statuses arrive in order PREPARE, then START or ERROR, then FINISH or CANCEL. CANCEL can
     * also follow FINISH, or follow PREPARE directly when closed before the recorder starts.
     */
    public interface OnVoicePanelEventListener {
        int STATUS_PREPARE = 0;
        int STATUS_START = 1;
        int STATUS_ERROR = 2;
        int STATUS_CANCEL = 3;
        int STATUS_FINISH = 4;

        void onStatusChange(int status);

        /**
         * second is whole elapsed seconds, truncated and at least 1; filePath is whatever the
         * audio manager's stopRecording returned.
         */
        void onRecordingFinished(int second, String filePath);
    }

    private Context mContext;
    private View panelView;
    /**
     * Only ever assigned FINISH or CANCEL here; the FINISH value lets cancelRecording still act
     * after a take has been finished.
     */
    private int status;

    /**
     * When true, a successful finish swaps the countdown for the animated result chip.
     */
    private boolean isShowEcho;

    private AudioManager2 mediaManager;

    private long recordStartTime;
    private boolean isRecording;
    private Handler handler;
    /**
     * Non-null only from the post in startRecording until the delayed start runs or is cancelled,
     * which lets cancelRecording abort a start that has not reached the recorder.
     */
    private Runnable pendingStart;


    /**
     * Set by each successful finish and replayed when the result chip is tapped.
     */
    private String filePath;

    @BindView(R.id.text_timer)
    TextView mTextTimer;

    @BindView(R.id.img_close)
    ImageView mImgClose;

    @BindView(R.id.text_finish)
    TextView mTextFinish;

    @BindView(R.id.text_result)
    TextView mTextResult;

    @BindView(R.id.img_voice)
    ImageView mImgResult;

    @BindView(R.id.group_result)
    ViewGroup mGroupResult;

    @BindView(R.id.voice_view)
    VoiceLineView mVoiceLine;

    private OnVoicePanelEventListener listener;

    public VoicePanelService(Context context) {
        mContext = context;
        // Main looper, so the delayed start, the timer ticks and their view updates all run on the
        // UI thread.
        handler = new Handler(Looper.getMainLooper());
        mediaManager = AudioManager2.create(context);
    }

    public View initView(boolean isShowEc) {
        isShowEcho = isShowEc;
        panelView = LayoutInflater.from(mContext)
                .inflate(R.layout.view_msg_edit_keyboard_voice, null);
        // Binding fills the annotated fields and click handlers, so every method that touches
        // these views depends on this call having run.
        ButterKnife.bind(this, panelView);
        return panelView;
    }

    @OnClick({R.id.img_close, R.id.text_finish, R.id.group_result})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                cancelRecording();
                break;
            case R.id.text_finish:
                finishRecoiding();
                break;
            case R.id.group_result:
                // Switches to the animated drawable and starts it, then restores the static icon
                // once playback completes.
                mImgResult.setImageResource(R.drawable.anim_voice_playing_gray);
                AnimationDrawable playDrawable = (AnimationDrawable) mImgResult.getDrawable();
                playDrawable.start();
                mediaManager.play(filePath, new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mImgResult.setImageResource(R.drawable.icon_voice_play_gray3);
                    }
                });
                break;
        }
    }


    public void startRecoiding() {
        resetVoicePanel();
        // Stays null when the current activity is not a BaseDialogView, and is passed on as null.
        BaseContract.BaseDialogView baseDialogView = null;
        if (AIRingApp.getCurrentActivity() instanceof BaseContract.BaseDialogView) {
            baseDialogView = (BaseContract.BaseDialogView) AIRingApp.getCurrentActivity();
        }

        if (PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            startRecording(true);
        } else {
            PermissionUtils.requestPermissionWithDialog(
                    baseDialogView,
                    ResourceUtil.getString(R.string.permiss_prompt_record_title),
                    ResourceUtil.getString(R.string.permiss_prompt_record_content),
                    Manifest.permission.RECORD_AUDIO,
                    new ResultListener() {
                        @Override
                        public void onResult(boolean obj) {
                            // The dialog result feeds startRecording, so a denial is reported as
                            // ERROR.
                            startRecording(obj);
                        }
                    });
        }

    }

    public void startRecording(boolean permitted) {
        if (permitted) {
            // PREPARE goes out before the 500 ms delay, so the listener hears it while the start
            // sound plays.
            if (listener != null) listener.onStatusChange(OnVoicePanelEventListener.STATUS_PREPARE);
            AudioManager2.create(mContext).playSound(mContext, R.raw.air_start_recognizer);
            pendingStart = new Runnable() {
                @Override
                public void run() {
                    // Cleared first so that once the recorder is being started, cancelRecording
                    // takes the stop path instead of only removing this callback.
                    pendingStart = null;
                    mediaManager.startRecording(new ResultListener() {
                        @Override
                        public void onResult(boolean obj) {
                            if (obj) {
                                isRecording = true;
                                // This start time anchors both the countdown in recordingTimer and
                                // the elapsed seconds in finishRecoiding.
                                recordStartTime = System.currentTimeMillis();
                                handler.postDelayed(recordingTimer, VOICE_LINE_REDRAWED);
                                if (listener != null)
                                    listener.onStatusChange(OnVoicePanelEventListener.STATUS_START);
                            } else {
                                if (listener != null)
                                    listener.onStatusChange(OnVoicePanelEventListener.STATUS_ERROR);
                            }
                        }
                    });
                }
            };
            // The recorder is asked to start 500 ms after PREPARE; a cancel during that window
            // removes this callback and sends CANCEL.
            handler.postDelayed(pendingStart, 500);
        } else {
            if (listener != null)
                listener.onStatusChange(OnVoicePanelEventListener.STATUS_ERROR);
        }
    }

    public void finishRecoiding() {
        if (isRecording()) {
            // Integer division truncates: 1.9 s gives 1, while 0.8 s gives 0 and is rejected as
            // too short.
            int second =
                    (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
            if (second < 1) {
                ToastUtil.showToastRes(AIRingApp.getContext(), R.string.toast_message_recording_less);
                // A too-short take goes through cancelRecording, so the listener sees CANCEL
                // instead of FINISH.
                cancelRecording();
            } else {
                // Status is set before stopping so that a later cancelRecording still treats this
                // finished take as cancellable.
                status = OnVoicePanelEventListener.STATUS_FINISH;
                filePath = stopRecording();
                if (listener != null) {
                    listener.onStatusChange(OnVoicePanelEventListener.STATUS_FINISH);
                    listener.onRecordingFinished(second, filePath);
                }
                if (isShowEcho) {
                    showVoiceResult(second);
                }
            }
        }
    }

    public void cancelRecording() {
        if (pendingStart != null) {
            // The recorder was never started here, so removing the callback is enough and no stop
            // is needed.
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
            status = OnVoicePanelEventListener.STATUS_CANCEL;
            if (listener != null)
                listener.onStatusChange(OnVoicePanelEventListener.STATUS_CANCEL);
            return;
        }
        // A finished take can still be cancelled; stopRecording runs again and the listener gets
        // CANCEL after FINISH.
        if (isRecording() || status == OnVoicePanelEventListener.STATUS_FINISH) {
            status = OnVoicePanelEventListener.STATUS_CANCEL;
            stopRecording();
            if (listener != null)
                listener.onStatusChange(OnVoicePanelEventListener.STATUS_CANCEL);
        }
    }

    private String stopRecording() {
        // Clearing the flag and removing the timer before stopping keeps a queued tick from
        // updating or finishing a stopped recording.
        isRecording = false;
        handler.removeCallbacks(recordingTimer);
        return mediaManager.stopRecording();
    }

    public boolean isRecording() {
        return isRecording;
    }

    private void resetVoicePanel() {
        // Undoes each change showVoiceResult makes, so a new session starts from the countdown
        // layout.
        mTextTimer.setVisibility(View.VISIBLE);
        mTextFinish.setVisibility(View.VISIBLE);
        mGroupResult.setVisibility(View.INVISIBLE);
        mTextTimer.setText(MAX_RECORDING_SECOND + "秒");
        mVoiceLine.setAlpha(1);
        mImgClose.setTranslationY(0);
        mGroupResult.setTranslationY(0);
        // The chip starts on the finish button's position and width, which showVoiceResult
        // animates from.
        mGroupResult.setX(mTextFinish.getX());
        mGroupResult.getLayoutParams().width = mTextFinish.getWidth();
    }

    private void showVoiceResult(int second) {
        mTextTimer.setVisibility(View.GONE);
        mTextFinish.setVisibility(View.INVISIBLE);
        mGroupResult.setVisibility(View.VISIBLE);
        mTextResult.setText(String.valueOf(second));


        //fade out
        ObjectAnimator alpha = ObjectAnimator.ofFloat(mVoiceLine, "alpha", 1, 0);
        alpha.setDuration(500);
        alpha.start();

        //close move to center
        float toY = (panelView.getHeight() - mImgClose.getHeight()) / 2 - mImgClose.getY();
        ObjectAnimator animator = ObjectAnimator.ofFloat(mImgClose, "translationY", 0, toY);
        animator.setDuration(1000);
        animator.start();


        //result move to vertical center
        float toY2 = (panelView.getHeight() - mGroupResult.getHeight()) / 2 - mGroupResult.getY();
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mGroupResult, "translationY", 0, toY2);
        animator2.setDuration(1000);
        animator2.start();


        // Width grows from the finish button's width to a width ContactUtils derives from the
        // duration.
        ObjectAnimator width = ObjectAnimator.ofInt(
                new ViewWrapper(mGroupResult),
                "width",
                mTextFinish.getWidth(),
                ContactUtils.computeItemWidth(second));
        width.setDuration(1000);
        width.start();
        // Slides the chip from its current X to 30 dp from the panel's left edge.
        ObjectAnimator moveX = ObjectAnimator.ofFloat(
                mGroupResult,
                "X",
                mGroupResult.getX(),
                DisplayUtils.dipToPixelsFromContext(mContext, 30));
        moveX.setDuration(1000);
        moveX.start();
    }


    private Runnable recordingTimer = new Runnable() {
        @Override
        public void run() {
            // Elapsed milliseconds negated, divided by 1000 truncating toward zero, plus 15: 3400
            // ms elapsed gives -3 + 15 = 12, and 15000 ms gives 0.
            long second = (recordStartTime - System.currentTimeMillis())
                    / 1000
                    + MAX_RECORDING_SECOND;
            if (second <= 0) {
                // Finishing removes this callback, so the countdown stops posting ticks.
                finishRecoiding();
            } else {
                mTextTimer.setText(second + "秒");
                // Reposts itself only while time remains, giving one tick per 100 ms.
                handler.postDelayed(recordingTimer, VOICE_LINE_REDRAWED);
                if (mediaManager.getRecorder() != null) {
                    // Peak amplitude over 100 converted to decibels: amplitude 1000 gives ratio 10
                    // and 20 dB, while amplitudes up to 100 stay at 0.
                    double ratio =
                            mediaManager.getRecorder().getMaxAmplitude() / 100.0;
                    double db = 0;// 分贝
                    if (ratio > 1) db = 20 * Math.log10(ratio);
                    mVoiceLine.setVolume((int) db);
                }
            }
        }
    };

    /**
     * May be null; every notification in this class checks for that before calling.
     */
    public void setOnVoicePanelEventListener(OnVoicePanelEventListener listener) {
        this.listener = listener;
    }
}
