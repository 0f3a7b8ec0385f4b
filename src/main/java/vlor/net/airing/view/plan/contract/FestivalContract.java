/*
 * Defines the festival detail page's view and presenter interfaces and the Intent that opens
 * FestivalActivity with a FestivalInfo under "EXTRA_DATA".
 */
package vlor.net.airing.view.plan.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.activity.FestivalActivity;

/**
 * usage: 封装[节日详情]操作的协议
 */
public class FestivalContract {

    public interface FestivalView extends BaseContract.BaseDialogView {
        /**
         * Receives the cover list together with the festival's name and summary.
         */
        void showContent(ArrayList<String> covers, String name, String summary);
    }

    public interface FestivalPresenter extends BaseContract.ActivityView {

    }

    public static Intent createIntent(Context context, FestivalInfo festival) {
        return new Intent(context, FestivalActivity.class)
                .putExtra("EXTRA_DATA", festival);
    }
}
