/*
 * Declares the image preview screen's contracts and builds an Intent to ImgPreviewActivity
 * carrying a LocalMedia list and a starting position. The presenter contract adds nothing to
 * ActivityView.
 */
package vlor.net.airing.view.main.navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import vlor.net.airing.view.base.contract.BaseContract.ActivityView;
import vlor.net.airing.view.base.contract.BaseContract.BaseDialogView;
import vlor.net.airing.view.main.activity.ImgPreviewActivity;

public class ImgPreviewIntents {
    @SuppressWarnings("all")
    public interface ImgPreviewView extends BaseDialogView {
        void showImages(ArrayList<LocalMedia> medias, int position);
    }
    @SuppressWarnings("all")
    public interface ImgPreviewPresenter extends ActivityView {

    }
    public static Intent buildImgPreviewIntent(Context context, ArrayList<LocalMedia> imgInfos, int curPosition) {
        Intent intent = new Intent(context, ImgPreviewActivity.class);
        Bundle bundle = new Bundle();
        // Uses the same "imgInfos" and "position" keys as PreviewDeleteIntents, while
        // PreviewSelectIntents puts its list under "selectInfo" instead.
        bundle.putSerializable("imgInfos", imgInfos);
        // Nothing here checks curPosition against the size of imgInfos.
        bundle.putInt("position", curPosition);
        intent.putExtras(bundle);
        return intent;
    }
}
