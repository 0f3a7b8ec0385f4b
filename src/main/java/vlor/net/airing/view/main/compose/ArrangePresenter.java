/*
 * Reads a list of reminders aloud with the iFlytek speech synthesizer, highlighting each line in
 * an LrcView. handleIntent does the setup: from the broadcast setting it picks a greeting and
 * decides whether to fetch weather, and from the ringer mode it sets the volume. It then starts
 * the weather request, shake listener and wake lock, and builds the entry list. speakNext and the
 * completion callback share index to step through the sequence: greeting, weather if ready, each
 * entry, then weather if it arrived late. After that the page finishes. A shake, an exception
 * while speaking or the end of the sequence closes the page, and release frees the sensor, wake
 * lock, keyguard, vibrator and synthesizer.
 */
package vlor.net.airing.view.main.compose;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.util.ArrayList;
import java.util.List;

import net.elvinia.app.library.http.ApiCall;
import net.elvinia.app.library.util.DateUtils;
import vlor.net.airing.R;
import vlor.net.airing.common.AppConstants2;
import vlor.net.airing.common.AppConstants;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.api.ArrangeApi;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.LocationInfo;
import vlor.net.airing.data.bean.Result;
import vlor.net.airing.data.bean.UserSettingInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.AnalyticsUtils;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.AudioHelper;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.ArrangeIntents;
import vlor.net.airing.widget.lrcview.LrcEntry;
import vlor.net.airing.widget.lrcview.LrcView;

/**
 * 语音提醒页面.
 */
