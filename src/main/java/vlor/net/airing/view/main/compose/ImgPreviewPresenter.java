/*
 * Backs a preview screen where images can be removed. handleIntent reads the list passed under
 * "imgInfos" and shows it, onItemDeleted shrinks that same list, and finishWithResult returns the
 * trimmed list under the same key with RESULT_OK.
 */
package vlor.net.airing.view.main.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.PreviewDeleteIntents;

public class ImgPreviewPresenter extends PagedPresenterBase<PreviewDeleteIntents.PreviewDeleteView> implements PreviewDeleteIntents.PreviewDeletePresenter {

    /**
     * Shared by every method and null until handleIntent reads a list, so the delete and finish
     * paths work on whatever that call stored.
     */
    private ArrayList<LocalMedia> imgList;

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            imgList = (ArrayList<LocalMedia>) bundle.getSerializable("imgInfos");
            int position = bundle.getInt("position", 0);

            if (!ValidateUtil.isEmpty(imgList)) {
                getView().showDeletableMedia(imgList, position);
            }
        }
    }

    @Override
    public void onItemDeleted(int position) {
        if (!ValidateUtil.isEmpty(imgList)) {
            LocalMedia info = imgList.get(position);
            // Removes the first entry whose path matches, then breaks at once so the loop never
            // goes on after the list has changed.
            for (LocalMedia img : imgList) {
                if (img.getPath().equals(info.getPath())) {
                    imgList.remove(img);
                    break;
                }
            }
            int size = imgList.size();
            // With 3 images, deleting one leaves 2 and the view gets the new count; deleting the
            // only image returns the empty list instead.
            if (size > 0) {
                getView().showPageIndex(size);
            } else {
                finishWithResult();
            }
        }
    }

    @Override
    public void onDeleteConfirmed() {
        finishWithResult();
    }

    public void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("imgInfos", imgList);
        intent.putExtras(bundle);
        getView().finishWithResultData(Activity.RESULT_OK, intent);
    }
}
