/*
 * Wraps a single shared speech recognizer for two uses: one-shot dictation started with
 * startSpeech, whose segmented results and errors go to a SpeechCallback, and a looping keyword
 * listener that matches speech against the current AsrListener's keywords and shows a floating
 * view. Both modes drive the same recognizer, so each start rewrites the parameters it depends on.
 * Listeners register first, then startAsrListener makes one current; pause, resume and stop act on
 * that current listener through its ListenerState. Restarts after each keyword result or error,
 * and after a timed pause, are posted to the main-thread handler.
 */
package vlor.net.airing.comp.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.util.ContactManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.PrefsUtil;
import net.elvinia.app.library.util.ResourceUtil;
import net.elvinia.app.library.util.ValidateUtil;

import org.json.JSONException;
import org.json.JSONObject;

import vlor.net.airing.AIRingApp;
import vlor.net.airing.R;
import vlor.net.airing.AppPaths;
import vlor.net.airing.account.UserSession;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.utils.NetworkUtils;
import vlor.net.airing.utils.PermissionUtils;
import vlor.net.airing.utils.VoiceResultParser;
import vlor.net.airing.view.main.fragment.MsgFastFragment;
import vlor.net.airing.widget.custom.FloatView;

public class AsrManager implements InitListener, com.iflytek.cloud.RecognizerListener {
    /**
     * Recognized audio is written to this file under the app's file directory, and getAudioPath
     * exposes the same path.
     */
    private final static String audioPath = AppPaths.FILE_DIR + "iat.pcm";

    /**
     * Per-listener flags, filled by registerAsrListener; a listener missing here is treated as
     * unregistered by the start, stop, pause and resume methods.
     */
    HashMap<AsrListener, ListenerState> listenerStates = new HashMap<>();
    /**
     * The listener whose keywords the recognizer matches; set by startAsrListener and not cleared
     * by stop or unregister, so later calls re-check it against listenerStates.
     */
    AsrListener currListener;

    private final String enableKey = "asr_enable";

    private Handler mHandler;
    private Context mContext;
    private SpeechRecognizer recognizer;
    private SpeechCallback callback;
    /**
     * Null until isAsrEnabled first reads the preference, then holds the cached value that
     * toggleAsrEnabled updates.
     */
    private Boolean asrEnabled;
    private FloatView floatView;

    private static AsrManager instance;

    /**
     * Lazily builds the instance under a class lock, with a second null check inside so two racing
     * first calls create only one manager.
     */
    public static AsrManager getInstance() {
        if (instance == null) {
            synchronized (AsrManager.class) {
                if (instance == null) {
                    instance = new AsrManager();
                }
            }
        }
        return instance;
    }

