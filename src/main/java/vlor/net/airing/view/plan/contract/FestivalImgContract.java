/*
 * Defines the festival image preview page's interfaces and builds its Intent, carrying the
 * FestivalInfo as "EXTRA_DATA" and an index as "EXTRA_INDEX".
 */
package vlor.net.airing.view.plan.contract;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.view.base.contract.BaseContract;
import vlor.net.airing.view.plan.activity.FestivalImgActivity;

/**
 * usage: 封装[节日图片预览页面]操作的协议
 */
public class FestivalImgContract {

    public interface FestivalImgView extends BaseContract.BaseDialogView {
        /**
         * Receives thumbnail and cover lists together with the index of the selected image.
         */
        void showImages(ArrayList<String> thumbs, ArrayList<String> covers, int selectedIndex);
    }

    public interface FestivalImgPresenter extends BaseContract.ActivityView {

    }

    public static Intent createIntent(Context context, FestivalInfo festival, int index) {
        return new Intent(context, FestivalImgActivity.class)
                .putExtra("EXTRA_DATA", festival)
                .putExtra("EXTRA_INDEX", index);
    }
}
