/*
 * Declares the voice-message screen's view and presenter contracts and two builders for
 * MsgVoiceActivity. The builders differ only in whether the boolean "EXTRA_VOICE_COMMD" extra is
 * set to true.
 */
package vlor.net.airing.view.main.navigation;

import android.content.Context;
import android.content.Intent;

import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.MsgVoiceActivity;

public class MsgVoiceIntents implements BaseContract {
    @SuppressWarnings("all")
    public interface MsgVoiceView extends BaseDialogView {
        void showRecordingStarted();
        void showRecordingStopped();
        void showVoiceStatus(String voiceStatus);
        /**
         * volume is a plain int, and its range is set by whoever calls this method.
         */
        void onVolumeChanged(int volume);
    }
    @SuppressWarnings("all")
    public interface MsgVoicePresenter extends ActivityView {
        void onVoiceSendRequested();
        void onVoiceCancelRequested();
        void onStopVoice();
    }
    public static Intent buildMsgVoiceIntent(Context context) {
        // Without the extra, a getBooleanExtra read of "EXTRA_VOICE_COMMD" returns whatever
        // default the reader passes in.
        return new Intent(context, MsgVoiceActivity.class);
    }
    public static Intent buildVoiceCommandIntent(Context context) {
        Intent intent = new Intent(context, MsgVoiceActivity.class)
                .putExtra("EXTRA_VOICE_COMMD", true);
        return intent;
    }
}
