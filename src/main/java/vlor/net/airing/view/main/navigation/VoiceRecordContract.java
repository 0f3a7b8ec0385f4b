/*
 * Declares the voice record screen's contracts. The view covers idle, recording and result states,
 * a time picker, a label and volume. The presenter starts or cancels recognition, takes a picked
 * time and saves an alarm under a title.
 */
package vlor.net.airing.view.main.navigation;

import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;

public class VoiceRecordContract {
    @SuppressWarnings("all")
    public interface VoiceRecordView extends BaseDialogView {
        void showIdle();
        void showRecording();
        void showRecordResult(int pcmSize, long pcmTime, String pcmLabel);
        /**
         * Type 101 picks a clock time in epoch seconds; other types pick a duration in seconds.
         */
        void showTimePicker(int type, long seconds);
        void showPickedTime(int type, long seconds);
        void showLabel(String text, int size);
        void onVolumeChanged(int volume);
    }
    @SuppressWarnings("all")
    public interface VoiceRecordPresenter extends ActivityView {
        void cancelRecognition();
        void requestRecognition();
        void editTime();
        /**
         * This receives only the long value with no type, so the clock-time versus duration choice
         * noted on showTimePicker is not passed back here.
         */
        void onTimePicked(long time);
        void saveAlarm(String title);
    }
}
