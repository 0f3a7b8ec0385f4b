/*
 * Runs speech input for writing a message. It checks the record-audio permission, starts
 * recognition through the shared AsrManager, and sends the recognized text to
 * MessageApi.analyzeLexer, whose result opens the message edit screen. isRecognizing blocks a
 * second start and lets a cancel act only on a running session. isVoiceCommand is set by the
 * intent or onVoiceSendRequested, passed to the next start and cleared right after it.
 */
package vlor.net.airing.view.main.compose;

import android.Manifest;
import android.content.Intent;

import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ResourceUtil;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.bean.LexerResultInfo;
import vlor.net.airing.data.bean.TextInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.PermissionUtils;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.MsgEditIntents;
import vlor.net.airing.view.main.navigation.MsgVoiceIntents;

public class VoicePresenter extends PagedPresenterBase<MsgVoiceIntents.MsgVoiceView> implements MsgVoiceIntents.MsgVoicePresenter {

    private boolean isVoiceCommand;
    private boolean isRecognizing;
    private AsrManager voiceManager;

    @Override
    public void handleIntent(Intent intent) {
        // Fetched on every handleIntent, before any path that starts or stops speech uses it.
        voiceManager = AsrManager.getInstance();
        // With this extra, recognition begins as a voice command as soon as the screen opens;
        // otherwise nothing starts here.
        if (intent.getBooleanExtra("EXTRA_VOICE_COMMD", false)) {
            isVoiceCommand = true;
            onStopVoice();
        }
    }

    @Override
    public void onVoiceSendRequested() {
        isVoiceCommand = true;
        onStopVoice();
    }

    /**
     * Starts at once when the permission is held; otherwise the request's outcome decides, and a
     * denial only shows the no-permission message.
     */
    @Override
    public void onStopVoice() {
        if (PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO)){
            startRecognition(true);
        }else{
            PermissionUtils.requestRecordAudioPermission(getView(), new ResultListener() {
                @Override
                public void onResult(boolean isGranted) {
                    startRecognition(isGranted);
                }
            });
        }
    }

    private void startRecognition(boolean isGranted){
        if (!isGranted) {
            getView().showVoiceStatus(ResourceUtil.getString(R.string.error_speech_no_per));
        } else if (!isRecognizing) {
            voiceManager.stopCurrAsrListener();
            int result = voiceManager.startSpeechWithOptions(true, isVoiceCommand, new AsrManager.SpeechCallback() {
                @Override
                public void onSpeechError(int errorCode, String result) {
                    if (getView() == null) return;

                    // The session is over either way, so the flag is cleared before the text or
                    // error is handled.
                    isRecognizing = false;
                    // -1 means the speech was recognized
                    if (errorCode == -1) {
                        recognizeSpeech(result);
                    } else {
                        getView().showVoiceStatus(voiceManager.getErrorMessage(errorCode));
                    }
                }

                @Override
                public void onVolumeChanged(int volume) {
                    if (getView() != null) {
                        getView().onVolumeChanged(volume);
                    }
                }
            });
            // Cleared whether or not the start worked, so command mode applies to one attempt
            // only.
            isVoiceCommand = false;
            // -1 means recording has started
            if (result == -1) {
                isRecognizing = true;
                getView().showRecordingStarted();
            } else {
                isRecognizing = false;
                getView().showVoiceStatus(voiceManager.getErrorMessage(result));
            }
        }
    }

    @Override
    public void onVoiceCancelRequested() {
        if (isRecognizing) {
            // The flag drops before stopSpeech, so even a failed stop lets a later session start.
            isRecognizing = false;
            boolean result = voiceManager.stopSpeech();
            if (result) {
                getView().showRecordingStopped();
            } else if (getView() != null) {
                getView().showVoiceStatus(voiceManager.getErrorMessage(0));
            }
        }
    }

    private void recognizeSpeech(final String text) {
        ServiceFactory.create(MessageApi.class).analyzeLexer(new TextInfo(text)).enqueue(new ResultCallback<LexerResultInfo>() {
            @Override
            public void onData(LexerResultInfo result) {
                if (getView() != null) {
                    // Keeps the spoken text with the analysis so the edit screen receives both.
                    result.source = text;
                    getView().launchAndFinish(MsgEditIntents.buildLexerResultIntent(mContext, result), true);
                }
            }

            @Override
            public void showMessage(int errorCode, LexerResultInfo result, String message) {
                if (getView() == null) return;
                // -202: no network, 401: the server's message is shown
                if (errorCode == -202) {
                    getView().showVoiceStatus(ResourceUtil.getString(R.string.error_speech_no_network));
                } else {
                    // Every error other than -202 ends in the not-understood status, after the
                    // toast for 401.
                    if (errorCode == 401) {
                        getView().showToast(message);
                    }
                    getView().showVoiceStatus(ResourceUtil.getString(R.string.error_speech_no_understand));
                }
            }
        });
    }
}
