/*
 * Shows a festival's thumbnails with its title and text, and opens the full-size gallery at a
 * tapped position. handleIntent must run first, because openDetail passes on the festival it
 * stored.
 */
package vlor.net.airing.view.plan.edit;

import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

import net.elvinia.app.library.util.ValidateUtil;

import vlor.net.airing.data.bean.FestivalDetailInfo;
import vlor.net.airing.data.bean.FestivalInfo;
import vlor.net.airing.utils.ContactUtils;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.view.base.paged.PagedPresenterBase;
import vlor.net.airing.view.plan.contract.FestivalContract;
import vlor.net.airing.view.plan.contract.FestivalImgContract;

public class FestivalThumbPresenter extends PagedPresenterBase<FestivalContract.FestivalView> implements FestivalContract.FestivalPresenter {

    private FestivalInfo festival;
    private ArrayList<String> thumbUrls;

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            festival = (FestivalInfo) intent.getSerializableExtra("EXTRA_DATA");
            thumbUrls = new ArrayList<>();

            // Title falls back to "节日" (festival), and text falls back to an empty string, both
            // when the festival or its details are missing and when the stored fields are blank.
            String title = "节日";
            String text = "";
            if (festival != null && !ValidateUtil.isEmpty(festival.details)) {
                for (FestivalDetailInfo fest : festival.details) {
                    // Details without a thumbnail id are skipped. The gallery skips details
                    // without a big image instead, so a tapped position matches the same detail
                    // only when every detail has both images or neither.
                    if (fest.thumb_image != null && !TextUtils.isEmpty(fest.thumb_image.image_id)) {
                        String url = ContactUtils.getFileUrl(fest.thumb_image.image_id);
                        thumbUrls.add(url);
                    }
                }
                text = FormatUtils.isNotBlank(festival.text) ? festival.text : "";
                title = FormatUtils.isNotBlank(festival.title) ? festival.title : "节日";
            }

            getView().showContent(thumbUrls, text, title);
        }
    }

    public void openDetail(int index) {
        getView().launch(FestivalImgContract.createIntent(mContext, festival, index));
    }
}
