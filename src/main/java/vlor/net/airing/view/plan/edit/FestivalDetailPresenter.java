/*
 * Builds the full-size image gallery for one festival. handleIntent reads the festival and the
 * starting index, collects a URL and a caption from each detail that has a big image id, keeps the
 * index in range, and shows the pages. openUrl hands one image URL to the photo picker to be
 * saved.
 */
package vlor.net.airing.view.plan.edit;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.comp.manager.PhotoPicker;
import vlor.net.airing.data.bean.FestivalDetailInfo;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.plan.contract.FestivalImgContract;

public class FestivalDetailPresenter extends PagedPresenterBase<FestivalImgContract.FestivalImgView> implements FestivalImgContract.FestivalImgPresenter {

    /**
     * Page to open first; it is read from EXTRA_INDEX and defaults to 0.
     */
    private int index;
    private FestivalInfo festival;
    private ArrayList<String> thumbUrls;
    private ArrayList<String> thumbTexts;

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            index = 0;
            festival = (FestivalInfo) intent.getSerializableExtra("EXTRA_DATA");
            index = intent.getIntExtra("EXTRA_INDEX", 0);
            thumbUrls = new ArrayList<>();
            thumbTexts = new ArrayList<>();
            if (festival != null && !ValidateUtil.isEmpty(festival.details)) {
                for (FestivalDetailInfo fest : festival.details) {
                    // Details without a big image id are skipped for both lists, so thumbUrls and
                    // thumbTexts stay parallel: entry i of each belongs to the same detail.
                    if (fest.big_image != null && !TextUtils.isEmpty(fest.big_image.image_id)) {
                        String url = ContactUtils.getFileUrl(fest.big_image.image_id);
                        // A blank caption is stored as an empty string, so the view never receives
                        // null text.
                        String text = FormatUtils.isNotBlank(fest.text) ? fest.text : "";
                        thumbUrls.add(url);
                        thumbTexts.add(text);
                    }
                }
            }
            // An index past the end is pulled back to the last page. For example, 3 usable images
            // with index 5 gives 2. An index of 0 is kept even when the list is empty, while a
            // nonzero index with an empty list becomes -1.
            if (index != 0 && index >= thumbUrls.size()) {
                index = thumbUrls.size() - 1;
            }
            getView().showImages(thumbUrls, thumbTexts, index);
        }
    }

    public void openUrl(String url) {
        PhotoPicker.getInstance().saveImageUrl(mContext, url);
    }
}
