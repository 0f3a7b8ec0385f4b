/*
 * Drives a pick-from-preview screen. The full image list comes from UserSession, the current picks
 * arrive under "selectInfo", taps edit the pick list, and finishWithResult sends it back with
 * RESULT_OK. A leading emotion entry in the picks takes one slot, so every count shown subtracts
 * it. The shared session list is cleared both when it is empty on entry and when the screen
 * finishes.
 */
package vlor.net.airing.view.main.compose;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.yongchun.library.model.LocalMedia;

import java.util.ArrayList;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.account.UserSession;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.main.navigation.PreviewSelectIntents;

public class ImgSelectPresenter extends PagedPresenterBase<PreviewSelectIntents.PreviewSelectView> implements PreviewSelectIntents.PreviewSelectPresenter {

    private ArrayList<LocalMedia> allImages;
    private ArrayList<LocalMedia> selectedImages;
    /**
     * Set to 1 when the first pick is an emotion, so that entry is left out of the shown count and
     * the limit.
     */
    private int emotionOffset = 0;
    private int maxCount = 9;

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            allImages = UserSession.getImageList();
            if (ValidateUtil.isEmpty(allImages)) {
                UserSession.setImageList(null);
                // With no images to show, the screen closes at once with result code -11.
                getView().finishWithResultCode(-11);
                return;
            }
            selectedImages = (ArrayList<LocalMedia>) bundle.getSerializable("selectInfo");
            if (null != selectedImages && selectedImages.size() > 0 && selectedImages.get(0).type == LocalMedia.ImgType.EMOTION) {
                emotionOffset = 1;
            }
            if (ValidateUtil.isEmpty(selectedImages)) {
                selectedImages = new ArrayList<>();
            }
            // With an emotion first the limit becomes 9 - 1 = 8, so four picks including the
            // emotion show as "3/8".
            maxCount = maxCount - emotionOffset;
            int position = bundle.getInt("position", 0);
            getView().showSelection(allImages, selectedImages, position);
            onItemSelected(position);
            getView().showSelectToast((selectedImages.size() - emotionOffset) + "/" + maxCount);
        }
    }

    @Override
    public void onSelectConfirmed() {
        finishWithResult();
    }

    @Override
    public void onSelectionChanged(boolean isSelected, int index) {
        // isSelected is the state before the tap: a picked image is removed by path and the send
        // button disabled, while an unpicked one is added unless the cap is reached.
        if (isSelected) {
            LocalMedia info = allImages.get(index);
            for (LocalMedia img : selectedImages) {
                if (img.getPath().equals(info.getPath())) {
                    selectedImages.remove(img);
                    getView().setSendButtonEnabled(false);
                    getView().showSelectToast((selectedImages.size() - emotionOffset) + "/" + maxCount);
                    return;
                }
            }
        } else {
            // The size includes any emotion entry, so with one present the cap of 9 leaves room
            // for 8 images, the same number maxCount shows.
            if (selectedImages.size() >= 9) {
                getView().showToast("已选" + maxCount + "张");
            } else {
                LocalMedia info = allImages.get(index);
                selectedImages.add(info);
                getView().setSendButtonEnabled(true);
                getView().showSelectToast((selectedImages.size() - emotionOffset) + "/" + maxCount);
            }
        }
    }

    @Override
    public void onItemSelected(int index) {
        // Enables the send button only when the image at this index is already picked, matched by
        // path.
        boolean isSelected = isSelected(allImages.get(index));
        getView().setSendButtonEnabled(isSelected);
    }

    public boolean isSelected(LocalMedia info) {
        boolean flag = false;
        for (LocalMedia img : selectedImages) {
            if (img.getPath().equals(info.getPath())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void finishWithResult() {
        UserSession.setImageList(null);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectInfo", selectedImages);
        intent.putExtras(bundle);
        getView().finishWithResultData(Activity.RESULT_OK, intent);
    }
}
