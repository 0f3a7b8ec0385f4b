package vlor.net.airing.view.plan.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ArrangeInfo;
import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.data.bean.MessageInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.activity.ArrAddActivity;

/**
 * usage: 封装[添加日程安排]操作的协议
 */
public class ArrAddContract {

    /**
     * View side of the add-arrangement page, covering finishing after a save, voice animation, the
     * uploaded voice, changed images and showing an arrangement against a base time.
     */
    public interface ArrAddView extends BaseContract.BaseDialogView {
        void finishWithSuccess();

        void startVoicePlayAnim();

        void stopVoicePlayAnim();

        void onEmoticonAndImagesChanged(String emoticon, ArrayList<ImageInfo> images);

        void onVoiceUploaded(String voiceId);

        void showArrange(ArrangeInfo arrange, long baseUnix);
    }

    public interface ArrAddPresenter extends BaseContract.ActivityView {
    }

    /**
     * The source message travels under "EXTRA_MESSAGE"; the page must read the same key.
     */
    public static Intent buildArrAddIntent(Context context, MessageInfo message) {
        return new Intent(context, ArrAddActivity.class)
                .putExtra("EXTRA_MESSAGE", message);
    }
}
