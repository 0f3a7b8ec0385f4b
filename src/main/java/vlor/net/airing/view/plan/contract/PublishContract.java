/*
 * Declares the view and presenter interfaces of the page that edits a day's arrangements, and the
 * Intent that opens PublishActivity with the time under "EXTRA_UNIX".
 */
package vlor.net.airing.view.plan.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.ImageInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.activity.PublishActivity;

/**
 * usage: 封装[编辑日安排页面]操作的协议
 */
public class PublishContract {

    public interface PublishView extends BaseContract.BaseDialogView {
        void initView(long unix);

        /**
         * initView and finishWithResult both take a unix-style long, the same kind of value
         * createIntent carries.
         */
        void finishWithResult(long unix);

        void onVoiceReady(String localFile);

        void playVoiceAnimation();

        void stopVoiceAnimation();

        void submitContent(String content, ArrayList<ImageInfo> images);
    }

    public interface PublishPresenter extends BaseContract.ActivityView {

    }

    public static Intent createIntent(Context context, long unixtime) {
        return new Intent(context, PublishActivity.class)
                .putExtra("EXTRA_UNIX", unixtime);
    }
}