public class ArrangePresenter extends PagedPresenterBase<ArrangeIntents.ArrangeView>
        implements ArrangeIntents.ArrangePresenter {
    private LrcView mLrcView;
    private ImageView mIvTitle;

    private ArrayList<ArrangeInfo> arrangeInfos;
    private Activity activity;

    /**
     * One entry per reminder, in intent order; index points into this list.
     */
    private List<LrcEntry> lrcEntries = new ArrayList<>();
    private String greeting;
    /**
     * Weather text from the request. weatherPending is true from its arrival until speakNext
     * speaks it.
     */
    private String weather;

    private ArrangeApi weatherApi;
    private SpeechSynthesizer mtts;
    private Vibrator vibrator;
    private SensorManager sensorManager;
    private SensorEventListener shakeListener;
    private Sensor sensor;
    private PowerManager.WakeLock wakeLock = null; //点亮屏幕
    private KeyguardManager.KeyguardLock keyguardLock = null;

    private LinearLayout lrcContainer;

    private boolean weatherEnabled;
    private boolean todayMode;
    private boolean weatherPending;

    /**
     * -2 means the greeting is next, -1 the weather slot, 0 to size-1 the entries, and size or
     * more the end of the sequence.
     */
    private int index = -2;

    /**
     * Must run before handleIntent, which uses activity for the synthesizer, mIvTitle for the
     * tomorrow image and mLrcView for the list. The shake listener reads lrcContainer.
     */
    @Override
    public void bindArrangeViews(LrcView mLrcView, ImageView mIvTitle,
                                 LinearLayout lrcContainer, Activity activity) {
        this.mLrcView = mLrcView;
        this.mIvTitle = mIvTitle;
        this.lrcContainer = lrcContainer;
        this.activity = activity;
    }

    @Override
    public void handleIntent(Intent intent) {
        AppLogger.info("NotifyManager", "ArrangeActivity");
        if (intent != null) {
            arrangeInfos = (ArrayList<ArrangeInfo>) intent.getExtras().getSerializable("arrangeInfos");
        }
        //背景图切换
        UserSettingInfo.BroadcastInfo broadcastInfo = UserSession.getBroadcastInfo();
        // With the default broadcast, weatherEnabled stays false and weatherApi stays null, so
        // fetchWeather returns before it touches the api.
        if (UserSession.isDefaultBroadcast()) {
            greeting = "您好!智聆为您播报今日安排：";
        } else if (broadcastInfo == null) {
            getView().finishWithResultCode(Activity.RESULT_OK);
            return;
        } else {
            weatherApi = ServiceFactory.create(ArrangeApi.class);
            // TODAY asks weather for day 0; TOMORROW asks for day 1 and swaps the title image. Any
            // other content closes the page before speech, shake listener or wake lock are set up.
            if ("TODAY".equals(broadcastInfo.content)) {
                weatherEnabled = true;
                todayMode = true;
                greeting = "您好!智聆为您播报今日安排：";
            } else if ("TOMORROW".equals(broadcastInfo.content)) {
                weatherEnabled = true;
                mIvTitle.setImageResource(R.drawable.img_arrange_tormorrow);
                greeting = "您好!智聆为您播报明日安排：";
            } else {
                getView().finishWithResultCode(Activity.RESULT_OK);
                return;
            }
            // The analytics event is recorded only for a custom TODAY or TOMORROW broadcast.
            AnalyticsUtils.recordEvent(AppConstants2.EVENT_ARRANGE_BROADCAST);
        }

        //手机的静音模式
        int mode = AudioHelper.getRingerMode2(mContext);
        //根据手机模式初始化语音合成
        if (1 == mode) {
            // Ringer mode 1 speaks at volume 0 plus one vibration, mode 0 speaks at volume 0, and
            // any other mode speaks at 70. Speech still runs at volume 0, so the completion
            // callbacks move the sequence to its end and close the page.
            AppLogger.info("NotifyManager", "mode = 震动");
            initSpeech(0);//没有声音
            startVibration();
        } else if (mode == 0) {
            AppLogger.info("NotifyManager", "mode = 静音");
            initSpeech(0);//没有声音
        } else {
            AppLogger.info("NotifyManager", "mode = 正常");
            initSpeech(70);
        }

        // The weather request is asynchronous while buildLrcEntries starts speaking at once.
        // Weather is spoken only if it arrives before the greeting finishes or before the last
        // entry finishes.
        fetchWeather();
        registerShakeListener();
        acquireWakeLock();
        //提供数据
        buildLrcEntries(arrangeInfos);
    }

    private void buildLrcEntries(ArrayList<ArrangeInfo> arrangeInfos) {
        // A null or empty list returns before speakNext, so no speech starts and nothing here
        // closes the page.
        if (arrangeInfos == null || arrangeInfos.size() == 0) return;
        try {
            for (ArrangeInfo arrangeInfo : arrangeInfos) {
                String text = "";
                String locationStr = "";
                // Tracks whether an earlier part exists; each later part gets a leading newline
                // only when it does.
                boolean separator = false;
                if (!TextUtils.isEmpty(arrangeInfo.text)) {
                    text = arrangeInfo.text.replace(AppConstants.TEXT_SEPARATOR, ",");
                    separator = true;
                }

                if (arrangeInfo.location != null) {
                    // The custom label comes first, with the label in full-width brackets. Custom
                    // "Office" with label "Bldg A" gives "Office（Bldg A）". A label alone gives
                    // "Bldg A", and both empty give "".
                    String location = arrangeInfo.location.custom_label;
                    if (!TextUtils.isEmpty(arrangeInfo.location.label)) {
                        if (TextUtils.isEmpty(location)) {
                            location = arrangeInfo.location.label;
                        } else location += "（" + arrangeInfo.location.label + "）";
                    }
                    if (TextUtils.isEmpty(location)) location = "";
                    locationStr = separator ? "\n地点 :  " + location : "地点 :  " + location;
                    separator = true;
                }

                String imgStr = "";
                // An emoticon counts as one image. An emoticon plus 12 images is 13, which the cap
                // turns into "(图片 : 9张)".
                int imgCount = TextUtils.isEmpty(arrangeInfo.emoticon) ? 0 : 1;
                if (arrangeInfo.images != null) imgCount += arrangeInfo.images.size();
                if (imgCount > 0) {
                    imgCount = imgCount > 9 ? 9 : imgCount;
                    imgStr = separator ? "\n(图片 : " + imgCount + "张)" : "(图片 : " + imgCount + "张)";
                    separator = true;
                }

                String voiceStr = "";
                // The voice note sets no separator because nothing follows it.
                if (arrangeInfo.voice != null) voiceStr = separator ? "\n(语音 : 一条)" : "(语音 : 一条)";

                // Parts join in this order. Text "Meet" at custom location "Office" with two
                // images gives "Meet\n地点 :  Office\n(图片 : 2张)", labelled with reminded_at (in
                // seconds) as HH:mm.
                LrcEntry entry = new LrcEntry(text + locationStr + imgStr + voiceStr,
                        DateUtils.formatSeconds(arrangeInfo.reminded_at, "HH:mm"));
                lrcEntries.add(entry);
            }

            if (lrcEntries.size() > 0) {
                mLrcView.setList(lrcEntries);
                mLrcView.invalidate();
                // index is still -2 here, so the greeting is spoken first.
                speakNext();
            }
        } catch (Exception e) {
            // Any exception while building entries closes the page.
            getView().finishWithResultCode(Activity.RESULT_OK);
        }
    }

    private void fetchWeather() {
        if (!weatherEnabled) return;

        //获取城市
        LocationInfo city = UserSession.getLocationInfo();
        // A missing city or a blank city name sends an empty string.
        String cityName = city != null && FormatUtils.isNotBlank(city.city) ? city.city : "";
        // The day offset is 0 for TODAY and 1 for TOMORROW.
        ApiCall<Result<String>> call = weatherApi.getWeatherRestriction(cityName, todayMode ? 0 : 1);
        getView().attachView(call);
        call.enqueue(new ResultCallback<String>() {
            @Override
            public void onData(String data) {
                weather = data;
                // Until this runs, weatherPending stays false and speakNext skips the weather
                // slot.
                weatherPending = true;
            }
        });
    }

    /**
     * 注册晃动监听
     */
    private void registerShakeListener() {
        shakeListener = new SensorEventListener() {

            @Override
            public void onSensorChanged(SensorEvent se) {
                float x = Math.abs(se.values[SensorManager.DATA_X]);
                float y = Math.abs(se.values[SensorManager.DATA_Y]);
                float z = Math.abs(se.values[SensorManager.DATA_Z]);
                if (x > 18 || y > 18 || z > 18) {
                    // While lrcContainer is visible, shakes are ignored and the page stays open.
                    if (lrcContainer.getVisibility() == View.VISIBLE) return;
                    if (null != mtts) {
                        mtts.stopSpeaking();
                        // 退出时释放连接
                        mtts.destroy();
                        // mtts is nulled so release does not stop or destroy it a second time.
                        mtts = null;
                    }
                    AnalyticsUtils.recordEvent(AppConstants2.EVENT_ARRANGE_SHAKE);
                    getView().finishWithResultCode(Activity.RESULT_OK);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor arg0, int arg1) {

            }
        };
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(shakeListener, sensor, SensorManager.SENSOR_DELAY_GAME);

    }

    /**
     * 点亮屏幕
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "arrange");
            if (null != wakeLock) wakeLock.acquire();
        }
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("arrange");
        if (null != keyguardLock) keyguardLock.disableKeyguard();
    }

    private void startVibration() {
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // One-shot pattern: wait 1000 ms, vibrate 1000 ms, and the -1 repeat index means no
            // loop.
            long[] pattern = {1000, 1000};
            vibrator.vibrate(pattern, -1);
        }
    }

    private void initSpeech(int volume) {
        SpeechUtility.createUtility(activity, "appid=YOUR_APP_ID");
        // Uses the activity from bindArrangeViews; initListener ignores the init code. The volume
        // below goes in as a string, for example 70 becomes "70".
        mtts = SpeechSynthesizer.createSynthesizer(activity, initListener);
        mtts.setParameter(SpeechConstant.PARAMS, null);
        // 设置发音人
        mtts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
        // 设置语速
        mtts.setParameter(SpeechConstant.SPEED, "40");
        // 设置音量
        mtts.setParameter(SpeechConstant.VOLUME, volume + "");
        // 设置引擎
        mtts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);

    }

    /**
     * 初始化监听。
     */
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
        }
    };

    /**
     * 合成回调监听。
     */
    private SynthesizerListener synthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                // Every successful utterance, including the greeting and the weather, advances
                // index by exactly one.
                index++;
                speakNext();
            } else {
                // On a synthesis error, the sequence stops advancing and the view shows the
                // no-network panel instead.
                getView().showNoNetwork();
            }
        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            // 合成进度
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Example with two entries and weather already in: -2 speaks the greeting, -1 the weather,
     * then 0 and 1 the entries. At 2 nothing is pending, so the synthesizer is destroyed and the
     * page finishes.
     */
    private void speakNext() {
        try {
            if (index < lrcEntries.size()) {
                if (index < 0) {
                    if (index == -2) {
                        mtts.startSpeaking(greeting, synthesizerListener);
                    } else if (weatherPending) {
                        weatherPending = false;
                        mtts.startSpeaking(weather, synthesizerListener);
                    } else {
                        // With no weather ready, the -1 slot is skipped and the first entry is
                        // spoken straight away.
                        index = 0;
                        mtts.startSpeaking(lrcEntries.get(index).getVoice(), synthesizerListener);
                        mLrcView.setIndex(index);
                    }
                } else {
                    mtts.startSpeaking(lrcEntries.get(index).getVoice(), synthesizerListener);
                    mLrcView.setIndex(index);
                }
            } else {
                // Weather that arrived after the -1 slot is spoken after the last entry. Its
                // completion pushes index past size with weatherPending false, which ends the
                // sequence.
                if (weatherPending) {
                    weatherPending = false;
                    mtts.startSpeaking(weather, synthesizerListener);
                } else {
                    if (null != mtts) {
                        mtts.stopSpeaking();
                        // 退出时释放连接
                        mtts.destroy();
                        mtts = null;
                    }
                    getView().finishWithResultCode(Activity.RESULT_OK);
                }
            }
        } catch (Exception e) {
            // Any exception while starting speech closes the page.
            getView().finishWithResultCode(Activity.RESULT_OK);
        }
    }

    @Override
    public void release() {
        try {
            // Same teardown as the shake path, plus the sensor, wake lock, keyguard and vibrator.
            // Any exception skips the remaining steps silently.
            if (sensorManager != null && shakeListener != null) {
                sensorManager.unregisterListener(shakeListener);
            }
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }
            if (keyguardLock != null) {
                keyguardLock.reenableKeyguard();
            }

            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }

            if (null != mtts) {
                mtts.stopSpeaking();
                // 退出时释放连接
                mtts.destroy();
            }
        } catch (Exception ignored) {
        }
    }
}
