/*
 * Turns a spoken request into a locally stored alarm or timer message. requestRecognition checks
 * the record-audio permission and starts speech recognition. The recognized text is sent for
 * semantic analysis, and a usable result fills timestamp and type and sets pendingSave. saveAlarm
 * then builds a MessageInfo from those fields and passes the recorded audio and collectInfo on for
 * analysis. handleIntent must run first because every other method uses speechManager.
 */
package vlor.net.airing.view.main.compose;

import android.Manifest;
import android.content.Intent;

import net.elvinia.app.library.util.DateUtils;
import net.elvinia.app.library.util.PermissionUtil;
import net.elvinia.app.library.util.ResourceUtil;

import vlor.net.airing.R;
import vlor.net.airing.comp.manager.AIAnalysisManager;
import vlor.net.airing.comp.manager.AiringReportManager;
import vlor.net.airing.comp.manager.AsrManager;
import vlor.net.airing.comp.manager.ContactsManager;
import vlor.net.airing.comp.manager.MessageManager;
import vlor.net.airing.data.api.MessageApi;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.data.bean.SemanticCollectInfo;
import vlor.net.airing.data.bean.SemanticInfo;
import vlor.net.airing.data.bean.TextInfo;
import vlor.net.airing.data.callback.ResultCallback;
import vlor.net.airing.data.listener.ResultListener;
import vlor.net.airing.data.service.ServiceFactory;
import vlor.net.airing.utils.NetworkUtils;
import vlor.net.airing.utils.PermissionUtils;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.VoiceRecordContract;

public class SpeechPresenter extends PagedPresenterBase<VoiceRecordContract.VoiceRecordView> implements VoiceRecordContract.VoiceRecordPresenter {

    private AsrManager speechManager;
    /**
     * Epoch seconds for an alarm but a duration in seconds for a timer; saveAlarm turns the
     * duration into an absolute time. onTimePicked can replace the analysed value.
     */
    private long timestamp;
    // 101: alarm at an absolute time, 102: timer relative to now
    private int type;

    /**
     * True only between an accepted analysis and the next save, so saveAlarm stores at most one
     * message per analysis.
     */
    private boolean pendingSave;
    /**
     * One instance is reused across recognitions; each new analysis overwrites its text and
     * analysis.
     */
    private SemanticCollectInfo collectInfo = new SemanticCollectInfo();

    @Override
    public void handleIntent(Intent intent) {
        // Every other method dereferences speechManager, so this call must come before them.
        speechManager = AsrManager.getInstance();
    }

