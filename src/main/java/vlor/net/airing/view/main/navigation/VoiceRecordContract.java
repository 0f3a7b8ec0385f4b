package vlor.net.airing.view.main.navigation;

import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;

/**
 * View and presenter contract for voice recording. Unlike the *Intents classes, it builds no
 * Intent.
 */
public class VoiceRecordContract {
    @SuppressWarnings("all")
    public interface VoiceRecordView extends BaseDialogView {
        void showIdle();
        void showRecording();
        void showRecordResult(int pcmSize, long pcmTime, String pcmLabel);
        /**
         * value is an int and max a long, so value / max is integer division. For example, 50 /
         * 200 gives 0. Multiply first or use floating point for a fraction.
         */
        void showProgress(int value, long max);
        void showPlaybackProgress(int value, long max);
        void showLabel(String text, int size);
        void onVolumeChanged(int volume);
    }
    @SuppressWarnings("all")
    public interface VoiceRecordPresenter extends ActivityView {
        void onStartRecord();
        void onStopRecord();
        void onCancelRecord();
        void onPlaybackSeek(long position);
        void onFileSelected(String filePath);
    }
}
