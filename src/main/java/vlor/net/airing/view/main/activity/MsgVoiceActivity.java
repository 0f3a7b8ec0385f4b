/*
 * Runs a press-and-hold voice recording screen. Holding the voice group for 200 ms, or touching
 * the home screen while this window has focus, sets recording, starts staggered wave rings and
 * calls the presenter; releasing stops the rings and calls it again. The view methods
 * showRecordingStarted, showRecordingStopped and showVoiceStatus switch the subject text, and
 * showRecordingStopped starts a 200 ms handler loop that animates trailing dots. AsrManager
 * results reach attachView with the indexes set up in createMenuItems; the ASR listener starts in
 * showVoiceStatus and stops in onPause.
 */
package vlor.net.airing.view.main.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.util.DisplayUtils;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.utils.AnalyticsEvents;
import vlor.net.airing.utils.AnimationHelper;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.main.compose.VoicePresenter;
import vlor.net.airing.view.main.navigation.HomeIntents;
import vlor.net.airing.view.main.navigation.MsgVoiceIntents;
import vlor.net.airing.widget.voiceline.VoiceLineView;

public class MsgVoiceActivity extends BaseActivity
        implements View.OnTouchListener,
        HomeIntents.HomeTouchHandler,
        MsgVoiceIntents.MsgVoiceView {
    @BindView(R.id.group_content)
    View mGroupContent;
    @BindView(R.id.text_subject)
    TextView mTextSubject;
    @BindView(R.id.text_example)
    TextView mTextExample;
    @BindView(R.id.group_voice)
    View mGroupVoice;
    @BindView(R.id.voice_view)
    VoiceLineView mVoiceView;
    @BindView(R.id.img_voice)
    View mImgVoice;
    @BindView(R.id.img_wave1)
    View mImgWave1;
    @BindView(R.id.img_wave2)
    View mImgWave2;
    @BindView(R.id.img_wave3)
    View mImgWave3;
    /**
     * All timed steps share this handler: 546 and 819 reveal the second and third rings only if
     * recording is still true, 1092 starts recording after a held press, and 1365 redraws the
     * loading text.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (recording && msg.what == 546) {
                mImgWave2.startAnimation(waveAnimation2);
                mImgWave2.setVisibility(View.VISIBLE);
            } else if (recording && msg.what == 819) {
                mImgWave3.startAnimation(waveAnimation3);
                mImgWave3.setVisibility(View.VISIBLE);
            } else if (!recording && msg.what == 1092) {
                recording = true;
                startWaveAnimation();
                ((MsgVoiceIntents.MsgVoicePresenter) presenter).onStopVoice();
            } else if (msg.what == 1365) {
                // Pinning the width to its current pixel size keeps the label from changing width
                // as the dot suffix grows and shrinks.
                MsgVoiceActivity.this.mTextSubject.getLayoutParams().width = MsgVoiceActivity.this.mTextSubject.getWidth();
                MsgVoiceActivity.this.mTextSubject.setGravity(3);
                MsgVoiceActivity.this.mTextSubject.setText(getLoadingText());
                // Reposts itself regardless of recording, so the loop runs until
                // showRecordingStarted, showVoiceStatus or onDestroy removes message 1365.
                MsgVoiceActivity.this.handler.sendEmptyMessageDelayed(1365, 200);
            }
        }
    };
    private AnimationSet waveAnimation1;
    private AnimationSet waveAnimation2;
    private AnimationSet waveAnimation3;
    /**
     * Every path that starts or stops the waves flips this first; it gates messages 546, 819 and
     * 1092.
     */
    private boolean recording;
    private boolean introShown;
    /**
     * Time of the last ACTION_DOWN on the voice group, compared in ACTION_MOVE against the 200 ms
     * hold threshold.
     */
    private long pressTime;
    private int textDotCount;
    @Override
    protected Contract.Presenter createPresenter() {
        return createVoicePresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_msg_voice;
    }

    protected MsgVoiceIntents.MsgVoicePresenter createVoicePresenter() {
        return new VoicePresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AsrManager.getInstance().stopAsrListener(this);
    }

    @Override
    protected void init() {
        waveAnimation1 = createWaveAnimation();
        waveAnimation2 = createWaveAnimation();
        waveAnimation3 = createWaveAnimation();
        mGroupVoice.setOnTouchListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back finishes only in onAnimationEnd, after the reveal animator centred at the bottom
        // middle of the screen completes.
        Animator animator = AnimationHelper.createRevealAnimator(mGroupContent,
                true, DisplayUtils.getScreenWidth() / 2,
                DisplayUtils.getScreenHeight());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mGroupContent.setVisibility(View.GONE);
                finish();
            }
        });
        animator.start();
    }

    @Override
    public void showRecordingStarted() {
        handler.removeMessages(1365);

        mTextSubject.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextSubject.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelOffset2(R.dimen.text_size_px_60));
        mTextSubject.setText(R.string.msg_voice_subject);
        mTextSubject.setVisibility(View.VISIBLE);
        mTextExample.setVisibility(View.VISIBLE);
        mVoiceView.setVisibility(View.VISIBLE);
        mGroupVoice.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRecordingStopped() {
        handler.removeMessages(1365);

        mTextSubject.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextSubject.setGravity(Gravity.CENTER_HORIZONTAL);
        mTextSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelOffset2(R.dimen.text_size_px_60));
        // Resetting the counter makes each loading loop start at the case-0 suffix; the loop
        // begins 200 ms later.
        textDotCount = 0;
        mTextSubject.setText(getLoadingText());
        mTextSubject.setVisibility(View.VISIBLE);
        mTextExample.setVisibility(View.GONE);
        mVoiceView.setVisibility(View.GONE);
        mGroupVoice.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(1365, 200);
    }

    @Override
    public void showVoiceStatus(String status) {
        handler.removeMessages(1365);
        mTextSubject.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mTextSubject.setGravity(Gravity.CENTER_HORIZONTAL);
        // "hello world" has 11 characters and uses text_size_px_38; a null, empty or 8-character
        // status uses text_size_px_60.
        if (!TextUtils.isEmpty(status) && status.length() > 8) {
            mTextSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelOffset2(R.dimen.text_size_px_38));
        } else {
            mTextSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelOffset2(R.dimen.text_size_px_60));
        }

        mTextSubject.setText(status);
        mTextSubject.setVisibility(View.VISIBLE);
        mTextExample.setVisibility(View.GONE);
        mVoiceView.setVisibility(View.GONE);
        mGroupVoice.setVisibility(View.VISIBLE);

        AsrManager.getInstance().startAsrListener(this);
    }

    @Override
    public void onVolumeChanged(int volume) {
        double db = 0;//分贝
        // Volumes of 1 or less give 0; otherwise 25 * log10(volume), so 10 gives 25 and 100 gives
        // 50, truncated to int.
        if (volume > 1) {
            db = 25 * Math.log10(volume);
        }
        mVoiceView.setVolume((int) (db));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!introShown && hasFocus) {
            introShown = true;

            mGroupContent.setVisibility(View.VISIBLE);
            AnimationHelper.createRevealAnimator(mGroupContent,
                    false, DisplayUtils.getScreenWidth() / 2,
                    DisplayUtils.getScreenHeight()).start();
        }
        // Registers this activity with HomeActivity as touch interceptor while focused and clears
        // it with null when focus is lost.
        HomeActivity.setTouchInterceptor(hasFocus ? this : null);
    }

    @Override
    public boolean onHomeTouch(MotionEvent event) {
        // Unlike onTouch, the first DOWN or MOVE starts recording with no 200 ms hold, and every
        // event is consumed.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                if (!recording) {
                    recording = true;
                    startWaveAnimation();
                    ((MsgVoiceIntents.MsgVoicePresenter) presenter).onStopVoice();
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (recording) {
                    recording = false;
                    stopWaveAnimation();
                    ((MsgVoiceIntents.MsgVoicePresenter) presenter).onVoiceCancelRequested();
                }
                break;
            }
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                pressTime = System.currentTimeMillis();
                // A short tap starts nothing: if the finger lifts before 200 ms, the UP branch
                // removes this pending 1092.
                handler.sendEmptyMessageDelayed(1092, 200);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (recording) {
                    recording = false;
                    stopWaveAnimation();
                    ((MsgVoiceIntents.MsgVoicePresenter) presenter).onVoiceCancelRequested();
                } else {
                    handler.removeMessages(1092);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Press at 0 ms and move at 250 ms before 1092 has run: recording starts here, and
                // the pending 1092 is dropped since it would find recording already true.
                if (!recording && System.currentTimeMillis() - pressTime > 200) {
                    recording = true;
                    startWaveAnimation();
                    ((MsgVoiceIntents.MsgVoicePresenter) presenter).onStopVoice();
                    handler.removeMessages(1092);
                }
                break;
            }
        }
        return true;
    }

    private AnimationSet createWaveAnimation() {
        // Each call builds a fresh set so the three rings animate independently: scale 1 to 1.8
        // with pivot values 0.5, 0.5, alpha 1 to 0.1, 1800 ms per cycle, repeat count -1 so it
        // loops until cleared.
        AnimationSet animation1 = new AnimationSet(true);
        ScaleAnimation aliasWave1 = new ScaleAnimation(1, 1.8f, 1, 1.8f, 1, 0.5f, 1, 0.5f);
        aliasWave1.setDuration(1800);
        aliasWave1.setRepeatCount(-1);

        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0.1f);
        alphaAnimation1.setRepeatCount(-1);

        animation1.setDuration(1800);
        animation1.addAnimation(aliasWave1);
        animation1.addAnimation(alphaAnimation1);
        return animation1;
    }

    private void startWaveAnimation() {
        // Rings start 600 ms apart, a third of the 1800 ms cycle: ring 1 now, ring 2 at 600 ms,
        // ring 3 at 1200 ms.
        mImgWave1.startAnimation(waveAnimation1);
        handler.sendEmptyMessageDelayed(546, 600);
        handler.sendEmptyMessageDelayed(819, 1200);
    }

    private void stopWaveAnimation() {
        mImgWave1.clearAnimation();
        mImgWave2.clearAnimation();
        mImgWave3.clearAnimation();
        mImgWave2.setVisibility(View.GONE);
        mImgWave3.setVisibility(View.GONE);
    }

    private String getLoadingText() {
        String text = getString(R.string.msg_voice_lexering);
        // The post-increment makes successive calls use cases 0, 1, 2, 3, 0, so after a reset the
        // suffixes run "...", ".", "..", "..." and repeat.
        switch (textDotCount++ % 4) {
            case 0:
                text += "...";
                break;
            case 1:
                text += ".";
                break;
            case 2:
                text += "..";
                break;
            case 3:
                text += "...";
                break;
        }
        return text;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 1365 is the only message that reposts itself, so it is the one cancelled here.
        handler.removeMessages(1365);
    }

    @Override
    public void attachView(AsrManager.MatchResult result) {
        // Index 0x4e20 calls onVoiceSendRequested, 0x4e21 runs the same animated close as the back
        // key, and any other index is only tracked.
        switch (result.matchIndex) {
            case 0x4e20:
                // 重说
                ((MsgVoiceIntents.MsgVoicePresenter) presenter).onVoiceSendRequested();
                break;
            case 0x4e21:
                // 取消
                onBackPressed();
                break;
        }
        // Every result, matched or not, is logged as page event 13 with its index.
        AnalyticsEvents.trackPageEvent(13, result.matchIndex);
    }

    @Override
    protected List<AsrManager.SpeechItem> createMenuItems() {
        List<AsrManager.SpeechItem> speeches = new ArrayList<>();
        // Phrases share indexes: two map to 0x4e21 and three to 0x4e20, so any phrase in a group
        // lands in the same attachView branch.
        int index = 0x4e21;
        speeches.add(AsrManager.createPartialLoginItem(index, "取消"));
        speeches.add(AsrManager.createFinalLoginItem(index, "返回"));
        index = 0x4e20;
        speeches.add(AsrManager.createFinalLoginItem(index, "重说"));
        speeches.add(AsrManager.createPartialLoginItem(index, "再来"));
        speeches.add(AsrManager.createPartialLoginItem(index, "重录"));
        return speeches;
    }
}