    /**
     * The handler posts to the main looper, so the delayed restart runnables run on the UI thread.
     * An existing recognizer is reused if the SDK already has one; otherwise it is created with
     * this as the init listener, and onInit applies the parameters.
     */
    private AsrManager() {
        mContext = AIRingApp.getContext();
        mHandler = new Handler(Looper.getMainLooper());
        SpeechUtility.createUtility(mContext, "appid=YOUR_APP_ID");

        recognizer = SpeechRecognizer.getRecognizer();
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(mContext, this);
        }
    }

    /**
     * Runs once the recognizer reports its initialization; on any non-success code nothing is
     * configured and contacts are not uploaded. The values set here are the baseline that
     * startSpeechWithOptions and startAsrRecognition later override per mode.
     */
    @Override
    public void onInit(int code) {
        if (code == ErrorCode.SUCCESS) {
            recognizer.setParameter("params", null);
            recognizer.setParameter("engine_type", "cloud");
            recognizer.setParameter("result_type", "json");
            recognizer.setParameter("language", "zh_cn");
            recognizer.setParameter("accent", "mandarin");

            // 设置语音前端点:静音超时时间，即用户多长时间不说话, long 毫秒
            recognizer.setParameter("vad_bos", "4000");

            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音, long 毫秒
            recognizer.setParameter("vad_eos", "1000");

            recognizer.setParameter("asr_ptt", "0");

            //音频格式
            recognizer.setParameter("audio_format", "pcm");

            //设置音频保存路径
            recognizer.setParameter("asr_audio_path", audioPath);
            // Contacts are uploaded only after a successful init, because the upload goes through
            // the recognizer's lexicon update.
            uploadContacts();
        }
    }


    //上传联系人
    private void uploadContacts() {
        // The query runs asynchronously; its callback sends the contact names to the recognizer's
        // "contact" lexicon only when the contact list has changed, and a nonzero return from
        // updateLexicon is logged as a failed upload. The final outcome arrives later in
        // lexiconListener.
        ContactManager mgr = ContactManager.createManager(mContext, new ContactManager.ContactListener() {
            @Override
            public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
                if (changeFlag) {
                    Logger2.error("上传联系人");
                    if (recognizer.updateLexicon("contact", contactInfos, lexiconListener) != 0) {
                        Logger2.error("上传联系人失败");
                    }
                } else {
                    Logger2.error("联系人未改变");
                }
            }
        });
        mgr.asyncQueryAllContactsName();
    }

    /**
     * Receives the asynchronous result of the contact lexicon update and only logs it.
     */
    private LexiconListener lexiconListener = new LexiconListener() {
        @Override
        public void onLexiconUpdated(String lexiconId, SpeechError error) {
            if (error != null) {
                Logger2.error("上传联系人失败" + error.toString());
            } else {
                Logger2.warn("上传联系人成功");
            }
        }
    };

    /**
     * Result of matching recognized text against a listener's keywords; the keyword loop treats a
     * matchIndex of 0 as no match.
     */
    public static class MatchResult {
        public int matchIndex;
        public String text;

        public MatchResult(int index, String text) {
            this.matchIndex = index;
            this.text = text;
        }
    }

    /**
     * Shortcut for dictation with startOnly false and the short push-to-hold silence timeouts.
     */
    public int startSpeech(SpeechCallback callback) {
        return startSpeechWithOptions(false, true, callback);
    }

    /**
     * Starts one dictation session whose outcome reaches callback through onResult and onError. A
     * session already listening is stopped first, then the parameters the keyword loop changes
     * (threshold, subject, voice detection) are reset for dictation. Short mode ends after 4000 ms
     * of silence before speech or 1000 ms after it; long mode waits 10000 ms for both. Returns -1
     * when startListening succeeds and 1 otherwise, so callers must not read a non-negative value
     * as success.
     */
    public int startSpeechWithOptions(boolean startOnly, boolean startPush2Hold, SpeechCallback callback) {
        Logger2.infoWithTag("SpeechManager", "startSpeech");

        // Only the most recent callback is kept; onResult, onError and onVolumeChanged all report
        // to it.
        this.callback = callback;

        if (recognizer.isListening()) {
            Logger2.infoWithTag("SpeechManager", "startSpeech isListening");
            recognizer.stopListening();
        }

        //检测阈值
        recognizer.setParameter("asr_threshold", "30");
        recognizer.setParameter("vad_enable", "true");
        recognizer.setParameter("subject", null);

        recognizer.setParameter("asr_ptt", startOnly ? "1" : "0");

        //设置长短录音时间
        if (startPush2Hold) {//短时间
            // 设置语音前端点:静音超时时间，即用户多长时间不说话, long 毫秒
            recognizer.setParameter("vad_bos", "4000");

            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音, long 毫秒
            recognizer.setParameter("vad_eos", "1000");
        } else {//长时间
            // 设置语音前端点:静音超时时间，即用户多长时间不说话, long 毫秒
            recognizer.setParameter("vad_bos", "10000");

            // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音, long 毫秒
            recognizer.setParameter("vad_eos", "10000");
        }

        // Segments from the previous session are dropped here, before listening begins, so
        // onResult joins only this session's text.
        pendingResults.clear();
        int ret = recognizer.startListening(this);

        Logger2.infoWithTag("SpeechManager", "startSpeech ret: " + (ret == ErrorCode.SUCCESS));

        return ret == ErrorCode.SUCCESS ? -1 : 1;
    }

    /**
     * Returns true only when a session was active and stopListening was called; returns false when
     * idle or when the recognizer is null.
     */
    public boolean stopSpeech() {
        Logger2.infoWithTag("SpeechManager", "stopSpeech");
        if (recognizer != null && recognizer.isListening()) {
            recognizer.stopListening();
            return true;
        }
        return false;
    }

    /**
     * Unlike stopSpeech, this calls cancel and reports nothing back to the caller.
     */
    public void cancelSpeech() {
        Logger2.infoWithTag("SpeechManager", "cancelSpeech");
        if (recognizer != null && recognizer.isListening()) {
            recognizer.cancel();
        }
    }

    /**
     * Forwards only the level to the dictation callback; the audio bytes are ignored.
     */
    @Override
    public void onVolumeChanged(int level, byte[] data) {
        if (callback != null) {
            callback.onVolumeChanged(level);
        }
    }

    @Override
    public void onBeginOfSpeech() {
    }

    @Override
    public void onEndOfSpeech() {
    }

    // 按 sn 顺序保存分段识别结果
    private HashMap<String, String> pendingResults = new LinkedHashMap<String, String>();

    /**
     * Each partial result is stored under its "sn" value in the insertion-ordered pendingResults,
     * so a repeated sn overwrites its text in place and keeps its first position. A parse failure
     * leaves sn null, which the map still accepts as a key. On the last segment the texts are
     * joined in order and handed to callback.onSpeechError with type -1, distinct from the 2, 3
     * and 4 that onError sends. For example, segments with sn 1 "hello " and sn 2 "world" yield
     * "hello world".
     */
    @Override
    public void onResult(RecognizerResult result, boolean isLast) {
        String resultText = VoiceResultParser.extractTranscript(result.getResultString());
        String sn = null;
        try {
            JSONObject resultJson = new JSONObject(result.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pendingResults.put(sn, resultText);
        if (isLast) {
            StringBuilder sb = new StringBuilder();
            for (String key : pendingResults.keySet()) {
                sb.append(pendingResults.get(key));
            }

            if (callback != null) {
                callback.onSpeechError(-1, sb.toString());
            }
            Logger2.infoWithTag("SpeechManager", "onResult result: " + sb.toString());
        }
    }

    /**
     * Errors are classified by network state first: with no connection the callback always gets
     * type 2, whatever the error code. Online, SDK code 10118 maps to type 3 and every other code
     * to type 4; getErrorMessage turns these types into display strings.
     */
    @Override
    public void onError(SpeechError error) {
        Logger2.infoWithTag("SpeechManager", "onError error: " + error.toString());
        if (callback != null) {
            boolean isNetworkConnected = NetworkUtils.isConnected(mContext);
            if (!isNetworkConnected) {
                callback.onSpeechError(2, "无网络");
            } else {
                if (error.getErrorCode() == 10118) {
                    callback.onSpeechError(3, "没有说话");
                } else {
                    callback.onSpeechError(4, "听不懂说什么");
                }
            }
        }
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Types 2 and 3 get their own strings; 1, 4 and any other value, including -1, fall back to
     * the no-understand string.
     */
    public String getErrorMessage(int errorType) {
        String errorMessage;
        switch (errorType) {
            case 2:
                errorMessage = ResourceUtil.getString(R.string.error_speech_no_network);
                break;
            case 3:
                errorMessage = ResourceUtil.getString(R.string.error_speech_no_voice);
                break;
            case 1:
            case 4:
                errorMessage = ResourceUtil.getString(R.string.error_speech_no_understand);
                break;
            default:
                errorMessage = ResourceUtil.getString(R.string.error_speech_no_understand);
        }
        return errorMessage;
    }

    /**
     * Leaves loc unchanged when the float view has not been created yet, which happens on the
     * first startAsrListener that passes the overlay and registration checks.
     */
    public void getFloatViewLocation(int[] loc) {
        if (floatView != null) {
            floatView.getLocationOnScreen(loc);
        }
    }

    /**
     * The stored preference defaults to true and is read once; the result is also false whenever
     * the record-audio permission is missing, without changing the cached value.
     */
    public boolean isAsrEnabled() {
        if (asrEnabled == null) {
            asrEnabled = PrefsUtil.getBoolean(enableKey, true);
        }

        return asrEnabled && PermissionUtil.hasPermission(android.Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Flips the value stored in preferences rather than the cached field, then writes both.
     * Without record-audio permission it asks for it first and flips only if the request succeeds;
     * a denied request leaves the setting unchanged.
     */
    public void toggleAsrEnabled() {
        if (PermissionUtil.hasPermission(android.Manifest.permission.RECORD_AUDIO)) {
            asrEnabled = !PrefsUtil.getBoolean(enableKey, true);
            PrefsUtil.putBoolean(enableKey, asrEnabled);
        } else {
            PermissionUtils.requestRecordAudioPermission(null, new ResultListener() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        asrEnabled = !PrefsUtil.getBoolean(enableKey, true);
                        PrefsUtil.putBoolean(enableKey, asrEnabled);
                    }
                }
            });
        }
    }

    /**
     * One reusable runnable for timed pauses; pauseCurrAsrListener removes it before reposting, so
     * at most one auto-start is pending.
     */
    private AsrStartThread autoStartThread = new AutoStartAsrThread(this);

    /**
     * Created lazily once and reused; clicks go to whichever listener is current at click time.
     */
    private void ensureFloatView() {
        if (floatView == null) {
            floatView = new FloatView(mContext);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currListener != null) {
                        currListener.onFloatViewClick(v);
                    }
                }
            });
        }
    }

    /**
     * Makes listener current and starts the keyword loop for it. Nothing happens without overlay
     * permission or for an unregistered listener. Any active recognition is cancelled before
     * starting, including a dictation session. When recognition is disabled or the listener is
     * paused, the float view is shown with false and no recognition starts, but the listener stays
     * marked listening.
     */
    public void startAsrListener(AsrListener listener) {
        if (!PermissionUtil.canDrawOverlays()) {
            Logger2.infoWithTag("SpeechManager", "startAsrListener checkFloatWindowPermission false.");
        } else {
            Logger2.infoWithTag("SpeechManager", "startAsrListener listener: " + listener);
            if (listener != null) {
                ListenerState asrState = listenerStates.get(listener);
                if (asrState != null) {
                    ensureFloatView();

                    // Set before the enabled and paused checks, so a disabled or paused listener
                    // is still treated as listening by the delayed restart runnables and by
                    // resume.
                    asrState.listening = true;
                    currListener = listener;

                    if (recognizer != null && recognizer.isListening()) {
                        Logger2.infoWithTag("SpeechManager", "startAsrListener isListening");
                        recognizer.cancel();
                    }

                    if (!isAsrEnabled()) {
                        floatView.show(false);
                        Logger2.infoWithTag("SpeechManager", "startAsrListener enable is false.");
                    } else if (asrState.paused) {
                        floatView.show(false);
                        Logger2.infoWithTag("SpeechManager", "startAsrListener asrState isPause true.");
                    } else {
                        floatView.show(true);
                        startAsrRecognition();
                    }

                } else {
                    Logger2.infoWithTag("SpeechManager", "startAsrListener listener is null or not register.");
                }

            } else {
                Logger2.infoWithTag("SpeechManager", "startAsrListener listener is null or not register.");
            }
        }
    }

    /**
     * Re-runs startAsrListener with the current listener, which re-checks permission, the enabled
     * setting and the paused flag.
     */
    public void restartCurrAsrListener() {
        if (currListener == null || listenerStates.get(currListener) == null) {
            Logger2.infoWithTag("SpeechManager", "revertCurrAsrListener currAsrListener is null or not register.");
        } else {
            startAsrListener(currListener);
        }
    }

    /**
     * Overrides the dictation parameters for keyword listening: a higher threshold, the "asr"
     * subject and voice detection off; these stay set until startSpeechWithOptions resets them.
     * Results go to recognizerListener rather than to this object.
     */
    private void startAsrRecognition() {
        //检测阈值
        recognizer.setParameter("asr_threshold", "60");
        recognizer.setParameter("subject", "asr");
        recognizer.setParameter("vad_enable", "false");
        recognizer.setParameter("text_encoding", "utf-8");
        recognizer.setParameter("engine_type", "cloud");
        int ret = recognizer.startListening(recognizerListener);
        Logger2.infoWithTag("SpeechManager", "startAsrListener ret: " + (ret == ErrorCode.SUCCESS));
    }

    /**
     * Always clears the listener's listening flag, but hides the view and cancels recognition only
     * when it is the current listener; a background listener is just marked stopped so delayed
     * restarts skip it.
     */
    public void stopAsrListener(AsrListener listener) {
        Logger2.infoWithTag("SpeechManager", "stopAsrListener listener: " + listener);
        if (listener != null) {
            ListenerState asrState = listenerStates.get(listener);
            if (asrState != null) {
                asrState.listening = false;
                if (currListener == listener) {
                    Logger2.infoWithTag("SpeechManager", "stopAsrListener is currAsrListener.");
                    stopCurrAsrListener();
                } else {
                    Logger2.infoWithTag("SpeechManager", "stopAsrListener is not currAsrListener.");
                }
            } else {
                Logger2.infoWithTag("SpeechManager", "stopAsrListener listener is null or not register.");
            }
        } else {
            Logger2.infoWithTag("SpeechManager", "stopAsrListener listener is null or not register.");
        }
    }

    /**
     * Leaves currListener and the paused flag as they are; pending restart runnables see listening
     * false and do nothing.
     */
    public void stopCurrAsrListener() {
        if (currListener == null || listenerStates.get(currListener) == null) {
            Logger2.infoWithTag("SpeechManager", "stopAsrListener currAsrListener is null or not register.");
        } else {
            listenerStates.get(currListener).listening = false;
            if (floatView != null) {
                floatView.hide();
            }
            Logger2.infoWithTag("SpeechManager", "stopAsrListener");
            if (recognizer != null && recognizer.isListening()) {
                recognizer.cancel();
            }
        }
    }

    /**
     * Pauses keyword listening for the current listener, except when it is a MsgFastFragment. An
     * untimed pause increments pauseCount, and only resumeCurrAsrListener brings it back. A timed
     * pause with pauseCount 0 schedules autoStartThread for 4000 ms later; with pauseCount above 0
     * it schedules nothing and leaves the count alone. Repeating a pause on a stopped, already
     * paused listener returns early.
     */
    public void pauseCurrAsrListener(boolean isTimeMode) {
        if (currListener instanceof MsgFastFragment) {
            return;
        }

        if (currListener == null || listenerStates.get(currListener) == null) {
            Logger2.infoWithTag("SpeechManager", "pauseCurrAsrListener currAsrListener is null or not register.");
            return;
        }

        ListenerState asrState = listenerStates.get(currListener);
        if (asrState.listening == false && asrState.paused == true) {
            return;
        }

        asrState.paused = true;

        // Only a listening listener has recognition to cancel; for a stopped one the flag alone is
        // set, so a later startAsrListener shows the float view with false and does not recognize
        // until resume or the timed auto-start clears it.
        if (asrState.listening) {
            if (floatView != null) {
                floatView.onPauseOfSpeech();
            }
            if (recognizer != null && recognizer.isListening()) {
                Logger2.infoWithTag("SpeechManager", "pauseCurrAsrListener isListening");
                recognizer.cancel();
            }
            Logger2.infoWithTag("SpeechManager", "pauseCurrAsrListener start to pause.");
        } else {
            Logger2.infoWithTag("SpeechManager", "pauseCurrAsrListener is stop.");
        }

        // Any earlier timed auto-start is dropped here, so a new pause is not undone by an older
        // timer. For example, on a listening listener a timed pause followed by an untimed one
        // leaves pauseCount 1 and no pending restart.
        mHandler.removeCallbacks(autoStartThread);

        if (isTimeMode && asrState.pauseCount == 0) {
            // The listener is captured now so the runnable acts on this listener and restarts it
            // only if it is still current when the 4000 ms elapse.
            autoStartThread.listener = currListener;
            mHandler.postDelayed(autoStartThread, 4 * 1000);
        } else if (!isTimeMode) {
            asrState.pauseCount++;
        }
    }

    /**
     * Mirrors pauseCurrAsrListener, including its MsgFastFragment exemption; the actual restart
     * goes through startAsrListener, which still checks overlay permission and the enabled
     * setting.
     */
    public void resumeCurrAsrListener() {
        if (currListener instanceof MsgFastFragment) {
            return;
        }

        if (currListener == null || listenerStates.get(currListener) == null) {
            Logger2.infoWithTag("SpeechManager", "revertCurrAsrListener currAsrListener is null or not register.");
            return;
        }

        ListenerState asrState = listenerStates.get(currListener);
        // Restarts only when the count returns to zero. For example, two untimed pauses followed
        // by one resume leave the count at 1, so the listener stays paused. A resume after a
        // timed pause finds the count at 0 and restarts at once.
        if (asrState.pauseCount > 0) asrState.pauseCount--;

        if (asrState.pauseCount == 0) {
            asrState.paused = false;
            startAsrListener(currListener);
        }
    }

    /**
     * Registering again replaces the state with a fresh one, clearing the listening, paused and
     * pauseCount values.
     */
    public void registerAsrListener(AsrListener listener) {
        listenerStates.put(listener, new ListenerState());
    }

    /**
     * currListener is not cleared here; afterwards the other methods find no state for it and
     * treat it as unregistered.
     */
    public void unregisterAsrListener(AsrListener listener) {
        listenerStates.remove(listener);
    }

    /**
     * Per-listener state: listening means started and not stopped, paused blocks recognition while
     * keeping listening, and pauseCount counts untimed pauses still awaiting a resume.
     */
    static class ListenerState {
        boolean listening;
        private int pauseCount;
        boolean paused;

        private ListenerState() {
        }
    }

    /**
     * Callbacks for the keyword loop only. Whatever the outcome, each result or error posts a new
     * AsrStartThread after 2000 ms, which restarts recognition for the same listener if it is
     * still current and listening, so the loop keeps running until the listener is stopped or
     * replaced.
     */
    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int arg0, byte[] arg1) {
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean arg1) {

            if (recognizerResult != null && currListener != null) {
                Logger2.infoWithTag("SpeechManager", "recognizer result：" + recognizerResult.getResultString());
                // With an empty keyword list the result is only logged: no match, no sound and no
                // float view change.
                if (!ValidateUtil.isEmpty(currListener.getKeywords())) {
                    MatchResult result = VoiceResultParser.matchCommand(recognizerResult.getResultString(), currListener.getKeywords());
                    // A null match or a matchIndex of 0 counts as a miss; it marks the float view
                    // with an error and plays the error sound.
                    if (result != null && result.matchIndex != 0) {
                        if (currListener != null) {
                            currListener.attachView(result);
                            AudioManager2.create(mContext).playSound(mContext, R.raw.air_asr_ok);
                        }
                    } else {
                        if (floatView != null) {
                            floatView.onErrorOfSpeech();
                        }

                        AudioManager2.create(mContext).playSound(mContext, R.raw.air_asr_error);
                    }
                }
            } else {
                if (currListener != null) {
                    Logger2.infoWithTag("SpeechManager", "recognizer result : null");
                    if (floatView != null) {
                        floatView.onErrorOfSpeech();
                    }
                    AudioManager2.create(mContext).playSound(mContext, R.raw.air_asr_error);
                }
            }

            // currListener is captured when the result arrives; if another listener becomes
            // current within the 2000 ms, the runnable does nothing.
            mHandler.postDelayed(new AsrStartThread(currListener), 2000);
        }

        @Override
        public void onEndOfSpeech() {
            Logger2.infoWithTag("SpeechManager", "onEndOfSpeech");
        }

        @Override
        public void onBeginOfSpeech() {
            Logger2.infoWithTag("SpeechManager", "onBeginOfSpeech");
            if (floatView != null) {
                floatView.onBeginOfSpeech();
            }
        }

        @Override
        public void onError(SpeechError error) {
            Logger2.infoWithTag("SpeechManager", "onError: " + error.getErrorCode() + ", " + error.getErrorDescription());
            if (floatView != null) {
                floatView.onErrorOfSpeech();
            }

            AudioManager2.create(mContext).playSound(mContext, R.raw.air_asr_error);

            mHandler.postDelayed(new AsrStartThread(currListener), 2000);
        }

        @Override
        public void onEvent(int arg0, int arg1, int arg2, Bundle arg3) {
        }
    };

    /**
     * Used as a Runnable posted to the main-thread handler, so run executes on the UI thread and
     * the Thread itself is never started in this code. Restarts the listener only if it is still
     * current, registered and marked listening; a paused listener is handled by startAsrListener,
     * which then shows the view without recognizing.
     */
    class AsrStartThread extends Thread {
        public AsrListener listener;

        public AsrStartThread() {
        }

        public AsrStartThread(AsrListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            Logger2.infoWithTag("SpeechManager", "AsrStartThread run.");
            if (listener == null || listener != currListener) {
                Logger2.infoWithTag("SpeechManager", "AsrStartThread listener != currAsrListener.");
            } else {
                ListenerState asrState = listenerStates.get(currListener);
                if (asrState == null) {
                    Logger2.infoWithTag("SpeechManager", "AsrStartThread not register.");
                } else if (asrState.listening) {
                    startAsrListener(currListener);
                }
            }
        }
    }

    /**
     * A keyword entry offered by an AsrListener; isAvailable is true when no login is needed or a
     * user session is logged in.
     */
    public static class SpeechItem {
        public int speechType;
        public String text;
        public boolean isFinal;
        public boolean requiresLogin;

        public boolean isAvailable() {
            return !requiresLogin || UserSession.isLoggedIn();
        }
    }

    /**
     * The four factories differ only in the isFinal and requiresLogin flags they set.
     */
    public static SpeechItem createFinalItem(int type, String text) {
        SpeechItem item = new SpeechItem();
        item.speechType = type;
        item.text = text;
        item.isFinal = true;
        item.requiresLogin = false;
        return item;
    }

    public static SpeechItem createPartialItem(int type, String text) {
        SpeechItem item = new SpeechItem();
        item.speechType = type;
        item.text = text;
        item.isFinal = false;
        item.requiresLogin = false;
        return item;
    }

    public static SpeechItem createFinalLoginItem(int type, String text) {
        SpeechItem item = new SpeechItem();
        item.speechType = type;
        item.text = text;
        item.requiresLogin = true;
        item.isFinal = true;
        return item;
    }

    public static SpeechItem createPartialLoginItem(int type, String text) {
        SpeechItem item = new SpeechItem();
        item.speechType = type;
        item.text = text;
        item.requiresLogin = true;
        item.isFinal = false;
        return item;
    }

    /**
     * Implemented by screens that use keyword listening: getKeywords supplies the entries to
     * match, attachView receives a successful match, and onFloatViewClick receives clicks on the
     * shared float view.
     */
    public interface AsrListener {
        List<SpeechItem> getKeywords();

        void onFloatViewClick(View v);

        void attachView(MatchResult result);
    }

    /**
     * Receives dictation output: volume levels, and through onSpeechError both errors (types 2 to
     * 4) and the final transcript (type -1).
     */
    public interface SpeechCallback {
        void onVolumeChanged(int volume);

        void onSpeechError(int type, String message);
    }
}
