/*
 * Defines the arrangement revise page's interfaces and the Intent that opens ReviseActivity with
 * the ArrangeInfo under "EXTRA_ARRANGE" and a time under "EXTRA_DATE".
 */
package vlor.net.airing.view.plan.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.activity.ReviseActivity;

/**
 * usage: 封装[修改日安排]操作的协议
 */
public class ReviseContract {

    /**
     * Revise-page callbacks: finishing after a save, voice animation, the uploaded voice, changed
     * images, and showing the arrangement against a base time.
     */
    public interface ReviseView extends BaseContract.BaseDialogView {
        void finishWithSuccess();

        void startVoicePlayAnim();

        void stopVoicePlayAnim();

        /**
         * Unlike finishWithSuccess, this way of finishing carries a time value back.
         */
        void finishWithResult(long unix);

        void onEmoticonAndImagesChanged(String emoticon, ArrayList<ImageInfo> images);

        void onVoiceUploaded(String voiceId);

        void showArrange(ArrangeInfo arrange, long baseUnix);
    }

    /**
     * Adds no methods to BaseContract.ActivityView.
     */
    public interface RevisePresenter extends BaseContract.ActivityView {
    }

    /**
     * Both extras are read back by key, so the names here must match the reading side.
     */
    public static Intent createIntent(Context context, ArrangeInfo arrange, long unix) {
        return new Intent(context, ReviseActivity.class)
                .putExtra("EXTRA_ARRANGE", arrange)
                .putExtra("EXTRA_DATE", unix);
    }
}
