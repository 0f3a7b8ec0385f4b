/*
 * Runs one reminder alarm screen. handleIntent reads an ArrangeInfo from the intent, shows the
 * current time and the reminder, and starts a 90-second timer that ends the page. When a reminder
 * is present, it also does three things: it registers an accelerometer shake listener, wakes the
 * screen past the keyguard, and either vibrates or loops a ringtone. The choice between vibrating
 * and ringing depends on the ringer mode and reminded_mode. A shake, the timer or lost audio focus
 * stops the sound. release undoes what the other methods acquired. handleIntent calls getView
 * directly, so the view must be attached before it runs.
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
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;

import net.elvinia.app.library.util.DateUtils;
import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AudioFocusManager;
import vlor.net.airing.comp.manager.AudioManager2;
import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.utils.AppLogger;
import vlor.net.airing.utils.AudioHelper;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.activity.AlarmActivity;
import vlor.net.airing.view.main.navigation.AlarmIntents;

/**
 * 展示定时提醒页面.
 */
public class AlarmPresenter extends PagedPresenterBase<AlarmIntents.AlarmView>
        implements AlarmIntents.AlarmPresenter {

    private Activity activity;

    private String title;
    private String alarmText;
    private long aheadTime;
    /**
     * The HH:mm time split into characters for the view; for example, "07:05" becomes '0', '7',
     * ':', '0', '5'.
     */
    private char[] timeChars;
    private String time;
    private ArrangeInfo arrangeInfo;

    /**
     * Created with the presenter, so it posts to the looper of the constructing thread; it only
     * schedules stopRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Set only while a ringtone plays; every stop path nulls it, so the other paths skip it.
     */
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;
    private SensorManager sensorManager;
    private SensorEventListener shakeListener;
    private Sensor sensor;
    private PowerManager.WakeLock wakeLock = null; //点亮屏幕
    private KeyguardManager.KeyguardLock keyguardLock = null;
    private AudioManager2 mediaManager;

    @Override
    public void bindActivity(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleIntent(Intent intent) {
        AppLogger.info("NotifyManager", "AlarmActivity");
        if (intent != null) {
            // A missing extra leaves arrangeInfo null, and the three fields fall back to empty
            // text, zero ahead time and an empty title.
            arrangeInfo = (ArrangeInfo) intent.getSerializableExtra("arrangeInfo");
            alarmText = arrangeInfo == null ? "" : arrangeInfo.text;
            aheadTime = arrangeInfo == null ? 0 : arrangeInfo.ahead_time;
            title=   arrangeInfo== null ? "" : arrangeInfo.title;
        }
        // initView runs even without a reminder, so the page still shows the time and closes
        // itself after 90 seconds. The early return below then skips the sensor, wake lock and
        // sound.
        initView();
        if (arrangeInfo == null) return;
        //手机的静音模式
        int mode = AudioHelper.getRingerMode2(mContext);
        AppLogger.info("NotifyManager", "mode1(震动)  mode = " + mode);
        //注册晃动监听
        registerShakeListener();
        //点亮屏幕
        acquireWakeLock();
        //根据手机的模式选择通知的模式
        if (1 == mode) {
            // Ringer mode 1, which the log labels vibrate, always vibrates whatever reminded_mode
            // says.
            startVibration();
        } else {
            // "RING" or an empty reminded_mode rings; any other value vibrates.
            if ("RING".equals(arrangeInfo.reminded_mode) || FormatUtils.isEmpty(arrangeInfo.reminded_mode)) {
                AppLogger.info("NotifyManager", "reminded_mode = ring or null");
                startRingtone();
            } else {
                AppLogger.info("NotifyManager", "reminded_mode = VIBTATE");
                startVibration();
            }

        }
    }

    /**
     * 设置震动
     */
    private void startVibration() {
        vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Android reads the first value as a delay and the rest as alternating on and off
            // times, all 1000 ms here. Repeat index 0 loops the pattern from its start until
            // cancel is called.
            long[] pattern = {1000, 1000, 1000, 1000, 1000, 1000};
            vibrator.vibrate(pattern, 0);
        }

    }

    /**
     * 设置音频
     */
    private void startRingtone() {
        // On focus loss the player is stopped, released and nulled, so the shake, timer and
        // release paths later skip it.
        mediaManager = AudioManager2.create(mContext, new AudioFocusManager.FocusLostListener() {
            @Override
            public void onFocusLost() {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
        // Audio focus is requested only when a looping player was actually created.
        mediaPlayer = mediaManager.playSoundLooping(mContext,R.raw.air_alarm_long,true);
        if (mediaPlayer != null) {
            mediaManager.requestAudioFocus();
        }
    }

    /**
     * 点亮屏幕
     */
    private void acquireWakeLock() {
        // The null guard keeps a second call from acquiring a second wake lock. The keyguard lock
        // below is recreated on every call.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the dim lock turn the screen on, rather than
            // only keeping it on.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, "alarm");
            if (null != wakeLock) wakeLock.acquire();
        }
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("alarm");
        // The keyguard stays disabled until release calls reenableKeyguard.
        if (null != keyguardLock) keyguardLock.disableKeyguard();
    }

    private void initView() {
        //时间格式化
        time = DateUtils.formatSeconds(System.currentTimeMillis() / 1000, "HH:mm");
        timeChars = time.toCharArray();
        // The type is 0 when no reminder arrived.
        getView().showAlarm(timeChars, alarmText, title, aheadTime, arrangeInfo == null ? 0 : arrangeInfo.type);
        //90s后停止响铃并结束activity
        handler.postDelayed(stopRunnable, 90 * 1000);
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
                // Accelerometer values are in m/s², so gravity alone (about 9.8) never passes 18.
                // A reading of x = -20 gives 20 > 18 and counts as a shake.
                if (x > 18 || y > 18 || z > 18) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    if (vibrator != null) {
                        vibrator.cancel();
                        vibrator = null;
                    }
                    // A shake finishes with RESULT_OK, the same result as the 90-second timeout.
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
     * 停止闹钟并结束页面
     */
    private Runnable stopRunnable = new Runnable() {

        @Override
        public void run() {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
            getView().finishWithResultCode(Activity.RESULT_OK);
        }
    };


    @Override
    public void release() {
        // The listener is unregistered first, so no shake callback runs while the later steps tear
        // down the player and vibrator. Any exception ends the sequence at that step and is
        // discarded.
        try {
            unregisterShakeListener();
            releaseWakeLock();
            reenableKeyguard();
            stopMediaPlayer();
            cancelVibration();
            removeStopCallback();
        } catch (Exception e) {
        }
    }

    private void unregisterShakeListener() {
        if (sensorManager != null && shakeListener != null) {
            sensorManager.unregisterListener(shakeListener);
        }
    }

    private void removeStopCallback() {
        handler.removeCallbacks(stopRunnable);
    }

    private void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            // Focus is given up before the player stops, and only when a player still exists.
            mediaManager.abandonFocus();
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private void reenableKeyguard() {
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }
}
