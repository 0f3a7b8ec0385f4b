/*
 * Reads a list of local images and a start position from the intent, and shows them in the preview
 * only when the list is non-empty.
 */
package vlor.net.airing.view.main.compose;

import android.content.Intent;
import android.os.Bundle;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import net.elvinia.app.library.util.ValidateUtil;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.ImgPreviewIntents;

public class ImagePreviewPresenter  extends PagedPresenterBase<ImgPreviewIntents.ImgPreviewView>
        implements ImgPreviewIntents.ImgPreviewPresenter {

    private ArrayList<LocalMedia> localMedias;

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            localMedias = (ArrayList<LocalMedia>) bundle.getSerializable("imgInfos");
            // The position defaults to 0. A missing or empty list leaves the view without images.
            int position = bundle.getInt("position",0);
            if (!ValidateUtil.isEmpty(localMedias)) {
                getView().showImages(localMedias,position);
            }
        }

    }
}