    @Override
    public void requestRecognition() {
        // Without the permission, the view is asked to request it, and recognition starts only if
        // it is granted; a refusal shows a level-2 label.
        if (PermissionUtil.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            startRecognition();
        } else {
            PermissionUtils.requestRecordAudioPermission(getView(), new ResultListener() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        startRecognition();
                    } else {
                        getView().showLabel(ResourceUtil.getString(R.string.error_speech_no_per), 2);
                    }
                }
            });
        }
    }

    private void startRecognition() {
        // The view's listener stays detached while recording; onSpeechError reattaches it before
        // it reports any outcome.
        speechManager.stopAsrListener(getView());
        int errorType = speechManager.startSpeech(new AsrManager.SpeechCallback() {
            @Override
            public void onSpeechError(int type, String message) {
                // The callback may arrive after the view is gone, so it returns early to avoid a
                // null view.
                if (getView() == null) {
                    return;
                }
                speechManager.startAsrListener(getView());
                // -1 carries the recognized text
                if (type == -1) {
                    analyzeText(message);
                } else if (!NetworkUtils.isConnected(mContext)) {
                    getView().showLabel(ResourceUtil.getString(R.string.error_speech_no_network), 2);
                } else {
                    getView().showLabel(ResourceUtil.getString(R.string.error_speech_no_voice), 1);
                }
            }

            @Override
            public void onVolumeChanged(int volume) {
                if (getView() != null) {
                    getView().onVolumeChanged(volume);
                }
            }
        });
        // Only a return of -1 shows the recording state; any other value shows the no-voice label
        // at level 0.
        if (errorType == -1) {
            getView().showRecording();
        } else {
            getView().showLabel(ResourceUtil.getString(R.string.error_speech_no_voice), 0);
        }
    }

    @Override
    public void cancelRecognition() {
        // The same listener detach as in startRecognition, after which the recording state is
        // shown again.
        speechManager.cancelSpeech();
        speechManager.stopAsrListener(getView());
        getView().showRecording();
    }

    @Override
    public void editTime() {
        getView().showTimePicker(type, timestamp);
    }

    /**
     * A later save in saveAlarm uses this picked value, not the analysed one.
     */
    @Override
    public void onTimePicked(long time) {
        timestamp = time;
        getView().showPickedTime(type, timestamp);
    }

    @Override
    public void saveAlarm(String title) {
        if (pendingSave) {
            // Cleared before the message is built, so a second tap does nothing until a new
            // analysis is accepted.
            pendingSave = false;
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.from_user = ContactsManager.getRobotUser();
            messageInfo.type = "LOCAL";
            messageInfo.title = title;
            if (type == 101) {
                messageInfo.subtype = "CLOCK";
                messageInfo.reminded_at = timestamp;
            } else {
                // Timer example: timestamp 600 with the current time at 1700000000 seconds gives
                // reminded_at 1700000600, and text holds the formatted 600-second duration.
                messageInfo.text = DateUtils.formatDurationZh(timestamp);
                messageInfo.subtype = "TIMER";
                messageInfo.reminded_at = timestamp + DateUtils.getDate().getTime() / 1000;
            }
            MessageManager.getInstance().addMessage(messageInfo);
            AiringReportManager.changeFastAlarm(mContext);
            getView().showIdle();
            // After the save, the recorded audio and the collected text and analysis are passed
            // on.
            AIAnalysisManager.analyzeVoice(speechManager.getAudioPath(), collectInfo);
        }
    }

    private void analyzeText(final String text) {
        // Cleared at once, so an earlier result can't be saved while this request is in flight or
        // after it fails.
        pendingSave = false;

        collectInfo.text = text;
        ServiceFactory.create(MessageApi.class)
                .analyzeSemantics(new TextInfo(text))
                .enqueue(new ResultCallback<SemanticInfo>() {
                    @Override
                    public void showMessage(int errorCode, SemanticInfo data, String message) {
                        handleMessageResult(errorCode, data, message);
                    }

                    @Override
                    public void onData(SemanticInfo data) {
                        handleSemanticInfo(data);
                    }

                    void handleSemanticInfo(SemanticInfo analysis) {
                        if (getView() == null) {
                            return;
                        }
                        collectInfo.analysis = analysis;
                        // A rejected result still replaces timestamp, but pendingSave stays false,
                        // so it can't be saved.
                        timestamp = analysis.time;
                        if ("ALARM".equals(analysis.action)) {
                            // An alarm is accepted only within the next 24 hours: with now at
                            // 1000000, values 1000000 to 1086400 pass, earlier ones get the
                            // too-small label and later ones the too-big label.
                            long lastTimestamp = DateUtils.getDate().getTime() / 1000;
                            if (timestamp < lastTimestamp) {
                                getView().showLabel(ResourceUtil.getString(R.string.msg_fast_error_small), 1);
                            } else if (timestamp > lastTimestamp + 3600 * 24) {
                                getView().showLabel(ResourceUtil.getString(R.string.msg_fast_error_big), 1);
                            } else {
                                pendingSave = true;
                                type = 101;
                                getView().showRecordResult(type, timestamp, analysis.event);
                            }
                        } else if ("TIMER".equals(analysis.action)) {
                            // A timer duration must lie between 0 and 86400 seconds inclusive,
                            // checked against the same two labels.
                            if (timestamp < 0) {
                                getView().showLabel(ResourceUtil.getString(R.string.msg_fast_error_small), 1);
                            } else if (timestamp > 3600 * 24) {
                                getView().showLabel(ResourceUtil.getString(R.string.msg_fast_error_big), 1);
                            } else {
                                pendingSave = true;
                                type = 102;
                                getView().showRecordResult(type, timestamp, analysis.event);
                            }
                        } else {
                            // Any other action, including a null one, gets the generic failure
                            // label.
                            getView().showLabel(ResourceUtil.getString(R.string.msg_fast_error), 0);
                        }
                    }

                    void handleMessageResult(int errorCode, SemanticInfo data, String message) {
                        if (getView() == null) {
                            return;
                        }
                        // -202 is shown as a network error; for other codes the generic label
                        // follows, and for 401 the server's message is also shown as a toast.
                        if (errorCode == -202) {
                            getView().showLabel(ResourceUtil.getString(R.string.error_speech_no_network), 2);
                        } else {
                            if (errorCode == 401) {
                                getView().showToast(message);
                            }
                            getView().showLabel(ResourceUtil.getString(R.string.msg_fast_error), 0);
                        }
                    }
                });
    }

}
